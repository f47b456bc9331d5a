/*
 * Follows a first run from the language and sound questions to the main menu, then a restart. It
 * needs no earlier start in this JVM to have answered those questions, since the record stores
 * stay in memory between starts.
 */
package src;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void a_firstRunAsksLanguageThenSoundThenShowsLogoTitleAndMenu() throws Exception {
		Phone.start();
		assertEquals(65, Phone.screen());
		// Down once and select picks language 1, whose phrase for 76 reads "Opciones" after the
		// restart.
		Phone.press(56);
		Phone.press(53);
		Phone.waitForScreen(66);
		assertEquals(1, Phone.num("Game", "currentLang"));
		Phone.press(53);
		Phone.waitForScreen(64);
		Phone.waitForScreen(32);
		Object menu = Phone.get(Phone.get("Game", "canvas"), "menuScreen");
		assertEquals(0, ((Integer) Phone.get(menu, "state")).intValue());
		Phone.press(53);
		Phone.waitFor("the main menu", new Phone.Check() {
			public boolean done() throws Exception {
				return ((Integer) Phone.get(Phone.get(Phone.get("Game", "canvas"), "menuScreen"), "state")).intValue() == 1;
			}
		});
	}

	@Test
	public void b_languageAndSoundSettingSurviveARestart() throws Exception {
		Phone.exit();
		Phone.start();
		// The saved language skips screen 65, but screen 66, the sound question, is asked again.
		assertEquals(66, Phone.screen());
		assertEquals(1, Phone.num("Game", "currentLang"));
		assertEquals(1, ((int[]) Phone.get("Game", "saveData"))[1]);
		assertEquals("Opciones", Phone.callStatic("Game", "getPhrase", new Class[] { int.class }, new Object[] { new Integer(76) }));
	}
}
