package src;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.EventDispatcher;

/**
 * Runs the game in MicroEmulator's headless phone (240x320, record stores in memory) and lets a
 * test press keys on its canvas and read the game's state. The emulator loads the MIDlet's
 * classes through its own instrumenting class loader, so the game is reached by reflection.
 */
final class Phone {
	private static Common emulator;

	/** Starts the MIDlet; the record stores of earlier starts in this JVM are kept. */
	static void start() throws Exception {
		// Built once per JVM. Later starts reuse it, so its in-memory record stores carry saves
		// and settings across starts and test classes.
		if (emulator == null) {
			Headless headless = new Headless();
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			emulator = (Common) field.get(headless);
			// "--rms memory" means a new JVM starts with no record stores, so the first start asks
			// for the language.
			emulator.initParams(new ArrayList(Arrays.asList(new String[] { "--quiet", "--rms", "memory", "--resizableDevice", "240",
					"320", "src.MainMIDlet" })), new DeviceEntry("Default device", null,
					"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		emulator.initMIDlet(true);
		waitFor("the canvas", new Check() {
			public boolean done() throws Exception {
				return get("Game", "canvas") != null && get("GameCanvas", "currentGraphics") == null
						&& ((Boolean) call(get("Game", "canvas"), "isShown")).booleanValue();
			}
		});
		Thread.sleep(500);
	}

	static Class type(String name) throws Exception {
		return load("src." + name);
	}

	/** A class as the running MIDlet sees it. */
	static Class load(String name) throws Exception {
		// Loading through the test's own loader would give a separate class whose static fields
		// are not the game's.
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
	}

	static Object get(String type, String field) throws Exception {
		return field(type(type), field).get(null);
	}

	static int num(String type, String field) throws Exception {
		return ((Number) get(type, field)).intValue();
	}

	static void set(String type, String field, Object value) throws Exception {
		field(type(type), field).set(null, value);
	}

	static Object get(Object target, String field) throws Exception {
		// getDeclaredField sees only fields declared by the object's own class, not inherited
		// ones.
		return field(target.getClass(), field).get(target);
	}

	static Field field(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object call(Object target, String name) throws Exception {
		// getMethod finds only public methods, inherited ones included, such as isShown.
		Method method = target.getClass().getMethod(name, new Class[0]);
		method.setAccessible(true);
		return method.invoke(target, new Object[0]);
	}

	static Object callStatic(String type, String name, Class[] types, Object[] args) throws Exception {
		Method method = type(type).getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	/** Presses and releases a key on the game's canvas, as the phone's keypad does. */
	static void press(int keyCode) throws Exception {
		// Key codes 48 to 57 are MIDP's KEY_NUM0 to KEY_NUM9, so 53 is 5 and 56 is 8. The key is
		// held 120 ms, then left idle 150 ms: about 270 ms per press.
		hold(keyCode, 120);
	}

	static void hold(int keyCode, long millis) throws Exception {
		key(keyCode, "keyPressed");
		Thread.sleep(millis);
		key(keyCode, "keyReleased");
		Thread.sleep(150);
	}

	/** Delivers a key event on the display's event thread, between paints, as the phone does. */
	static void key(final int keyCode, String event) throws Exception {
		final Object canvas = get("Game", "canvas");
		final Method method = canvas.getClass().getDeclaredMethod(event, new Class[] { int.class });
		method.setAccessible(true);
		// An array, so the runnable can set the flag that this thread polls.
		final Object[] done = new Object[1];
		onEventThread(new Runnable() {
			public void run() {
				try {
					method.invoke(canvas, new Object[] { new Integer(keyCode) });
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set even when the call throws, so a failing key is printed rather than left to
				// time out.
				done[0] = this;
			}
		});
		waitFor("the key event", new Check() {
			public boolean done() {
				return done[0] != null;
			}
		});
	}

	/** Queues work on the display's event thread, where the phone delivers keys and paints. */
	static void onEventThread(Runnable work) throws Exception {
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		((EventDispatcher) field(Display.class, "eventDispatcher").get(display)).put(work);
	}

	/** The canvas's current screen state (GameCanvas.state). */
	static int screen() throws Exception {
		return ((Integer) get(get("Game", "canvas"), "state")).intValue();
	}

	interface Check {
		boolean done() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		waitFor(what, 20000L, check);
	}

	static void waitFor(String what, long millis, Check check) throws Exception {
		// Checks first, so a condition already met returns at once. It then polls every 50 ms and
		// fails with AssertionError after millis.
		long end = System.currentTimeMillis() + millis;
		while (!check.done()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	static void waitForScreen(final int state) throws Exception {
		waitFor("screen " + state, new Check() {
			public boolean done() throws Exception {
				return screen() == state;
			}
		});
	}

	/** The in-game state (GameScreen.state). */
	static int play() throws Exception {
		return num("GameScreen", "state");
	}

	static void waitForPlay(final int state, long millis) throws Exception {
		waitFor("play state " + state, millis, new Check() {
			public boolean done() throws Exception {
				return play() == state;
			}
		});
	}

	/** Starts a new game at a difficulty (24 Easy, 70 Normal, 38 Hard) from the main menu and waits for play. */
	static void newGame(int difficulty) throws Exception {
		choose(81);
		startGame(difficulty);
	}

	/** Steps down to a menu entry that starts play, selects it and waits until the stage plays. */
	static void startGame(int entry) throws Exception {
		stepTo(entry);
		press(53);
		// Loading a stage can take a while, so this waits 30 s instead of the default 20 s.
		waitForPlay(0, 30000);
	}

	/** Quits play through the pause menu's Quit and its confirm. */
	static void quit() throws Exception {
		// -7 opens the pause menu. Quit is three steps down, and its confirm takes one more step
		// down.
		press(-7);
		for (int step = 0; step < 3; ++step) {
			press(56);
		}
		press(53);
		press(56);
		press(53);
		waitForScreen(32);
		Thread.sleep(300);
	}

	/** Ends the MIDlet the way the game's Exit does. */
	static void exit() throws Exception {
		final Object canvas = get("Game", "canvas");
		onEventThread(new Runnable() {
			public void run() {
				try {
					// Found with getMethod, so exit must stay public on the canvas.
					canvas.getClass().getMethod("exit", new Class[0]).invoke(canvas, new Object[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		waitFor("the exit", new Check() {
			public boolean done() throws Exception {
				return get("Game", "canvas") == null;
			}
		});
		Thread.sleep(500);
	}

	static Object menu() throws Exception {
		return get(get("Game", "canvas"), "menuScreen");
	}

	static int menuState() throws Exception {
		return ((Integer) get(menu(), "state")).intValue();
	}

	/** The phrase id of the selected menu entry. */
	static int entry() throws Exception {
		return ((int[]) get(menu(), "currentNode"))[0];
	}

	/** Presses a key in the menus and waits until the panel is still again. */
	static void menuKey(int keyCode) throws Exception {
		press(keyCode);
		waitFor("the menu to settle", new Check() {
			public boolean done() throws Exception {
				int state = menuState();
				// States 3 and 4 count as still moving, like the animating flag.
				return state != 3 && state != 4 && !((Boolean) get(menu(), "animating")).booleanValue();
			}
		});
	}

	/** Steps down to the entry with the phrase id and selects it. */
	static void choose(int entry) throws Exception {
		stepTo(entry);
		menuKey(53);
	}

	/** Steps down the current menu until the entry with the phrase id is selected. */
	static void stepTo(int entry) throws Exception {
		// At most ten steps: in menus that wrap, a missing id ends in AssertionError instead of
		// looping forever.
		for (int step = 0; step < 10 && entry() != entry; ++step) {
			menuKey(56);
		}
		if (entry() != entry) {
			throw new AssertionError("no menu entry " + entry);
		}
	}

	/** Starts the game and answers the first-run questions: English, sound off; ends at the main menu. */
	static void startToMainMenu() throws Exception {
		start();
		// The language is asked only while none is stored (screen 65); 5 takes the first entry,
		// English.
		if (screen() == 65) {
			press(53);
		}
		waitForScreen(66);
		// On the sound question, 8 then 5 picks the second answer, off; 5 alone keeps sound on
		// (StartTest).
		press(56);
		press(53);
		waitForScreen(32);
		Thread.sleep(300);
		// Leaves the title (menu state 0) for the main menu (state 1).
		menuKey(53);
	}
}
