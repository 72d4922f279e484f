/*
 * Checks the story pages that New Games opens, steering the boat on the map into a buoy's briefing
 * and task, and the in-game menu under the right soft key. Story text is checked in two ways:
 * screen pixels are compared with a glyph colour, and the test waits until game.textlen equals the
 * length of the page's first text array entry.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 8 (New Games and the story), 9 (the map) and 16 (the in-game menu). */
public class StoryTest {
    @Test
    public void newGameLoadsAndShowsStoryPagesThatScroll() throws Exception {
        Phone phone = Phone.atMenu();
        // This is the colour expected where text is drawn, and each pixel check below compares
        // against it.
        int glyph = phone.glyph(false);
        phone.action(Canvas.FIRE);
        assertTrue(phone.screen.inGame);
        assertEquals(Game.history, phone.game().mode);
        phone.await("story page 1", () -> phone.game().State == Game.GS_TEXT && phone.screen.stranicas == 1);
        phone.await("its text", () -> phone.game().textlen == phone.screen.st.history1[0].length);
        // line 0 at x 15, y 105; line 1 is empty, line 2 at y 127
        phone.await("its first line", () -> phone.pixel(16, 106) == glyph);

        phone.press(Canvas.KEY_NUM8);
        phone.await("the text one step up", () -> phone.pixel(16, 98) != glyph && phone.pixel(16, 120) == glyph);
        phone.action(Canvas.UP);
        phone.await("the text back down", () -> phone.pixel(16, 106) == glyph);

        // The left soft key turns to page 2, whose expected text length comes from history2.
        phone.press(Phone.SOFT_LEFT);
        phone.await("story page 2", () -> phone.game().State == Game.GS_TEXT && phone.screen.stranicas == 2);
        phone.await("its text", () -> phone.game().textlen == phone.screen.st.history2[0].length);
    }

    @Test
    public void theMapSteersAndABuoyOpensTheBriefingWhoseFireStartsTheTask() throws Exception {
        Phone phone = Phone.atMenu();
        phone.toMap();
        Game game = phone.game();
        phone.press(Canvas.KEY_NUM2);
        // The boat counts as moving up only once mapBoatY falls more than 4 below this snapshot.
        // The same applies to mapBoatX below.
        int y = Phone.get(game, "mapBoatY");
        phone.await("the boat going up", () -> (Integer) Phone.get(game, "mapBoatY") < y - 4);
        phone.action(Canvas.LEFT);
        int x = Phone.get(game, "mapBoatX");
        phone.await("the boat going left", () -> (Integer) Phone.get(game, "mapBoatX") < x - 4);

        phone.touchBuoy();
        phone.await("the briefing", () -> game.State == Game.GS_VSTAVKA);
        assertEquals(Game.fraza, game.mode);
        // Touching the buoy selects minigame 3, and its briefing text is fraza3.
        assertEquals(3, game.minigame);
        phone.await("its text", () -> game.textlen == phone.screen.st.fraza3[0].length);

        // FIRE in the briefing starts that same minigame.
        phone.action(Canvas.FIRE);
        phone.await("the task", () -> game.State == Game.GS_PLAYING && game.mode == Game.game);
        assertEquals(3, game.minigame);
    }

    @Test
    public void theInGameMenuReturnsTogglesShowsHelpAndExits() throws Exception {
        Phone phone = Phone.atMenu();
        phone.toMap();
        Game game = phone.game();
        phone.press(Phone.SOFT_RIGHT);
        assertFalse(phone.screen.inGame);
        assertEquals(Menu.TYPE_INGAME, phone.screen.mn.type);
        assertArrayEquals(new String[] {"Return", "Sounds ON", "Vibrate ON", "Help", "Exit"}, phone.menuItems());

        // The cursor stays on a toggled item, so each DOWN and FIRE pair moves one item further:
        // Sounds, then Vibrate, then Help.
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        assertFalse(phone.screen.Sounds);
        assertFalse(phone.screen.Vibrate);
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_HELP_0, phone.screen.mn.type);
        // FIRE leaves Help. The FIRE after it acts as Return, so the cursor is back on the first
        // item.
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_INGAME, phone.screen.mn.type);

        phone.action(Canvas.FIRE);
        assertTrue(phone.screen.inGame);
        // Return resumes the same Game object rather than making a new one.
        assertSame(game, phone.game());
        phone.await("the map", () -> game.State == Game.GS_PLAYING && game.mode == Game.map);

        phone.press(Phone.SOFT_RIGHT);
        // Four steps down reach Exit, which drops the Game. Key 0 then leads back to the main
        // menu.
        phone.action(Canvas.DOWN, 4);
        phone.action(Canvas.FIRE);
        assertNull(phone.game());
        assertFalse(phone.screen.inGame);
        phone.press(Canvas.KEY_NUM0);
        phone.await("main menu", () -> phone.screen.mn.type == Menu.TYPE_MAIN);
    }
}
