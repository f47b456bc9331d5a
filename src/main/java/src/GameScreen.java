/*
 * Runs the in-game screen as a state machine over the static state field. tick(delta) advances
 * logic, and render(graphics) draws each state and also reads keys and changes state for several
 * screens. Entering a stage goes through state 10, where tick runs one loadStep per call: reset,
 * read the map and entries from the MAPZ resource, list the sprite slots the level needs, free
 * unlisted sheets, load sheets one slot per call, then start state 7. States 0, 5, 7, 8 and 9
 * share the scrolling scene, in which spawnEntities turns packed 64-bit entries into actors as the
 * view climbs the tile map. render draws that scene with HUD bars whose slide offsets ease in and
 * out, while the menu, options and prompt screens read and write progress through Game.saveData.
 * Nearly all data is static and shared, and create must run before renderFrame because renderFrame
 * draws through the stored instance.
 */
package src;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * create assigns the newest instance to the static instance field, and renderFrame redraws through
 * that field, so at least one create call has to come before any renderFrame call.
 */
public final class GameScreen implements GameCallbacks {

    private static GameScreen instance;
    private GameCanvas canvas;
    /**
     * Delta of the current tick. render reuses it to age effects and popups, and renderFrame sets
     * it to 0 so that a redraw ages neither.
     */
    public static int frameDelta;
    /**
     * Running sum of every delta. Its low bits pace blinking prompts and the sine bob of the menu
     * arrows.
     */
    private static int totalTicks;
    /**
     * Pixel offset for the sliding phrase-35 text of states 5 and 6. It grows toward halfHeight
     * while the state-5 band opens and then shrinks to letterAHeight, stepping by scroll / 16 but
     * never by less than 1.
     */
    private static int scroll = 0;
    /**
     * Fixed-point sizes, pixels shifted left 10: scrollPos wraps at worldHeight, spawnEntities
     * adds 16384 to fractions of worldWidth, and particles placed across worldWidth are drawn
     * after a shift right by 10.
     */
    public static int worldWidth;
    public static int worldHeight;

    /**
     * Public 22-value rows that are not read within this class. hitSparks differs from this row
     * only in its second value (2 instead of 1) and in using ±4000 where this row has ±2500.
     */
    public static final int[] dyingSmoke = {
            0, 1, 0, 0, 500, 0, -1,
            0, 0, 0, 0, -2500, -2500,
            2500, 2500, 400, 600, 0,
            0, 950, 0, 0
    };
    /**
     * The three killBurst rows are identical except for the sixth value, which is 0, 2 and 3 in
     * turn, and all three use ±10000 where hitSparks uses ±4000.
     */
    public static final int[] hitSparks, killBurstRow0, killBurstRow2, killBurstRow3;

    static {
        hitSparks = new int[]{0, 2, 0, 0, 500, 0, -1, 0, 0, 0, 0, -4000, -4000, 4000, 4000, 400, 500, 0, 0, 950, 0, 0};
        killBurstRow0 = new int[]{32, 1, 0, 0, 600, 0, -1, 0, 0, 0, 0, -10000, -10000, 10000, 10000, 600, 600, 0, 0, 950, 0, 0};
        killBurstRow2 = new int[]{32, 1, 0, 0, 600, 2, -1, 0, 0, 0, 0, -10000, -10000, 10000, 10000, 600, 600, 0, 0, 950, 0, 0};
        killBurstRow3 = new int[]{32, 1, 0, 0, 600, 3, -1, 0, 0, 0, 0, -10000, -10000, 10000, 10000, 600, 600, 0, 0, 950, 0, 0};
    }
    /**
     * Sheet names looked up by index. Index 0 feeds sprites[0], 1 bullSprite, 2, 33 and 34 the
     * ground sheet for each stage group, 3 the explosion sheet, 5 to 7 the effect and blue sheets,
     * 9 sprites[24], 10 arrowSprite, and 32 or 37 the two HUD sheets. Enemy sheets are reached
     * through spriteIds.
     */
    public static final String[] spriteNames = {
            "HERO",
            "BULL",
            "GND0",
            "EXP2",
            "EXP3",
            "EFX0",
            "EFX1",
            "BLUE",
            "SMOK",
            "PWUP",
            "ARRW",
            "ENM0",
            "ENM1",
            "ENM2",
            "ENM3",
            "UFO_",
            "HELI",
            "MINE",
            "BUN0",
            "BUN1",
            "BUN2",
            "ROTT",
            "SAMS",
            "CRIC",
            "BUN3",
            "SILO",
            "MECH",
            "FACT",
            "SUB_",
            "HAND",
            "CRAB",
            "TANK",
            "LIF0",
            "GND1",
            "GND2",
            "SAM2",
            "HER1",
            "LIF1",
            "STAR",
            "STMP"
    };
    /**
     * Maps a sprite slot (an enemy type plus one, built in load step 3) to an index in
     * spriteNames, so slot 1 loads spriteNames[11]. Slots 0, 24 and 25 hold -1: steps 5 and 12
     * fill slots 0 and 24 directly, and step 3 never produces a slot above 22.
     */
    private static final int[] spriteIds = {
            -1,
            11,
            12,
            14,
            16,
            13,
            18,
            19,
            20,
            15,
            23,
            17,
            26,
            24,
            21,
            35,
            22,
            25,
            28,
            27,
            30,
            31,
            29,
            29,
            -1,
            -1
    };
    /**
     * Distinct sprite slots the current level needs. Load step 3 fills it, step 10 walks it with
     * slotIndex, and step 4 frees every sheet whose slot is missing from it.
     */
    private static int[] unlockedSlots;
    private static int slotIndex;
    /**
     * The two HUD sheets are built from one name with variants 0 and 1. The state-13 exit may
     * rebuild them from spriteNames[37].
     */
    private static SpriteSheet hudLeft;
    private static SpriteSheet hudRight;
    /**
     * Ground tile sheet. Load step 7 rebuilds it on every stage load, because the spriteNames
     * entry it tests is never null.
     */
    private static SpriteSheet stageSprite;
    public static SpriteSheet bullSprite;
    public static SpriteSheet arrowSprite;
    public static SpriteSheet explosionSprite;
    /**
     * Load step 11 points this at the same sheet object as explosionSprite when nothing has set it
     * first.
     */
    public static SpriteSheet explosionAlt;
    public static SpriteSheet effectSprite;
    public static SpriteSheet effectSpriteAlt;
    public static SpriteSheet blueSprite;
    private static SpriteSheet rightPanelSprite;
    private static SpriteSheet leftPanelSprite;
    public static SpriteSheet smokeSprite;
    /**
     * 41 sheets indexed by sprite slot. Slot 0 is the player sheet from load step 5, slot 24 is
     * the power-up sheet from step 12 that the HUD charge meter draws, and slots 1 to 22 are enemy
     * sheets from step 10.
     */
    public static SpriteSheet[] sprites;
    /**
     * Flags flipped only by the options list in drawOptions.
     */
    public static boolean powerShots;
    public static boolean autoMissiles;
    public static boolean godMode;
    /**
     * Screen state as handled here: 10 loading, 7 stage intro, 0 play, 5 and 6 the phrase-35
     * screens, 8 results, 9 ending text, 1 menu, 2 scrolling text, 3 two-row confirm menu, 12
     * locked-stage message, 13 two-card screen, 254 options list. The static block starts it at
     * -1.
     */
    public static int state;
    /**
     * Sum of deltas since the last setState. Every timed fade, band and reveal in render reads it.
     */
    private static int stateTicks;
    /**
     * State and elapsed ticks kept by openMenu and restored by closeMenu, so a paused state
     * resumes at the same moment.
     */
    private static int savedState;
    private static int savedStateTicks;
    /**
     * Sums delta once the pool is empty at level end. The first such tick hurts all enemies, and
     * passing 1000 moves to state 8.
     */
    private int endTimer = 0;
    /**
     * Packed spawn entries for the loaded stage. spawnEntities consumes them strictly in order, so
     * an entry whose row has not yet been reached holds back every entry after it.
     */
    private long[] levelData;
    /**
     * Index of the next entry in levelData; load step 1 rewinds it to 0.
     */
    private int levelIndex = 0;
    /**
     * Tells load step 1 what to do with progress: 1 restores from the save, 2 saves the current
     * progress, 3 starts the picked stage with starting upgrades, and 0 does nothing. Step 1
     * clears it after use.
     */
    private static int loadMode;
    /**
     * Next loading step, run by tick while state is 10. Steps run in numeric order, except step
     * 10, which repeats once per listed slot.
     */
    private static int loadStep;
    /**
     * Pixel width of the filled part of the loading bar drawn in state 10.
     */
    private static int loadBarWidth;
    /**
     * Track numbers chosen by load step 14 and by the state-13 exit: stages up to 2 use 2 and 5,
     * stages up to 5 use 3 and 5, and stages up to 8 use 4 and 6.
     */
    private static int stageMusic;
    public static int bossMusic;
    /**
     * Highlighted card on the state-13 screen (0 or 1), and whether that screen is still pending.
     * restartLevel sets menuOpen true, and leaving state 13 sets it false.
     */
    private static int menuIndex;
    public static boolean menuOpen;
    /**
     * Vertical offsets of the two card pictures on the state-13 screen. A value at or below -500
     * marks the card that was chosen.
     */
    private static int leftPanelX, rightPanelX;
    /**
     * Animation frames of the two card pictures. Each frame the highlighted one toggles between 2
     * and 3 or between 3 and 4.
     */
    private int leftFrame = 4;
    private int rightFrame = 4;
    private boolean menuBlink = false;
    /**
     * Counts down by delta during play. While it is positive, render blinks phrase 65 across the
     * middle of the screen.
     */
    public static int flashTimer;
    public static boolean chargeAvailable;
    /**
     * Ending picture, loaded from the END0 image on the first state-9 frame and dropped when the
     * ending text finishes.
     */
    private Image endImage;
    /**
     * Arguments passed to GameCanvas.drawHud after each render. overlayEnabled is false only
     * inside renderFrame, so a frozen redraw adds no overlay.
     */
    private static int overlayIndex;
    private static int overlayStyle;
    private static boolean overlayEnabled;
    /**
     * Horizontal parallax shift in pixels, at most 16, opposite to the player's x. showPopup and
     * the play drawing add it so that world drawings stay aligned.
     */
    public static int cameraX;
    private static int scrollFrac;
    /**
     * Once the level runs out of entries or reaches blank map, levelEnded freezes the map.
     * endColumn then holds the row index at the top at that moment, and that row is drawn for
     * every row.
     */
    private static boolean levelEnded;
    private static int endColumn;
    /**
     * 16 falling particles in fixed point. A speed of 0 marks a free slot that respawnParticle may
     * reuse.
     */
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleSpeed;
    private static int[] particleFrame;
    /**
     * 16 floating text popups stored at world positions. Each timer counts down from 1000, and 0
     * means the slot is free.
     */
    private static int[] popupX;
    private static int[] popupY;
    private static int[] popupTimer;
    private static String[] popupText;

    /**
     * 32 effect slots of five ints each: x, y, elapsed time, animation row (negative means free)
     * and a serial number taken from effectCounter. effectSprites holds the sheet for each slot.
     */
    private static final int[][] effectSlots;
    private static final SpriteSheet[] effectSprites;
    private static int effectCounter;
    /**
     * Menu panel rectangle computed by buildMenu for the pause menu and reused by drawMenus.
     */
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Phrase ids of the current menu rows, at most 6, of which menuCount are used. In state 254,
     * menuCount instead holds the stage number chosen on the options list.
     */
    private static int[] menuItems;
    private static int menuCursor;
    private static int menuCount;
    private int[] starAngles = new int[5];
    private int[] starSpeeds = new int[5];
    /**
     * Five-colour sets for charged beams. The chosen set is copied to colorsActive by reference;
     * the drawing reads index 0 for the glowing core and index 2 for sparks and bolts.
     */
    private static int[] colorsTier1;
    private static int[] colorsBase;
    private static int[] colorsTier2;
    private static int[] colorsTier3;
    private static int[] colorsActive;
    /**
     * Up to 20 beam sparks in fixed point. trailX/Y is the spark, trailPrevX/Y is the beam tip it
     * is pulled toward, and trailActive marks a slot in use.
     */
    private int[] trailX = new int[20];
    private int[] trailY = new int[20];
    private int[] trailPrevX = new int[20];
    private int[] trailPrevY = new int[20];
    private boolean[] trailActive = new boolean[20];
    /**
     * Boss bar size, fixed when the class initialises: half the screen width wide and a third of
     * an eighth of the width tall.
     */
    private static final int barWidth;
    private static final int barHeight;
    /**
     * While positive, it counts down by frameDelta, and the HUD alternates between the two HUD
     * sheets every 256 units.
     */
    public static int warningTimer;
    /**
     * sideBarOpen and fadeOut request the charge meter and the lives box. The matching slides are
     * fixed-point pixel drops (102400 is 100 px down) that ease to 0 when requested and accelerate
     * back out otherwise.
     */
    private static boolean sideBarOpen;
    public static boolean fadeOut;
    private static int sideBarSlide;
    private static int topBarSlide;
    /**
     * Fixed-point upward offset of the boss label and bar; 0 means fully shown.
     */
    private static int bossBarSlide;
    /**
     * Score as eight zero-padded digits. The play render refreshes it, and drawMenus draws it on
     * the menu screens.
     */
    private String hudText;
    /**
     * Tile indices stored as [column][row]. Row 0 is the top of the map, and play starts at the
     * bottom.
     */
    private byte[][] levelMap;
    /**
     * Current stage. previousStage lets load step 2 skip rereading the map when the stage has not
     * changed.
     */
    public static int stageNumber;
    public static int previousStage;
    private int mapRows;
    private int mapCols;
    /**
     * Scroll speed in fixed point. scale eases toward scaleTarget every play tick, scaleRest is
     * the speed restored when the fast-scroll key is released, and baseScale (half the default
     * 204800) is used once the last entry is spent.
     */
    private static int baseScale;
    public static int scaleTarget;
    public static int scale;
    public static int scaleRest;
    /**
     * Fixed-point distance scrolled in the last tick, (scale >> 10) * delta.
     */
    public static int scrollStep;
    /**
     * Fixed-point map height minus one row. scrollPos counts down from just below it and wraps by
     * adding it back.
     */
    private static int scrollMax;
    public static int scrollPos;
    /**
     * scrollPos in pixels. render draws map rows up to this value, so it is the lower edge of the
     * drawn map, and spawn rows are measured from it.
     */
    private static int viewY;

    /**
     * Builds the instance and binds it to the canvas. The constructor has already entered loading
     * state 10 by then.
     */
    public static final GameScreen create(final GameCanvas canvas) {
        (GameScreen.instance = new GameScreen()).canvas = canvas;
        return GameScreen.instance;
    }

    /**
     * Picks the load mode from the game flags before load step 0: infiniteLives restores the save,
     * and a picked stage starts fresh. Otherwise loadMode keeps its current value.
     */
    private GameScreen() {
        Game.mode = 1;
        if (Game.infiniteLives) {
            GameScreen.loadMode = 1;
        } else if (Game.selectedStage >= 0) {
            GameScreen.loadMode = 3;
        }
        GameScreen.loadStep = 0;
        setState(10);
    }

