import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1: the logo sequence, skipped by a key, then the main menu. */
public class StartTest {
    @Test
    public void logoSequenceThenAKeyShowsTheMainMenu() throws Exception {
        Phone phone = Phone.emulatorStart();
        if (phone == null) {
            phone = Phone.fresh();
        }
        GameScreen screen = phone.screen;
        assertEquals(Menu.TYPE_LOGO, screen.mn.type);
        Phone p = phone;
        p.await("scrolling logo", () -> (Byte) Phone.get(screen.mn, "selected") >= 3);
        assertNotNull(screen.mn.logo);
        phone.press(Canvas.KEY_NUM7);
        phone.await("main menu", () -> screen.mn.type == Menu.TYPE_MAIN);
        assertArrayEquals(new String[] {"New Games", "Options", "Help", "HI-Scores", "About", "Exit"},
                phone.menuItems());
        assertNotNull(screen.sea);
        assertNotNull(screen.mn.imgFlash);
    }
}
