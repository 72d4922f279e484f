/*
 * Starts the MIDlet in MicroEmulator and checks the startup sequence, the About entry and a pause
 * and resume. Each test gets a Phone that is either just launched or already at the main menu. It
 * then sends keys or game actions to the GameScreen and waits with await until the screen's fields
 * reach the expected state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 (start), 6 (About) and 18 (pause and resume). */
public class StartTest {
    @Test
    public void logoSequenceThenAKeyShowsTheMainMenu() throws Exception {
        Phone phone = Phone.launch();
        GameScreen screen = phone.screen;
        assertEquals(Menu.TYPE_LOGO, screen.mn.type);
        // The logo counts as scrolled in once the menu's selected counter reaches 3.
        phone.await("the logo scrolling in", () -> (Byte) Phone.get(screen.mn, "selected") == 3);
        assertNotNull(screen.mn.logo);

        phone.press(Canvas.KEY_NUM7);
        phone.await("main menu", () -> screen.mn.type == Menu.TYPE_MAIN);
        assertArrayEquals(new String[] {"New Games", "Options", "Help", "HI-Scores", "About", "Exit"},
                phone.menuItems());
        assertNotNull(screen.sea);
        assertNotNull(screen.mn.imgFlash);
        // Sound.playing needs the player in STARTED state and its sequencer open and running.
        phone.await("the theme playing", () -> Sound.playing(screen.sndSplash));
    }

    @Test
    public void theRenderThreadEndsWhenInterrupted() throws Exception {
        Thread tt = Phone.atMenu().screen.tt;
        // An interrupt that lands while draw() waits in MicroEmulator's serviceRepaints is
        // swallowed there, so the test interrupts again until the loop sees one.
        for (int i = 0; i < 10 && tt.isAlive(); i++) {
            tt.interrupt();
            tt.join(200);
        }
        // Ten rounds of interrupt, each followed by a 200 ms join, give the thread about two
        // seconds to stop.
        assertFalse(tt.isAlive());
    }

    @Test
    public void aboutPlaysTheLogoSequenceAgain() throws Exception {
        Phone phone = Phone.atMenu();
        // Four steps down from the first item reach About, the fifth of the six items.
        phone.action(Canvas.DOWN, 4);
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_LOGO, phone.screen.mn.type);
        phone.await("the first logo", () -> (Byte) Phone.get(phone.screen.mn, "selected") == 1);
        // This key is pressed once the first logo shows, and it must lead back to the main menu.
        phone.press(Canvas.KEY_NUM1);
        phone.await("main menu", () -> phone.screen.mn.type == Menu.TYPE_MAIN);
    }

    @Test
    public void aSecondStartAppKeepsTheScreen() throws Exception {
        Phone phone = Phone.atMenu();
        // Pausing and then starting again must leave the same GameScreen current and keep the main
        // menu.
        MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
        MIDletBridge.getMIDletAccess(Phone.midlet()).startApp();
        assertSame(phone.screen, Display.getDisplay(Phone.midlet()).getCurrent());
        assertEquals(Menu.TYPE_MAIN, phone.screen.mn.type);
    }
}
