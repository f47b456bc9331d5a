/*
 * Runs the Zeemote menu against the stub SDK, whose search lists the controllers named in the
 * system property zeemote.controllers. It covers an empty search, connecting to each of two
 * controllers, joystick and button events turned into GameCanvas.pressedKeys bits, and the
 * disconnect after the button press.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZeemoteTest {
	private static Object bridge() throws Exception {
		return Phone.get("GameCanvas", "zeeBridge");
	}

	private static boolean ask(String method) throws Exception {
		return ((Boolean) Phone.call(bridge(), method)).booleanValue();
	}

	/**
	 * True only when the bridge reports index as its controller, is connected and is no longer
	 * connecting.
	 */
	private static boolean connectedTo(int index) throws Exception {
		return ((Boolean) bridge().getClass().getMethod("isControlInstance", new Class[] { int.class })
				.invoke(bridge(), new Object[] { new Integer(index) })).booleanValue() && ask("isConnected") && !ask("isConnecting");
	}

	private static int keys() throws Exception {
		return Phone.num("GameCanvas", "pressedKeys");
	}

	/**
	 * The event classes come through the MIDlet's class loader, so the object matches the types of
	 * the bridge's listener method; every constructor argument is an int.
	 */
	private static void send(String event, Object[] values, String method) throws Exception {
		Class[] types = new Class[values.length];
		java.util.Arrays.fill(types, int.class);
		Object sent = Phone.load("com.zeemote.zc.event." + event).getConstructor(types).newInstance(values);
		bridge().getClass().getMethod(method, new Class[] { Phone.load("com.zeemote.zc.event." + event) })
				.invoke(bridge(), new Object[] { sent });
	}

	private static void joystick(int x, int y) throws Exception {
		send("JoystickEvent", new Object[] { new Integer(x), new Integer(y) }, "joystickMoved");
	}

	@Test
	public void controllersAreListedConnectedDriveTheKeysAndDisconnect() throws Exception {
		// Cleared so the first search finds nothing and the list under 133, headed by 138, reports
		// length 0.
		System.clearProperty("zeemote.controllers");
		Phone.startToMainMenu();
		Phone.choose(76);
		Phone.choose(133);
		assertEquals(138, Phone.entry());
		Phone.waitFor("the search", new Phone.Check() {
			public boolean done() throws Exception {
				return !ask("isSearching");
			}
		});
		assertEquals(0, ((Integer) Phone.call(bridge(), "length")).intValue());
		Phone.menuKey(-7);

		System.setProperty("zeemote.controllers", "Zee A,Zee B");
		Phone.choose(133);
		Phone.waitFor("two controllers", new Phone.Check() {
			public boolean done() throws Exception {
				return !ask("isSearching") && ((Integer) Phone.call(bridge(), "length")).intValue() == 2;
			}
		});
		// the list wraps both ways: down from the first controller shows the last, then the first again
		Phone.menuKey(56);
		Phone.menuKey(56);
		Phone.menuKey(53);
		Phone.waitFor("the connection to Zee A", new Phone.Check() {
			public boolean done() throws Exception {
				return connectedTo(0);
			}
		});

		// x 127 alone sets bit 8; adding y -128 sets bit 2048 and clears bit 8; 0, 0 clears 2048.
		joystick(127, 0);
		assertEquals(8, keys() & 8);
		joystick(127, -128);
		assertEquals(2048, keys() & 2048);
		assertEquals(0, keys() & 8);
		joystick(0, 0);
		assertEquals(0, keys() & 2048);

		// choosing the other controller while connected reconnects to it
		Phone.menuKey(56);
		Phone.menuKey(53);
		Phone.waitFor("the connection to Zee B", new Phone.Check() {
			public boolean done() throws Exception {
				return connectedTo(1);
			}
		});

		// Button 5 sets bit 32. The test then expects the connection to drop with no further
		// input, and the release afterwards still clears the bit.
		send("ButtonEvent", new Object[] { new Integer(5) }, "buttonPressed");
		assertTrue((keys() & 32) != 0);
		Phone.waitFor("the disconnection", new Phone.Check() {
			public boolean done() throws Exception {
				return !ask("isConnected") && !ask("isConnecting");
			}
		});
		send("ButtonEvent", new Object[] { new Integer(5) }, "buttonReleased");
		assertEquals(0, keys() & 32);
	}
}
