/*
 * Runs the game on a full-screen canvas, with a background thread that ticks and repaints about
 * every 40 ms. paint picks its work from an integer state: 16 is the in-game scene, 32 the menu,
 * states with bit 64 set are the logo, language and sound prompts, and 128 shows a timed message.
 * setState swaps the scene and menu objects as the state changes. Key, pointer and external button
 * events become bit flags in the static pressedKeys mask, which other code reads through
 * isKeyHeld, consumeKey and clearKeys. Hiding the canvas pauses it and stops sound, and keypad 5
 * resumes it.
 */
package src;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, ZeeButton
{
	/**
	 * Created lazily by the first unpaused showNotify, so the loop starts only once; later calls
	 * just repaint.
	 */
	private Thread gameThread = null;

	/**
	 * Only raises the flag; run returns on its next pass through the loop.
	 */
	public final void stop()
	{
		exiting=true;
	}

	public GameCanvas(MainMIDlet midlet)
	{
		gameThread = null;
		exiting = false;
		logoImage = null;
		frameDone = false;
		paused = false;
		setFullScreenMode(true);
		this.midlet = midlet;
		try {
			if(this.midlet.getAppProperty("MIDlet-Version") != null) {
				Game.statusText = this.midlet.getAppProperty("MIDlet-Version");
			}
		} catch (Exception e1) {
		}
		// A missing property leaves defaultLang unchanged, but a value that fails to parse sets
		// -1, which on a first run sends the constructor to the language prompt.
		try {
			if(this.midlet.getAppProperty("default-lang") != null) {
				Game.defaultLang = (byte)Integer.parseInt(this.midlet.getAppProperty("default-lang"));
			}
		} catch (Exception e1) {
			Game.defaultLang = -1;
		}
		zeeBridge = null;
		try {
			// the Zee handler is only loaded when the Bluetooth API is present
			Class handlerClass;
			// Class.forName throws rather than returning null when a class is absent, so the catch
			// below handles a missing class as well as a failed cast or instantiation, leaving
			// zeeBridge null.
			if((handlerClass = Class.forName("javax.bluetooth.LocalDevice")) != null) {
				handlerClass = Class.forName("solvivio.SolviVio");
				zeeBridge = (ZeeBridge)handlerClass.newInstance();
				zeeStartTime = System.currentTimeMillis();
				zeeBridge.addZeeButton(this);
			}
		} catch (Throwable e1) {
			zeeBridge = null;
		}
		try
		{
			// A failed initialize is only logged and construction continues with whatever Game
			// already holds.
			Game.initialize(this);
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			System.out.println("Error on Game.initialize()");
		}
		Game.setBank(Game.BANK_FIRST);
		MenuScreen.panelSprite = new SpriteSheet("MENU");
		cmdImage = Game.loadImage("CMND", 0);
		// Called directly so the Game layout fields match the current size before the first frame.
		sizeChanged(this.getWidth(), this.getHeight());
		menuSelection = 0;
		// On a first run with no default language the player picks one in state 65; otherwise
		// setup goes straight to the two-option prompt in state 66.
		if(Game.firstRun && Game.defaultLang<0)
		{
			setState(65);
		}
		else
		{
		setState(66);
		}
	}



	/**
	 * Sound is released and save data written before destroyApp; exiting also ends the run loop.
	 */
	public final void exit()
	{
		Game.releaseSound();
		Game.writeSaveData();
		Game.canvas = null;
		exiting = true;
		midlet.destroyApp(false);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
	}

	/**
	 * View size always equals screen size. For example, a width of 240 gives halfWidth 120 and
	 * eighthWidth 30.
	 */
	protected final void sizeChanged(int width, int height)
	{
		Game.screenWidth = Game.viewWidth = width;
		Game.screenHeight = Game.viewHeight = height;
		Game.halfWidth = Game.screenWidth >> 1;
		Game.halfHeight = Game.screenHeight >> 1;
		Game.quarterHeight = Game.screenHeight >> 2;
		Game.eighthWidth = Game.screenWidth >> 3;
		Game.eighthHeight = Game.screenHeight >> 3;
	}

	/**
	 * Sleeps 300 ms, then returns early if still paused. Otherwise it resets lastFrameTime so the
	 * first delta excludes the hidden time, and clears frameDone so the loop ticks again. Looping
	 * sound resumes only when saveData[1] is nonzero and lastSound is in 1..6.
	 */
	protected final void showNotify()
	{
		try {
			Thread.sleep(300L);
		} catch (Exception e1) {
		}
		if(paused) {
			return;
		}
		if(!paused) {
			if(gameThread == null) {
				gameThread = new Thread(this);
				gameThread.start();
			} else {
				this.repaint();
			}
		}
		lastFrameTime = System.currentTimeMillis();
		if(Game.saveData[1] != 0 && GameScreen.state != 1 && Game.lastSound>0 && Game.lastSound<7) {
			Game.queueSound(Game.lastSound, true);
		}
		frameDone = false;
		System.gc();
		// In GameScreen states 0, 1, 7 and 8 the next paint opens the in-game menu.
		if(GameScreen.state == 0 || GameScreen.state == 8 || GameScreen.state == 7 || GameScreen.state == 1) {
			System.out.println("Game.state_current = "+GameScreen.state);
			menuOnResume = true;
		}
	}

	/**
	 * pause sets paused before calling back here, so that inner call skips this branch and the
	 * recursion stops after one level. The forced repaint shows the paused message at once, and
	 * clearing pressedKeys keeps keys from staying held.
	 */
	protected final void hideNotify()
	{
		if(!paused) {
			this.pause();
			this.repaint();
			this.serviceRepaints();
		}
		Game.stopSound();
		pressedKeys = 0;
	}

	public final void pause()
	{
		paused = true;
		Game.stopSound();
		hideNotify();
	}

	/**
	 * frameDone acts as a handshake: the loop ticks and sets it, and paint draws and clears it. If
	 * paint never runs, no further ticks happen until frameDone is cleared again.
	 */
	public final void run()
	{
		try {
			while(true) {
				if(!exiting) {
					long now = System.currentTimeMillis();
					if(!frameDone) {
						frameDelta = (int)(now - lastFrameTime);
						lastFrameTime = now;
						if(!paused && state == 16) {
								this.scene.tick(frameDelta);
						}
						Game.updateSound();
						frameDone = true;
						this.repaint();
						this.serviceRepaints();
					}
					Thread.yield();

					try
					{
						// Aims for about 40 ms per frame. A delta of 25 sleeps 15 ms, and a delta
						// of 37 or more sleeps only 3 ms.
						if(frameDelta<37) {
							Thread.sleep(40-frameDelta);
						} else {
							Thread.sleep(3);
						}
					}
					catch(InterruptedException e)
					{
					}
					continue;
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * currentGraphics exposes g to static drawing helpers only for the length of this call. While
	 * paused only message 84 is drawn, whether or not frameDone is set.
	 */
	public final synchronized void paint(Graphics g)
	{
		currentGraphics = g;
		if(g==null) {
			return;
		}
		try
		{
			if(paused)
			{
				Game.clearScreen(0);
				Game.setBank(Game.BANK_SECOND);
				Game.drawWrappedText(Game.getPhrase(84), 0, Game.halfHeight , Game.viewWidth, Game.halfHeight, 0, 1);
				Game.setBank(Game.defaultBank);
				currentGraphics = null;
				return;
			}
			int index = 0;
			if(frameDone) {
				// Shows message 61 for just over 1000 ms, then enters the game.
				if(state==128) {
					Game.setBank(Game.BANK_FIRST);
					Game.drawText(Game.getPhrase(61), Game.halfWidth, Game.halfHeight-(Game.letterAHeight>>1), 1);
					Game.setBank(Game.defaultBank);
					if(System.currentTimeMillis()-splashStart>1000) {
						setState(16);
					}
				} else {
					// Draws one game frame under the menu, then opens menu 1 unless it is already
					// open.
					if(menuOnResume)
					{
						GameScreen.renderFrame(currentGraphics, 0);
						if(GameScreen.state != 1)
						{
							GameScreen.openMenu(1);
						}
						menuOnResume = false;
					}
					if(state == 16) {
						this.scene.render(g);
					} else if(state == 32) {
						this.menuScreen.paint(g, frameDelta);
					} else if((state & 64) != 0) {
						Game.setBank(Game.BANK_SECOND);
						if(state == 64) {
								Game.clearScreen(0);
								if(logoImage == null) {
									logoImage = Game.loadImage(logoName, 0);
									splashStart = System.currentTimeMillis();
								}
								g.drawImage(logoImage, Game.halfWidth-(logoImage.getWidth()>>1), Game.halfHeight-(logoImage.getHeight()>>1), 0);
								// The logo stays up for 3700 ms after it is loaded, then the menu
								// starts and sound 1 loops.
								if(System.currentTimeMillis()-splashStart>3700) {
									logoImage = null;
									setState(32);
									Game.queueSound(1, true);
								}
						} else if(state == 65) {
							if(Game.firstRun) {
								// FIRE or the 64 flag confirms the choice. Phrases 44 to 49 are
								// stacked around the centre: with a letter height of 10 and
								// halfHeight 160, the rows fall at 130 through 180.
								if(!isKeyHeld(GameCanvas.FIRE) && !isKeyHeld(64)) {
									Game.clearScreen(0);
									for(int i = 0; i<6; ++i)
									{
										Game.drawText((menuSelection==i ? "<" : "")+Game.getPhrase(i+44)+(menuSelection==i ? ">" : ""), Game.halfWidth, Game.halfHeight-6*Game.letterAHeight/2+i*Game.letterAHeight, 1);
										
									}
									drawHud(g, 5, -1);
								} else {
									Game.loadLanguage(menuSelection);
									Game.writeSaveData();
									pressedKeys = 0;
									menuSelection = 0;
									setState(66);
								}
							}
						} else if(state == 66) {
							if(!isKeyHeld(GameCanvas.FIRE) && !isKeyHeld(64))
							{
								Game.clearScreen(0);
								Game.drawText((menuSelection == 0 ? "<" : "") + Game.getPhrase(108) + (menuSelection == 0 ? ">" : ""), Game.halfWidth, Game.halfHeight - 10, 1);
								Game.drawText((menuSelection == 1 ? "<" : "") + Game.getPhrase(107) + (menuSelection == 1 ? ">" : ""), Game.halfWidth, Game.halfHeight + 10, 1);
								drawHud(g, 5, -1);
							}
							else
							{
								// Selection 0 stores 1 in saveData[1] and selection 1 stores 0,
								// which gates every sound start in this class. Both then show the
								// logo.
								pressedKeys = 0;
								Game.firstRun = false;
								if(menuSelection==0)
								{
									Game.saveData[1] = 1;
									Game.writeSaveData();
									setState(64);
								}
								else
								{
									Game.saveData[1] = 0;
									Game.writeSaveData();
									setState(64);
								}
							}
						} else {
							Game.setBank(Game.BANK_SECOND);
						}
						
					}
				}
				// Clearing the flag lets the run loop produce the next tick.
				frameDone = false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		currentGraphics = null;
	}

	/**
	 * Every branch ends by resetting frame timing and frameDone. Entering 16 frees the menu before
	 * creating the scene. Entering 32 drops the scene and picks the menu state from Game.mode:
	 * mode 2 gives 7 if findScoreRank returns 0 or more and 8 otherwise, mode 1 gives 8, and any
	 * other mode gives 0.
	 */
	public final void setState(int newState)
	{
		if(newState == 16) {
			Game.stopSound();
			if(menuScreen != null) {
				menuScreen.release();
				menuScreen = null;
			}
			System.gc();
			scene = GameScreen.create(this);
		} else if(newState == 32) {
			scene = null;
			System.gc();
			if(menuScreen == null) {
				menuScreen = new MenuScreen(this);
			}

			Game.infiniteLives = false;
			Game.selectedStage = -1;
			if(Game.mode==2) {
				if(Game.findScoreRank(Game.kills)>=0) {
					menuScreen.setState(7);
				} else {
					menuScreen.setState(8);
				}
				menuScreen.animating=false;
			} else if(Game.mode==1) {
				menuScreen.setState(8);
			} else {
				menuScreen.setState(0);
			}
			if(!Game.isSoundPlaying(1) && Game.saveData[1] != 0) {
				Game.queueSound(1, true);
			}
		} else if(newState == 128){
			splashStart = System.currentTimeMillis();
		} else if((newState & 64)!=0) {
			if(newState==64) {
				if(Game.saveData[1] != 0) {
					Game.queueSound(0, false);
				}
			} else if(newState==65 || newState==66) {
				// The language and sound prompts draw their soft-key icons from cmdImage, so it is
				// loaded again here.
				cmdImage = Game.loadImage("CMND", 0);
			} else {
				if(menuScreen==null) {
					menuScreen = new MenuScreen(this);
				}
			}
		}
		lastFrameTime = (int)System.currentTimeMillis();
		this.state = newState;
		frameDone = false;
	}


	/**
	 * Draws the icons in the bottom-left and bottom-right corners; a negative index skips that
	 * side.
	 */
	public static final void drawHud(Graphics graphics, int left, int right) {
		if(left>=0) {
			drawIcon(graphics, left, 2, Game.viewHeight - 15);
		}
		if(right>=0) {
			drawIcon(graphics, right, Game.viewWidth - 18 - 2, Game.viewHeight - 15);
		}
	}

	/**
	 * Only touches in the bottom eighth count: with a height of 320, y must exceed 280. The left
	 * half acts as soft key -6 and the right half as -7.
	 */
	public final void pointerPressed(int x, int y)
	{
			if (y > ((this.getHeight() * 7) >> 3))
			{
				if (x < ((this.getWidth()) >> 1))
				{
					keyPressed(-6);
				}
				else
				{
					keyPressed(-7);
				}
			}
		
	}

	public final void pointerReleased(int x, int y)
	{
		if (y > ((this.getHeight() * 7) >> 3))
		{
			if (x < ((this.getWidth()) >> 1))
			{
				keyReleased(-6);
			}
			else
			{
				keyReleased(-7);
			}
		}
	}

	protected final void keyPressed(int keyCode)
	{
		if(state!=16) {
			// Outside gameplay, codes 65 to 122 are kept as lastChar and anything else clears it.
			if(keyCode>=65 && keyCode<=122) {
				lastChar = keyCode;
			} else {
				lastChar = 0;
			}
		}
		if(keyCode==Canvas.KEY_NUM5 && paused) {
			paused = false;
			showNotify();
			return;
		}
		if(paused) {
			return;
		}
		int action = 0;
		// '*' and '#' are ignored
		if(keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
			return;
		}
		switch(keyCode) {
			case Canvas.KEY_POUND:
				action = 35;
				break;
			case Canvas.KEY_STAR:
				action = 42;
				break;
			case Canvas.KEY_NUM0:
				action = 256;
				break;
			case Canvas.KEY_NUM1:
				action = 512;
				break;
			case Canvas.KEY_NUM2:
				action = GameCanvas.MOVE_UP;
				break;
			case Canvas.KEY_NUM3:
				action = 2048;
				break;
			case Canvas.KEY_NUM4:
				action = GameCanvas.MOVE_LEFT;
				break;
			case Canvas.KEY_NUM5:
				action = GameCanvas.FIRE;
				break;
			case Canvas.KEY_NUM6:
				action = GameCanvas.MOVE_RIGHT;
				break;
			case Canvas.KEY_NUM7:
				action = 32768;
				break;
			case Canvas.KEY_NUM8:
				action = GameCanvas.MOVE_DOWN;
				break;
			case Canvas.KEY_NUM9:
				action = 131072;
				break;
		}	
		// Codes the keypad switch left unmapped fall back to the platform's game actions, then to
		// the soft keys (-6 or 64 becomes 64; -11, -7 or 128 becomes 128), and finally to FIRE.
		if(action == 0) {
			try {
				switch (this.getGameAction(keyCode)) {
					case Canvas.UP:
						action = GameCanvas.MOVE_UP;
						break;
					case Canvas.LEFT:
						action = GameCanvas.MOVE_LEFT;
						break;
					case Canvas.RIGHT:
						action = GameCanvas.MOVE_RIGHT;
						break;
					case Canvas.DOWN:
						action = GameCanvas.MOVE_DOWN;
						break;
				}
			} catch (Throwable e) {
			}
		}
		
		if(action==0) {
			if((keyCode == (-6)) || (keyCode == 64))
			{
				action = 64;
			}
			else if((keyCode == (-11)) || (keyCode == (-7)) || (keyCode == 128))
			{
				action = 128;
			}
		}
		
		try
		{
			if(action==0 && (this.getGameAction(keyCode) == Canvas.FIRE)) {
				action = GameCanvas.FIRE;
			}
		}
		catch (Throwable e)
		{
		}

		// cheat sequence 4-3-3-3-2 while in game state 0
		if(scene != null && state == 16 && GameScreen.state == 0) {
			// Any key out of sequence resets the step. After a success the step stays at 4.
			if((cheatStep==0) && keyCode==Canvas.KEY_NUM4) {
				cheatStep++;
			}
			else
			if(cheatStep>0 && cheatStep<4 && keyCode==Canvas.KEY_NUM3) {
				cheatStep++;
			}
			else
			if(cheatStep==4 && keyCode==Canvas.KEY_NUM2) {
				Game.fastScrollEnabled = true;
				GameScreen.setState(254);
			} else {
				cheatStep = 0;
			}
		}
		if(state==65 || state==66)
		{
			if(action == GameCanvas.MOVE_UP)
			{
				menuSelection--;
			}
			else if(action == GameCanvas.MOVE_DOWN)
			{
				menuSelection++;
			}
			else if(action==64)
			{
				action=GameCanvas.FIRE;
			}
			
			if(state==66)
			{
				// The masks wrap the selection: in state 66, -1 & 1 gives 1. In state 65, adding 6
				// and taking the remainder turns -1 into 5 and 6 into 0.
				menuSelection = menuSelection & 1;
			}
			else
			{
				menuSelection += 6;
				menuSelection %= 6;
			}
		}

		// The 64 and 128 flags replace the whole mask, while other actions are ORed in.
		if((action==128) || (action==64)) {
			pressedKeys = action;
		} else {
			pressedKeys |= action;
		}

		// Only the menu state forwards presses directly; other states poll pressedKeys.
		if(state == 32) {
			this.menuScreen.onKeyPressed(action, keyCode);
		}
		
	}

	/**
	 * Uses the same keypad mapping as keyPressed, with FIRE also taken from the game action. No
	 * branch here produces 64 or 128.
	 */
	protected final void keyReleased(int keyCode)
	{
		if(paused) {
			return;
		}
		int action = 0;
		// '*' and '#' are ignored
		if(keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
			return;
		}
		switch(keyCode) {
			case Canvas.KEY_POUND:
				action = 35;
				break;
			case Canvas.KEY_STAR:
				action = 42;
				break;
			case Canvas.KEY_NUM0:
				action = 256;
				break;
			case Canvas.KEY_NUM1:
				action = 512;
				break;
			case Canvas.KEY_NUM2:
				action = GameCanvas.MOVE_UP;
				break;
			case Canvas.KEY_NUM3:
				action = 2048;
				break;
			case Canvas.KEY_NUM4:
				action = GameCanvas.MOVE_LEFT;
				break;
			case Canvas.KEY_NUM5:
				action = GameCanvas.FIRE;
				break;
			case Canvas.KEY_NUM6:
				action = GameCanvas.MOVE_RIGHT;
				break;
			case Canvas.KEY_NUM7:
				action = 32768;
				break;
			case Canvas.KEY_NUM8:
				action = GameCanvas.MOVE_DOWN;
				break;
			case Canvas.KEY_NUM9:
				action = 131072;
				break;
			default:
				try {
					
					switch (this.getGameAction(keyCode)) {
						case Canvas.UP:
							action = GameCanvas.MOVE_UP;
							break;
						case Canvas.LEFT:
							action = GameCanvas.MOVE_LEFT;
							break;
						case Canvas.RIGHT:
							action = GameCanvas.MOVE_RIGHT;
							break;
						case Canvas.DOWN:
							action = GameCanvas.MOVE_DOWN;
							break;
						case Canvas.FIRE:
							action = GameCanvas.FIRE;
							break;
					}
				} catch (Throwable e) {
				}
		}
		this.clearKeys(action);
	}


	/**
	 * cmdImage is a grid of 18x15 cells, two to a row. The column is icon&1 and the row is
	 * icon>>1, so icon 5 offsets the image by 18 left and 30 up, and the clip keeps only that
	 * cell. Icons 6 and 8 are shifted 20 px right and left.
	 */
	private static void drawIcon(final Graphics graphics, final int icon, final int x, final int y) {
		int x2 = x;
		if(icon==6) {
			x2 += 20;
		} else if(icon==8) {
			x2 -= 20;
		}
		graphics.setClip(x2, y, 18, 15);
		graphics.drawImage(cmdImage, x2-18*(icon&1), y-15*(icon>>1), 0);
	}

	/**
	 * True if any bit of key is set, so a combined mask tests for any of its keys.
	 */
	public static final boolean isKeyHeld(final int key)
	{
		if((pressedKeys & key) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static final void clearKeys(final int key)
	{
		pressedKeys &= ~key;
	}

	
	/**
	 * Tests and clears in one step, so each press is handled only once.
	 */
	public static final boolean consumeKey(final int key)
	{
		boolean held;
		if((held = (pressedKeys & key) != 0))
		{
			pressedKeys &= ~key;
		}

		return held;
	}

	/**
	 * Buttons 1, 2 and 4 set 128, 64 and 32 directly. Other ids go through keyPressed, except in
	 * gameplay state 16 with GameScreen state 0.
	 */
	public final void buttonPressed(int buttonId)
	{
		switch(buttonId)
		{
			case 1:
				pressedKeys |= 128;
				if(state == 32) {
					menuScreen.onKeyPressed(128, 128);
				}
				break;
			case 2:
				pressedKeys |= 64;
				if(state == 32) {
					menuScreen.onKeyPressed(64, 64);
				}
				break;
			case 4:
				pressedKeys |= 32;
				if(state == 32) {
					menuScreen.onKeyPressed(32, 32);
				}
				break;
			default:
				switch (buttonId) {
					case 49:
						System.out.println("keypressed 1");
						break;
					case 50:
						System.out.println("keypressed 2");
						break;
					case 51:
						System.out.println("keypressed 3");
						break;
					case 52:
						System.out.println("keypressed 4");
						break;
					case 54:
						System.out.println("keypressed 6");
						break;
					case 55:
						System.out.println("keypressed 7");
						break;
					case 56:
						System.out.println("keypressed 8");
						break;
					case 57:
						System.out.println("keypressed 9");
						break;
				}
				if(state!=16 || GameScreen.state!=0)
				{
					DeviceControl.setLights(0, 100);
					keyPressed(buttonId);
				}
		}
	}

	/**
	 * Buttons 1, 2 and 4 clear their own flags, and other ids go through keyReleased.
	 */
	public final void buttonReleased(int buttonId)
	{
		switch(buttonId)
		{
			case 1:
				pressedKeys &= ~128;
				break;
			case 2:
				pressedKeys &= ~64;
				break;
			case 4:
				pressedKeys &= ~32;
				break;
			default:
				keyReleased(buttonId);
		}
	}

	private Image logoImage;

	private long splashStart;
	private long lastFrameTime;
	private boolean frameDone;
	/**
	 * Milliseconds between the last two ticks; it sets the sleep length and is passed to the scene
	 * and menu.
	 */
	private static int frameDelta = 1;




	 /**
	  * Icon sheet shared by every drawIcon call.
	  */
	 private static Image cmdImage;

	
	private boolean paused;


	/**
	 * Distinct bits, so actions can be ORed into pressedKeys and tested together.
	 */
	public static final int MOVE_UP = 2;
	public static final int MOVE_DOWN = 4;
	public static final int MOVE_LEFT = 16;
	public static final int MOVE_RIGHT = 8;
	public static final int FIRE = 32;

	public static Graphics currentGraphics;
	
	public static ZeeBridge zeeBridge;
	public static long zeeStartTime;
	public static int lastChar = 0;

	private static int cheatStep;
	
	/**
	 * Shared by states 65 and 66, and reset to 0 when the language is chosen.
	 */
	private static int menuSelection = 0;

	private MainMIDlet midlet;
	private GameScreen scene;
	private MenuScreen menuScreen;

	private boolean exiting;
	
	private static boolean menuOnResume = false;
	private int state;

	private static String logoName = "LOGO";
	
	/**
	 * Bit mask of held actions, written by the input handlers and read by the static helpers.
	 */
	public static int pressedKeys;
}
