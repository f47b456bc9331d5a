/*
 * Checks continuing a saved game and the level select behind the overwrite confirm. savedGame
 * writes the save, exits and restarts, so the values come back from the record store and not from
 * memory. The tests run in name order on one running MIDlet.
 */
package src;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest {
	/** A saved game at stage 2 with stages 0-2 reached, written to the record store, then a restart. */
	@BeforeClass
	public static void savedGame() throws Exception {
		Phone.startToMainMenu();
		int[] save = (int[]) Phone.get("Game", "saveData");
		// These slots read back below as stage 2 (index 4) and 4 lives (index 14) after Continue.
		save[3] = 1;
		save[4] = 2;
		save[5] = 3;
		save[13] = 3;
		save[14] = 4;
		Phone.callStatic("Game", "writeSaveData", new Class[0], new Object[0]);
		Phone.exit();
		Phone.startToMainMenu();
	}

	@Test
	public void a_continueResumesAtTheSavedStage() throws Exception {
		Phone.choose(81);
		assertEquals(17, Phone.entry());
		Phone.startGame(17);
		assertEquals(2, Phone.num("GameScreen", "stageNumber"));
		assertEquals(4, Phone.num("Actor", "lives"));
		Phone.quit();
		Phone.press(-6);
	}

	@Test
	public void b_levelSelectAfterTheOverwriteConfirmOffersTheStagesReached() throws Exception {
		Phone.choose(81);
		Phone.choose(119);
		assertEquals(20, Phone.entry());
		Phone.choose(21);
		// Three stages reached give three titles, and a fourth step down wraps to the first, so
		// the select after the loop lands on 111, which is stage 1.
		int[] stages = { 110, 111, 112, 110 };
		for (int i = 0; i < stages.length; ++i) {
			assertEquals(stages[i], Phone.entry());
			Phone.menuKey(56);
		}
		Phone.menuKey(53);
		assertEquals(70, Phone.entry());
		Phone.startGame(70);
		assertEquals(1, Phone.num("GameScreen", "stageNumber"));
		Phone.quit();
		Phone.press(-6);
	}

	@Test
	public void c_newGameOverASavedOneAsksFirst() throws Exception {
		Phone.choose(81);
		Phone.choose(67);
		assertEquals(20, Phone.entry());
		assertEquals(94, ((int[]) Phone.get(Phone.menu(), "currentNode"))[3]);
		Phone.menuKey(56);
		Phone.menuKey(53);
		assertEquals(70, Phone.entry());
	}
}
