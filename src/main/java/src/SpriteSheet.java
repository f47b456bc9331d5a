/*
 * Loads a sprite sheet's image and its /NAME.spr layout, then draws single modules or whole frames
 * and picks the frame for a given time. The constructor fills every table; drawFrame, frameAt and
 * frameBounds only read them. Images are cached across sheets, so init must run before the first
 * sheet is built.
 */
package src;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of modules (rectangles of /NAME.png) and animation rows of frames, each frame
 * a list of modules placed at offsets from the sprite's anchor. The layout is read from /NAME.spr:
 * moduleCount, then x, y, width, height per module; rowCount, then per row its frameCount and
 * per frame its duration, partCount and per part module, offsetX, offsetY (all shorts).
 */
public final class SpriteSheet {
	/**
	 * Image cache keyed by name plus variant, so sheets built from the same file share one Image;
	 * it stays null until init runs.
	 */
	private static Hashtable images;

	private Image image;
	private int[] moduleX;
	private int[] moduleY;
	/**
	 * Despite their names, frameWidths and frameHeights are indexed by module, like moduleX and
	 * moduleY.
	 */
	public int[] frameWidths;
	public int[] frameHeights;
	public int[][][] frameModules;
	public int[][][] offsetsX;
	public int[][][] offsetsY;
	private int[][] frameTimes;
	public int[] rowDurations;
	public int[] rowFrameCounts;
	public int drawFlags = 0;

	public static void init() {
		images = new Hashtable();
	}

	public SpriteSheet(String name) {
		this(name, 0);
	}

	public SpriteSheet(String name, int variant) {
		// For example, name "ship" and variant 1 give the key "ship1".
		String key = name + variant;
		image = (Image) images.get(key);
		if (image == null) {
			image = Game.loadImage(name, variant);
			images.put(key, image);
		}
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/" + name + ".spr"));
			int count = stream.readShort();
			moduleX = new int[count];
			moduleY = new int[count];
			frameWidths = new int[count];
			frameHeights = new int[count];
			for (int module = 0; module < count; ++module) {
				moduleX[module] = stream.readShort();
				moduleY[module] = stream.readShort();
				frameWidths[module] = stream.readShort();
				frameHeights[module] = stream.readShort();
			}
			count = stream.readShort();
			frameModules = new int[count][][];
			offsetsX = new int[count][][];
			offsetsY = new int[count][][];
			frameTimes = new int[count][];
			rowDurations = new int[count];
			rowFrameCounts = new int[count];
			for (int row = 0; row < count; ++row) {
				int frames = rowFrameCounts[row] = stream.readShort();
				frameModules[row] = new int[frames][];
				offsetsX[row] = new int[frames][];
				offsetsY[row] = new int[frames][];
				frameTimes[row] = new int[frames];
				for (int frame = 0; frame < frames; ++frame) {
					// Each row's duration is the sum of its frame times, which frameAt uses to
					// wrap the clock.
					rowDurations[row] += frameTimes[row][frame] = stream.readShort();
					int parts = stream.readShort();
					frameModules[row][frame] = new int[parts];
					offsetsX[row][frame] = new int[parts];
					offsetsY[row][frame] = new int[parts];
					for (int part = 0; part < parts; ++part) {
						frameModules[row][frame][part] = stream.readShort();
						offsetsX[row][frame][part] = stream.readShort();
						offsetsY[row][frame][part] = stream.readShort();
					}
				}
			}
			stream.close();
		} catch (Exception e) {
			System.out.println("SpriteSheet " + name + ": " + e);
		}
	}

	public final void drawFrame(Graphics g, int x, int y, int module) {
		// drawFlags is passed as the drawRegion transform; anchor 0 places the module's top-left
		// corner at x, y.
		g.drawRegion(image, moduleX[module], moduleY[module], frameWidths[module], frameHeights[module], drawFlags, x, y, 0);
	}

	public final void drawFrame(Graphics g, int x, int y, int row, int frame) {
		int[] modules = frameModules[row][frame];
		for (int part = 0; part < modules.length; ++part) {
			drawFrame(g, x + offsetsX[row][frame][part], y + offsetsY[row][frame][part], modules[part]);
		}
	}

	/**
	 * For example, with frame times 100 and 200 the duration is 300, so time -50 wraps to 250,
	 * which passes frame 0 (leaving 150) and lands in frame 1; a row with zero duration always
	 * gives frame 0.
	 */
	public final int frameAt(int row, int time) {
		int frame = 0;
		if (rowDurations[row] > 0) {
			time %= rowDurations[row];
			if (time < 0) {
				time += rowDurations[row];
			}
			while (time >= frameTimes[row][frame]) {
				time -= frameTimes[row][frame++];
			}
		}
		return frame;
	}

	public final int[] frameBounds(int row, int frame) {
		// Returns left, top, right and bottom relative to the anchor; a frame with no parts keeps
		// this inverted start box.
		int[] bounds = { 32767, 32767, -32768, -32768 };
		int[] modules = frameModules[row][frame];
		for (int part = 0; part < modules.length; ++part) {
			int left = offsetsX[row][frame][part];
			int top = offsetsY[row][frame][part];
			bounds[0] = Math.min(bounds[0], left);
			bounds[1] = Math.min(bounds[1], top);
			bounds[2] = Math.max(bounds[2], left + frameWidths[modules[part]]);
			bounds[3] = Math.max(bounds[3], top + frameHeights[modules[part]]);
		}
		return bounds;
	}
}
