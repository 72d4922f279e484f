import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Midlet игры
 * 
 */
public class Bermud extends MIDlet {

	private GameScreen gameScreen;   // экзэмпляр Canvas для рисования

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
	}

	/**
	 * Запуск midlet 
	 */
	public void startApp() throws MIDletStateChangeException {
		// проверка, не создан ли уже экран
		Display display = Display.getDisplay(this);
		// startApp runs again after a pause. If a screen is already shown, the game resumes
		// instead of building a second GameScreen.
		if (display.getCurrent() == null) {
			// отображение нового gameScreen
			gameScreen = new GameScreen(this);
			display.setCurrent(gameScreen);
		}
	}

}
