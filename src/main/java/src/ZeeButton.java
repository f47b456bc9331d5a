package src;

/** Receives the key codes that a Zeemote controller presses and releases. */
public interface ZeeButton {
	void buttonPressed(int buttonId);

	void buttonReleased(int buttonId);
}
