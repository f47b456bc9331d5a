package src;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the game in MicroEmulator's headless phone (240x320, record stores in memory) and lets a
 * test press keys on its canvas and read the game's state. The emulator loads the MIDlet's
 * classes through its own instrumenting class loader, so the game is reached by reflection.
 */
final class Phone {
	private static Common emulator;

	/** Starts the MIDlet; the record stores of earlier starts in this JVM are kept. */
	static void start() throws Exception {
		if (emulator == null) {
			Headless headless = new Headless();
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			emulator = (Common) field.get(headless);
			emulator.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--resizableDevice", "240",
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
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("src." + name);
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
		return field(target.getClass(), field).get(target);
	}

	static Field field(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object call(Object target, String name) throws Exception {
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
		hold(keyCode, 120);
	}

	static void hold(int keyCode, long millis) throws Exception {
		Object canvas = get("Game", "canvas");
		Method pressed = canvas.getClass().getDeclaredMethod("keyPressed", new Class[] { int.class });
		Method released = canvas.getClass().getDeclaredMethod("keyReleased", new Class[] { int.class });
		pressed.setAccessible(true);
		released.setAccessible(true);
		pressed.invoke(canvas, new Object[] { new Integer(keyCode) });
		Thread.sleep(millis);
		released.invoke(canvas, new Object[] { new Integer(keyCode) });
		Thread.sleep(150);
	}

	/** The canvas's current screen state (GameCanvas.state). */
	static int screen() throws Exception {
		return ((Integer) get(get("Game", "canvas"), "state")).intValue();
	}

	interface Check {
		boolean done() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000L;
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
}
