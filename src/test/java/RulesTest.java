/*
 * Tests for the rules the other tests rely on: the score table's order, the record store, keypad
 * name entry, the buoy's choice of task and the cost of hits. The first two call GameScreen's
 * addRecord, writeRecords and readRecords directly on a fresh start. The others drive the running
 * game through Phone, setting private fields to place the boat, mines or stern.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules that the jobs rest on: the score table, the record store, name entry, buoys, energy. */
public class RulesTest {
    @Test
    public void addRecordKeepsTheTableDescendingPutsTiesBelowAndRefusesScoresNotAboveTheTenth() throws Exception {
        // A fresh record store, so the table starts empty.
        GameScreen screen = Phone.fresh().screen;
        screen.plScores = 300;
        // addRecord returns the row a score takes, or -1 when it does not get in.
        assertEquals(0, screen.addRecord());
        "FIRST".getChars(0, 5, screen.Names, 0);
        screen.plScores = 500;
        assertEquals(0, screen.addRecord());
        // 500 went above 300, so FIRST moved down to Names[5..9] and row 0's name is blank.
        assertEquals("     FIRST", new String(screen.Names, 0, 10));
        screen.plScores = 300;
        // A tie goes below the equal score: the second 300 takes row 2, under the first one at row
        // 1.
        assertEquals(2, screen.addRecord());
        for (int i = 3; i < 10; i++) {
            screen.plScores = 100;
            assertEquals(i, screen.addRecord());
        }
        screen.plScores = 100;
        // The table is full and 100 is not above the tenth score, 100, so it is refused.
        assertEquals(-1, screen.addRecord());
        screen.plScores = 101;
        // 101 beats the 100s from row 3 on; the lowest 100 drops off and row 9 still holds 100.
        assertEquals(3, screen.addRecord());
        int[] scores = Phone.get(screen, "scores");
        assertEquals(500, scores[0]);
        assertEquals(101, scores[3]);
        assertEquals(100, scores[9]);
    }

    @Test
    public void theRecordStoreGivesBackWhatWasWrittenAndAlwaysASavedGame() throws Exception {
        GameScreen screen = Phone.fresh().screen;
        screen.plScores = 777;
        screen.addRecord();
        "ABCDE".getChars(0, 5, screen.Names, 0);
        // Stored as false, but the assertions below show Sgame coming back true.
        screen.Sgame = false;
        screen.Sounds = false;
        screen.Melody = false;
        screen.stranicas = 9;
        screen.evenfazas = 7;
        screen.energy = 3;
        screen.writeRecords();

        screen.plScores = 0;
        screen.Sgame = false;
        screen.Sounds = true;
        screen.Melody = true;
        screen.stranicas = 0;
        screen.evenfazas = 0;
        screen.energy = 8;
        screen.readRecords();
        assertEquals(777, screen.plScores);
        assertEquals(777, ((int[]) Phone.get(screen, "scores"))[0]);
        // Row 1 had no name, so it reads back as five spaces.
        assertEquals("ABCDE     ", new String(screen.Names, 0, 10));
        assertTrue(screen.Sgame);
        assertEquals(false, screen.Sounds);
        assertEquals(false, screen.Melody);
        assertEquals(9, screen.stranicas);
        assertEquals(7, screen.evenfazas);
        assertEquals(3, screen.energy);
    }

