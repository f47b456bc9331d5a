package src;

/** The Zeemote controller handler (solvivio.SolviVio), loaded when the Bluetooth API is present. */
public interface ZeeBridge {
	void addZeeButton(ZeeButton button);

	boolean isSearching();

	boolean isConnecting();

	boolean isConnected();

	/**
	 * ZeemoteTest reads this, together with isConnected, as connected to the controller at that
	 * index.
	 */
	boolean isControlInstance(int index);

	int length();

	String getName(int index);

	void handleConnection(int index);

	void restartSearch();

	void cancelSearch();

	int getX();

	int getY();
}
