/* Stand-in for the Zeemote SDK (not served by any registry). */
package com.zeemote.zc.event;

public interface IJoystickListener {
	void joystickMoved(JoystickEvent event);
}
