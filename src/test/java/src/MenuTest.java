/*
 * Walks the main menu, Help and About, the options, the high score table and Exit on one running
 * MIDlet. menuKey waits for each slide to settle, and each test starts where the one before left
 * the menus.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void toMainMenu() throws Exception {
		Phone.startToMainMenu();
	}

	@Test
	public void a_mainMenuStepsUpAndDownAndOpensPlay() throws Exception {
		assertEquals(81, Phone.entry());
		Phone.menuKey(56);
		assertEquals(39, Phone.entry());
		// Up from 39 passes 81 and wraps to 32, the last entry; one step down wraps back to 81,
		// whose select opens the difficulty list at 70.
		Phone.menuKey(50);
		Phone.menuKey(50);
		assertEquals(32, Phone.entry());
		Phone.menuKey(56);
		Phone.menuKey(53);
		assertEquals(70, Phone.entry());
		Phone.menuKey(-7);
		assertEquals(81, Phone.entry());
	}

	@Test
	public void b_helpAndAboutScrollTheirTextAndBackReturns() throws Exception {
		int[] entries = { 39, 0 };
		int[] states = { 5, 2 };
		for (int i = 0; i < 2; ++i) {
			Phone.choose(entries[i]);
			assertEquals(states[i], Phone.menuState());
			int start = Phone.num("Game", "scrollOffset");
			Thread.sleep(1500);
			assertTrue(Phone.num("Game", "scrollOffset") > start);
			Phone.menuKey(-7);
			assertEquals(1, Phone.menuState());
		}
		// About was opened last, so scrollText still holds its text.
		assertTrue(((String) Phone.get("Game", "scrollText")).indexOf("Robobombo") >= 0);
	}

	@Test
	public void c_optionsTurnSoundOffAndChangeLanguage() throws Exception {
		Phone.choose(76);
		((int[]) Phone.get("Game", "saveData"))[1] = 1;
		// The sound flag was just forced to 1, so the toggle under 106 and 107 has a known result
		// of 0.
		Phone.choose(106);
		Phone.choose(107);
		assertEquals(0, ((int[]) Phone.get("Game", "saveData"))[1]);
		Phone.choose(50);
		Phone.choose(47);
		assertEquals(3, Phone.num("Game", "currentLang"));
		assertEquals("Optionen", Phone.callStatic("Game", "getPhrase", new Class[] { int.class }, new Object[] { new Integer(76) }));
		assertEquals(50, Phone.entry());
		Phone.menuKey(-7);
		assertEquals(76, Phone.entry());
	}

	@Test
	public void d_highScoresShowTheDefaultTable() throws Exception {
		Phone.choose(42);
		assertEquals(8, Phone.menuState());
		String[][] table = (String[][]) Phone.get("Game", "highScores");
		assertEquals("Nova", table[0][0]);
		assertEquals("600000", table[0][1]);
		assertEquals("Milo", table[5][0]);
		Phone.press(-6);
		// press gives no settle wait, so this polls until the menus report state 1.
		Phone.waitFor("the menu", new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.menuState() == 1;
			}
		});
	}

	@Test
	public void e_exitAsksThenEndsTheMidlet() throws Exception {
		Phone.choose(32);
		assertEquals(68, Phone.entry());
		Phone.menuKey(56);
		assertEquals(129, Phone.entry());
		// The key is sent raw rather than through menuKey, whose wait reads Game.canvas, which the
		// exit sets to null.
		Phone.key(53, "keyPressed");
		assertNull(Phone.get("Game", "canvas"));
	}
}
