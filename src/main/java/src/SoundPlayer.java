package src;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays one sound, /name.wav, through the MIDP media API; where no player can be made the game stays silent. */
public final class SoundPlayer {
	private Player player;

	/** Loads the sound; the track is the game's only one (0), startMillis the position to start from. */
	public final void load(int track, int startMillis, String name) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".wav"), "audio/x-wav");
			player.prefetch();
			player.setMediaTime(startMillis * 1000L);
		} catch (Throwable e) {
			player = null;
		}
	}

	public final void play(boolean loop) {
		try {
			player.setLoopCount(loop ? -1 : 1);
			player.start();
		} catch (Throwable e) {
		}
	}

	public final void stop() {
		try {
			player.stop();
		} catch (Throwable e) {
		}
	}

	public final void close() {
		try {
			player.close();
		} catch (Throwable e) {
		}
		player = null;
	}
}
