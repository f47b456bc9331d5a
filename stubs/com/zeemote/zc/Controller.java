/*
 * Stand-in for the Zeemote SDK (not served by any registry): a controller that keeps its
 * connection state and its listeners; the events that a real controller sends over Bluetooth
 * reach the listeners as JoystickEvent and ButtonEvent objects.
 */
package com.zeemote.zc;

import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;

import java.io.IOException;

public class Controller {
	private IStreamConnector connector;
	private IJoystickListener joystickListener;
	private IButtonListener buttonListener;

	public Controller(int number) {
	}

	public void addJoystickListener(IJoystickListener listener) {
		joystickListener = listener;
	}

	public void addButtonListener(IButtonListener listener) {
		buttonListener = listener;
	}

	public void connect(IStreamConnector stream) throws IOException {
		if (stream == null) {
			throw new IOException("no controller");
		}
		connector = stream;
	}

	public void disconnect() throws IOException {
		connector = null;
	}

	public boolean isConnected() {
		return connector != null;
	}
}
