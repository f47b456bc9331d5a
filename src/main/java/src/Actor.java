/*
 * Runs every actor of the game: the player ship, enemies, bosses and their parts, pickups, and all
 * shots. Actors live in a pool of 50 reused slots, with the player in slot 0, plus a separate
 * 32-slot bullet pool. spawnEnemy, spawnPickup and spawnBullet claim free slots. updateAll runs
 * once per tick: it runs a per-type state machine for every slot, then moves and resolves shots
 * and checks the player's contacts, and paint then draws each actor. Many enemies follow scripted
 * (state, duration) pairs from frameTable, loaded one pair at a time by advanceState. initTables,
 * initPool and loadFrames must run before anything spawns, because spawns copy health, priority
 * and hit boxes from the tables those methods fill.
 */
package src;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Graphics;

/**
 * Each instance is one pool slot, and whatever type is spawned into it reuses its fields. The
 * static members hold the pools, the per-type tables and the player's upgrade and charge state
 * shared by all slots.
 */
public final class Actor implements GameCallbacks {
    /**
     * Set to pool[0] by initPool and kept as the same object, so it stays valid even though
     * sortPool moves entries inside the array.
     */
    public static Actor player;
    /**
     * The boss or large enemy being run. Boss update methods set it to themselves every tick and
     * set it back to null when they leave the screen. Other code tests it for null, for example
     * the type 3 wreck handling and the player's dying state.
     */
    public static Actor current = null;
    /**
     * Fifty actor slots, where active 0 marks a free slot. Loops that stop at index 1 rely on the
     * player staying in slot 0.
     */
    public static Actor[] pool;
    // indexed by type - 1 and variant: pairs of (state, state time) consumed by advanceState()
    private static int[][][] frameTable = {{{1, 3700, 4, 0, 3, 6000}, {1, 3700, 4, 0, 2, 6000}, {1, 3700, 4, 0, 1, 6000},
            {3, 6000}, {2, 6000}, {1, 6000}, {1, 3700, 4, 0, 1, 1900, 4, 0, 1, 6000}, {1, 2500, 4, 0, 3, 6000},
            {1, 2500, 4, 0, 2, 6000}, {1, 2500, 4, 0, 1, 6000}, {1, 1500, 3, 6000}, {1, 1500, 2, 6000}}, new int[0][],
            {{0, 10000}, {1, 10000}}, new int[0][],
            {{3, 1500, 1, 700, 5, 0, 1, 700, 5, 0, 2, 1500, 1, 700, 5, 0, 1, 700, 5, 0, 6, 0}, {1, 1500, 5, 0, 6, 0},
            {3, 10000, 6, 0}, {2, 10000, 6, 0}}, {{0, 2500, 1, 0, 0, 90000}}, {{0, 3000, 1, 0, 0, 1000, 6, 0}},
            {{0, 2500, 1, 0, 0, 3000, 6, 0}}, {{0, 700, 1, 0}},
            {{0, 1600, 1, 0, 0, 1000, 1, 0, 1, 0, 0, 2000}, {0, 1600, 2, 0, 0, 1000, 2, 0, 2, 0, 0, 2000},
            {0, 1600, 2, 0, 0, 1000, 2, 0, 2, 0, 0, 2000}, {0, 1600, 1, 0, 0, 1000, 1, 0, 1, 0, 0, 2000}}, new int[0][],
            new int[0][], {{0, 500, 1, 0, 0, 3500, 1, 0, 6, 0}}, new int[0][], {{0, 4000, 1, 0, 0, 10000, 6, 0}},
            {{0, 4000, 1, 0, 0, 10000, 6, 0}}, new int[0][], {{1, 0, 0, 1500, 2, 0, 0, 2000, 3, 0, 0, 500, 3, 0, 4, 0}},
            {{1, 0, 2, 0}},
            {{0, 7000, 1, 3000, 5, 9000, 1, 3000, 2, 0, 1, 2500, 3, 0, 1, 2500, 4, 0, 1, 200, 4, 0, 1, 200, 4, 0, 1,
            200, 4, 0, 1, 3000, 2, 0, 1, 3000, 3, 0, 6, 0},
            {1, 1500, 4, 0, 1, 1500, 2, 0, 1, 2000, 3, 0, 1, 200, 4, 0, 1, 200, 4, 0, 1, 200, 4, 0, 1, 200, 4, 0, 1,
            200, 4, 0, 1, 200, 4, 0, 1, 200, 4, 0, 1, 200, 4, 0, 6, 0}},
            {{0, 0, 1, 200, 5, 0, 1, 100, 2, 0, 1, 300, 6, 0, 1, 100, 5, 0, 1, 100, 6, 0, 1, 400, 3, 0, 1, 400, 5, 0, 1,
            100, 6, 0, 1, 100, 5, 0, 1, 100, 6, 0, 1, 100, 5, 0, 1, 100, 6, 0, 1, 100, 5, 0, 1, 100, 6, 0, 1, 400, 3, 0,
            1, 400, 5, 0, 1, 100, 6, 0, 1, 100, 5, 0, 1, 100, 6, 0, 1, 100, 5, 0, 1, 100, 6, 0, 1, 400, 3, 0, 1, 400, 4,
            0}}, {{0, 0, 1, 0}},
            {{0, 2000, 1, 2000, 2, 5000, 1, 2000, 3, 3000, 1, 1000, 6, 0},
            {1, 1000, 2, 5000, 1, 1000, 5, 5000, 1, 1000, 2, 5000, 1, 1000, 5, 5000, 1, 1000, 3, 4000, 6, 0}},
            new int[0][], new int[0][], new int[0][], new int[0][], {{0, 3500, 1, 0, 2, 0, 0, 7000, 3, 0, 4, 0}},
            new int[0][], new int[0][], {{0, 5000, 1, 0, 0, 5000, 3, 0}},
            {{0, 7000, 2, 0, 1, 400, 1, 400, 1, 400, 1, 400, 1, 400, 1, 400, 1, 400, 1, 400, 1, 400, 1, 400, 1, 400, 3,
            0}}, {{0, 7000, 1, 0, 0, 5000, 2, 0, 0, 5000, 3, 0}, {0, 11000, 1, 0, 0, 5000, 2, 0, 3, 0}}, {new int[0]}};

    /**
     * Spare ships. updateAll spends one on each respawn and switches to game over when the count
     * is already 0.
     */
    public static int lives = 3;
    /**
     * Milliseconds of invulnerability after a hit or respawn. playerHit ignores hits while it is
     * above 0, and the player update counts it down by tick.
     */
    public static int spawnCooldown;
    /**
     * Counts collected kind-5 pickups. On the fifth one it grants a life and starts again from 0.
     */
    public static int bonusCounter;
    /**
     * Per shot type (the type passed to spawnBullet), the bullet sheet row to draw. loadFrames
     * skips entries left at 0 when caching hit boxes, and type 19 is one of them.
     */
    private static int[] spriteIds = new int[20];
    /**
     * Per shot type, the speed factor. It is multiplied by Game.sin/cos and shifted right by 10 to
     * give a per-millisecond fixed-point velocity. Type 18's value also sets the homing missile's
     * pull and top speed.
     */
    private static int[] speeds = new int[20];
    /**
     * Per damage kind, the raw damage before takeDamage scales it. Kinds 2-7 are main-gun levels,
     * 8-11 side-gun levels, 12 the charge beam, 13 the homing missile, and 14 the area hit used by
     * hurtAllEnemies.
     */
    private static int[] damageValues = new int[20];
    /**
     * Per shot type, the milliseconds added to the player's fireTimer after each main-gun shot.
     * Only the main-gun types read it.
     */
    private static int[] reloadTimes = new int[20];

    /**
     * Per actor type, the starting health that spawnEnemy copies. Index 0 holds the player's 3 hit
     * points.
     */
    public static final int[] maxHealth = new int[41];
    /**
     * Per actor type, the key that sortPool orders by. A value of 2 or less also makes contact
     * with the player count as a hit in collectPickups.
     */
    private static final int[] priorities = new int[41];
    /**
     * Per actor type, the kill score as text, or null for no score. spawnEnemy and takeDamage
     * parse it and multiply it by saveData[3] + 1.
     */
    private static final String[] scoreStrings = new String[41];
    /**
     * Per actor type, hit box offsets {left, top, right, bottom} in pixels from the actor's
     * position. loadFrames fills them, and spawned actors point at these arrays rather than
     * copying them.
     */
    private static int[][] bounds = new int[41][4];
    /**
     * Per shot type, the hit box of that type's bullet sheet row, filled by loadFrames. Index 18
     * is also used as the box of the type 40 missile.
     */
    private static int[][] boundsCache = new int[20][4];

    /**
     * Main-gun shot type, from 2 to 7. Each kind-0 pickup raises it by one, and initTables turns a
     * starting 0 into 2.
     */
    public static int shotType;
    /**
     * Side-gun shot type. The side guns only fire once it is above 7, and pickups raise it up to
     * 11.
     */
    public static int sideShotType;
    /**
     * Level 0 to 3. Above 0 the player launches a homing missile (shot type 13) every
     * MISSILE_DELAYS[missileUpgrade] ms.
     */
    public static int missileUpgrade;
    /**
     * Level 0 to 3. Above 0, holding FIRE charges the beam, and CHARGE_TIMES[chargeUpgrade] sets
     * how long a full charge lasts once released.
     */
    public static int chargeUpgrade;
    /**
     * Thirty-two reusable shot slots, created once by initTables. spawnBullet reuses any slot
     * whose active is not 1.
     */
    public static Actor[] bulletPool;

    /**
     * Milliseconds since the last homing missile. It only grows while no missile is launched.
     */
    private static int bulletTimer;
    /**
     * Charge meter from 0 to 1500. It grows by tick while charging. While the released beam runs,
     * it is recomputed from chargeHeld as the share of beam time left.
     */
    public static int chargeLevel;
    /**
     * Milliseconds of beam time left after a charge is released.
     */
    private static int chargeHeld;

    /**
     * Hit box offsets, usually the shared bounds[type] array. Type 30 gets its own array because
     * paint rewrites it every frame to follow the claw.
     */
    private int[] hitBox;
    private int priority;
    /**
     * Entry side or facing (0..3) for most types. For actors that fire beams (the player, types 9,
     * 20 and 27) it doubles as the current beam length, which is copied into each beam shot's
     * variant.
     */
    private int direction;
    /**
     * Sheet row and frame that paint passes to anim.drawFrame.
     */
    public int animRow;
    public int frame;
    /**
     * Milliseconds alive. Pickups use it to time their kind cycling, and the player just counts
     * with it.
     */
    private int age;
    public SpriteSheet anim;
    /**
     * Pickup dropped on death: 0 means none (certain types then drop a score pickup instead);
     * otherwise the pickup kind is dropKind - 1.
     */
    public int dropKind;
    /**
     * Position in fixed point with 10 fraction bits. x and y are these values shifted right by 10,
     * and setPosition and setPixel keep the two in step.
     */
    public int xFixed;
    public int yFixed;
    public int x;
    public int y;
    /**
     * Movement per update in fixed point. For bullet-pool shots and the type 40 missile it is per
     * millisecond and gets multiplied by tick.
     */
    private int dx;
    private int dy;
    /**
     * Facing, on a scale that varies by type. Types 2, 9 and 30 store it shifted left by 10 and
     * use heading >> 10. Others keep shot headings or raw vectorAngle results.
     */
    private int heading = 0;
    /**
     * General millisecond counter. Some types reset it to space out shots or effects.
     */
    public int timer = 0;
    /**
     * Selects the script row frameTable[type - 1][variant]. Beam shots store their length here
     * instead.
     */
    public int variant = 0;
    /**
     * Index of the next (state, duration) pair in the actor's script. advanceState moves it on by
     * 2, and states that loop set it back to 0 or 2.
     */
    private int step = 0;
    /**
     * Time budget of the current state, loaded from the script. Scripted waits count it down,
     * while many attack states count it up and test frames against it.
     */
    private int stateTimer = 0;
    /**
     * Current state. takeDamage sets 255 on death and each handler treats 255 as dying. The player
     * also uses 0-4 and 254.
     */
    public int state = 0;
    /**
     * Type 1 mirror flag that selects the alternate animation rows. It toggles after each loop.
     */
    private boolean flipped = false;
    /**
     * Set when a shot or beam hits this actor. paint draws one hit flash and clears it.
     */
    private boolean flashing = false;
    /**
     * Secondary angle whose meaning depends on type. It is the player's bank tilt (-10000..10000),
     * the turn target for type 10, the joint angle for type 30, the right gun's aim for type 21,
     * the beam angle for type 9, and the shot heading for bullets.
     */
    public int angle;
    public int type;
    public int health;
    /**
     * Slot state: 0 free, 1 alive and hittable, 2 present but skipped by player shots, 3 not drawn
     * except for a hit flash but still hit by shots and beams.
     */
    public int active;
    /**
     * For the player, the countdown to the next main-gun shot. For shots and the type 40 missile,
     * the milliseconds since the last trail effect.
     */
    private int fireTimer;
    /**
     * Milliseconds before a spawned actor starts. While it is positive, updateAll only counts it
     * down and paint draws nothing.
     */
    private int delay = 0;

    /**
     * Whether the player's guns fire. It is cleared while dying, while leaving the stage and
     * during some boss deaths.
     */
    public static boolean autoFire = true;
    /**
     * Animation clock for the side parts of the type 20 boss. updateGroundUnit advances it and
     * paint reads it.
     */
    private static int angleTick = 0;
    /**
     * One-shot flags so that each damage stage of the type 20 boss spawns its explosion only once,
     * the first time paint draws that stage.
     */
    private static boolean hintBig = true;
    private static boolean hintSmall = true;
    private static boolean hintDead = true;
    private static boolean hintStart = true;

    /**
     * The seven parts spawned by updateBossBody. Their health adds up to the body's health.
     */
    private static Actor[] bossParts = new Actor[7];
    /**
     * The six parts spawned by updateTank, glued to the hull and summed for its health.
     */
    private static Actor[] turretParts = new Actor[6];

    /**
     * Firing headings that type 12 variant 0 steps through, one every 2000 ms. Variant 1 uses
     * shotAnglesB.
     */
    private static int[] shotAnglesA = {0, 45, 90, 135, 180};
    private static int[] shotAnglesB = {180, 225, 270, 315, 0};

    /**
     * Milliseconds spent in player state 3. It is reset when the shield ring ends.
     */
    private static int totalCombo = 0;
    /**
     * Radius of the shield ring drawn in player state 3. It grows every frame and resets past 500.
     */
    private static int pulseCounter = 0;
    /**
     * Milliseconds spent in player state 4. At 4000 the player takes one more hit.
     */
    private static int spinCounter = 0;
    /**
     * Fixed-point distance per millisecond; multiplied by tick it gives the distance for the
     * frame.
     */
    public static int playerSpeed = 0;
    public static int extraFireDelay = 0;
    /**
     * Charge beam phase: 0 idle, 1 or 2 while FIRE is held, 3 while the released beam runs.
     */
    private static int chargeState = 0;

    /**
     * Fills the per-shot-type speed, damage, reload and sprite tables and makes level 2 the
     * default main gun. It creates the 32 bullet objects on the first call; later calls keep the
     * objects and only free every slot. Entries never assigned stay 0.
     */
    public static final void initTables() {
        damageValues[14] = 1000;
        speeds[2] = 400;
        damageValues[2] = 50;
        reloadTimes[2] = 150;
        spriteIds[2] = 1;
        speeds[3] = 400;
        damageValues[3] = 55;
        reloadTimes[3] = 150;
        spriteIds[3] = 2;
        speeds[4] = 400;
        damageValues[4] = 60;
        reloadTimes[4] = 150;
        spriteIds[4] = 3;
        speeds[5] = 450;
        damageValues[5] = 70;
        reloadTimes[5] = 150;
        spriteIds[5] = 14;
        speeds[6] = 450;
        damageValues[6] = 75;
        reloadTimes[6] = 150;
        spriteIds[6] = 6;
        speeds[7] = 450;
        damageValues[7] = 80;
        reloadTimes[7] = 150;
        spriteIds[7] = 15;
        speeds[8] = 400;
        damageValues[8] = 25;
        reloadTimes[8] = 150;
        spriteIds[8] = 7;
        speeds[9] = 400;
        damageValues[9] = 30;
        reloadTimes[9] = 150;
        spriteIds[9] = 9;
        speeds[10] = 400;
        damageValues[10] = 35;
        reloadTimes[10] = 150;
        spriteIds[10] = 11;
        speeds[11] = 400;
        damageValues[11] = 45;
        reloadTimes[11] = 150;
        spriteIds[11] = 16;
        speeds[13] = 350;
        damageValues[13] = 250;
        reloadTimes[13] = 1500;
        spriteIds[13] = 5;
        speeds[18] = 170;
        reloadTimes[18] = 1500;
        spriteIds[18] = 13;
        speeds[16] = 80;
        reloadTimes[16] = 150;
        spriteIds[16] = 4;
        speeds[19] = 125;
        reloadTimes[19] = 5000;
        spriteIds[19] = 0;
        damageValues[12] = 100;
        // A new game starts with shotType 0, which has no table entries, so it is raised to the
        // first main-gun level.
        if (shotType == 0) {
            shotType = 2;
        }
        // First call only: allocate and return. Later calls fall through and deactivate the
        // existing slots.
        if (bulletPool == null) {
            bulletPool = new Actor[32];
            for (int i = 0; i < 32; ++i) {
                bulletPool[i] = new Actor();
            }
            return;
        }
        for (int i = 0; i < 32; ++i) {
            bulletPool[i].active = 0;
        }
    }

    /**
     * Frees every pool slot except slot 0 (the player) and starts the stage's statistics,
     * remembering the score at stage start so the stage's own gain can be measured.
     */
    public static final void resetPool() {
        int i = 50;
        // The pre-decrement stops the loop at 1, so slot 0 is never freed here.
        while (--i > 0) {
            pool[i].active = 0;
        }
        Game.possibleScore = 0;
        Game.stageStartScore = Game.score;
        Game.kills = 0;
        Game.deaths = 0;
        Game.bonus = 0;
    }

    /**
     * Creates the 50 pool actors once, makes slot 0 the player with the shared player hit box, and
     * fills the per-type health, priority and score tables. Composite bosses take their health
     * from the sum of their parts' maxima.
     */
    public static final void initPool() {
        if (pool == null) {
            pool = new Actor[50];
            int idx = 50;
            while (--idx >= 0) {
                pool[idx] = new Actor();
            }
        }
        (player = pool[0]).hitBox = bounds[0];
        maxHealth[0] = 3;
        maxHealth[1] = 150;
        maxHealth[2] = 125;
        maxHealth[5] = 250;
        maxHealth[3] = 700;
        maxHealth[6] = 250;
        maxHealth[7] = 200;
        maxHealth[8] = 300;
        maxHealth[9] = 7500;
        maxHealth[4] = 200;
        maxHealth[11] = 4000;
        maxHealth[25] = 200;
        maxHealth[12] = 1000;
        maxHealth[17] = 1000;
        maxHealth[13] = 2000;
        maxHealth[16] = 1750;
        maxHealth[15] = 2000;
        maxHealth[14] = 1200;
        maxHealth[10] = 150;
        maxHealth[21] = 20000;
        maxHealth[18] = 8500;
        maxHealth[26] = 4000;
        maxHealth[27] = 2500;
        maxHealth[28] = 8000;
        maxHealth[29] = 3500;
        // Sum of the six parts updateTank spawns (two type 26, one 27, one 28, two 29): 4000 +
        // 4000 + 2500 + 8000 + 3500 + 3500 = 25500.
        maxHealth[19] = maxHealth[26] + maxHealth[26] + maxHealth[27] + maxHealth[28]
                + maxHealth[29] + maxHealth[29];
        maxHealth[30] = 6000;
        maxHealth[31] = 12000;
        maxHealth[32] = 14000;
        maxHealth[33] = 12000;
        // Sum of the seven parts updateBossBody spawns: 2 × 6000 + 2 × 12000 + 2 × 12000 + 14000 =
        // 74000.
        maxHealth[22] = maxHealth[30] + maxHealth[30] + maxHealth[31] + maxHealth[31]
                + maxHealth[33] + maxHealth[33] + maxHealth[32];
        maxHealth[23] = 50000;
        maxHealth[20] = 20000;
        maxHealth[21] = 20000;
        priorities[19] = 3;
        priorities[26] = 2;
        priorities[27] = 2;
        priorities[28] = 4;
        priorities[29] = 2;
        priorities[30] = 3;
        priorities[31] = 3;
        priorities[32] = 3;
        priorities[33] = 3;
        priorities[5] = 3;
        priorities[3] = 5;
        priorities[18] = 3;
        priorities[20] = 3;
        priorities[21] = 3;
        priorities[22] = 4;
        priorities[6] = 5;
        priorities[7] = 4;
        priorities[8] = 4;
        priorities[13] = 4;
        priorities[17] = 4;
        priorities[16] = 4;
        priorities[15] = 4;
        priorities[12] = 4;
        priorities[14] = 4;
        priorities[23] = 2;
        priorities[25] = 0;
        priorities[11] = 2;
        priorities[24] = 0;
        // The player alone gets -1, below every priority this class assigns, so sortPool leaves
        // the player in slot 0.
        priorities[0] = -1;
        scoreStrings[1] = "1000";
        scoreStrings[2] = "750";
        scoreStrings[25] = "1250";
        scoreStrings[11] = "10000";
        scoreStrings[3] = "1500";
        scoreStrings[4] = "1700";
        scoreStrings[5] = "950";
        scoreStrings[6] = "1000";
        scoreStrings[7] = "1500";
        scoreStrings[8] = "950";
        scoreStrings[9] = "10000";
        scoreStrings[10] = "1250";
        scoreStrings[12] = "2000";
        scoreStrings[13] = "3000";
        scoreStrings[14] = "2000";
        scoreStrings[16] = "2350";
        scoreStrings[15] = "3000";
        scoreStrings[17] = "1750";
        scoreStrings[18] = "100000";
        scoreStrings[19] = "125000";
        scoreStrings[20] = "200000";
        scoreStrings[21] = "150000";
        scoreStrings[22] = "400000";
        scoreStrings[23] = "800000";
        scoreStrings[26] = "12500";
        scoreStrings[27] = "12500";
        scoreStrings[28] = "12500";
        scoreStrings[29] = "12500";
        scoreStrings[30] = "25000";
        scoreStrings[31] = "25000";
        scoreStrings[32] = "25000";
        scoreStrings[33] = "25000";
        scoreStrings[34] = "5000";
        scoreStrings[40] = "500";
    }

