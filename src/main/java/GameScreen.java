import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Класс отвечает за вывод изображения и работу с экраном.
 */
public class GameScreen extends Canvas {
	/**
	 * Код, возвращаемый draw по умолчанию
	 */
	private static final short RESULT_DEFAULT = 100;

    /**
     * Состояние игры - создана
     */
    public static final byte GAME_CREATE = 0;
    
    /**
     * Состояние игры - удалена
     */
    public static final byte GAME_DELETE = 1;
    
    /**
     * Состояние игры - закончена
     */
    public static final byte GAME_GAMEOVER = 2;

    /**
     * Левая софт-клавиша
     */
    public static final byte SK1 = -6;

    /**
     * Правая софт-клавиша
     */
    public static final byte SK2 = -7;

    /**
     * Длительность "мигания" в схеме отрисовки картинки
     * (в оборотах цикла)
     */
    private static final int FLASH_TICKS = 12;
    
    /**
     * Высота строки (символа) в изображении строки шрифта
     */
    public static final byte strH = 8; // высота строки или знака

    /**
     * Высота строки (символа) в изображении строки шрифта
     */
    public static final byte strH2 = 8; // высота строки или знака
    
    /**
     * Количество кадров анимации волн
     */
    private static final int SEA_FRAMES = 3;
    
    /**
     * Количество букв и цифр шрифта
     */
    private static final int CHAR_COUNT = 36;

    /**
     * Идентификатор якоря - левый верхний угол
     */
    private static final int ANCHOR_TOP_LEFT = 0x14;

    /**
     * Стартовый уровень Y координаты
     */
    private static final int ROW_START_Y = 40;

	// Графические переменные
    /**
     * Изображение с картинками
     */
    public Image top;
    
    /**
     * Ассоциированная с изображением графика 
     */
    public Graphics scrGrap;
    
    /**
     * Ширина экрана
     */
    public static final int scrW = 240; 
    /**
     * Высота экрана
     */
    public static final int scrH = 320; 

    /**
     * Ширина и высота буфера рисования
     */
    public int tx = scrW, ty = scrH;
    
    /**
     * Изображение - результат
     */
    public Image scrImg;
    
    /**
     * Ссылка на MIDlet
     */
    public Bermud br = null;

    /**
     * Флаг нажатия клавиши
     */
    public boolean nazhal = false;
    
    /**
     * Вспомогательный поток
     */
    public TT tt = null;
    
    /**
     * Игровой объект
     */
    public Game gm = null;
    
    /**
     * Игровое меню
     */
    public Menu mn = null;
    
    /**
     * Ссылка на строки
     */
    public Strings st = null;
    
    /**
     * Код нажатой клавиши, ожидающей обработки
     */
    private int pendingKey = 0;
    
	// Шрифты
    /**
     * Шрифт - маленький
     */
    public Font fs; 

    /**
     * Шрифт - средний
     */
    public Font fm; 
    
    /**
     * Шрифт - большой
     */
    public Font fl; 
    
    /**
     * Изображения для маленького шрифта
     */
    private Image[] smallLetters = new Image[31]; 

    /**
     * Изображения для маленьких цифр
     */
    private Image[] smallNumbers = new Image[10]; 

    /**
     * Изображения для большого шрифта
     */
    private Image[] letters = new Image[31]; 

    /**
     * Изображения для больших цифр
     */
    private Image[] numbers = new Image[10]; 

    // Графические переменные
    /**
     * Изображение печати
     */
    public Image Pechatj = null;
    
    /**
     * Изображение бланка
     */
    public Image bumaga = null;  // blank
    
    /**
     * Анимация волн
     */
    public Image[] sea; 
    
    /**
     * Таблица рекордов
     */
    private int[] scores = new int[10];
    
    /**
     * Имена в таблице рекордов
     */
    public char[] Names = new char[50]; // 10 имён по 5 букв
    
    /**
     * Очки игрока
     */
    public int plScores = 0; // текущий результат игры
    
    /**
     * Вибрация вкл/выкл
     */
    public boolean Vibrate = true; 
    
    /**
     * Звук вкл/выкл
     */
    public boolean Sounds = true;
    
