/*
 * Plays the minigames by reading and writing the game's fields by name through Phone.get and
 * Phone.set. This places the sight, stern, targets and counters where each case needs them. Each
 * test then checks ammo, energy, score and which screen or story page follows. The argument of
 * atTask is not the minigame number: atTask(4) gives minigame 1, atTask(0) gives minigame 3 and
 * atTask(3) gives minigame 4. The last test listens to the MMAPI players through Sound.playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Jobs 10 (mines), 11 (torpedo duel), 12 (shoot-outs) and 19 (sound). */
public class TaskTest {
    @Test
    public void minesFireShootsTheMineUnderTheSightAndTheLastColumnScores() throws Exception {
        Phone phone = Phone.atTask(4);
        Game game = phone.game();
        assertEquals(1, game.minigame);
        byte ammo = Phone.get(game, "ammo");
        byte energy = phone.screen.energy;
        // The sight is moved only after sternY has settled at boatY + 14.
        phone.await("the sight beside the boat", () -> (Integer) Phone.get(game, "sternY") == (Integer) Phone.get(game, "boatY") + 14);

        // the field scrolled in, the sight far ahead of the boat, a mine under it and one either side
        Phone.mines(game, 0);
        Phone.set(game, "mapX", 0);
        Phone.set(game, "sternX", 200);
        phone.await("the sight moved", () -> ((Sprite) Phone.get(game, "sightSprite")).getX() == 200);
        // These are the row and column under the sight. With mapX at 0 the column is 200 / 32 = 6.
        // A sternY of 141 would give the row (141 + 10 - 87) / 32 = 2.
        int row = ((Integer) Phone.get(game, "sternY") + 10 - 87) / 32;
        int column = (200 - (Integer) Phone.get(game, "mapX")) / 32;
        Phone.mines(game, row, column - 1, column, column + 1);
        phone.action(Canvas.FIRE);
        assertEquals(ammo - 1, (byte) Phone.get(game, "ammo"));
        int live = 0;
        for (int c = column - 1; c <= column + 1; c++) {
            // A cell holding 1 is a live mine. Exactly one of the three may be gone, and the shot
            // costs one ammo but no energy.
            live += game.mini[c][row] == 1 ? 1 : 0;
        }
        assertEquals("mines left of three", 2, live);
        assertEquals(energy, phone.screen.energy);

        // the last column scrolled past the left edge
        int score = phone.screen.plScores;
        // Finishing the field adds 50 points and moves on to story page 3.
        phone.finishMinefield();
        phone.await("the next story page", () -> game.mode == Game.history && game.State == Game.GS_TEXT);
        assertEquals(score + 50, phone.screen.plScores);
        assertEquals(3, phone.screen.stranicas);
    }

    @Test
    public void torpedoDuelLaunchesOneTorpedoAtATimeAndSinkingTheShipLeadsToTask4() throws Exception {
        Phone phone = Phone.atTask(0);
        Game game = phone.game();
        assertEquals(3, game.minigame);
        // Energy is set to 8 before the enemy torpedoes arrive.
        phone.screen.energy = 8;
        int x = Phone.get(game, "sternX");
        phone.await("the enemy stern moving", () -> (Integer) Phone.get(game, "sternX") != x);
        phone.await("an enemy torpedo coming down", () -> Phone.get(game, "laneActive1"));

        // the stern held where the torpedo goes, one hit short of sinking
        Phone.set(game, "sternStatic", true);
        Phone.set(game, "sternX", 50);
        byte needed = Phone.get(game, "sternHitsNeeded");
        // For example, with sternHitsNeeded at 5, sternI becomes 3 and the hit awaited below
        // raises it to 4.
        Phone.set(game, "sternI", (byte) (needed - 2));
        int score = phone.screen.plScores;
        phone.action(Canvas.FIRE);
        assertTrue(Phone.get(game, "laneActive0"));
        int y = ((int[]) Phone.get(game, "laneY"))[0];
        // A second FIRE while lane 0's torpedo is in flight must not restart it, so laneY[0] must
        // keep falling below the recorded y.
        phone.action(Canvas.FIRE);
        assertTrue("a second torpedo launched", ((int[]) Phone.get(game, "laneY"))[0] < y);
        phone.await("a hit", () -> (Byte) Phone.get(game, "sternI") == needed - 1);
        // A hit on the stern is worth 30 points.
        assertEquals(score + 30, phone.screen.plScores);
        // Once the result is shown the state stays GS_PLAYING. The next FIRE then opens the
        // briefing of minigame 4, with fraza6.
        phone.await("the result shown", () -> !(Boolean) Phone.get(game, "resultPending"));
        assertEquals(Game.GS_PLAYING, game.State);

        phone.action(Canvas.FIRE);
        phone.await("the briefing of task 4", () -> game.State == Game.GS_VSTAVKA && game.minigame == 4);
        phone.await("its text", () -> game.textlen == phone.screen.st.fraza6[0].length);
    }

