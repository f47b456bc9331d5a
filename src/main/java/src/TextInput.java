package src;

/** Keypad multi-tap text entry: keys 2-9 cycle their letters, a pause or another key commits the letter. */
public final class TextInput {
	private static final String[] LETTERS = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
	private static final long COMMIT_DELAY = 1000L;
	private StringBuffer text = new StringBuffer();
	private int tapKey = -1;
	private int tapIndex;
	private long tapTime;

	public final void setText(String value) {
		text.setLength(0);
		text.append(value);
		tapKey = -1;
	}

	public final String getText() {
		return text.toString();
	}

	public final void handleKey(int keyCode) {
		if (keyCode < '2' || keyCode > '9') {
			tapKey = -1;
			return;
		}
		String letters = LETTERS[keyCode - '2'];
		if (keyCode == tapKey && text.length() > 0) {
			tapIndex = (tapIndex + 1) % letters.length();
			text.setCharAt(text.length() - 1, letters.charAt(tapIndex));
		} else {
			tapKey = keyCode;
			tapIndex = 0;
			text.append(letters.charAt(0));
		}
		tapTime = System.currentTimeMillis();
	}

	public final void removeLast() {
		if (text.length() > 0) {
			text.setLength(text.length() - 1);
		}
		tapKey = -1;
	}

	public final void update(long now) {
		if (tapKey >= 0 && now - tapTime > COMMIT_DELAY) {
			tapKey = -1;
		}
	}

	/** 1 when no letter is being cycled, 0 while the last letter may still change. */
	public final int getTapState() {
		return tapKey < 0 ? 1 : 0;
	}
}