    @Test
    public void nameEntryEditsTheNewRowAndCyclesEachKeysLettersThenItsDigit() throws Exception {
        Phone phone = Phone.atMenu();
        GameScreen screen = phone.screen;
        screen.plScores = 900;
        screen.addRecord();
        "ALPHA".getChars(0, 5, screen.Names, 0);
        screen.plScores = 500;
        // 500 takes row 1 under 900, and setPlace opens name entry on that row, shown as dashes.
        screen.mn.setPlace(screen.addRecord());
        assertEquals(Menu.TYPE_ENTER_NAME, screen.mn.type);
        assertEquals("ALPHA-----", new String(screen.Names, 0, 10));

        // Key 7 cycles P, Q, R, S and then its digit, so the fifth press gives '7'.
        phone.press(Canvas.KEY_NUM7, 5);
        assertEquals('7', screen.Names[5]);
        // One more press wraps back to P.
        phone.press(Canvas.KEY_NUM7);
        assertEquals('P', screen.Names[5]);
        // A new key ends the letter in cell 5 and starts cell 6, where 0 gives a space, then '0',
        // then a space again.
        phone.press(Canvas.KEY_NUM0);
        assertEquals(' ', screen.Names[6]);
        phone.press(Canvas.KEY_NUM0);
        assertEquals('0', screen.Names[6]);
        phone.press(Canvas.KEY_NUM0);
        assertEquals(' ', screen.Names[6]);
        // an arrow moves the cursor and ends the pending letter, so a digit edits where it is
        phone.action(Canvas.LEFT);
        phone.press(Canvas.KEY_NUM9);
        // After LEFT the cursor is on cell 5, so 9 replaces P with W and cell 6 keeps its space.
        assertEquals("ALPHAW ---", new String(screen.Names, 0, 10));
    }

    @Test
    public void aBuoyLeadsToTheTaskThatTheLastOneDecidesAndAlwaysToTheMinesInTheFinalChapter() throws Exception {
        Phone phone = Phone.atMenu();
        phone.toMap();
        Game game = phone.game();
        // Each case is {lastMinigame, expected minigame}; 0 means any of 3, 4 or 5.
        int[][] cases = {{0, 3}, {3, 4}, {4, 1}, {5, 3}, {1, 0}, {3, 1}};
        for (int[] c : cases) {
            // Only the last case runs in the final chapter, page 8, where 3 leads to the minefield
            // and not to 4.
            if (c[1] == 1 && c[0] == 3) {
                phone.screen.stranicas = 8;
            }
            Phone.set(game, "lastMinigame", (byte) c[0]);
            phone.touchBuoy();
            phone.await("the briefing", () -> game.State == Game.GS_VSTAVKA);
            if (c[1] == 0) {
                assertTrue("after task 1 a task 3, 4 or 5, not " + game.minigame, game.minigame >= 3 && game.minigame <= 5);
            } else {
                assertEquals("after task " + c[0], c[1], game.minigame);
            }

            // back on the map, away from the buoy
            Phone.set(game, "mapBoatX", 200);
            Phone.set(game, "mapBoatY", 20);
            game.mode = Game.map;
            Phone.set(game, "step", (byte) 0);
            // GS_LEVEL with step 0 makes the game rebuild the map level before play resumes.
            game.State = Game.GS_LEVEL;
            phone.await("the map", () -> game.State == Game.GS_PLAYING && game.mode == Game.map);
        }
    }

    @Test
    public void aMineCostsAHeartAndATorpedoOnTheLastHeartLosesOnlyAfterItsBlast() throws Exception {
        Phone phone = Phone.atTask(4);
        Game game = phone.game();
        phone.screen.energy = 3;
        phone.mineOnTheBoat(1);
        phone.await("the mine hit", () -> phone.screen.energy == 2);
        // After 300 ms the count is still 2: the one mine cost one heart and the task goes on.
        Thread.sleep(300);
        assertEquals(2, phone.screen.energy);
        assertEquals(Game.GS_PLAYING, game.State);

        // on to the torpedo duel through the next story page and the map
        phone.finishMinefield();
        phone.await("the next story page", () -> game.State == Game.GS_TEXT);
        phone.press(Phone.SOFT_LEFT);
        phone.await("the map", () -> game.State == Game.GS_PLAYING && game.mode == Game.map);
        // lastMinigame 5 gives minigame 3, the torpedo duel.
        phone.toTask(5);
        assertEquals(3, game.minigame);
        phone.screen.energy = 1;
        // A static stern at x 40 is what the enemy's torpedo hits on come from here.
        Phone.set(game, "sternStatic", true);
        Phone.set(game, "sternX", 40);
        phone.await("a torpedo hit", () -> phone.screen.energy == 0);
        // At 0 hearts the game keeps playing until the blast is over; only then does it switch to
        // the lose screen.
        assertEquals(Game.GS_PLAYING, game.State);
        phone.await("the lose screen", () -> game.State == Game.GS_LOSE);
    }
}