    /**
     * Музыка вкл/выкл
     */
    public boolean Melody = true; 
    
    /**
     * Признак сохранённой игры
     */
    public boolean Sgame = false; 

    /**
     * Объект генератора случайных чисел
     */
    public Random rnd = null;  // генератор случайных чисел

    /**
     * Флаг игры
     */
    public boolean game = false;
    
    /**
     * Флаг новой игры
     */
    public boolean newgame = true;
    
    /**
     * Ширина символа в пикселях
     */
    public byte strW = 9; 
    
    /**
     * Ширина символа маленького шрифта в пикселях
     */
    public byte strW2 = 8;

    /**
     * Флаг режима работы в игре
     */
    public boolean inGame = false; // текущий режим игры (фаза меню)

    /**
     * Ссылка на аудио плеер
     */
    public Player sndSplash = null;   
    
    /**
     * Признак вспышки
     */
    public boolean flash = false;
    
    /**
     * Счётчик тактов анимации
     */
    private byte tick = 0;
    
    /**
     * Текущий кадр анимации
     */
    public byte fz = 0; 
    
    /**
     * Энергия
     */
    public byte energy = 8;

    /**
     * Счётчик страниц
     */
    public byte stranicas = 0; 

    /**
     * Счётчик фаз
     */
    public byte evenfazas = 0; 

