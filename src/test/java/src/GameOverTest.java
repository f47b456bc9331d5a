/*
 * Drives game over on Normal, which starts with three continues, in three steps: one continue
 * taken, quitting at the offer into name entry for the table, and a game over with none left. Each
 * test takes over the play state the one before left, so the name order matters.
 */
package src;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {
	@BeforeClass
	public static void playNormal() throws Exception {
		Phone.startToMainMenu();
		Phone.newGame(70);
	}

	private static int continues() throws Exception {
		return ((int[]) Phone.get("Game", "saveData"))[13];
	}

	/** Takes the last life: the next hit destroys the ship with no lives left. */
	private static void loseLastLife() throws Exception {
		Phone.set("Actor", "lives", new Integer(0));
		Phone.set("Actor", "spawnCooldown", new Integer(0));
		Object player = Phone.get("Actor", "player");
		Phone.field(player.getClass(), "health").set(player, new Integer(1));
		Phone.callStatic("Actor", "playerHit", new Class[0], new Object[0]);
		Phone.waitForPlay(5, 5000);
	}

	@Test
	public void a_losingTheLastLifeOffersAContinueThatRestartsTheStage() throws Exception {
		assertEquals(3, continues());
		loseLastLife();
		Phone.waitForPlay(6, 15000);
		Phone.press(53);
		Phone.waitForPlay(0, 30000);
		assertEquals(2, continues());
		assertEquals(3, Phone.num("Actor", "lives"));
	}

	@Test
	public void b_quittingWithAGoodScoreTakesANameByKeypadIntoTheTable() throws Exception {
		// 700000 beats the default leader's 600000, so the new name lands in row 0 and Nova moves
		// down to row 1.
		Phone.set("Game", "score", new Integer(700000));
		loseLastLife();
		Phone.waitForPlay(6, 15000);
		Phone.press(56);
		Phone.press(53);
		Phone.waitForScreen(32);
		assertEquals(1, continues());
		assertEquals(7, Phone.menuState());
		// Multi-tap: 2, 2 gives B, and the 1200 ms sleep outlasts TextInput's 1000 ms commit
		// delay; 6, 6, 6 cycles M, N, O; then 2, 2 gives B again.
		int[] keys = { 50, 50, 0, 54, 54, 54, 0, 50, 50 };
		for (int i = 0; i < keys.length; ++i) {
			if (keys[i] == 0) {
				Thread.sleep(1200);
			} else {
				Phone.press(keys[i]);
			}
		}
		assertEquals("BOB", Phone.call(Phone.get(Phone.menu(), "nameInput"), "getText"));
		Phone.press(-6);
		assertEquals(8, Phone.menuState());
		String[][] table = (String[][]) Phone.get("Game", "highScores");
		assertEquals("BOB", table[0][0]);
		assertEquals(String.valueOf(Phone.num("Game", "kills")), table[0][1]);
		assertEquals("Nova", table[1][0]);
	}

	@Test
	public void c_withNoContinuesLeftGameOverEndsTheSavedGame() throws Exception {
		Phone.press(-6);
		Phone.newGame(70);
		((int[]) Phone.get("Game", "saveData"))[13] = 0;
		// With no continue left, losing the last life goes straight to the menu screen 32 instead
		// of play state 6 and clears save slot 4.
		loseLastLife();
		Phone.waitForScreen(32);
		assertEquals(0, ((int[]) Phone.get("Game", "saveData"))[4]);
	}
}