    /**
     * Switches state and restarts stateTicks. State 254 resets the options cursor, seeds the stage
     * picker with the current stage and drops pending key presses; state 1 rebuilds the pause
     * menu. Unlike openMenu, it keeps no record of the previous state.
     */
    public static final void setState(final int newState) {
        GameScreen.state = newState;
        GameScreen.stateTicks = 0;
        if (newState == 254) {
            GameScreen.menuCursor = 0;
            GameScreen.menuCount = GameScreen.stageNumber;
            GameCanvas.pressedKeys = 0;
            return;
        }
        if (newState == 1) {
            buildMenu(false);
        }
    }

    /**
     * Stops sound, builds the pause menu and switches to state 1. It keeps the old state and its
     * ticks so that closeMenu returns to the same moment.
     */
    public static final void openMenu(final int source) {
        Game.stopSound();
        buildMenu(false);
        GameScreen.savedState = GameScreen.state;
        GameScreen.savedStateTicks = GameScreen.stateTicks;
        GameScreen.state = 1;
        GameScreen.stateTicks = 0;
    }

    /**
     * Returns to the state saved by openMenu. When leaving state 1, sound restarts with the last
     * track if that track's number is below 7.
     */
    private static void closeMenu() {
        if (GameScreen.state == 1) {
            Game.stopSound();
            if (Game.lastSound < 7) {
                Game.queueSound(Game.lastSound, true);
            }
        }
        GameScreen.state = GameScreen.savedState;
        GameScreen.stateTicks = GameScreen.savedStateTicks;
    }

