/*
 * Tests for the main menu, Options, Help, HI-Scores and Exit, run through Phone key presses on a
 * fresh start. With no save the items are New Games, Options, Help, HI-Scores, About and Exit, so
 * DOWN counts from the top pick them by index. Checks read the Menu's type, its selected index and
 * its item labels through reflection, or compare buffer pixels with the font's glyph colour.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 2 (main menu), 3 (Options), 4 (Help), 5 (HI-Scores) and 7 (Exit). */
public class MenuTest {
    @Test
    public void upAndDownMoveTheBuoyAndFireOrTheLeftSoftKeyChoose() throws Exception {
        Phone phone = Phone.atMenu();
        phone.action(Canvas.DOWN, 3);
        phone.action(Canvas.UP);
        // Three DOWN presses and one UP leave the buoy on index 2, Help.
        assertEquals((byte) 2, (byte) Phone.get(phone.screen.mn, "selected"));
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_HELP_0, phone.screen.mn.type);

        phone.action(Canvas.FIRE);
        // Back from help, the buoy is on the first item, so one DOWN reaches Options.
        phone.action(Canvas.DOWN);
        phone.press(Phone.SOFT_LEFT);
        assertEquals(Menu.TYPE_OPTIONS, phone.screen.mn.type);
    }

    @Test
    public void optionsToggleMelodySoundsAndVibrate() throws Exception {
        Phone phone = Phone.atMenu();
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        assertArrayEquals(new String[] {"Melody ON", "Sounds ON", "Vibrate ON", "Back"}, phone.menuItems());

        phone.action(Canvas.FIRE);
        // Turning Melody off also drops the theme player.
        assertFalse(phone.screen.Melody);
        assertNull(phone.screen.sndSplash);
        phone.action(Canvas.FIRE);
        assertTrue(phone.screen.Melody);
        phone.await("the theme playing again", () -> Sound.playing(phone.screen.sndSplash));

        // After a toggle the buoy stays on the same item, so each DOWN moves on by one.
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        assertArrayEquals(new String[] {"Melody ON", "Sounds OFF", "Vibrate OFF", "Back"}, phone.menuItems());
        assertFalse(phone.screen.Sounds);
        assertFalse(phone.screen.Vibrate);

        // A single DOWN from Vibrate reaches Back.
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_MAIN, phone.screen.mn.type);
    }

    @Test
    public void melodyOnPlaysTheThemeLoadedAtAStartWithMelodyStoredOff() throws Exception {
        GameScreen screen = Phone.atMenu().screen;
        screen.Melody = false;
        // The write leaves a save in the store, so after the restart the menu begins with
        // Continue.
        screen.writeRecords();
        Phone phone = Phone.restart();
        phone.press(Canvas.KEY_NUM0);
        phone.await("main menu", () -> phone.screen.mn.type == Menu.TYPE_MAIN);
        // The player made at start even though Melody was stored off.
        Player loaded = phone.screen.sndSplash;
        // With Continue first, two DOWN presses reach Options.
        phone.action(Canvas.DOWN, 2);
        phone.action(Canvas.FIRE);
        phone.action(Canvas.FIRE);
        assertTrue(phone.screen.Melody);
        phone.await("the theme loaded at start playing", () -> Sound.playing(loaded));
    }

    @Test
    public void helpShowsBothPagesScrollsAndFireReturns() throws Exception {
        Phone phone = Phone.atMenu();
        int glyph = phone.glyph(true);
        phone.action(Canvas.DOWN, 2);
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_HELP_0, phone.screen.mn.type);
        assertEquals(Strings.help1[0].length, phone.screen.mn.helplen);
        // "Bermud", the first line, at x 12, y 39; the second line is empty
        phone.await("help page 1", () -> phone.pixel(13, 40) == glyph);

        // One DOWN moves the text up 8 pixels: the first line leaves y 40 and shows at y 32.
        phone.action(Canvas.DOWN);
        phone.await("the text one step up", () -> phone.pixel(13, 32) == glyph && phone.pixel(13, 40) != glyph);
        phone.action(Canvas.UP);
        phone.await("the text back down", () -> phone.pixel(13, 40) == glyph && phone.pixel(13, 32) != glyph);

        phone.action(Canvas.RIGHT);
        assertEquals(Menu.TYPE_HELP_1, phone.screen.mn.type);
        // helplen switches to page 2's line count once it is drawn.
        phone.await("help page 2", () -> phone.screen.mn.helplen == Strings.control1[0].length);
        phone.action(Canvas.LEFT);
        assertEquals(Menu.TYPE_HELP_0, phone.screen.mn.type);

        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_MAIN, phone.screen.mn.type);
    }

    @Test
    public void hiScoresShowsTheScoresWithTheirNames() throws Exception {
        Phone phone = Phone.atMenu();
        int glyph = phone.glyph(true);
        phone.screen.plScores = 420;
        // The table is empty, so this score takes row 0 and its name goes in Names[0..4].
        phone.screen.addRecord();
        "CAPTN".getChars(0, 5, phone.screen.Names, 0);
        // Three DOWN presses reach HI-Scores.
        phone.action(Canvas.DOWN, 3);
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_SCORES, phone.screen.mn.type);
        // row 1 at y 37: "00420" from x 35, the name from x 82; row 2 has no name
        phone.await("the first row", () -> phone.pixel(36, 38) == glyph && phone.pixel(83, 38) == glyph);
        // Row 2, 11 pixels lower, has no name because only one score is in the table.
        assertTrue(phone.pixel(83, 49) != glyph);

        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_MAIN, phone.screen.mn.type);
    }

    @Test
    public void exitAsksNoReturnsYesSavesShowsTheScoresAndFireQuits() throws Exception {
        Phone phone = Phone.atMenu();
        phone.action(Canvas.DOWN, 5);
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_ASK, phone.screen.mn.type);
        assertArrayEquals(new String[] {"Yes", "No"}, phone.menuItems());
        // DOWN moves to No, which returns to the menu without saving.
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_MAIN, phone.screen.mn.type);

        phone.action(Canvas.DOWN, 5);
        phone.action(Canvas.FIRE);
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_SCORES, phone.screen.mn.type);
        RecordStore store = RecordStore.openRecordStore("Bermudi_records", false);
        // Yes has written a single record.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        phone.action(Canvas.FIRE);
        // Phone.quit holds once MicroEmulator has dropped the MIDlet's context.
        phone.await("the MIDlet to quit", Phone::quit);
    }
}
