/* Stand-in for the Zeemote SDK (not served by any registry): a joystick position, -128..127 on each axis. */
package com.zeemote.zc.event;

public class JoystickEvent {
	private final int x;
	private final int y;

	public JoystickEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getScaledX(int min, int max) {
		return scale(x, min, max);
	}

	public int getScaledY(int min, int max) {
		return scale(y, min, max);
	}

	private static int scale(int value, int min, int max) {
		return min + (value + 128) * (max - min) / 255;
	}
}