    /**
     * Advances one frame of logic by delta. Play states scroll, update actors and spawn entries,
     * while state 10 runs one load step per call. Any exception is printed and swallowed, so a
     * failing step leaves loadStep unchanged and runs again next tick.
     */
    public final void tick(final int delta) {
        try {
            GameScreen.frameDelta = delta;
            GameScreen.totalTicks += delta;
            GameScreen.stateTicks += delta;
            // States 0, 5, 7, 8 and 9 share the scrolling scene. The menu key opens the pause menu
            // from all of them except 5.
            if (GameScreen.state == 0 || GameScreen.state == 8 || GameScreen.state == 7 || GameScreen.state == 5 || GameScreen.state == 9) {
                if (GameCanvas.consumeKey(128) && GameScreen.state != 5) {
                    openMenu(1);
                }
                // Speeding up: the step is (scale + 1024) >> 4, so it grows with the current
                // speed, and the result is clamped at the target. Scale 204800, target 409600 and
                // delta 16 give a step of 12864 and a new scale of 217664.
                if (GameScreen.scaleTarget > GameScreen.scale) {
                    int step = GameScreen.scaleTarget - (GameScreen.scaleTarget - GameScreen.scale) + 1024 >> 4;
                    if ((GameScreen.scale += step * delta >> 4) > GameScreen.scaleTarget) {
                        GameScreen.scale = GameScreen.scaleTarget;
                    }
                } else {
                    // Slowing down or holding: a 32nd of the remaining gap for every 16 units of
                    // delta. From 409600 toward 204800 with delta 16, the scale falls by 6400.
                    int step = GameScreen.scaleTarget - GameScreen.scale >> 5;
                    GameScreen.scale += step * delta >> 4;
                }
                // Whole speed units times delta. At the default 204800 and a delta of 16, this is
                // 3200, a little over 3 pixels of scroll.
                GameScreen.scrollStep = (GameScreen.scale >> 10) * delta;
                // The first drawn row is (scrollPos - worldHeight) / 32768. Jumping back by the
                // full map height before scrollPos drops under worldHeight keeps that row
                // non-negative.
                if ((GameScreen.scrollPos -= GameScreen.scrollStep) < GameScreen.worldHeight) {
                    GameScreen.scrollPos += GameScreen.scrollMax;
                }
                GameScreen.viewY = GameScreen.scrollPos >> 10;
                // With fast scrolling enabled, holding key 256 doubles the default target to
                // 409600, and releasing it restores scaleRest.
                if (Game.fastScrollEnabled && GameCanvas.isKeyHeld(256)) {
                    GameScreen.scaleTarget = 409600;
                } else if (Game.fastScrollEnabled) {
                    GameScreen.scaleTarget = GameScreen.scaleRest;
                }
                // Actors move before new entries spawn, so a freshly spawned actor first moves on
                // the next tick.
                Actor.updateAll(delta);
                final boolean levelDone = this.spawnEntities();
                Game.updateParticles(delta, 0, 0);
                if (GameScreen.flashTimer > 0) {
                    GameScreen.flashTimer -= delta;
                }
                // Level end requires both that spawnEntities reports no entries left and that the
                // state is 0.
                if (levelDone && GameScreen.state == 0) {
                    // wait until every pooled actor is gone before finishing the level
                    int slot = 50;
                    // Checks pool slots 49 down to 1; slot 0 is not part of the check, and any
                    // active slot postpones the end to a later tick.
                    while (--slot > 0) {
                        if (Actor.pool[slot].active != 0) {
                            return;
                        }
                    }
                    // Slows the scroll to baseScale for the ending.
                    GameScreen.scaleRest = (GameScreen.scaleTarget = GameScreen.baseScale);
                    // Runs only on the first tick of the end delay, while endTimer is still 0.
                    if (this.endTimer == 0) {
                        Actor.hurtAllEnemies();
                    }
                    this.endTimer += delta;
                    if (this.endTimer > 1000) {
                        this.endTimer = 0;
                        Game.scrollOffset = 0;
                        Game.stopSound();
                        Game.queueSound(7, true);
                        setState(8);
                    }
                }
                // Results can be left only after 8000 ticks, and any key in the low 17 bits
                // counts.
                if (GameScreen.state == 8 && GameScreen.stateTicks > 8000 && GameCanvas.isKeyHeld(131071)) {
                    // Stages run up to 8. Beyond that the ending (state 9) starts, and the stage
                    // number is stepped back to 8, the value render uses to pick the stage title.
                    if (++GameScreen.stageNumber <= 8) {
                        Game.selectedStage = -1;
                        Game.stopSound();
                        enterStage(GameScreen.stageNumber);
                    } else {
                        Game.scrollOffset = 0;
                        GameScreen.state = 9;
                        Game.stopSound();
                        Game.queueSound(9, true);
                        --GameScreen.stageNumber;
                    }
                }
                if (GameScreen.state == 9) {
                    Game.updateScroll(delta);
                }
                return;
            }
            // Loading: each tick runs the step for loadStep, updates the bar and advances
            // loadStep. The order matters: step 2 loads the entries that step 3 scans, step 3
            // lists the slots that step 4 keeps and step 10 loads, and step 14 ends loading.
            if (GameScreen.state == 10) {
                GameScreen.overlayIndex = -1;
                GameScreen.overlayStyle = -1;
                // Step 0 waits 300 ms after stopping sound, then resets particles, the actor pool
                // and the tables, and sets all three scroll speeds to the default 204800.
                if (GameScreen.loadStep == 0) {
                    Game.stopSound();
                    try {
                        Thread.sleep(300L);
                    } catch (Exception ex) {
                    }
                    // Star angles come out as 0, 90, 180, 270 and 0 degrees, each with speed 15.
                    int angle = 0;
                    for (int star = 0; star < 5; ++star) {
                        angle %= 360;
                        this.starAngles[star] = angle;
                        angle += 90;
                        this.starSpeeds[star] = 15;
                    }
                    Game.resetParticles();
                    Actor.initPool();
                    Actor.initTables();
                    Actor.current = null;
                    GameScreen.scaleTarget = 204800;
                    GameScreen.scale = 204800;
                    GameScreen.scaleRest = 204800;
                    Game.mode = 2;
                    // The 41-slot sheet table survives stage changes; only step 4 empties its
                    // slots.
                    if (GameScreen.sprites == null) {
                        GameScreen.sprites = new SpriteSheet[41];
                    }
                } else if (GameScreen.loadStep == 5) {
                    // Step 5 rebuilds the player sheet in slot 0 on every load.
                    GameScreen.sprites[0] = new SpriteSheet(GameScreen.spriteNames[0]);
                } else if (GameScreen.loadStep == 6) {
                    if (GameScreen.bullSprite == null) {
                        GameScreen.bullSprite = new SpriteSheet(GameScreen.spriteNames[1]);
                    }
                } else if (GameScreen.loadStep == 7) {
                    // Step 7 picks the ground sheet by stage: up to stage 2 it uses
                    // spriteNames[2], up to 5 it uses [33], and up to 8 it uses [34]. Any other
                    // stage number falls back to [2].
                    int groundIndex = 2;
                    if (GameScreen.stageNumber <= 2) {
                        groundIndex = 2;
                    } else if (GameScreen.stageNumber <= 5) {
                        groundIndex = 33;
                    } else if (GameScreen.stageNumber <= 8) {
                        groundIndex = 34;
                    }
                    if (GameScreen.stageSprite == null) {
                        GameScreen.stageSprite = new SpriteSheet(GameScreen.spriteNames[groundIndex]);
                    } else if (null != GameScreen.spriteNames[groundIndex]) {
                        GameScreen.stageSprite = new SpriteSheet(GameScreen.spriteNames[groundIndex]);
                    }
                } else if (GameScreen.loadStep == 8) {
                    // Step 8 loads the three effect sheets once and keeps them across stages.
                    if (GameScreen.effectSprite == null) {
                        GameScreen.effectSprite = new SpriteSheet(GameScreen.spriteNames[5]);
                    }
                    if (GameScreen.effectSpriteAlt == null) {
                        GameScreen.effectSpriteAlt = new SpriteSheet(GameScreen.spriteNames[6]);
                    }
                    if (GameScreen.blueSprite == null) {
                        GameScreen.blueSprite = new SpriteSheet(GameScreen.spriteNames[7]);
                    }
                } else if (GameScreen.loadStep == 3) {
                    // collect the distinct enemy types used by the level
                    final long[] entries = new long[this.levelData.length];
                    int typeCount = 0;
                    // Works on a copy because the scan zeroes entries, and levelData must stay
                    // intact for spawnEntities.
                    System.arraycopy(this.levelData, 0, entries, 0, this.levelData.length);
                    // Scans from the end. Entries whose type (low 5 bits) is above 22 are cleared,
                    // and for each kept entry every earlier entry with the same type or a type
                    // above 22 is cleared, so one entry per type survives. Types 4, 1, 4, 30 leave
                    // only the second and third entries.
                    for (int j = entries.length; --j >= 0; ) {
                        if (entries[j] != 0L) {
                            final int type = (int) (entries[j] & 0x1FL);
                            if (type > 22) {
                                entries[j] = 0L;
                            } else {
                                for (int k = j; --k >= 0; ) {
                                    final int otherType = (int) (entries[k] & 0x1FL);
                                    if (type == otherType || otherType > 22) {
                                        entries[k] = 0L;
                                    }
                                }
                            }
                        }
                    }
                    // Counts the survivors so that unlockedSlots is sized exactly.
                    for (int l = entries.length; --l >= 0; ) {
                        if (entries[l] != 0L) {
                            ++typeCount;
                        }
                    }
                    GameScreen.unlockedSlots = new int[typeCount];
                    int filled = 0;
                    // Fills from the end, storing type plus one, so the example above yields slots
                    // 5 and then 2.
                    for (int m = entries.length; --m >= 0; ) {
                        if (entries[m] != 0L) {
                            int type = (int) (entries[m] & 0x1FL);
                            if (type <= 22) {
                                // Type 22 would give slot 23 and is folded onto slot 22, the slot
                                // type 21 also gives. Slot 22 may then appear twice, which step 10
                                // tolerates because it skips sheets that are already loaded.
                                if (type + 1 == 23) {
                                    type = 21;
                                }
                                GameScreen.unlockedSlots[filled] = type + 1;
                                ++filled;
                            }
                        }
                    }
                    GameScreen.slotIndex = 0;
                } else if (GameScreen.loadStep == 10) {
                    // Step 10 loads the sheet for one listed slot per call through spriteIds and
                    // skips slots that are already loaded.
                    if (GameScreen.sprites[GameScreen.unlockedSlots[GameScreen.slotIndex]] == null) {
                        int variant = 0;
                        // Three slots switch to sheet variant 1 from a given stage on: slot 3 from
                        // stage 6, slot 4 from stage 5 and slot 6 from stage 3.
                        if (GameScreen.unlockedSlots[GameScreen.slotIndex] == 3 && GameScreen.stageNumber >= 6) {
                            variant = 1;
                        }
                        if (GameScreen.unlockedSlots[GameScreen.slotIndex] == 4 && GameScreen.stageNumber >= 5) {
                            variant = 1;
                        }
                        if (GameScreen.unlockedSlots[GameScreen.slotIndex] == 6 && GameScreen.stageNumber >= 3) {
                            variant = 1;
                        }
                        GameScreen.sprites[GameScreen.unlockedSlots[GameScreen.slotIndex]] = new SpriteSheet(GameScreen.spriteNames[GameScreen.spriteIds[GameScreen.unlockedSlots[GameScreen.slotIndex]]], variant);
                    }
                    // Undoing the shared increment below makes step 10 run again until every
                    // listed slot is done; with 3 slots it runs on three ticks.
                    if (++GameScreen.slotIndex < GameScreen.unlockedSlots.length) {
                        --GameScreen.loadStep;
                    }
                } else if (GameScreen.loadStep == 4) {
                    // Step 4 frees the sheets in slots 40 down to 1 that the level does not list,
                    // except slot 24.
                    for (int slot = GameScreen.sprites.length; --slot >= 1; ) {
                        boolean used = false;
                        for (int k = GameScreen.unlockedSlots.length; --k >= 0; ) {
                            if (GameScreen.unlockedSlots[k] == slot) {
                                used = true;
                            }
                        }
                        // Slots 3, 4 and 6 are also freed at the stage where their variant changes
                        // (6, 5 and 3), at stage 0, and whenever a stage was picked or
                        // infiniteLives is set. If the level lists them, step 10 then reloads them
                        // with the variant that matches the stage.
                        if ((slot == 6 && GameScreen.stageNumber == 3) || (slot == 6 && Game.selectedStage >= 0) || (slot == 6 && Game.infiniteLives) || (slot == 6 && GameScreen.stageNumber == 0)) {
                            used = false;
                        }
                        if ((slot == 4 && GameScreen.stageNumber == 5) || (slot == 4 && Game.selectedStage >= 0) || (slot == 4 && Game.infiniteLives) || (slot == 4 && GameScreen.stageNumber == 0)) {
                            used = false;
                        }
                        if ((slot == 3 && GameScreen.stageNumber == 6) || (slot == 3 && Game.selectedStage >= 0) || (slot == 3 && Game.infiniteLives) || (slot == 3 && GameScreen.stageNumber == 0)) {
                            used = false;
                        }
                        if (!used && GameScreen.sprites[slot] != null && slot != 24) {
                            GameScreen.sprites[slot] = null;
                        }
                    }
                    // Asks the VM to collect the released sheets before the loads that follow.
                    System.gc();
                } else if (GameScreen.loadStep == 12) {
                    // Step 12 loads the power-up sheet into slot 24, which the HUD charge meter
                    // reads every play frame.
                    if (GameScreen.sprites[24] == null) {
                        GameScreen.sprites[24] = new SpriteSheet(GameScreen.spriteNames[9]);
                    }
                } else if (GameScreen.loadStep == 11) {
                    // Step 11 loads the explosion sheet and, if explosionAlt is still null, points
                    // it at the same object.
                    if (GameScreen.explosionSprite == null) {
                        GameScreen.explosionSprite = new SpriteSheet(GameScreen.spriteNames[3]);
                    }
                    if (GameScreen.explosionAlt == null) {
                        GameScreen.explosionAlt = GameScreen.explosionSprite;
                    }
                } else if (GameScreen.loadStep == 13) {
                    if (GameScreen.arrowSprite == null) {
                        GameScreen.arrowSprite = new SpriteSheet(GameScreen.spriteNames[10]);
                    }
                } else if (GameScreen.loadStep == 9) {
                    // Step 9 builds the two HUD sheets from spriteNames[32] with variants 0 and 1,
                    // unless an earlier load or the state-13 exit already set them.
                    if (GameScreen.hudLeft == null) {
                        GameScreen.hudLeft = new SpriteSheet(GameScreen.spriteNames[32], 0);
                    }
                    if (GameScreen.hudRight == null) {
                        GameScreen.hudRight = new SpriteSheet(GameScreen.spriteNames[32], 1);
                    }
                } else if (GameScreen.loadStep == 14) {
                    // Step 14 finishes: frames and the player are reset, and loadStep returns to
                    // 0. The shared increment below then makes it 1, and enterStage sets it to 0
                    // again before the next load.
                    Actor.loadFrames();
                    Actor.resetPlayer();
                    Actor.current = null;
                    GameScreen.loadStep = 0;
                    // A picked stage above 0 places two random pickups per earlier stage, 64 px
                    // left and right of centre, in rows 32 px apart. Stage 3 gives six pickups at
                    // screenHeight - 160, - 192 and - 224.
                    if (Game.selectedStage > 0) {
                        for (int row = 0; row < GameScreen.stageNumber; ++row) {
                            Actor.spawnPickup(Game.randomRange(0, 3), Game.halfWidth - 64, Game.screenHeight - 32 * (row + 1) - 128);
                            Actor.spawnPickup(Game.randomRange(0, 3), Game.halfWidth + 64, Game.screenHeight - 32 * (row + 1) - 128);
                        }
                    }
                    // Ends at 240, which is 200 raised by 20 percent.
                    Actor.playerSpeed = 200;
                    Actor.playerSpeed = 200 * 120 / 100;
                    // Track 3 is queued first. Then stageMusic is set by stage group, to 2 up to
                    // stage 2, 3 up to stage 5 and 4 up to stage 8, with boss tracks 5, 5 and 6,
                    // and that track is queued too.
                    GameScreen.stageMusic = 3;
                    GameScreen.bossMusic = 5;
                    Game.queueSound(GameScreen.stageMusic, true);
                    if (GameScreen.stageNumber <= 2) {
                        GameScreen.stageMusic = 2;
                        GameScreen.bossMusic = 5;
                    } else if (GameScreen.stageNumber <= 5) {
                        GameScreen.stageMusic = 3;
                        GameScreen.bossMusic = 5;
                    } else if (GameScreen.stageNumber <= 8) {
                        GameScreen.stageMusic = 4;
                        GameScreen.bossMusic = 6;
                    }
                    Game.queueSound(GameScreen.stageMusic, true);
                    // Loading ends in the state-7 stage intro.
                    setState(7);
                } else if (GameScreen.loadStep == 1) {
                    // Step 1 clears effects, popups and the actor pool, rewinds levelIndex, clears
                    // keys and applies loadMode.
                    buildMenu(false);
                    Game.clearParticles();
                    for (int slot = 32; --slot >= 0; ) {
                        GameScreen.effectSlots[slot][3] = -1;
                    }
                    for (int slot = 16; --slot >= 0; ) {
                        GameScreen.popupTimer[slot] = 0;
                    }
                    Actor.resetPool();
                    this.levelIndex = 0;
                    Actor.autoFire = true;
                    GameScreen.levelEnded = false;
                    GameCanvas.clearKeys(-1);
                    // Mode 1 restores the stage, lives and upgrades from the save, but it puts
                    // back the saveData[1] value that was held before loadSaveData ran.
                    if (GameScreen.loadMode == 1) {
                        final int soundSetting = Game.saveData[1];
                        Game.loadSaveData();
                        Game.saveData[1] = soundSetting;
                        GameScreen.stageNumber = Game.saveData[4];
                        Actor.lives = Game.saveData[14];
                        Actor.shotType = Game.saveData[9];
                        Actor.sideShotType = Game.saveData[10];
                        Actor.missileUpgrade = Game.saveData[11];
                        Actor.chargeUpgrade = Game.saveData[12];
                    } else if (GameScreen.loadMode == 2) {
                        saveProgress();
                    } else if (GameScreen.loadMode == 3) {
                        GameScreen.stageNumber = Game.selectedStage;
                        Actor.lives = Game.difficultyBonus[Game.saveData[3]];
                        Actor.shotType = 2;
                        Actor.sideShotType = 7;
                        Actor.missileUpgrade = 0;
                        Actor.chargeUpgrade = 0;
                        Game.saveData[13] = Game.difficultyShots[Game.saveData[3]];
                    }
                    // Consumed here, so later loads leave progress alone unless some caller sets a
                    // mode again.
                    GameScreen.loadMode = 0;
                    System.gc();
                } else if (GameScreen.loadStep == 2) {
                    // Step 2 reads the map and entries only when the stage differs from the one
                    // last read.
                    if (GameScreen.previousStage != GameScreen.stageNumber) {
                        this.loadLevel(GameScreen.stageNumber);
                    }
                    // Starts the view at the bottom of the map. With 100 rows, scrollMax is (3200
                    // - 32) << 10 = 3244032, scrollPos is one less, and viewY is 3167.
                    GameScreen.viewY = (GameScreen.scrollPos = (GameScreen.scrollMax = 32 * this.mapRows - 32 << 10) - 1) >> 10;
                }
                // Once step 3 has sized unlockedSlots, the bar fills in proportion to the steps
                // done out of the slot count plus 15. A 240 px screen with 5 slots, at step 10
                // with slotIndex 2, gives 190 * 12 / 20 = 114 px.
                if (GameScreen.loadStep > 3) {
                    GameScreen.loadBarWidth = (Game.screenWidth - 50) * (GameScreen.slotIndex + GameScreen.loadStep) / (GameScreen.unlockedSlots.length + 15);
                } else {
                    GameScreen.loadBarWidth = 2;
                }
                ++GameScreen.loadStep;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Consumes the level entries whose row the view has reached and creates actors for them. It
     * returns true only when every entry is used up, and false otherwise, even after spawning.
     * Entries on the same row are handled in one call through recursion, and a following entry
     * with a type above 23 (other than 31) is a drop marker for the actor spawned here.
     */
    private boolean spawnEntities() {
        if (this.levelIndex >= this.levelData.length) {
            return true;
        }
        // entry bits: type 0-4, param 5-8, mode 9-10, delay 11-18, count 19-31, column 32-40, row 41-63
        final long entry = this.levelData[this.levelIndex];
        // The shift and the division cancel, so triggerY is the 23-bit row field itself. Screens
        // under 320 px tall add 16.
        int triggerY = ((int) (entry >> 41 & 0x7FFFFFL) << 5) / 32;
        if (Game.screenHeight < 320) {
            triggerY += 16;
        }
        // The threshold viewY - screenHeight - 64 falls as the view scrolls, and the entry waits
        // until that threshold is at or below its row.
        if (GameScreen.viewY - Game.screenHeight - 64 > triggerY) {
            return false;
        }
        // offset is zero or negative, so spawnRow always equals the threshold line however late
        // the entry is met. viewY 3000 on a 320 px screen gives 2616, so an entry at row 2620
        // spawns at 2616.
        final int offset = GameScreen.viewY - Game.screenHeight - 64 - triggerY;
        // Type is stored minus one, and the delay field counts steps of 15.
        final int type = (int) (entry & 0x1FL) + 1;
        final int param = (int) (entry >> 5 & 0xFL);
        final int mode = (int) (entry >> 9 & 0x3L);
        final int delay = (int) (entry >> 11 & 0xFFL) * 15;
        final int count = (int) (entry >> 19 & 0x1FFFL);
        final int column = (int) (entry >> 32 & 0x1FFL);
        int drop = 0;
        // Type 31 changes the speed instead of spawning: target and rest speed become count *
        // 2048, so count 100 gives the default 204800.
        if (type == 31) {
            GameScreen.scaleRest = (GameScreen.scaleTarget = (count << 1 << 10 << 5) / 32);
            ++this.levelIndex;
            return false;
        }
        // An entry of type 24 to 32 met on its own is skipped, and the next entry is processed in
        // its place.
        if (type > 23 && this.levelIndex + 1 < this.levelData.length) {
            ++this.levelIndex;
            this.spawnEntities();
            return false;
        }
        ++this.levelIndex;
        // Peeks at the following entry. A drop marker there (type above 23, not 31) gives drop =
        // type - 23 and is consumed along with this entry.
        if (this.levelIndex < this.levelData.length) {
            int nextType;
            if ((nextType = (int) (this.levelData[this.levelIndex] & 0x1FL) + 1) > 23 && nextType != 31) {
                drop = nextType - 23;
                ++this.levelIndex;
            }
            int nextY = ((int) (this.levelData[this.levelIndex] >> 41 & 0x7FFFFFL) << 5) / 32;
            if (Game.screenHeight < 320) {
                nextY += 16;
            }
            // An entry on the same row, after any marker, is spawned now by recursion instead of
            // on a later tick.
            if (triggerY == nextY) {
                this.spawnEntities();
            }
        }
        // The column field is used as a pixel x, since the shift and divide cancel. Both
        // coordinates go to the actors in fixed point.
        final int x = (column << 5) / 32;
        final int spawnRow = triggerY + offset;
        final int yFixed = spawnRow << 10;
        final int xFixed = x << 10;
        Actor actor = null;
        // Types 2, 10 and 4 spawn a chain at one point for each even k from count - 1 down to 1,
        // staggered by 300, 350 or 2000 per k. Count 5 gives type 2 two actors, at delay + 1200
        // and delay + 600, and a count of 2 or less gives none.
        if (type == 2) {
            int k = count;
            while (--k > 0) {
                if ((k & 1) == 0) {
                    actor = Actor.spawnEnemy(type, param, mode, delay + k * 300, xFixed, yFixed);
                }
            }
        } else if (type == 10) {
            int k = count;
            while (--k > 0) {
                if ((k & 1) == 0) {
                    actor = Actor.spawnEnemy(type, param, mode, delay + k * 350, xFixed, yFixed);
                }
            }
        } else if (type == 4) {
            int k = count;
            while (--k > 0) {
                if ((k & 1) == 0) {
                    actor = Actor.spawnEnemy(type, param, mode, delay + k * 2000, xFixed, yFixed);
                }
            }
        } else if (type == 1) {
            // Type 1 in modes 1 and 3 spawns count - 1 actors at one point, 400 apart in delay.
            if (mode != 0 && mode != 2) {
                int k = count;
                while (--k > 0) {
                    actor = Actor.spawnEnemy(type, param, mode, delay + k * 400, xFixed, yFixed);
                }
            } else {
                // Modes 0 and 2 read count as a formation. Count 0 spawns one actor at the entry,
                // counts 1 to 4 spawn actors at fixed sevenths of worldWidth plus 16384, and count
                // 5 spawns four actors at the entry 400 apart; any other count spawns nothing.
                switch (count) {
                    case 0: {
                        actor = Actor.spawnEnemy(type, param, mode, delay, xFixed, yFixed);
                        break;
                    }
                    // Three across at 1/7, 3/7 and 5/7, with the middle one spawned undelayed and
                    // holding the drop. A worldWidth of 245760 puts the left one at 35108 + 16384
                    // = 51492, about 50 px.
                    case 1: {
                        Actor.spawnEnemy(type, param, mode, delay + 400, GameScreen.worldWidth / 7 + 16384, yFixed);
                        actor = Actor.spawnEnemy(type, param, mode, delay, GameScreen.worldWidth / 7 * 3 + 16384, yFixed);
                        Actor.spawnEnemy(type, param, mode, delay + 400, GameScreen.worldWidth / 7 * 5 + 16384, yFixed);
                        break;
                    }
                    // The same three positions with no stagger.
                    case 2: {
                        Actor.spawnEnemy(type, param, mode, delay, GameScreen.worldWidth / 7 + 16384, yFixed);
                        actor = Actor.spawnEnemy(type, param, mode, delay, GameScreen.worldWidth / 7 * 3 + 16384, yFixed);
                        Actor.spawnEnemy(type, param, mode, delay, GameScreen.worldWidth / 7 * 5 + 16384, yFixed);
                        break;
                    }
                    // Right to left, with delays of 800, 400 and 0; the right-hand actor carries
                    // the drop.
                    case 3: {
                        Actor.spawnEnemy(type, param, mode, delay + 800, GameScreen.worldWidth / 7 + 16384, yFixed);
                        Actor.spawnEnemy(type, param, mode, delay + 400, GameScreen.worldWidth / 7 * 3 + 16384, yFixed);
                        actor = Actor.spawnEnemy(type, param, mode, delay, GameScreen.worldWidth / 7 * 5 + 16384, yFixed);
                        break;
                    }
                    // Four positions from 1/7 to 4/7, each 200 later than the one before.
                    case 4: {
                        actor = Actor.spawnEnemy(type, param, mode, delay, GameScreen.worldWidth / 7 + 16384, yFixed);
                        Actor.spawnEnemy(type, param, mode, delay + 200, (GameScreen.worldWidth / 7 << 1) + 16384, yFixed);
                        Actor.spawnEnemy(type, param, mode, delay + 400, GameScreen.worldWidth / 7 * 3 + 16384, yFixed);
                        Actor.spawnEnemy(type, param, mode, delay + 600, (GameScreen.worldWidth / 7 << 2) + 16384, yFixed);
                        break;
                    }
                    case 5: {
                        actor = Actor.spawnEnemy(type, param, mode, delay, xFixed, yFixed);
                        Actor.spawnEnemy(type, param, mode, delay + 400, xFixed, yFixed);
                        Actor.spawnEnemy(type, param, mode, delay + 800, xFixed, yFixed);
                        Actor.spawnEnemy(type, param, mode, delay + 1200, xFixed, yFixed);
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            actor = Actor.spawnEnemy(type, param, mode, delay, xFixed, yFixed);
        }
        // Only the actor held in actor gets the drop. Drop kind 4 also raises possibleScore by 250
        // times difficulty plus one, 750 at difficulty 2, so the results accuracy counts it.
        if (actor != null) {
            actor.dropKind = drop;
            if (drop == 4) {
                Game.possibleScore += 250 * (Game.saveData[3] + 1);
            }
        }
        return false;
    }

    /**
     * Draws the current state, and for several screens also reads keys and changes state. The play
     * states draw the scrolling scene, and the other states draw their own screens. The HUD
     * overlay follows unless renderFrame has disabled it or state 9 has just finished, and
     * exceptions are printed and swallowed.
     */
    public final void render(final Graphics graphics) {
        try {
            if (GameScreen.state != 0 && GameScreen.state != 8 && GameScreen.state != 7 && GameScreen.state != 5 && GameScreen.state != 9) {
                // State 12 shows phrase 124. After 2000 ticks, phrase 85 is visible whenever the
                // low 10 bits of totalTicks exceed 512, and any pressed key sends the canvas to
                // state 32.
                if (GameScreen.state == 12) {
                    Game.resetClip();
                    Game.fillBackground(0);
                    Game.setBank(Game.BANK_FIRST);
                    Game.setFrame(0);
                    Game.drawWrappedText(Game.getPhrase(124), 0, Game.quarterHeight, Game.screenWidth, Game.letterAHeight << 2, 0, 17);
                    if (GameScreen.stateTicks > 2000) {
                        if ((GameScreen.totalTicks & 0x3FF) > 512) {
                            Game.setBank(Game.BANK_SECOND);
                            Game.setFrame(1);
                            Game.drawParagraph(Game.getPhrase(85), 0, Game.halfHeight + Game.letterAHeight, Game.screenWidth, Game.letterAHeight << 1, 17);
                        }
                        if (GameCanvas.pressedKeys != 0) {
                            GameCanvas.pressedKeys = 0;
                            this.canvas.setState(32);
                        }
                    }
                } else if (GameScreen.state != 1 && GameScreen.state != 2 && GameScreen.state != 3) {
                    // State 6 shows two rows under the phrase-35 title, which slides up to
                    // letterAHeight, with phrase 91 and the value of saveData[13] shown above the
                    // rows.
                    if (GameScreen.state == 6) {
                        Game.resetClip();
                        Game.fillBackground(0);
                        GameScreen.overlayStyle = -1;
                        GameScreen.overlayIndex = 5;
                        Game.setBank(Game.BANK_FIRST);
                        int step;
                        if ((step = GameScreen.scroll >> 4) < 1) {
                            step = 1;
                        }
                        if ((GameScreen.scroll -= step) < Game.letterAHeight) {
                            GameScreen.scroll = Game.letterAHeight;
                        }
                        Game.drawText(Game.getPhrase(35), Game.halfWidth, GameScreen.scroll, 1);
                        int textY = Game.halfHeight - (Game.letterAHeight << 1);
                        Game.drawText(Game.getPhrase(91), Game.halfWidth, textY, 1);
                        textY += Game.letterAHeight;
                        Game.setBank(Game.BANK_SECOND);
                        Game.setFrame(1);
                        Game.drawText(Game.getPhrase(18) + Game.saveData[13], Game.halfWidth, textY, 1);
                        textY += Game.letterAHeight << 1;
                        Game.setBank(Game.BANK_SECOND);
                        // Centres the arrow frame vertically on the text line.
                        final int arrowOffset = Game.letterAHeight - MenuScreen.panelSprite.frameWidths[32] >> 1;
                        if (GameScreen.menuCursor == 0) {
                            Game.setFrame(1);
                            Game.drawText(Game.getPhrase(129), Game.halfWidth, textY, 1);
                            // Arrows sit 8 px beyond half the text width and bob by sin(totalTicks
                            // % 360) scaled by 4/1024.
                            final int arrowGap = (Game.measureText(Game.getPhrase(129)) >> 1) + 8 + (Game.sin(GameScreen.totalTicks % 360) << 2 >> 10);
                            MenuScreen.panelSprite.drawFrame(graphics, Game.halfWidth - arrowGap - MenuScreen.panelSprite.frameWidths[32] - (Game.letterSpacing >> 1), textY + arrowOffset, 32);
                            MenuScreen.panelSprite.drawFrame(graphics, Game.halfWidth + arrowGap, textY + arrowOffset, 33);
                            final int secondY = textY + (Game.letterAHeight + 2);
                            Game.setFrame(0);
                            Game.drawText(Game.getPhrase(68), Game.halfWidth, secondY, 1);
                        } else {
                            Game.setFrame(0);
                            Game.drawText(Game.getPhrase(129), Game.halfWidth, textY, 1);
                            final int secondY = textY + (Game.letterAHeight + 2);
                            Game.setFrame(1);
                            Game.drawText(Game.getPhrase(68), Game.halfWidth, secondY, 1);
                            final int arrowGap = (Game.measureText(Game.getPhrase(68)) >> 1) + 8 + (Game.sin(GameScreen.totalTicks % 360) << 2 >> 10);
                            MenuScreen.panelSprite.drawFrame(graphics, Game.halfWidth - arrowGap - MenuScreen.panelSprite.frameWidths[32] - (Game.letterSpacing >> 1), secondY + arrowOffset, 32);
                            MenuScreen.panelSprite.drawFrame(graphics, Game.halfWidth + arrowGap, secondY + arrowOffset, 33);
                        }
                        // There are only two rows, so up and down both toggle the cursor.
                        if (GameCanvas.consumeKey(GameCanvas.MOVE_UP) || GameCanvas.consumeKey(GameCanvas.MOVE_DOWN)) {
                            GameScreen.menuCursor = 1 - GameScreen.menuCursor;
                        }
                        // Row 0 saves and calls restartLevel, which itself lowers saveData[13].
                        // Row 1 lowers saveData[13], saves and leaves to canvas state 32.
                        if (GameCanvas.consumeKey(64) || GameCanvas.consumeKey(GameCanvas.FIRE)) {
                            if (GameScreen.menuCursor == 0) {
                                saveProgress();
                                this.restartLevel();
                            } else {
                                Game.saveData[13]--;
                                saveProgress();
                                this.canvas.setState(32);
                            }
                        }
                    } else if (GameScreen.state == 10) {
                        Game.resetClip();
                        Game.fillBackground(0);
                        Game.resetClip();
                        Game.drawTiled(0, Game.screenHeight - 60, Game.screenWidth, 18, MenuScreen.panelSprite, 4);
                        Game.resetClip();
                        Game.drawGradient(true, 0, Game.screenHeight - 60 + 4, Game.screenWidth, Game.screenHeight - (Game.screenHeight - 60), 2368822, 0);
                        MenuScreen.panelSprite.drawFrame(graphics, 32, Game.screenHeight - 60, 34);
                        Game.setBank(Game.BANK_FIRST);
                        Game.drawText(Game.getPhrase(61), 32, Game.screenHeight - 50, 0);
                        Game.resetClip();
                        graphics.setColor(0);
                        graphics.fillRect(32, Game.screenHeight - 30, Game.screenWidth - 50, 2);
                        graphics.setColor(12042183);
                        graphics.fillRect(32, Game.screenHeight - 30, GameScreen.loadBarWidth, 2);
                    } else if (GameScreen.state == 13) {
                        GameCanvas.consumeKey(GameCanvas.FIRE);
                        if (!GameScreen.menuOpen) {
                            if (GameScreen.menuIndex == 0) {
                                GameScreen.leftPanelX = -500;
                            } else {
                                GameScreen.rightPanelX = -500;
                            }
                        }
                        this.menuBlink = true;
                        GameCanvas.pressedKeys = 0;
                        if (this.menuBlink) {
                            GameScreen.leftPanelX = -500;
                            if (GameScreen.menuIndex == 0) {
                                GameScreen.leftPanelX -= 15;
                            } else {
                                GameScreen.rightPanelX -= 15;
                            }
                        }
                        if (GameScreen.leftPanelX > -500 && GameScreen.rightPanelX > -500) {
                            if (MenuScreen.secondarySprite == null) {
                                MenuScreen.secondarySprite = new SpriteSheet("MENU", 1);
                            }
                            Game.resetClip();
                            Game.fillBackground(3619395);
                            if ((GameCanvas.consumeKey(GameCanvas.MOVE_UP) || GameCanvas.consumeKey(GameCanvas.MOVE_DOWN)) && !this.menuBlink) {
                                if (GameScreen.menuIndex == 0) {
                                    GameScreen.menuIndex = 1;
                                } else {
                                    GameScreen.menuIndex = 0;
                                }
                            }
                            Game.resetClip();
                            Game.drawGradient(true, 0, 28, Game.screenWidth, Game.screenHeight, 2368822, 0);
                            Game.resetClip();
                            Game.drawTiled(0, 28, Game.screenWidth, 18, MenuScreen.panelSprite, 4);
                            MenuScreen.panelSprite.drawFrame(graphics, Game.halfWidth, 28, 34);
                            Game.setBank(Game.BANK_FIRST);
                            Game.drawText(Game.getPhrase(98), Game.halfWidth, 40, 17);
                            Game.resetClip();
                            if (GameScreen.menuIndex == 0) {
                                MenuScreen.drawPanelFrame(MenuScreen.secondarySprite, 8, GameCallbacks.RIGHT_CARD_Y, GameCallbacks.RIGHT_CARD_WIDTH, GameCallbacks.RIGHT_CARD_HEIGHT);
                                if (this.menuBlink && System.currentTimeMillis() % 30L >= 15L) {
                                    MenuScreen.drawPanelFrame(MenuScreen.secondarySprite, 8, 68, GameCallbacks.LEFT_CARD_WIDTH, GameCallbacks.LEFT_CARD_HEIGHT);
                                } else {
                                    MenuScreen.drawPanelFrame(MenuScreen.panelSprite, 8, 68, GameCallbacks.LEFT_CARD_WIDTH, GameCallbacks.LEFT_CARD_HEIGHT);
                                }
                            }
                            if (GameScreen.menuIndex == 1) {
                                MenuScreen.drawPanelFrame(MenuScreen.secondarySprite, 8, 68, GameCallbacks.LEFT_CARD_WIDTH, GameCallbacks.LEFT_CARD_HEIGHT);
                                if (this.menuBlink && System.currentTimeMillis() % 30L >= 15L) {
                                    MenuScreen.drawPanelFrame(MenuScreen.secondarySprite, 8, GameCallbacks.RIGHT_CARD_Y, GameCallbacks.RIGHT_CARD_WIDTH, GameCallbacks.RIGHT_CARD_HEIGHT);
                                } else {
                                    MenuScreen.drawPanelFrame(MenuScreen.panelSprite, 8, GameCallbacks.RIGHT_CARD_Y, GameCallbacks.RIGHT_CARD_WIDTH, GameCallbacks.RIGHT_CARD_HEIGHT);
                                }
                            }
                            Game.setBank(Game.BANK_SECOND);
                            Game.setFrame(0);
                            Game.drawParagraph(Game.getPhrase(100), -64, 76, GameCallbacks.LEFT_LABEL_WIDTH, 30, 2);
                            Game.drawParagraph(Game.getPhrase(102), GameCallbacks.RIGHT_LABEL_X, GameCallbacks.RIGHT_LABEL_Y, GameCallbacks.RIGHT_LABEL_WIDTH, 30, 0);
                            if (GameScreen.menuIndex == 0) {
                                // The other card's picture eases toward offset 16 by a fifth of
                                // the gap per frame.
                                GameScreen.rightPanelX += (16 - GameScreen.rightPanelX) / 5;
                                if (!this.menuBlink) {
                                    GameScreen.leftPanelX /= 3;
                                }
                                if (this.leftFrame == 3) {
                                    this.leftFrame = 2;
                                } else {
                                    this.leftFrame = 3;
                                }
                                this.rightFrame = 4;
                            }
                            if (GameScreen.menuIndex == 1) {
                                GameScreen.leftPanelX += 16 - GameScreen.leftPanelX >> 2;
                                if (!this.menuBlink) {
                                    GameScreen.rightPanelX /= 5;
                                }
                                if (this.rightFrame == 4) {
                                    this.rightFrame = 3;
                                } else {
                                    this.rightFrame = 4;
                                }
                                this.leftFrame = 4;
                            }
                            graphics.setClip(GameCallbacks.LEFT_VIEW_X, 84, GameCallbacks.LEFT_VIEW_WIDTH, GameCallbacks.LEFT_VIEW_HEIGHT);
                            graphics.setColor(64);
                            graphics.fillRoundRect(GameCallbacks.LEFT_VIEW_X, 84, GameCallbacks.LEFT_VIEW_WIDTH, GameCallbacks.LEFT_VIEW_HEIGHT, 10, 10);
                            ((SpriteSheet) null).drawFrame(graphics, GameCallbacks.LEFT_VIEW_X + (GameCallbacks.LEFT_VIEW_WIDTH >> 1), 84 + (GameCallbacks.LEFT_VIEW_HEIGHT >> 1) + GameScreen.leftPanelX, this.leftFrame, 2);
                            graphics.setClip(GameCallbacks.LEFT_VIEW_X, 84, GameCallbacks.LEFT_VIEW_WIDTH, GameCallbacks.LEFT_VIEW_HEIGHT);
                            drawRain(graphics);
                            graphics.setClip(24, GameCallbacks.RIGHT_VIEW_Y, GameCallbacks.RIGHT_VIEW_WIDTH, GameCallbacks.RIGHT_VIEW_HEIGHT);
                            graphics.setColor(64);
                            graphics.fillRoundRect(24, GameCallbacks.RIGHT_VIEW_Y, GameCallbacks.RIGHT_VIEW_WIDTH, GameCallbacks.RIGHT_VIEW_HEIGHT, 10, 10);
                            ((SpriteSheet) null).drawFrame(graphics, 24 + (GameCallbacks.RIGHT_VIEW_WIDTH >> 1), GameCallbacks.RIGHT_VIEW_Y + (GameCallbacks.RIGHT_VIEW_HEIGHT >> 1) + GameScreen.rightPanelX, this.rightFrame, 2);
                            graphics.setClip(24, GameCallbacks.RIGHT_VIEW_Y, GameCallbacks.RIGHT_VIEW_WIDTH, GameCallbacks.RIGHT_VIEW_HEIGHT);
                            drawRain(graphics);
                            GameScreen.overlayStyle = 4;
                            GameScreen.overlayIndex = -1;
                            if (GameCanvas.consumeKey(128)) {
                                Game.mode = 0;
                                this.canvas.setState(32);
                            }
                        } else {
                            if (GameScreen.leftPanelX <= -500) {
                                Actor.playerSpeed = 200;
                                GameScreen.sprites[0] = null;
                                GameScreen.leftPanelSprite = null;
                                GameScreen.hudLeft = new SpriteSheet(GameScreen.spriteNames[32], 0);
                                GameScreen.hudRight = new SpriteSheet(GameScreen.spriteNames[32], 1);
                            } else if (GameScreen.rightPanelX <= -500) {
                                Actor.playerSpeed = 225;
                                GameScreen.sprites[0] = null;
                                GameScreen.rightPanelSprite = null;
                                GameScreen.hudLeft = new SpriteSheet(GameScreen.spriteNames[37], 0);
                                GameScreen.hudRight = new SpriteSheet(GameScreen.spriteNames[37], 1);
                            }
                            GameScreen.menuOpen = false;
                            this.menuBlink = false;
                            GameScreen.leftPanelX = 0;
                            GameScreen.rightPanelX = 0;
                            Actor.extraFireDelay = -10;
                            MenuScreen.secondarySprite = null;
                            Actor.player.anim = GameScreen.sprites[0];
                            Actor.loadFrames();
                            // Stages 6 and above scatter all 16 particles across the world.
                            if (GameScreen.stageNumber >= 6) {
                                Game.resetClip();
                                scatterParticles();
                            }
                            if (GameScreen.stageNumber <= 2) {
                                GameScreen.stageMusic = 2;
                                GameScreen.bossMusic = 5;
                            } else if (GameScreen.stageNumber <= 5) {
                                GameScreen.stageMusic = 3;
                                GameScreen.bossMusic = 5;
                            } else if (GameScreen.stageNumber <= 8) {
                                GameScreen.stageMusic = 4;
                                GameScreen.bossMusic = 6;
                            }
                            Game.stopSound();
                            Game.queueSound(GameScreen.stageMusic, true);
                            setState(7);
                        }
                    } else if (GameScreen.state == 254) {
                        this.drawOptions(graphics);
                    }
                } else {
                    // The menu states draw the frozen play scene while stateTicks is still 0,
                    // before any tick has run in that state, and afterwards draw only the menu
                    // over it.
                    if (GameScreen.stateTicks == 0) {
                        renderFrame(graphics, 0);
                    }
                    this.drawMenus(graphics);
                }
            } else {
                // Play path shared by states 0, 5, 7, 8 and 9: map, actors, shots, particles,
                // effects, popups and HUD, followed by the state's own overlay.
                if (GameScreen.stageNumber >= 6) {
                    Game.resetClip();
                    Game.fillBackground(0);
                }
                // Tile rows are 32 px, 32768 in fixed point. With scrollPos 3000000 and
                // worldHeight 327680, rows 81 to 91 are drawn, starting 17 px above the top of the
                // screen.
                final int firstRow = (GameScreen.scrollPos - GameScreen.worldHeight) / 32768;
                final int lastRow = GameScreen.scrollPos / 32768 + 1;
                final int rowOffset = (GameScreen.scrollFrac = (GameScreen.scrollPos - GameScreen.worldHeight) % 32768) >> 10;
                int tileY = 0;
                // The shift is the player's x times 16 over the screen width, negated: x 120 on a
                // 240 px screen moves the world 8 px left.
                GameScreen.cameraX = -((Actor.player.x << 4) / Game.screenWidth);
                // Latched once per level. When the entries run out, or column 0 of the top row
                // holds tile 0, the map stops changing and the row index at that moment is drawn
                // for every row.
                if ((this.levelIndex >= this.levelData.length || this.levelMap[0][firstRow] == 0) && !GameScreen.levelEnded) {
                    GameScreen.levelEnded = true;
                    GameScreen.endColumn = firstRow;
                }
                // Each visible row draws mapCols tiles 32 px apart, shifted by the parallax.
                for (int row = firstRow; row < lastRow; ++row) {
                    int tileX = 0;
                    for (int col = 0; col < this.mapCols; ++col) {
                        if (GameScreen.levelEnded) {
                            GameScreen.stageSprite.drawFrame(graphics, tileX + GameScreen.cameraX, tileY - rowOffset, this.levelMap[col][GameScreen.endColumn]);
                        } else {
                            GameScreen.stageSprite.drawFrame(graphics, tileX + GameScreen.cameraX, tileY - rowOffset, this.levelMap[col][row]);
                        }
                        tileX += 32;
                    }
                    tileY += 32;
                }
                // Pooled actors in slots 49 to 1 are drawn with the parallax shift, and the player
                // is drawn without it.
                graphics.translate(GameScreen.cameraX, 0);
                for (int slot = 50; --slot > 0; ) {
                    final Actor actor;
                    if ((actor = Actor.pool[slot]).active != 0) {
                        actor.paint(graphics);
                    }
                }
                graphics.translate(-GameScreen.cameraX, 0);
                // While spawnCooldown runs, the player shows only when the cooldown's low 7 bits
                // exceed 64, 63 of every 128 units, which makes it blink.
                if (Actor.spawnCooldown <= 0 || (Actor.spawnCooldown & 0x7F) > 64) {
                    Actor.player.paint(graphics);
                }
                // Bullet slots 31 to 0: types 12 and 17 are drawn as procedural beams, and the
                // rest are drawn from sheets.
                for (int slot = 32; --slot >= 0; ) {
                    if (Actor.bulletPool[slot].active != 0) {
                        final Actor shot;
                        if ((shot = Actor.bulletPool[slot]).type != 12 && shot.type != 17) {
                            if (shot.type == 19) {
                                // Type 19 alternates frames with the parity of frameDelta, type 13
                                // uses the parallax shift, and the other types are drawn at their
                                // raw x.
                                GameScreen.blueSprite.drawFrame(graphics, shot.x + GameScreen.cameraX, shot.y, 0, GameScreen.frameDelta & 1);
                                continue;
                            }
                            if (shot.type == 13) {
                                GameScreen.bullSprite.drawFrame(graphics, shot.x + GameScreen.cameraX, shot.y, shot.animRow, shot.frame);
                                continue;
                            }
                            GameScreen.bullSprite.drawFrame(graphics, shot.x, shot.y, shot.animRow, shot.frame);
                            continue;
                        }
                        // Type 12 picks its colours by chargeUpgrade (1, 2, or 3 and above). At 0
                        // it keeps whichever set was active last, and type 17 uses the base set.
                        if (shot.type == 12) {
                            if (Actor.chargeUpgrade == 1) {
                                GameScreen.colorsActive = GameScreen.colorsTier1;
                            } else if (Actor.chargeUpgrade == 2) {
                                GameScreen.colorsActive = GameScreen.colorsTier2;
                            } else if (Actor.chargeUpgrade >= 3) {
                                GameScreen.colorsActive = GameScreen.colorsTier3;
                            }
                        } else {
                            GameScreen.colorsActive = GameScreen.colorsBase;
                        }
                        graphics.translate(GameScreen.cameraX, 0);
                        Game.resetClip();
                        final int timer = shot.timer;
                        final int variant;
                        int glowSize;
                        // For variant 0, glow size grows with the timer (timer 1500 gives 5) and
                        // caps at 10 from 3000. For other variants it follows the variant (300
                        // gives 15). It is never above 25.
                        if ((variant = shot.variant) == 0) {
                            glowSize = timer < 3000 ? timer * 10 / 3000 : 10;
                        } else {
                            glowSize = variant * 20 / 400;
                        }
                        if (glowSize > 25) {
                            glowSize = 25;
                        }
                        // The beam tip is the shot's fixed-point position pushed along its angle
                        // by sin and cos shifted left 4.
                        final int xFixed = shot.xFixed;
                        final int yFixed = shot.yFixed;
                        final int tipX = xFixed + (Game.sin(shot.angle) << 4);
                        final int tipY = yFixed - (Game.cos(shot.angle) << 4);
                        // Carries every spark along by the tip's movement since the last frame and
                        // then records the tip as each spark's target, so the sparks stay attached
                        // to a moving beam.
                        for (int t = 20; --t >= 0; ) {
                            this.trailX[t] += tipX - this.trailPrevX[t];
                            this.trailY[t] += tipY - this.trailPrevY[t];
                            this.trailPrevX[t] = tipX;
                            this.trailPrevY[t] = tipY;
                        }
                        // Variant 0 adds six sparks around the tip, whose scatter grows from 1000
                        // to 81920 (80 px) over the first 3000 timer units. A spark with no free
                        // slot among the 20 is dropped.
                        if (variant == 0) {
                            int spread;
                            if (timer < 3000) {
                                spread = timer * 81920 / 3000 + 1000;
                            } else {
                                spread = 81920;
                            }
                            this.addTrailPoint(tipX + Game.randomRange(-spread, spread), tipY + Game.randomRange(-spread, spread), tipX, tipY);
                            this.addTrailPoint(tipX + Game.randomRange(-spread, spread), tipY + Game.randomRange(-spread, spread), tipX, tipY);
                            this.addTrailPoint(tipX + Game.randomRange(-spread, spread), tipY + Game.randomRange(-spread, spread), tipX, tipY);
                            this.addTrailPoint(tipX + Game.randomRange(-spread, spread), tipY + Game.randomRange(-spread, spread), tipX, tipY);
                            this.addTrailPoint(tipX + Game.randomRange(-spread, spread), tipY + Game.randomRange(-spread, spread), tipX, tipY);
                            this.addTrailPoint(tipX + Game.randomRange(-spread, spread), tipY + Game.randomRange(-spread, spread), tipX, tipY);
                        }
                        // Each spark closes a quarter of its gap to the tip per frame and is
                        // retired once the sum of its x and y gaps falls under 10000, about 10 px.
                        for (int t = 20; --t >= 0; ) {
                            this.trailX[t] += this.trailPrevX[t] - this.trailX[t] >> 2;
                            this.trailY[t] += this.trailPrevY[t] - this.trailY[t] >> 2;
                            if (Math.abs(this.trailPrevX[t] - this.trailX[t] + (this.trailPrevY[t] - this.trailY[t])) < 10000) {
                                this.trailActive[t] = false;
                            }
                        }
                        Game.resetClip();
                        // Each active spark draws a short line toward the tip, a quarter of the
                        // remaining gap long, in colour index 2.
                        for (int t = 20; --t >= 0; ) {
                            if (this.trailActive[t]) {
                                final int length = Math.abs(this.trailPrevX[t] - this.trailX[t] + (this.trailPrevY[t] - this.trailY[t])) >> 10;
                                final int startX = this.trailX[t] >> 10;
                                final int startY = this.trailY[t] >> 10;
                                // The gap vector's angle is rescaled by 180 / 3217 and turned by
                                // 90 to match the sin and cos convention used for endX and endY.
                                final int direction = Game.vectorAngle(this.trailPrevX[t] - this.trailX[t], this.trailPrevY[t] - this.trailY[t]) * 180 / 3217 + 90;
                                final int endX = startX + (Game.sin(direction) * (length >> 2) >> 10);
                                final int endY = startY - (Game.cos(direction) * (length >> 2) >> 10);
                                graphics.setColor(GameScreen.colorsActive[2]);
                                graphics.drawLine(startX, startY, endX, endY);
                            }
                        }
                        // The glow size jitters by ±2 with the parity of the millisecond clock.
                        final int flicker = glowSize + ((System.currentTimeMillis() % 2L == 0L) ? 2 : -2);
                        if (variant > 0 && variant < 2048 && timer < 5000) {
                            graphics.setColor(GameScreen.colorsActive[2]);
                        }
                        // Only a small glow (flicker under 10) draws the filled core circle, of
                        // diameter flicker + 5, centred on the tip.
                        if (flicker < 10) {
                            graphics.setColor(GameScreen.colorsActive[0]);
                            final int glow = flicker;
                            graphics.fillArc((shot.xFixed + (Game.sin(shot.angle) << 4) >> 10) - (glow + 5 >> 1), (shot.yFixed - (Game.cos(shot.angle) << 4) >> 10) - (glow + 5 >> 1), glow + 5, glow + 5, 0, 360);
                        }
                        Game.resetClip();
                        // jagged bolt from the shot origin along its angle
                        final int boltEndX = shot.x + (Game.sin(shot.angle) * 320 >> 10);
                        final int boltEndY = shot.y - (Game.cos(shot.angle) * 320 >> 10);
                        final int boltX = shot.x;
                        final int boltY = shot.y;
                        final int jitterX = Game.sin(shot.angle + 90);
                        final int jitterY = Game.sin(shot.angle + 180);
                        // The bolt heads toward a point (sin or cos * 320) >> 10 away from the
                        // shot, in 32 equal steps.
                        final int stepX = (boltEndX - boltX) / 32;
                        final int stepY = (boltEndY - boltY) / 32;
                        final int startX = boltX + stepX;
                        final int startY = boltY + stepY;
                        // Three strands each walk the steps, jittering every point sideways by a
                        // random -8..8 scaled by sine terms. A strand stops once its walked length
                        // passes shot.variant, so variant sets the bolt's reach.
                        for (int strand = 0; strand < 3; ++strand) {
                            graphics.setColor(GameScreen.colorsActive[2]);
                            int lastX = startX;
                            int lastY = startY;
                            int pathX = startX;
                            int pathY = startY;
                            int travelled = 0;
                            for (int segment = 0; segment < 32; ++segment) {
                                pathX += stepX;
                                pathY += stepY;
                                if ((travelled += Game.isqrt(stepX * stepX + stepY * stepY)) > shot.variant) {
                                    break;
                                }
                                final int pointX = pathX + (jitterX * Game.randomRange(-8, 8) >> 10);
                                final int pointY = pathY - (jitterY * Game.randomRange(-8, 8) >> 10);
                                graphics.drawLine(lastX, lastY, pointX, pointY);
                                lastX = pointX;
                                lastY = pointY;
                            }
                        }
                        Game.randomRange(0, 10);
                        graphics.translate(-GameScreen.cameraX, 0);
                        // Frees the beam slot after every draw.
                        shot.active = 0;
                    }
                }
                Game.drawParticles(0, 0);
                // Effects stop drawing after 7500 ticks of states 8 and 9. Otherwise every used
                // slot draws the frame for its elapsed time and ages by frameDelta, and it is
                // freed once elapsed passes that row's duration or whenever its sheet is missing.
                if (GameScreen.state != 8 && GameScreen.state != 9 || GameScreen.stateTicks < 7500) {
                    graphics.translate(GameScreen.cameraX, 0);
                    for (int slot = 32; --slot >= 0; ) {
                        final int[] slotData = GameScreen.effectSlots[slot];
                        if (GameScreen.effectSprites[slot] == null) {
                            slotData[3] = -1;
                        }
                        if (slotData[3] >= 0) {
                            GameScreen.effectSprites[slot].drawFrame(graphics, slotData[0], slotData[1], slotData[3], GameScreen.effectSprites[slot].frameAt(slotData[3], slotData[2]));
                            slotData[2] += GameScreen.frameDelta;
                            if (slotData[2] > GameScreen.effectSprites[slot].rowDurations[slotData[3]]) {
                                slotData[3] = -1;
                            }
                        }
                    }
                    graphics.translate(-GameScreen.cameraX, 0);
                }
                // Popups blink: they are drawn only when the clock's low 7 bits are 50 or more,
                // and only on those frames do they age by frameDelta and rise 2 px. The
                // translation turns their stored world positions into screen positions.
                if ((System.currentTimeMillis() & 0x7FL) >= 50L) {
                    graphics.translate(GameScreen.cameraX, -GameScreen.viewY);
                    Game.setBank(Game.BANK_SECOND);
                    for (int slot = 16; --slot >= 0; ) {
                        if (GameScreen.popupTimer[slot] > 0) {
                            if (GameScreen.popupText[slot] != null) {
                                Game.drawText(GameScreen.popupText[slot], GameScreen.popupX[slot], GameScreen.popupY[slot], 1);
                            }
                            GameScreen.popupTimer[slot] -= GameScreen.frameDelta;
                            GameScreen.popupY[slot] -= 2;
                        }
                    }
                    graphics.translate(-GameScreen.cameraX, GameScreen.viewY);
                }
                // HUD baseline sits 24 px above the bottom of the screen.
                final int hudY = Game.screenHeight - 16 - 8;
                // While a target actor exists, the boss bar slides in by a 16th of its offset per
                // frame as long as that actor's health is positive, and slides out once health
                // reaches 0.
                if (Actor.current != null) {
                    if (Actor.current.health > 0) {
                        if (GameScreen.bossBarSlide > 0) {
                            GameScreen.bossBarSlide -= GameScreen.bossBarSlide >> 4;
                        } else {
                            GameScreen.bossBarSlide = 0;
                        }
                    } else if (GameScreen.bossBarSlide < 102400) {
                        // Slides out by (slide + 1024) >> 4 per frame until it reaches 100 px.
                        GameScreen.bossBarSlide += 102400 - (102400 - GameScreen.bossBarSlide) + 1024 >> 4;
                    } else {
                        GameScreen.bossBarSlide = 102400;
                    }
                    // The label sits left of centre by a third of the bar width and rises off the
                    // screen as the slide grows.
                    final int labelX = Game.halfWidth - GameScreen.barWidth / 3;
                    final int labelY = 10 - (GameScreen.bossBarSlide >> 10);
                    Game.setBank(Game.BANK_SECOND);
                    Game.setFrame(0);
                    Game.drawText(Game.getPhrase(3), labelX, labelY, 2);
                    final int barX = labelX + (Game.letterSpacing + 1);
                    final int barY = labelY + (Game.letterAHeight >> 2);
                    Game.resetClip();
                    graphics.setColor(0);
                    // A black outer frame is drawn first, then two coloured rectangles inside it.
                    graphics.fillRect(barX - 1, barY - 3, GameScreen.barWidth + 2, 1);
                    graphics.fillRect(barX - 1, barY + GameScreen.barHeight + 2, GameScreen.barWidth + 2, 1);
                    graphics.fillRect(barX - 3, barY - 2, 1, GameScreen.barHeight + 3);
                    graphics.fillRect(barX + GameScreen.barWidth + 2, barY - 2, 1, GameScreen.barHeight + 3);
                    graphics.setColor(7182052);
                    graphics.drawRect(barX - 2, barY - 2, GameScreen.barWidth + 3, GameScreen.barHeight + 3);
                    graphics.setColor(11455231);
                    graphics.drawRect(barX - 1, barY - 1, GameScreen.barWidth + 1, GameScreen.barHeight + 1);
                    // The fill is proportional to health over the type's maximum: a 120 px bar at
                    // health 30 of 60 fills 60 px. The gradient is clipped to the fill, and the
                    // remainder is painted flat.
                    final int fill = GameScreen.barWidth * Actor.current.health / Actor.maxHealth[Actor.current.type];
                    graphics.setClip(barX, barY, fill, GameScreen.barHeight);
                    Game.drawGradient(false, barX, barY, fill, GameScreen.barHeight, 15371319, 16757872);
                    Game.resetClip();
                    graphics.setColor(3890592);
                    graphics.fillRect(barX + fill, barY, GameScreen.barWidth - fill, GameScreen.barHeight);
                } else if (GameScreen.bossBarSlide < 102400) {
                    GameScreen.bossBarSlide += 1024 + (GameScreen.bossBarSlide - 10240 >> 4);
                }
                // The charge meter eases in by a 16th of its remaining slide per frame while open
                // and accelerates out otherwise.
                if (GameScreen.sideBarOpen) {
                    if (GameScreen.sideBarSlide > 0) {
                        GameScreen.sideBarSlide -= GameScreen.sideBarSlide >> 4;
                    } else if (GameScreen.sideBarSlide <= 2048) {
                        GameScreen.sideBarSlide = 0;
                    }
                } else if (GameScreen.sideBarSlide < 102400) {
                    GameScreen.sideBarSlide += 1024 + (GameScreen.sideBarSlide >> 4);
                }
                // The lives box follows the same easing, driven by fadeOut.
                if (GameScreen.fadeOut) {
                    if (GameScreen.topBarSlide > 0) {
                        GameScreen.topBarSlide -= GameScreen.topBarSlide / 16;
                    } else if (GameScreen.topBarSlide <= 2048) {
                        GameScreen.topBarSlide = 0;
                    }
                } else if (GameScreen.topBarSlide < 102400) {
                    GameScreen.topBarSlide += 1024 + (GameScreen.topBarSlide >> 4);
                }
                // HUD boxes are drawn 3 px higher than hudY.
                graphics.translate(0, -3);
                // A warning alternates the two sheets' frame 0 every 256 units. Otherwise hudLeft
                // shows frame bonusCounter while that is below 5, and hudRight shows frame 5 +
                // bonusCounter while it is above 0.
                if (GameScreen.warningTimer > 0) {
                    if (((GameScreen.warningTimer -= GameScreen.frameDelta) & 0x1FF) > 255) {
                        GameScreen.hudLeft.drawFrame(graphics, 8, hudY + (GameScreen.topBarSlide >> 10), 0);
                    } else {
                        GameScreen.hudRight.drawFrame(graphics, 8, hudY + (GameScreen.topBarSlide >> 10), 0);
                    }
                } else {
                    if (Actor.bonusCounter < 5) {
                        GameScreen.hudLeft.drawFrame(graphics, 8, hudY + (GameScreen.topBarSlide >> 10), Actor.bonusCounter);
                    }
                    if (Actor.bonusCounter > 0) {
                        GameScreen.hudRight.drawFrame(graphics, 8, hudY + (GameScreen.topBarSlide >> 10), 5 + Actor.bonusCounter);
                    }
                }
                graphics.translate(0, 3);
                // The lives text is placed right of hudRight's first frame module, centred on its
                // height, and follows the top-bar slide.
                final int livesX = 8 + GameScreen.hudRight.frameWidths[GameScreen.hudRight.frameModules[0][0][0]];
                final int livesY = hudY + (GameScreen.hudRight.frameHeights[GameScreen.hudRight.frameModules[0][0][0]] >> 1) + (GameScreen.topBarSlide >> 10) - 3;
                Game.setBank(Game.BANK_THIRD);
                Game.setLetterSpacing(-1);
                Game.drawText("x" + Actor.lives, livesX, livesY - 5, 0);
                // Adding 100000000 and dropping the leading digit zero-pads the score to eight
                // digits, so 4250 becomes 00004250. Game.kills is also set to the score here.
                this.hudText = String.valueOf((Game.kills = Game.score) + 100000000).substring(1);
                Game.setLetterSpacing(0);
                // The charge meter is requested only with a charge upgrade and outside states 7
                // and 8.
                if (Actor.chargeUpgrade != 0 && GameScreen.state != 8 && GameScreen.state != 7) {
                    GameScreen.sideBarOpen = true;
                } else {
                    GameScreen.sideBarOpen = false;
                }
                final int chargeX = Game.screenWidth - 64 - 8;
                Game.resetClip();
                final int chargeY = hudY + 8 + (GameScreen.sideBarSlide >> 10) - 3;
                final int chargeWidth = GameScreen.sprites[24].frameWidths[24];
                final int chargeHeight = GameScreen.sprites[24].frameHeights[24];
                // The fill width scales chargeLevel over 1500, so a 48 px meter at 750 is half
                // full.
                final int chargeFill = chargeWidth * Actor.chargeLevel / 1500;
                GameScreen.sprites[24].drawFrame(graphics, chargeX, chargeY, 23);
                graphics.setColor(11452384);
                graphics.fillRect(chargeX + chargeFill, chargeY, chargeWidth - chargeFill, chargeHeight);
                graphics.setColor(16755200);
                graphics.fillRect(chargeX, chargeY, chargeFill, chargeHeight);
                Game.resetClip();
                // Overlay style 7 with no icon while the play HUD is up.
                GameScreen.overlayStyle = 7;
                GameScreen.overlayIndex = -1;
                // At health 3 or more, row 5 of the player's sheet is drawn over the player at its
                // current frame.
                if (Actor.player.health >= 3) {
                    Actor.player.anim.drawFrame(graphics, Actor.player.x, Actor.player.y, 5, Actor.player.frame);
                }
                // The flashTimer text is visible in the lower half of every 256 ticks.
                if (GameScreen.flashTimer > 0 && (GameScreen.stateTicks & 0xFF) < 128) {
                    Game.setBank(Game.BANK_FIRST);
                    Game.drawParagraph(Game.getPhrase(65), 0, Game.halfHeight, Game.viewWidth, 64, 1);
                }
                // Stage intro: the bars are held hidden, a panel band opens to 40 px between 1000
                // and 1160 ticks and stays open, then from 4000 it closes and sets fadeOut to
                // bring in the lives box. Play begins after 5000.
                if (GameScreen.state == 7) {
                    GameScreen.sideBarSlide = 102400;
                    GameScreen.topBarSlide = 102400;
                    graphics.setClip(0, 0, 0, 0);
                    if (GameScreen.stateTicks > 1000 && GameScreen.stateTicks < 4000) {
                        // At 1080 ticks the band is (80 >> 2) = 20 px tall.
                        final int bandHeight = ((GameScreen.stateTicks - 1000 >> 2 < 40) ? (GameScreen.stateTicks - 1000 >> 2) : 40);
                        graphics.setClip(0, Game.halfHeight - (bandHeight >> 1), Game.screenWidth, bandHeight);
                        MenuScreen.drawPanel(MenuScreen.panelSprite, -32, Game.halfHeight - (bandHeight >> 1), Game.screenWidth + 64, bandHeight);
                    } else if (GameScreen.stateTicks >= 4000) {
                        final int bandHeight = 40 - ((GameScreen.stateTicks - 4000 >> 2 < 40) ? (GameScreen.stateTicks - 4000 >> 2) : 40);
                        graphics.setClip(0, Game.halfHeight - (bandHeight >> 1), Game.screenWidth, bandHeight);
                        MenuScreen.drawPanel(MenuScreen.panelSprite, -32, Game.halfHeight - (bandHeight >> 1), Game.screenWidth + 64, bandHeight);
                        GameScreen.fadeOut = true;
                    }
                    Game.setBank(Game.BANK_FIRST);
                    Game.drawText(Game.getPhrase(51), Game.halfWidth, Game.halfHeight - (Game.letterAHeight >> 1), 5);
                    if (GameScreen.stateTicks > 5000) {
                        setState(0);
                    }
                }
                // State 5 hides the HUD bars and overlay, opens a black band and then decides
                // between leaving and state 6.
                if (GameScreen.state == 5) {
                    GameScreen.fadeOut = false;
                    GameScreen.sideBarOpen = false;
                    GameScreen.overlayIndex = -1;
                    GameScreen.overlayStyle = -1;
                    if (GameScreen.stateTicks > 5000) {
                        // After 5000 ticks, with saveData[13] at 0 and no picked stage, the saved
                        // stage resets to 0 and the canvas leaves to state 32. Otherwise the
                        // phrase-35 text slides up to letterAHeight, and state 6 begins once it
                        // arrives.
                        if (Game.saveData[13] == 0 && Game.selectedStage < 0) {
                            Game.resetClip();
                            Game.fillBackground(0);
                            Game.setBank(Game.BANK_FIRST);
                            Game.drawText(Game.getPhrase(35), Game.halfWidth, Game.halfHeight - 10, 5);
                            Game.saveData[4] = 0;
                            this.canvas.setState(32);
                        } else {
                            Game.resetClip();
                            Game.fillBackground(0);
                            Game.setBank(Game.BANK_FIRST);
                            int step;
                            if ((step = GameScreen.scroll >> 4) < 1) {
                                step = 1;
                            }
                            if ((GameScreen.scroll -= step) < Game.letterAHeight) {
                                GameScreen.scroll = Game.letterAHeight;
                            }
                            Game.drawText(Game.getPhrase(35), Game.halfWidth, GameScreen.scroll, 1);
                            if (GameScreen.scroll == Game.letterAHeight) {
                                setState(6);
                            }
                        }
                    } else if (GameScreen.stateTicks > 2000) {
                        graphics.setClip(0, 0, 0, 0);
                        int step;
                        if ((step = GameScreen.scroll >> 4) < 1) {
                            step = 1;
                        }
                        if ((GameScreen.scroll += step) > Game.halfHeight) {
                            GameScreen.scroll = Game.halfHeight;
                        }
                        graphics.setClip(0, Game.halfHeight - GameScreen.scroll, Game.screenWidth, GameScreen.scroll << 1);
                        Game.fillBackground(0);
                        Game.setBank(Game.BANK_FIRST);
                        Game.drawText(Game.getPhrase(35), Game.halfWidth, Game.halfHeight - 10, 5);
                        GameScreen.menuCursor = 0;
                    }
                } else if (GameScreen.state == 8 || GameScreen.state == 9) {
                    GameScreen.fadeOut = false;
                    GameScreen.sideBarOpen = false;
                    Game.resetClip();
                    // Before the last stage a black strip widens to 64 px at half the tick rate,
                    // and after it the whole screen is cleared.
                    if (GameScreen.stageNumber < 8) {
                        final int curtain = GameScreen.stateTicks >> 1;
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, (curtain < 64) ? curtain : 64, Game.screenHeight);
                    } else {
                        Game.fillBackground(0);
                    }
                    // Everything drawn until the matching translate scrolls up by
                    // Game.scrollOffset, a fixed-point value.
                    graphics.translate(0, -(Game.scrollOffset >> 10));
                    Game.setBank(Game.BANK_FIRST);
                    // The title slides in from x -32 to 32 during the first 64 ticks.
                    Game.drawWrappedText(Game.getPhrase(58), ((GameScreen.stateTicks - 32 < 32) ? (GameScreen.stateTicks - 32) : 32), 32, Game.screenWidth, Game.letterAHeight << 1, 0, 0);
                    if (GameScreen.stateTicks > 1500) {
                        Game.setBank(Game.BANK_SECOND);
                        Game.drawWrappedText(Game.getPhrase(GameCallbacks.STAGE_TITLES[GameScreen.stageNumber]), 64, 80, Game.screenWidth, Game.letterAHeight << 1, 0, 0);
                    }
                    // The rating is the percentage of possibleScore scored, minus 10 per bonus
                    // point. Above 90, 75 and 60 give grades 0 to 2, anything else gives 3, and
                    // the grade is shown as phrase 89 - grade. A score of 800 out of 1000 with
                    // bonus 1 rates 70, grade 2, phrase 87.
                    final int accuracy = Game.score * 100 / Game.possibleScore;
                    final int rating = accuracy - 10 * Game.bonus;
                    int grade;
                    if (rating > 90) {
                        grade = 0;
                    } else if (rating > 75) {
                        grade = 1;
                    } else if (rating > 60) {
                        grade = 2;
                    } else {
                        grade = 3;
                    }
                    if (GameScreen.stateTicks > 3000) {
                        Game.drawText(Game.getPhrase(28) + Game.deaths, 80, 128, 0);
                    }
                    if (GameScreen.stateTicks > 4000) {
                        Game.drawText(Game.getPhrase(43) + Game.timeLeft, 80, 144, 0);
                    }
                    if (GameScreen.stateTicks > 5000) {
                        Game.drawText(Game.getPhrase(59) + Game.bonus, 80, 160, 0);
                    }
                    if (GameScreen.stateTicks > 6000) {
                        Game.drawText(Game.getPhrase(78) + " " + Game.getPhrase(89 - grade), 80, 128 + ((Game.screenHeight < 128) ? 41 : 64), 0);
                    }
                    // After 8000 ticks the continue prompt blinks, near the bottom on most screens
                    // and at the top otherwise.
                    if (GameScreen.stateTicks > 8000 && (GameScreen.stateTicks & 0xFF) < 128) {
                        Game.drawText(Game.getPhrase(85), Game.halfWidth, (Game.screenHeight > 128 && Game.screenWidth != 320) ? (Game.screenHeight - 32) : 1, 1);
                    }
                    // The player is held in state 2 while the results are shown.
                    Actor.player.state = 2;
                    graphics.translate(0, Game.scrollOffset >> 10);
                    // State 9 draws the ending picture and then the long text scrolled by
                    // Game.scrollOffset.
                    if (GameScreen.state == 9) {
                        Actor.autoFire = false;
                        Game.resetClip();
                        if (this.endImage == null) {
                            this.endImage = Game.loadImage("END0", 0);
                        }
                        graphics.drawImage(this.endImage, 0, 0, 0);
                        GameScreen.overlayIndex = Game.scrollIcon;
                        GameScreen.overlayStyle = 7;
                        // drawWrappedText returns true once the scrolled text is done. The saved
                        // stage then resets to 0, progress is saved, and the canvas returns to
                        // state 32.
                        if (Game.drawWrappedText(Game.getPhrase(122) + MenuScreen.creditsText + Game.getPhrase(121), 0, 0, Game.screenWidth, Game.screenHeight, Game.scrollOffset >> 10, 1)) {
                            Game.saveData[4] = 0;
                            saveProgress();
                            Game.stopSound();
                            this.canvas.setState(32);
                            this.endImage = null;
                            return;
                        }
                    }
                }
            }
            // Skipped inside renderFrame so that a frozen redraw under a menu carries no overlay.
            if (GameScreen.overlayEnabled) {
                GameCanvas.drawHud(graphics, GameScreen.overlayIndex, GameScreen.overlayStyle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Options list of eight lines with seven selectable rows. Keys change menuCursor and menuCount
     * and apply actions immediately, and the menu key returns to play.
     */
    private final void drawOptions(final Graphics graphics) {
        Game.resetClip();
        // On row 1, left and right choose a stage from 0 to 8.
        if (GameScreen.menuCursor == 1) {
            if (GameCanvas.consumeKey(GameCanvas.MOVE_LEFT) && GameScreen.menuCount > 0) {
                --GameScreen.menuCount;
            } else if (GameCanvas.consumeKey(GameCanvas.MOVE_RIGHT) && GameScreen.menuCount < 8) {
                ++GameScreen.menuCount;
            }
        }
        if (GameCanvas.consumeKey(GameCanvas.MOVE_UP)) {
            --GameScreen.menuCursor;
        } else if (GameCanvas.consumeKey(GameCanvas.MOVE_DOWN)) {
            ++GameScreen.menuCursor;
        }
        // The cursor wraps across rows 0 to 6, so the eighth line is drawn but cannot be selected.
        if (GameScreen.menuCursor < 0) {
            GameScreen.menuCursor = 6;
        }
        if (GameScreen.menuCursor > 6) {
            GameScreen.menuCursor = 0;
        }
        MenuScreen.drawPanelFrame(MenuScreen.panelSprite, 16, 32, Game.screenWidth - 32, Game.screenHeight - 64);
        MenuScreen.panelSprite.drawFrame(graphics, 16 + (Game.screenWidth - 32 >> 1), 32, 34);
        Game.setBank(Game.BANK_FIRST);
        Game.drawText(Game.getPhrase(11), Game.halfWidth, 42, 1);
        final int top = 42 + Game.letterAHeight;
        Game.setBank(Game.BANK_SECOND);
        Game.setFrame(1);
        final String onText = Game.getPhrase(75);
        final String offText = Game.getPhrase(73);
        final int lineHeight = Game.letterAHeight - 2;
        final String[] lines = new String[8];
        lines[0] = Game.getPhrase(17);
        lines[1] = Game.getPhrase(9) + GameScreen.menuCount;
        lines[2] = Game.getPhrase(6);
        lines[3] = Game.getPhrase(12) + (GameScreen.godMode ? onText : offText);
        lines[4] = Game.getPhrase(8) + (GameScreen.powerShots ? onText : offText);
        lines[5] = Game.getPhrase(13) + (GameScreen.autoMissiles ? onText : offText);
        // The difficulty name comes from saveData[3]: 0, 1, and anything else.
        if (Game.saveData[3] == 0) {
            lines[6] = Game.getPhrase(7) + Game.getPhrase(24);
        } else if (Game.saveData[3] == 1) {
            lines[6] = Game.getPhrase(7) + Game.getPhrase(70);
        } else {
            lines[6] = Game.getPhrase(7) + Game.getPhrase(38);
        }
        lines[7] = Game.getPhrase(10);
        for (int line = 0; line < 8; ++line) {
            if (GameScreen.menuCursor == line) {
                Game.setFrame(1);
            } else {
                Game.setFrame(0);
            }
            Game.drawText(lines[line], Game.halfWidth, top + lineHeight * line, 1);
        }
        // The menu key returns to play state 0.
        if (GameCanvas.consumeKey(128)) {
            setState(0);
        }
        if (GameCanvas.consumeKey(GameCanvas.FIRE) || GameCanvas.consumeKey(64)) {
            // Row 0 resumes play, row 1 loads the chosen stage, row 2 sets the top shot types and
            // upgrades, rows 3 to 5 toggle flags, and row 6 cycles the difficulty through 0, 1 and
            // 2.
            if (GameScreen.menuCursor == 0) {
                setState(0);
                return;
            }
            if (GameScreen.menuCursor == 1) {
                this.enterStage(GameScreen.menuCount);
                return;
            }
            if (GameScreen.menuCursor == 2) {
                Actor.shotType = 7;
                Actor.sideShotType = 11;
                Actor.missileUpgrade = 3;
                Actor.chargeUpgrade = 3;
                return;
            }
            if (GameScreen.menuCursor == 3) {
                GameScreen.godMode = !GameScreen.godMode;
                return;
            }
            if (GameScreen.menuCursor == 4) {
                GameScreen.powerShots = !GameScreen.powerShots;
                return;
            }
            if (GameScreen.menuCursor == 5) {
                GameScreen.autoMissiles = !GameScreen.autoMissiles;
                return;
            }
            if (GameScreen.menuCursor == 6) {
                Game.saveData[3]++;
                if (Game.saveData[3] == 3) {
                    Game.saveData[3] = 0;
                }
            }
        }
    }

    /**
     * Redraws the play scene as state 0 with a delta of 0 and no overlay, then restores both
     * values. Menus call it for a still backdrop that does not age effects, popups or the
     * state-specific screens.
     */
    public static final void renderFrame(final Graphics graphics, final int unused) {
        final int keptDelta = GameScreen.frameDelta;
        final int keptState = GameScreen.state;
        GameScreen.state = 0;
        GameScreen.frameDelta = 0;
        GameScreen.overlayEnabled = false;
        GameScreen.instance.render(graphics);
        GameScreen.overlayEnabled = true;
        GameScreen.state = keptState;
        GameScreen.frameDelta = keptDelta;
    }

    /**
     * Reuses the highest-indexed free slot (speed 0): random x across the world, random speed
     * 256..1024, and y above the top by speed << 5, so faster drops start higher. Nothing happens
     * if all 16 slots are in use.
     */
    private static void respawnParticle() {
        int i = 16;
        while (--i >= 0) {
            if (GameScreen.particleSpeed[i] == 0) {
                GameScreen.particleX[i] = Game.randomRange(0, GameScreen.worldWidth);
                GameScreen.particleFrame[i] = Game.randomRange(0, 5);
                GameScreen.particleSpeed[i] = Game.randomRange(256, 1024);
                GameScreen.particleY[i] = -(GameScreen.particleSpeed[i] << 5);
                return;
            }
        }
    }

    /**
     * Fills all 16 slots at random positions inside the world, every one of them moving.
     */
    public static final void scatterParticles() {
        int i = 16;
        while (--i >= 0) {
            GameScreen.particleX[i] = Game.randomRange(0, GameScreen.worldWidth);
            GameScreen.particleY[i] = Game.randomRange(0, GameScreen.worldHeight);
            GameScreen.particleFrame[i] = Game.randomRange(0, 5);
            GameScreen.particleSpeed[i] = Game.randomRange(256, 1024);
        }
    }

    /**
     * Moves only slots 7 to 0 by their speed. A particle that passes 8 px below worldHeight is
     * freed, and another free slot is respawned in its place.
     */
    public static final void updateParticles() {
        int i = 8;
        while (--i >= 0) {
            if (GameScreen.particleY[i] >= GameScreen.worldHeight + 8192 && GameScreen.particleSpeed[i] > 0) {
                GameScreen.particleSpeed[i] = 0;
                respawnParticle();
                continue;
            }
            GameScreen.particleY[i] += GameScreen.particleSpeed[i];
        }
    }

    /**
     * Draws slots 7 to 0 from smokeSprite, each with its stored frame.
     */
    public static final void drawBubbles(final Graphics graphics) {
        int i = 8;
        while (--i >= 0) {
            GameScreen.smokeSprite.drawFrame(graphics, GameScreen.particleX[i] >> 10, GameScreen.particleY[i] >> 10, 0, GameScreen.particleFrame[i]);
        }
    }

    /**
     * Moves and draws all 16 slots as rain lines inside the current clip. A new drop may be added
     * when randomRange(0, 2) returns 0.
     */
    private static void drawRain(final Graphics graphics) {
        if (Game.randomRange(0, 2) == 0) {
            respawnParticle();
        }
        int i = 16;
        while (--i >= 0) {
            if (GameScreen.particleY[i] >= GameScreen.worldHeight + 8192 && GameScreen.particleSpeed[i] > 0) {
                GameScreen.particleSpeed[i] = 0;
                continue;
            }
            // faster drops are drawn brighter
            final int shade = (GameScreen.particleSpeed[i] << 7 >> 10) + 64;
            // Equal red, green and blue of speed * 128 / 1024 + 64: speed 512 gives 128, and
            // speeds 256 to 1024 give 96 to 192.
            graphics.setColor(shade | shade << 8 | shade << 16);
            // Line length is speed / 16 px, 32 px at speed 512. Drops here move 16 times farther
            // per frame than in updateParticles.
            graphics.drawLine(GameScreen.particleX[i] >> 10, GameScreen.particleY[i] >> 10, GameScreen.particleX[i] >> 10, GameScreen.particleY[i] + (GameScreen.particleSpeed[i] << 6) >> 10);
            GameScreen.particleY[i] += GameScreen.particleSpeed[i] << 4;
        }
    }

    /**
     * Puts text in the slot with the lowest timer, scanning 15 down to 0 and stopping at the first
     * free slot, so when all 16 are busy the one closest to expiry is replaced. Position is stored
     * in world terms by adding cameraX and viewY.
     */
    public static final void showPopup(final int x, final int y, final String text) {
        int lowest = 16777215;
        int target = 0;
        int i = 16;
        while (--i >= 0) {
            if (GameScreen.popupTimer[i] < lowest) {
                lowest = GameScreen.popupTimer[i];
                target = i;
                if (lowest == 0) {
                    break;
                }
            }
        }
        GameScreen.popupX[target] = x + GameScreen.cameraX;
        GameScreen.popupY[target] = y + GameScreen.viewY;
        GameScreen.popupText[target] = text;
        GameScreen.popupTimer[target] = 1000;
    }

    /**
     * Starts an animation row in the highest-indexed free slot (row below 0), stamps it with the
     * next serial, and resets its elapsed time. With all 32 slots busy the effect is dropped.
     */
    public static final void spawnEffect(final int x, final int y, final int anim, final SpriteSheet spriteSheet) {
        int i = 32;
        while (--i >= 0) {
            if (GameScreen.effectSlots[i][3] >= 0) {
                continue;
            }
            GameScreen.effectSlots[i][3] = anim;
            GameScreen.effectSlots[i][0] = x;
            GameScreen.effectSlots[i][1] = y;
            GameScreen.effectSlots[i][2] = 0;
            GameScreen.effectSprites[i] = spriteSheet;
            GameScreen.effectSlots[i][4] = GameScreen.effectCounter++;
            break;
        }
    }

    /**
     * Fills menuItems with phrase ids: the two-row confirm menu, or four rows whose second shows
     * 108 or 107 by saveData[1]. For the four-row menu it also sizes and centres the panel from
     * the widest item.
     */
    private static void buildMenu(final boolean quitConfirm) {
        GameScreen.menuCursor = 0;
        GameScreen.menuCount = 0;
        if (quitConfirm) {
            GameScreen.menuItems[GameScreen.menuCount++] = 68;
            GameScreen.menuItems[GameScreen.menuCount++] = 129;
        } else {
            GameScreen.menuItems[GameScreen.menuCount++] = 17;
            GameScreen.menuItems[GameScreen.menuCount++] = ((Game.saveData[1] != 0) ? 108 : 107);
            GameScreen.menuItems[GameScreen.menuCount++] = 39;
            GameScreen.menuItems[GameScreen.menuCount++] = 33;
        }
        // The confirm menu returns here, so it keeps the panel rectangle of the last four-row
        // menu.
        if (quitConfirm) {
            return;
        }
        Game.setBank(Game.BANK_FIRST);
        final int titleHeight = Game.letterAHeight << 1;
        Game.setBank(Game.BANK_SECOND);
        int max = 0;
        for (int i = 0; i < GameScreen.menuCount; ++i) {
            final int measureText;
            if ((measureText = Game.measureText(Game.getPhrase(GameScreen.menuItems[i]))) > max) {
                max = measureText;
            }
        }
        // The widest item plus four letter spacings plus 32: width 80 with spacing 1 gives 116,
        // centred at x 62 on a 240 px screen. With letterAHeight 12 and 4 items the height is 56 +
        // 24 + 12 = 92.
        GameScreen.panelWidth = max + (Game.letterSpacing << 2) + 32;
        GameScreen.panelHeight = (Game.letterAHeight + 2) * GameScreen.menuCount + titleHeight + Game.letterAHeight;
        GameScreen.panelX = Game.screenWidth - GameScreen.panelWidth >> 1;
        GameScreen.panelY = Game.screenHeight - GameScreen.panelHeight >> 1;
    }

    /**
     * Draws and drives states 1, 2 and 3 over the frozen scene: state 2 scrolls a long text, and
     * states 1 and 3 show the panel menu, handle its keys and move between states.
     */
    private final void drawMenus(final Graphics graphics) {
        if (GameScreen.state == 2) {
            Game.resetClip();
            MenuScreen.drawPanelFrame(MenuScreen.panelSprite, 24, 24, Game.screenWidth - 48, Game.screenHeight - 48);
            MenuScreen.drawPanel(MenuScreen.panelSprite, -32, Game.screenHeight - 15 - 3, Game.screenWidth + 64, 35);
            Game.resetClip();
            Game.setBank(Game.BANK_SECOND);
            // updateScroll advances the text offset each frame. The menu key, or reaching the end
            // of phrase 140, returns to state 1 after redrawing the frozen scene.
            Game.updateScroll(GameScreen.frameDelta);
            GameScreen.overlayIndex = Game.scrollIcon;
            GameScreen.overlayStyle = 4;
            if (GameCanvas.consumeKey(128)) {
                Game.scrollPaused = false;
                Game.scrollOffset = 0;
                renderFrame(graphics, 0);
                setState(1);
                Game.stopSound();
                return;
            }
            if (Game.drawWrappedText(Game.getPhrase(140), 32, 32, Game.screenWidth - 64, Game.screenHeight - 64, Game.scrollOffset >> 10, 5)) {
                Game.scrollPaused = false;
                Game.scrollOffset = 0;
                renderFrame(graphics, 0);
                setState(1);
                Game.stopSound();
                return;
            }
            return;
        }
        // The eight-digit score is drawn centred between the lives box and 60 px from the right
        // edge on every menu frame.
        Game.setLetterSpacing(-1);
        final int hudY = Game.screenHeight - 16 - 8;
        final int scoreX = 8 + GameScreen.hudRight.frameWidths[GameScreen.hudRight.frameModules[0][0][0]];
        final int scoreY = hudY + (GameScreen.hudRight.frameHeights[GameScreen.hudRight.frameModules[0][0][0]] >> 1) + (GameScreen.topBarSlide >> 10) - 3;
        Game.setBank(Game.BANK_THIRD);
        Game.drawText(this.hudText, scoreX + (Game.screenWidth - 64 + 4) >> 1, scoreY - 5, 17);
        Game.setLetterSpacing(0);
        if (GameScreen.state != 2) {
            // State 1: up and down move the cursor with wrap-around, the menu key or the resume
            // row closes the menu, and the other rows toggle sound or move to states 2 and 3.
            if (GameScreen.state == 1) {
                if (GameCanvas.consumeKey(GameCanvas.MOVE_UP)) {
                    --GameScreen.menuCursor;
                } else if (GameCanvas.consumeKey(GameCanvas.MOVE_DOWN)) {
                    ++GameScreen.menuCursor;
                }
                if (GameScreen.menuCursor < 0) {
                    GameScreen.menuCursor = GameScreen.menuCount - 1;
                }
                if (GameScreen.menuCursor >= GameScreen.menuCount) {
                    GameScreen.menuCursor = 0;
                }
                // The menu key closes the menu: when saveData[1] is 1 the last track below 7 is
                // queued again, then closeMenu restores the saved state.
                if (GameCanvas.consumeKey(128)) {
                    if (Game.saveData[1] == 1) {
                        Game.stopSound();
                        if (Game.lastSound < 7) {
                            Game.queueSound(Game.lastSound, true);
                        }
                    }
                    closeMenu();
                    return;
                }
                if (GameCanvas.consumeKey(GameCanvas.FIRE) || GameCanvas.consumeKey(64)) {
                    // Row 17 resumes, queuing the last track again when saveData[1] is 1.
                    if (GameScreen.menuItems[GameScreen.menuCursor] == 17) {
                        if (Game.saveData[1] == 1 && Game.lastSound < 7) {
                            Game.queueSound(Game.lastSound, true);
                        }
                        closeMenu();
                        return;
                    }
                    // Flips saveData[1] between 0 and 1, swaps the row's phrase to match, and
                    // writes the save at once.
                    if (GameScreen.menuItems[GameScreen.menuCursor] == 107 || GameScreen.menuItems[GameScreen.menuCursor] == 108) {
                        Game.saveData[1] = 1 - Game.saveData[1];
                        GameScreen.menuItems[GameScreen.menuCursor] = ((Game.saveData[1] != 0) ? 108 : 107);
                        Game.writeSaveData();
                    } else if (GameScreen.menuItems[GameScreen.menuCursor] == 127 || GameScreen.menuItems[GameScreen.menuCursor] == 128) {
                        Game.saveData[2] = 1 - Game.saveData[2];
                        GameScreen.menuItems[GameScreen.menuCursor] = ((Game.saveData[2] != 0) ? 128 : 127);
                        Game.writeSaveData();
                    } else {
                        // Row 39 shows the scrolling phrase 140, starting screenHeight - 64 px
                        // below its box.
                        if (GameScreen.menuItems[GameScreen.menuCursor] == 39) {
                            Game.scrollOffset = -(Game.screenHeight - 64) << 10;
                            setState(2);
                            return;
                        }
                        // Row 33 swaps in the two-row confirm menu as state 3.
                        if (GameScreen.menuItems[GameScreen.menuCursor] == 33) {
                            buildMenu(true);
                            setState(3);
                            return;
                        }
                    }
                }
            } else if (GameScreen.state == 3) {
                if (GameCanvas.consumeKey(GameCanvas.MOVE_UP)) {
                    --GameScreen.menuCursor;
                } else if (GameCanvas.consumeKey(GameCanvas.MOVE_DOWN)) {
                    ++GameScreen.menuCursor;
                }
                // With two rows, this clamp keeps the cursor at 0 or 1: moving up from 0 gives -1,
                // which the second test returns to 0.
                if (GameScreen.menuCursor > 0) {
                    GameScreen.menuCursor = GameScreen.menuCount - 1;
                }
                if (GameScreen.menuCursor < GameScreen.menuCount - 1) {
                    GameScreen.menuCursor = 0;
                }
                // Confirming row 129 saves progress and leaves to canvas state 32. The other row,
                // or the menu key, rebuilds the four-row menu and returns to state 1.
                if (GameCanvas.consumeKey(64) || GameCanvas.consumeKey(GameCanvas.FIRE)) {
                    if (GameScreen.menuItems[GameScreen.menuCursor] == 129) {
                        saveProgress();
                        this.canvas.setState(32);
                        Game.stopSound();
                        return;
                    }
                    buildMenu(false);
                    setState(1);
                    return;
                }
                if (GameCanvas.consumeKey(128)) {
                    buildMenu(false);
                    setState(1);
                    return;
                }
            }
            // Shared drawing for states 1 and 3: the panel, its top ornament, a title (phrase 80
            // or 31) and the rows.
            Game.resetClip();
            MenuScreen.drawPanelFrame(MenuScreen.panelSprite, GameScreen.panelX, GameScreen.panelY, GameScreen.panelWidth, GameScreen.panelHeight);
            MenuScreen.panelSprite.drawFrame(graphics, GameScreen.panelX + (GameScreen.panelWidth >> 1), GameScreen.panelY, 34);
            final int centerX = GameScreen.panelX + (GameScreen.panelWidth >> 1);
            Game.setBank(Game.BANK_FIRST);
            // The title sits half a letter below the panel top. The rows start one and a half
            // letters lower, each letterAHeight + 2 apart.
            int lineY = 0 + (Game.letterAHeight >> 1);
            if (GameScreen.state == 1) {
                Game.drawText(Game.getPhrase(80), centerX, GameScreen.panelY + lineY, 1);
            } else {
                Game.drawText(Game.getPhrase(31), centerX, GameScreen.panelY + lineY, 1);
            }
            lineY += Game.letterAHeight + (Game.letterAHeight >> 1);
            Game.setBank(Game.BANK_SECOND);
            for (int item = 0; item < GameScreen.menuCount; ++item) {
                Game.resetClip();
                if (item != GameScreen.menuCursor) {
                    Game.setFrame(0);
                } else {
                    Game.setFrame(1);
                    // The selected row gets arrow frames 32 and 33 on either side, bobbing with
                    // the sine of totalTicks.
                    final int arrowGap = (Game.measureText(Game.getPhrase(GameScreen.menuItems[item])) >> 1) + 8 + (Game.sin(GameScreen.totalTicks % 360) << 2 >> 10);
                    MenuScreen.panelSprite.drawFrame(graphics, centerX - arrowGap - MenuScreen.panelSprite.frameWidths[32] - (Game.letterSpacing >> 1), GameScreen.panelY + lineY + (Game.letterAHeight >> 1) - (MenuScreen.panelSprite.frameWidths[33] >> 1), 32);
                    MenuScreen.panelSprite.drawFrame(graphics, centerX + arrowGap, GameScreen.panelY + lineY + (Game.letterAHeight >> 1) - (MenuScreen.panelSprite.frameWidths[33] >> 1), 33);
                }
                Game.drawText(Game.getPhrase(GameScreen.menuItems[item]), centerX, GameScreen.panelY + lineY, 1);
                lineY += Game.letterAHeight + 2;
            }
        }
    }

    /**
     * Draws concentric white circles whose diameters run from diameter - thickness/2 up to one
     * below diameter + thickness/2. Diameter 40 with thickness 4 gives circles of 38, 39, 40 and
     * 41, each centred on the point.
     */
    public static final void drawRing(final Graphics graphics, final int centerX, final int centerY, final int diameter, final int thickness) {
        for (int offset = -(thickness >> 1); offset < thickness >> 1; ++offset) {
            graphics.setColor(16777215);
            graphics.drawArc(centerX - (diameter + offset >> 1), centerY - (diameter + offset >> 1), diameter + offset, diameter + offset, 0, 360);
        }
    }

    /**
     * Takes the highest-indexed inactive spark slot. When all 20 are active, the point is ignored.
     */
    private void addTrailPoint(final int x, final int y, final int targetX, final int targetY) {
        int i = 20;
        while (--i >= 0) {
            if (!this.trailActive[i]) {
                this.trailActive[i] = true;
                this.trailX[i] = x;
                this.trailY[i] = y;
                this.trailPrevX[i] = targetX;
                this.trailPrevY[i] = targetY;
                return;
            }
        }
    }

    /**
     * Records the stage and raises the highest-reached stage in saveData[5] if needed, stores
     * upgrades, lives and score, then writes the save.
     */
    private static void saveProgress() {
        Game.saveData[4] = GameScreen.stageNumber;
        if (Game.saveData[4] >= Game.saveData[5]) {
            Game.saveData[5] = Game.saveData[4];
        }
        Game.saveData[9] = Actor.shotType;
        Game.saveData[10] = Actor.sideShotType;
        Game.saveData[11] = Actor.missileUpgrade;
        Game.saveData[12] = Actor.chargeUpgrade;
        Game.saveData[14] = Actor.lives;
        Game.saveData[8] = Game.score;
        Game.writeSaveData();
    }

    /**
     * Restarts the current stage for another try: lives come from the difficulty table, counters
     * reset to 0, upgrades are reloaded from the save, one saveData[13] is spent, pool slots 49 to
     * 1 are cleared, and the two-card screen is flagged before loading.
     */
    private void restartLevel() {
        Actor.spawnCooldown = 4000;
        Actor.player.state = 1;
        Actor.bonusCounter = 0;
        Actor.lives = Game.difficultyBonus[Game.saveData[3]];
        Actor.player.health = 3;
        Game.score = 0;
        Game.possibleScore = 0;
        Game.kills = 0;
        Game.misses = 0;
        Game.bonus = 0;
        Game.timeLeft = 0;
        GameScreen.menuOpen = true;
        Actor.shotType = Game.saveData[9];
        Actor.sideShotType = Game.saveData[10];
        Actor.missileUpgrade = Game.saveData[11];
        Actor.chargeUpgrade = Game.saveData[12];
        Game.saveData[13]--;
        int i = 50;
        while (--i > 0) {
            Actor.pool[i].active = 0;
        }
        this.enterStage(GameScreen.stageNumber);
    }

    /**
     * Sets the stage and begins loading at step 0. With infiniteLives, load step 1 will save
     * progress and the lock check is skipped. Otherwise a stage beyond the highest saved stage
     * (saveData[5]) shows state 12, and nothing loads.
     */
    private void enterStage(final int stageNumber) {
        GameScreen.stageNumber = stageNumber;
        Game.mode = 2;
        if (Game.infiniteLives) {
            GameScreen.loadMode = 2;
        } else if (stageNumber > Game.saveData[5]) {
            setState(12);
            return;
        }
        GameScreen.loadStep = 0;
        setState(10);
    }

    /**
     * Reads one stage from the MAPZ resource: a table of one int per stage, then for the chosen
     * stage its column and row counts, the tile bytes row by row, and a count followed by that
     * many 64-bit spawn entries. Any read failure is swallowed, leaving whichever fields were
     * already assigned.
     */
    private void loadLevel(final int stageNumber) {
        try {
            final InputStream resourceAsStream = getClass().getResourceAsStream("/MAPZ");
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            GameScreen.previousStage = GameScreen.stageNumber;
            GameScreen.stageNumber = stageNumber;
            // Skipping 4 bytes per stage reaches that stage's int, whose value is then skipped
            // from just after it. For stage 2 the int sits at bytes 8 to 11, and the skip starts
            // at byte 12.
            dataInputStream.skipBytes(stageNumber << 2);
            dataInputStream.skipBytes(dataInputStream.readInt());
            // Sizes the map from the stage header, storing it column-first.
            this.mapCols = dataInputStream.readUnsignedShort();
            this.mapRows = dataInputStream.readUnsignedShort();
            this.levelMap = new byte[this.mapCols][this.mapRows];
            for (int i = 0; i < this.mapRows; ++i) {
                for (int j = 0; j < this.mapCols; ++j) {
                    this.levelMap[j][i] = dataInputStream.readByte();
                    // later stages shuffle these decoration tiles
                    if (stageNumber >= 6 && (this.levelMap[j][i] == 11 || this.levelMap[j][i] == 12 || this.levelMap[j][i] == 23 || this.levelMap[j][i] == 24 || this.levelMap[j][i] == 35 || this.levelMap[j][i] == 36 || this.levelMap[j][i] == 48)) {
                        // On stages 6 and above, each of the seven tile ids 11, 12, 23, 24, 35, 36
                        // and 48 is replaced by one chosen at random from the same seven, so the
                        // tiles vary on each load.
                        switch (Game.randomRange(0, 6)) {
                            case 0: {
                                this.levelMap[j][i] = 11;
                                break;
                            }
                            case 1: {
                                this.levelMap[j][i] = 12;
                                break;
                            }
                            case 2: {
                                this.levelMap[j][i] = 23;
                                break;
                            }
                            case 3: {
                                this.levelMap[j][i] = 24;
                                break;
                            }
                            case 4: {
                                this.levelMap[j][i] = 35;
                                break;
                            }
                            case 5: {
                                this.levelMap[j][i] = 36;
                                break;
                            }
                            case 6: {
                                this.levelMap[j][i] = 48;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
            // The entry count is an unsigned short, so a stage holds at most 65535 entries.
            final int unsignedShort = dataInputStream.readUnsignedShort();
            this.levelData = new long[unsignedShort];
            for (int k = 0; k < unsignedShort; ++k) {
                this.levelData[k] = dataInputStream.readLong();
            }
            dataInputStream.close();
        } catch (Exception ex) {
        }
    }

    static {
        // Allocates the particle, popup and effect tables and sets the starting speeds and HUD
        // slides.
        GameScreen.particleX = new int[16];
        GameScreen.particleY = new int[16];
        GameScreen.particleSpeed = new int[16];
        GameScreen.particleFrame = new int[16];
        GameScreen.popupX = new int[16];
        GameScreen.popupY = new int[16];
        GameScreen.popupTimer = new int[16];
        GameScreen.popupText = new String[16];
        // Effect rows start at 0, which reads as row 0 in use. render frees any slot without a
        // sheet, and load step 1 sets every row to -1.
        effectSlots = new int[32][5];
        effectSprites = new SpriteSheet[32];
        GameScreen.menuItems = new int[6];
        // Each set has five colours; index 0 fills the beam core and index 2 colours sparks and
        // bolts.
        GameScreen.colorsTier1 = new int[]{14153727, 5943022, 8310781, 15068660, 11588304};
        GameScreen.colorsBase = new int[]{16352347, 16759163, 16771282, 15466485, 11588304};
        GameScreen.colorsTier2 = new int[]{9930495, 8148991, 14343679, 15466485, 11588304};
        GameScreen.colorsTier3 = new int[]{16746155, 16342144, 16767724, 15466485, 11588304};
        GameScreen.colorsActive = new int[]{10933229, 8831702, 15066612, 15068660, 11588304};
        // The bar size reads Game.halfWidth and Game.eighthWidth when this class initialises, so
        // those values must already be set by then.
        barWidth = Game.halfWidth;
        barHeight = Game.eighthWidth / 3;
        // All three HUD slides start 100 px out, hidden.
        GameScreen.sideBarSlide = 102400;
        GameScreen.topBarSlide = 102400;
        GameScreen.bossBarSlide = 102400;
        // The default speed of 204800 is twice baseScale. state starts at -1 until the constructor
        // selects 10.
        GameScreen.baseScale = 102400;
        GameScreen.scaleTarget = 204800;
        GameScreen.scale = 204800;
        GameScreen.scaleRest = GameScreen.scaleTarget;
        GameScreen.state = -1;
        GameScreen.menuIndex = 0;
        GameScreen.menuOpen = true;
        GameScreen.flashTimer = 0;
        GameScreen.overlayIndex = -1;
        GameScreen.overlayStyle = -1;
        GameScreen.overlayEnabled = true;
        GameScreen.cameraX = 0;
        GameScreen.scrollFrac = 0;
        GameScreen.levelEnded = false;
        GameScreen.endColumn = 0;
        GameScreen.warningTimer = 0;
        GameScreen.sideBarOpen = false;
        GameScreen.fadeOut = false;
    }
}
