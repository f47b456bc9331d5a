/* Stand-in for the Zeemote SDK (not served by any registry). */
package com.zeemote.zc.event;

public interface IButtonListener {
	void buttonPressed(ButtonEvent event);

	void buttonReleased(ButtonEvent event);
}
