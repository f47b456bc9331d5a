package src;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstRunAsksLanguageThenSoundThenShowsLogoTitleAndMenu() throws Exception {
		Phone.start();
		assertEquals(65, Phone.screen());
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
}
