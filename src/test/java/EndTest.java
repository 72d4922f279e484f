/*
 * Tests that drive the game's endings through Phone: losing in the minefield, winning the final
 * chapter, entering a name for a top-ten score, and Continue after a restart. Each test starts
 * from a fresh record store, writes GameScreen fields such as plScores, energy and stranicas
 * directly, sends keys, and polls game state or pixels of the drawing buffer with Phone.await.
 * Waits fail after 30 s.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 13 (lose), 14 (victory), 15 (game over and name entry) and 17 (Continue). */
public class EndTest {
    /** In the minefield with the last heart and a score, a mine where the boat is. */
    private static Phone loseInTheMinefield(int score) throws Exception {
        // lastMinigame 4 makes the buoy give minigame 1, the minefield, as RulesTest's case {4, 1}
        // shows.
        Phone phone = Phone.atTask(4);
        Game game = phone.game();
        phone.screen.plScores = score;
        // With one heart left, the single mine hit below is enough to lose.
        phone.screen.energy = 1;
        // Lays mines in columns 0 and 1 of the boat's row and resets mapX to 0, which brings them
        // onto the boat.
        phone.mineOnTheBoat(0, 1);
        phone.await("the lose screen", () -> game.State == Game.GS_LOSE);
        // Exactly 0: the hit took one heart and the count did not go below zero.
        assertEquals(0, phone.screen.energy);
        return phone;
    }

    @Test
    public void theLoseScreenThenGameOverShowsTheScores() throws Exception {
        // A score of 0 ends on the scores table, not on name entry as the 500 run below does.
        Phone phone = loseInTheMinefield(0);
        Game game = phone.game();
        // The colour at pixel (0, 0) of the large font's first glyph, used to tell text pixels
        // from background.
        int glyph = phone.glyph(true);
        phone.await("the lose tune", () -> Sound.playing(game.sndConec2));
        // "  You have not   " centred at y 20: its Y at x 61
        phone.await("the lose text", () -> phone.pixel(62, 21) == glyph);

        // The screen drops its Game once game over is reached.
        phone.await("game over", () -> phone.game() == null);
        assertFalse(phone.screen.inGame);
        assertEquals(Menu.TYPE_SCORES, phone.screen.mn.type);
        assertTrue(phone.screen.newgame);
        // The story page counter starts over, so the next game begins from the first page.
        assertEquals(0, phone.screen.stranicas);
    }

    @Test
    public void theFinalChapterLeadsThroughTask5ToTheVictoryScreen() throws Exception {
        // lastMinigame 3 gives minigame 4, the shoot-out among the crates.
        Phone phone = Phone.atTask(3);
        Game game = phone.game();
        // Page 8 marks the final chapter, where task 4 is followed by task 5's briefing.
        phone.screen.stranicas = 8;
        phone.toTask5();
        assertEquals(5, game.minigame);

        phone.shootLastTarget();
        phone.await("victory", () -> game.State == Game.GS_COMPLETE);
        phone.await("the report", () -> game.textlen == phone.screen.st.pobeda[0].length);
        Image medal = Phone.get(game, "flagImage");
        // The medal is drawn when the buffer pixel at (120, 60) matches the colour at the top-left
        // corner of flagImage.
        phone.await("the medal", () -> phone.pixel(120, 60) == Phone.colour(medal, 0, 0));
        assertEquals(0, phone.screen.stranicas);
        assertTrue(phone.screen.newgame);
        phone.action(Canvas.UP);
        // One UP press leaves the report's textPos at 2.
        assertEquals(2, (byte) Phone.get(game, "textPos"));

        phone.await("game over", () -> phone.game() == null);
        assertEquals(Menu.TYPE_ENTER_NAME, phone.screen.mn.type);
        // The 20 points of the run are enough to reach the table, so game over opens name entry.
        assertEquals(20, phone.screen.plScores);
    }

    @Test
    public void aTopTenScoreAtGameOverEntersANameWithTheKeypad() throws Exception {
        Phone phone = loseInTheMinefield(500);
        phone.await("name entry", () -> phone.screen.mn.type == Menu.TYPE_ENTER_NAME);
        // The new row's name starts as five dashes.
        assertEquals("-----", new String(phone.screen.Names, 0, 5));

        // Two presses of key 2 step through A to B.
        phone.press(Canvas.KEY_NUM2, 2);
        // A different key ends the pending letter, so this press puts D in the next cell.
        phone.press(Canvas.KEY_NUM3);
        // The pause lets the cursor move on by itself, so 6 writes M in a new cell rather than
        // cycling D.
        Thread.sleep(1300);
        phone.press(Canvas.KEY_NUM6);
        assertEquals("BDM--", new String(phone.screen.Names, 0, 5));

        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_MAIN, phone.screen.mn.type);
    }

    @Test
    public void continueAfterARestartResumesTheSavedFinalChapter() throws Exception {
        // No save exists yet, so the main menu has no Continue and five DOWN presses from the top
        // reach Exit.
        Phone phone = Phone.atMenu();
        phone.screen.stranicas = 8;
        phone.screen.evenfazas = 6;
        phone.screen.plScores = 120;
        phone.screen.energy = 5;
        phone.action(Canvas.DOWN, 5);
        phone.action(Canvas.FIRE);
        // The second FIRE picks Yes, which saves page 8, phase 6, 120 points and 5 hearts, then
        // shows the scores.
        phone.action(Canvas.FIRE);
        assertEquals(Menu.TYPE_SCORES, phone.screen.mn.type);

        // A new GameScreen reads the record store left by the Exit above.
        Phone again = Phone.restart();
        again.press(Canvas.KEY_NUM0);
        again.await("main menu", () -> again.screen.mn.type == Menu.TYPE_MAIN);
        assertArrayEquals(new String[] {"Continue", "New Games", "Options", "Help", "HI-Scores", "About", "Exit"},
                again.menuItems());

        again.action(Canvas.FIRE);
        Game game = again.game();
        // Continue resumes at page 9, which shows history8's text.
        again.await("the final chapter's page", () -> game.State == Game.GS_TEXT && again.screen.stranicas == 9);
        again.await("its text", () -> game.textlen == again.screen.st.history8[0].length);
        assertEquals(120, again.screen.plScores);
        again.press(Phone.SOFT_LEFT);
        again.await("the map", () -> game.State == Game.GS_PLAYING && game.mode == Game.map);
        // In the final chapter the buoy always gives the minefield, minigame 1.
        again.toTask(3);
        assertEquals(1, game.minigame);
        // The 5 saved hearts survive the restart.
        assertEquals(5, again.screen.energy);
    }
}