    @Test
    public void theTorpedoDuelEnteredAtPhaseTwoDrawsItsSecondEnemyLane() throws Exception {
        Phone phone = Phone.atMenu();
        phone.toMap();
        // Setting evenfazas to 2 before the task starts makes the duel begin in phase two, where
        // lane 2 fires.
        phone.screen.evenfazas = 2;
        phone.toTask(0);
        Game game = phone.game();
        assertEquals(3, game.minigame);
        phone.screen.energy = 8;
        phone.await("the second enemy torpedo coming down", () -> Phone.get(game, "laneActive2"));
        // After a 300 ms pause, the GameScreen must still be current while lane 2 is being drawn.
        Thread.sleep(300);
        assertTrue(Display.getDisplay(Phone.midlet()).getCurrent() instanceof GameScreen);
    }

    @Test
    public void shootOutAimsWhileAKeyIsHeldShootsReloadsAndTheMetQuotaGoesOn() throws Exception {
        Phone phone = Phone.atTask(3);
        Game game = phone.game();
        assertEquals(4, game.minigame);
        GameScreen screen = phone.screen;

        int right = screen.getKeyCode(Canvas.RIGHT);
        int x = Phone.get(game, "boatX");
        screen.keyPressed(right);
        // Holding RIGHT must raise boatX by 32 or more. After the key is released, boatX must not
        // change over the next 300 ms.
        phone.await("the aim moving", () -> (Integer) Phone.get(game, "boatX") >= x + 32);
        screen.keyReleased(right);
        Thread.sleep(200);
        int stopped = Phone.get(game, "boatX");
        Thread.sleep(300);
        assertEquals(stopped, (int) (Integer) Phone.get(game, "boatX"));

        // a target comes up and fires back
        boolean[] active = Phone.get(game, "active");
        ((int[]) Phone.get(game, "waitTime"))[0] = 0;
        // A waitTime of 0 raises target 0 at once. Setting its stateTime to 1 below makes it fire,
        // taking energy to 7.
        phone.await("the first target up", () -> active[0]);
        ((int[]) Phone.get(game, "stateTime"))[0] = 1;
        phone.await("its shot", () -> screen.energy == 7);
        assertTrue(((int[]) Phone.get(game, "hX"))[0] >= 0);

        // shot on it: the quota counts down
        phone.await("the target up", () -> ((byte[]) Phone.get(game, "offsetY"))[0] >= 30);
        byte ammo = Phone.get(game, "ammo");
        byte quota = Phone.get(game, "targetsLeft");
        // A hit costs one ammo, lowers targetsLeft by one and scores 10.
        phone.aimAtFirstTarget();
        phone.action(Canvas.FIRE);
        assertEquals(ammo - 1, (byte) Phone.get(game, "ammo"));
        assertEquals(quota - 1, (byte) Phone.get(game, "targetsLeft"));
        assertEquals(10, screen.plScores);

        // FIRE with no ammo reloads to 6 instead of shooting.
        Phone.set(game, "ammo", (byte) 0);
        phone.action(Canvas.FIRE);
        assertEquals(6, (byte) Phone.get(game, "ammo"));

        // a hidden target, behind its crate at its start point, is not hit
        phone.await("the shot target gone", () -> !active[0]);
        Thread.sleep(200);
        ((int[]) Phone.get(game, "waitTime"))[0] = 1000;
        // With these values set, the shot below must leave targetsLeft and plScores as they were.
        active[0] = false;
        ((byte[]) Phone.get(game, "offsetX"))[0] = 0;
        ((byte[]) Phone.get(game, "offsetY"))[0] = 0;
        phone.aimAtFirstTarget();
        phone.action(Canvas.FIRE);
        assertEquals(quota - 1, (byte) Phone.get(game, "targetsLeft"));
        assertEquals(10, screen.plScores);

        // Hitting the last target shows GS_RASSTREL first, then story page 3.
        phone.shootLastTarget();
        phone.await("the explosion screen", () -> game.State == Game.GS_RASSTREL);
        phone.await("the next story page", () -> game.mode == Game.history && game.State == Game.GS_TEXT);
        assertEquals(3, screen.stranicas);
    }

    @Test
    public void theFinalChaptersShootOutRunsWithFewerHeartsThanTargets() throws Exception {
        Phone phone = Phone.atTask(3);
        Game game = phone.game();
        // With page 8, phase 6 and energy 3, toTask5 must set up 4 targets while energy stays
        // under 4. mozhno must be true and the GameScreen still current.
        phone.screen.stranicas = 8;
        phone.screen.evenfazas = 6;
        phone.screen.energy = 3;
        phone.toTask5();
        assertEquals(4, (byte) Phone.get(game, "targetCount"));
        assertTrue(phone.screen.energy < 4);
        assertTrue(game.mozhno);
        assertTrue(Display.getDisplay(Phone.midlet()).getCurrent() instanceof GameScreen);
    }

    @Test
    public void shotBlastLaunchAndWinPlayThroughMmapiPlayers() throws Exception {
        Phone phone = Phone.atTask(3);
        Game game = phone.game();
        // FIRE plays sndShoot0, sndPlay(1) plays sndShoot1 and sndPlay(3) plays sndShoot2. Winning
        // the shoot-out plays sndConec.
        phone.action(Canvas.FIRE);
        phone.await("the shot", () -> Sound.playing(game.sndShoot0));
        game.sndPlay(1);
        phone.await("the blast", () -> Sound.playing(game.sndShoot1));
        game.sndPlay(3);
        phone.await("the launch", () -> Sound.playing(game.sndShoot2));

        phone.shootLastTarget();
        phone.await("the win tune", () -> Sound.playing(game.sndConec));
    }
}
