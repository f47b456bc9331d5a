/*
 * Holds the game's shared static state and services: screen metrics, save data and high scores
 * kept in record stores, bitmap-font text drawing with word wrap, a fixed pool of particle
 * emitters, fixed-point trig and random helpers, deferred sound playback and palette-swapped PNG
 * loading. initialize must run first: it reads font atlases and glyph metrics for each bank, then
 * the save record, then the language tables, since loadLanguage writes the chosen language into
 * saveData. The drawing methods all go through GameCanvas.currentGraphics, and several change its
 * clip or translation as they go. Sound requests from queueSound and stopSound take effect only
 * when updateSound runs, and particle slots must be built by resetParticles before they are
 * spawned, updated or drawn.
 */
package src;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All members are static, so the class serves as one shared instance for the whole program.
 */
public final class Game implements GameCallbacks {
	public static boolean enabled = false;
	public static byte defaultLang = -1;
	public static int lastLevel = 0;
	public static GameCanvas canvas;
	public static int screenWidth, screenHeight;
	public static int halfWidth;
	public static int halfHeight;
	public static int quarterHeight;
	public static int eighthWidth;
	public static int viewWidth, viewHeight;
	public static int eighthHeight;
	public static int mode;
	public static boolean fastScrollEnabled;
	public static int stageStartScore;
	public static int score = 0;
	public static int kills = 0;
	public static int deaths = 0;
	public static int possibleScore = 0;
	public static int misses = 0;
	public static int bonus = 0;
	public static int timeLeft = 0;
	public static boolean firstRun = true;
	public static boolean infiniteLives = false;
	public static int selectedStage;
	/**
	 * Fifteen ints persisted as one 60-byte record; slot 0 holds the language, nothing is queued
	 * to play while slot 1 is zero, and slots 3 and 8 to 14 are set by startNewGame.
	 */
	public static int[] saveData;
	public static String statusText;
	/**
	 * Six rows of name and score text, best first; the score column is parsed back to int when
	 * saving and ranking.
	 */
	public static String[][] highScores = new String[6][2];
	private static String[] defaultNames = { "Nova", "Bolt", "Rexo", "Zeddo", "Kato", "Milo" };
	public static int letterAWidth = 9;
	public static int letterAHeight = 15;

	public static int BANK_FIRST = 0, BANK_SECOND = 1, BANK_THIRD = 2;

	public static int defaultBank = BANK_SECOND;

	private static int currentLang = -1;
	private static int phraseCount;
	private static int offsetCount;
	private static int[] phraseOffsets;
	private static String[] phrases;
	private static int lastPhraseIndex;
	private static String lastPhrase;
	private static String lastText;
	/**
	 * Quarter-wave lookup at 2-degree steps: entry i is the value at 2 * i degrees, from 0 at 0
	 * degrees up to 1024 at 90.
	 */
	private static final int[] sinTable = { 0, 36, 71, 107, 143, 178, 213, 248, 282, 316, 350, 384, 416, 449, 481, 512,
			543, 573, 602, 630, 658, 685, 711, 737, 761, 784, 807, 828, 849, 868, 887, 904, 920, 935, 949, 962, 974,
			984, 994, 1002, 1008, 1014, 1018, 1022, 1023, 1024 };
	private static long randomSeed;
	private static int clipLeft;
	private static int clipTop;
	private static int clipRight;
	private static int clipBottom;
	/**
	 * Sixteen emitter slots stored as parallel arrays indexed by slot; slotState holds each slot's
	 * copy of its spawn array and slotParticles its particles.
	 */
	private static boolean[] slotUsed;
	private static int[] slotX;
	private static int[] slotY;
	private static SpriteSheet[] slotSprite;
	private static int[][] slotState;
	private static int[][][] slotParticles;
	/**
	 * Indices into each particle's int array, PART_SIZE being its length; positions are in 1/1024
	 * pixel units and shifted down by 10 when drawn.
	 */
	private static int PART_X = 0, PART_Y = 1, PART_VX = 2, PART_VY = 3, PART_LIFE = 4, PART_AGE = 5, PART_SIZE = 6;
	/**
	 * Emitter flag bits in IDX_FLAGS: each of the four edge bits kills particles that leave the
	 * clip box on that side, FLAG_DRIFT is set automatically when a drift is given, and
	 * FLAG_GRAVITY adds GameScreen.scrollStep to Y on each update.
	 */
	private static int FLAG_LEFT = 1, FLAG_RIGHT = 2, FLAG_TOP = 4, FLAG_BOTTOM = 8, FLAG_DRIFT = 16,
			FLAG_GRAVITY = 32, FLAG_BOUNDS_MASK = 15;
	/**
	 * Layout of a spawn array and of each slot's state copy, IDX_COUNT entries long; IDX_PRIORITY
	 * counts down by elapsed time, frees the slot once negative, and picks the victim when every
	 * slot is in use.
	 */
	private static int IDX_FLAGS = 0, IDX_ENTRY_COUNT = 1, IDX_SPAWN_TIMER = 2, IDX_SPAWN_STEP = 3, IDX_PRIORITY = 4,
			IDX_FRAME_HIGH = 5, IDX_FRAME_LOW = 6, IDX_MIN_X = 7, IDX_MIN_Y = 8, IDX_RANGE_X = 9, IDX_RANGE_Y = 10,
			IDX_VX_MIN = 11, IDX_VY_MIN = 12, IDX_VX_RANGE = 13, IDX_VY_RANGE = 14, IDX_LIFE_MIN = 15,
			IDX_LIFE_RANGE = 16, IDX_DRIFT_X = 17, IDX_DRIFT_Y = 18, IDX_DAMPING = 19, IDX_TIMER = 20,
			IDX_FRAME_SPLIT = 21, IDX_COUNT = 22;
	private static int BANK_COUNT = 3;
	/**
	 * Image frames per font bank; frame n of a bank is loaded with alternate palette n - 1, frame
	 * 0 with the file's own palette.
	 */
	private static int[] bankFrames = { 1, 2, 1 };
	/**
	 * Cached output of the last wrap, one string per line, reused while the same text object and
	 * width are passed.
	 */
	private static String[] wrappedLines = new String[256];
	private static StringBuffer lineBuffer = new StringBuffer();
	/**
	 * Holds the line being built during wrapping, not a single word.
	 */
	private static StringBuffer wordBuffer = new StringBuffer();
	private static int lineCount;
	private static int wrapPending;
	private static int wrapHeight;
	private static int lastTextWidth;
	private static int lineHeight;
	public static int letterSpacing;
	private static int cachedStartA = -1;
	private static int cachedStartB = -1;
	private static boolean clipped = false;
	private static int currentBank = BANK_SECOND;
	private static int currentFrame = 0;
	private static int[] bankFrameCounts;
	/**
	 * Per-bank glyph tables indexed by character code, 255 entries each: atlas x and y, horizontal
	 * advance and height.
	 */
	private static short[][] glyphOffsetX;
	private static short[][] glyphOffsetY;
	private static byte[][] glyphAdvances;
	private static byte[][] glyphHeights;
	private static Image[][] bankImages;
	public static String scrollText;
	public static boolean scrollPaused;
	public static int scrollOffset;
	public static int scrollIcon;
	/**
	 * Indexed by difficulty 0 to 2; startNewGame stores them in save slots 13 and 14, the latter
	 * also becoming Actor.lives.
	 */
	public static final byte[] difficultyShots = { 7, 3, 3 };
	public static final byte[] difficultyBonus = { 5, 3, 3 };
	private static SoundPlayer sound;
	/**
	 * Time of the last start attempt, used to let sound 0 run for 7000 ms before another replaces
	 * it.
	 */
	private static long lastSoundTime = -1L;
	/**
	 * Id waiting for updateSound, or -1; a later queueSound overwrites an earlier request that has
	 * not started.
	 */
	private static int pendingSound = -1;
	private static int playingSound = -1;
	private static boolean pendingLoop = false;
	private static boolean soundStopRequested = false;
	public static int lastSound = -1;
	/**
	 * Scratch buffer shared by every readBigEndianInt call.
	 */
	private static byte[] intBuffer = new byte[4];

