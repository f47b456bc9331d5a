/* Stand-in for the Zeemote SDK (not served by any registry): a button, named by its game action. */
package com.zeemote.zc.event;

public class ButtonEvent {
	private final int gameAction;

	public ButtonEvent(int gameAction) {
		this.gameAction = gameAction;
	}

	public int getButtonGameAction() {
		return gameAction;
	}
}