    /**
     * Класс главного экрана
     * @param midlet
     */
    public GameScreen(Bermud midlet) {
		// readRecords must run before the Sgame check and sndStart below, which use the Sgame and
		// Melody values loaded from the store.
		br = midlet;
        setFullScreenMode(true);
		// Создание экрана. 
		try {
			// All drawing goes to this off-screen image, and paint only copies it to the display.
			scrImg = Image.createImage(scrW, scrH);
			
			// Объект для работы по отрисовке
			scrGrap = scrImg.getGraphics();
	        
		} catch (Exception ex) {
		}
        // Объект строки		
        st = new Strings(this);
        
        // Создаем меню и делаем активным
        mn = new Menu(this);
        mn.setActive(Menu.TYPE_LOGO);
        
        // текущий шрифт для вывода текста
        scrGrap.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_SMALL));
        // шрифты
        fs = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        fm = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        fl = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_LARGE);

        // Создаем вспомогательный поток
        tt = new TT(this);
        
        // Создание экземпляра генератора случайных чисел
        rnd = new Random();
        
        // Чтение таблицы рекордов
        readRecords();

        // Создание шрифта большего размера
        loadFont2();
        
        // Создание шрифта меньшего размера
        loadFont();

        // новая игра, если нет сохранённой
        newgame = !Sgame;
        // Запускаем вспомогательный поток выполнения
        tt.start();
        // Загружаем музыкальную тему
        sndTemaLoad();
        // Играем звуком
        sndStart();
	}
    
    /**
     * Вибрация
     */
    public void Vibra() {
		// Vibration lasts 500 ms and is skipped when Vibrate is off. Vibrate is not stored by
		// writeRecords.
		if (Vibrate) {
			try {
				// Вибрируем аппарат
				Display.getDisplay(br).vibrate(500);
			} catch (Exception e) {
			}
		}
	}

    /**
     * Добавить рекорд
     *
     * @return место в таблице или -1
     */
    public int addRecord() {
        int result = -1;
        
        for (int i = 0; i < 10; ++i) {
            // The table is kept in descending order. A strict comparison puts a tied score below
            // the existing ones, and a score not above the tenth returns -1.
            if (plScores > scores[i]) {
                int pos = i;

                // Entries from pos down shift by one and the tenth is dropped. Example: scores
                // 500, 300 and plScores 400 give pos 1, and 300 moves with its name to index 2.
                for (int j = 9; j > i; --j) {
                    scores[j] = scores[j - 1];
                    Names[j * 5] = Names[(j - 1) * 5];
                    Names[j * 5 + 1] = Names[(j - 1) * 5 + 1];
                    Names[j * 5 + 2] = Names[(j - 1) * 5 + 2];
                    Names[j * 5 + 3] = Names[(j - 1) * 5 + 3];
                    Names[j * 5 + 4] = Names[(j - 1) * 5 + 4];
                }

                scores[pos] = plScores;
                // The new entry's name starts as five spaces.
                Names[i * 5] = ' ';
                Names[i * 5 + 1] = ' ';
                Names[i * 5 + 2] = ' ';
                Names[i * 5 + 3] = ' ';
                Names[i * 5 + 4] = ' ';
                result = pos;

                return result;
            }
        }

        return result;
    }

    /**
     * Стереть все рекорды
     */
    public void deleteRecords() {
        // This removes the whole store, including the saved game and sound settings, not only the
        // scores. The table held in memory is left as it is, and a missing store is ignored.
        try {
            RecordStore.deleteRecordStore("Bermudi_records");
        } catch (Exception ex) {
        }
    }

    /**
     * Метод обновления экрана. Состоит из трех этапов: ввод игровых действий
     * пользователя, установка игрового состояния/расчет позиций объектов и
     * освежение экрана. Возвращает целочисленный код.
     *
     * @return целочисленный код
     */
    public int draw() {
        
        // проверяем введенные комбинации, и действуем в зависимости от
        // режима
        if (pendingKey != 0) {
        // если игра создана и находимся в ней
            if (inGame) {
                // In game, the left soft key is passed on as FIRE with the 5 key code.
                if (pendingKey == SK1) {
                    gm.keyPressed(Canvas.FIRE, Canvas.KEY_NUM5);
                } else if (pendingKey == SK2) { // выход из игры
                    // The right soft key leaves the game only when gm.play() returns true. With
                    // State GS_TEXT, the in-game menu opens while inGame stays true.
                    if (gm.play()) {
			            inGame = false;
                        mn.setActive(Menu.TYPE_INGAME);
                    } else  if (gm.State==Game.GS_TEXT) {
                           mn.setActive(Menu.TYPE_INGAME);
                    }
                } else {
                    gm.keyPressed(getGameAction(pendingKey), pendingKey);
                }
            } else { // иначе находимся в меню
                if (pendingKey == SK1) {
                    mn.keyPressed(Canvas.FIRE, pendingKey);
                } else if (pendingKey == SK2) {
                    mn.commandAction(false);
                } else {
                    mn.keyPressed(getGameAction(pendingKey), pendingKey);
                }
            }            
            // The key is cleared after handling, so each press acts once. Presses arriving between
            // two draw calls overwrite each other, and only the last one is handled.
            pendingKey = 0;
	    }
	    
        int cmd = 0;
        // обработка режима игра или просмотр меню
        if (inGame) {
            cmd = gm.draw();
	    } else {
            cmd = mn.draw();
        }
	    
        // освежаем экран путем вызова paint
        repaint();
        // Сервисный вызов для окончания выполнения paint
        serviceRepaints();
        
        // возвращаем код в вызывающий метод
        if (cmd == 0) {
            // A zero result from the game or the menu is reported as RESULT_DEFAULT, so this
            // method never returns 0.
            return RESULT_DEFAULT;
        }
        
        return cmd;
    }

    /**
     * Метод рисует загрузочную полосу во время загрузки данных
     *
     * @param value количество пройденной части в пикселях
     */
    public void drawLoading(byte value) {
        scrGrap.setColor(0x000000);
        scrGrap.fillRect(0, 0, scrW, scrH);

        scrGrap.setColor(0xffffff);
        // The bar is 100 pixels wide at x 70, centred on the 240 pixel screen. The value is
        // therefore expected in 0 to 100.
        scrGrap.fillRect(70, 160, 100, 7);

        scrGrap.setColor(0xff0000);
        scrGrap.fillRect(70, 160, value, 7);

        scrGrap.setColor(0xffffff);
        
        // рисуем строку 
        drawString(st.get("Loading"), 0, 149, true, false);

        // освежаем экран
        repaint();
        // Сервисный вызов для окончания выполнения paint
        serviceRepaints();
    }

    /**
     * Метод отвечает за вывод таблицы результатов
     *
     */
    public void drawRecords() {
        try {
            int curPosY = ROW_START_Y;
            
            drawString(st.get("HI-Scores"), 0, 10, true, false);

            for (int i = 0; i < 10; ++i) {
                // Scores are padded to five digits, so 42 becomes 00042. A score of six or more
                // digits makes substring throw. The catch then stops the table at that row and
                // repaints.
                String zero = "00000";
                String scr = "" + scores[i];
                
                String str = zero.substring(0, 5 - scr.length()) + scr;
                
                // Rows start at y 40 and are 11 pixels apart, with text drawn 3 pixels above each
                // row position.
                drawString("" + (i + 1) + " ", 14, curPosY - 3, false, false);
                drawString(str + " ", 35, curPosY - 3, false, false);
                // Each name is the five characters starting at 5 * i in Names.
                drawString(new String(Names, 5 * i, 5), 82, curPosY - 3, false, false);
                
                zero = null;
                scr = null;
                str = null;

                curPosY += 11;
            }
        } catch (Exception ex) {

            // освежаем экран
            repaint();
            // Сервисный вызов для окончания выполнения paint
            serviceRepaints();
        } // try/catch

    }

    /**
     * Метод для вывода строки текста на экран
     *
     * @param text строка, которую нужно вывести
     * @param x положение Х в пикселях
     * @param y положение Y в пикселях
     * @param center рисовать ли строка текста от центра
     * @param absolute рисовать ли строку текста от середины экрана
     */
    public void drawString(String text, int x, int y,
            boolean center, boolean absolute) {
        try {
            int x1 = x;
            int y1 = y;

            if (center) {
                // Centring uses the width of the first letter image, while glyphs are stepped by
                // strW. Example: 10 characters 9 pixels wide give x + (240 - 90) / 2 = x + 75.
                x1 = x + ((scrW - (text.length() * letters[0].getWidth())) >> 1);
            }

            if (absolute) {
                // With absolute set, y is measured from 156 pixels down.
                y1 = y + 156;
            }

            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                
                // Upper and lower case map to the same glyph. A character with no glyph, such as a
                // space, draws nothing but still takes one step.
                if ((ch >= 'a') && (ch <= 'z')) {
                    scrGrap.drawImage(letters[ch - 'a'], x1 + (strW * i), y1, ANCHOR_TOP_LEFT);
                } else if ((ch >= 'A') && (ch <= 'Z')) {
                    scrGrap.drawImage(letters[ch - 'A'], x1 + (strW * i), y1, ANCHOR_TOP_LEFT);
                } else if ((ch >= '0') && (ch <= '9')) {
                    scrGrap.drawImage(numbers[ch - '0'], x1 + (strW * i), y1, ANCHOR_TOP_LEFT);
                } else if (ch == '.') {
                    // Punctuation glyphs sit after the 26 letters at indices 26 to 30, loaded
                    // separately from the letter grid.
                    scrGrap.drawImage(letters[CHAR_COUNT - 10], x1 + (strW * i), y1, ANCHOR_TOP_LEFT);  // TCK
                } else if (ch == ',') {
                    scrGrap.drawImage(letters[CHAR_COUNT - 9], x1 + (strW * i), y1, ANCHOR_TOP_LEFT);   // ZPT
                } else if (ch == '?') {
                    scrGrap.drawImage(letters[CHAR_COUNT - 8], x1 + (strW * i), y1, ANCHOR_TOP_LEFT); // VOP
                } else if (ch == '!') {
                    scrGrap.drawImage(letters[CHAR_COUNT - 7], x1 + (strW * i), y1, ANCHOR_TOP_LEFT);  // VOS
                } else if (ch == '-') {
                    scrGrap.drawImage(letters[CHAR_COUNT - 6], x1 + (strW * i), y1, ANCHOR_TOP_LEFT);  // TIR
                }
            }
        } catch (Exception ex) {
            System.out.println("Error DrawSting=" + ex);
        }
    }


    /**
     * Метод для вывода маленькой строки текста на экран
     *
     * @param text строка, которую нужно вывести
     * @param x положение Х в пикселях
     * @param y положение Y в пикселях
     * @param center рисовать ли строка текста от центра
     * @param absolute рисовать ли строку текста от середины экрана
     */
    public void drawStringsmall(String text, int x, int y,
            boolean center, boolean absolute) {
        try {
            int x1 = x;
            int y1 = y;

            if (center) {
                // Same layout rules as drawString, using the small glyphs stepped by strW2.
                x1 = x + ((scrW - (text.length() * smallLetters[0].getWidth())) >> 1);
            }

            if (absolute) {
                y1 = y + 156;
            }

            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);

                if ((ch >= 'a') && (ch <= 'z')) {
                    scrGrap.drawImage(smallLetters[ch - 'a'], x1 + (strW2 * i), y1, ANCHOR_TOP_LEFT);
                } else if ((ch >= 'A') && (ch <= 'Z')) {
                    scrGrap.drawImage(smallLetters[ch - 'A'], x1 + (strW2 * i), y1, ANCHOR_TOP_LEFT);
                } else if ((ch >= '0') && (ch <= '9')) {
                    scrGrap.drawImage(smallNumbers[ch - '0'], x1 + (strW2 * i), y1, ANCHOR_TOP_LEFT);
                } else if (ch == '.') {
                    scrGrap.drawImage(smallLetters[CHAR_COUNT - 10], x1 + (strW2 * i), y1, ANCHOR_TOP_LEFT); // TCK
                } else if (ch == ',') {
                    scrGrap.drawImage(smallLetters[CHAR_COUNT - 9], x1 + (strW2 * i), y1, ANCHOR_TOP_LEFT); // ZPT
                } else if (ch == '?') {
                    scrGrap.drawImage(smallLetters[CHAR_COUNT - 8], x1 + (strW2 * i), y1, ANCHOR_TOP_LEFT); // VOP
                } else if (ch == '!') {
                    scrGrap.drawImage(smallLetters[CHAR_COUNT - 7], x1 + (strW2 * i), y1, ANCHOR_TOP_LEFT);
                } else if (ch == '-') {
                    scrGrap.drawImage(smallLetters[CHAR_COUNT - 6], x1 + (strW2 * i), y1, ANCHOR_TOP_LEFT); // TIR
                }
            }

        } catch (Exception ex) {
            System.out.println("Error DrawSting=" + ex);
        }
    }

    /**
     * Метод нарисует треугольник по предоставленным координатам
     *
     * @param x1 положение Х вершины
     * @param y1 положение Y вершины
     * @param type номер типа треугольника (направление)
     * @param side высота треугольника в пикселях
     */
    public void drawTriagle(int x1, int y1, int type, int side) {
        
        // Row i spans 2i + 1 pixels, so the triangle is side rows deep with its apex at (x1, y1).
        // A type outside 0 to 3 draws nothing.
        for(byte i = 0; i < side; i++) {
            switch (type) {
            case 0: // вершина сверху
                {
                    scrGrap.drawLine(x1 - i, y1 + i, x1 + i, y1 + i);

                    break;
                }
            case 1: // вершина снизу
                {
                    scrGrap.drawLine(x1 - i, y1 - i, x1 + i, y1 - i);

                    break;
                }
            case 2: // вершина слева
                {
                    scrGrap.drawLine(x1 + i, y1 - i, x1 + i, y1 + i);

                    break;
                }
            case 3: // вершина справа
                {
                    scrGrap.drawLine(x1 - i, y1 - i, x1 - i, y1 + i);

                    break;
                }
            }
        }
    }

    /**
     * Метод для определения действий игры
     *
     * @param action код действия (GAME_CREATE, GAME_DELETE, GAME_GAMEOVER)
     */
    public void gameAction(byte action) {
	    switch (action) {
            case GAME_CREATE:   
            {
                // принудительный запуск сборщика мусора
                System.gc(); 
                // стоп звук
                sndStop();
                // если игра не создана
                if (gm == null) {
                    // An existing gm is reused rather than replaced.
                    gm = new Game(this);
                }
                inGame = true; // режим игры
                game = true;
            
                break;
            }
            case GAME_DELETE:
                // удаляем игру
                 if (gm != null) {
                     // Dropping gm here means the next GAME_CREATE builds a new game.
                     gm = null;
                 }
                // запуск звука
                sndStart();
                // активируем главное меню
                mn.setActive(Menu.TYPE_LOGO);
                inGame = false;
                game = false;
            
                break;
            case GAME_GAMEOVER:
                // Progress below 8 pages resets to a new game. At 8 or more it is set to 8 pages
                // and 6 phases and kept as a saved game.
                if (stranicas<8) {
                    newgame=true;
                    Sgame=false;
                    stranicas =0;
                    evenfazas =0;
                } else {
                    newgame=false;
                    Sgame=true;
                    stranicas = 8;
                    evenfazas = 6;
                }
                
                // Служебная перерисовка
                serviceRepaints();
                // рекорды
                mn.setPlace(addRecord());
                // удаляем игру
                gm = null;
                inGame = false;
                game = false;
            
                break;
            }
    }

    /**
     * Метод для определения того, создан ли игровой объект
     *
     * @return true в случае успеха
     */
    public boolean gameCreated() {
        if (gm == null) {
            return false;
        }
        return true;
    }

    /**
     * Метод для обработки нажатых клавиш
     *
     * @param keyCode целочисленный код, соответствующий нажатой клавише
     */
    public void keyPressed(int keyCode) {
        
        // Only the latest code is kept, and the next draw call acts on it.
        pendingKey = keyCode;
        nazhal = true;
        
    }

    /**
     * Метод для обработки отжатых клавиш
     *
     * @param keyCode целочисленный код, соответствующий отжатой клавише
     */
    public void keyReleased(int keyCode) {
        
        if (inGame) {
            // Releases go to the game at once while presses wait for draw, so a release can reach
            // gm before its press has been handled.
            gm.keyReleased(getGameAction(keyCode), keyCode);
        }

        nazhal = false;
    }

    /**
     * Метод для загрузки маленького шрифта
     *
     */
    public void loadFont() {
	    
        Image source = null;
        int partWidth = 0;
        int partHeight = 0;
        int perRow = 13;  // количество знаков в строке за вычетом 0...9 и TCK ZPT VOP VOS TIR
        int numOfLetters = 26; // количество знаков минус 0..9 и TCK ZPT VOP VOS TIR

	    // создаем нужные изображения из исходного
        try {
            source = Image.createImage("/images/letters_7x7.png");
        } catch (Exception ex) {
            source = null;
        }

        // определяем ширину знака в исходном изображении
        partWidth = source.getWidth() / perRow;
        // определяем высоту знака в исходном изображении
        partHeight = source.getHeight() / 2; // 2 - количество строк

        // создаем изображения букв, их не так много, поэтому
        // создание всех изображений в цикле не представляет особой проблемы
        try {
            for (byte i = 0; i < numOfLetters; i++) {
                // Letters come from a grid 13 wide and 2 high. Index i is at column i % 13, row i
                // / 13. Example: P, index 15, is column 2 of row 1.
                smallLetters[i] = Image.createImage(source, (i % perRow) * partWidth, (i / perRow) * partHeight, partWidth, partHeight, 0);
            }

            source = Image.createImage("/images/numbers_7x7.png");

            // определяем ширину знака в исходном изображении
            partWidth = source.getWidth() / 10;
            // определяем высоту знака в исходном изображении
            partHeight = source.getHeight();

            for (byte i = 0; i < 10; i++) {
                // The digit image is one row of ten equal cells.
                smallNumbers[i] = Image.createImage(source, i * partWidth, 0, partWidth, partHeight, 0);
            }
            source = null;
            // Indices 26 to 30 hold the punctuation, filling the 31-slot array right after the 26
            // letters.
            smallLetters[CHAR_COUNT - 10] = Image.createImage("/images/tck.png");
            smallLetters[CHAR_COUNT - 9] = Image.createImage("/images/zpt.png");
            smallLetters[CHAR_COUNT - 8] = Image.createImage("/images/vop.png");
            smallLetters[CHAR_COUNT - 7] = Image.createImage("/images/vos.png");
            smallLetters[CHAR_COUNT - 6] = Image.createImage("/images/tir.png");
        } catch (Exception ex) {
            System.out.println("Error Load font=" + ex);
        }

    }
    
    /**
     * Метод для загрузки большого шрифта
     *
     */
    public void loadFont2() {
	    
        Image source = null;
        int partWidth = 0;
        int partHeight = 0;
        int perRow = 13;  // количество знаков в строке за вычетом 0...9 и TCK ZPT VOP VOS TIR
        int numOfLetters = 26; // количество знаков минус 0..9 и TCK ZPT VOP VOS TIR

	    // создаем нужные изображения из исходного
        try {
            source = Image.createImage("/images/letters_9x8.png");
        } catch (Exception ex) {
            source = null;
        }

        // определяем ширину знака в исходном изображении
        partWidth = source.getWidth() / perRow;
        // определяем высоту знака в исходном изображении
        partHeight = source.getHeight() / 2; // 2 - количество строк

        // создаем изображения букв, их не так много, поэтому
        // создание всех изображений в цикле не представляет особой проблемы
        try {
            for (byte i = 0; i < numOfLetters; i++) {
                letters[i] = Image.createImage(source, (i % perRow) * partWidth, (i / perRow) * partHeight, partWidth, partHeight, 0);
            }

            source = Image.createImage("/images/numbers_9x8.png");

            // определяем ширину знака в исходном изображении
            partWidth = source.getWidth() / 10;
            // определяем высоту знака в исходном изображении
            partHeight = source.getHeight();

            for (byte i = 0; i < 10; i++) {
                numbers[i] = Image.createImage(source, i * partWidth, 0, partWidth, partHeight, 0);
            }
            source = null;
            // Same punctuation indices as the small font uses.
            letters[CHAR_COUNT - 10] = Image.createImage("/images/tck0.png"); // TCK
            letters[CHAR_COUNT - 9] = Image.createImage("/images/zpt0.png"); // ZPT
            letters[CHAR_COUNT - 8] = Image.createImage("/images/vop0.png"); // VOP
            letters[CHAR_COUNT - 7] = Image.createImage("/images/vos0.png"); // VOS
            letters[CHAR_COUNT - 6] = Image.createImage("/images/tir0.png"); // TIR
            
        } catch (Exception ex) {
            System.out.println("Error Load font=" + ex);
        }

    }


    
    /**
     * Загрузка изображений бумаги и печати
     *
     */
    public void loadblank() {
        
        bumaga = null;

        try {
            Pechatj = Image.createImage("/images/pechatj.png");
            bumaga = Image.createImage("/images/blank.png");
            top = Image.createImage("/images/topsecret.png");
        } catch (Exception ex) {
            System.out.println("Error loadblank");
        }
    }

    /**
     * Загрузка изображений моря
     *
     */
    public void loadsea() {
        
        try {
            sea = new Image[SEA_FRAMES];
		
            for (byte i = 0; i < SEA_FRAMES; i++) {
                sea[i] = Image.createImage("/images/sea" + (i + 1) + ".png");
            }
	    } catch (Exception ex) { }
    }
    
	/**
	 * Основной метод рисования
	 * 
	 */
	protected void paint(Graphics g) {
        // рисуем буфер экрана
        g.drawImage(scrImg, 0, 0, ANCHOR_TOP_LEFT);
    }

    /**
     * Метод для выхода из игры
     */
    public void quit() {
        br.destroyApp(false);
        // destroyApp is called first because notifyDestroyed does not call it.
        br.notifyDestroyed();
    }

    /**
     * Чтение записи об очках из хранилища записей
     */
    public void readRecords() {
        
        StringBuffer str = new StringBuffer(50);

        // Defaults are filled in before the store is opened. A missing, empty or unreadable store
        // still leaves ten zero scores and 50 blank name characters.
        for (byte i = 0; i < 10; ++i) {
            scores[i] = 0;
            str.append("     ");
        }

        str.toString().getChars(0, 50, Names, 0);

        str = null;


        RecordStore rs = null;
        
        try {
            // Opening with true creates the store if it is absent, so the first run reads nothing.
            rs = RecordStore.openRecordStore("Bermudi_records", true);

            // Only a store holding exactly one record is read. With none, the defaults set above
            // stay.
            if (rs.getNumRecords() == 1) {
                RecordEnumeration rEnum = rs.enumerateRecords(null, null,
                        true);

                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(rEnum.nextRecordId()));
                DataInputStream dis = new DataInputStream(bais);

                // Field order must match writeRecords exactly: boolean, int, two booleans, ten
                // ints, the UTF names, then three bytes. A change on one side has to be made on
                // the other.
                Sgame = dis.readBoolean();
                plScores = dis.readInt();
                Sounds = dis.readBoolean();
                Melody = dis.readBoolean();

                for (byte i = 0; i < 10; ++i) {
                    scores[i] = dis.readInt();
                }

                str = new StringBuffer(dis.readUTF());
                // The saved names must be at least 50 characters. A shorter string throws here.
                // The catch then keeps the flags and scores already read, and the progress bytes
                // and energy keep their previous values.
                str.toString().getChars(0, 50, Names, 0);

                str = null;
                
                stranicas = dis.readByte();
                evenfazas = dis.readByte();
                energy    = dis.readByte();
                
                bais = null;
                dis = null;
            }

            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("ERROR readRecords");
        }

    }

    /**
     * Переключение
     */
    public void schet() {
        tick++;

        // tick runs from 0 to 11. Every twelfth call raises flash and picks mn.flx in 0 to 125,
        // since scrH - 194 is 126.
        if (tick >= FLASH_TICKS) {
            tick = 0;
            flash = true;
            mn.flx = Math.abs(rnd.nextInt() % (this.scrH - 194));
        }

        // fz is 0, 1 or 2, one sea frame per 4 ticks. It is 0 on the tick that resets the counter.
        fz = (byte) (tick / 4);
    }

    /**
     * Воспроизведение
     */
    public void sndStart() {
        // A new player is loaded only when none is held: sndStop releases the old one and clears
        // the reference, and the one loaded at construction is played here.
        if (Melody) {
            try {
                // загружаем музыкальную тему
                if (sndSplash == null) {
                    sndTemaLoad();
                }
                // играем звуком
                sndSplash.start();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Останов воспроизведения
     */
    public void sndStop() {
        try {
            // удаляем обьект SndSplash
            if (sndSplash != null) {
                // The player is stopped before it is deallocated, and the reference is then
                // cleared so the next start loads a new one.
                sndSplash.stop();
                sndSplash.deallocate();
                sndSplash = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Загрузка музыкальной темы
     */
    public void sndTemaLoad() {
        try {
            // The player is prefetched so that start needs no further loading. A loop count of -1
            // repeats the theme without end.
            InputStream myInputStream = this.getClass().getResourceAsStream("/sounds/tema.mid");
            // создание обьекта плеера из входного потока данных,
            // индентификатор "audio/midi"
            sndSplash = Manager.createPlayer(myInputStream, "audio/midi");
            // предварительная загрузка
            sndSplash.prefetch();
            // указание зацикливания - бесконечное
            sndSplash.setLoopCount(-1);

            myInputStream = null;
        } catch (Exception e) {
        }
    }

    /**
     * Запись состояния игры, настроек и таблицы рекордов в хранилище
     */
    public void writeRecords() {
        RecordStore rs = null;

        
        try {
            // The flag is set before serialising, so the stored game always reads back as saved.
            Sgame=true;
            rs = RecordStore.openRecordStore("Bermudi_records", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeBoolean(Sgame);      // Старая игра или нет
            dos.writeInt(plScores);       // Score
            dos.writeBoolean(Sounds);     // Set Zvuk
            dos.writeBoolean(Melody);     // Set Music
            
            // Записано 10 рекордов
            for (byte i = 0; i < 10; ++i) {
                dos.writeInt(scores[i]);
            }
            // Names is written as exactly 50 characters, ten names of five, which readRecords
            // needs in order to read it back.
            dos.writeUTF(new String(Names, 0, 50)); // Имена пользователей 10 рекордов
            dos.writeByte(stranicas);
            dos.writeByte(evenfazas);
            dos.writeByte(energy);
            
            byte[] data = baos.toByteArray();
            
            // The store holds a single record. The first write adds it, and later writes overwrite
            // the first one enumerated.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                RecordEnumeration rEnum = rs.enumerateRecords(null, null,
                        true);
                
                rs.setRecord(rEnum.nextRecordId(), data, 0, data.length);
            }
            
            baos = null;
            dos = null;
            data = null;
        } catch (Exception ex) {
            System.out.println("ERROR writeRecords");
        } finally {
            try {
                // The store is closed whether or not the write succeeded.
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }

    }

}