    /**
     * Scans from slot 49 down and returns the first slot with active 0, or -1 when all 50 are
     * busy. Callers then skip the spawn.
     */
    private static int findFreeSlot() {
        int idx = 50;
        while (--idx >= 0) {
            if (pool[idx].active == 0) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Draws one actor at its pixel position. Free actors and actors still in their spawn delay
     * draw nothing, and active 3 draws only a hit flash. Bosses and multi-part enemies draw
     * several layered rows, and some also spawn effects or change state here during their death
     * sequences. Types 1, 2, 4 and 10 get a blinking edge arrow while off screen early in their
     * life. Any exception is printed and swallowed, so one bad actor does not stop the frame.
     */
    public final void paint(Graphics g) {
        try {
            // Active 3 actors draw nothing. Only boss parts (types 26-34 except 30) show a
            // one-frame flash over their hit box when hit.
            if (active == 3) {
                // The flash shows only while timer % 100 is at most 50, and at most once per hit
                // because flashing is cleared.
                if (type >= 26 && type <= 34 && type != 30 && GameCanvas.currentGraphics != null && flashing
                        && timer % 100 <= 50) {
                    Game.resetClip();
                    g.setColor(16777215);
                    g.fillRect(x + hitBox[0], y + hitBox[1], hitBox[2] - hitBox[0], hitBox[3] - hitBox[1]);
                    flashing = false;
                }
                return;
            }
            if (active == 0) {
                return;
            }
            Game.resetClip();
            draw:
            {
                // A positive delay means the actor has not started yet.
                if (delay <= 0) {
                    if (type == 0) {
                        Actor a = this;
                        // Shield ring after the first hit. The radius becomes 2 × radius + 10 each
                        // frame: 10, 30, 70, 150, 310, 630. On the sixth frame it passes 500 and
                        // the player returns to state 0.
                        if (state == 3) {
                            g.setColor(16777215);
                            pulseCounter += pulseCounter + 10;
                            // The ring is drawn twice, one pixel apart vertically, with a width
                            // that grows with the radius.
                            GameScreen.drawRing(g, a.x, a.y, pulseCounter, pulseCounter / 20 + 1);
                            GameScreen.drawRing(g, a.x, a.y + 1, pulseCounter, pulseCounter / 20 + 1);
                            if (pulseCounter > 500) {
                                a.state = 0;
                                totalCombo = 0;
                                pulseCounter = 0;
                            }
                        }
                        a.anim.drawFrame(g, a.x, a.y, a.animRow, a.frame);
                    } else if (type == 19) {
                        Actor a = this;
                        anim.drawFrame(g, a.x, a.y, a.animRow, a.frame);
                    } else if (type == 30) {
                        Actor a = this;
                        g.translate(16, 16);
                        // The arm has two 40 px segments. The upper arm follows heading >> 10 and
                        // the forearm follows (heading + angle) >> 10; both are stored shifted
                        // left by 10.
                        int armX = Game.cos(a.heading >> 10) * 40 >> 10;
                        int armY = -(Game.sin(a.heading >> 10) * 40 >> 10);
                        int foreX = Game.cos(a.heading + a.angle >> 10) * 40 >> 10;
                        int foreY = -(Game.sin(a.heading + a.angle >> 10) * 40 >> 10);
                        // Destroyed arm: it becomes unhittable with 0 health. While stateTimer is
                        // below 100, or between 300 and 400, explosions are spawned every 18 px
                        // along both segments, and each such pass adds 100 to stateTimer.
                        if (a.state == 255) {
                            a.active = 2;
                            a.health = 0;
                            if (a.stateTimer < 100 || a.stateTimer > 300 && a.stateTimer < 400) {
                                for (int i = 1; i < 55; i += 18) {
                                    GameScreen.spawnEffect(a.x + (Game.cos(a.heading >> 10) * i >> 10) + Game.randomRange(-5, 5),
                                            a.y - (Game.sin(a.heading >> 10) * i >> 10) + Game.randomRange(-5, 5), 0,
                                            GameScreen.explosionSprite);
                                }
                                for (int i = 1; i < 55; i += 18) {
                                    GameScreen.spawnEffect(a.x + armX + (Game.cos(a.heading + a.angle >> 10) * i >> 10)
                                                    + Game.randomRange(-5, 5),
                                            a.y + armY - (Game.sin(a.heading + a.angle >> 10) * i >> 10)
                                                    + Game.randomRange(-5, 5), 0, GameScreen.explosionSprite);
                                }
                                a.stateTimer += 100;
                            }
                            // During destruction the arm is not drawn on frames with an even
                            // stateTimer, which makes it flicker, and it disappears once
                            // stateTimer is past 500.
                            if (a.stateTimer % 2 == 0) {
                                g.translate(-16, -16);
                                break draw;
                            }
                            if (a.stateTimer > 500) {
                                g.translate(-16, -16);
                                break draw;
                            }
                        }
                        Game.resetClip();
                        // Ten passes draw each segment ten times. The first five shift one pixel
                        // right each, the sixth steps back five, and the rest shift left; the
                        // colour is reset on passes 0 and 5 and changed by a fixed step on the
                        // others, so the arm is drawn as a thick banded line.
                        for (int i = 0; i < 10; i++) {
                            if (i < 5) {
                                g.translate(1, 0);
                            } else if (i == 5) {
                                g.translate(-5, 0);
                            } else if (i > 5) {
                                g.translate(-1, 0);
                            }
                            if (i != 0 && i != 5) {
                                g.setColor(g.getColor() - 1118481);
                            } else {
                                g.setColor(11184810);
                            }
                            g.drawLine(a.x, a.y, a.x + armX, a.y + armY);
                            g.drawLine(a.x + armX, a.y + armY, a.x + armX + foreX, a.y + armY + foreY);
                        }
                        g.translate(5, 0);
                        // Directions 1 and 3 use mirrored claw frames. The hit box is moved to the
                        // claw at the end of the forearm, adding back the 16 px translate, so
                        // shots hit the claw and not the base.
                        if (a.direction == 1) {
                            int[] cFrame = a.anim.frameBounds(8, 1);
                            a.anim.drawFrame(g, a.x, a.y, a.anim.frameModules[10][0][0]);
                            a.anim.drawFrame(g, a.x + armX + foreX, a.y + armY + foreY, 8, 1);
                            a.hitBox[0] = armX + foreX + cFrame[0] + 16;
                            a.hitBox[1] = armY + foreY + cFrame[1] + 16;
                            a.hitBox[2] = armX + foreX + cFrame[2] + 16;
                            a.hitBox[3] = armY + foreY + cFrame[3] + 16;
                        }
                        if (a.direction == 3) {
                            int[] cFrame = a.anim.frameBounds(8, 0);
                            a.anim.drawFrame(g, a.x, a.y, a.anim.frameModules[9][0][0]);
                            a.anim.drawFrame(g, a.x + armX + foreX, a.y + armY + foreY, 8, 0);
                            a.hitBox[0] = armX + foreX + cFrame[0] + 16;
                            a.hitBox[1] = armY + foreY + cFrame[1] + 16;
                            a.hitBox[2] = armX + foreX + cFrame[2] + 16;
                            a.hitBox[3] = armY + foreY + cFrame[3] + 16;
                        }
                        a.anim.drawFrame(g, a.x + armX, a.y + armY, a.anim.frameModules[8][2][0]);
                        g.translate(-16, -16);
                    } else if (type == 20) {
                        Actor a = this;
                        int animValue = 0;
                        // part takes the values 4, 5 and 6. The three pairs of side parts sit at
                        // offsets 4..6 and 7..9, and each pair runs a third of row 2's duration
                        // later in its animation.
                        int part = 3;
                        while (part++ < 6) {
                            a.anim.drawFrame(g, a.x + a.anim.offsetsX[6][0][part], a.y + a.anim.offsetsY[6][0][part], 2,
                                    a.anim.frameAt(2, angleTick + animValue));
                            a.anim.drawFrame(g, a.x + a.anim.offsetsX[6][0][part + 3], a.y + a.anim.offsetsY[6][0][part + 3], 1,
                                    a.anim.frameAt(1, angleTick + animValue));
                            animValue += a.anim.rowDurations[2] / 3;
                        }
                        // Above 10000 health the weapon at offset 10 is intact. In state 5 it
                        // plays row 3 by 9000 - stateTimer while stateTimer is above 4500, then
                        // row 4 backwards while stateTimer is under row 4's duration, and
                        // otherwise holds row 4 frame 0.
                        if (a.health > 10000) {
                            if (a.state == 5) {
                                if (a.stateTimer > 4500) {
                                    a.anim.drawFrame(g, a.x + a.anim.offsetsX[6][0][10], a.y + a.anim.offsetsY[6][0][10], 3,
                                            a.anim.frameAt(3, 9000 - a.stateTimer));
                                } else if (a.stateTimer < a.anim.rowDurations[4]) {
                                    a.anim.drawFrame(g, a.x + a.anim.offsetsX[6][0][10], a.y + a.anim.offsetsY[6][0][10], 4,
                                            a.anim.frameAt(4, a.anim.rowDurations[4] - a.stateTimer));
                                } else {
                                    a.anim.drawFrame(g, a.x + a.anim.offsetsX[6][0][10], a.y + a.anim.offsetsY[6][0][10], 4, 0);
                                }
                            } else {
                                a.anim.drawFrame(g, a.x + a.anim.offsetsX[6][0][10], a.y + a.anim.offsetsY[6][0][10], 3, 0);
                            }
                        } else {
                            a.anim.drawFrame(g, a.x + a.anim.offsetsX[6][0][10], a.y + a.anim.offsetsY[6][0][10], 5, 0);
                            if (hintStart) {
                                hintStart = false;
                                GameScreen.spawnEffect(a.x + a.anim.offsetsX[6][0][14], a.y + a.anim.offsetsY[6][0][14], 0,
                                        GameScreen.explosionSprite);
                            }
                        }
                        a.anim.drawFrame(g, a.x, a.y, a.animRow, a.frame);
                        // Damage overlays at 3000, 6000 and 0 health. The 6000 and 3000 limits
                        // match the thresholds at which updateGroundUnit stops the two missile
                        // launchers.
                        if (a.health < 3000) {
                            a.anim.drawFrame(g, a.x, a.y, 7, 0);
                            if (hintSmall) {
                                hintSmall = false;
                                GameScreen.spawnEffect(a.x + a.anim.offsetsX[6][0][12], a.y + a.anim.offsetsY[6][0][12], 0,
                                        GameScreen.explosionSprite);
                            }
                        }
                        if (a.health < 6000) {
                            a.anim.drawFrame(g, a.x, a.y, 8, 0);
                            if (hintBig) {
                                hintBig = false;
                                GameScreen.spawnEffect(a.x + a.anim.offsetsX[6][0][11], a.y + a.anim.offsetsY[6][0][11], 0,
                                        GameScreen.explosionSprite);
                            }
                        }
                        if (a.health <= 0) {
                            a.anim.drawFrame(g, a.x, a.y, 9, 0);
                            if (hintDead) {
                                hintDead = false;
                                GameScreen.spawnEffect(a.x + a.anim.offsetsX[6][0][13], a.y + a.anim.offsetsY[6][0][13], 0,
                                        GameScreen.explosionSprite);
                            }
                        }
                    } else if (type == 3) {
                        Actor a = this;
                        anim.drawFrame(g, a.x, a.y, a.animRow, a.frame);
                        if (a.state != 255) {
                            if (GameScreen.stageNumber < 6) {
                                // heading * 10 / 6434 turns the aim into a turret frame index.
                                // From stage 6, row 6 replaces row 2.
                                a.anim.drawFrame(g, a.x, a.y, 2, a.heading * 10 / 6434);
                            } else {
                                a.anim.drawFrame(g, a.x, a.y, 6, a.heading * 10 / 6434);
                            }
                        }
                    } else if (type == 4) {
                        Actor a = this;
                        // From stage 6 only row 0 is drawn; earlier stages layer row 2 and a row-1
                        // animation driven by timer.
                        if (GameScreen.stageNumber >= 6) {
                            a.anim.drawFrame(g, a.x, a.y, 0, a.frame);
                        } else {
                            a.anim.drawFrame(g, a.x, a.y, 2, a.frame);
                            a.anim.drawFrame(g, a.x, a.y, 1, a.anim.frameAt(1, a.timer));
                        }
                    } else if (type == 12) {
                        Actor a = this;
                        anim.drawFrame(g, a.x, a.y, a.animRow, a.frame);
                        // Turret frame from heading: ((heading % 360) × 8 - 1) / 360. For example,
                        // heading 180 gives (1440 - 1) / 360 = 3.
                        a.anim.drawFrame(g, a.x, a.y, 2, ((a.heading % 360 << 3) - 1) / 360);
                    } else if (type == 18) {
                        Actor a = this;
                        // Rows 4 and 5 come from animRow only while the gunship itself is on one
                        // of them. Outside states 1 and 255, whichever of rows 4 and 5 is not
                        // current is drawn at frame 0 with drawFlags reset, under the rotor (row
                        // 2) and turret (row 3) layers.
                        if (animRow == 5 || a.animRow == 4) {
                            a.anim.drawFrame(g, a.x, a.y, a.animRow, a.frame);
                        }
                        if (a.state != 1 && a.state != 255) {
                            if (a.animRow != 4) {
                                a.anim.drawFlags = 0;
                                a.anim.drawFrame(g, a.x, a.y, 4, 0);
                            }
                            if (a.animRow != 5) {
                                a.anim.drawFlags = 0;
                                a.anim.drawFrame(g, a.x, a.y, 5, 0);
                            }
                            a.anim.drawFrame(g, a.x, a.y, 2, a.anim.frameAt(2, a.timer));
                            a.anim.drawFrame(g, a.x, a.y, 3, a.heading * 10 / 6434);
                        } else {
                            a.anim.drawFrame(g, a.x, a.y, a.animRow, a.frame);
                        }
                    } else if (type == 23) {
                        Actor a = this;
                        Game.resetClip();
                        // Sets itself as current even while drawing, because the death sequence
                        // below runs from paint.
                        current = a;
                        // Death sequence, timed by stateTimer in ms. From 2000 to 6500 six
                        // rotating wedges widen. From 6000 to 7000 a circle grows to 1000 px
                        // across. From 7000 the player goes into state 2 and the background fades
                        // with shade = 255 - (stateTimer - 7000) / 8, which reaches 0 at about
                        // 9040. At 17000, (17000 - 7000) >> 1 = 5000, so the screen moves to state
                        // 8 and the slot is freed.
                        if (a.state == 255) {
                            a.active = 2;
                            if (a.stateTimer > 2000 && a.stateTimer < 6500) {
                                a.heading++;
                                // The wedge half-width grows by 1 every 100 ms, capped at 30. On
                                // even clock milliseconds it is 2 narrower, which makes the edge
                                // flicker.
                                int len = (a.stateTimer - 2000 + 1) / 100;
                                int spread = len > 30 ? 30 : len;
                                if (System.currentTimeMillis() % 2L == 0L) {
                                    spread -= 2;
                                }
                                for (int i = 0; i < 360; i += 60) {
                                    g.setColor(9697791);
                                    int x1 = a.x + Game.cos(i - spread + a.heading) * 96;
                                    int y1 = a.y - Game.sin(i - spread + a.heading) * 96;
                                    int x2 = a.x + Game.cos(i + spread + a.heading) * 96;
                                    int y2 = a.y - Game.sin(i + spread + a.heading) * 96;
                                    g.fillTriangle(a.x, a.y, x1, y1, x2, y2);
                                    g.setColor(16777215);
                                    int x3 = a.x + Game.cos(i - (spread - 1) + a.heading) * 96;
                                    int y3 = a.y - Game.sin(i - (spread - 1) + a.heading) * 96;
                                    int x4 = a.x + Game.cos(i + (spread - 1) + a.heading) * 96;
                                    int y4 = a.y - Game.sin(i + (spread - 1) + a.heading) * 96;
                                    g.fillTriangle(a.x, a.y, x3, y3, x4, y4);
                                }
                            }
                        }
                        // The sprite is hidden once the death sequence passes 8000 ms.
                        if (a.state != 255 || a.stateTimer <= 8000) {
                            a.anim.drawFrame(g, a.x, a.y, a.animRow, a.frame);
                        }
                        if (a.state == 255) {
                            Game.resetClip();
                            if (a.stateTimer > 6000 && a.stateTimer < 7000) {
                                int len = a.stateTimer - 6000;
                                g.setColor(16777215);
                                g.fillArc(a.x - (len >> 1), a.y - (len >> 1), len, len, 0, 360);
                            }
                            if (a.stateTimer >= 7000) {
                                player.state = 2;
                                int len;
                                if ((len = a.stateTimer - 7000 >> 1) >= 5000) {
                                    GameScreen.setState(8);
                                    a.active = 0;
                                    current = null;
                                } else {
                                    int shade;
                                    if ((shade = 255 - (len >> 2)) > 0) {
                                        // The same shade goes into all three colour bytes, so the
                                        // fill is a grey level.
                                        Game.fillBackground(shade | shade << 8 | shade << 16);
                                    } else {
                                        Game.fillBackground(0);
                                    }
                                }
                            }
                        }
                    } else if (type == 21) {
                        Actor a = this;
                        // The body uses row 5 while attacking and row 0 at rest or while dying.
                        if (state != 0 && a.state != 255) {
                            a.anim.drawFrame(g, a.x, a.y, 5, a.anim.frameAt(5, a.timer));
                        } else {
                            a.anim.drawFrame(g, a.x, a.y, 0, a.anim.frameAt(0, a.timer));
                        }
                        // Gun overlays at offsets 6 and 5 are drawn only while the matching attack
                        // row (2 or 3) is playing.
                        if (a.state == 2) {
                            if (a.animRow == 2) {
                                a.anim.drawFrame(g, a.x + a.anim.offsetsX[4][0][6], a.y + a.anim.offsetsY[4][0][6], a.animRow,
                                        a.frame);
                            }
                        } else if (a.state == 3 && a.animRow == 3) {
                            a.anim.drawFrame(g, a.x + a.anim.offsetsX[4][0][5], a.y + a.anim.offsetsY[4][0][5], a.animRow,
                                    a.frame);
                        }
                        // The two aiming guns. heading and angle are vectorAngle results toward
                        // the player, scaled by 8 / 6434 into frame indices.
                        a.anim.drawFrame(g, a.x + a.anim.offsetsX[4][0][7], a.y + a.anim.offsetsY[4][0][7], 1,
                                (a.heading << 3) / 6434);
                        a.anim.drawFrame(g, a.x + a.anim.offsetsX[4][0][8], a.y + a.anim.offsetsY[4][0][8], 1,
                                (a.angle << 3) / 6434);
                    } else if (type == 28) {
                        Actor a = this;
                        anim.drawFrame(g, a.x, a.y, a.animRow, a.frame);
                    } else {
                        anim.drawFrame(g, x, y, animRow, frame);
                    }
                }
            }
            // Hit flash for boss parts and for the type 18 gunship, after the sprite so it draws
            // on top.
            if ((type >= 26 && type <= 34 && type != 30 || type == 18) && GameCanvas.currentGraphics != null && flashing
                    && timer % 100 <= 50) {
                Game.resetClip();
                g.setColor(16777215);
                g.fillRect(x + hitBox[0], y + hitBox[1], hitBox[2] - hitBox[0], hitBox[3] - hitBox[1]);
                flashing = false;
            }
            // Only types 1, 2, 4 and 10 get the off-screen arrow.
            if (type != 4 && type != 2 && type != 10 && type != 1) {
                return;
            }
            // off-screen indicator arrow for incoming enemies
            boolean belowTop = y > 0;
            boolean aboveBottom = y < Game.screenHeight;
            boolean rightOfLeft = x > 0;
            boolean leftOfRight = x < Game.screenWidth;
            if (rightOfLeft && leftOfRight && belowTop && aboveBottom) {
                return;
            }
            // The arrow shows only during the first 2000 ms of life and blinks off for the first
            // half of every 100 ms of the clock.
            if (timer > 2000) {
                return;
            }
            if (System.currentTimeMillis() % 100L < 50L) {
                return;
            }
            // Beyond the top or bottom: the arrow is drawn at the actor's x, 16 px down from the
            // top with frame 3 when above, or 32 px up from the bottom with frame 1 when below.
            if (rightOfLeft && leftOfRight) {
                g.translate(-GameScreen.cameraX, 0);
                GameScreen.arrowSprite.drawFrame(g, x, aboveBottom ? 16 : Game.screenHeight - 32, 0, aboveBottom ? 3 : 1);
                g.translate(GameScreen.cameraX, 0);
                return;
            }
            // Beyond a side: the arrow is drawn at the actor's y, 16 px in from the left with
            // frame 2, or 16 px in from the right with frame 0.
            if (belowTop && aboveBottom) {
                g.translate(-GameScreen.cameraX, 0);
                GameScreen.arrowSprite.drawFrame(g, leftOfRight ? 16 : Game.screenWidth - 16, y, 0, leftOfRight ? 2 : 0);
                g.translate(GameScreen.cameraX, 0);
            }
            return;
        } catch (Exception e1) {
            System.out.println("Error intentando dibujar tipo: " + type);
            e1.printStackTrace();
            return;
        }
    }

    /**
     * Advances every pool slot by tick ms, from slot 49 down, choosing logic by type. Each branch
     * sets animation, velocity and state, then moves the actor. Because sortPool keeps higher
     * priorities at higher indices, those run first. After the pool, shots are moved and resolved,
     * and then the player's contacts are checked.
     */
    public static final void updateAll(int tick) {
        int idx = 50;
        while (--idx >= 0) {
            Actor a;
            // An actor still in its spawn delay only counts the delay down, even if the slot is
            // inactive.
            if ((a = pool[idx]).delay > 0) {
                a.delay -= tick;
                continue;
            }
            if (a.active == 0) {
                continue;
            }
            // Player logic. State 254 (game over) freezes the player completely.
            if (a.type == 0) {
                if (a.state != 254) {
                    if (a.state == 3) {
                        totalCombo += tick;
                    }
                    // One hit point left forces the dying state 4. Any other health resets the
                    // 4000 ms countdown of that state.
                    if (a.health == 1) {
                        a.state = 4;
                    } else {
                        spinCounter = 0;
                    }
                    // State 4 stops the guns, trails smoke and, after 4000 ms, calls playerHit
                    // once more, which at health 1 destroys the ship. A heal pickup in
                    // collectPickups can end this state early.
                    if (a.state == 4) {
                        autoFire = false;
                        if (current == null) {
                            GameScreen.scaleTarget = 0;
                        }
                        Game.spawnParticle(a.x, a.y, GameScreen.dyingSmoke, GameScreen.effectSprite);
                        if ((spinCounter += tick) > 4000) {
                            spinCounter = 0;
                            playerHit();
                        }
                    }
                    // Death. The ship is hidden (active 3) 32 px below the world. If lives remain
                    // it respawns with 3 health, 4000 ms of invulnerability and one life spent;
                    // otherwise the game ends. The charge state is cleared so no beam carries
                    // over.
                    if (a.state == 255) {
                        a.active = 3;
                        a.setPosition(GameScreen.worldWidth >> 1, GameScreen.worldHeight + 32768);
                        if (lives > 0) {
                            a.state = 1;
                            spawnCooldown = 4000;
                            a.health = 3;
                            lives--;
                            Game.deaths++;
                        } else {
                            a.state = 254;
                            Game.stopSound();
                            GameScreen.setState(5);
                        }
                        GameScreen.scaleTarget = GameScreen.scaleRest;
                        chargeState = 0;
                        a.stateTimer = 0;
                        chargeLevel = 0;
                        chargeHeld = 0;
                        a.direction = 0;
                        continue;
                    }
                    // Respawn fly-in: the ship rises 40 fixed units per ms until it is within 32
                    // px of the bottom, then control and firing return.
                    if (a.state == 1) {
                        if (a.yFixed > GameScreen.worldHeight - 32768) {
                            a.setPosition(a.xFixed, a.yFixed - tick * 40);
                            a.active = 1;
                        } else {
                            a.state = 0;
                            autoFire = true;
                        }
                    }
                    // Stage exit: the ship accelerates upward (dy decreases by 20 × tick each
                    // frame) until it is 64 px above the top, with the guns off. Any other state
                    // cancels leftover velocity.
                    if (a.state == 2) {
                        if (a.yFixed > -65536) {
                            autoFire = false;
                            a.dy -= tick * 20;
                            a.dx = 0;
                            a.setPosition(a.xFixed, a.yFixed + a.dy);
                            a.active = 2;
                        }
                    } else {
                        a.dx = 0;
                        a.dy = 0;
                    }
                    // Refreshes x and y from the fixed position before input moves it.
                    a.setPosition(a.xFixed, a.yFixed);
                    int speed = playerSpeed * tick;
                    if (chargeState == 3) {
                        speed >>= 1;
                    }
                    int moveX = 0;
                    int moveY = 0;
                    // Left means MOVE_LEFT or one of two diagonal key codes. The same codes appear
                    // in the up/down tests, so each diagonal key sets both axes: 512 up-left,
                    // 32768 down-left, 2048 up-right, 131072 down-right.
                    if (!GameCanvas.isKeyHeld(GameCanvas.MOVE_LEFT) && !GameCanvas.isKeyHeld(32768) && !GameCanvas.isKeyHeld(512)) {
                        if (GameCanvas.isKeyHeld(GameCanvas.MOVE_RIGHT) || GameCanvas.isKeyHeld(131072) || GameCanvas.isKeyHeld(2048)) {
                            moveX = 1024;
                        }
                    } else {
                        moveX = -1024;
                    }
                    if (a.state != 2) {
                        if (!GameCanvas.isKeyHeld(GameCanvas.MOVE_UP) && !GameCanvas.isKeyHeld(512) && !GameCanvas.isKeyHeld(2048)) {
                            if (GameCanvas.isKeyHeld(GameCanvas.MOVE_DOWN) || GameCanvas.isKeyHeld(32768) || GameCanvas.isKeyHeld(131072)) {
                                moveY = 1024;
                            }
                        } else {
                            moveY = -1024;
                        }
                    }
                    // With no key input, the zeeBridge values are used as the move amounts. They
                    // need not be ±1024, which is why dx and dy below are scaled by |move| / 1024.
                    if ((moveX | moveY) == 0 && GameCanvas.zeeBridge != null) {
                        moveX = GameCanvas.zeeBridge.getX();
                        moveY = GameCanvas.zeeBridge.getY();
                        if (System.currentTimeMillis() + 1000L > 0L && (moveX != 0 || moveY != 0)) {
                            DeviceControl.setLights(0, 100);
                        }
                    }
                    // In screen state 8, before stage 8, vertical input is ignored.
                    if (GameScreen.state == 8 && GameScreen.stageNumber < 8) {
                        moveY = 0;
                    }
                    // Charge input. Holding FIRE sets state 1, and the charge block below turns it
                    // into 2 in the same frame, so it alternates while held. Releasing FIRE in
                    // state 2 turns the meter into beam time, chargeHeld =
                    // CHARGE_TIMES[chargeUpgrade] × chargeLevel / 1500, so a half charge of 750
                    // gives half the full time, and enters state 3.
                    if (chargeUpgrade > 0) {
                        if (GameCanvas.isKeyHeld(GameCanvas.FIRE) && a.state != 2 && autoFire) {
                            if (chargeState != 3) {
                                chargeState = 1;
                            }
                        } else if (chargeState == 1) {
                            chargeState = 0;
                            autoFire = !autoFire;
                        } else if (chargeState == 2) {
                            chargeHeld = GameCallbacks.CHARGE_TIMES[chargeUpgrade] * chargeLevel / 1500;
                            chargeState = 3;
                        }
                    }
                    // When saveData[3] is non-zero, firing or running the beam slows the ship by a
                    // third: a speed of 30 becomes 20.
                    if (autoFire && Game.saveData[3] != 0 || chargeState == 3 && Game.saveData[3] != 0) {
                        speed -= speed / 3;
                    }
                    // diagonal movement is scaled by 1/sqrt(2)
                    if (Math.abs(moveX) > 0 && Math.abs(moveY) > 0) {
                        speed = speed * 724 >> 10;
                    }
                    // Moving left lowers the tilt by 50 per ms, down to -10000, and keeps x at
                    // least 16 px from the left edge. Moving right mirrors this against the world
                    // width.
                    if (moveX < 0) {
                        a.angle -= tick * 50 * Math.abs(moveX) >> 10;
                        if (a.angle < -10000) {
                            a.angle = -10000;
                        }
                        a.dx = -speed * Math.abs(moveX) >> 10;
                        a.setPosition(a.xFixed - speed, a.yFixed);
                        if (a.xFixed < 16384) {
                            a.setPosition(16384, a.yFixed);
                        }
                    } else if (moveX > 0) {
                        a.angle += tick * 50 * Math.abs(moveX) >> 10;
                        if (a.angle > 10000) {
                            a.angle = 10000;
                        }
                        a.dx = speed * Math.abs(moveX) >> 10;
                        a.setPosition(a.xFixed + speed, a.yFixed);
                        if (a.xFixed > GameScreen.worldWidth - 16384) {
                            a.setPosition(GameScreen.worldWidth - 16384, a.yFixed);
                        }
                    } else if (a.angle < 0) {
                        a.angle += tick * 50;
                        if (a.angle > 0) {
                            a.angle = 0;
                        }
                    } else if (a.angle > 0) {
                        a.angle -= tick * 50;
                        if (a.angle < 0) {
                            a.angle = 0;
                        }
                    }
                    // Vertical movement keeps the ship at least 16 px inside the top and bottom of
                    // the world.
                    if (moveY < 0) {
                        a.dy = -speed * Math.abs(moveY) >> 10;
                        a.setPosition(a.xFixed, a.yFixed - speed);
                        if (a.yFixed < 16384) {
                            a.setPosition(a.xFixed, 16384);
                        }
                    } else if (moveY > 0) {
                        a.dy = speed * Math.abs(moveY) >> 10;
                        a.setPosition(a.xFixed, a.yFixed + speed);
                        if (a.yFixed > GameScreen.worldHeight - 16384) {
                            a.setPosition(a.xFixed, GameScreen.worldHeight - 16384);
                        }
                    }
                    // A homing missile launches every MISSILE_DELAYS[missileUpgrade] ms once
                    // upgraded, or every 250 ms when GameScreen.autoMissiles is set. Missiles and
                    // beams are spawned with x shifted back by cameraX.
                    if ((missileUpgrade > 0 && bulletTimer > GameCallbacks.MISSILE_DELAYS[missileUpgrade]
                            || GameScreen.autoMissiles && bulletTimer > 250) && autoFire) {
                        bulletTimer = 0;
                        spawnBullet(13, player.xFixed - (GameScreen.cameraX << 10), player.yFixed,
                                GameCallbacks.FIRE_ANGLES[0]);
                    } else {
                        bulletTimer += tick;
                    }
                    // Idle with charge left: the meter drains 4 per ms. With no beam time left, a
                    // zero-length beam (which deals no damage) is still spawned each frame, its
                    // timer falling 5 per ms, so the beam graphic winds down.
                    if (chargeState == 0 && chargeLevel > 0) {
                        if ((chargeLevel -= tick << 2) < 0) {
                            chargeLevel = 0;
                        }
                        if (chargeHeld == 0) {
                            a.stateTimer -= tick * 5;
                            if (a.stateTimer < 0) {
                                a.stateTimer = 0;
                            }
                            a.direction = 0;
                            Actor beam;
                            if ((beam = spawnBullet(12, a.xFixed - (GameScreen.cameraX << 10), a.yFixed,
                                    GameCallbacks.FIRE_ANGLES[0])) != null) {
                                beam.variant = 0;
                                beam.timer = a.stateTimer;
                            }
                        }
                    }
                    // Charging: stateTimer and chargeLevel grow by tick, the meter is capped at
                    // 1500, and a zero-length beam shows the charge building.
                    if (chargeState == 1) {
                        chargeHeld = 0;
                        a.stateTimer += tick;
                        if ((chargeLevel += tick) > 0) {
                            chargeState = 2;
                        }
                        if (chargeLevel > 1500) {
                            chargeLevel = 1500;
                        }
                        Actor beam;
                        if ((beam = spawnBullet(12, a.xFixed - (GameScreen.cameraX << 10), a.yFixed,
                                GameCallbacks.FIRE_ANGLES[0])) != null) {
                            beam.variant = 0;
                            beam.timer = a.stateTimer;
                        }
                    }
                    // Released beam: chargeHeld counts down and chargeLevel shows the share left,
                    // for example 300 of 600 ms left gives 750. The beam length (direction) closes
                    // 1/8 of its gap to 2048 each frame, 0 → 256 → 480 → 676, and every frame
                    // spawns one beam shot with that length.
                    if (chargeState == 3) {
                        if (chargeHeld > 0) {
                            chargeLevel = (chargeHeld -= tick) * 1500 / GameCallbacks.CHARGE_TIMES[chargeUpgrade];
                            if (chargeHeld <= 0) {
                                chargeLevel = 0;
                            }
                            a.stateTimer += tick;
                            if (a.direction >= 0) {
                                Actor beam;
                                if ((beam = spawnBullet(12, a.xFixed - (GameScreen.cameraX << 10), a.yFixed,
                                        GameCallbacks.FIRE_ANGLES[0])) != null) {
                                    beam.variant = a.direction;
                                    beam.timer = a.stateTimer;
                                }
                            }
                            if (a.direction < 2048) {
                                a.direction += 2048 - a.direction >> 3;
                            }
                        }
                        // After the beam time runs out, the length shrinks by 50 per frame with a
                        // long beam timer. At 0 the charge cycle ends and input is read normally
                        // again.
                        if (a.direction > 0 && chargeHeld <= 0) {
                            a.direction -= 50;
                            if (a.direction <= 0) {
                                a.direction = 0;
                                a.stateTimer = 0;
                                chargeState = 0;
                            } else {
                                Actor beam;
                                if ((beam = spawnBullet(12, a.xFixed - (GameScreen.cameraX << 10), a.yFixed,
                                        GameCallbacks.FIRE_ANGLES[0])) != null) {
                                    beam.variant = a.direction;
                                    beam.timer = 10000;
                                }
                            }
                        }
                    }
                    // The main gun reloads only while nothing is charged, the ship is alive, the
                    // guns are on and no beam is running.
                    if (chargeLevel <= 0 && a.state != 255 && autoFire && chargeState != 3) {
                        a.fireTimer -= tick;
                    }
                    // Fires once the countdown goes negative, and the overshoot carries into the
                    // next reload: fireTimer -20 with a reload of 150 gives 130, plus
                    // extraFireDelay. Side guns above level 7 add a pair of shots 5000 fixed units
                    // to each side, at headings 22 and 338.
                    if (a.fireTimer < 0 && autoFire) {
                        spawnBullet(shotType, player.xFixed, player.yFixed, GameCallbacks.FIRE_ANGLES[0]);
                        if (sideShotType > 7) {
                            spawnBullet(sideShotType, player.xFixed + 5000, player.yFixed + 10000, 22);
                            spawnBullet(sideShotType, player.xFixed - 5000, player.yFixed + 10000, 338);
                        }
                        a.fireTimer = reloadTimes[shotType] + a.fireTimer + extraFireDelay;
                    }
                    // banking frame from the current tilt
                    a.frame = a.angle * ((a.anim.rowFrameCounts[a.animRow] >> 1) + 1) / 10001
                            + (a.anim.rowFrameCounts[a.animRow] >> 1);
                    // The banking frame set just above spreads the tilt around the middle of the
                    // row. With 5 frames, the tilt -10000 gives -30000 / 10001 = -2, plus 2, so
                    // frame 0; tilt 0 gives 2; tilt 10000 gives 4.
                    a.age += tick;
                    // Each frame the row alternates between two adjacent rows chosen by which band
                    // GameScreen.scale falls in, with higher scale values choosing higher rows. At
                    // one hit point row 4 is forced.
                    if (GameScreen.scale < 61440) {
                        if (a.animRow == 1) {
                            a.animRow = 4;
                        } else {
                            a.animRow = 1;
                        }
                    } else if (GameScreen.scale < 76800) {
                        if (a.animRow == 1) {
                            a.animRow = 2;
                        } else {
                            a.animRow = 1;
                        }
                    } else if (GameScreen.scale < 102400) {
                        if (a.animRow == 3) {
                            a.animRow = 2;
                        } else {
                            a.animRow = 3;
                        }
                    } else if (a.animRow == 3) {
                        a.animRow = 4;
                    } else {
                        a.animRow = 3;
                    }
                    if (a.health == 1) {
                        a.animRow = 4;
                    }
                    if (spawnCooldown > 0) {
                        spawnCooldown -= tick;
                    }
                    a.timer += tick;
                }
                continue;
            }
            // Pickups move down with the screen (kind 4 follows scrollStep and bobs using
            // heading), sway sideways, and every 2000 ms switch to the next upgrade kind the
            // player can still use. Kinds 2 and 3 only join the cycle from stages 3 and 6.
            if (a.type == 24) {
                if (a.animRow != 4) {
                    a.yFixed += GameScreen.frameDelta << 4;
                } else {
                    a.yFixed += GameScreen.scrollStep;
                    a.yFixed -= Game.sin(a.heading) >> 2;
                }
                a.age += tick;
                a.heading++;
                a.xFixed += Game.cos(a.heading) >> 2;
                a.y = a.yFixed >> 10;
                a.x = a.xFixed >> 10;
                if (a.age > 2000 && a.animRow >= 0 && a.animRow <= 3) {
                    // With all four upgrades at their caps, the pickup becomes kind 5 instead of
                    // cycling.
                    if (shotType == 7 && sideShotType == 11 && missileUpgrade == 3 && chargeUpgrade == 3) {
                        a.animRow = 5;
                        a.state = 5;
                        continue;
                    }
                    int maxKind = 1;
                    if (GameScreen.stageNumber >= 3) {
                        maxKind = 2;
                    }
                    if (GameScreen.stageNumber >= 6) {
                        maxKind = 3;
                    }
                    // cycle to the next upgrade kind that is not maxed yet
                    while (true) {
                        a.animRow++;
                        a.state++;
                        if (a.animRow > maxKind) {
                            a.animRow = 0;
                            a.state = 0;
                        }
                        if (a.animRow == 0 ? shotType != 7
                                : a.animRow == 1 ? sideShotType != 11
                                : a.animRow == 2 ? missileUpgrade != 3 : a.animRow != 3 || chargeUpgrade != 3) {
                            // Restarting age gives the new kind a full 2000 ms before the next
                            // change.
                            a.age = 0;
                            break;
                        }
                    }
                }
                a.frame = a.anim.frameAt(a.animRow, a.age);
                // The pickup is freed once it is more than 16 px below the world or 32 px beyond
                // any other edge.
                int bottom = GameScreen.worldHeight + 16384;
                if (a.yFixed <= bottom && a.yFixed >= -32768 && a.xFixed >= -32768
                        && a.xFixed <= GameScreen.worldWidth + 32768) {
                    continue;
                }
                a.active = 0;
                continue;
            }
            // Type 1 follows its script. State 1 flies straight along direction at 110 units per
            // ms, states 3 and 2 curve (2 in the mirrored sense), state 4 makes a half loop, and
            // 255 frees the slot.
            if (a.type == 1) {
                int move = tick * 110;
                int sign = 1;
                // The straight-flight row is direction + 1, or direction + 11 when flipped.
                a.animRow = a.direction + (a.flipped ? 11 : 1);
                a.frame = 0;
                if (a.direction == 1) {
                    a.dx = move;
                    a.dy = 0;
                } else if (a.direction == 3) {
                    a.dx = -move;
                    a.dy = 0;
                } else if (a.direction == 0) {
                    a.dx = 0;
                    a.dy = -move;
                } else if (a.direction == 2) {
                    a.dx = 0;
                    a.dy = move;
                }
                if (a.state == 1) {
                    a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                    a.stateTimer -= tick;
                    if (a.stateTimer <= 0) {
                        a.advanceState();
                    }
                }
                if (a.state == 2) {
                    sign = -1;
                }
                // Curving: the sideways speed starts at 110 and grows with time spent, 110 + (6000
                // - stateTimer), capped at 6000, and vertical curves grow twice as fast. Variants
                // 10 and up halve it. For example, with stateTimer at 5000, dx = 110 + 1000 = 1110
                // per update.
                if (a.state == 3 || a.state == 2) {
                    if (a.direction == 0) {
                        a.dx = 110 + (6000 - a.stateTimer);
                        a.dx = a.dx > 6000 ? 6000 : a.dx;
                        a.dx *= sign;
                        if (a.variant >= 10) {
                            a.dx >>= 1;
                        }
                        if (sign == 1) {
                            a.animRow = a.flipped ? 11 : 1;
                        } else {
                            a.animRow = a.flipped ? 12 : 5;
                        }
                        a.frame = 0;
                    } else if (a.direction == 1) {
                        a.dy = -(110 + (6000 - a.stateTimer << 1));
                        a.dy = a.dy < -6000 ? -6000 : a.dy;
                        a.dy *= sign;
                        if (a.variant >= 10) {
                            a.dy >>= 1;
                        }
                        if (sign == 1) {
                            a.animRow = 2;
                        } else {
                            a.animRow = 6;
                        }
                        a.frame = 0;
                    } else if (a.direction == 2) {
                        a.dx = -(110 + (6000 - a.stateTimer));
                        a.dx = a.dx < -6000 ? -6000 : a.dx;
                        a.dx *= sign;
                        if (a.variant >= 10) {
                            a.dx >>= 1;
                        }
                        if (sign == 1) {
                            a.animRow = a.flipped ? 13 : 3;
                        } else {
                            a.animRow = a.flipped ? 14 : 7;
                        }
                        a.frame = 0;
                    } else if (a.direction == 3) {
                        a.dy = 110 + (6000 - a.stateTimer << 1);
                        a.dy = a.dy > 6000 ? 6000 : a.dy;
                        a.dy *= sign;
                        if (a.variant >= 10) {
                            a.dy >>= 1;
                        }
                        if (sign == 1) {
                            a.animRow = 8;
                        } else {
                            a.animRow = 4;
                        }
                        a.frame = 0;
                    }
                    a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                    a.stateTimer -= tick;
                    if (a.stateTimer <= 0) {
                        a.advanceState();
                    }
                }
                // Half loop: stateTimer counts up and y moves by twice Game.sin(stateTimer / 2).
                // Once stateTimer / 2 passes 360, the next script pair starts, the rows flip, and
                // direction switches between 0 and 2.
                if (a.state == 4) {
                    a.stateTimer += tick;
                    int loopSign = a.direction == 2 ? 1 : -1;
                    a.yFixed += loopSign * Game.sin(a.stateTimer >> 1) << 1;
                    a.setPosition(a.xFixed, a.yFixed);
                    if (a.direction == 2) {
                        a.animRow = a.flipped ? 16 : 10;
                        a.frame = a.anim.frameAt(a.animRow, a.stateTimer);
                    } else {
                        a.animRow = a.flipped ? 15 : 9;
                        a.frame = a.anim.frameAt(a.animRow, a.stateTimer);
                    }
                    if (a.stateTimer >> 1 > 360) {
                        a.advanceState();
                        a.flipped = !a.flipped;
                        a.direction = a.direction == 2 ? 0 : 2;
                    }
                }
                if (a.state == 255) {
                    a.active = 0;
                }
                a.timer += tick;
                continue;
            }
            // Type 2 flies a looping path. For every 2 ms of tick it adds one velocity step built
            // from heading >> 10 and turns heading by 130, then divides the sum by 8. Bit 1 of
            // direction mirrors x; bit 0 mirrors y and adds an upward bias.
            if (a.type == 2) {
                int frameOffset = 5;
                boolean mirrorX = (a.direction & 2) >> 1 == 1;
                boolean mirrorY = (a.direction & 1) == 1;
                // Number of integration steps, tick / 2. For example, tick 30 gives 15 steps and
                // turns heading by 1950.
                int steps = tick << 3 >> 4;
                a.animRow = 0;
                a.frame = (a.heading >> 10 << 4) / 360 % 15;
                a.dx = 0;
                a.dy = 0;
                while (steps-- > 0) {
                    a.dx += Game.cos(a.heading >> 10) * 3 >> 1;
                    a.dy += (Game.sin(a.heading >> 10) << 1) + 1000 >> 1;
                    a.heading += 130;
                }
                a.dx >>= 3;
                a.dy >>= 3;
                // 368640 is 360 << 10, so heading >> 10 stays within 0..359.
                a.heading %= 368640;
                if ((a.dx | a.dy) != 0) {
                    a.angle = Game.vectorAngle(a.dx, a.dy);
                }
                if (mirrorX) {
                    a.dx = -a.dx;
                } else {
                    frameOffset += 10;
                }
                if (mirrorY) {
                    a.dy = -a.dy;
                    a.dy -= 50;
                }
                // The actor is only removed for leaving after 2500 ms, so it can first enter from
                // beyond the edge.
                if ((a.yFixed > GameScreen.worldHeight + 65536 || a.yFixed < -65536) && a.timer > 2500) {
                    a.state = 255;
                }
                if (a.state == 255) {
                    a.active = 0;
                }
                // Frame from the travel angle: 20 frames per 6434 units of vectorAngle, offset by
                // 5 or 15, and counted backwards when exactly one axis is mirrored.
                int offset = frameOffset % 20;
                if (mirrorX ^ mirrorY) {
                    a.frame = (21 - 20 * a.angle / 6434 + offset) % 20;
                } else {
                    a.frame = (20 * a.angle / 6434 + offset) % 20;
                }
                a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                a.timer += tick;
                a.animRow = 0;
                continue;
            }
            // Type 5 is a scripted strafer riding the scroll: state 1 pauses, 2 slides left, 3
            // slides right, 4 picks one of those at random, 5 fires, 6 loops the script, and 255
            // frees the slot.
            if (a.type == 5) {
                a.dy = GameScreen.scrollStep;
                a.dx = 0;
                switch (a.state) {
                    case 1: {
                        a.animRow = 2;
                        a.frame = 1;
                        int next = frameTable[a.type - 1][a.variant][a.step];
                        // step already points at the next pair, so this reads the next state. In
                        // the last 100 ms of a pause the frame turns toward the coming move.
                        if (a.stateTimer < 100) {
                            if (next == 2) {
                                a.frame = 0;
                            } else if (next == 3) {
                                a.frame = 2;
                            }
                        }
                        a.stateTimer -= tick;
                        if (a.stateTimer <= 0) {
                            a.advanceState();
                        }
                        break;
                    }
                    case 2:
                        a.dx = -512;
                        if (a.stateTimer > 100) {
                            a.animRow = 0;
                            a.frame = a.anim.frameAt(0, a.timer);
                        } else {
                            a.animRow = 2;
                            a.frame = 0;
                        }
                        a.stateTimer -= tick;
                        if (a.stateTimer <= 0) {
                            a.advanceState();
                        }
                        break;
                    case 3:
                        a.dx = 512;
                        if (a.stateTimer > 100) {
                            a.animRow = 1;
                            a.frame = a.anim.frameAt(1, a.timer);
                        } else {
                            a.animRow = 2;
                            a.frame = 2;
                        }
                        a.stateTimer -= tick;
                        if (a.stateTimer <= 0) {
                            a.advanceState();
                        }
                        break;
                    case 4:
                        // Replaces itself with 2 or 3 at random, keeping the current stateTimer
                        // rather than loading a script pair.
                        a.state = Game.randomRange(2, 3);
                        break;
                    case 5:
                        // Fires only on the first frame of state 5, while stateTimer is still 0,
                        // and only when the player is more than 32 px away.
                        if (a.stateTimer == 0
                                && Game.approxDistance(player.xFixed, player.yFixed, a.xFixed, a.yFixed) > 32768) {
                            spawnBullet(16, a.xFixed, a.yFixed, 180);
                        }
                        a.animRow = 3;
                        a.frame = a.anim.frameAt(a.animRow, a.stateTimer);
                        a.stateTimer += tick;
                        if (a.stateTimer >= a.anim.rowDurations[a.animRow]) {
                            a.advanceState();
                        }
                        break;
                    // Restarts the script from its first pair, so type 5 loops until it is killed
                    // or leaves.
                    case 6:
                        a.step = 0;
                        a.advanceState();
                        break;
                    case 255:
                        a.active = 0;
                        break;
                    default:
                        break;
                }
                a.timer += tick;
                // After 2500 ms, moving beyond the limits above or below the world frees the slot.
                if ((a.yFixed > GameScreen.worldHeight + 64 || a.yFixed < -64) && a.timer > 2500) {
                    a.active = 0;
                }
                a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                continue;
            }
            // Type 3 moves along its direction, vertically at twice its horizontal rate, plus the
            // scroll. It aims at the player while the player is below it and fires once the
            // interval passes.
            if (a.type == 3) {
                int animTime = 0;
                switch (a.direction) {
                    case 0:
                        animTime = 50000 - a.timer;
                        a.animRow = 1;
                        a.dx = 0;
                        // tick << 8 >> 5 is tick × 8; the horizontal cases use tick × 4.
                        a.dy = -(tick << 8 >> 5);
                        break;
                    case 1:
                        animTime = 50000 - a.timer;
                        a.animRow = 0;
                        a.dx = tick << 7 >> 5;
                        a.dy = 0;
                        break;
                    case 2:
                        animTime = a.timer;
                        a.animRow = 1;
                        a.dx = 0;
                        a.dy = tick << 8 >> 5;
                        break;
                    case 3:
                        animTime = a.timer;
                        a.animRow = 0;
                        a.dx = -(tick << 7 >> 5);
                        a.dy = 0;
                        break;
                    default:
                        break;
                }
                if (player.yFixed > a.yFixed && a.state != 255) {
                    a.heading = Game.vectorAngle(player.xFixed - a.xFixed, player.yFixed - a.yFixed);
                    // The interval is 1500 ms from stage 6 or at saveData[3] 2, otherwise 3000 ms,
                    // and the actor does not fire when the player is within 32 px.
                    if ((GameScreen.stageNumber >= 6 && a.stateTimer > 1500 || a.stateTimer > 3000
                            || Game.saveData[3] == 2 && a.stateTimer > 1500)
                            && Game.approxDistance(player.xFixed, player.yFixed, a.xFixed, a.yFixed) > 32768) {
                        spawnBullet(16, a.xFixed, a.yFixed, a.heading * 180 / 3217 + 90);
                        a.stateTimer = 0;
                    }
                }
                a.dy += GameScreen.scrollStep;
                // Dying with a boss present: a wreck not yet on row 3 just vanishes. Otherwise it
                // becomes an unhittable wreck on row 3 that moves with the scroll.
                if (a.state == 255) {
                    if (current != null) {
                        if (a.animRow != 3) {
                            a.active = 0;
                        }
                    } else {
                        a.dy = GameScreen.scrollStep;
                        // On the first dying frame y is snapped to a whole pixel aligned with the
                        // scroll's fractional phase, minus dy so that the move at the end lands
                        // exactly there.
                        if (a.active != 2) {
                            a.active = 2;
                            a.yFixed = 1024 - (GameScreen.scrollPos & 0x3ff) + (a.y << 10) - a.dy;
                        }
                        a.animRow = 3;
                        a.frame = 0;
                        a.dx = 0;
                    }
                } else {
                    // animTime runs backwards (50000 - timer) for directions 0 and 1, so those
                    // rows play in reverse.
                    a.frame = a.anim.frameAt(a.animRow, animTime);
                }
                if (a.yFixed > GameScreen.worldHeight + 64) {
                    a.active = 0;
                    continue;
                }
                a.stateTimer += tick;
                a.timer += tick;
                a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                continue;
            }
            // Type 6 waits unhittable while closed (frame below 3), then opens on row 1 and fires
            // a fan on frame 3. Its script has no looping state, so after its final wait
            // advanceState frees it.
            if (a.type == 6) {
                switch (a.state) {
                    case 0:
                        a.animRow = 1;
                        if (a.frame < 3) {
                            a.active = 2;
                        } else {
                            a.active = 1;
                        }
                        a.stateTimer -= tick;
                        if (a.stateTimer <= 0) {
                            a.advanceState();
                        }
                        break;
                    case 1:
                        a.animRow = 1;
                        a.frame = a.anim.frameAt(a.animRow, a.stateTimer);
                        a.stateTimer += tick;
                        if (a.frame == 3) {
                            // Fan size depends on saveData[3]. The step is 70 / (shots - 1) and
                            // the loop stops before 215, so 5 shots give headings 145, 162, 179,
                            // 196 and 213. Start points are 10 px apart, beginning shots × 5 - 10
                            // px right of the actor.
                            int shots;
                            if (Game.saveData[3] == 0) {
                                shots = 3;
                            } else if (Game.saveData[3] == 2) {
                                shots = 5;
                            } else {
                                shots = 4;
                            }
                            int angleStep = 70 / (shots - 1);
                            int count = 0;
                            for (int shotAngle = 145; shotAngle < 215; shotAngle += angleStep) {
                                count++;
                                spawnBullet(16, a.xFixed + (shots * 10 / 2 << 10) - (count * 10 << 10), a.yFixed, shotAngle);
                                GameScreen.spawnEffect(a.x + shots * 10 / 2 - count * 10, a.y, 0,
                                        GameScreen.effectSpriteAlt);
                            }
                            a.advanceState();
                        }
                        break;
                    case 6:
                        a.step = 0;
                        a.advanceState();
                        break;
                    case 255:
                        a.animRow = 2;
                        a.frame = 0;
                        a.active = 2;
                        break;
                    default:
                        break;
                }
                if (a.yFixed > GameScreen.worldHeight + 65536) {
                    a.active = 0;
                }
                a.dy = GameScreen.scrollStep;
                a.timer += tick;
                a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                continue;
            }
            // Type 7 is unhittable until its row reaches frame 5, then fires one shot at heading
            // 180 and continues its script, which loops through state 6.
            if (a.type == 7) {
                a.animRow = 1;
                if (a.frame < 5) {
                    a.active = 2;
                } else {
                    a.active = 1;
                }
                switch (a.state) {
                    case 0:
                        a.stateTimer -= tick;
                        if (a.stateTimer <= 0) {
                            a.advanceState();
                        }
                        break;
                    case 1: {
                        if (a.frame < 5) {
                            a.frame = a.anim.frameAt(a.animRow, a.stateTimer);
                            a.stateTimer += tick;
                            break;
                        }
                        spawnBullet(16, a.xFixed, a.yFixed, 180);
                        a.advanceState();
                        break;
                    }
                    case 6:
                        a.step = 0;
                        a.advanceState();
                        break;
                    case 255:
                        a.active = 0;
                        break;
                    default:
                        break;
                }
                if (a.yFixed > GameScreen.worldHeight + 65536) {
                    a.active = 0;
                }
                a.dy = GameScreen.scrollStep;
                a.timer += tick;
                a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                continue;
            }
            if (a.type == 8) {
                a.updateBasic(tick);
                continue;
            }
            // Type 9 circles slowly (heading + 4 each update) and in state 1 sweeps a beam along
            // angle >> 10. After 3000 ms the beam length closes 1/8 of its gap to 2048 each
            // update. After 4500 ms the beam turns 55 units per ms, one way on the right half of
            // the world and the other way on the left. After 12000 ms it shrinks by 10 per update.
            if (a.type == 9) {
                a.animRow = 1;
                a.frame = a.anim.frameAt(a.animRow, a.timer);
                a.heading += 4;
                a.dx = Game.cos(a.heading) >> 1;
                a.dy = -Game.sin(a.heading) >> 1;
                switch (a.state) {
                    case 0:
                        // 184320 is 180 << 10, so the beam starts at heading 180 unless an angle
                        // was already set.
                        if (a.angle == 0) {
                            a.angle = 184320;
                        }
                        a.stateTimer -= tick;
                        if (a.stateTimer <= 0) {
                            a.advanceState();
                        }
                        break;
                    case 1:
                        a.stateTimer += tick;
                        if (a.direction >= 0) {
                            Actor beam;
                            if ((beam = spawnBullet(17, a.xFixed, a.yFixed, a.angle >> 10)) != null) {
                                beam.variant = a.direction;
                                beam.timer = a.stateTimer;
                            }
                        }
                        if (a.stateTimer > 12000) {
                            if (a.direction > 0) {
                                a.direction -= 10;
                            }
                            break;
                        }
                        if (a.stateTimer > 4500) {
                            if (a.xFixed > GameScreen.worldWidth >> 1) {
                                a.angle += tick * 55;
                                if (a.angle > 368640) {
                                    a.angle -= 368640;
                                }
                            } else {
                                a.angle -= tick * 55;
                                if (a.angle < 0) {
                                    a.angle = 368640 + a.angle;
                                }
                            }
                        }
                        if (a.stateTimer > 3000 && a.direction < 2048) {
                            a.direction += 2048 - a.direction >> 3;
                        }
                        break;
                    // Killed: the beam keeps drawing while its length falls by 40 per update, and
                    // the slot is freed when the length reaches 0.
                    case 255: {
                        a.active = 3;
                        Actor beam;
                        if ((beam = spawnBullet(17, a.xFixed, a.yFixed, a.angle >> 10)) != null) {
                            beam.variant = a.direction;
                            beam.timer = 5000;
                        }
                        if (a.direction > 0) {
                            a.direction -= 40;
                        }
                        if (a.direction <= 0) {
                            a.active = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (a.yFixed > GameScreen.worldHeight + 65536) {
                    a.active = 0;
                }
                a.dy += GameScreen.scrollStep;
                a.timer += tick;
                a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                continue;
            }
            // Type 10 flies along heading + 180 at a fixed speed and makes scripted 90-step turns.
            if (a.type == 10) {
                boolean turnDone = false;
                int moveAngle;
                // Travel direction is heading + 180, wrapped into 0..359.
                if ((moveAngle = (a.heading + 180) % 360) < 0) {
                    moveAngle += 360;
                } else if (moveAngle >= 360) {
                    moveAngle -= 360;
                }
                a.animRow = 0;
                a.frame = (moveAngle << 4) / 360 % 15;
                a.dx = Game.cos(moveAngle) * tick * 15 >> 7;
                a.dy = -Game.sin(moveAngle) * tick * 15 >> 7;
                switch (a.state) {
                    case 0:
                        a.stateTimer -= tick;
                        if (a.stateTimer <= 0) {
                            turnDone = true;
                        }
                        break;
                    case 1:
                        a.heading -= (tick << 1) / 15;
                        if (a.heading <= a.angle) {
                            a.heading = a.angle;
                            turnDone = true;
                        }
                        break;
                    case 2:
                        a.heading += (tick << 1) / 15;
                        if (a.heading >= a.angle) {
                            a.heading = a.angle;
                            turnDone = true;
                        }
                        break;
                    case 255:
                        a.active = 0;
                        break;
                    default:
                        break;
                }
                // A finished step loads the next pair. A turn state gets a target 90 away, lower
                // for state 1 and higher for state 2, and heading moves toward it by tick × 2 / 15
                // per update; tick 30 gives 4.
                if (turnDone) {
                    a.advanceState();
                    if (a.state == 1) {
                        a.angle = a.heading - 90;
                    } else if (a.state == 2) {
                        a.angle = a.heading + 90;
                    }
                }
                a.timer += tick;
                a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                continue;
            }
            // Type 4 moves 45 units per ms along its direction, points its frame at the player (12
            // frames over 360), and fires every 3500, 3000 or 2700 ms depending on saveData[3].
            if (a.type == 4) {
                a.dy = 0;
                a.dx = 0;
                if (a.direction == 0) {
                    a.dy -= tick * 45;
                } else if (a.direction == 1) {
                    a.dx += tick * 45;
                } else if (a.direction == 2) {
                    a.dy += tick * 45;
                } else if (a.direction == 3) {
                    a.dx -= tick * 45;
                }
                if (a.state == 255) {
                    a.active = 0;
                }
                a.heading = Game.vectorAngle(player.xFixed - a.xFixed, player.yFixed - a.yFixed) * 180 / 3217;
                a.animRow = 0;
                a.frame = a.heading * 12 / 360;
                if (a.yFixed > GameScreen.worldHeight + 65536 || a.xFixed > GameScreen.worldWidth + 65536
                        || a.xFixed < -65536 || a.yFixed < -65536) {
                    a.active = 0;
                }
                int fireDelay;
                if (Game.saveData[3] == 0) {
                    fireDelay = 3500;
                } else if (Game.saveData[3] == 2) {
                    fireDelay = 2700;
                } else {
                    fireDelay = 3000;
                }
                if (a.stateTimer > fireDelay) {
                    a.stateTimer = 0;
                    spawnBullet(16, a.xFixed, a.yFixed, a.heading + 90);
                }
                a.stateTimer += tick;
                a.timer += tick;
                a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                continue;
            }
            // Type 25 falls 256 fixed units per update faster than the scroll and sways sideways
            // using cos of timer / 4.
            if (a.type == 25) {
                a.animRow = 0;
                a.frame = a.anim.frameAt(a.animRow, a.timer);
                a.active = 1;
                a.dy = GameScreen.scrollStep + 256;
                a.dx = Game.cos(a.timer >> 2) >> 2;
                if (a.state == 255) {
                    a.active = 0;
                }
                if (a.yFixed > GameScreen.worldHeight + 65536) {
                    a.active = 0;
                }
                a.timer += tick;
                a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                continue;
            }
            // Type 11 rises 20 units per ms. Every 800 ms, once it is above the bottom 96 px of
            // the screen, it releases a type 25 at a random spot near itself. state counts the
            // releases, up to 16.
            if (a.type == 11) {
                a.animRow = 1;
                a.frame = 0;
                a.dy = tick * 20;
                a.setPosition(a.xFixed, a.yFixed - a.dy);
                a.timer += tick;
                if (a.timer > 800 && a.state < 16 && a.y < Game.screenHeight - 96) {
                    a.state++;
                    a.timer = 1;
                    spawnEnemy(25, 0, 0, 0, a.xFixed + Game.randomRange(-7000, 7000),
                            a.yFixed + Game.randomRange(-17000, 17000));
                }
                if (a.state == 255) {
                    a.active = 0;
                }
                if (a.yFixed < -65536) {
                    a.active = 0;
                }
                continue;
            }
            // Type 12 changes its firing heading every 2000 ms, following shotAnglesA for variant
            // 0, shotAnglesB for variant 1, or aiming at the player for other variants. It fires
            // every 1500 ms when the player is more than 32 px away.
            if (a.type == 12) {
                if (a.yFixed <= GameScreen.worldHeight + 65536 && a.state != 255) {
                    if (a.timer > 2000) {
                        a.state++;
                        a.timer = 0;
                    }
                    // States past 4 wrap to 0, keeping the index inside the five-entry angle
                    // arrays.
                    if (a.state > 4 && a.state != 255) {
                        a.state = 0;
                    }
                    if (a.variant == 0) {
                        a.heading = shotAnglesA[a.state];
                    } else if (a.variant == 1) {
                        a.heading = shotAnglesB[a.state];
                    } else {
                        a.heading = Game.vectorAngle(player.xFixed - a.xFixed, player.yFixed - a.yFixed) * 180 / 3217 + 90;
                    }
                    a.dy = GameScreen.scrollStep;
                    // Frames 3-5 and 11-14 hold the actor still. On other frames it slides 500
                    // units per update: variants 0 and 2 toward +x on row 3, variants 1 and 3
                    // toward -x on row 1.
                    if (a.frame >= 3 && a.frame <= 5 || a.frame >= 11 && a.frame <= 14) {
                        a.dx = 0;
                    } else if (a.variant != 0 && a.variant != 2) {
                        if (a.variant == 1 || a.variant == 3) {
                            a.animRow = 1;
                            a.dx = -500;
                        }
                    } else {
                        a.animRow = 3;
                        a.dx = 500;
                    }
                    a.frame = a.anim.frameAt(a.animRow, a.timer);
                    if (a.stateTimer > 1500) {
                        a.stateTimer = 0;
                        if (Game.approxDistance(player.xFixed, player.yFixed, a.xFixed, a.yFixed) > 32768) {
                            spawnBullet(16, a.xFixed, a.yFixed, a.heading);
                        }
                    }
                    a.stateTimer += tick;
                    a.timer += tick;
                    a.setPosition(a.xFixed + a.dx, a.yFixed + a.dy);
                    continue;
                }
                a.active = 0;
                continue;
            }
            // The remaining types each hand off to their own update method below.
            if (a.type == 40) {
                a.updateHoming(tick);
                continue;
            }
            if (a.type == 18) {
                a.updateGunship(tick);
                continue;
            }
            if (a.type == 19) {
                a.updateTank(tick);
                continue;
            }
            if (a.type == 26) {
                a.updateCounter(tick);
                continue;
            }
            if (a.type == 27) {
                a.updateTurret(tick);
                continue;
            }
            if (a.type == 28) {
                a.updateBomb(tick);
                continue;
            }
            if (a.type == 29) {
                a.updateRam(tick);
                continue;
            }
            if (a.type == 22) {
                a.updateBossBody(tick);
                continue;
            }
            if (a.type == 30) {
                a.updateRotor(tick);
                continue;
            }
            if (a.type == 31) {
                a.updateLauncher(tick);
                continue;
            }
            if (a.type == 32) {
                a.updateMissile(tick);
                continue;
            }
            if (a.type == 33) {
                a.updateDrone(tick);
                continue;
            }
            if (a.type == 23) {
                a.updateSpawner(tick);
                continue;
            }
            if (a.type == 20) {
                a.updateGroundUnit(tick);
                continue;
            }
            if (a.type == 21) {
                a.updateMain(tick);
                continue;
            }
            if (a.type == 13) {
                a.updateBasic(tick);
                continue;
            }
            if (a.type == 14) {
                a.updateShooter(tick);
                continue;
            }
            if (a.type == 16) {
                a.updateBasic(tick);
                continue;
            }
            if (a.type == 15) {
                a.updateBasic(tick);
                continue;
            }
            if (a.type == 17) {
                a.updateFlyer(tick);
            }
        }
        // Shots move after all actors, so they are tested against this frame's positions. The
        // player's contacts and pickups are checked last.
        updateBullets(tick);
        player.collectPickups();
    }

    /**
     * Tests the player's box (bounds[0]) against every slot except 0. A touched pickup (type 24)
     * applies its kind and frees its slot. Any other hittable actor with priority 2 or less hurts
     * the player by contact. Kinds: 0 main gun, 1 side gun, 2 missiles, 3 charge beam, 4 score, 5
     * life token, 6 heal, or a large score at full health.
     */
    private final void collectPickups() {
        int boundR = x + bounds[0][2];
        int boundB = y + bounds[0][3];
        int boundL = x + bounds[0][0];
        int boundT = y + bounds[0][1];
        int idx = 50;
        while (--idx > 0) {
            Actor actor;
            if ((actor = pool[idx]).active != 0
                    && (actor.type == 24 || actor.active != 2 && priorities[actor.type] <= 2)) {
                int[] hitbox = actor.hitBox;
                // Actor boxes are shifted by cameraX to match the player's coordinates.
                if (boundR >= actor.x + hitbox[0] + GameScreen.cameraX && boundB >= actor.y + hitbox[1]
                        && boundL <= actor.x + hitbox[2] + GameScreen.cameraX && boundT <= actor.y + hitbox[3]) {
                    if (actor.type == 24) {
                        Actor item = pool[idx];
                        Game.bonus++;
                        // Each upgrade applies only below its cap. A capped upgrade pickup matches
                        // none of the later tests and only adds to the bonus count.
                        if (item.state == 0 && shotType < 7) {
                            shotType++;
                            GameScreen.showPopup(item.x, item.y, Game.getPhrase(83));
                        } else if (item.state == 1 && sideShotType < 11) {
                            sideShotType++;
                            GameScreen.showPopup(item.x, item.y, Game.getPhrase(83));
                        } else if (item.state == 2 && missileUpgrade < 3) {
                            missileUpgrade++;
                            GameScreen.showPopup(item.x, item.y, Game.getPhrase(83));
                        } else if (item.state == 3 && chargeUpgrade < 3) {
                            if (chargeUpgrade == 0) {
                                // The first charge upgrade also starts a 6000 ms
                                // GameScreen.flashTimer.
                                GameScreen.flashTimer = 6000;
                            }
                            chargeUpgrade++;
                            GameScreen.showPopup(item.x, item.y, Game.getPhrase(83));
                        } else if (item.state == 4) {
                            // Score pickup worth 250 × (saveData[3] + 1), for example 750 at
                            // setting 2.
                            GameScreen.showPopup(item.x, item.y, String.valueOf(250 * (Game.saveData[3] + 1)));
                            Game.score += 250 * (Game.saveData[3] + 1);
                        } else if (item.state == 6 && player.health < 3) {
                            player.health++;
                            if (player.state == 4) {
                                GameScreen.scaleTarget = GameScreen.scaleRest;
                                player.health = 2;
                                player.state = 0;
                                spinCounter = 0;
                                autoFire = true;
                            }
                        } else if (item.state == 6) {
                            GameScreen.showPopup(item.x, item.y, String.valueOf(5000 * (Game.saveData[3] + 1)));
                            Game.score += 5000 * (Game.saveData[3] + 1);
                        } else if (item.state == 5 && ++bonusCounter >= 5) {
                            GameScreen.warningTimer = 3000;
                            bonusCounter = 0;
                            lives++;
                        }
                        pool[idx].active = 0;
                        continue;
                    }
                    playerHit();
                }
            }
        }
    }

    /**
     * Restores the player to full health and state 0 with its own sprite sheet, placed at the
     * horizontal centre 64 px above the bottom of the world.
     */
    public static final void resetPlayer() {
        player.health = maxHealth[0];
        player.priority = priorities[0];
        player.active = 1;
        player.type = 0;
        player.anim = GameScreen.sprites[player.type];
        player.animRow = 1;
        player.setPixel(Game.halfWidth, (GameScreen.worldHeight >> 10) - 64);
        player.dx = 0;
        player.dy = 0;
        player.state = 0;
    }

    // orders the pool so that higher priority actors come first
    private static void sortPool() {
        // For each slot i from 49 down, the highest priority among slots 0..i is swapped into i,
        // so higher priorities end at higher indices and the lowest ends in slot 0. swapIdx is
        // only read when this pass found a strictly higher priority, so it always refers to that
        // pass.
        int swapIdx = 0;
        int i = 50;
        while (--i >= 0) {
            int prio = pool[i].priority;
            int k = i;
            while (--k >= 0) {
                int other;
                // Strict > keeps the highest-indexed slot among equal maxima, which avoids
                // needless swaps.
                if ((other = pool[k].priority) > prio) {
                    prio = other;
                    swapIdx = k;
                }
            }
            if (prio != pool[i].priority) {
                Actor tmp = pool[i];
                pool[i] = pool[swapIdx];
                pool[swapIdx] = tmp;
            }
        }
    }

    /**
     * Claims a free slot, or returns null when the pool is full. It resets the slot as a fresh
     * actor of the given type and variant, adds the type's score to possibleScore, picks the
     * sprite sheet and hit box, copies health and priority, and places the actor at (px, py) or at
     * a type-specific position. Bosses also restart the music. Types with a script load their
     * first pair, and the pool is then re-sorted by priority.
     */
    public static final Actor spawnEnemy(int type, int variant, int direction, int delay, int px, int py) {
        int slot;
        if ((slot = findFreeSlot()) == -1) {
            return null;
        }
        Actor actor;
        (actor = pool[slot]).flashing = false;
        actor.timer = 0;
        actor.stateTimer = 0;
        actor.heading = 0;
        actor.angle = 0;
        actor.flipped = false;
        actor.active = 1;
        actor.variant = variant;
        actor.step = 0;
        actor.state = 0;
        actor.direction = direction;
        actor.type = type;
        actor.dropKind = 0;
        // possibleScore adds up what the stage could yield, alongside the kills that takeDamage
        // counts.
        if (scoreStrings[type] != null) {
            Game.possibleScore += Integer.parseInt(scoreStrings[type]) * (Game.saveData[3] + 1);
        }
        // Some types share sheets: 26-29 use sheet 19, 30-33 and 23 use sheet 22, 34 uses sheet 20
        // and 25 uses sheet 11. Every other type uses the sheet with its own number.
        if (actor.type != 26 && actor.type != 27 && actor.type != 28 && actor.type != 29) {
            if (actor.type != 30 && actor.type != 31 && actor.type != 32 && actor.type != 33 && actor.type != 23) {
                if (actor.type == 34) {
                    actor.anim = GameScreen.sprites[20];
                } else if (actor.type == 7) {
                    actor.anim = GameScreen.sprites[7];
                } else if (actor.type == 8) {
                    actor.anim = GameScreen.sprites[8];
                } else if (actor.type == 25) {
                    actor.anim = GameScreen.sprites[11];
                } else {
                    actor.anim = GameScreen.sprites[actor.type];
                }
            } else {
                actor.anim = GameScreen.sprites[22];
            }
        } else {
            actor.anim = GameScreen.sprites[19];
        }
        actor.hitBox = bounds[actor.type];
        actor.health = maxHealth[type];
        // Later stages double health: type 4 from stage 5, type 3 from stage 6.
        if (actor.type == 4 && GameScreen.stageNumber >= 5) {
            actor.health = maxHealth[type] << 1;
        }
        if (actor.type == 3 && GameScreen.stageNumber >= 6) {
            actor.health = maxHealth[type] << 1;
        }
        actor.priority = priorities[type];
        actor.animRow = 0;
        actor.frame = 0;
        actor.dx = 0;
        actor.dy = 0;
        actor.delay = delay;
        actor.setPosition(px, py);
        switch (actor.type) {
            // Type 1 enters from the side named by direction: 0 from below (with the flipped
            // rows), 1 from the left, 2 from above, 3 from the right.
            case 1:
                switch (actor.direction) {
                    case 0:
                        actor.flipped = true;
                        actor.setPosition(actor.xFixed, GameScreen.worldHeight + 131072);
                        break;
                    case 1:
                        actor.setPosition(-65536, GameScreen.worldHeight >> 1);
                        break;
                    case 2:
                        actor.setPosition(actor.xFixed, -131072);
                        break;
                    case 3:
                        actor.setPosition(GameScreen.worldWidth + 65536, GameScreen.worldHeight >> 1);
                        break;
                    default:
                        break;
                }
                break;
            case 2: {
                actor.xFixed = GameScreen.worldWidth >> 1;
                // Type 2 starts centred, below the world when bit 0 of direction is set and above
                // it otherwise.
                if ((actor.direction & 1) == 1) {
                    actor.yFixed = GameScreen.worldHeight + 32768;
                } else {
                    actor.yFixed = -32768;
                }
                actor.setPosition(actor.xFixed, actor.yFixed);
                break;
            }
            case 4:
                switch (actor.direction) {
                    case 0:
                        actor.setPosition(actor.xFixed, GameScreen.worldHeight + 32768);
                        break;
                    case 1:
                        actor.setPosition(-49152, GameScreen.worldHeight >> 2);
                        break;
                    case 2:
                        actor.setPosition(actor.xFixed, -32768);
                        break;
                    case 3:
                        actor.setPosition(GameScreen.worldWidth + 32768 + 16384, (GameScreen.worldHeight >> 2) + 32768);
                        break;
                    default:
                        break;
                }
                break;
            case 7: {
                if (Game.screenHeight < 320) {
                    actor.setPosition(actor.xFixed, 1024 - (GameScreen.scrollPos & 0x3ff) - 49152);
                    break;
                }
                actor.setPosition(actor.xFixed, 1024 - (GameScreen.scrollPos & 0x3ff) - 32768);
                break;
            }
            // Types 8 and 13 set row 1 and fall through into the default placement. The cases
            // written after default still match by value.
            case 8:
            case 13:
                actor.animRow = 1;
            // Default placement 32 px above the top, offset by the scroll's fractional part
            // (scrollPos & 0x3ff) so the actor sits on the same sub-pixel phase as the scrolling
            // ground.
            default:
                actor.setPosition(actor.xFixed, 1024 - (GameScreen.scrollPos & 0x3ff) - 32768);
                break;
            // Type 10 variants start at four different places beyond the side edges, near the top
            // (0, 1) or bottom (2, 3), with heading 180 for entry from the left and 0 from the
            // right.
            case 10:
                if (actor.variant == 0) {
                    actor.setPosition(-32768, 32768);
                    actor.heading = 180;
                    break;
                }
                if (actor.variant == 1) {
                    actor.setPosition(GameScreen.worldWidth + 32768, 32768);
                    actor.heading = 0;
                    break;
                }
                if (actor.variant == 2) {
                    actor.heading = 180;
                    actor.setPosition(-32768, GameScreen.worldHeight - 32768);
                    break;
                }
                if (actor.variant == 3) {
                    actor.setPosition(GameScreen.worldWidth + 32768, GameScreen.worldHeight - 32768);
                    actor.heading = 0;
                }
                break;
            case 11:
                actor.setPosition(actor.xFixed, GameScreen.worldHeight + 32768);
                break;
            case 15:
            case 16:
                actor.frame = 0;
                if (actor.xFixed > GameScreen.worldWidth >> 1) {
                    actor.animRow = 1;
                } else {
                    actor.animRow = 2;
                }
                actor.setPosition(actor.xFixed, 1024 - (GameScreen.scrollPos & 0x3ff) - 32768);
                break;
            case 18:
                Game.stopSound();
                Game.queueSound(GameScreen.bossMusic, true);
                actor.animRow = 6;
                actor.setPosition(GameScreen.worldWidth >> 1, GameScreen.worldHeight);
                break;
            case 19: {
                Game.stopSound();
                Game.queueSound(GameScreen.bossMusic, true);
                int[] cFrame = actor.anim.frameBounds(0, 0);
                // Centres the boss using the width of its frame (0, 0): (halfWidth - width / 2) <<
                // 10, then 8 px to the right, and places it 224 px above the top.
                actor.xFixed = Game.halfWidth - (cFrame[2] - cFrame[0] >> 1) << 10;
                actor.xFixed += 8192;
                actor.yFixed = 1024 - (GameScreen.scrollPos & 0x3ff) - 229376;
                actor.setPosition(actor.xFixed, actor.yFixed);
                break;
            }
            case 20:
                Game.stopSound();
                Game.queueSound(GameScreen.bossMusic, true);
                actor.xFixed = GameScreen.worldWidth >> 1;
                actor.yFixed = 1024 - (GameScreen.scrollPos & 0x3ff) - 98304;
                actor.setPosition(actor.xFixed, actor.yFixed);
                break;
            case 21: {
                Game.stopSound();
                Game.queueSound(GameScreen.bossMusic, true);
                int[] cFrame = actor.anim.frameBounds(0, 0);
                actor.xFixed = Game.halfWidth - (cFrame[2] - cFrame[0] >> 1) << 10;
                actor.xFixed += 8192;
                actor.yFixed = 1024 - (GameScreen.scrollPos & 0x3ff) - 229376;
                actor.setPosition(actor.xFixed, actor.yFixed);
                break;
            }
            case 22: {
                Game.stopSound();
                Game.queueSound(GameScreen.bossMusic, true);
                int[] cFrame = actor.anim.frameBounds(0, 0);
                actor.xFixed = Game.halfWidth - (cFrame[2] - cFrame[0] >> 1) << 10;
                actor.xFixed += 8192;
                actor.yFixed = 1024 - (GameScreen.scrollPos & 0x3ff) - 229376;
                actor.setPosition(actor.xFixed, actor.yFixed);
                break;
            }
            case 23:
                Game.stopSound();
                Game.queueSound(GameScreen.bossMusic, true);
                actor.xFixed = GameScreen.worldWidth >> 1;
                actor.yFixed = -98304;
                actor.setPosition(actor.xFixed, actor.yFixed);
                actor.animRow = 14;
                break;
            case 25:
            case 40:
                break;
            case 26:
                actor.animRow = 3;
                break;
            case 27:
                actor.animRow = 7;
                break;
            case 28:
                actor.animRow = 2;
                actor.frame = 5;
                break;
            case 29:
                actor.animRow = 5;
                break;
            case 30:
                // Type 30 gets a private box because paint rewrites it every frame; changing the
                // shared bounds[30] would move every arm's box.
                actor.hitBox = new int[4];
                break;
            case 31:
                actor.animRow = 1;
                break;
            case 32:
                actor.animRow = 5;
                break;
            case 33:
                actor.animRow = 11;
                break;
        }
        // Loads the first script pair only for types with a non-empty frameTable entry. Types
        // beyond the table, such as 40, are skipped.
        if (actor.type - 1 < frameTable.length && frameTable[actor.type - 1].length != 0) {
            actor.advanceState();
        }
        sortPool();
        return actor;
    }

    /**
     * Boss type 21 glides down until it reaches a quarter of the world height, then bobs there by
     * cos(timer / 8) × 4. Its script pauses (1), launches a homing missile (2), fires a six-gun
     * spread (3), and fires single aimed shots from the left (5) and right (6) guns. Dying clears
     * shots, damages every actor four times, sheds explosions and sinks off the bottom.
     */
    private void updateMain(int tick) {
        current = this;
        if (state != 0 && state != 255) {
            int leftGunX = xFixed + (anim.offsetsX[4][0][7] << 10);
            int leftGunY = yFixed + (anim.offsetsY[4][0][7] << 10);
            int rightGunX = xFixed + (anim.offsetsX[4][0][8] << 10);
            int rightGunY = yFixed + (anim.offsetsY[4][0][8] << 10);
            heading = Game.vectorAngle(player.xFixed - leftGunX, player.yFixed - leftGunY);
            angle = Game.vectorAngle(player.xFixed - rightGunX, player.yFixed - rightGunY);
            if (state == 5) {
                spawnBullet(16, leftGunX, leftGunY, heading * 180 / 3217 + 90);
            }
            if (state == 6) {
                spawnBullet(16, rightGunX, rightGunY, angle * 180 / 3217 + 90);
            }
            int[] cFrame = anim.frameBounds(0, 0);
            yFixed = (GameScreen.worldHeight >> 2) - (cFrame[3] - cFrame[1] >> 1 << 10) + (Game.cos(timer >> 3) << 2);
        }
        switch (state) {
            case 0: {
                active = 2;
                stateTimer += tick;
                int[] cFrame = anim.frameBounds(0, 0);
                if (yFixed < (GameScreen.worldHeight >> 2) - (cFrame[3] - cFrame[1] >> 1 << 10)) {
                    dy = GameScreen.scrollStep + 512;
                    break;
                }
                active = 1;
                advanceState();
                break;
            }
            case 1:
                animRow = 0;
                frame = anim.frameAt(animRow, timer);
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                    frame = 0;
                }
                break;
            case 2:
                stateTimer += tick;
                animRow = 2;
                frame = anim.frameAt(animRow, stateTimer);
                // Frame 4 would last several updates, so adding 100 ms pushes the animation past
                // it and the missile launches once.
                if (frame == 4) {
                    spawnBullet(18, xFixed + (anim.offsetsX[4][0][6] << 10), yFixed + (anim.offsetsY[4][0][6] << 10), 0);
                    stateTimer += 100;
                }
                if (frame >= 11) {
                    advanceState();
                }
                break;
            case 3:
                stateTimer += tick;
                animRow = 3;
                frame = anim.frameAt(animRow, stateTimer);
                if (frame == 5) {
                    int k = 0;
                    // k takes the values 1 to 6, so the six gun offsets 1..6 each fire one aimed
                    // shot with ±5 of random spread.
                    while (k++ <= 5) {
                        int gunX = xFixed + (anim.offsetsX[4][0][k] << 10);
                        int gunY = yFixed + (anim.offsetsY[4][0][k] << 10);
                        heading = Game.vectorAngle(player.xFixed - gunX, player.yFixed - gunY) * 180 / 3217;
                        spawnBullet(16, gunX, gunY, heading + 90 + Game.randomRange(-5, 5));
                    }
                    stateTimer += 100;
                }
                if (frame >= 9) {
                    advanceState();
                }
                break;
            case 4:
                // step = 2 restarts the script at its second pair, skipping the entry state 0.
                step = 2;
                advanceState();
                break;
            case 5:
            case 6:
                advanceState();
                break;
            case 255:
                clearShots();
                autoFire = false;
                active = 2;
                dy = GameScreen.scrollStep;
                if (timer == 0) {
                    hurtAllEnemies();
                    hurtAllEnemies();
                    hurtAllEnemies();
                    hurtAllEnemies();
                }
                // An explosion every 100 ms at a random point in a 97 by 106 px area from the
                // top-left of the boss.
                if (timer > 100) {
                    timer = 0;
                    GameScreen.spawnEffect(Game.randomRange(x, x + 97), Game.randomRange(y, y + 106), 0,
                            GameScreen.explosionSprite);
                }
                if (yFixed > GameScreen.worldHeight + 32768) {
                    active = 0;
                    current = null;
                }
                break;
            default:
                break;
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Boss type 20 drifts down to a quarter of the world height, then runs its script. It follows
     * a curving path (1), launches a homing missile from the launcher at offset 11 (2) or offset
     * 12 (3) while that launcher is intact, fires a five-shot ring (4), and in state 5 charges and
     * sweeps a beam from offset 14. Below 10000 health it switches once to variant 1, which has no
     * beam state. Dying, it sinks away exploding.
     */
    private void updateGroundUnit(int tick) {
        animRow = 0;
        frame = anim.frameAt(animRow, timer);
        dx = 0;
        dy = 0;
        current = this;
        int shots = 0;
        // Entering variant 1 restarts from step 0 at once, interrupting whatever state was
        // running.
        if (health < 10000 && variant == 0) {
            variant = 1;
            step = 0;
            advanceState();
        }
        switch (state) {
            case 0:
                dy = GameScreen.scrollStep;
                active = 2;
                // On arrival it becomes hittable and sets heading to 184320, which is 180 << 10.
                if (yFixed > GameScreen.worldHeight >> 2) {
                    active = 1;
                    heading = 184320;
                    advanceState();
                }
                break;
            case 1: {
                angleTick += tick;
                // speed is tick × 4. dx follows sin of heading and dy half of cos, while heading
                // turns by speed × 8 per update, giving a curving path.
                int speed = tick << 7 >> 5;
                dx = speed * Game.sin(heading >> 10) >> 7;
                dy = speed * Game.cos(heading >> 10) >> 7 >> 1;
                heading += speed << 10 >> 7;
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            }
            case 2: {
                angleTick += tick;
                if (health < 6000) {
                    advanceState();
                    break;
                }
                spawnBullet(18, xFixed + (anim.offsetsX[6][0][11] << 10), yFixed + (anim.offsetsY[6][0][11] << 10), 180);
                advanceState();
                break;
            }
            case 3: {
                angleTick += tick;
                if (health < 3000) {
                    advanceState();
                    break;
                }
                spawnBullet(18, xFixed + (anim.offsetsX[6][0][12] << 10), yFixed + (anim.offsetsY[6][0][12] << 10), 180);
                advanceState();
                break;
            }
            case 4:
                angleTick += tick;
                stateTimer += tick;
                shots = 1;
                advanceState();
                break;
            case 5:
                angleTick += tick;
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                if (health < 10000) {
                    advanceState();
                    break;
                }
                // State 5 timeline as stateTimer counts down from 9000. Above 8000 nothing
                // happens. From 8000 to 7000 a zero-length charge beam is shown, with timer 2 ×
                // (8000 - stateTimer). Below 7000 the boss moves twice as fast, the beam length
                // closes on 2048, a ring fires every 1000 ms, and in the last 1000 ms the length
                // shrinks by 20 per update.
                if (stateTimer <= 8000) {
                    if (stateTimer > 7000) {
                        Actor beam;
                        if ((beam = spawnBullet(17, xFixed + (anim.offsetsX[6][0][14] << 10),
                                yFixed + (anim.offsetsY[6][0][14] << 10), 180)) != null) {
                            beam.variant = 0;
                            beam.timer = 8000 - stateTimer << 1;
                        }
                        break;
                    }
                    int speed = tick << 8 >> 5;
                    dx = speed * Game.sin(heading >> 10) >> 7;
                    dy = speed * Game.cos(heading >> 10) >> 7 >> 1;
                    heading += speed << 10 >> 7;
                    if (direction > 0) {
                        Actor beam;
                        if ((beam = spawnBullet(17, xFixed + (anim.offsetsX[6][0][14] << 10),
                                yFixed + (anim.offsetsY[6][0][14] << 10), 180)) != null) {
                            beam.variant = direction;
                            beam.timer = 10000;
                        }
                    }
                    if (stateTimer < 1000) {
                        if (direction > 0) {
                            direction -= 20;
                        }
                    } else if (direction < 2048) {
                        direction += 2048 - direction >> 3;
                    }
                    if (timer > 1000) {
                        timer = 0;
                        shots = 1;
                    }
                }
                break;
            case 6:
                angleTick += tick;
                step = 2;
                advanceState();
                break;
            case 255: {
                clearShots();
                active = 2;
                // Dying: each update scales the sinking speed and the side-part clock by a random
                // 150/128 to 256/128.
                int speedScale = Game.randomRange(150, 256);
                angleTick += tick * speedScale >> 7;
                int speed = tick << 7 >> 5;
                heading += speed << 10 >> 7;
                dy = GameScreen.scrollStep * speedScale >> 7;
                dx = speed * Game.sin(heading >> 10) >> 7;
                if (timer > 150) {
                    timer = 0;
                    GameScreen.spawnEffect(Game.randomRange(x, x + anim.frameWidths[anim.frameModules[0][0][0]]),
                            Game.randomRange(y, y + anim.frameHeights[anim.frameModules[0][0][0]]), 0,
                            GameScreen.explosionSprite);
                }
                if (yFixed > GameScreen.worldHeight + 32768) {
                    active = 0;
                    current = null;
                }
                break;
            }
            default:
                break;
        }
        // Ring of five shots 72 apart, with start points 5 px apart near the anchor at offset 13.
        // It fires only while the boss is alive.
        if (shots == 1 && health > 0) {
            int count = 0;
            for (int shotAngle = 0; shotAngle < 360; shotAngle += 72) {
                count++;
                spawnBullet(16, (x + 15 - count * 5 << 10) + (anim.offsetsX[6][0][13] << 10),
                        yFixed + (anim.offsetsY[6][0][13] << 10), shotAngle);
            }
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Final boss type 23 circles (states 0, 1, 3 and 4), moves to the world centre and fires
     * six-way rings that rotate 10 further per volley (2), fires six-way rings rotating by 90 (3),
     * and moves to the upper quarter to fire four-shot fans, alternating the offset between 0 and
     * 22 (5). Volley intervals shorten as saveData[3] rises. Below 25000 health it switches once
     * to variant 1.
     */
    private void updateSpawner(int tick) {
        animRow = 14;
        frame = 0;
        current = this;
        dx = 0;
        dy = 0;
        if (health < 25000 && variant == 0) {
            variant = 1;
            step = 0;
            advanceState();
        }
        switch (state) {
            case 0:
                heading += tick >> 3;
                // Circling: heading grows by tick / 8 and velocity is cos/sin of heading times
                // tick / 8. State 0 also pulls y toward a quarter of the world height by 1/32 of
                // the gap each update.
                dx = Game.cos(heading) * (tick >> 3);
                dy = -(Game.sin(heading) * (tick >> 3));
                dy += (GameScreen.worldHeight >> 2) - yFixed >> 5;
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            case 1:
                heading += tick >> 3;
                dx = Game.cos(heading) * (tick >> 3);
                dy = -(Game.sin(heading) * (tick >> 3));
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            case 2: {
                // Moves 1/32 of the remaining distance to the world centre each update, so the
                // approach slows as it nears.
                dy = (GameScreen.worldHeight >> 1) - yFixed >> 5;
                dx = (GameScreen.worldWidth >> 1) - xFixed >> 5;
                heading = 0;
                int limit;
                if (Game.saveData[3] == 2) {
                    limit = 350;
                } else if (Game.saveData[3] == 1) {
                    limit = 400;
                } else {
                    limit = 600;
                }
                if (timer > limit) {
                    angle += 10;
                    timer = 0;
                    for (int p = 0; p < 360; p += 60) {
                        spawnBullet(16, xFixed, yFixed, p + angle);
                    }
                }
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            }
            case 3: {
                heading += tick >> 3;
                dx = Game.cos(heading) * (tick >> 3);
                dy = -(Game.sin(heading) * (tick >> 3));
                int limit;
                if (Game.saveData[3] == 2) {
                    limit = 800;
                } else if (Game.saveData[3] == 1) {
                    limit = 1000;
                } else {
                    limit = 1200;
                }
                if (timer > limit) {
                    angle += 90;
                    timer = 0;
                    for (int p = 0; p < 360; p += 60) {
                        spawnBullet(16, xFixed, yFixed, p + angle);
                    }
                }
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            }
            case 4:
                heading += tick >> 3;
                dx = Game.cos(heading) * (tick >> 3);
                dy = -(Game.sin(heading) * (tick >> 3));
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            case 5: {
                dy = (GameScreen.worldHeight >> 2) - yFixed >> 5;
                dx = (GameScreen.worldWidth >> 1) - xFixed >> 5;
                heading = 0;
                int limit;
                if (Game.saveData[3] == 2) {
                    limit = 150;
                } else if (Game.saveData[3] == 1) {
                    limit = 200;
                } else {
                    limit = 400;
                }
                if (timer > limit) {
                    if (angle == 22) {
                        angle = 0;
                    } else {
                        angle = 22;
                    }
                    timer = 0;
                    for (int p = 90; p < 270; p += 45) {
                        spawnBullet(16, xFixed, yFixed, p + angle);
                    }
                }
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            }
            case 6:
                step = 2;
                advanceState();
                break;
            // Dying: marks every live type 40 missile as destroyed and drifts toward the centre at
            // 1/64 of the gap. Until 6200 ms it spawns an explosion every 150 ms; paint runs the
            // rest of the death sequence.
            case 255: {
                int i = 50;
                while (--i >= 0) {
                    if (pool[i].active == 1 && pool[i].type == 40) {
                        pool[i].state = 255;
                    }
                }
                dy = (GameScreen.worldHeight >> 1) - yFixed >> 6;
                dx = (GameScreen.worldWidth >> 1) - xFixed >> 6;
                if (timer > 150 && stateTimer < 6200) {
                    // Each of these explosions also removes the charge upgrade and marks charge as
                    // unavailable.
                    chargeUpgrade = 0;
                    GameScreen.chargeAvailable = false;
                    timer = 0;
                    int[] cFrame = anim.frameBounds(14, 0);
                    GameScreen.spawnEffect(Game.randomRange(x - (cFrame[2] - cFrame[0] >> 1), x + cFrame[2] - cFrame[0]),
                            Game.randomRange(y - (cFrame[3] - cFrame[1] >> 1), y + cFrame[3] - cFrame[1]), 0,
                            GameScreen.explosionSprite);
                }
                stateTimer += tick;
                break;
            }
            default:
                break;
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Boss part type 33 moves with the scroll and stays at active 3 while alive, so paint draws
     * only its hit flash but shots still hit it. Its script fires one type 19 shot in state 1 and
     * another in state 2, angled by side (direction 3 or otherwise), then loops from step 0.
     */
    private void updateDrone(int tick) {
        dy = GameScreen.scrollStep;
        dx = 0;
        active = 3;
        animRow = 11;
        if (direction == 3) {
            frame = 0;
        } else {
            frame = 1;
        }
        switch (state) {
            case 0:
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            case 1:
                if (direction == 3) {
                    spawnBullet(19, xFixed, yFixed, GameCallbacks.FIRE_ANGLES[2] + 45);
                } else {
                    spawnBullet(19, xFixed, yFixed, GameCallbacks.FIRE_ANGLES[2] - 20);
                }
                advanceState();
                break;
            case 2:
                if (direction == 3) {
                    spawnBullet(19, xFixed + 10000, yFixed, GameCallbacks.FIRE_ANGLES[2] + 20);
                } else {
                    spawnBullet(19, xFixed + 10000, yFixed, GameCallbacks.FIRE_ANGLES[2] - 45);
                }
                advanceState();
                break;
            case 3:
                step = 0;
                advanceState();
                break;
            case 255:
                active = 2;
                break;
            default:
                break;
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Boss part type 32's script waits, fires four diagonal shots (state 2), then repeats state 1
     * several times with 400 ms each, firing one shot at heading 180 at the end of each, and
     * loops. The gun point comes from offset 0 of row 12, frame 7.
     */
    private void updateMissile(int tick) {
        dy = GameScreen.scrollStep;
        dx = 0;
        animRow = 6;
        switch (state) {
            case 0:
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            case 1:
                frame = anim.frameAt(animRow, timer);
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    spawnBullet(16, xFixed + (anim.offsetsX[12][7][0] << 10), yFixed + (anim.offsetsY[12][7][0] << 10), 180);
                    advanceState();
                }
                break;
            case 2: {
                int gunX = xFixed + (anim.offsetsX[12][7][0] << 10);
                int gunY = yFixed + (anim.offsetsY[12][7][0] << 10);
                spawnBullet(16, gunX, gunY, 45);
                spawnBullet(16, gunX, gunY, 135);
                spawnBullet(16, gunX, gunY, 225);
                spawnBullet(16, gunX, gunY, 315);
                advanceState();
                break;
            }
            case 3:
                step = 0;
                advanceState();
                break;
            case 255:
                active = 2;
                animRow = 7;
                frame = 0;
                break;
            default:
                break;
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Boss part type 31's script waits, plays its launch row (rows 1 or 3 by side) and releases
     * one homing missile at frame 2, waits again and loops.
     */
    private void updateLauncher(int tick) {
        dy = GameScreen.scrollStep;
        dx = 0;
        if (direction == 3) {
            animRow = 1;
        } else {
            animRow = 3;
        }
        switch (state) {
            case 0:
                frame = 0;
                active = 1;
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            case 1:
                active = 1;
                stateTimer += tick;
                frame = anim.frameAt(animRow, stateTimer);
                // Adding 300 ms moves past frame 2, so only one missile is released per cycle.
                if (frame == 2) {
                    spawnBullet(18, xFixed, yFixed, 180);
                    stateTimer += 300;
                }
                if (stateTimer > anim.rowDurations[animRow]) {
                    advanceState();
                }
                break;
            case 3:
                step = 0;
                advanceState();
                break;
            case 255:
                active = 2;
                if (direction == 3) {
                    animRow = 2;
                } else {
                    animRow = 4;
                }
                frame = 0;
                break;
            default:
                break;
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Type 30 has no script. It only moves with the scroll and swings: heading and angle come from
     * sines of timer at two rates, times 20, around fixed bases, stored shifted left by 10 for
     * paint. Its hit box and death effects are handled in paint.
     */
    private void updateRotor(int tick) {
        dy = GameScreen.scrollStep;
        dx = 0;
        int swingA = Game.sin(200 * timer >> 10) * 20;
        int swingB = Game.sin(300 * timer >> 10) * 20;
        if (direction == 3) {
            heading = swingA + 270000;
            angle = 20000 - swingB;
        } else if (direction == 1) {
            heading = swingA + 270000;
            angle = swingB;
        }
        stateTimer += tick;
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Boss body type 22 spawns its seven parts at anchor offsets from its sheet and keeps them
     * unhittable (active 2) until it is within 32 px of the top. At that point it wakes them, once
     * while GameScreen.scaleTarget is still non-zero and health is above 0, and sets scaleTarget
     * to 0. The body itself is never hittable.
     */
    private void updateBossBody(int tick) {
        dy = GameScreen.scrollStep;
        dx = 0;
        current = this;
        frame = 0;
        animRow = 0;
        active = 2;
        switch (state) {
            case 0:
                bossParts[0] = spawnEnemy(30, 0, 3, 0, xFixed + (anim.offsetsX[9][0][0] << 10),
                        yFixed + (anim.offsetsY[9][0][0] << 10));
                bossParts[0].heading = 245760;
                bossParts[0].angle = 348160;
                bossParts[1] = spawnEnemy(30, 0, 1, 0, xFixed + (anim.offsetsX[10][0][0] << 10),
                        yFixed + (anim.offsetsY[10][0][0] << 10));
                bossParts[1].heading = 307200;
                bossParts[1].angle = 378880;
                bossParts[2] = spawnEnemy(31, 0, 3, 0, xFixed + (anim.offsetsX[12][0][0] << 10),
                        yFixed + (anim.offsetsY[12][0][0] << 10));
                bossParts[3] = spawnEnemy(31, 0, 1, 0, xFixed + (anim.offsetsX[12][2][0] << 10),
                        yFixed + (anim.offsetsY[12][2][0] << 10));
                bossParts[4] = spawnEnemy(32, 0, 0, 0, xFixed + (anim.offsetsX[12][4][0] << 10),
                        yFixed + (anim.offsetsY[12][4][0] << 10));
                bossParts[5] = spawnEnemy(33, 0, 3, 0, xFixed + (anim.offsetsX[12][5][0] << 10),
                        yFixed + (anim.offsetsY[12][5][0] << 10));
                bossParts[6] = spawnEnemy(33, 1, 1, 0, xFixed + (anim.offsetsX[12][6][0] << 10),
                        yFixed + (anim.offsetsY[12][6][0] << 10));
                bossParts[0].active = 2;
                bossParts[1].active = 2;
                bossParts[2].active = 2;
                bossParts[3].active = 2;
                bossParts[4].active = 2;
                bossParts[5].active = 2;
                bossParts[6].active = 2;
                advanceState();
                break;
            case 1:
                if (yFixed > -32768) {
                    if (GameScreen.scaleTarget != 0 && health > 0) {
                        bossParts[0].active = 1;
                        bossParts[1].active = 1;
                        bossParts[2].active = 1;
                        bossParts[3].active = 1;
                        bossParts[4].active = 1;
                        bossParts[5].active = 1;
                        bossParts[6].active = 1;
                    }
                    GameScreen.scaleTarget = 0;
                }
                // Body health is recomputed each update as the sum of its parts. Dead parts sit at
                // exactly 0, so the body dies only when every part is destroyed.
                health = 0;
                for (int i = 0; i < 7; i++) {
                    health += bossParts[i].health;
                }
                if (health <= 0) {
                    // If the player is at one hit point, a heal pickup drops from 32 px above the
                    // screen.
                    if (player.health == 1) {
                        spawnPickup(6, Game.halfWidth, -32);
                    }
                    state = 255;
                    stateTimer = 0;
                }
                break;
            case 255:
                clearShots();
                // Restores the resting scale that the part fight set to 0.
                if (GameScreen.scaleTarget == 0) {
                    GameScreen.scaleTarget = GameScreen.scaleRest;
                }
                animRow = 13;
                frame = anim.frameAt(animRow, stateTimer);
                stateTimer += tick;
                if (timer > 150) {
                    timer = 0;
                    int[] cFrame = anim.frameBounds(0, 0);
                    GameScreen.spawnEffect(Game.randomRange(x, x + cFrame[2] - cFrame[0]),
                            Game.randomRange(y, y + cFrame[3] - cFrame[1]), 0, GameScreen.explosionSprite);
                }
                // Once below the world, the body frees itself and all seven parts and clears
                // current.
                if (yFixed > GameScreen.worldHeight + 32768) {
                    bossParts[0].active = 0;
                    bossParts[1].active = 0;
                    bossParts[2].active = 0;
                    bossParts[3].active = 0;
                    bossParts[4].active = 0;
                    bossParts[5].active = 0;
                    bossParts[6].active = 0;
                    active = 0;
                    current = null;
                }
                break;
            default:
                break;
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Type 26 stays idle on row 3 while the screen scrolls. Once scrolling stops it plays row 3,
     * fires a type 19 shot at frame 8, and restarts every 7000 ms.
     */
    private void updateCounter(int tick) {
        if (GameScreen.scrollStep != 0 && state != 255) {
            animRow = 3;
            frame = 0;
            return;
        }
        if (state == 255) {
            active = 2;
            animRow = 4;
            frame = 0;
        } else {
            animRow = 3;
            frame = anim.frameAt(animRow, stateTimer);
            if (frame == 8) {
                spawnBullet(19, xFixed, yFixed, GameCallbacks.FIRE_ANGLES[0]);
                // Adding 200 ms moves past frame 8, so each cycle fires once.
                stateTimer += 200;
            }
        }
        if (stateTimer > 7000) {
            stateTimer = 0;
        }
        stateTimer += tick;
        timer += tick;
    }

    /**
     * Type 27 runs its own cycle instead of a script: wait until 11000 ms (0), open (1), beam (2),
     * close (3). updateTank starts it at 10000, so the first opening comes after 1000 ms of
     * counting. While the screen scrolls, the turret is held closed with its timer at 0.
     */
    private void updateTurret(int tick) {
        if (state == 255) {
            active = 2;
            animRow = 9;
            frame = 0;
            setPosition(xFixed + dx, yFixed + dy);
            return;
        }
        if (GameScreen.scrollStep != 0 && state != 255) {
            animRow = 7;
            frame = 0;
            stateTimer = 0;
            setPosition(xFixed + dx, yFixed + dy);
            return;
        }
        if (state == 0) {
            stateTimer += tick;
            if (stateTimer > 11000) {
                state = 1;
                stateTimer = 0;
            }
        } else if (state == 1) {
            stateTimer += tick;
            animRow = 7;
            frame = anim.frameAt(animRow, stateTimer);
            if (stateTimer > anim.rowDurations[animRow]) {
                state = 2;
                stateTimer = 0;
            }
        } else if (state == 2) {
            stateTimer += tick;
            Actor beam;
            if ((beam = spawnBullet(17, xFixed + (anim.offsetsX[16][0][0] << 10), yFixed + (anim.offsetsY[16][0][0] << 10),
                    180)) != null) {
                beam.variant = direction;
                beam.timer = stateTimer;
            }
            // Beam timeline: the length is 0 for the first 2000 ms, then closes 1/8 of its gap to
            // 2048 each update. After 9000 ms it shrinks by 20 per update until it reaches 0, and
            // then the turret closes.
            if (stateTimer > 9000) {
                if (direction > 0) {
                    direction -= 20;
                }
                if (direction <= 0) {
                    state = 3;
                    stateTimer = 0;
                    return;
                }
                beam.timer = 10000;
            } else if (stateTimer > 2000) {
                if (direction < 2048) {
                    direction += 2048 - direction >> 3;
                }
            } else {
                direction = 0;
            }
        } else if (state == 3) {
            stateTimer += tick;
            animRow = 8;
            frame = anim.frameAt(animRow, stateTimer);
            if (stateTimer > anim.rowDurations[animRow]) {
                state = 0;
                stateTimer = 0;
            }
        }
        timer += tick;
    }

    /**
     * Type 28: while scrolling it raises its priority to 5 (re-sorting the pool once) and holds a
     * fixed frame. Once scrolling stops, its script waits, opens (1), releases a type 3 actor with
     * 2800 health from offset 1 (2), closes (3) and loops (4).
     */
    private void updateBomb(int tick) {
        if (GameScreen.scrollStep != 0 && state != 255) {
            if (priority != 5) {
                priority = 5;
                sortPool();
            }
            animRow = 2;
            frame = 5;
            setPosition(xFixed + dx, yFixed + dy);
            return;
        }
        switch (state) {
            case 0:
                if (animRow == 0) {
                    animRow = 2;
                    frame = 5;
                }
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            case 1:
                animRow = 1;
                frame = anim.frameAt(animRow, stateTimer);
                stateTimer += tick;
                if (stateTimer >= anim.rowDurations[animRow]) {
                    advanceState();
                }
                break;
            case 2: {
                Actor bomb;
                (bomb = spawnEnemy(3, 0, 2, 0, 0, 0)).setPosition(xFixed + (anim.offsetsX[1][0][1] << 10) - 5000,
                        yFixed + (anim.offsetsY[1][0][1] << 10) - 25000);
                bomb.health = 2800;
                advanceState();
                break;
            }
            case 3:
                animRow = 2;
                frame = anim.frameAt(animRow, stateTimer);
                stateTimer += tick;
                if (stateTimer >= anim.rowDurations[animRow]) {
                    advanceState();
                }
                break;
            case 4:
                step = 0;
                advanceState();
                break;
            case 255:
                animRow = 17;
                frame = 0;
                active = 2;
                break;
            default:
                break;
        }
        timer += tick;
    }

    /**
     * Type 29 counts stateTimer only while scrolling has stopped. Each 7000 ms cycle of row 5
     * fires one aimed shot at frame 4; adding 80 ms moves past that frame.
     */
    private void updateRam(int tick) {
        anim = GameScreen.sprites[19];
        if (state == 255) {
            active = 2;
            animRow = 6;
            frame = 0;
        } else {
            animRow = 5;
            frame = anim.frameAt(animRow, stateTimer);
        }
        if (frame == 4) {
            heading = Game.vectorAngle(player.xFixed - xFixed, player.yFixed - yFixed);
            spawnBullet(16, xFixed, yFixed, heading * 180 / 3217 + 90);
            stateTimer += 80;
        }
        if (stateTimer > 7000) {
            stateTimer = 0;
        }
        if (GameScreen.scrollStep == 0 && state != 255) {
            stateTimer += tick;
        }
        timer += tick;
    }

    /**
     * Boss type 19's script first spawns six parts (types 28, 26 × 2, 27, 29 × 2) and then stays
     * in state 2. There it keeps the parts glued to the hull and sums their health as its own.
     * Once it is lower than 160 px above the world's middle, it wakes the parts and sets
     * GameScreen.scaleTarget to 0. When the sum reaches 0 it dies, clears shots and explodes, and
     * once past the bottom it frees itself and every part.
     */
    private void updateTank(int tick) {
        current = this;
        dy = GameScreen.scrollStep;
        dx = 0;
        frame = 0;
        animRow = 0;
        active = 2;
        boolean attachParts = false;
        switch (state) {
            case 0:
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            case 1:
                turretParts[0] = spawnEnemy(28, 0, 0, 0, xFixed + (anim.offsetsX[10][0][0] << 10),
                        yFixed + (anim.offsetsY[10][0][0] << 10));
                turretParts[1] = spawnEnemy(26, -1, 0, 0, xFixed + (anim.offsetsX[11][0][0] << 10),
                        yFixed + (anim.offsetsY[11][0][0] << 10));
                turretParts[2] = spawnEnemy(26, -1, 0, 0, xFixed + (anim.offsetsX[12][0][0] << 10),
                        yFixed + (anim.offsetsY[12][0][0] << 10));
                turretParts[3] = spawnEnemy(27, -1, 0, 0, xFixed + (anim.offsetsX[15][0][0] << 10),
                        yFixed + (anim.offsetsY[15][0][0] << 10));
                // 10000 of the turret's 11000 ms wait counts as already elapsed.
                turretParts[3].stateTimer = 10000;
                turretParts[4] = spawnEnemy(29, -1, 0, 0, xFixed + (anim.offsetsX[13][0][0] << 10),
                        yFixed + (anim.offsetsY[13][0][0] << 10));
                turretParts[5] = spawnEnemy(29, -1, 0, 0, xFixed + (anim.offsetsX[14][0][0] << 10),
                        yFixed + (anim.offsetsY[14][0][0] << 10));
                turretParts[0].active = 2;
                turretParts[1].active = 2;
                turretParts[2].active = 2;
                turretParts[3].active = 2;
                turretParts[4].active = 2;
                turretParts[5].active = 2;
                advanceState();
                break;
            case 2:
                attachParts = true;
                if (yFixed > (GameScreen.worldHeight >> 1) - 163840) {
                    if (GameScreen.scaleTarget != 0 && health > 0) {
                        turretParts[0].active = 1;
                        turretParts[1].active = 1;
                        turretParts[2].active = 1;
                        turretParts[3].active = 1;
                        turretParts[4].active = 1;
                        turretParts[5].active = 1;
                    }
                    GameScreen.scaleTarget = 0;
                }
                health = 0;
                for (int i = 0; i < 6; i++) {
                    health += turretParts[i].health;
                }
                if (health <= 0) {
                    if (player.health == 1) {
                        spawnPickup(6, Game.halfWidth, -32);
                    }
                    state = 255;
                }
                break;
            case 255:
                clearShots();
                if (GameScreen.scaleTarget == 0) {
                    GameScreen.scaleTarget = GameScreen.scaleRest;
                }
                attachParts = true;
                if (timer > 50) {
                    timer = 0;
                    int[] cFrame = anim.frameBounds(0, 0);
                    GameScreen.spawnEffect(Game.randomRange(x, x + cFrame[2] - cFrame[0]),
                            Game.randomRange(y, y + cFrame[3] - cFrame[1]), 0, GameScreen.explosionSprite);
                }
                break;
            default:
                break;
        }
        if (yFixed > GameScreen.worldHeight) {
            turretParts[0].active = 0;
            turretParts[1].active = 0;
            turretParts[2].active = 0;
            turretParts[3].active = 0;
            turretParts[4].active = 0;
            turretParts[5].active = 0;
            active = 0;
            current = null;
        }
        // Parts are placed where the hull will be after this update's move (y + (dy >> 10)),
        // because setPosition for the hull runs after this.
        if (attachParts) {
            // keep the turrets glued to the hull
            turretParts[0].setPixel(x + anim.offsetsX[10][0][0], y + (dy >> 10) + anim.offsetsY[10][0][0]);
            turretParts[1].setPixel(x + anim.offsetsX[11][0][0], y + (dy >> 10) + anim.offsetsY[11][0][0]);
            turretParts[2].setPixel(x + anim.offsetsX[12][0][0], y + (dy >> 10) + anim.offsetsY[12][0][0]);
            turretParts[3].setPixel(x + anim.offsetsX[15][0][0], y + (dy >> 10) + anim.offsetsY[15][0][0]);
            turretParts[4].setPixel(x + anim.offsetsX[13][0][0], y + (dy >> 10) + anim.offsetsY[13][0][0]);
            turretParts[5].setPixel(x + anim.offsetsX[14][0][0], y + (dy >> 10) + anim.offsetsY[14][0][0]);
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Gunship type 18 aims at the player and fires every 1500 ms in its active states. Its script
     * hovers (0), rises to a quarter of the world height and unfolds (1), launches a missile at
     * frame 8 of row 4 (2), fires a six-point spread at frame 5 of row 5 (3), and loops from step
     * 2 (4).
     */
    private void updateGunship(int tick) {
        current = this;
        if (state != 1 && state != 255) {
            heading = Game.vectorAngle(player.xFixed - xFixed, player.yFixed - yFixed);
            if (timer > 1500 && heading * 180 / 3217 <= 180) {
                spawnBullet(16, xFixed, yFixed, heading * 180 / 3217 + 90);
                timer = 0;
            }
        }
        switch (state) {
            case 0:
                animRow = 2;
                frame = anim.frameAt(animRow, timer);
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                    frame = 0;
                }
                dx = Game.cos(timer >> 2) >> 3;
                break;
            case 1:
                animRow = 6;
                active = 2;
                stateTimer += tick;
                // State 1 rises 1024 units per update until it reaches a quarter of the world
                // height, then plays row 1 until frame 6 and becomes hittable.
                if (yFixed > GameScreen.worldHeight >> 2) {
                    animRow = 6;
                    frame = anim.frameAt(animRow, stateTimer);
                    heading += 5;
                    dy = -1024;
                    if (yFixed + dy <= GameScreen.worldHeight >> 2) {
                        stateTimer = 0;
                    }
                } else {
                    if (dy != 0) {
                        dy >>= 1;
                    }
                    animRow = 1;
                    frame = anim.frameAt(animRow, stateTimer);
                    if (frame >= 6) {
                        advanceState();
                        animRow = 2;
                        frame = 0;
                        dx = 0;
                        dy = 0;
                        heading = 0;
                        active = 1;
                    }
                }
                dx = Game.cos(timer >> 2) >> 3;
                break;
            case 2:
                stateTimer += tick;
                animRow = 4;
                frame = anim.frameAt(animRow, stateTimer);
                if (frame == 8) {
                    spawnBullet(18, xFixed, yFixed, 0);
                    stateTimer += 100;
                }
                if (frame >= 16) {
                    advanceState();
                    animRow = 2;
                    frame = 0;
                }
                dx = Game.cos(timer >> 2) >> 3;
                break;
            case 3:
                stateTimer += tick;
                animRow = 5;
                frame = anim.frameAt(animRow, stateTimer);
                if (frame == 5) {
                    // Six shots from the row's offset points, each aimed at the player with ±5 of
                    // random spread; adding 100 ms moves past frame 5.
                    for (int k = 0; k <= 5; k++) {
                        int offX = anim.offsetsX[animRow][frame][k] << 10;
                        int offY = anim.offsetsY[animRow][frame][k] << 10;
                        heading = Game.vectorAngle(player.xFixed - xFixed + offX, player.yFixed - yFixed + offY);
                        spawnBullet(16, xFixed + offX, yFixed + offY, heading * 180 / 3217 + 90 + Game.randomRange(-5, 5));
                    }
                    stateTimer += 100;
                    dx = Game.cos(timer >> 2) >> 3;
                }
                if (frame >= 9) {
                    advanceState();
                    animRow = 2;
                    frame = 0;
                }
                break;
            case 4:
                step = 2;
                advanceState();
                break;
            case 255:
                clearShots();
                active = 2;
                // Explosions only on updates where the low five bits of the clock are 0.
                if ((System.currentTimeMillis() & 0x1fL) == 0L) {
                    GameScreen.spawnEffect(x + Game.randomRange(-15, 20), y + Game.randomRange(-87, 89), 0,
                            GameScreen.explosionSprite);
                }
                animRow = 1;
                // Dying plays row 1 backwards from frame 6, one frame per 600 ms. Once stateTimer
                // reaches 4200 the frame index reaches -1 and the slot is freed.
                frame = 6 - stateTimer / 600;
                stateTimer += tick;
                if (frame <= -1) {
                    frame = 0;
                    active = 0;
                    current = null;
                }
                break;
            default:
                break;
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Type 40 is the enemy homing missile made by spawnBullet type 18: it steers toward the
     * player, leaves a trail, hurts the player on contact and can be shot down. State 255 makes it
     * burst and free its slot on the next update.
     */
    private void updateHoming(int tick) {
        if (state == 255) {
            active = 0;
            GameScreen.spawnEffect(x, y, 0, GameScreen.smokeSprite);
            Game.spawnParticle(x, y, GameScreen.hitSparks, GameScreen.effectSpriteAlt);
            return;
        }
        int dxFixed = player.xFixed - xFixed;
        int dyFixed = player.yFixed - yFixed;
        if ((dxFixed | dyFixed) != 0) {
            if (timer > 1000 && timer < 7000) {
                // Between 1000 and 7000 ms, velocity is damped by 966/1024 (400 becomes 377) and
                // then pulled toward the player by speeds[18] / 10 = 17. After 7000 ms the missile
                // self-destructs.
                dx = dx * 966 >> 10;
                dy = dy * 966 >> 10;
                int steer = Game.vectorAngle(dxFixed, dyFixed) * 180 / 3217;
                int accel = speeds[18] / 10;
                dx += Game.cos(steer) * accel >> 10;
                dy += Game.sin(steer) * accel >> 10;
            } else if (timer > 1000) {
                state = 255;
            }
        }
        if ((dx | dy) != 0) {
            heading = Game.vectorAngle(dx, dy) * 180 / 3217;
        }
        // Speed is capped at speeds[18] = 170, keeping the current heading.
        if (Game.isqrt(Math.abs(dx * dx) + Math.abs(dy * dy)) > speeds[18]) {
            dx = Game.cos(heading) * speeds[18] >> 10;
            dy = Game.sin(heading) * speeds[18] >> 10;
        }
        frame = ((heading + 90) % 360 << 10) / 23040;
        timer += tick;
        fireTimer += tick;
        if (fireTimer > 15) {
            fireTimer = 0;
            GameScreen.spawnEffect(x, y, 0, null);
        }
        // Velocity is per millisecond, so it is multiplied by tick.
        setPosition(xFixed + dx * tick, yFixed + dy * tick);
        // Box test against the player using the type 18 shot box. Any separating edge returns
        // early; an overlap hurts the player and frees the missile.
        int[] box = boundsCache[18];
        int[] playerBox = bounds[0];
        if (box[2] + x < player.x + playerBox[0]) {
            return;
        }
        if (box[3] + y < player.y + playerBox[1]) {
            return;
        }
        if (box[0] + x > player.x + playerBox[2]) {
            return;
        }
        if (box[1] + y > player.y + playerBox[3]) {
            return;
        }
        GameScreen.spawnEffect(x, y, 0, GameScreen.smokeSprite);
        Game.spawnParticle(x, y, GameScreen.hitSparks, GameScreen.effectSpriteAlt);
        playerHit();
        active = 0;
    }

    /**
     * Type 14 moves with the scroll, points its frame at the player (7 frames over 360), and fires
     * two parallel shots from points offset 90 either side of its aim. The interval is 4500, 3000
     * or 2000 ms by saveData[3], and it holds fire when the player is within 32 px.
     */
    private void updateShooter(int tick) {
        dy = GameScreen.scrollStep;
        if (animRow != 1) {
            animRow = 1;
        }
        if (state != 255) {
            heading = Game.vectorAngle(player.xFixed - xFixed, player.yFixed - yFixed) * 180 / 3217;
            frame = heading * 7 / 360;
        }
        int limit;
        if (Game.saveData[3] == 0) {
            limit = 4500;
        } else if (Game.saveData[3] == 2) {
            limit = 2000;
        } else {
            limit = 3000;
        }
        if (timer > limit && state != 255) {
            timer = 0;
            int leftAngle = (heading - 90) % 360;
            int rightAngle = (heading + 90) % 360;
            if (leftAngle < 0) {
                leftAngle += 360;
            } else if (leftAngle >= 360) {
                leftAngle -= 360;
            }
            if (rightAngle < 0) {
                rightAngle += 360;
            } else if (rightAngle >= 360) {
                rightAngle -= 360;
            }
            if (Game.approxDistance(player.xFixed, player.yFixed, xFixed, yFixed) > 32768) {
                spawnBullet(16, xFixed + (Game.cos(leftAngle) << 2), yFixed + (Game.sin(leftAngle) << 2), heading + 90);
                spawnBullet(16, xFixed + (Game.cos(rightAngle) << 2), yFixed + (Game.sin(rightAngle) << 2), heading + 90);
            }
        }
        if (state == 255) {
            active = 2;
            animRow = 2;
            frame = 0;
        }
        if (yFixed > GameScreen.worldHeight + 32768) {
            active = 0;
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Type 17 moves with the scroll. After 1500 ms it animates row 1, is unhittable until frame 6,
     * and fires a type 19 shot at frame 14; adding 100 ms moves past that frame.
     */
    private void updateFlyer(int tick) {
        dy = GameScreen.scrollStep;
        animRow = 1;
        if (timer > 1500) {
            frame = anim.frameAt(animRow, timer - 1500);
        } else {
            frame = 0;
        }
        if (frame < 6) {
            active = 2;
        } else if (active == 2) {
            active = 1;
        }
        if (frame == 14) {
            spawnBullet(19, xFixed, yFixed, GameCallbacks.FIRE_ANGLES[0]);
            timer += 100;
        }
        if (state == 255 || yFixed > GameScreen.worldHeight + 32768) {
            active = 0;
        }
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Shared scripted handler for types 8, 13, 15 and 16: wait (0), attack (1), loop (6), and
     * become an unhittable wreck (255). Type 13 fires three shots at 135, 180 and 225. Types 16
     * and 15 switch to their attack row and fire one type 18 or type 19 shot on its first frame.
     * Type 8 fires one shot at 135 or 225, chosen by which side of it the player is on.
     */
    private void updateBasic(int tick) {
        switch (state) {
            case 0:
                stateTimer -= tick;
                if (stateTimer <= 0) {
                    advanceState();
                }
                break;
            case 1:
                if (type == 13) {
                    spawnBullet(16, xFixed, yFixed, 225);
                    spawnBullet(16, xFixed, yFixed, 180);
                    spawnBullet(16, xFixed, yFixed, 135);
                    advanceState();
                    break;
                }
                if (type == 16) {
                    // The rest rows 1 and 2, chosen at spawn by which half of the world the actor
                    // is in, map to attack rows 3 and 4. The +2 here and the -2 when the row ends
                    // undo each other.
                    if (animRow < 3) {
                        animRow += 2;
                    }
                    if (stateTimer == 0) {
                        if (animRow == 3) {
                            spawnBullet(18, xFixed, yFixed, 315);
                        } else {
                            spawnBullet(18, xFixed, yFixed, 45);
                        }
                    }
                    stateTimer += tick;
                    frame = anim.frameAt(animRow, stateTimer);
                    if (stateTimer >= anim.rowDurations[animRow]) {
                        animRow -= 2;
                        frame = 0;
                        advanceState();
                    }
                    break;
                }
                if (type == 15) {
                    if (animRow < 3) {
                        animRow += 2;
                    }
                    if (stateTimer == 0) {
                        if (animRow == 3) {
                            spawnBullet(19, xFixed, yFixed, 270);
                        } else {
                            spawnBullet(19, xFixed, yFixed, 90);
                        }
                    }
                    stateTimer += tick;
                    frame = anim.frameAt(animRow, stateTimer);
                    if (stateTimer >= anim.rowDurations[animRow]) {
                        animRow -= 2;
                        frame = 0;
                        advanceState();
                    }
                    break;
                }
                if (player.xFixed > xFixed) {
                    spawnBullet(16, xFixed, yFixed, 135);
                } else {
                    spawnBullet(16, xFixed, yFixed, 225);
                }
                advanceState();
                break;
            case 6:
                step = 0;
                advanceState();
                break;
            case 255:
                if (type == 15) {
                    animRow = 5;
                    frame = 0;
                    active = 2;
                    break;
                }
                if (type == 16) {
                    animRow = 5;
                    frame = 0;
                    active = 2;
                    break;
                }
                animRow = 2;
                frame = 0;
                active = 2;
                break;
            default:
                break;
        }
        if (yFixed > GameScreen.worldHeight + 65536) {
            active = 0;
        }
        dy = GameScreen.scrollStep;
        timer += tick;
        setPosition(xFixed + dx, yFixed + dy);
    }

    /**
     * Claims a free slot for a pickup of the given kind at pixel position (px, py), and does
     * nothing when the pool is full. Kind 5 starts with its age at the row's duration and a random
     * heading. Upgrade kinds 0-3 become score pickups (4) when the player already has every cap;
     * the charge cap is only required after stage 6.
     */
    public static final void spawnPickup(int state, int px, int py) {
        int slot;
        if ((slot = findFreeSlot()) < 0) {
            return;
        }
        Actor actor;
        (actor = pool[slot]).anim = GameScreen.sprites[24];
        // Pickups start at active 2, so player shots pass through them, but collectPickups still
        // detects them.
        actor.active = 2;
        actor.type = 24;
        actor.hitBox = bounds[actor.type];
        actor.state = state;
        actor.setPixel(px, py);
        actor.animRow = state;
        actor.frame = 0;
        actor.age = 0;
        actor.priority = priorities[24];
        if (state == 5) {
            actor.age = actor.anim.rowDurations[actor.animRow];
            actor.heading = Game.randomRange(0, 5);
        }
        if (shotType >= 7 && sideShotType >= 11 && missileUpgrade >= 3 && (chargeUpgrade >= 3 || GameScreen.stageNumber <= 6)
                && state >= 0 && state <= 3) {
            actor.animRow = 4;
            actor.state = 4;
        }
        sortPool();
    }

    /**
     * Loads the next (state, duration) pair of the actor's script and moves step on by 2; past the
     * end, the actor is freed. For example, type 7's script {0,3000, 1,0, 0,1000, 6,0} waits 3000
     * ms, shoots, waits 1000 ms, then state 6 resets step to 0 and repeats. An index error is
     * caught and leaves the actor unchanged.
     */
    private void advanceState() {
        try {
            int idx = type - 1;
            if (step < frameTable[idx][variant].length) {
                state = frameTable[idx][variant][step];
                stateTimer = frameTable[idx][variant][step + 1];
                step += 2;
                return;
            }
            active = 0;
            return;
        } catch (Exception e1) {
            return;
        }
    }

    /**
     * Caches hit boxes from the loaded sprites. Shot types get the box of their bullet sheet row.
     * Actor types get frame (0, 0) of their own sheet, and types that share a sheet are then
     * overridden with the row their sprite uses. It must run after the sheets load and before
     * actors spawn, because spawned actors keep references to these arrays.
     */
    public static final void loadFrames() {
        for (int i = 0; i < 20; i++) {
            if (spriteIds[i] != 0) {
                boundsCache[i] = GameScreen.bullSprite.frameBounds(spriteIds[i], 0);
            }
        }
        for (int i = 0; i < 41; i++) {
            if (GameScreen.sprites[i] != null) {
                bounds[i] = GameScreen.sprites[i].frameBounds(0, 0);
            }
        }
        if (GameScreen.sprites[11] != null) {
            bounds[11] = GameScreen.sprites[11].frameBounds(2, 0);
            bounds[25] = GameScreen.sprites[11].frameBounds(0, 0);
        }
        if (GameScreen.sprites[19] != null) {
            bounds[26] = GameScreen.sprites[19].frameBounds(3, 0);
            bounds[27] = GameScreen.sprites[19].frameBounds(7, 0);
            bounds[28] = GameScreen.sprites[19].frameBounds(1, 0);
            bounds[29] = GameScreen.sprites[19].frameBounds(5, 0);
        }
        if (GameScreen.sprites[22] != null) {
            bounds[30] = GameScreen.sprites[22].frameBounds(8, 3);
            bounds[31] = GameScreen.sprites[22].frameBounds(1, 0);
            bounds[32] = GameScreen.sprites[22].frameBounds(6, 0);
            bounds[33] = GameScreen.sprites[22].frameBounds(11, 0);
            bounds[23] = GameScreen.sprites[22].frameBounds(14, 0);
        }
    }

    // destroys homing shots and turns enemy bullets into score pickups
    private static void clearShots() {
        // Used when a boss dies. Live type 40 missiles get state 255, which updateHoming turns
        // into a burst next update. Live enemy bullets (types above 15) are removed and become
        // score pickups at their positions.
        int idx = 50;
        while (--idx >= 0) {
            if (pool[idx].active == 1 && pool[idx].type == 40) {
                pool[idx].state = 255;
            }
        }
        idx = 32;
        while (--idx >= 0) {
            if (bulletPool[idx].active == 1 && bulletPool[idx].type > 15) {
                bulletPool[idx].active = 0;
                spawnPickup(4, bulletPool[idx].x, bulletPool[idx].y);
            }
        }
    }

    /**
     * Creates a shot of the given type at fixed position (px, py) with velocity along heading at
     * speeds[type]. Type 18 is instead a pool actor of type 40 with 150 health that can be shot
     * down. Other types take the highest-numbered slot whose active is not 1 and return it, or
     * null when all 32 are busy.
     */
    private static Actor spawnBullet(int type, int px, int py, int heading) {
        if (type == 18) {
            Actor actor;
            (actor = spawnEnemy(40, 0, 0, 0, px, py)).anim = GameScreen.bullSprite;
            actor.heading = heading;
            actor.dx = Game.sin(heading) * speeds[type] >> 10;
            actor.dy = -(Game.cos(heading) * speeds[type]) >> 10;
            actor.health = 150;
            actor.animRow = spriteIds[type];
            actor.hitBox = boundsCache[type];
            return actor;
        }
        int idx = 32;
        while (--idx >= 0) {
            if (bulletPool[idx].active != 1) {
                Actor b;
                (b = bulletPool[idx]).active = 1;
                b.setPosition(px, py);
                // dx comes from sin and dy from negated cos, each times speeds[type] >> 10, in
                // fixed units per millisecond.
                b.dx = Game.sin(heading) * speeds[type] >> 10;
                b.dy = -(Game.cos(heading) * speeds[type]) >> 10;
                b.angle = heading;
                b.type = type;
                b.state = 0;
                b.timer = 0;
                b.animRow = spriteIds[type];
                b.hitBox = boundsCache[b.type];
                // Side shots fired at heading 22 use the next sprite row and that row's own hit
                // box.
                if (type > 7 && type <= 11 && heading == 22) {
                    b.animRow++;
                    b.hitBox = GameScreen.bullSprite.frameBounds(spriteIds[type] + 1, 0);
                }
                b.frame = 0;
                b.fireTimer = 0;
                // Type 19 starts with timer 750, so updateBullets skips its acceleration phase
                // until the first retarget at 2000 ms.
                if (type == 19) {
                    b.timer = 750;
                }
                return b;
            }
        }
        return null;
    }

    /**
     * Moves and resolves every live shot. Shots outside the world margin are culled, except homing
     * missiles that have a target and type 19 shots. Homing types are steered. Enemy shots (types
     * above 15) are then tested against the player, and player shots against hittable pool actors.
     * Beam shots (12 and 17) never move; their length is in variant and they are resolved by the
     * column and axis tests at the end.
     */
    private static void updateBullets(int tick) {
        int rightLimit = GameScreen.worldWidth + 16384;
        int bottomLimit = GameScreen.worldHeight + 16384;
        int slot = 32;
        while (--slot >= 0) {
            if (bulletPool[slot].active == 0) {
                continue;
            }
            Actor shot = bulletPool[slot];
            if (!(shot.type == 13 && shot.state > 0 || shot.type == 19
                    || shot.yFixed >= -16384 && shot.yFixed <= bottomLimit && shot.xFixed >= -16384 && shot.xFixed <= rightLimit)) {
                shot.active = 0;
                continue;
            }
            if (shot.type != 12 && shot.type != 17) {
                if (shot.type == 13) {
                    shot.timer += tick;
                    search:
                    {
                        // After 200 ms with no live target, the missile picks the highest slot
                        // above 0 whose actor is alive, out of its delay and inside the screen.
                        // state holds that slot, and 0 means none, so the missile keeps flying
                        // straight.
                        if ((shot.state == 0 || pool[shot.state].active != 1) && shot.timer > 200) {
                            shot.state = 0;
                            int index = 50;
                            Actor target;
                            do {
                                if (--index <= 0) {
                                    break search;
                                }
                            } while ((target = pool[index]).active != 1 || target.delay > 0 || target.x <= 0 || target.y <= 0
                                    || target.x >= Game.screenWidth || target.y >= Game.screenHeight);
                            shot.state = index;
                        }
                    }
                    if (shot.state > 0) {
                        Actor target;
                        int dxFixed = (target = pool[shot.state]).xFixed - shot.xFixed;
                        int dyFixed = target.yFixed - shot.yFixed;
                        // Between 1000 and 7000 ms the missile adds speeds[13] / 5 = 70 toward its
                        // target each update, then its speed is capped at 350 along its heading.
                        if ((dxFixed | dyFixed) != 0 && shot.timer > 1000 && shot.timer < 7000) {
                            int steer = Game.vectorAngle(dxFixed, dyFixed) * 180 / 3217;
                            int spd = speeds[shot.type] / 5;
                            shot.dx += Game.cos(steer) * spd >> 10;
                            shot.dy += Game.sin(steer) * spd >> 10;
                        }
                        if ((shot.dx | shot.dy) != 0) {
                            shot.heading = Game.vectorAngle(shot.dx, shot.dy) * 180 / 3217;
                        }
                        if (Game.isqrt(Math.abs(shot.dx * shot.dx) + Math.abs(shot.dy * shot.dy)) > speeds[shot.type]) {
                            shot.dx = Game.cos(shot.heading) * speeds[shot.type] >> 10;
                            shot.dy = Game.sin(shot.heading) * speeds[shot.type] >> 10;
                        }
                        shot.frame = ((shot.heading + 90) % 360 << 10) / 23040;
                    }
                    shot.timer += tick;
                    shot.fireTimer += tick;
                    if (shot.fireTimer > 15) {
                        shot.fireTimer = 0;
                        GameScreen.spawnEffect(shot.x, shot.y, 0, null);
                    }
                } else if (shot.type == 19) {
                    // Type 19 accelerates along heading for 750 ms after each reset, by speeds[19]
                    // / 10 = 12 per update, capped at speeds[13]. Every 2000 ms timer resets, and
                    // the first two resets re-aim heading at the player.
                    if (shot.timer < 750) {
                        int spd = speeds[19] / 10;
                        shot.dx += Game.cos(shot.heading) * spd >> 10;
                        shot.dy += Game.sin(shot.heading) * spd >> 10;
                        if (Game.isqrt(Math.abs(shot.dx * shot.dx) + Math.abs(shot.dy * shot.dy)) > speeds[13]) {
                            shot.dx = Game.cos(shot.heading) * speeds[13] >> 10;
                            shot.dy = Game.sin(shot.heading) * speeds[13] >> 10;
                        }
                    } else if (shot.timer > 2000) {
                        shot.timer = 0;
                        shot.state++;
                        if (shot.state < 3) {
                            shot.heading = Game.vectorAngle(player.xFixed - shot.xFixed, player.yFixed - shot.yFixed) * 180 / 3217;
                        }
                    }
                    shot.timer += tick;
                    // Every update divides velocity by 1077/1024, roughly 5% drag, so the shot
                    // slows between bursts.
                    shot.dx = (shot.dx << 10) / 1077;
                    shot.dy = (shot.dy << 10) / 1077;
                    shot.fireTimer += tick;
                    if (shot.fireTimer > 20) {
                        shot.fireTimer = 0;
                        GameScreen.spawnEffect(shot.x, shot.y, 1, GameScreen.explosionAlt);
                    }
                }
                if (shot.type != 12 || shot.type != 17) {
                    // Velocity is per millisecond, hence the multiplication by tick.
                    shot.setPosition(shot.xFixed + shot.dx * tick, shot.yFixed + shot.dy * tick);
                }
                if (shot.type == 16) {
                    shot.frame = GameScreen.bullSprite.frameAt(shot.animRow, shot.timer);
                    shot.timer += tick;
                }
                int[] box = boundsCache[shot.type];
                int right = box[2] + shot.x;
                int bottom = box[3] + shot.y;
                int left = box[0] + shot.x;
                int top = box[1] + shot.y;
                // types above 15 are enemy shots
                if (shot.type > 15) {
                    int[] playerBox = bounds[0];
                    if (right >= player.x + playerBox[0] && bottom >= player.y + playerBox[1]
                            && left <= player.x + playerBox[2] && top <= player.y + playerBox[3]) {
                        playerHit();
                        shot.active = 0;
                    }
                    continue;
                }
                // The loop does not stop after a hit, so every overlapping hittable actor takes
                // damage this update. Homing missiles also leave smoke and sparks at each overlap.
                int index = 50;
                while (--index > 0) {
                    Actor enemy;
                    if ((enemy = pool[index]).active != 0 && enemy.active != 2 && enemy.type != 24) {
                        int[] hb = enemy.hitBox;
                        if (right >= enemy.x + hb[0] + GameScreen.cameraX && bottom >= enemy.y + hb[1]
                                && left <= enemy.x + hb[2] + GameScreen.cameraX && top <= enemy.y + hb[3]) {
                            if (enemy.type == 24) {
                                if (enemy.state == 5 && enemy.age >= enemy.anim.rowDurations[enemy.state]) {
                                    enemy.age = 0;
                                }
                            } else {
                                enemy.takeDamage(shot.type);
                                enemy.flashing = true;
                                Game.spawnParticle(shot.x, shot.y, GameScreen.hitSparks, GameScreen.effectSpriteAlt);
                                shot.active = 0;
                            }
                            if (shot.type == 13) {
                                GameScreen.spawnEffect(shot.x, shot.y, 0, GameScreen.smokeSprite);
                                Game.spawnParticle(shot.x, shot.y, GameScreen.hitSparks, GameScreen.effectSpriteAlt);
                            }
                        }
                    }
                }
                continue;
            }
            Actor beam = shot;
            // Only beams with a positive length deal damage; zero-length charge beams are skipped.
            if (shot.variant > 0) {
                if (beam.type == 17) {
                    // project the player onto the beam axis
                    int relX = player.xFixed - beam.xFixed >> 10;
                    int relY = player.yFixed - beam.yFixed >> 10;
                    int across = relX * Game.cos(beam.angle) + relY * Game.sin(beam.angle);
                    int along = -(relX * Game.sin(beam.angle)) + relY * Game.cos(beam.angle);
                    int dist = across >> 10;
                    int reach = along >> 10;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    // Hit when the player is within 15 px of the beam's axis and at most variant
                    // px along it, on the negative side of the origin.
                    if (dist < 15 && -reach < beam.variant && reach < 0) {
                        playerHit();
                    }
                    continue;
                }
                // Player beam: it hits actors whose box spans the beam's centre or either edge 7
                // px out, that lie above the beam origin and less than variant px from it, and
                // that are at active 1 or 3.
                int index = 50;
                while (--index > 0) {
                    Actor enemy;
                    if ((enemy = pool[index]).active != 0 && (enemy.active != 2 || enemy.type == 24)) {
                        boolean leftEdge = beam.x - 7 > enemy.x + enemy.hitBox[0] && beam.x - 7 < enemy.x + enemy.hitBox[2];
                        boolean rightEdge = beam.x + 7 > enemy.x + enemy.hitBox[0] && beam.x + 7 < enemy.x + enemy.hitBox[2];
                        boolean center = beam.x > enemy.x + enemy.hitBox[0] && beam.x < enemy.x + enemy.hitBox[2];
                        boolean inReach = beam.y - enemy.y < beam.variant;
                        boolean above = beam.y > enemy.y;
                        if (!leftEdge && !rightEdge && !center || !inReach || !above || enemy.type == 24
                                || enemy.active != 1 && enemy.active != 3) {
                            continue;
                        }
                        enemy.takeDamage(beam.type);
                        Game.spawnParticle(enemy.x, enemy.y, GameScreen.hitSparks, GameScreen.effectSpriteAlt);
                        enemy.flashing = true;
                    }
                }
            }
        }
    }

    /**
     * Applies one hit unless god mode is on, the player is outside states 0 and 4, or the cooldown
     * is running. At 3 health it starts the shield state 3 and a 4000 ms cooldown. At 2 there is
     * only an explosion, and health 1 then puts updateAll into state 4. At 1 the ship dies (state
     * 255). Every accepted hit also damages all enemies through hurtAllEnemies.
     */
    private static final void playerHit() {
        if (GameScreen.godMode) {
            return;
        }
        if ((player.state == 0 || player.state == 4) && spawnCooldown <= 0) {
            if (player.health == 3) {
                spawnCooldown = 4000;
                player.state = 3;
            } else if (player.health == 2) {
                GameScreen.spawnEffect(player.x, player.y, 0, GameScreen.explosionSprite);
                Game.spawnParticle(player.x, player.y, GameScreen.hitSparks, GameScreen.effectSpriteAlt);
            } else {
                player.state = 255;
                GameScreen.spawnEffect(player.x, player.y, 0, GameScreen.explosionSprite);
                Game.spawnParticle(player.x, player.y, GameScreen.hitSparks, GameScreen.effectSpriteAlt);
            }
            player.health--;
            hurtAllEnemies();
        }
    }

    /**
     * Deals damage kind 14 (1000 raw, 1150 after scaling) to every live, started, not-dying actor
     * in slots 1 to 49.
     */
    public static final void hurtAllEnemies() {
        int i = 50;
        while (--i > 0) {
            if (pool[i].health > 0 && pool[i].active != 0 && pool[i].state != 255 && pool[i].delay <= 0) {
                pool[i].takeDamage(14);
            }
        }
    }

    /**
     * Subtracts damage for the given kind, times 1.15, or times 4 when GameScreen.powerShots is
     * set; kind 2 does 50 × 115 / 100 = 57. At 0 or below it clamps health to 0, enters state 255,
     * plays the kill burst, counts the kill and adds the score. Actors already dead or dying are
     * ignored.
     */
    private void takeDamage(int kind) {
        if (health <= 0) {
            return;
        }
        if (state == 255) {
            return;
        }
        if (GameScreen.powerShots) {
            health -= damageValues[kind] << 2;
        } else {
            health -= damageValues[kind] * 115 / 100;
        }
        // Centre of the hit box in pixels, where the death effects appear.
        int cx = x + hitBox[0] + (hitBox[2] - hitBox[0] >> 1);
        int cy = y + hitBox[1] + (hitBox[3] - hitBox[1] >> 1);
        // A boss killed while the player is at one hit point drops a heal pickup from above the
        // screen.
        if (player.health == 1 && (type == 18 || type == 20 || type == 21 || type == 23) && health <= 0 && state != 255) {
            spawnPickup(6, Game.halfWidth, -32);
        }
        if (health <= 0) {
            health = 0;
            stateTimer = 0;
            state = 255;
            GameScreen.spawnEffect(cx, cy, 0, GameScreen.explosionSprite);
            Game.spawnParticle(cx, cy, GameScreen.killBurstRow0, GameScreen.effectSprite);
            Game.spawnParticle(cx, cy, GameScreen.killBurstRow2, GameScreen.effectSprite);
            Game.spawnParticle(cx, cy, GameScreen.killBurstRow3, GameScreen.effectSprite);
            Game.kills++;
            if (scoreStrings[type] != null) {
                Game.score += Integer.parseInt(scoreStrings[type]) * (Game.saveData[3] + 1);
            }
            // With no drop set, these common types drop a score pickup, and its value is added to
            // possibleScore so the stage total counts it.
            if (dropKind == 0 && (type == 6 || type == 8 || type == 13 || type == 14 || type == 16 || type == 15)) {
                spawnPickup(4, x, y);
                Game.possibleScore += 250 * (Game.saveData[3] + 1);
            }
            if (dropKind != 0) {
                spawnPickup(dropKind - 1, x, y);
            }
        }
    }

    /**
     * New slots start inactive (active 0) at the origin.
     */
    public Actor() {
        xFixed = 0;
        yFixed = 0;
    }

    // positions are kept both in pixels and in 22.10 fixed point
    private void setPixel(int px, int py) {
        this.x = px;
        this.y = py;
        xFixed = px << 10;
        yFixed = py << 10;
    }

    /**
     * Sets the fixed-point position and derives pixels with an arithmetic shift, so negative
     * values round down: -1 gives pixel -1, and -1024 gives -1.
     */
    private void setPosition(int xf, int yf) {
        this.xFixed = xf;
        this.yFixed = yf;
        x = xf >> 10;
        y = yf >> 10;
    }
}
