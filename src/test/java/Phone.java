import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the MIDlet Bermud running in MicroEmulator (headless, records in memory), with
 * keys sent into its GameScreen and results read from the game's own fields.
 */
public class Phone {
    public static final int SOFT_LEFT = GameScreen.SK1, SOFT_RIGHT = GameScreen.SK2;

    private static MIDlet midlet;

    /** The screen of the running MIDlet. */
    public GameScreen screen;

    private Phone(GameScreen screen) {
        this.screen = screen;
    }

    /** Starts the MIDlet as MicroEmulator starts it, headless with records in memory. */
    public static synchronized Phone launch() throws Exception {
        MIDlet previous = midlet;
        if (previous != null && !quit() && Display.getDisplay(previous).getCurrent() instanceof GameScreen) {
            stop((GameScreen) Display.getDisplay(previous).getCurrent());
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Bermud"});
        Phone phone = new Phone(null);
        phone.await("the MIDlet's screen", () -> MIDletBridge.getCurrentMIDlet() != previous
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen);
        midlet = MIDletBridge.getCurrentMIDlet();
        phone.screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
        return phone;
    }

    /** Whether the MIDlet has quit: MicroEmulator has dropped its context. */
    public static boolean quit() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** A new start of the game as startApp makes it, with an empty record store. */
    public static Phone fresh() throws Exception {
        if (midlet == null || quit()) {
            launch();
        }
        try {
            RecordStore.deleteRecordStore("Bermudi_records");
        } catch (Exception none) {
        }
        return restart();
    }

    /** A new start of the game as startApp makes it, reading the record store as it is. */
    public static Phone restart() throws Exception {
        Display display = Display.getDisplay(midlet);
        if (display.getCurrent() instanceof GameScreen) {
            stop((GameScreen) display.getCurrent());
        }
        GameScreen screen = new GameScreen((Bermud) midlet);
        display.setCurrent(screen);
        return new Phone(screen);
    }

    /** Ends the render thread of a screen that is no longer shown, and its theme. */
    private static void stop(GameScreen old) throws InterruptedException {
        old.tt.setUncaughtExceptionHandler((thread, error) -> { });
        old.sndStop();
        old.inGame = false;
        old.mn = null;
        old.tt.join(2000);
    }

    /** A fresh start, past the logo sequence, on the main menu. */
    public static Phone atMenu() throws Exception {
        Phone phone = fresh();
        phone.press(Canvas.KEY_NUM0);
        phone.await("main menu", () -> phone.screen.mn.type == Menu.TYPE_MAIN);
        return phone;
    }

    /** A fresh start, through New Games and the map, in the task that the buoy gives after lastMinigame. */
    public static Phone atTask(int lastMinigame) throws Exception {
        Phone phone = atMenu();
        phone.toMap();
        phone.toTask(lastMinigame);
        return phone;
    }

    /** Presses and releases a key once the game loop has taken it and finished that frame. */
    public void press(int keyCode) throws Exception {
        screen.keyPressed(keyCode);
        await("the key taken", () -> (Integer) get(screen, "pendingKey") == 0);
        Thread.sleep(150);
        screen.keyReleased(keyCode);
    }

    public void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Presses the key that the device maps to a game action (UP, DOWN, FIRE ...). */
    public void action(int gameAction) throws Exception {
        press(screen.getKeyCode(gameAction));
    }

    public void action(int gameAction, int times) throws Exception {
        press(screen.getKeyCode(gameAction), times);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits for the game loop to reach a condition; fails after 30 s. */
    public void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public Game game() {
        return screen.gm;
    }

    public static MIDlet midlet() {
        return midlet;
    }

    /** A pixel of the drawing buffer, as RGB. */
    public int pixel(int x, int y) {
        return colour(screen.scrImg, x, y);
    }

    public static int colour(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The colour of a glyph of the large (9x8) or the small (7x7) font. */
    public int glyph(boolean large) throws Exception {
        Image[] letters = get(screen, large ? "letters" : "smallLetters");
        return colour(letters[0], 0, 0);
    }

    /** From the main menu: New Games, then both story pages, to the map. */
    public void toMap() throws Exception {
        action(Canvas.FIRE);
        await("story page 1", () -> game() != null && game().State == Game.GS_TEXT && screen.stranicas == 1);
        press(SOFT_LEFT);
        await("story page 2", () -> game().State == Game.GS_TEXT && screen.stranicas == 2);
        press(SOFT_LEFT);
        await("map", () -> game().State == Game.GS_PLAYING && game().mode == Game.map);
    }

    /** Puts the boat still on the first buoy of the map. */
    public void touchBuoy() throws Exception {
        int[] x = get(game(), "obstacleX");
        int[] y = get(game(), "obstacleY");
        set(game(), "moveDir", (byte) 5);
        set(game(), "mapBoatX", x[0]);
        set(game(), "mapBoatY", y[0]);
    }

    /** Clears the minefield and lays one mine in each of the given columns of a row. */
    public static void mines(Game game, int row, int... columns) {
        for (int[] column : game.mini) {
            java.util.Arrays.fill(column, 0);
        }
        for (int column : columns) {
            game.mini[column][row] = 1;
        }
    }

    /** Minefield: lays mines in the given columns of the boat's row and scrolls them onto the boat. */
    public void mineOnTheBoat(int... columns) throws Exception {
        Game game = game();
        mines(game, ((Integer) get(game, "boatY") + 31 - 87) / 32, columns);
        set(game, "mapX", 0);
    }

    /** Minefield: scrolls its last column, with a mine, past the left edge. */
    public void finishMinefield() throws Exception {
        mines(game(), 6, 74);
        set(game(), "mapX", -74 * 32 - 10);
    }

    /**
     * Shoot-out: hides all targets but the first, makes it the last of the quota, waits for it to
     * come up and shoots it.
     */
    public void shootLastTarget() throws Exception {
        Game game = game();
        int[] wait = get(game, "waitTime");
        boolean[] active = get(game, "active");
        for (int i = 1; i < wait.length; i++) {
            wait[i] = 1000;
            active[i] = false;
        }
        set(game, "targetsLeft", (byte) 1);
        wait[0] = 0;
        await("the first target up", () -> active[0] && ((byte[]) get(game, "offsetY"))[0] >= 30);
        aimAtFirstTarget();
        action(Canvas.FIRE);
    }

    /** Puts the aim on the middle of the first target as it stands now. */
    public void aimAtFirstTarget() throws Exception {
        Game game = game();
        int[] laneX = get(game, "laneX");
        int[] laneY = get(game, "laneY");
        byte[] offsetX = get(game, "offsetX");
        byte[] offsetY = get(game, "offsetY");
        set(game, "boatX", laneX[0] + offsetX[0] + 4);
        set(game, "boatY", laneY[0] - offsetY[0] + 8);
    }

    /** From the map: the buoy, after lastMinigame, gives a briefing, whose FIRE starts the task. */
    public void toTask(int lastMinigame) throws Exception {
        set(game(), "lastMinigame", (byte) lastMinigame);
        touchBuoy();
        await("briefing", () -> game().State == Game.GS_VSTAVKA);
        press(SOFT_LEFT);
        await("task", () -> game().State == Game.GS_PLAYING && game().mode == Game.game);
    }

    /** Task 4 in the final chapter: its last target shot, then task 5's briefing, whose FIRE starts task 5. */
    public void toTask5() throws Exception {
        Game game = game();
        shootLastTarget();
        await("the briefing of task 5", () -> game.State == Game.GS_VSTAVKA && game.minigame == 5);
        await("its text", () -> game.textlen == screen.st.fraza5[0].length);
        action(Canvas.FIRE);
        await("task 5", () -> game.State == Game.GS_PLAYING);
    }

    /** A private field of the game's own objects. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** The menu's items as the labels it draws. */
    public String[] menuItems() throws Exception {
        byte[] items = get(screen.mn, "items");
        byte count = get(screen.mn, "itemCount");
        String[] labels = new String[count];
        java.lang.reflect.Method text = Menu.class.getDeclaredMethod("itemText", byte.class);
        text.setAccessible(true);
        for (byte i = 0; i < count; i++) {
            labels[i] = (String) text.invoke(screen.mn, i);
        }
        return labels;
    }
}
