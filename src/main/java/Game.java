/*
 * Runs one game session as a state machine that draw() advances once per call. State picks the
 * screen: loading, playing, win, lose, text page, map intro, phrase or explosion. During loading
 * and play, mode and minigame pick which scene is loaded and run. A load is spread over several
 * draw() calls, and the scene then runs until a collision, a hit count or a key press sets step to
 * 0, chooses new mode and minigame values and puts State back to GS_LEVEL. keyPressed and
 * keyReleased mostly set moveDir, the shot flags or the text scroll position, and draw() applies
 * movement and hit tests on the next frame. Many fields mean different things in different scenes,
 * so each loader resets the fields its scene reads, and releaseResources drops most of them before
 * the next load.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Game {

    /**
     * Values for State. draw() dispatches on them, and most code that switches State also sets
     * step to 0, because each state's drawing method counts its own sub-steps from 0.
     */
    public static final byte GS_LEVEL = 0;
    public static final byte GS_PLAYING = 1;
    public static final byte GS_COMPLETE = 2;
    public static final byte GS_LOSE = 3;
    public static final byte GS_GAMEOVER = 4;
    /**
     * Values for mode. They reuse the numbers 1 to 6 that some State constants use, but they are
     * compared only with mode, never with State.
     */
    public static final byte history = 1;
    public static final byte map = 2;
    public static final byte zadanie = 3;
    public static final byte text = 4;
    public static final byte fraza = 5;
    public static final byte game = 6;
    /**
     * States 5 to 8 continue the GS_ numbering. draw() sends them to drawHistory, drawBoatIntro,
     * drawPhrase and drawExplosion.
     */
    public static final byte GS_TEXT = 5;
    public static final byte GS_SDVIG = 6;
    public static final byte GS_VSTAVKA = 7;
    public static final byte GS_RASSTREL = 8;
    /**
     * Current screen state, read by draw(), keyPressed and play().
     */
    public byte State;
    /**
     * Scene type that drawLoading loads and draw() plays. The constructor sets it to 0, which
     * matches none of the loaders, so nothing loads until it holds one of the mode constants.
     */
    public byte mode;
    /**
     * Minigame 1 grid indexed [column][row], with GRID_COLUMNS columns and 7 rows. A cell holds 0
     * for empty, 1 for a mine and 2 while it explodes, and drawMinigame1 sets it back to 0 when
     * the shared explosion sprite reaches frame 3.
     */
    public int[][] mini;
    /**
     * Line count of the last text drawn. Down-scrolling keys stop raising textPos once it reaches
     * this value.
     */
    public int textlen;
    /**
     * Set by a loader once its scene is ready. draw() runs the GS_PLAYING scene only while this is
     * true, and FIRE on a text or phrase screen clears it before the next load.
     */
    public boolean mozhno;
    /**
     * Players created on first use by playMusic and sndPlay. Each of those methods drops the
     * references of the other group before it plays.
     */
    public Player sndConec = null;
    public Player sndConec2 = null;
    public Player sndShoot0 = null;
    public Player sndShoot1 = null;
    public Player sndShoot2 = null;
    /**
     * Counters that arrow keys change in map and game modes. Nothing in this class reads them.
     */
    public int testx, testy;
    public GameScreen gs = null;
    /**
     * Active minigame. It is assigned only 0, 1, 3, 4 or 5, and the loaders and draw() handle 1, 3
     * and the shared pair 4 and 5.
     */
    public byte minigame;
    /**
     * Image loaded by loadMinigame4 and drawn at a target's firing points. The loadblank() method
     * of this class calls gs.loadblank and does not touch this field.
     */
    public Image blank;

    /**
     * Pixel size of one grid cell. Column x is drawn at x * 32 + mapX and row y at y * 32 +
     * GRID_TOP, so row 6 begins at 87 + 192 = 279.
     */
    private static final int CELL_SIZE = 32;
    /**
     * Y of grid row 0 in minigame 1. In minigame 3 it is also the height from which enemy
     * torpedoes start and at which the player's torpedo ends.
     */
    private static final int GRID_TOP = 87;
    /**
     * Grid width. Column 74, the last one, ends minigame 1 when it is hit, cleared by a shot or
     * scrolled below x 0.
     */
    private static final int GRID_COLUMNS = 75;
    /**
     * scrollY given to text pages by loadHistory, so the background image starts 126 px above the
     * top and drawBoatIntro can scroll it down.
     */
    private final static int SCROLL_START = -126;
    /**
     * Y at which the paper image is drawn behind text pages and phrases.
     */
    private final static int PAPER_Y = 64;

    /**
     * Size used by moveTarget for edge clamps. Each loader sets it for the object that scene
     * moves: 17x26 on the map, 64x44 in minigame 1, 40x40 in minigame 3, and the crosshair sprite
     * size in minigames 4 and 5.
     */
    private byte objWidth;
    private byte objHeight;
    private Image[] weaponImages;
    /**
     * Minigame that was chosen the last time the map boat touched a buoy. checkObstacleHits uses
     * it to pick the next minigame, and updateHitResult sets it to 4 after the stern is sunk.
     */
    private byte lastMinigame;
    /**
     * Crosshair centre at the moment each target was hit. The blood sprite is drawn 12 px up and
     * left of this point while the target lies dead.
     */
    private int[] hitX;
    private int[] hitY;
    /**
     * Shots left. The loaders set it: 30, 20 or 15 in minigame 1 depending on difficulty, and 6 in
     * minigames 4 and 5, where firing with none left reloads it to 6.
     */
    private byte ammo;
    private Sprite explosionSprite;
    /**
     * Map buoy positions from setupObstacles. drawMap and drawHistoryScene draw them, and
     * checkObstacleHits tests the boat against them.
     */
    private int[] obstacleX;
    private int[] obstacleY;
    private Sprite fireSprite;
    private Image skullImage;
    private Image holeImage;
    /**
     * Positions of bullet holes in minigames 4 and 5, where a negative x hides a slot.
     * drawExplosion reuses them for its five random bursts.
     */
    private int[] hX;
    private int[] hY;
    /**
     * Horizontal scroll of the mine grid. loadBaseResources starts it at gs.tx, and updateScroll
     * lowers it by 2 on each frame.
     */
    private int mapX;
    /**
     * Animation frame, 0 to 2. In minigame 1, timer() advances it once a second; in minigame 3,
     * updateShots derives it from the torpedo's height.
     */
    private byte animFrame;
    /**
     * Frame indexes, 0 to 3, into the enemy torpedo images. updateShots sets them from each
     * torpedo's height, so the images change as the torpedoes fall.
     */
    private byte torpedo2Frame;
    private byte torpedo3Frame;
    /**
     * Set by updateTargets when a shown target's stay time runs out. On the next draw the target
     * fires once, the player loses one energy through onHoleHit, and the flag clears.
     */
    private boolean[] burning;
    private Image flagImage;
    private int bgX;
    /**
     * Trail sprite behind the torpedoes in minigame 3. drawExplosion replaces it with the burst
     * sprite.
     */
    private Sprite effectSprite;
    /**
     * Sprite moved by the player. On the map and in minigames 1 and 3 it is the boat; in minigames
     * 4 and 5 it is the crosshair whose centre marks where a shot lands.
     */
    private Sprite boatSprite;
    /**
     * Image whose use depends on the scene: a buoy on the map, the mine collision image in
     * minigame 1, the torpedo panel icon in minigame 3, and the splash shown on a hit taken in
     * minigames 4 and 5.
     */
    private Image cellImage;
    private Image heartImage;
    private Image backgroundImage;
    /**
     * Enemy stern in minigame 3, which torpedo hits are tested against. On text page 1 it holds
     * the picture drawn at the top left.
     */
    private Image sternImage;
    private Image textImage;
    private Image[] crateImages;
    private int[] crateX;
    private int[] crateY;
    /**
     * Frames each hidden target still waits before it appears. resetTarget fills it, and
     * updateTargets counts it down.
     */
    private int[] waitTime;
    private int boatX;
    private int boatY;
    private int shipOffX;
    private Sprite sightSprite;
    private int mapBoatX;
    private int mapBoatY;
    private Image lineImage;
    private Image shipImage;
    /**
     * Wave strip offset. updateScroll keeps it between -64 and 0, and moveStern wraps it between
     * -63 and 0. drawMinigame4 uses it as the vertical background offset, which drawExplosion
     * nudges.
     */
    private int waveX;
    /**
     * Top-left corner of the weapon image in minigames 4 and 5. moveTarget shifts it 1 px in the
     * direction of movement on each call and then clamps it.
     */
    private int weaponX;
    private int weaponY;
    private Image panelImage;
    /**
     * Distance each target has slid from its start point. moveTargetPart grows it, and
     * setStartPosition sets it back to 0. offsetY is subtracted when drawing, so a growing offsetY
     * raises the target.
     */
    private byte offsetX[];
    private byte offsetY[];
    /**
     * In minigame 3, true while the player's torpedo flies. In minigames 4 and 5, FIRE sets it and
     * the weapon is drawn once with its shot image before the flag clears.
     */
    private boolean laneActive0;
    /**
     * Sub-step within the current state's drawing method. Code that changes State usually sets it
     * to 0 as well.
     */
    private byte step;
    private Image[] targetImages;
    private Image[] hurtImages;
    private boolean hurt[];
    private Image[] deadImages;
    /**
     * In minigame 3, true while updateHitResult is counting toward a result. It is set on a stern
     * hit, on a miss and when the scene loads.
     */
    private boolean resultPending;
    private boolean dead[];
    /**
     * Stern hits scored in the current minigame 3 run.
     */
    private byte sternI;
    private int explosionTicks;
    private Sprite mineSprite;
    private byte sternHitsNeeded;
    private byte targetsTotal;
    /**
     * When true, drawText first redraws the background behind the lines. drawText sets it again at
     * the end of every call.
     */
    private boolean textPending;
    private boolean[] active;
    /**
     * Direction in keypad layout, 1 to 9, with 5 meaning no move. moveTarget has no case for 10,
     * so 10 also stops the object, and keyReleased and FIRE use it that way.
     */
    private byte moveDir;
    private int obstacleCount;
    private byte holeIndex;
    private byte crateCount;
    private byte targetCount;
    /**
     * Text scroll position in lines for text and phrase screens. In minigame 3, moveStern reads it
     * as the enemy ship's direction, and updateTextTimer gives it a random 0 or 1.
     */
    private byte textPos;
    /**
     * Starts true, and FIRE on a phrase screen clears it. draw() moves the enemy stern in minigame
     * 3 only once it is false.
     */
    private boolean sternStatic;
    /**
     * Requests a text redraw. Text scrolling keys set it, drawText clears it, and minigame 3 also
     * sets it on results and through updateTextTimer.
     */
    private boolean needText;
    private Sprite torpedoSprite;
    private Image torpedoImages2[];
    private Image torpedoImages3[];
    /**
     * Meaning depends on the scene. In minigames 4 and 5 it counts the kills still needed. In
     * minigame 3 it is a result code: 1 for a miss, 3 for a sunk stern. The value 3 survives into
     * the next phrase, where drawPhrase and loadTextImage pick the alternative text and picture.
     */
    private byte targetsLeft;
    /**
     * Per-slot positions. In minigame 3, slot 0 is the player's torpedo and slots 1 and 2 are
     * enemy torpedoes. In minigames 4 and 5, each slot is a target's hiding point, set by
     * setStartPosition.
     */
    private int[] laneY;
    private boolean laneActive2;
    private byte textCount;
    /**
     * Millisecond stamps. timer() and updateTextTimer compare them to run events once a second and
     * once every three seconds; sbros() restarts the interval.
     */
    private long nowMs;
    private byte torpedoCount3;
    private byte torpedoDelay3;
    private long lastSecondMs;
    /**
     * In minigame 3, updateTorpedoes uses these as a frame counter and a random delay for enemy
     * lane 1. In minigame 1, timer() overwrites them with millisecond stamps to step torpedo2Frame
     * every 330 ms.
     */
    private long torpedoTime2;
    private long torpedoDelay2;
    /**
     * Frames counted by updateHitResult and checked against 35 before a minigame 3 result takes
     * effect.
     */
    private byte hitTimer;
    private byte textTimer;
    private int[] laneX;
    private int textX;
    /**
     * Frames each shown target stays before it fires back. updateTargets restarts it from
     * stayTime.
     */
    private int[] stateTime;
    private byte stayTime;
    private boolean laneActive1;
    /**
     * In minigame 3, true while the blast on the stern is shown. In minigames 4 and 5, onHoleHit
     * sets it so the hit splash is drawn for one frame.
     */
    private boolean sternHit;
    private boolean boatHit;
    private byte hitSide;
    /**
     * Frame counter shared by the timed screens (loading wait, win, lose, explosion). The lose
     * curtain also uses it as the curtain's top y.
     */
    private int stepCounter;
    /**
     * Vertical offset of the background or text picture. It is negative while drawBoatIntro
     * scrolls in, and in minigame 1 it sets the wave row's height (scrollY - 17).
     */
    private int scrollY;
    /**
     * Enemy stern position in minigame 3. In minigame 1 it is the sight position, which follows
     * the boat and is tested by checkSightHit.
     */
    private int sternX;
    private int sternY;

    /**
     * Sets the starting values and keeps gs for drawing, scores and input. State GS_LEVEL with
     * step 0 makes the first draw() start a load, and moveDir 5 means no movement until a key is
     * pressed.
     */
    public Game(GameScreen gs) {
        objWidth = 17;
        objHeight = 26;
        nowMs = 0;
        lastSecondMs = 0;
        torpedoTime2 = 0;
        torpedoDelay2 = 0;
        mode = 0;
        moveDir = 5;
        State = GS_LEVEL;
        minigame = 0;
        mozhno = false;
        step = 0;
        stepCounter = 0;
        animFrame = 0;
        torpedo2Frame = 0;
        torpedo3Frame = 0;
        boatX = 0;
        boatY = 100;
        panelImage = null;
        sternHit = false;
        lineImage = null;
        shipImage = null;
        mapX = 0;
        bgX = 0;
        waveX = 0;
        shipOffX = 0;
        testx = 0;
        testy = 0;
        hitTimer = 0;
        textTimer = 0;
        torpedoCount3 = 0;
        torpedoDelay3 = 0;
        targetsLeft = 0;
        hitSide = 0;
        boatHit = false;
        laneActive0 = false;
        laneActive1 = false;
        laneActive2 = false;
        resultPending = false;
        sternI = 0;
        holeImage = null;
        holeIndex = 0;
        crateCount = 0;
        sternStatic = true;
        textX = 15;
        blank = null;
        textImage = null;
        sternImage = null;
        textPos = 1;
        textCount = 1;
        needText = false;
        textPending = false;
        obstacleCount = 0;
        cellImage = null;
        backgroundImage = null;
        scrollY = 0;
        mapBoatX = 55;
        mapBoatY = 140;
        lastMinigame = 0;
        this.gs = gs;
        State = GS_LEVEL;
        step = 0;
    }

    /**
     * Moves the point (x, y) one step in moveDir, clamps it, and writes it back. With sight set
     * in minigame 1 it goes to the sight, in other game modes to the boat or aim point, and
     * outside game mode to the map boat. weaponX and weaponY shift one pixel the same way on every
     * call.
     */
    private void moveTarget(int x, int y, boolean sight) {
        // Works on copies of the values the caller passed. The block at the end writes the result
        // back to the fields chosen by mode and minigame.
        int tmpX = x;
        int tmpY = y;
        int stepX = 1;
        int stepY = 1;
        // Step size depends on the scene: 2 px on the map, 4 px for the minigame 1 sight and 1 px
        // for its boat, 16 px for the minigame 4 and 5 crosshair, and 1 px otherwise.
        if (mode == map) {
            stepX = 2;
            stepY = 2;
        } else {
            if (mode == game) {
                switch (minigame) {
                    case 1:
                        if (sight) {
                            stepX = 4;
                            stepY = 4;
                        } else {
                            stepX = 1;
                            stepY = 1;
                        }
                        break;
                    case 4:
                    case 5:
                        // When gs.nazhal is false, moveDir becomes 10 before the direction switch
                        // below, so this call moves nothing and the crosshair moves only while
                        // gs.nazhal is true.
                        if (!gs.nazhal) {
                            moveDir = 10;
                        }
                        stepX = 16;
                        stepY = 16;
                        break;
                    default:
                        break;
                }
            }
        }
        switch (moveDir) {
            case 1:
                // The diagonal up-left limit depends on the scene. Minigames 4 and 5, and modes
                // other than map and game, stop at 0. The map and minigames 1 and 3 keep the point
                // at least one step from the left and top.
                if ((mode != map) && (mode != game || minigame >= 4)) {
                    if (tmpX > 0) {
                        tmpX -= stepX;
                    } else {
                        tmpX = 0;
                    }
                    if (tmpY > 0) {
                        tmpY -= stepY;
                    } else {
                        tmpY = 0;
                    }
                } else {
                    // Near the limit the value settles at stepX instead of 0. With step 2, x 3
                    // becomes 1 on one call, and the next call sees 1 <= 2 and sets it to 2.
                    if (tmpX > stepX) {
                        tmpX -= stepX;
                    } else {
                        tmpX = stepX;
                    }
                    if (tmpY > stepY) {
                        tmpY -= stepY;
                    } else {
                        tmpY = stepY;
                    }
                }
                weaponX--;
                weaponY--;
                break;
            case 2:
                if (tmpY > stepY) {
                    tmpY -= stepY;
                } else {
                    tmpY = stepY;
                }
                weaponY--;
                break;
            case 3:
                // Right and down moves keep x + objWidth below gs.tx and y + objHeight below
                // gs.ty. At the limit the value is set to gs.tx - objWidth or gs.ty - objHeight.
                if (tmpX + objWidth < gs.tx) {
                    tmpX += stepX;
                } else {
                    tmpX = gs.tx - objWidth;
                }
                if (tmpY > stepY) {
                    tmpY -= stepY;
                } else {
                    tmpY = stepY;
                }
                weaponX++;
                weaponY--;
                break;
            case 4:
                // Straight left uses a different test from the diagonals: minigame 3 counts here
                // with 4 and 5 and clamps at 0. The map keeps x at least 38 once y reaches 178.
                if ((mode != map) && (mode != game || minigame >= 3)) {
                    if (tmpX > 0) {
                        tmpX -= stepX;
                    } else {
                        tmpX = 0;
                    }
                } else {
                    if (tmpY < 178) {
                        if (tmpX > stepX) {
                            tmpX -= stepX;
                        } else {
                            tmpX = stepX;
                        }
                    } else {
                        if (tmpX > 38) {
                            tmpX -= stepX;
                        } else {
                            tmpX = 38;
                        }
                    }
                    // In minigame 1, unless gs.nazhal is set, a left or right press moves the boat
                    // one step and then stops. Unlike the minigame 4 and 5 case, the move in this
                    // call still happens.
                    if (mode == game && (minigame == 1 && !gs.nazhal)) {
                        moveDir = 10;
                    }
                }
                weaponX--;
                break;
            case 5:
                break;
            case 6:
                if (tmpX + objWidth < gs.tx) {
                    tmpX += stepX;
                } else {
                    tmpX = gs.tx - objWidth;
                }
                if (mode == game && (minigame == 1 && !gs.nazhal)) {
                    moveDir = 10;
                }
                weaponX++;
                break;
            case 7:
                if ((mode != map) && (mode != game || minigame >= 4)) {
                    if (tmpX > 0) {
                        tmpX -= stepX;
                    } else {
                        tmpX = 0;
                    }
                    if (tmpY + objHeight < gs.ty) {
                        tmpY += stepY;
                    } else {
                        tmpY = gs.ty - objHeight;
                    }
                } else {
                    if (tmpX > 28) {
                        if (tmpX > stepX) {
                            tmpX -= stepX;
                        } else {
                            tmpX = stepX;
                        }
                        if (tmpY + objHeight < gs.ty) {
                            tmpY += stepY;
                        } else {
                            tmpY = gs.ty - objHeight;
                        }
                    } else {
                        // Left of x 28 and above y 178, down-left works like the open area. The
                        // branch below covers the corner at and below y 178.
                        if (tmpY < 178) {
                            if (tmpX > stepX) {
                                tmpX -= stepX;
                            } else {
                                tmpX = stepX;
                            }
                            if (tmpY + objHeight < gs.ty) {
                                tmpY += stepY;
                            } else {
                                tmpY = gs.ty - objHeight;
                            }
                        } else {
                            if ((tmpY + objHeight > 177) && tmpX >= 29) {
                                tmpX -= stepX;
                            }
                            if ((tmpX < 29) && (tmpY + objHeight < 178)) {
                                tmpY += stepY;
                            }
                        }
                    }
                }
                weaponX--;
                weaponY++;
                break;
            case 8:
                // Straight down from x 29 may go 10 px further than the other moves, to gs.ty -
                // objHeight + 10. At x 28 or less, the map stops at 188 - objHeight.
                if (tmpX > 28) {
                    if (tmpY + objHeight < gs.ty + 10) {
                        tmpY += stepY;
                    } else {
                        tmpY = gs.ty - objHeight + 10;
                    }
                } else {
                    if (mode == map) {
                        if (tmpY + objHeight < 188) {
                            tmpY += stepY;
                        } else {
                            tmpY = 188 - objHeight;
                        }
                    } else {
                        if (tmpY + objHeight < gs.ty) {
                            tmpY += stepY;
                        } else {
                            tmpY = gs.ty - objHeight;
                        }
                    }
                }
                weaponY++;
                break;
            case 9:
                if (tmpX + objWidth < gs.tx) {
                    tmpX += stepX;
                } else {
                    tmpX = gs.tx - objWidth;
                }
                if (tmpY + objHeight < gs.ty) {
                    tmpY += stepY;
                } else {
                    tmpY = gs.ty - objHeight;
                }
                weaponX++;
                weaponY++;
                break;
        }
        // Write-back. In game mode only the fields of the current minigame are set, and outside
        // game mode the result becomes the map boat position.
        if (mode == game) {
            switch (minigame) {
                case 1:
                    if (sight) {
                        // the sight follows the boat vertically
                        sternX = tmpX;
                        sternY = boatY + 14;
                    } else {
                        // The minigame 1 boat moves only vertically, because boatX is never
                        // written here. boatY stays between 82 and gs.ty + 4 - objHeight, which is
                        // gs.ty - 40 for objHeight 44.
                        boatY = tmpY;
                        if (boatY < 82) {
                            boatY = 82;
                        } else {
                            if (boatY + objHeight > gs.ty + 4) {
                                boatY = gs.ty + 4 - objHeight;
                            }
                        }
                    }
                    break;
                // The minigame 3 boat moves only horizontally and may go 10 px past x 0, to -10.
                case 3:
                    boatX = tmpX;
                    if (boatX < -10) {
                        boatX = -10;
                    } else {
                        if (boatX + objWidth > gs.tx) {
                            boatX = gs.tx - objWidth;
                        }
                    }
                    break;
                case 4:
                case 5:
                    boatY = tmpY;
                    // stepY is 16 here, so the aim point's top limit is 16.
                    if (boatY < stepY) {
                        boatY = stepY;
                    } else {
                        if (boatY + objHeight > gs.ty) {
                            boatY = gs.ty - objHeight;
                        }
                    }
                    // The crosshair is kept fully inside 0..gs.tx - objWidth horizontally.
                    boatX = tmpX;
                    if (boatX < 0) {
                        boatX = 0;
                    } else {
                        if (boatX + objWidth > gs.tx) {
                            boatX = gs.tx - objWidth;
                        }
                    }

                    // weaponY stays between gs.ty - h and gs.ty - h/2, where h is the weapon image
                    // height, so at least half of the image stays visible. With h 60 the range is
                    // gs.ty - 60 to gs.ty - 30.
                    if (weaponY < gs.ty - weaponImages[0].getHeight()) {
                        weaponY = gs.ty - weaponImages[0].getHeight();
                    } else {
                        if (weaponY > gs.ty - (weaponImages[0].getHeight() >> 1)) {
                            weaponY = gs.ty - (weaponImages[0].getHeight() >> 1);
                        }
                    }
                    if (weaponX < 0) {
                        weaponX = 0;
                    } else {
                        if (weaponX > gs.tx - (weaponImages[0].getWidth() >> 1)) {
                            weaponX = gs.tx - (weaponImages[0].getWidth() >> 1);
                        }
                    }
                    break;
            }
        } else {
            // In map mode, and on the other non-game screens that call this, the result moves the
            // map boat.
            mapBoatX = tmpX;
            mapBoatY = tmpY;
        }
    }

    /**
     * Tests the current shot image against target i at its drawn spot: start position plus
     * offsetX, minus offsetY. A hit stores the crosshair centre for the blood sprite, marks the
     * target dead, takes one from targetsLeft and adds 10 points.
     */
    private void checkTargetHit(int i) {
        try {
            if (explosionSprite.collidesWith(targetImages[i], laneX[i] + offsetX[i], laneY[i] - offsetY[i], true)) {
                hitX[i] = boatX + (boatSprite.getWidth() >> 1);
                hitY[i] = boatY + (boatSprite.getHeight() >> 1);
                dead[i] = true;
                hurt[i] = false;
                targetsLeft--;
                gs.plScores += 10;
                // With no kills left, the scene ends only when exactly two of the targets are
                // inactive. From stranicas 8 on, minigame 4 goes to the minigame 5 phrase and
                // minigame 5 to the win screen; earlier pages go to the explosion scene.
                if (targetsLeft <= 0) {
                    targetsLeft = 0;
                    byte neobxod = 0;
                    // Counts the hidden targets. Targets already dead still count as active until
                    // their blood animation ends.
                    for (byte b = 0; b < targetCount; b++) {
                        if (!active[b]) {
                            neobxod++;
                        }
                    }
                    if (neobxod == 2) {
                        if (gs.stranicas >= 8) {
                            if (minigame == 4) {
                                minigame = 5;
                                mode = fraza;
                                step = 0;
                                State = GS_LEVEL;
                            } else {
                                step = 0;
                                State = GS_COMPLETE;
                            }
                        } else {
                            step = 0;
                            State = GS_RASSTREL;
                        }
                    }
                    return;
                }
            }
        } catch (Exception r) {
            // An exception from the collision test is printed and the frame continues, so that
            // shot scores nothing.
            System.out.println("ERROR COLLISION ==" + r);
        }
    }

    /**
     * Ends the map scene when the boat touches any buoy. From stranicas 8 on, the next scene is
     * the minigame 1 phrase. Before that the choice follows lastMinigame: 0 gives 3, 1 gives a
     * random 3, 4 or 5, 3 gives 4, 4 gives 1, and 5 gives 3.
     */
    private void checkObstacleHits() {
        for (int i = 0; i < obstacleCount; i++) {
            if (boatSprite.collidesWith(cellImage, obstacleX[i], obstacleY[i], true)) {
                if (gs.stranicas >= 8) {
                    gs.newgame = false;
                    minigame = 1;
                    step = 0;
                    mode = fraza;
                    State = GS_LEVEL;
                } else {
                    switch (lastMinigame) {
                        case 0:
                            minigame = 3;
                            lastMinigame = minigame;
                            break;
                        case 1:
                            // The remainder of nextInt() by 3 is -2 to 2, and Math.abs makes it 0,
                            // 1 or 2. Adding 3 gives minigame 3, 4 or 5.
                            minigame = (byte) Math.abs(gs.rnd.nextInt() % 3);
                            minigame += 3;
                            lastMinigame = minigame;
                            break;
                        case 3:
                            minigame = 4;
                            lastMinigame = minigame;
                            break;
                        case 4:
                            minigame = 1;
                            lastMinigame = minigame;
                            break;
                        case 5:
                            minigame = 3;
                            lastMinigame = minigame;
                            break;
                    }
                }
                // Both branches end up here, so the phrase for the chosen minigame loads on the
                // next draw().
                step = 0;
                mode = fraza;
                State = GS_LEVEL;
            }
        }
    }

    /**
     * Called from the grid loop in drawMinigame1 for each visible mine cell. On contact the boat
     * loses one energy; below 2 energy the run is lost. The blast plays, and the cell becomes 2 so
     * the explosion animates and the mine cannot hit again.
     */
    private void checkMineHit(int x, int y) {
        if (mini[x][y] == 1) {
            // The mine's collision box is tested at the cell's own grid position, which is 4 px
            // left of and 1 px off from where the mine image is drawn.
            if (boatSprite.collidesWith(cellImage, x * CELL_SIZE + mapX, y * CELL_SIZE + GRID_TOP, true)) {
                if (gs.energy < 2) {
                    gs.Vibra();
                    sndPlay(1);
                    gs.energy = 0;
                    State = GS_LOSE;
                } else {
                    gs.Vibra();
                    sndPlay(1);
                    gs.energy--;
                    // A mine struck in the last column finishes the run just like reaching it.
                    // From stranicas 8 on, play moves to the minigame 3 phrase; otherwise it moves
                    // to the next text page, with 50 points.
                    if (x == GRID_COLUMNS - 1) {
                        if (gs.stranicas >= 8) {
                            minigame = 3;
                            mode = fraza;
                        } else {
                            mode = history;
                        }
                        gs.plScores += 50;
                        step = 0;
                        State = GS_LEVEL;
                    }
                }
                mini[x][y] = 2;
            }
        }
        // last column scrolled off screen: the run is finished
        if (x == GRID_COLUMNS - 1 && x * CELL_SIZE + mapX < 0) {
            if (gs.stranicas >= 8) {
                minigame = 3;
                mode = fraza;
            } else {
                mode = history;
            }
            step = 0;
            gs.plScores += 50;
            State = GS_LEVEL;
        }
    }

    /**
     * On FIRE in minigame 1, marks the mine under the sight as exploding. Screen position converts
     * to cell as column (x - mapX) / 32 and row (y - 87) / 32: x 100 with mapX -500 gives column
     * 18. Division truncates toward zero, so a y up to 31 px above GRID_TOP still maps to row 0.
     * A point outside the grid throws, and the catch only prints it.
     */
    private void checkSightHit(int x, int y) {
        try {
            if (sightSprite.collidesWith(cellImage, x, y, true)) {
                if (mini[(x - mapX) / CELL_SIZE][(y - GRID_TOP) / CELL_SIZE] == 1) {
                    mini[(x - mapX) / CELL_SIZE][(y - GRID_TOP) / CELL_SIZE] = 2;//kill target
                    sndPlay(1);
                    gs.Vibra();
                    // Clearing a mine in the last column with the sight ends the run the same way
                    // as reaching it, with 50 points.
                    if ((x - mapX) / CELL_SIZE == GRID_COLUMNS - 1) {
                        if (gs.stranicas >= 8) {
                            minigame = 3;
                            mode = fraza;
                        } else {
                            mode = history;
                        }
                        gs.plScores += 50;
                        step = 0;
                        State = GS_LEVEL;
                    }
                }
            }
        } catch (Exception r) {
            System.out.println("ERROR COLLISION MINA");
        }
    }

    /**
     * Minigame 3 hit tests for one lane: 1 tests the player's torpedo against the stern; 2 and 3
     * test enemy torpedoes against the boat, 10 px above their lane y. Each lane's flight ends on
     * a hit.
     */
    private void checkShotHit(byte targetIndex) {
        switch (targetIndex) {
            case 1:
                try {
                    if (torpedoSprite.collidesWith(sternImage, sternX, sternY, true)) {
                        gs.Vibra();
                        sndPlay(1);
                        // The torpedo's x within the stern picks where the blast is drawn.
                        // laneX[0] 70 against sternX 62 is below 62 + 9, so it is side 1; 75 falls
                        // between 71 and 77, so it is side 2.
                        if (laneX[0] < sternX + 9) {
                            hitSide = 1;
                        } else if (laneX[0] > sternX + 15) {
                            hitSide = 3;
                        } else {
                            hitSide = 2;
                        }

                        sternHit = true;
                        laneActive0 = false;
                        hitTimer = 0;
                        gs.plScores += 30;
                        sternI++;
                        // Each hit adds 30 points. Once sternI reaches sternHitsNeeded,
                        // targetsLeft 3 makes updateHitResult open the minigame 4 phrase after its
                        // 35-frame wait.
                        if (sternI >= sternHitsNeeded) {
                            targetsLeft = 3;
                        }
                        resultPending = true;
                        needText = true;
                    }
                } catch (Exception r) {
                    System.out.println("ERROR collisiontorpeda1");
                }
                break;
            case 2:
                try {
                    if (boatSprite.collidesWith(torpedoImages2[torpedo2Frame], laneX[1], laneY[1] - 10, true)) {//torpedo hits the boat
                        gs.Vibra();
                        sndPlay(1);
                        boatHit = true;
                        laneActive1 = false;
                        hitTimer = 0;

                        // Energy is clamped at 0 here. The switch to GS_LOSE waits until
                        // drawHitEffect has shown the blast on the boat for 31 frames.
                        if (gs.energy < 2) {
                            gs.energy = 0;
                        } else {
                            gs.energy--;
                        }
                    }
                } catch (Exception r) {
                    System.out.println("ERROR collisiontorpeda2");
                }
                break;
            case 3:
                try {
                    if (boatSprite.collidesWith(torpedoImages3[torpedo3Frame], laneX[2], laneY[2] - 10, true)) {//torpedo hits the boat
                        gs.Vibra();
                        sndPlay(1);
                        boatHit = true;
                        laneActive2 = false;
                        hitTimer = 0;

                        if (gs.energy < 2) {
                            gs.energy = 0;
                        } else {
                            gs.energy--;
                        }
                    }
                } catch (Exception r) {
                    System.out.println("ERROR collisiontorpeda3");
                }
                break;
        }

    }

    /**
     * Runs one frame. Movement is applied before drawing in each scene, so the frame shows the new
     * position. The return value is 0 in every case.
     */
    public int draw() {
        switch (State) {
            case GS_LEVEL:
                drawLoading();
                break;
            case GS_PLAYING:
                if (mozhno) {
                    switch (mode) {
                        case map:
                            moveTarget(mapBoatX, mapBoatY, false);
                            drawMap();
                            break;
                        case game:
                            switch (minigame) {
                                case 1:
                                    // The boat moves first, then the sight. The sight call reads
                                    // the boat's new boatY, so the sight's y becomes boatY + 14 in
                                    // the same frame.
                                    moveTarget(boatX, boatY, false);
                                    moveTarget(sternX, sternY, true);
                                    timer();
                                    drawMinigame1();
                                    break;
                                case 3:
                                    moveTarget(boatX, boatY, false);
                                    drawMinigame3();
                                    // The enemy stern drifts only after sternStatic has been
                                    // cleared, which FIRE on a phrase screen does.
                                    if (!sternStatic) {
                                        moveStern();
                                    }
                                    // An enemy launch is scheduled only while its lane is empty.
                                    // Lane 2 is added once gs.evenfazas is above 2, when
                                    // loadMinigame3 has sized the arrays for three lanes.
                                    if (!laneActive1) {
                                        updateTorpedoes((byte) 2);
                                    }
                                    if (gs.evenfazas > 2) {
                                        if (!laneActive2) {
                                            updateTorpedoes((byte) 3);
                                        }
                                    }
                                    // Flying torpedoes move and are hit-tested after the frame is
                                    // drawn, so each hit shows on the following frame.
                                    if (laneActive0 || laneActive1 || laneActive2) {
                                        updateShots();
                                    }
                                    break;
                                case 4:
                                case 5:
                                    moveTarget(boatX, boatY, false);
                                    drawMinigame4();
                                    break;
                            }
                            break;
                    }
                }
                break;
            case GS_COMPLETE:
                drawWinScreen();
                break;
            case GS_LOSE:
                drawLoseScreen();
                break;
            case GS_TEXT:
                drawHistory();
                break;
            case GS_SDVIG:
                drawBoatIntro();
                break;
            case GS_VSTAVKA:
                drawPhrase();
                break;
            case GS_RASSTREL:
                drawExplosion();
                break;
        }
        return (0);
    }

    private static final int WIN_DISPLAY_STEPS = 150;

    /**
     * Step 0 resets gs.stranicas and gs.evenfazas and loads flagImage. Step 1 shows the text. Step
     * 2 hands control back through gs.gameAction(GameScreen.GAME_GAMEOVER).
     */
    private void drawWinScreen() {
        switch (step) {
            case 0:
                gs.stranicas = 0;
                gs.evenfazas = 0;
                gs.newgame = true;
                gs.Sgame = false;
                playMusic(0);
                try {
                    flagImage = null;
                    flagImage = Image.createImage("/images/medalj.png");
                    gs.loadblank();
                } catch (Exception k) {
                }
                // stepCounter is cleared here so that the text stage counts its own 151 frames.
                stepCounter = 0;
                step++;
                break;
            case 1:
                gs.scrGrap.drawImage(gs.bumaga, 0, 0, Graphics.TOP | Graphics.LEFT);
                gs.scrGrap.drawImage(gs.top, gs.tx >> 1, 20, Graphics.HCENTER | Graphics.VCENTER);
                gs.scrGrap.drawImage(gs.Pechatj, 0, gs.ty - gs.Pechatj.getHeight(), Graphics.TOP | Graphics.LEFT);
                gs.scrGrap.drawImage(flagImage, gs.tx >> 1, 60, Graphics.HCENTER | Graphics.VCENTER);
                drawTextFast(gs.st.pobeda);// Text "pobeda"
                stepCounter++;
                // Step 1 repaints the whole screen on every call. With the limit of 150, step 2
                // begins on the 151st call.
                if (stepCounter > WIN_DISPLAY_STEPS) {
                    step++;
                }
                break;
            case 2:
                step = 0;
                stepCounter = 0;
                gs.gameAction(GameScreen.GAME_GAMEOVER);
                break;
        }
    }

    /**
     * Spreads a scene load over three or more draw() calls so the loading bar can show progress.
     * Step 0 clears the screen and frees the previous scene. Step 1 loads by mode and minigame.
     * Step 2 waits while stepCounter climbs past 9, then enters GS_TEXT, GS_VSTAVKA or GS_PLAYING.
     */
    public void drawLoading() {
        switch (step) {
            case 0:
                gs.scrGrap.setColor(0);
                gs.scrGrap.fillRect(0, 0, gs.tx, gs.ty);//fullscreen
                // The previous scene's images and arrays are dropped before loading, so two
                // scenes' images are not held at once.
                releaseResources();
                gs.drawLoading((byte) 5);
                step++;
                break;
            case 1:
                gs.drawLoading((byte) 10);
                if (mode == history) {
                    loadblank();
                    // stranicas counts text pages. It rises before loadHistory, so the page set up
                    // here and later shown by drawHistory is the next one.
                    gs.stranicas++;
                    loadHistory();
                } else {
                    if (mode == map) {
                        loadMap();
                        // The map skips step 2: State moves straight to the intro scroll, although
                        // step is still raised below.
                        State = GS_SDVIG;
                    } else {
                        if (mode == game) {
                            switch (minigame) {
                                case 1:
                                    loadMinigame1();
                                    break;
                                case 3:
                                    loadMinigame3();
                                    break;
                                case 4:
                                case 5:
                                    loadMinigame4();
                                    break;
                            }
                        } else {
                            if (mode == fraza) {
                                loadblank();
                                loadTextImage();
                            }
                        }
                    }
                }
                step++;
                break;
            case 2:
                gs.drawLoading((byte) 90);
                // stepCounter is reset to 0 on every exit, so the next state begins its own count
                // from 0.
                if (stepCounter > 9) {
                    if (mode == history) {
                        State = GS_TEXT;
                        // The page background is drawn now so it shows at once; needText makes
                        // drawHistory print the text on its first call.
                        drawHistoryScene();
                        stepCounter = 0;//reset timer
                        step = 0;
                        needText = true;
                    } else {
                        if (mode == fraza) {
                            drawTextScreen();
                            stepCounter = 0;//reset timer
                            step = 0;
                            scrollY = 0;
                            needText = true;
                            State = GS_VSTAVKA;
                        } else {
                            State = GS_PLAYING;
                            stepCounter = 0;//reset timer
                            step = 0;
                        }
                    }
                } else {
                    stepCounter++;
                }
                break;
        }
    }
    private final static int LOSE_DISPLAY_STEPS = 40;

    /**
     * Three steps: a fill (a rising red curtain in minigames 4 and 5, black otherwise), then the
     * result picture and two lines drawn once, then 41 idle frames before
     * gs.gameAction(GameScreen.GAME_GAMEOVER).
     */
    private void drawLoseScreen() {
        switch (step) {
            case 0:
                // In minigames 4 and 5 the loss comes from onHoleHit, which set stepCounter to
                // gs.ty. The fill therefore starts at the bottom, rises 15 px per frame, and ends
                // once it goes below 0.
                if (minigame > 3) {
                    // orange curtain rising from the bottom
                    stepCounter -= 15;
                    gs.scrGrap.setColor(0xD10120);
                    gs.scrGrap.fillRect(0, stepCounter, gs.tx, gs.ty - stepCounter);
                    if (stepCounter < 0) {
                        playMusic(1);
                        stepCounter = 0;
                        step++;
                    }
                } else {
                    gs.scrGrap.setColor(0);
                    gs.scrGrap.fillRect(0, 0, gs.tx, gs.ty);// fullscreen
                    playMusic(1);
                    stepCounter = 0;
                    step++;
                }
                break;
            case 1:
                // Drawn a single time. Step 2 only counts frames, and a failed image load just
                // skips this drawing.
                try {
                    textImage = null;
                    textImage = Image.createImage("/images/looser.png");
                    gs.scrGrap.drawImage(textImage, gs.tx >> 1, gs.ty >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    gs.drawString(gs.st.get("  You have not   "), 0, 20, true, false);
                    gs.drawString(gs.st.get("executed the task"), 0, 35, true, false);
                } catch (Exception n) {
                }
                step++;
                break;
            case 2:
                stepCounter++;
                // stepCounter was set to 0 at the end of step 0, so this wait lasts 41 frames.
                if (stepCounter > LOSE_DISPLAY_STEPS) {
                    step = 0;
                    stepCounter = 0;
                    textImage = null;
                    gs.gameAction(GameScreen.GAME_GAMEOVER);
                }
                break;
        }
    }

    /**
     * Draws the map, the boat and the buoys for map play, then tests for buoy contact. Any
     * exception is printed and the frame is skipped.
     */
    private void drawMap() {
        try {
            gs.scrGrap.drawImage(backgroundImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
            boatSprite.setRefPixelPosition(mapBoatX, mapBoatY);
            // The boat frame follows its direction: moveDir 6 shows frame 5.
            boatSprite.setFrame(moveDir - 1);
            boatSprite.paint(gs.scrGrap);

            for (int i = 0; i < obstacleCount; i++) {
                gs.scrGrap.drawImage(cellImage, obstacleX[i], obstacleY[i], Graphics.TOP | Graphics.LEFT);
            }
            // The test runs after the boat sprite is moved to this frame's position, so it uses
            // the position that was just drawn.
            checkObstacleHits();
        } catch (Exception g) {
            System.out.println("Error Draw Map");
        }
    }

    /**
     * Prints the text for page gs.stranicas only while needText is set. drawText clears the flag,
     * and scrolling keys set it again. Pages 9 and 10 reuse the text of page 8.
     */
    private void drawHistory() {
        if (needText) {
            switch (gs.stranicas) {
                case 1:
                    drawText(gs.st.history1);
                    break;
                case 2:
                    drawText(gs.st.history2);
                    break;
                case 3:
                    drawText(gs.st.history3);
                    break;
                case 4:
                    drawText(gs.st.history4);
                    break;
                case 5:
                    drawText(gs.st.history5);
                    break;
                case 6:
                    drawText(gs.st.history6);
                    break;
                case 7:
                    drawText(gs.st.history7);
                    break;
                case 8:
                    drawText(gs.st.history8);
                    break;
                case 9:
                    drawText(gs.st.history8);
                    break;
                case 10:
                    drawText(gs.st.history8);
                    break;
            }
        }
    }

    /**
     * Shows the phrase text that goes before each minigame. It runs every frame while State is
     * GS_VSTAVKA.
     */
    private void drawPhrase() {
        switch (minigame) {
            case 1:
                drawText(gs.st.fraza1);
                break;
            case 3:
                drawText(gs.st.fraza3);
                break;
            case 4:
                // targetsLeft 3 here means the stern was sunk in minigame 3, so the alternative
                // text fraza6 is shown. loadTextImage makes the same test for the picture.
                if (targetsLeft != 3) {
                    drawText(gs.st.fraza4);
                } else {
                    drawText(gs.st.fraza6);
                }
                break;
            case 5:
                drawText(gs.st.fraza5);
                break;
        }
    }

    /**
     * Paints one frame of minigame 1 from back to front: background, line and distant ship, waves,
     * the visible mine columns with the boat drawn in among the rows, then the sight, ammo, energy
     * and menu label. Mine contact is checked inside the grid loop, and updateScroll moves
     * everything for the next frame.
     */
    private void drawMinigame1() {
        try {
            gs.scrGrap.drawImage(backgroundImage, bgX, 0, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.drawImage(lineImage, 25, 12, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.drawImage(shipImage, 33 + shipOffX, 28, Graphics.TOP | Graphics.LEFT);
            gs.schet();
            // draw waves
            for (byte i = 0; i < 5; i++) {
                // Five 64 px tiles cover 320 px starting from waveX. With scrollY at GRID_TOP the
                // strip sits at y 70.
                gs.scrGrap.drawImage(gs.sea[gs.fz], (i * 64) + waveX, scrollY - 17, Graphics.TOP | Graphics.LEFT);
            }

            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < GRID_COLUMNS; x++) {
                    // A column is drawn and tested only if its left edge is above -objWidth and
                    // below gs.tx. With mapX -1000 and objWidth 64, column 30 (x -40) is the first
                    // one drawn.
                    if ((x * CELL_SIZE + mapX) + objWidth > 0 && x * CELL_SIZE + mapX < gs.tx) {
                        // rows above the boat are drawn before it, rows below after it
                        if (y <= (boatY + CELL_SIZE - 1 - GRID_TOP) / CELL_SIZE) {
                            switch (mini[x][y]) {
                                case 1:
                                    // Mines at or above the boat's row are drawn 1 px higher than
                                    // those below it, and each one gets its contact test.
                                    gs.scrGrap.drawImage(cellImage, (x * CELL_SIZE + mapX) + 4, (y * CELL_SIZE + GRID_TOP) - 1, Graphics.TOP | Graphics.LEFT);// drawImage mine
                                    checkMineHit(x, y);
                                    mineSprite.setRefPixelPosition(x * CELL_SIZE + mapX, y * CELL_SIZE + GRID_TOP);
                                    mineSprite.setFrame(animFrame);
                                    mineSprite.paint(gs.scrGrap);
                                    break;
                                case 2:
                                    explosionSprite.setRefPixelPosition(x * CELL_SIZE + mapX, y * CELL_SIZE + GRID_TOP);
                                    explosionSprite.nextFrame();
                                    explosionSprite.paint(gs.scrGrap);
                                    // Every exploding cell shares one sprite, so each one calls
                                    // nextFrame. A cell clears when the shared frame reads 3,
                                    // which happens sooner when several cells explode at once.
                                    if (explosionSprite.getFrame() == 3) {
                                        mini[x][y] = 0;
                                    }
                                    break;
                            }
                            // The boat and its flame are painted when the loop reaches the boat's
                            // row, after that cell is drawn, so mines in lower rows are painted
                            // over it.
                            if ((boatY + CELL_SIZE - 1 - GRID_TOP) / CELL_SIZE == y) {
                                boatSprite.setRefPixelPosition(boatX, boatY);
                                boatSprite.setFrame(0);
                                boatSprite.paint(gs.scrGrap);
                                fireSprite.setRefPixelPosition(boatX + 19, boatY + 29);
                                fireSprite.setFrame(animFrame);
                                fireSprite.paint(gs.scrGrap);
                            }
                        } else {
                            switch (mini[x][y]) {
                                case 1:
                                    gs.scrGrap.drawImage(cellImage, (x * CELL_SIZE + mapX) + 4, (y * CELL_SIZE + GRID_TOP) + 1, Graphics.TOP | Graphics.LEFT);// drawImage mine
                                    checkMineHit(x, y);
                                    mineSprite.setRefPixelPosition(x * CELL_SIZE + mapX, y * CELL_SIZE + GRID_TOP);
                                    mineSprite.setFrame(animFrame);
                                    mineSprite.paint(gs.scrGrap);
                                    break;
                                case 2:
                                    explosionSprite.setRefPixelPosition(x * CELL_SIZE + mapX, y * CELL_SIZE + GRID_TOP);
                                    explosionSprite.nextFrame();
                                    explosionSprite.paint(gs.scrGrap);
                                    if (explosionSprite.getFrame() == 3) {
                                        mini[x][y] = 0;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            sightSprite.setRefPixelPosition(sternX, sternY);
            sightSprite.paint(gs.scrGrap);

            gs.scrGrap.setColor(0xFFFFFF);// white
            gs.scrGrap.drawImage(panelImage, 2, gs.ty - (panelImage.getHeight()) - 2, Graphics.TOP | Graphics.LEFT);

            gs.scrGrap.setColor(0);
            // A black box wipes the previous ammo digits before the new count is drawn.
            gs.scrGrap.fillRect(panelImage.getWidth() + gs.strW, gs.ty - 8 - 2, gs.strW * 2, 8);

            gs.drawString(" " + (ammo), panelImage.getWidth(), gs.ty - 8 - 2, false, false);
            // The scroll runs after drawing, so the contact tests above used this frame's
            // positions.
            updateScroll();

            for (byte a = 0; a < gs.energy; a++) {
                gs.scrGrap.drawImage(heartImage, a * 10, 1, Graphics.TOP | Graphics.LEFT);
            }
            gs.drawString(gs.st.get("menu"), gs.tx - 38, gs.ty - 8, false, false);
        } catch (Exception e) {
            // Any drawing exception is shown in an Alert on the display of gs.br.
            Alert alert = new Alert("draw game1", "=" + e, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
        }
    }

    /**
     * Paints one frame of minigame 3: waves, the player's torpedo with its trail, up to two enemy
     * torpedoes, the stern and its blast, the sight and boat with flames, then the panel. While
     * resultPending is set, updateHitResult also counts here toward the result.
     */
    private void drawMinigame3() {
        try {
            gs.scrGrap.drawImage(backgroundImage, bgX, 0, Graphics.TOP | Graphics.LEFT);
            gs.schet();
            // draw waves
            for (byte i = 0; i < 5; i++) {
                gs.scrGrap.drawImage(gs.sea[gs.fz], (i * 64) + waveX, scrollY - 17, Graphics.TOP | Graphics.LEFT);
            }
            effectSprite.nextFrame();
            // player's torpedo
            if (laneActive0) {
                effectSprite.setTransform(Sprite.TRANS_NONE);
                // The player's torpedo is mirrored and rotated 180 degrees to point up. animFrame,
                // which updateShots sets from its height, picks both the torpedo frame and the
                // trail's y.
                effectSprite.setRefPixelPosition(laneX[0] - (torpedoSprite.getWidth() >> 1), laneY[0] + 2 + animFrame);
                effectSprite.paint(gs.scrGrap);
                torpedoSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                torpedoSprite.setRefPixelPosition(laneX[0] - (torpedoSprite.getWidth() >> 1), laneY[0] + 15);
                torpedoSprite.setFrame(animFrame);
                torpedoSprite.paint(gs.scrGrap);
            }
            // enemy torpedo A
            if (laneActive1) {
                effectSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                // Enemy trails are flipped and raised 2 px for each frame index, matching the
                // frame drawn for the torpedo.
                effectSprite.setRefPixelPosition(laneX[1], laneY[1] + 6 - (torpedo2Frame * 2));
                effectSprite.paint(gs.scrGrap);
                gs.scrGrap.drawImage(torpedoImages2[torpedo2Frame], laneX[1], laneY[1] - 7, Graphics.TOP | Graphics.LEFT);
            }
            // enemy torpedo B
            if (laneActive2) {
                effectSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                effectSprite.setRefPixelPosition(laneX[2], laneY[2] + 6 - (torpedo3Frame * 2));
                effectSprite.paint(gs.scrGrap);
                gs.scrGrap.drawImage(torpedoImages3[torpedo3Frame], laneX[2], laneY[2] - 7, Graphics.TOP | Graphics.LEFT);
            }
            //ship_aft
            gs.scrGrap.drawImage(sternImage, sternX, sternY, Graphics.TOP | Graphics.LEFT);
            if (sternHit) {
                drawHitEffect(hitSide, 1);
            }

            //target
            sightSprite.setRefPixelPosition(boatX + 10, 67);
            sightSprite.paint(gs.scrGrap);
            //fire
            fireSprite.setTransform(Sprite.TRANS_ROT270);
            fireSprite.setRefPixelPosition(boatX + 28, boatY + 62);
            fireSprite.nextFrame();
            fireSprite.paint(gs.scrGrap);
            fireSprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
            fireSprite.setRefPixelPosition(boatX + fireSprite.getWidth() - 1, boatY + 62);
            fireSprite.nextFrame();
            fireSprite.paint(gs.scrGrap);
            // draw ship
            boatSprite.setRefPixelPosition(boatX, 10 + boatY + boatSprite.getHeight());
            boatSprite.setTransform(Sprite.TRANS_ROT270);
            boatSprite.paint(gs.scrGrap);

            if (boatHit) {
                drawHitEffect(hitSide, 2);
            }
            //panel
            gs.scrGrap.drawImage(cellImage, 2, gs.ty - CELL_SIZE - cellImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            mineSprite.setRefPixelPosition(2, gs.ty - 30);
            // The panel icon shows frame 1 while a torpedo is in flight and frame 0 when the next
            // one can be fired.
            if (!laneActive0) {
                mineSprite.setFrame(0);
            } else {
                mineSprite.setFrame(1);
            }
            mineSprite.paint(gs.scrGrap);
            // Results are applied while drawing. The scene change therefore happens 35 frames
            // after the hit or miss that set resultPending.
            if (resultPending) {
                updateHitResult();
            }
            for (byte a = 0; a < gs.energy; a++) {
                gs.scrGrap.drawImage(heartImage, 2 + (a * 10), 2, Graphics.TOP | Graphics.LEFT);
            }
            // One skull for each stern hit still needed, placed leftward from gs.tx. With 5 needed
            // and 2 scored, three are drawn, and the flag stays left of where all five would be.
            for (byte a = 0; a < sternHitsNeeded - sternI; a++) {
                gs.scrGrap.drawImage(skullImage, gs.tx - (a + 1) * skullImage.getWidth(), 2, Graphics.TOP | Graphics.LEFT);
            }
            gs.scrGrap.drawImage(flagImage, gs.tx - 26 - sternHitsNeeded * skullImage.getWidth(), 1, Graphics.TOP | Graphics.LEFT);
            gs.drawString(gs.st.get("menu"), gs.tx - 36, gs.ty - 8, false, false);
        } catch (Exception e) {
            Alert alert = new Alert("draw game3", "=" + e, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
        }
    }


    /**
     * Paints one frame of minigames 4 and 5. It advances target timers, slides shown targets out,
     * draws return fire, crates, crosshair, shot, holes, weapon, lives, ammo and the kill count. A
     * fired shot is tested against every living target once and then cleared.
     */
    private void drawMinigame4() {
        try {
            // drawExplosion draws this screen while State is GS_RASSTREL. The timers are skipped
            // there, so no target appears or fires.
            if (State != GS_RASSTREL) {
                updateTargets();
            }
            // The background is offset by bgX and waveX, which drawExplosion shifts during its
            // animation.
            gs.scrGrap.drawImage(backgroundImage, 0 + bgX, 0 + waveX, Graphics.TOP | Graphics.LEFT);
            // targets
            for (byte b = 0; b < targetCount; b++) {
                if (active[b]) {
                    // Slides the target one step before it is drawn, so it appears a little out of
                    // cover on its first frame.
                    moveTargetPart(b);
                    if (hurt[b]) {
                        gs.scrGrap.drawImage(hurtImages[b], laneX[b] + offsetX[b], laneY[b] - offsetY[b], Graphics.TOP | Graphics.LEFT);
                    } else {
                        if (!dead[b]) {
                            gs.scrGrap.drawImage(targetImages[b], laneX[b] + offsetX[b], laneY[b] - offsetY[b], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // the target fires back
                    if (burning[b]) {
                        // The firing points differ for each target image. Targets 1 and 3 are
                        // drawn firing from two spots.
                        switch (b) {
                            case 0:
                                gs.scrGrap.drawImage(blank, laneX[b] + offsetX[b] + 16, laneY[b] - offsetY[b] + 27, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 1:
                                gs.scrGrap.drawImage(blank, laneX[b] + offsetX[b] + 3, laneY[b] - offsetY[b] + 24, Graphics.TOP | Graphics.LEFT);
                                gs.scrGrap.drawImage(blank, laneX[b] + offsetX[b] + 21, laneY[b] - offsetY[b] + 24, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                gs.scrGrap.drawImage(blank, laneX[b] + offsetX[b] + 12, laneY[b] - offsetY[b] + 26, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                gs.scrGrap.drawImage(blank, laneX[b] + offsetX[b] + 1, laneY[b] - offsetY[b] + 25, Graphics.TOP | Graphics.LEFT);
                                gs.scrGrap.drawImage(blank, laneX[b] + offsetX[b] + 17, laneY[b] - offsetY[b] + 24, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                        // The return fire is drawn for a single frame. The stay timer restarts at
                        // stayTime, and onHoleHit takes one energy and places a hole.
                        burning[b] = false;
                        stateTime[b] = stayTime;
                        onHoleHit();
                    }
                    // A dead target shows its dead image and the shared blood sprite at the stored
                    // hit point. When that sprite reaches frame 2, the target hides and
                    // resetTarget gives it a new wait and start point.
                    if (dead[b]) {
                        gs.scrGrap.drawImage(deadImages[b], laneX[b] + offsetX[b], laneY[b] - offsetY[b], Graphics.TOP | Graphics.LEFT);// Display dead targets
                        sightSprite.setRefPixelPosition(hitX[b] - 12, hitY[b] - 12);
                        sightSprite.nextFrame();
                        sightSprite.paint(gs.scrGrap);
                        if (sightSprite.getFrame() == 2) {
                            dead[b] = false;
                            active[b] = false;
                            resetTarget(b);
                        }
                    }
                }
            }
            // Crates are drawn after the targets so they cover them while they hide. Minigame 5
            // uses one image for crates 0 and 1 and another for crates 2 and 3.
            switch (minigame) {
                case 4:
                    for (byte b = 0; b < crateCount; b++) {
                        gs.scrGrap.drawImage(crateImages[0], crateX[b], crateY[b], Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 5:
                    for (byte b = 0; b < crateCount; b++) {
                        switch (b) {
                            case 0:
                            case 1:
                                gs.scrGrap.drawImage(crateImages[1], crateX[b], crateY[b], Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                            case 3:
                                gs.scrGrap.drawImage(crateImages[2], crateX[b], crateY[b], Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    }
                    break;
            }

            boatSprite.setRefPixelPosition(boatX, boatY);
            boatSprite.paint(gs.scrGrap);
            // Hits are tested once per shot, against every shown target not already dead.
            if (laneActive1) {// shot fired
                // The shot image is centred on the crosshair centre, which is also where
                // checkTargetHit stores the hit point.
                explosionSprite.setRefPixelPosition(boatX + (boatSprite.getWidth() >> 1) - (explosionSprite.getWidth() >> 1), boatY + (boatSprite.getHeight() >> 1) - (explosionSprite.getHeight() >> 1));
                explosionSprite.paint(gs.scrGrap);
                for (byte b = 0; b < targetCount; b++) {
                    if (active[b] && !dead[b]) {
                        checkTargetHit(b);
                    }
                }
                laneActive1 = false;
            }

            // holeIndex stays 0 in these scenes, so only slot 0 is drawn, and only after onHoleHit
            // has given it an x of 0 or more. drawExplosion sets holeIndex to -10, so the loop
            // then draws nothing.
            for (byte b = 0; b < holeIndex + 1; b++) {// bullet holes
                if (hX[b] >= 0) {
                    gs.scrGrap.drawImage(holeImage, hX[b], hY[b], Graphics.TOP | Graphics.LEFT);
                }
            }
            // The weapon is drawn in its firing form for the one frame after a shot, then returns
            // to the normal image.
            if (laneActive0) {
                gs.scrGrap.drawImage(weaponImages[1], weaponX, weaponY, Graphics.TOP | Graphics.LEFT);//oruzhie
                laneActive0 = false;
            } else {
                gs.scrGrap.drawImage(weaponImages[0], weaponX, weaponY, Graphics.TOP | Graphics.LEFT);//oruzhie
            }

            for (byte a = 0; a < gs.energy; a++) {// Lives
                gs.scrGrap.drawImage(heartImage, 2 + (a * 10), 2, Graphics.TOP | Graphics.LEFT);
            }
            // One bullet icon per shot left, drawn in a row along the bottom.
            for (byte a = 0; a < ammo; a++) {
                fireSprite.setRefPixelPosition(2 + (a * fireSprite.getWidth()), gs.ty - fireSprite.getHeight() - 2);
                fireSprite.paint(gs.scrGrap);
            }
            // onHoleHit set this flag, so the hit image shows in the centre for one frame.
            if (sternHit) {
                gs.scrGrap.drawImage(cellImage, gs.tx >> 1, gs.ty >> 1, Graphics.HCENTER | Graphics.VCENTER);
                sternHit = false;
            }
            //panel
            gs.scrGrap.drawImage(skullImage, gs.tx - 39, 2, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.setColor(0);
            gs.scrGrap.fillRect(gs.tx - 20, 2, gs.strW * 2, 8);
            gs.drawString(" " + (targetsLeft), gs.tx - 29, 2, false, false);
            gs.scrGrap.drawImage(flagImage, gs.tx - 64, 2, Graphics.TOP | Graphics.LEFT);
            gs.drawString(gs.st.get("menu"), gs.tx - 36, gs.ty - 8, false, false);
        } catch (Exception r) {
            System.out.println("ERROR ");
            Alert alert = new Alert("draw game4", "=" + r, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
        }
    }

    private final static int SCROLL_SPEED = 2;

    /**
     * Scrolls minigame 1 by 2 px per frame. mapX moves on every call. waveX wraps by 64 so the
     * five tiles repeat, and each wrap moves the background 1 px left and the distant ship 2 px
     * right.
     */
    private void updateScroll() {
        if (waveX > -64) {
            waveX -= SCROLL_SPEED;
            mapX -= SCROLL_SPEED;
        } else {
            // From -64 the wrap gives 64 - 64 - 2 = -2, so the step pattern continues without a
            // pause.
            waveX = 64 + waveX - SCROLL_SPEED;
            bgX--;
            shipOffX += SCROLL_SPEED;
            mapX -= SCROLL_SPEED;
        }
    }

    /**
     * Explosion scene after all targets are down before page 8. Step 0 loads the burst sprite and
     * hides the targets. Step 1 redraws the shooting screen under five random bursts for 41
     * frames. Step 2 loads the next text page.
     */
    private void drawExplosion() {
        switch (step) {
            case 0:
                playMusic(0);
                try {
                    Image img = Image.createImage("/images/boom.png");
                    effectSprite = new Sprite(img, 30, 28);
                    img = null;
                } catch (Exception e) {
                }
                // Five burst positions. Replacing the arrays also replaces the hole positions of
                // the finished scene.
                hX = new int[5];
                hY = new int[5];
                for (byte b = 0; b < targetCount; b++) {
                    active[b] = false;
                }
                // A negative holeIndex stops drawMinigame4 from drawing any hole during the
                // bursts.
                holeIndex = -10;
                stepCounter = 0;
                step++;
                gs.Vibra();

                break;
            case 1:
                drawMinigame4();
                effectSprite.nextFrame();
                if (effectSprite.getFrame() == 3) {
                    gs.Vibra();
                }
                for (int i = 0; i < 5; i++) {
                    // Math.abs of the remainder gives 0 up to one less than the divisor. Both
                    // ranges subtract the burst sprite's height from gs.tx and gs.ty.
                    hX[i] = Math.abs(gs.rnd.nextInt() % (gs.tx - effectSprite.getHeight()));
                    hY[i] = Math.abs(gs.rnd.nextInt() % (gs.ty - effectSprite.getHeight()));

                    effectSprite.setRefPixelPosition(hX[i], hY[i]);
                    effectSprite.paint(gs.scrGrap);
                }

                // Eases waveX toward 0 or 1 by 1 px per frame while bgX moves the opposite way.
                if (waveX > 1) {
                    waveX--;
                    bgX++;
                } else {
                    if (waveX < 0) {
                        waveX++;
                        bgX--;
                    }
                }

                stepCounter++;
                // stepCounter was cleared in step 0, so step 2 comes after 41 frames.
                if (stepCounter > 40) {
                    step++;
                }
                break;

            case 2:
                mode = history;
                step = 0;
                State = GS_LEVEL;
                break;
        }
    }

    /**
     * Slides target i out of cover by a fixed step on each frame until it is held at a limit. In
     * minigame 4, target 1 gains 4 px per frame: after 11 frames it is at 44, the next frame gives
     * 48, and the frame after that sets 45.
     */
    private void moveTargetPart(byte i) {
        switch (minigame) {
            case 4:
                switch (i) {
                    case 0:
                        if (offsetY[i] < 35) {
                            offsetY[i] += 3;
                        } else {
                            offsetY[i] = 35;
                        }
                        break;
                    case 1:
                        if (offsetX[i] < 45) {
                            offsetX[i] += 4;
                        } else {
                            offsetX[i] = 45;
                        }
                        break;
                    case 2:
                        if (offsetX[i] > -31) {
                            offsetX[i] -= 5;
                        } else {
                            offsetX[i] = -31;
                        }
                        break;
                    case 3:
                        if (offsetX[i] < 42) {
                            offsetX[i] += 5;
                        } else {
                            offsetX[i] = 42;
                        }
                        break;
                }
                break;
            case 5:
                switch (i) {
                    case 0:
                        if (offsetY[i] < 36) {
                            offsetY[i] += 3;
                        } else {
                            offsetY[i] = 36;
                        }
                        break;
                    case 1:
                        if (offsetX[i] > -32) {
                            offsetX[i] -= 4;
                        } else {
                            offsetX[i] = -32;
                        }
                        break;
                    case 2:
                        if (offsetX[i] < 32) {
                            offsetX[i] += 5;
                        } else {
                            offsetX[i] = 32;
                        }
                        break;
                    case 3:
                        if (offsetX[i] > -26) {
                            offsetX[i] -= 5;
                        } else {
                            offsetX[i] = -26;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Draws the phrase screen background: the phrase picture at scrollY, the paper, two fixed
     * decorations and a bottom image.
     */
    private void drawTextScreen() {
        try {
            gs.scrGrap.drawImage(textImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.drawImage(gs.bumaga, 0, PAPER_Y, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.drawImage(gs.top, 35, 76, Graphics.TOP | Graphics.LEFT);
            gs.scrGrap.drawImage(gs.Pechatj, 0, gs.ty - gs.Pechatj.getHeight(), Graphics.TOP | Graphics.LEFT);
        } catch (Exception ds) {
            System.out.println(" ERROR Frazi+" + ds);
        }
    }

    /**
     * Handles a key press. Outside the playing, text and phrase states, only GS_COMPLETE reacts,
     * and there it scrolls textPos. In the other states the game action is handled first and then
     * the keypad code, so UP and KEY_NUM2, for example, both set moveDir 2.
     */
    public void keyPressed(int action, int keyCode) {
        if (State != GS_PLAYING && State != GS_TEXT && State != GS_VSTAVKA) {
            if (State == GS_COMPLETE) {
                switch (action) {
                    case Canvas.UP:
                        // Up raises textPos until it reaches textlen, and down lowers it until 0.
                        if (textPos < textlen) {
                            textPos++;
                        }
                        break;
                    case Canvas.DOWN:
                        if (textPos > 0) {
                            textPos--;
                        }
                        break;
                }
                switch (keyCode) {
                    case Canvas.KEY_NUM2:
                        if (textPos < textlen) {
                            textPos++;
                        }
                        break;
                    case Canvas.KEY_NUM8:
                        if (textPos > 0) {
                            textPos--;
                        }
                        break;
                }
            }
        } else {
            // set when FIRE was handled, so key 5 doesn't fire twice
            int fired = 0;
            switch (action) {
                case Canvas.UP:
                    switch (mode) {
                        // On a text page, up scrolls back one line and sets textPending and
                        // needText, so drawHistory redraws the background and text.
                        case history:
                            textPending = true;
                            if (textPos > 0) {
                                textPos--;
                            }
                            needText = true;
                            break;
                        case map:
                        case game:
                            moveDir = 2;
                            testy--;
                            break;
                    }
                    break;
                case Canvas.LEFT:
                    switch (mode) {
                        case history:
                            textPending = true;
                            // Left and right change textPos without the bounds and without the
                            // needText flag used for up and down.
                            textPos--;
                            break;
                        case map:
                        case game:
                            testx--;
                            moveDir = 4;
                            break;
                    }
                    break;
                case Canvas.RIGHT:
                    switch (mode) {
                        case history:
                            textPending = true;
                            textPos++;
                            break;
                        case map:
                        case game:
                            testx++;
                            moveDir = 6;
                            break;
                    }
                    break;
                case Canvas.DOWN:
                    switch (mode) {
                        case history:
                            textPending = true;
                            if (textPos < textlen) {
                                textPos++;
                            }
                            needText = true;
                            break;
                        case map:
                        case game:
                            testy++;
                            moveDir = 8;
                            break;
                    }
                    break;
                case Canvas.FIRE:
                    fired = 1;
                    switch (mode) {
                        case history:
                            // FIRE on a text page: from page 2 on, it goes to the map. On page 1
                            // the mode stays history, so the load that follows shows page 2.
                            if (gs.stranicas > 1) {
                                mode = map;
                            }
                            mozhno = false;
                            State = GS_LEVEL;
                            break;
                        case fraza:
                            // FIRE on a phrase clears the targetsLeft 3 marker that drawPhrase and
                            // loadTextImage read, lets the stern move, and loads the game scene.
                            if (targetsLeft == 3) {
                                targetsLeft = 0;
                            }
                            sternStatic = false;
                            mode = game;
                            mozhno = false;
                            State = GS_LEVEL;
                            break;
                        case game:
                            switch (minigame) {
                                case 1:
                                case 4:
                                case 5:
                                    // In minigames 1, 4 and 5 a shot costs one ammo and sets both
                                    // shot flags. With none left, minigames 4 and 5 reload to 6 on
                                    // this press without firing, and minigame 1 stays empty.
                                    // moveDir 10 stops movement.
                                    if (ammo > 0) {
                                        laneActive0 = true;
                                        laneActive1 = true;
                                        sndPlay(0);
                                        ammo--;
                                        if (minigame == 1) {
                                            // The sight is tested 10 px below its own position
                                            // against the grid.
                                            checkSightHit(sternX, sternY + 10);
                                        }
                                    } else {
                                        if (minigame != 1) {
                                            ammo = 6;
                                        }
                                    }
                                    moveDir = 10;
                                    break;
                                case 3:
                                    // Minigame 3 allows one player torpedo at a time. It starts 30
                                    // px right of boatX and 4 px above boatY.
                                    if (!laneActive0) {
                                        sndPlay(3);
                                        laneActive0 = true;
                                        laneX[0] = boatX + 30;
                                        laneY[0] = boatY - 4;
                                        textTimer = 0;
                                    }
                                    break;
                            }
                            break;
                    }
                    if (State == GS_RASSTREL) {
                        mode = history;
                        step = 0;
                        State = GS_LEVEL;
                        break;
                    }
                    if (State == GS_COMPLETE) {
                        step = 0;
                        stepCounter = 0;
                        gs.gameAction(GameScreen.GAME_GAMEOVER);
                    }
                    break;
            }
            // Keypad digits set moveDir to the same number, so each key maps to its place on the
            // keypad.
            switch (keyCode) {
                case Canvas.KEY_NUM1:
                    switch (mode) {
                        case map:
                        case game:
                            moveDir = 1;
                            break;
                    }
                    break;
                case Canvas.KEY_NUM2:
                    switch (mode) {
                        case history:
                            textPending = true;
                            if (textPos > 0) {
                                textPos--;
                            }
                            needText = true;
                            break;
                        case map:
                        case game:
                            moveDir = 2;
                            break;
                    }
                    break;
                case Canvas.KEY_NUM3:
                    switch (mode) {
                        case map:
                        case game:
                            moveDir = 3;
                            break;
                    }
                    break;
                case Canvas.KEY_NUM4:
                    switch (mode) {
                        case map:
                        case game:
                            moveDir = 4;
                            break;
                    }
                    break;
                case Canvas.KEY_NUM5:
                    // Key 5 does the FIRE work only if the action above was not FIRE, so a key
                    // reported as both fires once.
                    if (fired == 0) {
                        switch (mode) {
                            case game:
                                switch (minigame) {
                                    case 1:
                                    case 4:
                                    case 5:
                                        if (ammo > 0) {
                                            laneActive0 = true;
                                            laneActive1 = true;
                                            sndPlay(0);
                                            ammo--;
                                            if (minigame == 1) {
                                                checkSightHit(sternX, sternY + 10);
                                            }
                                        } else {
                                            if (minigame != 1) {
                                                ammo = 6;
                                            }
                                        }
                                        moveDir = 10;
                                        break;
                                    case 3:
                                        if (!laneActive0) {
                                            sndPlay(3);
                                            laneActive0 = true;
                                            laneX[0] = boatX + 30;
                                            laneY[0] = boatY - 4;
                                            textTimer = 0;
                                        }
                                        break;
                                }
                                break;
                        }
                        if (State == GS_RASSTREL) {
                            mode = history;
                            step = 0;
                            State = GS_LEVEL;
                            break;
                        }
                        if (State == GS_COMPLETE) {
                            step = 0;
                            stepCounter = 0;
                            gs.gameAction(GameScreen.GAME_GAMEOVER);
                        }
                    }
                    break;
                case Canvas.KEY_NUM6:
                    switch (mode) {
                        case map:
                        case game:
                            moveDir = 6;
                            break;
                    }
                    break;
                case Canvas.KEY_NUM7:
                    switch (mode) {
                        case map:
                        case game:
                            moveDir = 7;
                            break;
                    }
                    break;
                case Canvas.KEY_NUM8:
                    switch (mode) {
                        case history:
                            textPending = true;
                            if (textPos < textlen) {
                                textPos++;
                            }
                            needText = true;
                            break;
                        case map:
                        case game:
                            moveDir = 8;
                            break;
                    }
                    break;
                case Canvas.KEY_NUM9:
                    switch (mode) {
                        case map:
                        case game:
                            moveDir = 9;
                            break;
                    }
                    break;
            }
        }
    }

    private final static int INTRO_OFFSET1 = 10;

    /**
     * Scrolls the map down 10 px per frame until scrollY reaches 0, then starts map play with the
     * boat facing moveDir 6. The boat and the first buoy are drawn with the same offset.
     */
    private void drawBoatIntro() {
        // From SCROLL_START of -126, the 13th frame reaches 4 and is drawn there. The 14th frame
        // sets 0 and starts play.
        if (scrollY < 0) {
            scrollY += INTRO_OFFSET1;
        } else {
            scrollY = 0;
            mode = map;
            State = GS_PLAYING;
            moveDir = 6;
        }
        gs.scrGrap.drawImage(backgroundImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
        gs.scrGrap.drawImage(cellImage, obstacleX[0], obstacleY[0] + scrollY, Graphics.TOP | Graphics.LEFT);//Cell on the map
        boatSprite.setRefPixelPosition(mapBoatX, mapBoatY + scrollY);
        boatSprite.setFrame(5);
        boatSprite.paint(gs.scrGrap);
    }

    /**
     * Stops movement when a key is released. In minigame 1 only horizontal keys stop the boat. In
     * minigames 4 and 5 any direction key does. On the map, moveDir keeps its value until another
     * key sets it.
     */
    public void keyReleased(int action, int keyCode) {
        if (mode == game) {
            switch (minigame) {
                case 1:
                    switch (keyCode) {
                        case Canvas.KEY_NUM4:
                        case Canvas.KEY_NUM6:
                            moveDir = 10;
                            break;
                    }
                    switch (action) {
                        case Canvas.LEFT:
                        case Canvas.RIGHT:
                            moveDir = 10;
                            break;
                    }
                    break;
                case 4:
                case 5:
                    switch (keyCode) {
                        case Canvas.KEY_NUM1:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM3:
                        case Canvas.KEY_NUM4:
                        case Canvas.KEY_NUM6:
                        case Canvas.KEY_NUM7:
                        case Canvas.KEY_NUM8:
                        case Canvas.KEY_NUM9:
                            moveDir = 10;
                            break;
                    }
                    switch (action) {
                        case Canvas.UP:
                        case Canvas.DOWN:
                        case Canvas.LEFT:
                        case Canvas.RIGHT:
                            moveDir = 10;
                            break;
                    }
                    break;
            }
        }
    }


    /**
     * Loads minigame 1: the boat, line, ship, waves, hearts, flame and explosion sprites, then the
     * grid and the shared resources. A load failure shows an Alert, and the setup below still
     * runs.
     */
    private void loadMinigame1() {
        gs.drawLoading((byte) 15);
        try {
            gs.drawLoading((byte) 20);
            Image img = Image.createImage("/images/korablj.png");
            gs.drawLoading((byte) 30);
            boatSprite = new Sprite(img, 64, 48);
            img = null;

            lineImage = Image.createImage("/images/linija.png");
            shipImage = Image.createImage("/images/korablik.png");
            gs.drawLoading((byte) 40);
            gs.loadsea();
            gs.drawLoading((byte) 50);
            heartImage = Image.createImage("/images/serdce.png");
            gs.drawLoading((byte) 60);
            img = Image.createImage("/images/burnos.png");
            gs.drawLoading((byte) 70);
            fireSprite = new Sprite(img, 40, 16);
            img = null;
            gs.drawLoading((byte) 80);

            img = Image.createImage("/images/boom.png");
            gs.drawLoading((byte) 90);
            explosionSprite = new Sprite(img, 30, 28);
        } catch (Exception e) {
            Alert alert = new Alert("loadResources", "=" + e, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
        }

        // gs.evenfazas rises with each minigame load, and loadBaseResources reads the new value to
        // choose ammo and energy.
        gs.evenfazas++;
        // The boat frames are 64x48, but the clamps in moveTarget use 64x44.
        objHeight = 44;//boat_height
        objWidth = 64;//boat_width
        setupMines();
        loadBaseResources();
        shipOffX = 0;
        // With scrollY at GRID_TOP, the waves in drawMinigame1 sit at y 70.
        scrollY = GRID_TOP;
        mode = game;
        mozhno = true;
    }

    /**
     * Loads minigame 3: enemy stern, player boat, torpedo frames, trail and blast. It then sets
     * difficulty, energy and the torpedo lanes. Any failure shows an Alert, and mode still becomes
     * game.
     */
    private void loadMinigame3() {
        gs.drawLoading((byte) 15);
        try {
            Image img;
            cellImage = Image.createImage("/images/torpeda.png");

            img = Image.createImage("/images/kn1.png");
            mineSprite = new Sprite(img, 16, 16);
            img = null;

            sternImage = Image.createImage("/images/zadkor.png");// ship_aft

            gs.drawLoading((byte) 20);
            img = Image.createImage("/images/burnos.png");
            fireSprite = new Sprite(img, 40, 16);
            skullImage = Image.createImage("/images/cherep.png");// skull
            Image img1 = Image.createImage("/images/korablj.png");
            gs.drawLoading((byte) 30);
            boatSprite = new Sprite(img1);
            img1 = null;

            img1 = Image.createImage("/images/pricel.png");
            sightSprite = new Sprite(img1);
            img1 = null;

            heartImage = Image.createImage("/images/serdce.png");
            flagImage = Image.createImage("/images/flag.png");
            gs.drawLoading((byte) 40);
            backgroundImage = Image.createImage("/images/fon.png");// background
            gs.drawLoading((byte) 50);
            gs.loadsea();
            gs.drawLoading((byte) 60);

            img = Image.createImage("/images/torpedi.png");
            torpedoImages2 = new Image[4];
            for (byte ts = 0; ts < 4; ts++) {
                // Cuts four 15x20 frames from the strip, at x 0, 15, 30 and 45.
                torpedoImages2[ts] = Image.createImage(img, ts * 15, 0, 15, 20, Sprite.TRANS_NONE);
            }
            // Read before the increment below: the second enemy lane runs from 3 after it.
            if (gs.evenfazas > 1) {
                torpedoImages3 = new Image[4];
                for (byte ts = 0; ts < 4; ts++) {
                    torpedoImages3[ts] = Image.createImage(img, ts * 15, 0, 15, 20, Sprite.TRANS_NONE);
                }
            }
            gs.drawLoading((byte) 70);
            // The player's torpedo uses the same strip as a 15x20 framed sprite.
            torpedoSprite = new Sprite(img, 15, 20);
            img = null;

            gs.drawLoading((byte) 80);
            img = Image.createImage("/images/boom.png");
            explosionSprite = new Sprite(img, 30, 28);
            img = null;

            img = Image.createImage("/images/hvost.png");
            effectSprite = new Sprite(img, 15, 15);
            img = null;

            gs.drawLoading((byte) 90);

            gs.evenfazas++;
            objHeight = 40;//boat_height
            objWidth = 40;//boat_width
            bgX = 0;
            waveX = 0;
            boatX = 30;
            boatY = gs.ty - 64;
            sternX = 62;//ship_aft_X
            sternY = 49;//ship_aft_Y
            explosionTicks = 0;
            // Stern hits needed grow with gs.evenfazas: 3 up to 3, 4 at 4 or 5, and 5 from 6 on.
            if (gs.evenfazas > 3 && gs.evenfazas < 6) {
                sternHitsNeeded = 4;
            } else {
                if (gs.evenfazas > 5) {
                    sternHitsNeeded = 5;
                } else {
                    sternHitsNeeded = 3;
                }
            }
            // Before page 8 the player always starts minigame 3 with 2 energy. From page 8 on,
            // energy carries over.
            if (gs.stranicas < 8) {
                gs.energy = 2;
            }
            targetsLeft = 0;
            sternI = 0;
            laneActive0 = false;
            laneActive1 = false;
            laneActive2 = false;
            sternHit = false;
            boatHit = false;
            // A second enemy lane exists from gs.evenfazas 3 on. Its first launch waits 120
            // frames, and the player's lane starts at boatY.
            if (gs.evenfazas > 2) {
                torpedoCount3 = 0;
                torpedoDelay3 = 120;
                laneX = new int[3];
                laneY = new int[3];
                laneY[0] = boatY;
                laneY[1] = GRID_TOP;
                laneY[2] = GRID_TOP;
            } else {
                laneX = new int[2];
                laneY = new int[2];
                laneY[0] = boatY;
                laneY[1] = GRID_TOP;
            }
            scrollY = GRID_TOP;
            hitTimer = 0;
            mozhno = true;
            needText = true;
            // resultPending starts true with targetsLeft 0, so updateHitResult runs one 35-frame
            // wait at the start and then changes no scene.
            resultPending = true;
        } catch (Exception e2) {
            Alert alert = new Alert("loadResources3", "=" + e2, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
        }
        mode = game;
    }

    /**
     * Loads minigames 4 and 5. By gs.evenfazas after its increment: up to 3 gives 3 targets,
     * 60-frame stays and 35 kills; 4 or 5 gives 4 targets, 60 frames and 40 kills; 6 and up gives
     * 4 targets, 55 frames and 45 kills.
     */
    private void loadMinigame4() {
        gs.evenfazas++;
        if (gs.evenfazas > 3 && gs.evenfazas < 6) {
            targetCount = 4;
            stayTime = 60;
            targetsTotal = 40;
        } else {
            if (gs.evenfazas > 5) {
                targetCount = 4;
                stayTime = 55;
                targetsTotal = 45;
            } else {
                targetCount = 3;
                stayTime = 60;
                targetsTotal = 35;
            }
        }
        gs.drawLoading((byte) 15);

        try {
            Image img;
            // The background file name is built from the minigame number, so minigames 4 and 5
            // each get their own background.
            backgroundImage = Image.createImage("/images/firefon" + minigame + ".png");// background
            img = Image.createImage("/images/pricel2.png");
            gs.drawLoading((byte) 20);
            boatSprite = null;
            boatSprite = new Sprite(img);
            img = null;
            gs.drawLoading((byte) 30);

            cellImage = Image.createImage("/images/krovj.png");// blood_effect
            gs.drawLoading((byte) 40);
            // The same image serves as the return-fire picture and as the shot image used for hit
            // tests.
            blank = Image.createImage("/images/firep.png");
            img = Image.createImage("/images/firep.png");
            explosionSprite = new Sprite(img);
            img = null;

            gs.drawLoading((byte) 50);
            weaponImages = new Image[2];
            weaponImages[0] = Image.createImage("/images/oruzhie1.png");
            weaponImages[1] = Image.createImage("/images/oruzhie2.png");
            gs.drawLoading((byte) 60);
            flagImage = Image.createImage("/images/flag.png");
            skullImage = Image.createImage("/images/cherep.png");
            heartImage = Image.createImage("/images/serdce.png");
            img = Image.createImage("/images/pulja.png");
            gs.drawLoading((byte) 70);
            fireSprite = new Sprite(img);
            img = null;

            targetImages = new Image[targetCount];
            hurtImages = new Image[targetCount];
            deadImages = new Image[targetCount];
            for (byte b = 0; b < targetCount; b++) {
                targetImages[b] = Image.createImage("/images/chel" + (b + 1) + ".png");
            }
            for (byte b = 0; b < targetCount; b++) {
                hurtImages[b] = Image.createImage("/images/chelf" + (b + 1) + ".png");
            }
            for (byte b = 0; b < targetCount; b++) {
                deadImages[b] = Image.createImage("/images/chelp" + (b + 1) + ".png");
            }
            gs.drawLoading((byte) 80);
            img = Image.createImage("/images/krovj2.png");
            sightSprite = new Sprite(img, 20, 20);
            img = null;
            holeImage = Image.createImage("/images/dirka.png");// bullet_hole
            gs.drawLoading((byte) 90);
        } catch (Exception e3) {
            Alert alert = new Alert("loadResources4-1", "=" + e3, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
            System.out.println("ERROR ");
        }

        try {
            // Before page 8, energy is refilled to at least 8.
            if (gs.stranicas < 8 && gs.energy < 8) {
                gs.energy = 8;
            }

            // The clamps in moveTarget use the crosshair sprite's own size.
            objHeight = (byte) boatSprite.getHeight();
            objWidth = (byte) boatSprite.getWidth();
            bgX = 0;
            waveX = 0;
            // The crosshair starts at (gs.tx >> 1, gs.ty >> 1). The weapon starts at the lower
            // right, 10 px lower than its top clamp, until moveTarget pulls it back on the first
            // move.
            boatX = gs.tx >> 1;
            boatY = gs.ty >> 1;
            weaponX = gs.tx - weaponImages[0].getWidth();
            weaponY = gs.ty - weaponImages[0].getHeight() + 10;
            sternX = 62;
            sternY = 46;

            explosionTicks = 0;
            ammo = 6;
            // targetsLeft is set before the loop, so resetTarget gives each target a random wait
            // of 0 to 89 frames rather than the 500 used at zero.
            targetsLeft = targetsTotal;
            dead = new boolean[targetCount];
            active = new boolean[targetCount];
            hurt = new boolean[targetCount];
            hitX = new int[targetCount];
            hitY = new int[targetCount];
            stateTime = new int[targetCount];
            burning = new boolean[targetCount];
            waitTime = new int[targetCount];
            offsetX = new byte[targetCount];
            offsetY = new byte[targetCount];
            laneX = new int[targetCount];
            laneY = new int[targetCount];
            // hX and hY get a slot for each target, and the loop below fills them up to index
            // targetCount - 1.
            hX = new int[targetCount];
            hY = new int[targetCount];

            for (int i = 0; i < targetCount; i++) {
                dead[i] = false;
                active[i] = false;
                hurt[i] = false;
                hitX[i] = -20;
                hitY[i] = -20;
                hX[i] = -100;
                hY[i] = -100;
                resetTarget((byte) i);
            }
            laneActive0 = false;
            laneActive1 = false;
            sternHit = false;
            moveDir = 10;// reset direction
            holeIndex = 0;
            // setupCrates places the crates and sets every target's start point again.
            setupCrates();
            scrollY = 107;
            hitTimer = 0;
            mozhno = true;
        } catch (Exception e4) {
            Alert alert = new Alert("loadResources4-2", "=" + e4, null, AlertType.ERROR);
            Display.getDisplay(gs.br).setCurrent(alert);
            System.out.println("ERROR ");
        }
        mode = game;
    }

    public void loadblank() {
        try {
            gs.loadblank();
        } catch (Exception eee) {
            System.out.println("Error loadblank");
        }
        textCount = 1;
        textPos = 1;
    }

    /**
     * Loads the map boat as a sprite with 32x32 frames, whose frame is picked by moveDir - 1. A
     * failure leaves boatSprite null.
     */
    private void loadBoat() {
        boatSprite = null;
        try {
            Image mm;
            mm = Image.createImage("/images/boat.png");
            boatSprite = new Sprite(mm, 32, 32);
            mm = null;
        } catch (Exception a) {
            System.out.println(" ERROR loadboat");
        }
    }

    /**
     * Sets the map buoys by gs.evenfazas: 1, 3, 2, 1, 1, 3 for values 0 to 5 and one buoy at (120,
     * 150) for 6 to 13. Other values keep the previous count, with positions left at 0.
     */
    private void setupObstacles() {
        switch (gs.evenfazas) {
            case 0:
                obstacleCount = 1;
                break;
            case 1:
                obstacleCount = 3;
                break;
            case 2:
                obstacleCount = 2;
                break;
            case 3:
                obstacleCount = 1;
                break;
            case 4:
                obstacleCount = 1;
                break;
            case 5:
                obstacleCount = 3;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                obstacleCount = 1;
                break;
        }
        obstacleX = new int[obstacleCount];
        obstacleY = new int[obstacleCount];
        switch (gs.evenfazas) {
            case 0:
                obstacleX[0] = 120;
                obstacleY[0] = 200;
                break;
            case 1:
                obstacleX[0] = 200;
                obstacleY[0] = 36;
                obstacleX[1] = 54;
                obstacleY[1] = 140;
                obstacleX[2] = 100;
                obstacleY[2] = 250;
                break;
            case 2:
                obstacleX[0] = 77;
                obstacleY[0] = 21;
                obstacleX[1] = 35;
                obstacleY[1] = 140;
                break;
            case 3:
                obstacleX[0] = 200;
                obstacleY[0] = 24;
                break;
            case 4:
                obstacleX[0] = 33;
                obstacleY[0] = 250;
                break;
            case 5:
                obstacleX[0] = 181;
                obstacleY[0] = 11;
                obstacleX[1] = 80;
                obstacleY[1] = 150;
                obstacleX[2] = 45;
                obstacleY[2] = 260;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                obstacleX[0] = 120;
                obstacleY[0] = 150;
                break;
        }
    }

    /**
     * Loads the shared minigame 1 images and sets difficulty by gs.evenfazas. At 4 or 5: 20 ammo
     * and energy 2. From 6: 15 ammo, and energy 1 before page 8. Otherwise: 30 ammo and energy 3.
     * Image failures are ignored.
     */
    private void loadBaseResources() {
        try {
            Image img;
            cellImage = Image.createImage("/images/mina.png");

            img = Image.createImage("/images/minb.png");
            mineSprite = new Sprite(img, 37, 28);
            img = null;

            backgroundImage = Image.createImage("/images/fon.png");// background
            img = Image.createImage("/images/pricel2.png");
            sightSprite = new Sprite(img);
            img = null;
            panelImage = Image.createImage("/images/pulja.png");
        } catch (Exception i) {
        }
        bgX = 0;
        waveX = 0;
        boatX = 0;
        boatY = 100;
        // mines start just off the right edge
        mapX = gs.tx;
        sternX = 100;
        sternY = 80;
        // gs.evenfazas was already raised by loadMinigame1, so the first run reads 1 and gets 30
        // ammo.
        if (gs.evenfazas > 3 && gs.evenfazas < 6) {
            ammo = 20;
            gs.energy = 2;
        } else {
            if (gs.evenfazas > 5) {
                ammo = 15;
                if (gs.stranicas < 8) {
                    gs.energy = 1;
                }
            } else {
                ammo = 30;
                gs.energy = 3;
            }
        }
    }

    /**
     * Prepares a text page. Page 1 also loads a picture into sternImage. Every page loads the map
     * for its background and refills energy to at least 8 before page 8.
     */
    private void loadHistory() {
        switch (gs.stranicas) {
            case 1:
                scrollY = SCROLL_START;
                try {
                    sternImage = Image.createImage("/images/ukaz.png");
                    loadMap();
                } catch (Exception g) {
                    System.out.println("Error loadhistory");
                }
                break;
            default:
                break;
        }
        // Every page starts scrolled to SCROLL_START, which drawBoatIntro later scrolls down to 0
        // for the map.
        scrollY = SCROLL_START;
        if (gs.stranicas < 8 && gs.energy < 8) {
            gs.energy = 8;
        }
        loadMap();
    }

    /**
     * Loads the map background and buoy image, sets the map boat's clamp size, then loads the boat
     * and buoy positions. A failed image load leaves the image null.
     */
    private void loadMap() {
        backgroundImage = null;
        cellImage = null;
        try {
            backgroundImage = Image.createImage("/images/map.png");// Map
            cellImage = Image.createImage("/images/buj.png");
        } catch (Exception a) {
            System.out.println("Error loadmap");
        }
        objWidth = 17;// boat_width
        objHeight = 26;// boat_height
        loadBoat();
        setupObstacles();
        mozhno = true;
    }

    /**
     * Loads the phrase picture for the current minigame, or the alternative one when targetsLeft
     * holds 3.
     */
    private void loadTextImage() {
        textImage = null;
        try {
            if (targetsLeft != 3) {
                textImage = Image.createImage("/images/vstavka" + minigame + ".png");
            } else {
                textImage = Image.createImage("/images/vstavka6.png");
            }
        } catch (Exception a) {
            System.out.println("Error loadvstavka");
        }
    }

    /**
     * Moves the enemy stern 1 px per frame in the direction textPos holds, stopping at 0 and at
     * gs.tx minus its width. The waves scroll the same way only while the stern moves.
     */
    private void moveStern() {
        updateTextTimer();
        // textPos holds the random direction of the enemy ship here
        switch (textPos) {
            case 0: {
                boolean vremia = false;
                sternX--;
                if (sternX <= 0) {
                    sternX = 0;
                    vremia = true;
                }
                if (!vremia) {
                    waveX--;
                }
                // waveX wraps between -63 and 0 in both directions, so the wave tiles repeat as
                // the stern drifts.
                if (waveX <= -63) {
                    waveX = 0;
                }
                break;
            }
            case 1: {
                boolean vremia = false;
                sternX++;
                if (sternX + sternImage.getWidth() >= gs.tx) {
                    sternX = gs.tx - sternImage.getWidth();
                    vremia = true;
                }
                if (!vremia) {
                    waveX++;
                }
                if (waveX > 0) {
                    waveX = -63;
                }
                break;
            }
        }
    }

    private void drawText(String[][] txt) {
        try {
            textlen = txt[gs.st.locint].length;//strings in file
            textCount = (byte) textlen;
            // Redrawing the background first wipes the previous lines. textPending is set again at
            // the end, so each later call repeats the wipe.
            if (textPending) {
                if (mode == fraza) {
                    drawTextScreen();
                } else {
                    drawHistoryScene();
                }
                textPending = false;
            }
            for (int i = 0; i < textCount; i++) {
                // Lines are 11 px apart, but one scroll step moves them 8 px, so a line shifts by
                // less than its spacing per key press.
                int y = 97 + (8 + 3) * i + 8 * 2;
                gs.scrGrap.setColor(0);
                if (y - textPos * 8 > 97 && y - textPos * 8 <= gs.ty - 30) {
                    gs.drawStringsmall("" + txt[gs.st.locint][i], textX, y - textPos * 8, false, false);
                }
            }
            gs.scrGrap.setColor(0);
            gs.scrGrap.setFont(gs.fs);
            gs.drawStringsmall(gs.st.get("next"), 12, gs.ty - 8, false, false);
        } catch (Exception e) {
            System.out.println("Error movetext" + e);
        }
        // needText is cleared even when drawing failed, so a failed page is not retried until a
        // key sets the flag again.
        textPending = true;
        needText = false;
        gs.repaint();
        gs.serviceRepaints();
    }

    /**
     * Puts the target in slot index back at its hiding point with no slide. Points depend on the
     * minigame, and some start outside the drawn area: x -30, x -32 or x gs.tx.
     */
    private void setStartPosition(byte index) {
        offsetX[index] = 0;
        offsetY[index] = 0;
        switch (minigame) {
            case 4:
                switch (index) {
                    case 0:
                        laneX[0] = 96;
                        laneY[0] = 240;
                        break;
                    case 1:
                        laneX[1] = -30;
                        laneY[1] = 84;
                        break;
                    case 2:
                        laneX[2] = gs.tx;
                        laneY[2] = 114;
                        break;
                    case 3:
                        laneX[3] = 0;
                        laneY[3] = 217;
                        break;
                }
                break;
            case 5:
                switch (index) {
                    case 0:
                        laneX[0] = 66;
                        laneY[0] = 262;
                        break;
                    case 1:
                        laneX[1] = gs.tx - 60;
                        laneY[1] = 140;
                        break;
                    case 2:
                        laneX[2] = -32;
                        laneY[2] = 88;
                        break;
                    case 3:
                        laneX[3] = gs.tx;
                        laneY[3] = 220;
                        break;
                }
                break;
        }
    }

    /**
     * Drops the arrays, sprites and images of the previous scene before a new load. It then asks
     * for garbage collection. textImage, sternImage and blank are not dropped here.
     */
    private void releaseResources() {
        mini = null;
        laneX = null;
        laneY = null;
        dead = null;
        active = null;
        burning = null;
        hurt = null;
        hitX = null;
        hitY = null;
        stateTime = null;
        waitTime = null;
        offsetX = null;
        offsetY = null;
        crateX = null;
        crateY = null;
        hX = null;
        hY = null;
        obstacleX = null;
        obstacleY = null;
        explosionSprite = null;
        fireSprite = null;
        mineSprite = null;
        torpedoSprite = null;
        effectSprite = null;
        sightSprite = null;
        boatSprite = null;
        panelImage = null;
        heartImage = null;
        lineImage = null;
        shipImage = null;
        torpedoImages2 = null;
        torpedoImages3 = null;
        skullImage = null;
        flagImage = null;
        targetImages = null;
        hurtImages = null;
        deadImages = null;
        weaponImages = null;
        crateImages = null;
        holeImage = null;
        cellImage = null;
        backgroundImage = null;
        System.gc();
    }

    /**
     * Returns true only while State is GS_PLAYING.
     */
    public boolean play() {
        if (State == GS_PLAYING) {
            return true;
        }
        return false;
    }

    /**
     * Runs the target timers once per frame. A hidden target counts waitTime down and then appears
     * with a fresh stayTime. A shown target counts stateTime down and is then marked burning and
     * hurt, so with stayTime 60 it fires 60 frames after appearing.
     */
    private void updateTargets() {
        for (byte b = 0; b < targetCount; b++) {
            if (!active[b]) {
                waitTime[b]--;
                if (waitTime[b] <= 0) {
                    waitTime[b] = 0;
                    stateTime[b] = stayTime;
                    active[b] = true;
                    hurt[b] = false;
                }
            } else {// if target is active
                if (!burning[b]) {
                    stateTime[b]--;
                    if (stateTime[b] <= 0) {
                        stateTime[b] = 0;
                        burning[b] = true;
                        hurt[b] = true;
                    }
                }
            }
        }
    }

    /**
     * Moves every flying torpedo 4 px per frame, the player's upward and the enemy ones downward,
     * and tests each one for hits.
     */
    private void updateShots() {
        final int bulletSpeed = 4;
        if (laneActive0) {
            laneY[0] -= bulletSpeed;// torpedo moves upwards
            // The player's torpedo frame comes from its height above GRID_TOP. laneY[0] 187 gives
            // 100 / 50 = 2, and 136 gives frame 0.
            animFrame = (byte) ((laneY[0] - GRID_TOP) / 50);
            checkShotHit((byte) 1);
            if (laneY[0] <= GRID_TOP) {
                laneActive0 = false;

                // A torpedo that reaches GRID_TOP with no hit flag set counts as a miss.
                // targetsLeft 1 starts the 35-frame result wait, after which no scene change
                // follows.
                if (!boatHit && !sternHit) {
                    hitTimer = 0;
                    targetsLeft = 1;
                    resultPending = true;
                    needText = true;
                }
            }
        }
        if (laneActive1) {
            laneY[1] += bulletSpeed;
            // Enemy frames change every 60 px of fall: laneY 207 gives 120 / 60 = 2. A torpedo is
            // removed before it comes within 4 px of gs.ty.
            torpedo2Frame = (byte) ((laneY[1] - GRID_TOP) / 60);
            if ((laneY[1] + bulletSpeed >= gs.ty)) {
                laneActive1 = false;
            } else {
                checkShotHit((byte) 2);
            }
        }
        if (laneActive2) {
            laneY[2] += bulletSpeed;
            torpedo3Frame = (byte) ((laneY[2] - GRID_TOP) / 60);
            if ((laneY[2] + bulletSpeed >= gs.ty)) {
                laneActive2 = false;
            } else {
                checkShotHit((byte) 3);
            }
        }
    }

    /**
     * Return fire has hit the player. It puts hole slot holeIndex at a random spot, costs one
     * energy, sets the splash flag and vibrates.
     */
    private void onHoleHit() {
        hX[holeIndex] = Math.abs(gs.rnd.nextInt() % (gs.tx - holeImage.getWidth()));
        hY[holeIndex] = Math.abs(gs.rnd.nextInt() % (gs.ty - holeImage.getHeight()));

        gs.energy--;//decreasing the energy
        sternHit = true;
        gs.Vibra();

        // At 0 energy the lose screen starts with stepCounter at gs.ty, where its rising curtain
        // begins.
        if (gs.energy <= 0) {
            stepCounter = gs.ty;
            State = GS_LOSE;
        }
    }

    /**
     * Copies frame kadr2, kadr1 wide, of a horizontal strip into a new kadr1 x ramka2 image,
     * shifted down by y. Frame 2 of 15 px frames is drawn at -30.
     */
    public Image razrezka(Image image, int kadr1, int ramka2, int kadr2, int y) {
        Image img = Image.createImage(kadr1, ramka2);
        img.getGraphics().drawImage(image, -kadr2 * kadr1, y, Graphics.TOP | Graphics.LEFT);
        return img;
    }

    /**
     * Draws the page background. Page 1 shows the map, paper and picture; page 2 adds the map
     * boat; pages 3 to 10 clear to black first and also draw the buoys. Everything is offset by
     * scrollY.
     */
    private void drawHistoryScene() {
        try {
            switch (gs.stranicas) {
                case 1:
                    gs.scrGrap.drawImage(backgroundImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);// drawImage map
                    gs.scrGrap.drawImage(gs.bumaga, 0, PAPER_Y, Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(gs.top, 35, 76, Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(gs.Pechatj, 0, gs.ty - gs.Pechatj.getHeight(), Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(sternImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    gs.scrGrap.drawImage(backgroundImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);// drawImage map
                    gs.scrGrap.drawImage(gs.bumaga, 0, PAPER_Y, Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(gs.top, 35, 76, Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(gs.Pechatj, 0, gs.ty - gs.Pechatj.getHeight(), Graphics.TOP | Graphics.LEFT);
                    boatSprite.setRefPixelPosition(mapBoatX, mapBoatY + scrollY);
                    boatSprite.setFrame(5);
                    boatSprite.paint(gs.scrGrap);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    gs.scrGrap.setColor(0);
                    gs.scrGrap.fillRect(0, 0, gs.tx, gs.ty);// fullscreen_with_black_color
                    gs.scrGrap.drawImage(backgroundImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);// drawImage map
                    gs.scrGrap.drawImage(gs.bumaga, 0, PAPER_Y, Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(gs.top, 35, 76, Graphics.TOP | Graphics.LEFT);
                    gs.scrGrap.drawImage(gs.Pechatj, 0, gs.ty - gs.Pechatj.getHeight(), Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < obstacleCount; i++) {
                        gs.scrGrap.drawImage(cellImage, obstacleX[i], obstacleY[i] + scrollY, Graphics.TOP | Graphics.LEFT);//Cell on the map
                    }
                    boatSprite.setRefPixelPosition(mapBoatX, mapBoatY + scrollY);
                    boatSprite.setFrame(5);
                    boatSprite.paint(gs.scrGrap);
                    break;
            }
        } catch (Exception g2) {
            System.out.println(" ERROR risovanie");
        }
    }

    /**
     * Sets the one-second timer base to nowMs, the last time read, so the next tick comes a full
     * interval after that.
     */
    public void sbros() {
        lastSecondMs = nowMs;
    }

    /**
     * Draws the text lines like drawText, but without the background redraw or the flag changes,
     * and with the top cutoff at y 94 instead of 97.
     */
    private void drawTextFast(String[][] txt) {
        try {
            textlen = txt[gs.st.locint].length;//strings in file
            textCount = (byte) textlen;
            for (int i = 0; i < textCount; i++) {
                int y = 97 + (8 + 3) * i + 8 * 2;
                gs.scrGrap.setColor(0);
                if (y - textPos * 8 > 94 && y - textPos * 8 <= gs.ty - 30) {
                    gs.drawStringsmall("" + txt[gs.st.locint][i], textX, y - textPos * 8, false, false);
                }
            }

        } catch (Exception e) {
            System.out.println("Error movetext" + e);
        }
        gs.repaint();
        gs.serviceRepaints();
    }

    /**
     * Plays track 0 (used by the win and explosion screens) or track 1 (used by the lose screen).
     * Each player is created and prefetched on first use. The shot players and the other track's
     * reference are dropped first. Nothing happens when gs.Sounds is false, and errors are
     * swallowed.
     */
    private void playMusic(int track) {
        if (gs.Sounds) {
            try {
                sndShoot0 = null;
                sndShoot1 = null;
                sndShoot2 = null;
            } catch (Exception las) {
            }
            try {
                switch (track) {
                    case 0:
                        try {
                            sndConec2 = null;
                        } catch (Exception las) {
                        }
                        try {
                            if (sndConec == null) {
                                sndConec = Manager.createPlayer(getClass().getResourceAsStream("/sounds/pobeda.mid"), "audio/midi");
                                sndConec.prefetch();
                            }
                        } catch (Exception e) {
                        }
                        sndConec.start();
                        break;
                    case 1:
                        try {
                            sndConec = null;
                        } catch (Exception las) {
                        }
                        if (sndConec2 == null) {
                            try {
                                sndConec2 = Manager.createPlayer(getClass().getResourceAsStream("/sounds/proigrishj.mid"), "audio/midi");
                                sndConec2.prefetch();
                            } catch (Exception error) {
                            }
                        }
                        sndConec2.start();
                        break;
                }
            } catch (Exception ea) {
            }
        }
    }

    /**
     * Plays effect 0 on firing, 1 on mine, torpedo and target hits, and 3 on torpedo launches.
     * Each effect player is created once and then kept, and both music references are dropped
     * first. Nothing happens when gs.Sounds is false, and errors are swallowed.
     */
    public void sndPlay(int sound) {
        if (gs.Sounds) {
            try {
                sndConec = null;
            } catch (Exception las) {
            }
            try {
                sndConec2 = null;
            } catch (Exception las) {
            }
            try {
                switch (sound) {
                    case 0:
                        if (sndShoot0 == null) {
                            sndShoot0 = Manager.createPlayer(getClass().getResourceAsStream("/sounds/vistrel.mid"), "audio/midi");
                            sndShoot0.prefetch();
                        }
                        sndShoot0.stop();
                        sndShoot0.start();
                        break;
                    case 1:
                        if (sndShoot1 == null) {
                            sndShoot1 = Manager.createPlayer(getClass().getResourceAsStream("/sounds/vzriv.mid"), "audio/midi");
                            sndShoot1.prefetch();
                        }
                        sndShoot1.stop();
                        sndShoot1.start();
                        break;
                    case 3:
                        if (sndShoot2 == null) {
                            sndShoot2 = Manager.createPlayer(getClass().getResourceAsStream("/sounds/zapusk.mid"), "audio/midi");
                            sndShoot2.prefetch();
                        }
                        sndShoot2.stop();
                        sndShoot2.start();
                        break;
                }
            } catch (Exception ea) {
            }
        }
    }

    /**
     * Schedules enemy launches in minigame 3. Lane 2 counts frames against a random delay of 0 to
     * 34, and lane 3 against 0 to 59. A launch starts at sternX + 5 and GRID_TOP and marks its
     * lane active.
     */
    private void updateTorpedoes(byte lane) {
        switch (lane) {
            case 2:
                torpedoTime2 += 1L;
                if (torpedoTime2 > torpedoDelay2) {
                    torpedoTime2 = 0L;
                    torpedoDelay2 = Math.abs(gs.rnd.nextInt() % 35);
                    sndPlay(3);
                    laneX[1] = sternX + 5;
                    laneY[1] = GRID_TOP;
                    laneActive1 = true;
                }
                break;
            case 3:
                torpedoCount3++;
                if (torpedoCount3 > torpedoDelay3) {
                    torpedoCount3 = 0;
                    torpedoDelay3 = (byte) Math.abs(gs.rnd.nextInt() % 60);
                    sndPlay(3);
                    laneX[2] = sternX + 5;
                    laneY[2] = GRID_TOP;
                    laneActive2 = true;
                }
                break;
        }
    }

    /**
     * Minigame 1 timers. animFrame advances once per second through 0 to 2. torpedo2Frame advances
     * every 330 ms through 0 to 3, using torpedoTime2 and torpedoDelay2 as time stamps.
     */
    private void timer() {
        nowMs = System.currentTimeMillis();
        torpedoTime2 = System.currentTimeMillis();
        if (nowMs - lastSecondMs >= 1000L) {
            lastSecondMs = nowMs;
            animFrame++;
            if (animFrame > 2) {
                animFrame = 0;
            }
        }
        if (torpedoTime2 - torpedoDelay2 >= 330L) {
            torpedoDelay2 = torpedoTime2;
            torpedo2Frame++;
            if (torpedo2Frame > 3) {
                torpedo2Frame = 0;
            }
        }
    }

    /**
     * Runs while the minigame 3 stern moves. Every three seconds it draws a new direction, 0 or 1.
     */
    private void updateTextTimer() {
        nowMs = System.currentTimeMillis();
        // pick a new random direction every 3 seconds
        if (nowMs - lastSecondMs >= 3000L) {
            lastSecondMs = nowMs;
            textPos = (byte) Math.abs(gs.rnd.nextInt() % 2);
        }
        // While needText is clear, this counts 20 frames and then sets it again.
        if (!needText) {
            textTimer++;
            if (textTimer >= 20) {
                textTimer = 0;
                needText = true;
            }
        }
    }

    /**
     * Applies a minigame 3 result 35 frames after it was set, clearing the blast and wait flags.
     * targetsLeft 2 goes to the map, and 3 goes to the minigame 4 phrase. Any other value just
     * ends the wait.
     */
    private void updateHitResult() {
        try {
            hitTimer++;
            if (hitTimer >= 35) {
                hitTimer = 0;
                sternHit = false;
                boatHit = false;
                resultPending = false;
                switch (targetsLeft) {
                    case 2:
                        step = 0;
                        mode = map;
                        State = GS_LEVEL;
                        break;
                    case 3:
                        step = 0;
                        mode = fraza;
                        minigame = 4;
                        lastMinigame = minigame;
                        State = GS_LEVEL;
                        break;
                }
            }
        } catch (Exception e) {
            System.out.println("Error timer 4");
        }
    }

    /**
     * Draws a blast frame. Kind 1 draws it on the stern, shifted by hitSide: -10, 0 or +13 px from
     * sternX. Kind 2 draws it on the boat.
     */
    private void drawHitEffect(byte side, int kind) {
        switch (kind) {
            case 1:
                switch (side) {
                    case 1:
                        explosionSprite.setRefPixelPosition(sternX - 10, sternY + 5);
                        explosionSprite.nextFrame();
                        explosionSprite.paint(gs.scrGrap);
                        break;
                    case 2:
                        explosionSprite.setRefPixelPosition(sternX, sternY + 5);
                        explosionSprite.nextFrame();
                        explosionSprite.paint(gs.scrGrap);
                        break;
                    case 3:
                        explosionSprite.setRefPixelPosition(sternX + 13, sternY + 5);
                        explosionSprite.nextFrame();
                        explosionSprite.paint(gs.scrGrap);
                        break;
                }
                break;
            case 2:
                explosionSprite.setRefPixelPosition(boatX + 10, boatY + 10);
                explosionSprite.nextFrame();
                explosionSprite.paint(gs.scrGrap);
                explosionTicks++;
                // The boat blast lasts 31 frames. Only then is energy checked, so the loss follows
                // the blast.
                if (explosionTicks > 30) {
                    explosionTicks = 0;
                    boatHit = false;
                    if (gs.energy <= 0) {
                        State = GS_LOSE;
                    }
                }
                break;
        }
    }

    /**
     * Places the crates for minigame 4 or 5 and then gives every target its start point.
     * crateImages is sized targetCount, 3 or 4, and both scenes use indexes 0 to 2 only.
     */
    private void setupCrates() {
        switch (minigame) {
            case 4:
                crateCount = 3;
                crateX = new int[crateCount];
                crateY = new int[crateCount];
                crateImages = new Image[targetCount];
                try {
                    crateImages[0] = Image.createImage("/images/jashik1.png");
                    crateImages[1] = Image.createImage("/images/jashik2.png");
                    crateImages[2] = Image.createImage("/images/jashik3.png");
                } catch (Exception e) {
                }
                crateX[0] = -14;
                crateY[0] = 240;
                crateX[1] = -14;
                crateY[1] = 185;
                crateX[2] = 86;
                crateY[2] = 246;
                for (byte b = 0; b < targetCount; b++) {
                    setStartPosition(b);
                }
                break;
            case 5:
                crateCount = 4;
                crateX = new int[crateCount];
                crateY = new int[crateCount];
                // Minigame 5 leaves crateImages[0] unset, because its crates use images 1 and 2
                // only.
                crateImages = new Image[targetCount];
                try {
                    crateImages[1] = Image.createImage("/images/jashik2.png");
                    crateImages[2] = Image.createImage("/images/jashik3.png");
                } catch (Exception e) {
                }
                crateX[0] = 63;
                crateY[0] = 262;
                crateX[1] = 90;
                crateY[1] = 262;
                crateX[2] = gs.tx - 76;
                crateY[2] = 169;
                crateX[3] = gs.tx - 60;
                crateY[3] = 136;
                for (byte b = 0; b < targetCount; b++) {
                    setStartPosition(b);
                }
                break;
        }
    }

    /**
     * Fills the minigame 1 grid. Each column gets up to two mines, and only one when both random
     * rows are the same.
     */
    private void setupMines() {
        mini = new int[GRID_COLUMNS][7];
        // two random mine rows per column
        for (int i = 0; i < GRID_COLUMNS; i++) {
            // Math.abs of the remainder by 7 gives a row from 0 to 6.
            byte b = (byte) Math.abs(gs.rnd.nextInt() % 7);
            mini[i][b] = 1;
            byte b1 = (byte) Math.abs(gs.rnd.nextInt() % 7);
            mini[i][b1] = 1;
        }
    }

    /**
     * Gives a hidden target its wait before appearing: a random 0 to 89 frames while kills remain,
     * and 500 frames once targetsLeft is 0, so targets stay away while the scene ends.
     */
    private void resetTarget(byte b) {
        if (targetsLeft > 0) {
            waitTime[b] = Math.abs(gs.rnd.nextInt() % 90);
        } else {
            waitTime[b] = 500;
        }
        setStartPosition(b);
    }

}