	public static final void initialize(GameCanvas gameCanvas) {
		canvas = gameCanvas;
		screenHeight = canvas.getHeight();
		screenWidth = canvas.getWidth();
		halfWidth = screenWidth >> 1;
		halfHeight = screenHeight >> 1;
		lastSound = -1;
		bankFrameCounts = new int[BANK_COUNT];
		glyphOffsetX = new short[BANK_COUNT][];
		glyphOffsetY = new short[BANK_COUNT][];
		glyphAdvances = new byte[BANK_COUNT][];
		glyphHeights = new byte[BANK_COUNT][];
		bankImages = new Image[BANK_COUNT][];

		int bank;
		int frame;
		for (bank = 0; bank < BANK_COUNT; ++bank) {
			bankImages[bank] = new Image[bankFrames[bank]];

			for (frame = 0; frame < bankFrames[bank]; ++frame) {
				// The frame index doubles as the palette selector: frame 0 keeps the PNG's
				// palette, frame 1 uses the first alternate one.
				bankImages[bank][frame] = loadImage(new StringBuffer().append("FON").append(bank).toString(), frame);
			}

			// The .fnt layout is an unsigned count byte, then five unsigned bytes per glyph: code,
			// atlas x, atlas y, advance, height. A read failure leaves the rest of that bank's
			// tables zero.
			InputStream resourceAsStream = (new StringBuffer()).getClass()
					.getResourceAsStream(new StringBuffer().append("/FON").append(bank).append(".fnt").toString());
			DataInputStream stream = new DataInputStream(resourceAsStream);

			try {
				bankFrameCounts[bank] = stream.readUnsignedByte();
				glyphOffsetX[bank] = new short[255];
				glyphOffsetY[bank] = new short[255];
				glyphAdvances[bank] = new byte[255];
				glyphHeights[bank] = new byte[255];

				for (frame = 0; frame < bankFrameCounts[bank]; ++frame) {
					int glyph = stream.readUnsignedByte();
					glyphOffsetX[bank][glyph] = (short) stream.readUnsignedByte();
					glyphOffsetY[bank][glyph] = (short) stream.readUnsignedByte();
					glyphAdvances[bank][glyph] = (byte) stream.readUnsignedByte();
					glyphHeights[bank][glyph] = (byte) stream.readUnsignedByte();
				}

				// Overwritten by setBank below; the glyph with code 65 ('A') gives the reference
				// cell size.
				letterAWidth = glyphAdvances[bank][65];
				letterAHeight = glyphHeights[bank][65];
				stream.close();
			} catch (Exception e) {
				;
			}
		}

		// Order matters: setBank needs the glyph tables, loadLanguage needs saveData from
		// loadSaveData to store the chosen language, and the high-score table is reset to defaults
		// when none can be read.
		setBank(defaultBank);
		loadSaveData();
		loadLanguage(currentLang);
		SpriteSheet.init();
		highScores = new String[6][2];
		if (!loadHighScores()) {
			recordScore(null, null, true);
		}

		// Seeds the generator from the clock; randomRange(0, 1) always returns 0 but advances the
		// seed once.
		randomSeed = System.currentTimeMillis();
		randomRange(0, 1);
		lineHeight = letterAHeight;
	}

