/*
 * Plays on Easy from stage 0 through a stage clear, a charged shot with every shot slot full, the
 * pause menu and app hiding, and the debug menu's jump to the last stage and the ending. The tests
 * share one game and run by name, so c2_ runs before c_ because '2' sorts before '_'.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	@BeforeClass
	public static void toMainMenu() throws Exception {
		Phone.startToMainMenu();
	}

	private static int enemies() throws Exception {
		Object[] pool = (Object[]) Phone.get("Actor", "pool");
		int count = 0;
		// Slot 0 is skipped, and entries of type 24 are left out of the count.
		for (int i = 1; i < pool.length; ++i) {
			if (((Integer) Phone.get(pool[i], "active")).intValue() != 0 && ((Integer) Phone.get(pool[i], "type")).intValue() != 24) {
				++count;
			}
		}
		return count;
	}

	@Test
	public void a_newGameOnEasyLoadsStageZero() throws Exception {
		Phone.newGame(24);
		int[] save = (int[]) Phone.get("Game", "saveData");
		assertEquals(0, save[3]);
		assertEquals(7, save[13]);
		assertEquals(5, Phone.num("Actor", "lives"));
		assertEquals(0, Phone.num("GameScreen", "stageNumber"));
	}

	@Test
	public void b_stageBringsEnemiesScoresClearsAndLeadsToTheNext() throws Exception {
		// Both flags are set straight on the fields before key 48 is held down through the whole
		// stage, until play state 8.
		Phone.set("GameScreen", "godMode", Boolean.TRUE);
		Phone.set("Game", "fastScrollEnabled", Boolean.TRUE);
		Phone.key(48, "keyPressed");
		Phone.waitFor("enemies", new Phone.Check() {
			public boolean done() throws Exception {
				return enemies() > 0;
			}
		});
		Phone.waitFor("a kill", new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.num("Game", "score") > 0;
			}
		});
		Phone.waitForPlay(8, 180000);
		Phone.key(48, "keyReleased");
		assertTrue(Phone.num("Game", "possibleScore") > 0);
		// Waits out the clear screen before 53 moves on to play state 7.
		Thread.sleep(8500);
		Phone.press(53);
		Phone.waitForPlay(7, 30000);
		assertEquals(1, Phone.num("GameScreen", "stageNumber"));
		assertEquals(1, ((int[]) Phone.get("Game", "saveData"))[5]);
	}

	/** Takes every free shot slot with a still enemy bullet in a corner, away from the ship. */
	private static void takeShotSlots() throws Exception {
		Object bullet;
		// spawnBullet returns null once no slot is free, which ends the loop; both coordinates are
		// 20 << 10, that is 20480.
		while ((bullet = Phone.callStatic("Actor", "spawnBullet", new Class[] { int.class, int.class, int.class, int.class },
				new Object[] { new Integer(16), new Integer(20 << 10), new Integer(20 << 10), new Integer(0) })) != null) {
			Phone.field(bullet.getClass(), "dx").set(bullet, new Integer(0));
			Phone.field(bullet.getClass(), "dy").set(bullet, new Integer(0));
		}
	}

	@Test
	public void c2_chargingWithEveryShotSlotTakenStillChargesAndFires() throws Exception {
		Phone.waitForPlay(0, 10000);
		// Upgrade 1 picks CHARGE_TIMES[1], a 1500 ms full charge; after about 20 rounds of 50 ms
		// with the slots refilled each round, chargeLevel must pass 500.
		Phone.set("Actor", "chargeUpgrade", new Integer(1));
		Phone.key(53, "keyPressed");
		for (int i = 0; i < 20; ++i) {
			takeShotSlots();
			Thread.sleep(50);
		}
		assertTrue(Phone.num("Actor", "chargeLevel") > 500);
		Phone.key(53, "keyReleased");
		// Each poll refills the slots, so the charged shot has to finish and both counters have to
		// return to 0 while no slot is free.
		Phone.waitFor("the charged shot to end", 10000L, new Phone.Check() {
			public boolean done() throws Exception {
				takeShotSlots();
				return Phone.num("Actor", "chargeState") == 0 && Phone.num("Actor", "chargeLevel") == 0;
			}
		});
		Object[] slots = (Object[]) Phone.get("Actor", "bulletPool");
		// Freeing every slot and undoing the upgrade leaves later tests an ordinary game.
		for (int i = 0; i < slots.length; ++i) {
			Phone.field(slots[i].getClass(), "active").set(slots[i], new Integer(0));
		}
		Phone.set("Actor", "chargeUpgrade", new Integer(0));
	}

	@Test
	public void c_pauseMenuResumesAndHidingTheAppPausesUntilFive() throws Exception {
		Phone.waitForPlay(0, 10000);
		Phone.press(-7);
		assertEquals(1, Phone.play());
		int sound = ((int[]) Phone.get("Game", "saveData"))[1];
		Phone.press(56);
		Phone.press(53);
		assertEquals(1 - sound, ((int[]) Phone.get("Game", "saveData"))[1]);
		Phone.press(50);
		Phone.press(53);
		assertEquals(0, Phone.play());
		final Object canvas = Phone.get("Game", "canvas");
		java.lang.reflect.Method hide = canvas.getClass().getDeclaredMethod("hideNotify", new Class[0]);
		hide.setAccessible(true);
		// Calling hideNotify directly pauses the canvas. The first 53 only clears that pause and
		// leaves play in the pause menu, state 1, so a second 53 resumes.
		hide.invoke(canvas, new Object[0]);
		assertEquals(Boolean.TRUE, Phone.get(canvas, "paused"));
		Phone.press(53);
		assertEquals(Boolean.FALSE, Phone.get(canvas, "paused"));
		Phone.waitForPlay(1, 5000);
		Phone.press(53);
		assertEquals(0, Phone.play());
	}

	@Test
	public void d_cheatCodeOpensDebugOptionsAndStageJumpReachesTheEnding() throws Exception {
		// Key codes of the digits 4, 3, 3, 3, 2, typed during play.
		int[] code = { 52, 51, 51, 51, 50 };
		for (int i = 0; i < code.length; ++i) {
			Phone.press(code[i]);
		}
		assertEquals(254, Phone.play());
		assertEquals(6, Phone.num("GameScreen", "menuCursor"));
		Phone.press(56);
		Phone.press(56);
		// Eight presses of 54 leave menuCount at 8, and the jump selected below lands on stage 8,
		// the last of STAGE_TITLES' nine.
		for (int i = 0; i < 8; ++i) {
			Phone.press(54);
		}
		assertEquals(8, Phone.num("GameScreen", "menuCount"));
		Phone.press(56);
		Phone.press(53);
		// Missile upgrade 3 picks MISSILE_DELAYS[3], a missile every 500 ms.
		assertEquals(3, Phone.num("Actor", "missileUpgrade"));
		Phone.press(50);
		Phone.press(53);
		Phone.waitForPlay(0, 30000);
		assertEquals(8, Phone.num("GameScreen", "stageNumber"));
		Phone.set("GameScreen", "godMode", Boolean.TRUE);
		Phone.set("GameScreen", "powerShots", Boolean.TRUE);
		Phone.key(48, "keyPressed");
		Phone.waitForPlay(8, 240000);
		Phone.key(48, "keyReleased");
		Thread.sleep(8500);
		Phone.press(53);
		Phone.waitForPlay(9, 5000);
		// Holding 53 through play state 9, the ending, leads back to the menu screen 32.
		Phone.key(53, "keyPressed");
		Phone.waitForScreen(32);
		Phone.key(53, "keyReleased");
	}
}