	/**
	 * Reads record 1 of the robobombo store: per row a signed length byte, the name bytes and one
	 * int score. Any exception leaves the result false, which makes initialize write the default
	 * table.
	 */
	private static boolean loadHighScores() {
		boolean loaded = false;
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore("robobombo", true);
			if (store.getRecord(1) != null) {
				ByteArrayInputStream input = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream stream = new DataInputStream(input);

				for (int row = 0; row < 6; ++row) {
					byte[] nameBytes = new byte[stream.readByte()];
					stream.readFully(nameBytes);
					highScores[row][0] = new String(nameBytes);

					for (int column = 1; column < 2; ++column) {
						highScores[row][column] = Integer.toString(stream.readInt());
					}
				}

				loaded = true;
			} else {
				// A null record is replaced by the default table, which is then read again.
				recordScore(null, null, true);
				loadHighScores();
			}
		} catch (Throwable e) {
			;
		}

		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Throwable e) {
			;
		}

		return loaded;
	}

	/**
	 * Scans rows from the bottom; each row whose score is below newScore becomes the rank, so the
	 * last match is the highest row beaten. With the default scores 600000 down to 100000, a score
	 * of 350000 beats rows 3, 4 and 5 and returns 3; -1 means no row is beaten. Rows whose score
	 * is not a number are skipped.
	 */
	public static final int findScoreRank(int newScore) {
		System.out.println("Checking scores...");
		int rank = -1;

		int row = 6;
		while (true) {
			--row;
			if (row < 0) {
				break;
			}

			try {
				if (Integer.parseInt(highScores[row][1]) >= newScore) {
					continue;
				}

				rank = row;
			} catch (Throwable e) {
				continue;
			}
		}

		return rank;
	}

	/**
	 * With reset, refills the table with the default names and scores (6 - row) * 100000 and adds
	 * it as a new record. Otherwise inserts name above the first row whose score is below
	 * scores[0], shifting lower rows down and dropping the last, then overwrites record 1. The
	 * table is written back even when nothing was inserted; returns true only on insertion.
	 */
	public static final boolean recordScore(String name, int[] scores, boolean reset) {
		boolean inserted = false;
		RecordStore store = null;

		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buffer);
			int row;
			if (!reset) {
				for (int slot = 0; slot < 6; ++slot) {
					// Strict comparison, so a score equal to a row's lands below that row.
					if (scores[0] > Integer.parseInt(highScores[slot][1])) {
						for (row = 5; row > slot; --row) {
							for (int column = 0; column < 2; ++column) {
								highScores[row][column] = highScores[row - 1][column];
							}
						}

						highScores[slot][0] = name;

						// Only scores[0] fits, since each row has one score column; name must be
						// non-null because its length is written below.
						for (int index = 0; index < scores.length; ++index) {
							highScores[slot][index + 1] = Integer.toString(scores[index]);
						}

						inserted = true;
						break;
					}
				}
			} else {
				for (row = 0; row < 6; ++row) {
					highScores[row][0] = new String(defaultNames[row]);

					for (int column = 1; column < 2; ++column) {
						highScores[row][column] = Integer.toString((6 - row) * 100000);
					}
				}
			}

			// Same layout loadHighScores reads: length byte, name bytes in the platform encoding,
			// then the score as an int.
			for (row = 0; row < 6; ++row) {
				output.writeByte(highScores[row][0].length());
				output.write(highScores[row][0].getBytes());

				for (int column = 1; column < 2; ++column) {
					output.writeInt(Integer.parseInt(highScores[row][column]));
				}
			}

			byte[] data = buffer.toByteArray();
			store = RecordStore.openRecordStore("robobombo", true);
			if (reset) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Throwable e) {
			;
		}

		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Throwable e) {
			;
		}

		return inserted;
	}

	/**
	 * Returns the sine of an angle in whole degrees, scaled so 1024 is 1. Angles down to -3600000
	 * are shifted positive first, and the in-quadrant degree is halved, so odd degrees round down.
	 * sin(100) reads entry 45 - 5 = 40 and returns 1008; sin(-30) becomes 330 degrees, reads entry
	 * 15 and returns -512.
	 */
	public static final int sin(int angle) {
		int degrees;
		int index;
		int value;
		if (angle < 0) {
			degrees = 3600000;
			angle = angle + degrees;
		}

		degrees = angle % 360;
		index = degrees % 90 >> 1;
		if (degrees < 90) {
			value = sinTable[index];
		} else if (degrees < 180) {
			value = sinTable[45 - index];
		} else if (degrees < 270) {
			value = -sinTable[index];
		} else {
			value = -sinTable[45 - index];
		}

		return value;
	}

	/**
	 * Shifts by a quarter turn, so cos(0) reads sin(90) = 1024.
	 */
	public static final int cos(int angle) {
		return sin(angle + 90);
	}

	/**
	 * Approximates the direction of (dx, dy) from the ratio (dx - |dy|) / (dx + |dy|) scaled by
	 * 1024: (1, 0) gives 0, (0, 1) gives 1608 and (-1, 0) gives 3216. Negative dy mirrors the
	 * result to 6434 minus it, so (0, -1) gives 4826. dx + |dy| or |dy| - dx is a divisor, so the
	 * vector must be non-zero.
	 */
	public static final int vectorAngle(int dx, int dy) {
		int absDy = dy;
		int angle = 0;
		if (dy < 0) {
			absDy = -dy;
		}

		if (dx >= 0) {
			angle = 804 - ((dx - absDy << 10) / (dx + absDy) * 804 >> 10);
		} else {
			angle = 2412 - ((dx + absDy << 10) / (absDy - dx) * 804 >> 10);
		}

		if (dy < 0) {
			angle = 3217 + (3217 - angle);
		}

		return angle;
	}

	/**
	 * Advances a linear congruential seed and returns a value from min up to but not including
	 * range; range is an upper bound, not a width. When range equals min it returns min without
	 * touching the seed. randomRange(2, 5) gives 2 + value % 3, so 2, 3 or 4.
	 */
	public static final int randomRange(int min, int range) {
		if (range - min == 0) {
			return min;
		} else {
			randomSeed = 1664525L * randomSeed + 1013904223L;
			long value;
			// Dividing the shifted seed by 2^31 - 1 keeps roughly its upper bits; the sign is
			// dropped so the remainder below is never negative.
			if ((value = (randomSeed << 16) / 2147483647L) < 0L) {
				value = -value;
			}

			return (int) (min + value % (range - min));
		}
	}

	/**
	 * Cheap distance estimate: the larger axis difference plus the smaller one divided by 512. For
	 * differences 2048 and 1024 it returns 2048 + 2 = 2050, tracking the larger axis closely.
	 */
	public static final int approxDistance(int x1, int y1, int x2, int y2) {
		int dx = Math.abs(x2 - x1);
		int dy = Math.abs(y2 - y1);
		return (dx > dy ? dx : dy) + ((dx < dy ? dx : dy) << 1 >> 10);
	}

	/**
	 * Builds all sixteen slots empty and sets the kill box used by the edge flags in 1/1024 pixel
	 * units, 32 pixels beyond each side of the view, so viewWidth and viewHeight must be set
	 * first. For a 240 by 320 view the box runs from -32768 to 278528 across and to 360448 down.
	 */
	public static final void resetParticles() {
		slotUsed = new boolean[16];
		slotX = new int[16];
		slotY = new int[16];
		slotSprite = new SpriteSheet[16];
		slotState = new int[16][];
		slotParticles = new int[16][][];
		int slotIndex = 16;

		while (--slotIndex >= 0) {
			slotState[slotIndex] = new int[IDX_COUNT];
		}

		clipLeft = -32768;
		clipTop = -32768;
		clipRight = viewWidth + 32 << 10;
		clipBottom = viewHeight + 32 << 10;
	}

	/**
	 * Claims a slot for an emitter at (x, y): the highest-numbered free slot, or if none is free
	 * the one with the lowest IDX_PRIORITY, whose particles are discarded. The spawn array is only
	 * read and copied, and its IDX_ENTRY_COUNT sets how many particles the slot keeps. Returns the
	 * slot index.
	 */
	public static final int spawnParticle(int x, int y, int[] spawnArray, SpriteSheet spriteSheet) {
		int minPriority = 16777215;
		int slotIndex = -1;

		int i;
		int count = 16;
		while (--count >= 0) {
			if (!slotUsed[count]) {
				slotIndex = count;
				break;
			}

			if (slotState[count][IDX_PRIORITY] < minPriority) {
				minPriority = slotState[count][IDX_PRIORITY];
				slotIndex = count;
			}
		}

		slotUsed[slotIndex] = true;
		slotX[slotIndex] = x;
		slotY[slotIndex] = y;
		slotSprite[slotIndex] = spriteSheet;

		i = IDX_COUNT;
		while (--i >= 0) {
			slotState[slotIndex][i] = spawnArray[i];
		}

		// IDX_FRAME_SPLIT becomes the duration of the low frame's animation row, and both life
		// bounds grow by it, so a particle moves for its configured life and then shows the low
		// frame for the split. With a split of 300 and bounds 500 and 800, lives fall in 800 to
		// 1099.
		slotState[slotIndex][IDX_TIMER] = 0;
		if (spawnArray[IDX_FRAME_LOW] < 0) {
			slotState[slotIndex][IDX_FRAME_SPLIT] = 0;
		} else {
			slotState[slotIndex][IDX_FRAME_SPLIT] = spriteSheet.rowDurations[spawnArray[IDX_FRAME_LOW]];
		}

		slotState[slotIndex][IDX_LIFE_MIN] = slotState[slotIndex][IDX_LIFE_MIN]
				+ slotState[slotIndex][IDX_FRAME_SPLIT];
		slotState[slotIndex][IDX_LIFE_RANGE] = slotState[slotIndex][IDX_LIFE_RANGE]
				+ slotState[slotIndex][IDX_FRAME_SPLIT];
		if ((slotState[slotIndex][IDX_DRIFT_X] | slotState[slotIndex][IDX_DRIFT_Y]) != 0) {
			slotState[slotIndex][IDX_FLAGS] |= FLAG_DRIFT;
		}

		// New particle arrays are all zero, so each starts dead and is respawned by
		// updateParticles once the emitter timer passes its spawn timer.
		slotParticles[slotIndex] = new int[spawnArray[IDX_ENTRY_COUNT]][];

		count = spawnArray[IDX_ENTRY_COUNT];
		while (--count >= 0) {
			slotParticles[slotIndex][count] = new int[PART_SIZE];
		}

		return slotIndex;
	}

	/**
	 * Frees every slot without resetting its state; the slot arrays must already exist from
	 * resetParticles.
	 */
	public static final void clearParticles() {
		for (int i = 0; i < 16; ++i) {
			slotUsed[i] = false;
			slotParticles[i] = null;
		}
	}

	/**
	 * The nested loops only skip free slots; the method leaves through the return after all
	 * sixteen slots are visited.
	 */
	public static final void updateParticles(int deltaTime, int spare1, int spare2) {
		int driftX = 0;
		int driftY = 0;
		int damping = 0;

		int count = 16;
		while (true) {
			while (true) {
				do {
					if (--count < 0) {
						return;
					}
				} while (!slotUsed[count]);

				int[] state = slotState[count];
				// Slot life counts down; a slot whose IDX_PRIORITY goes negative is freed and not
				// updated on this call.
				state[IDX_PRIORITY] -= deltaTime;
				int frameSplit = state[IDX_FRAME_SPLIT];
				if (state[IDX_PRIORITY] < 0) {
					slotUsed[count] = false;
				} else {
					state[IDX_TIMER] += deltaTime;
					// The spawn timer shrinks by the spawn step on every call, so a positive step
					// makes respawns more frequent over time.
					state[IDX_SPAWN_TIMER] -= state[IDX_SPAWN_STEP];
					if ((state[IDX_FLAGS] & FLAG_DRIFT) != 0) {
						// Drift, like the spawn velocities, is scaled by deltaTime / 64, so motion
						// per unit of time does not depend on frame length.
						driftX = state[IDX_DRIFT_X] * deltaTime >> 6;
						driftY = state[IDX_DRIFT_Y] * deltaTime >> 6;
					}

					if (state[IDX_DAMPING] != 0) {
						damping = slotState[count][IDX_DAMPING];
					}

					int entryCount = state[IDX_ENTRY_COUNT];
					while (--entryCount >= 0) {
						int[] particle = slotParticles[count][entryCount];
						int flags;
						// Edge kills only set life to 0, so the particle counts as dead in this
						// same update and may be respawned at once.
						if ((state[IDX_FLAGS] & FLAG_BOUNDS_MASK) != 0) {
							if (((flags = state[IDX_FLAGS]) & FLAG_BOTTOM) != 0 && particle[PART_Y] > clipBottom) {
								particle[PART_LIFE] = 0;
							}

							if ((flags & FLAG_TOP) != 0 && particle[PART_Y] < clipTop) {
								particle[PART_LIFE] = 0;
							}

							if ((flags & FLAG_LEFT) != 0 && particle[PART_X] < clipLeft) {
								particle[PART_LIFE] = 0;
							}

							if ((flags & FLAG_RIGHT) != 0 && particle[PART_X] > clipRight) {
								particle[PART_LIFE] = 0;
							}
						}

						particle[PART_LIFE] -= deltaTime;
						// Above the split the particle moves: drift is added, damping scales
						// velocity by damping / 1024, then the position steps by the velocity.
						if (particle[PART_LIFE] > frameSplit) {
							particle[PART_AGE] += deltaTime;
							if ((state[IDX_FLAGS] & FLAG_DRIFT) != 0) {
								particle[PART_VX] += driftX;
								particle[PART_VY] += driftY;
							}

							if (state[IDX_DAMPING] != 0) {
								particle[PART_VX] = particle[PART_VX] * damping >> 10;
								particle[PART_VY] = particle[PART_VY] * damping >> 10;
							}

							particle[PART_X] += particle[PART_VX];
							particle[PART_Y] += particle[PART_VY];
							if ((state[IDX_FLAGS] & FLAG_GRAVITY) != 0) {
								particle[PART_Y] += GameScreen.scrollStep;
							}
						} else if (particle[PART_LIFE] > 0) {
							particle[PART_AGE] += deltaTime;
							if (particle[PART_LIFE] + deltaTime >= frameSplit) {
								particle[PART_AGE] = 0;
							}

							particle[PART_LIFE] -= deltaTime;
						} else if (state[IDX_TIMER] > state[IDX_SPAWN_TIMER]) {
							// Respawn the dead particle once the emitter timer allows it
							state[IDX_TIMER] -= state[IDX_SPAWN_TIMER];
							// Positions are drawn in whole pixels and converted to 1/1024 units;
							// each IDX_RANGE value is an exclusive upper bound for randomRange.
							// The first velocity step is applied at once.
							particle[PART_X] = randomRange(state[IDX_MIN_X], state[IDX_RANGE_X]) << 10;
							particle[PART_Y] = randomRange(state[IDX_MIN_Y], state[IDX_RANGE_Y]) << 10;
							particle[PART_VX] = randomRange(state[IDX_VX_MIN], state[IDX_VX_RANGE]) * deltaTime >> 6;
							particle[PART_VY] = randomRange(state[IDX_VY_MIN], state[IDX_VY_RANGE]) * deltaTime >> 6;
							particle[PART_X] += particle[PART_VX];
							particle[PART_Y] += particle[PART_VY];
							particle[PART_LIFE] = randomRange(state[IDX_LIFE_MIN], state[IDX_LIFE_RANGE]);
							particle[PART_AGE] = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Draws each live particle of each used slot relative to the slot's origin: the high frame
	 * while life is above the split, the low frame after, with the animation frame picked from its
	 * age. It ends by undoing the whole translation, so the graphics origin is back at (0, 0)
	 * whatever it was on entry.
	 */
	public static final void drawParticles(int spare1, int spare2) {
		GameCanvas.currentGraphics.translate(0, 0);

		int count = 16;
		while (true) {
			while (true) {
				do {
					if (--count < 0) {
						GameCanvas.currentGraphics.translate(-GameCanvas.currentGraphics.getTranslateX(),
								-GameCanvas.currentGraphics.getTranslateY());
						return;
					}
				} while (!slotUsed[count]);

				SpriteSheet spriteSheet = slotSprite[count];
				int frameSplit = slotState[count][IDX_FRAME_SPLIT];
				GameCanvas.currentGraphics.translate(slotX[count], slotY[count]);
				int entryCount = slotState[count][IDX_ENTRY_COUNT];

				while (--entryCount >= 0) {
					int[] particle;
					if ((particle = slotParticles[count][entryCount])[PART_LIFE] > 0) {
						int frame = particle[PART_LIFE] > frameSplit ? slotState[count][IDX_FRAME_HIGH]
								: slotState[count][IDX_FRAME_LOW];
						spriteSheet.drawFrame(GameCanvas.currentGraphics, particle[PART_X] >> 10,
								particle[PART_Y] >> 10, frame, spriteSheet.frameAt(frame, particle[PART_AGE]));
					}
				}

				GameCanvas.currentGraphics.translate(-slotX[count], -slotY[count]);
			}
		}
	}

	/**
	 * Loads language lang (negative picks defaultLang, anything outside 0 to 5 becomes 0) from two
	 * resources: the f file holds a count and length-prefixed ISO-8859-1 phrases kept in memory,
	 * the s file starts with an offset table for phrases read later by getPhrase. saveData must
	 * exist, since the language is stored in slot 0. A read failure is printed and leaves the
	 * tables as far as they were built.
	 */
	public static final void loadLanguage(int lang) {
		try {
			if (lang < 0) {
				lang = defaultLang;
			}

			if (lang < 0 || lang >= 6) {
				lang = 0;
			}

			InputStream textStream = (new StringBuffer()).getClass()
					.getResourceAsStream(new StringBuffer().append("/FLANG_").append(lang).append("f").toString());
			DataInputStream stream = new DataInputStream(textStream);
			phraseOffsets = null;
			phrases = null;
			// The old tables are released and collected before the new ones are allocated.
			System.gc();
			phrases = new String[phraseCount = stream.readUnsignedShort()];

			for (int index = 0; index < phraseCount; ++index) {
				byte[] bytes = new byte[stream.readUnsignedShort()];
				stream.readFully(bytes);
				phrases[index] = new String(bytes, "ISO-8859-1");
			}
			stream.close();

			// The second file lists offsets of the phrases that are loaded on demand
			InputStream offsetStream = (new StringBuffer()).getClass()
					.getResourceAsStream(new StringBuffer().append("/FLANG_").append(lang).append("s").toString());
			DataInputStream offsets = new DataInputStream(offsetStream);
			phraseOffsets = new int[offsetCount = offsets.readUnsignedShort()];

			for (int index = 0; index < offsetCount; ++index) {
				phraseOffsets[index] = offsets.readUnsignedShort();
			}
			offsets.close();

			currentLang = lang;
			saveData[0] = currentLang;
			lastPhraseIndex = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indexes below phraseCount come from memory. Index phraseCount + k is read from the s file by
	 * skipping phraseOffsets[k] bytes from its start, then reading a length-prefixed string. Only
	 * the most recent such phrase is cached; a read error yields String Err followed by the index.
	 */
	public static final String getPhrase(int index) {
		if (index >= phraseCount) {
			if (lastPhraseIndex == index && lastPhrase != null) {
				return lastPhrase;
			}

			try {
				InputStream input = (new StringBuffer()).getClass().getResourceAsStream(
						new StringBuffer().append("/FLANG_").append(currentLang).append("s").toString());
				DataInputStream stream = new DataInputStream(input);
				stream.skipBytes(phraseOffsets[index - phraseCount]);
				byte[] bytes = new byte[stream.readUnsignedShort()];
				stream.readFully(bytes);
				stream.close();
				System.out.println(bytes);
				lastPhraseIndex = index;
				return lastPhrase = new String(bytes, "ISO-8859-1");
			} catch (Exception e) {
				return new StringBuffer().append("String Err ").append(index).toString();
			}
		}

		return phrases[index];
	}

	/**
	 * Fills from the untranslated origin, so the current translation does not shift the area; the
	 * extra 100 rows reach below viewHeight.
	 */
	public static final void fillBackground(int color) {
		GameCanvas.currentGraphics.setColor(color);
		GameCanvas.currentGraphics.fillRect(-GameCanvas.currentGraphics.getTranslateX(),
				-GameCanvas.currentGraphics.getTranslateY(), viewWidth, viewHeight + 100);
	}

	/**
	 * Blends from startColor to endColor along height when verticalMode is set, else along width,
	 * drawing 4-pixel strips every 4 pixels with each channel at start - diff * step / total,
	 * where total is the extent plus 1. For height 10, total is 11 and strips start at 0, 4 and 8,
	 * the last ending 2 rows past the area.
	 */
	public static final void drawGradient(boolean verticalMode, int startX, int startY, int width, int height,
			int startColor, int endColor) {
		int step = 0;
		int rStart = startColor >> 16;
		int gStart = startColor >> 8 & 255;
		int bStart = startColor & 255;
		int rDiff = rStart - (endColor >> 16);
		int gDiff = gStart - (endColor >> 8 & 255);
		int bDiff = bStart - (endColor & 255);
		int total;
		if ((total = 1 + (verticalMode ? height : width)) > 0) {
			while (step <= total) {
				GameCanvas.currentGraphics.setColor((rStart - rDiff * step / total & 255) << 16
						| (gStart - gDiff * step / total & 255) << 8 | bStart - bDiff * step / total & 255);
				if (verticalMode) {
					GameCanvas.currentGraphics.fillRect(startX, startY + step, width, 4);
				} else {
					GameCanvas.currentGraphics.fillRect(startX + step, startY, 4, height);
				}

				step += 4;
			}
		}

	}

	/**
	 * Widens the clip to the screen size and paints it black; both calls use the current
	 * translated coordinates.
	 */
	public static final void clearScreen(int spare) {
		GameCanvas.currentGraphics.setColor(0);
		GameCanvas.currentGraphics.setClip(0, 0, screenWidth, screenHeight);
		GameCanvas.currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Sets the clip to the view rectangle in absolute coordinates while keeping the translation,
	 * by removing it for the setClip call and restoring it after.
	 */
	public static final void resetClip() {
		int translateX = GameCanvas.currentGraphics.getTranslateX();
		int translateY = GameCanvas.currentGraphics.getTranslateY();
		GameCanvas.currentGraphics.translate(-translateX, -translateY);
		GameCanvas.currentGraphics.setClip(0, 0, viewWidth, viewHeight);
		GameCanvas.currentGraphics.translate(translateX, translateY);
	}

	/**
	 * Repeats frame across the area row by row, stepping by the frame's size and clipping to the
	 * area so edge tiles are cut; the caller's clip is restored afterwards. The frame's width and
	 * height must be positive or the loops never advance.
	 */
	public static final void drawTiled(int startX, int startY, int width, int height, SpriteSheet spriteSheet,
			int frame) {
		int clipX = GameCanvas.currentGraphics.getClipX();
		int clipY = GameCanvas.currentGraphics.getClipY();
		int clipW = GameCanvas.currentGraphics.getClipWidth();
		int clipH = GameCanvas.currentGraphics.getClipHeight();
		int cursorX = startX;
		int endX = startX + width;
		int endY = startY + height;
		int stepX = spriteSheet.frameWidths[frame];
		int stepY = spriteSheet.frameHeights[frame];

		for (int cursorY = startY; cursorY < endY; cursorY += stepY) {
			while (cursorX < endX) {
				GameCanvas.currentGraphics.clipRect(startX, startY, width, height);
				spriteSheet.drawFrame(GameCanvas.currentGraphics, cursorX, cursorY, frame);
				cursorX += stepX;
			}

			cursorX = startX;
		}

		GameCanvas.currentGraphics.setClip(clipX, clipY, clipW, clipH);
	}

	public static void setLetterSpacing(int value) {
		letterSpacing = value;
	}

	/**
	 * Wraps and draws text with no scroll offset, using the same align bits.
	 */
	public static final boolean drawParagraph(String text, int x, int y, int width, int height, int align) {
		return drawWrappedText(text, x, y, width, height, 0, align);
	}

	/**
	 * Splits text into lines no wider than width, then draws those inside height after scrolling
	 * up by offsetY pixels. The split is redone only when text is a different object from last
	 * time or the width changed. Returns true once offsetY has scrolled past every line.
	 */
	public static final boolean drawWrappedText(String text, int x, int y, int width, int height, int offsetY,
			int align) {
		if (text == null) {
			return false;
		} else {
			int totalLines = 0;
			if (text != lastText || width != lastTextWidth) {
				for (int cacheIndex = 0; cacheIndex < 64; ++cacheIndex) {
					wrappedLines[cacheIndex] = null;
				}

				lineBuffer.delete(0, lineBuffer.length());
				wordBuffer.delete(0, wordBuffer.length());
				lineCount = 0;
				wrapPending = 0;
				lastText = null;
				cachedStartA = -1;
				cachedStartB = -1;
				int charIndex = 0;
				int lineWidth = 0;

				lineCount = 0;
				while (charIndex < text.length()) {
					char ch = text.charAt(charIndex);
					// A line breaks when the next glyph would pass width or at a newline;
					// characters must be below 255 to index the glyph tables.
					if ((lineWidth += glyphAdvances[currentBank][ch] + letterSpacing) > width || ch == 10) {
						if (ch == 32 || ch == 10) {
							++charIndex;
						} else {
							// Move the unfinished word back to the next line when the line holds a space
							int wordStart;
							for (wordStart = wordBuffer.length() - 1;
								 wordStart > 0 && wordBuffer.charAt(wordStart) != 32;
								 --wordStart
							) {
							}

							// With the line holding hello wor when the l of world overflows, the
							// loop removes r, o, w and the space while stepping back, so the line
							// is hello and the next starts at w. With no space, one character
							// moves back and the line ends a glyph early.
							if (wordStart > 0) {
								while (text.charAt(charIndex) != 32 && charIndex > 0) {
									wordBuffer.deleteCharAt(wordBuffer.length() - 1);
									--charIndex;
								}

								++charIndex;
							} else {
								wordBuffer.deleteCharAt(wordBuffer.length() - 1);
								--charIndex;
							}
						}

						lineWidth = 0;
						wrappedLines[lineCount] = wordBuffer.toString();
						++lineCount;
						wordBuffer.delete(0, wordBuffer.length());
					} else {
						++charIndex;
						wordBuffer.append(ch);
					}
				}

				// Whatever follows the last break becomes the final line, even when empty.
				wrappedLines[lineCount] = wordBuffer.toString();
				++lineCount;
				wordBuffer.delete(0, wordBuffer.length());
				lastText = text;
			}

			wrapHeight = height;
			lastTextWidth = width;
			totalLines = wrapHeight / lineHeight;
			int startLine;
			if (offsetY >= 0) {
				startLine = offsetY / lineHeight;
			} else {
				startLine = 0;
			}

			int endLine;
			if ((endLine = startLine + totalLines + (offsetY != 0 ? 2 : 0)) > lineCount) {
				endLine = lineCount;
			}

			// Align bits: 1 centres on x + width / 2, 2 anchors at the right edge, 16 centres
			// vertically when fewer lines than fit are shown, 4 clips to the text's rows; the same
			// bits are then passed to drawText.
			if (align > 0) {
				if ((align & 1) != 0) {
					x = x + (width >> 1);
				} else if ((align & 2) != 0) {
					x += width;
				}

				int visibleLines;
				if ((align & 16) != 0 && (visibleLines = endLine - startLine) != totalLines) {
					// With height 60 and lineHeight 15, two visible lines move y down by (60 - 30)
					// / 2 = 15.
					y += height - height * visibleLines / totalLines >> 1;
				}

				if ((align & 4) != 0) {
					GameCanvas.currentGraphics.setClip(0, y, screenWidth, height);
				}
			}

			for (int renderLine = startLine; renderLine < endLine; ++renderLine) {
				drawText(wrappedLines[renderLine], x, y + renderLine * lineHeight - offsetY, align);
			}

			// Leaves the clip on the whole view whatever align bit 4 set.
			clipped = false;
			resetClip();
			return lineHeight * lineCount < offsetY;
		}
	}

	public static final int drawPhrase(int index, int x, int y, int align) {
		return drawText(getPhrase(index), x, y, align);
	}

	/**
	 * Draws with the current bank and frame atlas by clipping to each glyph's cell and drawing the
	 * whole atlas offset so that cell lands at x, y. Returns -1 for empty text, else the x
	 * reached: just past the last glyph forward, or the first glyph's left edge when
	 * right-aligned. Align bit 1 centres using measureText, 2 draws backward from x as the right
	 * edge, 8 makes y the bottom by the 'A' height, 4 intersects each glyph clip with the current
	 * clip and restores it; without 4 the clip is replaced and left on the last glyph.
	 */
	public static final int drawText(String text, int x, int y, int align) {
		if (text.length() == 0) {
			return -1;
		} else {
			Image atlas = bankImages[currentBank][currentFrame];
			int charIndex = 0;
			boolean direction = true;
			boolean clipGlyphs = true;
			int textLength = text.length();
			if (align > 0) {
				if ((align & 4) != 0) {
					clipGlyphs = false;
				}

				if ((align & 1) != 0) {
					x -= measureText(text) >> 1;
				} else if ((align & 2) != 0) {
					direction = false;
					charIndex = textLength - 1;
					x -= glyphAdvances[currentBank][text.charAt(charIndex)];
				}

				if ((align & 8) != 0) {
					y -= letterAHeight;
				}
			}

			// Advance of the last drawn glyph; holds the align flags until a glyph is drawn
			int width = align;
			while (true) {
				char code;
				if ((code = text.charAt(charIndex)) != '^') {
					width = glyphAdvances[currentBank][code];
					if (clipGlyphs) {
						GameCanvas.currentGraphics.setClip(x, y, width, glyphHeights[currentBank][code]);
						GameCanvas.currentGraphics.drawImage(atlas, x - glyphOffsetX[currentBank][code],
								y - glyphOffsetY[currentBank][code], 0);
					} else {
						int clipLeft = GameCanvas.currentGraphics.getClipX();
						int clipTop = GameCanvas.currentGraphics.getClipY();
						int clipWidth = GameCanvas.currentGraphics.getClipWidth();
						int clipHeight = GameCanvas.currentGraphics.getClipHeight();
						GameCanvas.currentGraphics.clipRect(x, y, width, glyphHeights[currentBank][code]);
						GameCanvas.currentGraphics.drawImage(atlas, x - glyphOffsetX[currentBank][code],
								y - glyphOffsetY[currentBank][code], 0);
						GameCanvas.currentGraphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
					}

					// letterSpacing is added after each glyph in either direction.
					if (direction) {
						x += width;
						charIndex += 1;
						if (charIndex >= textLength) {
							return x;
						}
					} else {
						--charIndex;
						if (charIndex < 0) {
							return x;
						}

						code = text.charAt(charIndex);
						x -= glyphAdvances[currentBank][code];
					}

					x += letterSpacing;
					continue;
				}

				// '^' starts a control sequence that switches the font frame
				if (direction) {
					++charIndex;
				} else {
					--charIndex;
				}

				char controlCode;
				// Forward, ^2 selects frame 1 and ^1 frame 0; drawing backward swaps them. Any
				// other code keeps the frame but still ends the sequence.
				if ((controlCode = text.charAt(charIndex)) == '2') {
					if (direction) {
						setFrame(1);
					} else {
						setFrame(0);
					}
				}

				if (controlCode == '1') {
					if (direction) {
						setFrame(0);
					} else {
						setFrame(1);
					}
				}

				atlas = bankImages[currentBank][currentFrame];
				if (direction) {
					// The sequence spans three characters, the caret, the digit and one more, none
					// of them drawn.
					charIndex += 2;
				} else {
					charIndex -= 2;
				}

				if (charIndex >= textLength || charIndex < 0) {
					return x;
				}

				int nextX;
				if (direction) {
					nextX = x + width;
				} else {
					nextX = x - glyphAdvances[currentBank][controlCode];
				}

				x = nextX - letterSpacing;
			}
		}
	}

	/**
	 * Sums advance plus letterSpacing for every character, so the total includes one spacing after
	 * the last glyph; drawText uses half of it to centre.
	 */
	public static final int measureText(String text) {
		int width = 0;
		byte[] advances = glyphAdvances[currentBank];

		for (int index = text.length(); index-- > 0;) {
			width += advances[text.charAt(index)] + letterSpacing;
		}

		return width;
	}

	/**
	 * Switches the font bank, clamping values past the last, and updates the 'A' metrics and line
	 * height that wrapping and bottom alignment use; the frame falls back to 0 when the new bank
	 * has fewer frames. Only the second bank has two frames.
	 */
	public static void setBank(int bank) {
		if (bank >= BANK_COUNT) {
			bank = BANK_COUNT - 1;
		}

		currentBank = bank;
		letterAWidth = glyphAdvances[currentBank][65];
		letterAHeight = glyphHeights[currentBank][65];
		lineHeight = letterAHeight;
		if (currentFrame >= bankFrames[currentBank]) {
			currentFrame = 0;
		}

	}

	/**
	 * Picks the atlas frame within the current bank, clamping to its last frame; drawText calls it
	 * for caret sequences.
	 */
	public static void setFrame(int frame) {
		if (frame >= bankFrames[currentBank]) {
			frame = bankFrames[currentBank] - 1;
		}

		currentFrame = frame;
	}

	/**
	 * Advances scrollOffset by deltaTime * 16, or deltaTime * 1024 / 12 while MOVE_DOWN or FIRE is
	 * held, at least 10 either way; for deltaTime 50 that is 800 or 4266. Key code 64 toggles the
	 * pause; scrollIcon is 0 while paused and 3 while running.
	 */
	public static final void updateScroll(int deltaTime) {
		if (!scrollPaused) {
			int step;
			if (!GameCanvas.isKeyHeld(GameCanvas.MOVE_DOWN) && !GameCanvas.isKeyHeld(GameCanvas.FIRE)) {
				step = Math.max(deltaTime << 10 >> 6, 10);
			} else {
				step = Math.max((deltaTime << 10) / 12, 10);
			}

			scrollOffset += step;
		}

		if (GameCanvas.consumeKey(64)) {
			scrollPaused = !scrollPaused;
		}

		scrollIcon = scrollPaused ? 0 : 3;
	}

	/**
	 * Returns record 1 of the gamerec_ro0 store, or null when the store is absent, empty or
	 * unreadable; the store is opened without creating it.
	 */
	private static byte[] readSaveRecord(int index) {
		byte[] data = null;
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore(new StringBuffer().append("gamerec_ro").append(0).toString(), false);
			if (store.getNumRecords() > 0) {
				data = store.getRecord(1);
			}
		} catch (Throwable e) {
			;
		}

		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Throwable e) {
			;
		}

		return data;
	}

	/**
	 * Always replaces saveData with fifteen zeros, then fills it only from a record of exactly 60
	 * bytes, fifteen big-endian ints. A valid record also sets the language and clears firstRun.
	 */
	public static final void loadSaveData() {
		byte[] data = readSaveRecord(0);
		saveData = new int[15];
		if (data != null && data.length == 60) {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(inputStream);

			try {
				for (int index = 0; index < 15; ++index) {
					saveData[index] = stream.readInt();
				}

				currentLang = saveData[0];
				firstRun = false;
			} catch (Exception e) {
				;
			}
		}

	}

	/**
	 * Writes the fifteen slots as 60 bytes to record 1 of gamerec_ro0, creating the store if
	 * needed; when updating record 1 fails it adds a record instead. Other failures are ignored.
	 */
	public static final void writeSaveData() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(outputStream);

		try {
			for (int index = 0; index < 15; ++index) {
				stream.writeInt(saveData[index]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] data = outputStream.toByteArray();

		try {
			RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("gamerec_ro").append(0).toString(), true);

			try {
				if (store.getNumRecords() > 0) {
					store.setRecord(1, data, 0, data.length);
				} else {
					store.addRecord(data, 0, data.length);
				}
			} catch (Throwable e) {
				store.addRecord(data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Throwable e) {
			;
		}

	}

	/**
	 * Resets per-game save slots for difficulty 0 to 2, the index into both difficulty tables,
	 * clears the run counters, restores the player if one exists and saves at once. With
	 * infiniteLives set, slot 4 is cleared too.
	 */
	public static final void startNewGame(int difficulty) {
		saveData[3] = difficulty;
		saveData[13] = difficultyShots[difficulty];
		saveData[8] = 0;
		saveData[10] = 7;
		saveData[9] = 2;
		saveData[11] = 0;
		saveData[12] = 0;
		saveData[14] = difficultyBonus[difficulty];
		Actor.spawnCooldown = 4000;
		Actor.bonusCounter = 0;
		Actor.lives = saveData[14];
		if (Actor.player != null) {
			Actor.player.state = 1;
			Actor.player.health = 3;
		}

		kills = 0;
		possibleScore = 0;
		deaths = 0;
		misses = 0;
		bonus = 0;
		timeLeft = 0;
		GameScreen.flashTimer = 0;
		if (infiniteLives) {
			saveData[4] = 0;
		}

		writeSaveData();
	}

	/**
	 * Records a request for updateSound; nothing is queued while save slot 1 is zero.
	 */
	public static void queueSound(int id, boolean loop) {
		if (saveData[1] != 0) {
			pendingSound = id;
			pendingLoop = loop;
		}
	}

	/**
	 * Marks nothing as playing and defers the actual stop to the next updateSound.
	 */
	public static void stopSound() {
		playingSound = -1;
		if (sound != null) {
			soundStopRequested = true;
		}

	}

	/**
	 * Handles requests on the caller's update loop: first a pending stop, then the pending sound.
	 * While sound 0 is playing, others wait until 7000 ms have passed since it started. The
	 * request is cleared only once a player exists and the id is 0 to 10; otherwise it stays
	 * pending and is tried on the next call.
	 */
	public static void updateSound() {
		if (soundStopRequested) {
			soundStopRequested = false;
			if (sound != null) {
				sound.stop();
			}
		}

		boolean started = false;
		if (pendingSound >= 0) {
			int soundId = pendingSound;
			boolean loop = pendingLoop;
			// The logo sound is allowed to finish before another one starts
			if (playingSound != 0
					|| System.currentTimeMillis() - lastSoundTime >= 7000L) {
				if (saveData[1] != 0) {
					playingSound = -1;
					String soundName;
					switch (soundId) {
						case 0:
							soundName = "LOGO";
							break;
						case 1:
							soundName = "menu";
							break;
						case 2:
							soundName = "jungle";
							break;
						case 3:
							soundName = "desert";
							break;
						case 4:
							soundName = "space";
							break;
						case 5:
							soundName = "boss";
							break;
						case 6:
							soundName = "tension";
							break;
						case 7:
							soundName = "success";
							break;
						case 8:
							soundName = "select";
							break;
						case 9:
							soundName = "end";
							break;
						default:
							soundName = "unknown sound";
					}

					// The previous player is closed before the new clip loads, so only one player
					// exists at a time.
					if (sound == null) {
						sound = new SoundPlayer();
					} else {
						sound.close();
					}

					sound.load(0, 0, soundName);
				}

				// Taken on every attempt that passes the wait check, whether or not sound is on.
				lastSoundTime = System.currentTimeMillis();
				if (soundId < 0 || soundId >= 11 || sound == null) {
					started = false;
				} else {
					if (saveData[1] != 0) {
						sound.play(loop);
						playingSound = soundId;
					}

					lastSound = soundId;
					started = true;
				}
			}

			if (started) {
				pendingSound = -1;
			}
		}

	}

	/**
	 * Stops and drops the player so the next updateSound creates a new one; always returns 0.
	 */
	public static int releaseSound() {
		if (sound != null) {
			sound.stop();
			sound.close();
			sound = null;
		}

		return 0;
	}

	public static boolean isSoundPlaying(int id) {
		return playingSound == id;
	}

	/**
	 * Reads /name.png fully and rebuilds it with recolorPng: palette 0 keeps the file's own
	 * palette and palette n uses alternate palette n - 1. Returns null if reading or decoding
	 * fails.
	 */
	public static final Image loadImage(String name, int palette) {
		Image image = null;

		try {
			DataInputStream input = new DataInputStream(
					canvas.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".png").toString()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			int value;
			while ((value = input.read()) >= 0) {
				out.write(value);
			}
			input.close();

			byte[] bytes = out.toByteArray();
			if (bytes != null) {
				image = Image.createImage(bytes = recolorPng(bytes, palette - 1), 0, bytes.length);
			}
		} catch (Exception e) {
			;
		}

		return image;
	}

	// Rebuilds the PNG, using the extra palette chunk selected by palette in place of PLTE
	private static byte[] recolorPng(byte[] source, int palette) {
		// Copies the 8-byte signature, then walks chunks laid out as length, type, data and CRC,
		// 12 bytes plus the data each. Alternate palette chunks have consecutive type values from
		// a base constant, so palette n matches base + n. The loop stops after the chunk with the
		// last listed type, and unlisted chunks are dropped.
		int chunkType = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(out);

		try {
			output.write(source, 0, 8);

			int chunkLen;
			int offset = 8;
			do {
				chunkLen = readBigEndianInt(source, offset);
				offset += 4;
				// The matching alternate chunk has its type bytes rewritten in source, which is
				// changed in place, and is copied where it sits in the file.
				if ((chunkType = readBigEndianInt(source, offset)) == palette + 1782666863 && palette >= 0) {
					source[offset] = 80;
					source[offset + 1] = 76;
					source[offset + 2] = 84;
					source[offset + 3] = 69;
					output.write(source, offset - 4, chunkLen + 12);
				} else if (chunkType == 1347179589) {
					if (palette >= 0) {
						source[offset] = 116;
						source[offset + 1] = 82;
						source[offset + 2] = 83;
						source[offset + 3] = 72;
					} else {
						output.write(source, offset - 4, chunkLen + 12);
					}
				} else if (chunkType == 1229472850 || chunkType == 1229209940 || chunkType == 1951551059
						|| chunkType == 1229278788) {
					output.write(source, offset - 4, chunkLen + 12);
				}

				// Skips the data and the 4-byte CRC to reach the next length field.
				offset = offset + chunkLen + 4;
				offset += 4;
			} while (chunkType != 1229278788);
		} catch (Exception e) {
			;
		}

		return out.toByteArray();
	}

	/**
	 * Builds an int from four bytes, most significant first, treating each as unsigned; bytes 0,
	 * 0, 1, 2 give 258.
	 */
	private static int readBigEndianInt(byte[] data, int offset) {
		System.arraycopy(data, offset, intBuffer, 0, 4);
		byte[] bytes = intBuffer;
		int result = 0;

		for (int index = 0; index < 4; ++index) {
			int unsigned = bytes[index] >= 0 ? bytes[index] : 256 + bytes[index];
			result |= unsigned << 8 * (3 - index);
		}

		return result;
	}

	/**
	 * Integer square root by Newton steps from value / 3, stopping when a step repeats or after
	 * ten steps. For 100 the guesses run 33, 18, 11, 10, 10 and it returns 10. value must be at
	 * least 3, since value / 3 is the first divisor.
	 */
	public static final int isqrt(int value) {
		int guess = 0;
		int approx = value / 3;
		int iterations = 10;

		while (iterations-- > 0 && guess != approx) {
			guess = approx;
			approx = approx + value / approx >> 1;
		}

		return approx;
	}

	/**
	 * Sets every element to null so the array holds no references; a null array is ignored.
	 */
	public static final void clearArray(Object[] array) {
		if (array != null) {
			int index = array.length;

			while (--index >= 0) {
				array[index] = null;
			}
		}

	}
}
