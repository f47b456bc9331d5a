/*
 * Drives the front-end menu each frame. Save data is turned into a tree of menu nodes, stored in a
 * hash table keyed by phrase text. A state field selects the title prompt, menu navigation, item
 * scroll animations, scrolling text pages, name entry or the high-score table. onKeyPressed reacts
 * only while no panel resize is running, and calls selectMenu and setState. setState sets a target
 * panel height and a scroll duration, and paint eases toward them, so paint also advances the
 * state. Static fields hold the panel geometry and the queue of visible item ids that
 * refreshVisibleItems fills and paint drains.
 */
package src;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
  private GameCanvas canvas;
  /**
   * Maps Game.getPhrase(id) to a node {id, enabled 1/0, target, parent, previous id, next id, 0};
   * because keys are phrase text, the table has to be rebuilt after the language changes.
   */
  private Hashtable menuNodes;
  /**
   * Node of the highlighted item; its parent (index 3) decides which menu and title are shown.
   */
  private int[] currentNode;
  private Image[] backImages;
  private Image highScoreImage;
  /**
   * 0 title prompt, 1 idle menu, 2 and 5 scrolling text pages, 3 and 4 an item scroll up or down,
   * 6 hand over to the game, 7 name entry, 8 high-score table.
   */
  private int state;
  /**
   * True while paint eases panelHeight toward targetPanelHeight; key presses are ignored
   * meanwhile.
   */
  public boolean animating;
  private TextInput nameInput;
  private int cursorTime;
  /**
   * Staging arrays filled by addItem between beginMenu and commitMenu, so one menu holds at most
   * 32 items.
   */
  private int[] itemIds;
  private int[] itemTargets;
  private boolean[] itemEnabled;
  private int itemCount;
  private int menuParent;
  /**
   * Set when item 119 is activated, so that action -18 then highlights item 110 instead of 70.
   */
  private boolean fromLevelSelect;
  private int panelWidth;
  private int panelX;
  private int textPanelHeight;
  private static int bigLineHeight = 0;
  private static int lineHeight = 0;
  private static int panelHeight = 0;
  private static int panelY = 0;
  private static int previousPanelHeight = 0;
  private static int targetPanelHeight = 0;
  private static int textY = 0;
  private static int selectedPhrase = 0;
  /**
   * scrollTime grows in paint and, once past scrollDuration, the scroll ends with setState(1).
   */
  private int scrollTime;
  private int scrollDuration;
  /**
   * Queue of at most ten ids: the selection first, then its enabled siblings in previous-link
   * order.
   */
  private static int[] visibleItems = new int[10];
  private static int visibleCount = 0;
  /**
   * Set while a text page is shown, so that the closing resize also keeps the panel's bottom edge
   * fixed.
   */
  private boolean textPanelOpen;
  public static SpriteSheet secondarySprite = null;
  public static SpriteSheet panelSprite = null;
  /**
   * Highlighted peer in menu 138: 0 stands for the last peer and n for peer n-1; the row below
   * shows peer n.
   */
  private int peerIndex;
  /**
   * Logo top edge; 0 means not placed yet, and paint then computes the centred start.
   */
  private int logoY;
  private int frameCount;
  public static String creditsText = null;

  public MenuScreen(GameCanvas canvas) {
    this.menuNodes = new Hashtable();
    this.nameInput = new TextInput();
    this.itemIds = new int[32];
    this.itemTargets = new int[32];
    this.itemEnabled = new boolean[32];
    this.fromLevelSelect = false;
    // The panel is the view width less one eighth, centred horizontally.
    this.panelWidth = Game.viewWidth - Game.eighthWidth;
    this.panelX = Game.halfWidth - (this.panelWidth >> 1);
    // Text pages are at most 480 high less a quarter of the view, and 10 pixels less on screens
    // under 140 pixels.
    this.textPanelHeight = (Game.viewHeight > 480 ? 480 : Game.viewHeight) - Game.quarterHeight - (Game.screenHeight < 140 ? 10 : 0);
    this.scrollTime = 0;
    this.scrollDuration = 250;
    this.textPanelOpen = false;
    this.peerIndex = 1;
    this.logoY = 0;
    this.frameCount = 0;
    // World size in 1/1024 units, so the background particles are scattered over the whole screen.
    GameScreen.worldWidth = Game.screenWidth << 10;
    GameScreen.worldHeight = Game.screenHeight << 10;
    GameScreen.scatterParticles();
    this.fromLevelSelect = false;
    this.canvas = canvas;
    this.buildMenus();
    this.animating = false;
    // Starts with item 81 of the top-level menu (parent 68) highlighted.
    this.selectMenu(81);
    // Credits page text: the version from Game.statusText followed by fixed credit lines.
    creditsText = new StringBuffer().append("Robobombo\nv").append(Game.statusText).append("\n\nMOBILE VERSION\nmobile@studio.example\nstudio.example\n\nORIGINAL VERSION\nPat Holloway\nOriginal Studio\n\n\nPRODUCER\nJordan Hale\n\nLEAD PROGRAMMER \nCasey Lund\n\nPROGRAMMING\nRobin Vale\n\nLEAD DESIGNER\nRobin Vale\n\nART DIRECTOR\nMorgan Pike\n\nART \nTaylor Brook\nJamie Frost\nAvery Stone\n\nQA Analyst\nQuinn Marsh\nRiley Shaw\n\nPORTING \nDrew Hollis\nSydney Cole\n\nCOMPOSER\nKendall\nWest").toString();
    this.backImages = new Image[3];
    this.backImages[0] = Game.loadImage("BACK", 0);
    // bigLineHeight is read with the title font bank and lineHeight with the default bank, so the
    // bank is switched and restored in this order.
    Game.setBank(Game.BANK_FIRST);
    bigLineHeight = Game.letterAHeight;
    Game.setBank(Game.defaultBank);
    lineHeight = Game.letterAHeight;
    // The panel starts with room for the title only: two 18-pixel borders plus one title line,
    // centred 64 pixels below mid-screen.
    panelHeight = 36 + bigLineHeight;
    panelY = Game.halfHeight - (panelHeight >> 1) + 64;
    if (Game.screenHeight < 140) {
      panelY -= 10;
    }
    this.cursorTime = 0;
  }

  /**
   * Rebuilds every menu from save data. A target is either another item's id, whose menu is then
   * shown with that item highlighted, or a negative action code handled in onKeyPressed.
   */
  private void buildMenus() {
    this.fromLevelSelect = false;
    beginMenu(68);
    // First main entry: with saveData[5] zero it leads to item 70. Otherwise it leads to the
    // resume item 17 when saveData[4] is positive and saveData[6] zero, to stage list 119 when
    // saveData[5] exceeds 1, else to 70.
    if (Game.saveData[5] == 0) {
      addItem(81, 70, true);
    } else if (Game.saveData[6] == 0) {
      if (Game.saveData[4] > 0) {
        addItem(81, 17, true);
      } else if (Game.saveData[5] > 1) {
        addItem(81, 119, true);
      } else {
        addItem(81, 70, true);
      }
    } else {
      addItem(81, 119, true);
    }
    // Action -10 opens text page 5, -11 opens the credits (state 2) and -16 the high scores (state
    // 8); item 32 leads to the menu holding 68 and 129.
    addItem(39, -10, true);
    addItem(0, -11, true);
    addItem(76, 106, true);
    addItem(42, -16, true);
    addItem(32, 68, true);
    commitMenu();
    beginMenu(81);
    // Item 17 is only selectable with saveData[4] positive and saveData[6] zero; with saveData[4]
    // nonzero, items 67 and 119 first go to item 20 in menu 94.
    addItem(17, -15, Game.saveData[4] > 0 && Game.saveData[6] == 0);
    addItem(67, Game.saveData[4] == 0 ? 70 : 20, true);
    addItem(119, Game.saveData[4] == 0 ? 110 : 20, Game.saveData[5] > 1);
    commitMenu();
    beginMenu(119);
    // One entry per count in saveData[5], ids 110 upward; activating one selects stage id-110.
    for (int i = 0; i < Game.saveData[5]; i++) {
      addItem(i + 110, 70, true);
    }
    commitMenu();
    beginMenu(67);
    addItem(24, -12, true);
    addItem(70, -13, true);
    addItem(38, -14, true);
    commitMenu();
    beginMenu(94);
    addItem(20, 81, true);
    addItem(21, -18, true);
    commitMenu();
    beginMenu(76);
    addItem(106, 108, true);
    addItem(50, 44, true);
    // The peer entry and its menu 138 exist only when GameCanvas.zeeBridge is present.
    if (GameCanvas.zeeBridge != null) {
      addItem(133, 138, true);
    }
    commitMenu();
    beginMenu(106);
    // Actions -5 and -6 set saveData[1] and start or stop sound; -7 and -8 below set saveData[2].
    addItem(108, -5, true);
    addItem(107, -6, true);
    commitMenu();
    beginMenu(126);
    addItem(128, -7, true);
    addItem(127, -8, true);
    commitMenu();
    beginMenu(50);
    // Language ids 44 to 49 all use action -17, which loads language id-44.
    addItem(44, -17, true);
    addItem(45, -17, true);
    addItem(46, -17, true);
    addItem(47, -17, true);
    addItem(48, -17, true);
    addItem(49, -17, true);
    commitMenu();
    if (GameCanvas.zeeBridge != null) {
      beginMenu(138);
      addItem(138, -17, true);
      commitMenu();
    }
    beginMenu(32);
    // Item 68 returns to item 32 of the main menu; item 129 saves and exits.
    addItem(68, 32, true);
    addItem(129, -9, true);
    commitMenu();
  }

  /**
   * Starts staging a new menu under the given parent id; any items staged earlier are discarded.
   */
  private final void beginMenu(int parent) {
    this.menuParent = parent;
    this.itemCount = 0;
  }

  private final void addItem(int id, int target, boolean enabled) {
    this.itemIds[this.itemCount] = id;
    this.itemTargets[this.itemCount] = target;
    this.itemEnabled[this.itemCount] = enabled;
    this.itemCount++;
  }

  /**
   * Turns the staged items into nodes with wrap-around links. For items A, B, C, node A gets
   * previous C and next B, and a one-item menu links to itself. A later id with the same phrase
   * text replaces the earlier node.
   */
  private final void commitMenu() {
    for (int i = 0; i < this.itemCount; i++) {
      int id = this.itemIds[i];
      boolean enabled = this.itemEnabled[i];
      int target = this.itemTargets[i];
      int parent = this.menuParent;
      int previous = this.itemIds[i == 0 ? this.itemCount - 1 : i - 1];
      int next = this.itemIds[i == this.itemCount - 1 ? 0 : i + 1];
      // node layout: id, enabled, target, parent, previous, next
      this.menuNodes.put(Game.getPhrase(id), new int[]{id, enabled ? 1 : 0, target, parent, previous, next, 0});
    }
  }

  /**
   * Records the current panel height, sets targetPanelHeight for states 1, 2 and 5, and picks a
   * scroll duration. A resize animation starts only when the height must change and the new state
   * is neither 0 nor 8.
   */
  public final void setState(int newState) {
    previousPanelHeight = panelHeight;
    switch (newState) {
      case 0:
        this.animating = false;
        GameCanvas.pressedKeys = 0;
        break;
      case 1: {
        // At most six item rows fit: a title of 16, lines of 12 and four items give 36+16+48 =
        // 100.
        int rows = visibleCount > 6 ? 6 : visibleCount;
        targetPanelHeight = 36 + bigLineHeight + rows * lineHeight;
        // Only the end of an item scroll (states 3 and 4) moves the selection.
        if (this.state != 3 && this.state != 4) {
          break;
        }
        // a finished scroll moves the selection
        if (this.currentNode[0] != 138) {
          // State 3 follows previous links (index 4) and state 4 follows next links (index 5),
          // skipping disabled nodes.
          int[] node = this.getNode(this.currentNode[this.state == 3 ? 4 : 5]);
          while (node[1] == 0) {
            node = this.getNode(node[this.state == 3 ? 4 : 5]);
          }
          selectMenu(node[0]);
          break;
        }
        // In the peer list the scroll cycles peerIndex instead: up adds 1 and down adds length-1,
        // modulo the peer count. For example, 3 peers with index 0 scrolled down gives 2.
        if (GameCanvas.zeeBridge != null && !GameCanvas.zeeBridge.isSearching() && !GameCanvas.zeeBridge.isConnecting() && GameCanvas.zeeBridge.length() > 1) {
          this.peerIndex = (this.peerIndex + (this.state == 3 ? 1 : GameCanvas.zeeBridge.length() - 1)) % GameCanvas.zeeBridge.length();
        }
        break;
      }
      case 2:
        GameCanvas.pressedKeys = 0;
        Game.scrollPaused = false;
        Game.scrollText = creditsText;
        // The fixed-point scroll offset starts negative. For example, a title of 16 and a panel of
        // 200 give -148 << 10.
        Game.scrollOffset = (bigLineHeight + 36 - this.textPanelHeight) << 10;
        Game.scrollIcon = 3;
        targetPanelHeight = this.textPanelHeight;
        break;
      case 5:
        GameCanvas.pressedKeys = 0;
        Game.scrollPaused = false;
        Game.scrollText = Game.getPhrase(140);
        Game.scrollOffset = (bigLineHeight + 36 - this.textPanelHeight) << 10;
        Game.scrollIcon = 3;
        targetPanelHeight = this.textPanelHeight;
        break;
      case 7:
      case 8:
        GameCanvas.pressedKeys = 0;
        if (this.highScoreImage == null) {
          this.highScoreImage = Game.loadImage("HIGH", 0);
        }
        // The name is cleared for both name entry and the table.
        this.nameInput.setText("");
        break;
      default:
        break;
    }
    this.scrollTime = 0;
    // Re-entering the same state takes 250, an item scroll 200 and any other change 1000.
    if (this.state == newState) {
      this.scrollDuration = 250;
    } else if (newState == 3 || newState == 4) {
      this.scrollDuration = 200;
    } else {
      this.scrollDuration = 1000;
    }
    if (newState != 0 && previousPanelHeight != targetPanelHeight && newState != 8) {
      this.animating = true;
    }
    this.state = newState;
  }

  public final void release() {
    this.highScoreImage = null;
    Game.clearArray(this.backImages);
    Game.scrollText = null;
    System.gc();
  }

  /**
   * Key 128 acts as back, and 64 or FIRE as select.
   */
  public final void onKeyPressed(int key, int keyChar) {
    if (this.animating) {
      return;
    }
    switch (this.state) {
      case 0: {
        // Any key on the title prompt opens the menu.
        if (GameCanvas.pressedKeys != 0) {
          this.setState(1);
          return;
        }
        break;
      }
      case 1: {
        switch (key) {
          case GameCanvas.MOVE_DOWN:
          case GameCanvas.MOVE_UP: {
            this.setState(key == GameCanvas.MOVE_UP ? 3 : 4);
            break;
          }
          case 128: {
            if (this.currentNode[0] != 138) {
              if (this.currentNode[3] >= 0) {
                // Back from menu 94 shows menu 67, and back from menu 67 with saveData[5] zero
                // shows the main menu, instead of the plain parent.
                if (this.currentNode[3] == 94) {
                  selectMenu(67);
                  this.setState(this.state);
                  break;
                }
                if (this.currentNode[3] == 67 && Game.saveData[5] == 0) {
                  selectMenu(81);
                  this.setState(this.state);
                  break;
                }
                // Otherwise the parent item is highlighted, climbing further parents while it is
                // disabled. setState with the unchanged state then resizes the panel over 250.
                int[] node = this.getNode(this.currentNode[3]);
                while (node[1] == 0) {
                  node = this.getNode(node[3]);
                }
                selectMenu(node[0]);
                this.setState(this.state);
              }
              break;
            }
            // Back from the peer list highlights item 106, or its nearest enabled ancestor.
            int[] node = this.getNode(106);
            while (node[1] == 0) {
              node = this.getNode(node[3]);
            }
            selectMenu(node[0]);
            this.setState(this.state);
            break;
          }
          case GameCanvas.FIRE:
          case 64: {
            if (this.currentNode[0] != 138) {
              boolean done = false;
              int[] node = this.currentNode;
              // Follows targets: a non-negative target leads to that node, and a disabled node's
              // own target is followed in turn until an enabled node or an action code is reached.
              while (!done) {
                if (node[2] >= 0) {
                  // Ids 110 to 118 pick stage id-110; any other followed id clears the choice to
                  // -1.
                  Game.selectedStage = node[0] >= 110 && node[0] <= 118 ? node[0] - 110 : -1;
                  if (node[0] == 119) {
                    this.fromLevelSelect = true;
                  }
                  node = this.getNode(node[2]);
                  if (node[1] != 1) continue;
                  selectMenu(node[0]);
                  this.setState(this.state);
                  // Entering the peer list starts a search when none is running and no peer is
                  // known.
                  if (node[0] == 138 && GameCanvas.zeeBridge != null && !GameCanvas.zeeBridge.isSearching() && GameCanvas.zeeBridge.length() < 1) {
                    GameCanvas.zeeBridge.restartSearch();
                  }
                  done = true;
                  continue;
                }
                switch (node[2]) {
                  case -17: {
                    // Languages are numbered from id 44. Menus are rebuilt because node keys are
                    // phrase texts, and a simulated back press then leaves the language list.
                    Game.loadLanguage(node[0] - 44);
                    Game.writeSaveData();
                    this.menuNodes.clear();
                    this.buildMenus();
                    this.onKeyPressed(128, 0);
                    break;
                  }
                  case -10: {
                    this.setState(5);
                    break;
                  }
                  case -11: {
                    this.setState(2);
                    break;
                  }
                  case -18: {
                    if (this.fromLevelSelect) {
                      selectMenu(110);
                      this.setState(this.state);
                      break;
                    }
                    selectMenu(70);
                    this.setState(this.state);
                    break;
                  }
                  case -16: {
                    this.setState(8);
                    break;
                  }
                  case -512: {
                    ((int[]) this.menuNodes.get(Game.getPhrase(67)))[1] = 1;
                    break;
                  }
                  // -15 continues play with infinite lives. -12, -13 and -14 start game modes 0, 1
                  // and 2, with infinite lives only when no stage was chosen.
                  case -15: {
                    GameScreen.menuOpen = true;
                    Game.infiniteLives = true;
                    this.setState(6);
                    break;
                  }
                  case -12: {
                    GameScreen.menuOpen = true;
                    Game.infiniteLives = Game.selectedStage < 0;
                    Game.startNewGame(0);
                    this.setState(6);
                    break;
                  }
                  case -13: {
                    GameScreen.menuOpen = true;
                    Game.infiniteLives = Game.selectedStage < 0;
                    Game.startNewGame(1);
                    this.setState(6);
                    break;
                  }
                  case -14: {
                    GameScreen.menuOpen = true;
                    Game.infiniteLives = Game.selectedStage < 0;
                    Game.startNewGame(2);
                    this.setState(6);
                    break;
                  }
                  case -9: {
                    Game.writeSaveData();
                    this.canvas.exit();
                    break;
                  }
                  case -6: {
                    Game.saveData[1] = 0;
                    Game.writeSaveData();
                    Game.stopSound();
                    break;
                  }
                  case -5: {
                    Game.saveData[1] = 1;
                    Game.writeSaveData();
                    Game.queueSound(1, true);
                    break;
                  }
                  case -7: {
                    Game.saveData[2] = 1;
                    Game.writeSaveData();
                    break;
                  }
                  case -8: {
                    Game.saveData[2] = 0;
                    Game.writeSaveData();
                    break;
                  }
                }
                // Codes from -8 to -3 then highlight the node's parent id.
                if (node[2] >= -8 && node[2] <= -3) {
                  selectMenu(node[3]);
                  this.setState(this.state);
                }
                done = true;
              }
              // Opening the peer list resets the highlight to the first peer.
              if (this.currentNode[0] != 138) break;
              this.peerIndex = 1;
              break;
            }
            // peerIndex 0 maps to the last peer, matching what paint shows.
            if (GameCanvas.zeeBridge != null) {
              // index 0 selects the last peer, otherwise peerIndex - 1
              if (this.peerIndex == 0) {
                GameCanvas.zeeBridge.handleConnection(GameCanvas.zeeBridge.length() - 1);
                break;
              }
              GameCanvas.zeeBridge.handleConnection(this.peerIndex - 1);
              break;
            }
          }
        }
        break;
      }
      case 2:
      case 5: {
        // Only back closes a text page; otherwise a page ends when its scroll finishes in paint.
        if (key != 128) break;
        this.setState(1);
        break;
      }
      case 7: {
        // Characters go to nameInput, and a name longer than seven characters, or a back press,
        // loses its last one.
        this.nameInput.handleKey(keyChar);
        if (this.nameInput.getText().length() > 7 || GameCanvas.consumeKey(128)) {
          this.nameInput.removeLast();
        }
        // Confirms on 64 at any time, or on FIRE once the name has seven characters. Because of
        // short-circuit evaluation, FIRE is only consumed when 64 was not pressed.
        if (!GameCanvas.consumeKey(64) && (!GameCanvas.consumeKey(GameCanvas.FIRE) || this.nameInput.getText().length() <= 6)) break;
        // The score is recorded as a one-element array holding Game.kills.
        int[] scores = {Game.kills};
        Game.recordScore(this.nameInput.getText(), scores, false);
        this.setState(8);
        break;
      }
      case 8: {
        if (GameCanvas.consumeKey(64)) {
          this.setState(1);
          break;
        }
        break;
      }
    }
  }

  /**
   * Appends an id to the queue; when ten are already held, the id is dropped and false is
   * returned.
   */
  private static final boolean pushVisible(int id) {
    if (visibleCount < 10) {
      visibleItems[visibleCount] = id;
      visibleCount += 1;
      return true;
    }
    return false;
  }

  /**
   * Removes and returns the head, shifting the rest down and marking the freed slot -1; an empty
   * queue returns -1.
   */
  private static final int popVisible() {
    if (visibleCount > 0) {
      int first = visibleItems[0];
      visibleCount -= 1;
      for (int i = 0; i < visibleCount; i++) {
        visibleItems[i] = visibleItems[i + 1];
      }
      visibleItems[visibleCount] = -1;
      return first;
    }
    return -1;
  }

  /**
   * Draws one frame and moves the menu on. The resize animation, text scrolling and item scroll
   * timing all advance here by delta, and state 6 is handed to the canvas from here.
   */
  public final void paint(Graphics graphics, int delta) {
    Game.resetClip();
    // give up a peer search after a minute
    if (GameCanvas.zeeBridge != null && GameCanvas.zeeBridge.isSearching() && System.currentTimeMillis() > GameCanvas.zeeStartTime + 60000L) {
      GameCanvas.zeeBridge.cancelSearch();
    }
    menuPanel: {
      // Background, logo and menu panel are drawn in every state except 7 and 8, which draw their
      // own screens below.
      if (this.state == 0 || this.state == 1 || this.state == 6 || this.state == 2 || this.state == 5 || this.state == 3 || this.state == 4) {
        Game.fillBackground(0);
        if (GameScreen.smokeSprite == null) {
          GameScreen.smokeSprite = new SpriteSheet(GameScreen.spriteNames[38]);
        }
        GameScreen.drawBubbles(graphics);
        GameScreen.updateParticles();
        if (this.logoY == 0) {
          this.logoY = Game.halfHeight - (this.backImages[0].getHeight() >> 1) - Game.letterAHeight;
        }
        int logoOffset = 0;
        if (Game.screenHeight < 140) {
          logoOffset = 10;
        }
        graphics.drawImage(this.backImages[0], Game.halfWidth - (this.backImages[0].getWidth() >> 1), this.logoY - logoOffset, 0);
        ++this.frameCount;
        if (this.state == 0) {
          // The logo moves an eighth of the remaining distance each frame. In menu states it heads
          // for y 16, so 80 becomes 72.
          this.logoY += Game.halfHeight - (this.backImages[0].getHeight() >> 1) - Game.letterAHeight - this.logoY >> 3;
          Game.setBank(Game.defaultBank);
          // blinking prompt
          if ((this.frameCount & 0x3F) < 32) {
            // Shown for 32 frames out of every 64.
            Game.drawPhrase(85, Game.halfWidth, (Game.viewHeight >> 1) + (Game.letterAHeight << 1) + 32, 1);
          }
        } else {
          this.logoY += 16 - this.logoY >> 3;
          drawPanel(panelSprite, this.panelX, panelY, this.panelWidth, panelHeight);
          Game.setBank(Game.BANK_FIRST);
          // Menu 94 shows its parent phrase in the default font. Menu states otherwise show the
          // parent item's phrase, or phrase 63 at the top level, and pages show 19, 39 or 72.
          if (this.currentNode[3] == 94) {
            Game.setBank(Game.defaultBank);
            Game.drawText(Game.getPhrase(94), this.panelX + 18, panelY + 18 - 5, 0);
          } else {
            int title = this.state == 1 || this.state == 3 || this.state == 4 || this.state == 6 ? (this.currentNode[3] == 68 ? 63 : this.getNode(this.currentNode[3])[0]) : (this.state == 2 ? 19 : (this.state == 5 ? 39 : 72));
            Game.drawPhrase(title, this.panelX + 18, panelY + 18 - 5, 0);
          }
          if (this.animating) {
            // Each frame the height closes a quarter of the gap and snaps when within 5. For
            // example, 50 toward 110 goes 65, 76, 84.
            int height = panelHeight + (targetPanelHeight - panelHeight >> 2);
            if (Math.abs(height - targetPanelHeight) <= 5) {
              height = targetPanelHeight;
            }
            panelHeight = height;
            if (this.state == 2 || this.state == 5 || this.textPanelOpen) {
              // text panels grow upwards from a fixed bottom edge
              int fullHeight = 36 + bigLineHeight + 6 * lineHeight;
              // The bottom edge stays where a full six-row menu panel would end.
              int bottom = Game.halfHeight + (fullHeight >> 1) + 64;
              panelY = bottom - panelHeight;
              if (Game.screenHeight < 140) {
                panelY -= 10;
              }
            } else {
              panelY = Game.halfHeight - (panelHeight >> 1) + 64;
              if (Game.screenHeight < 140) {
                panelY -= 10;
              }
            }
            // Reaching the target ends the animation, and with it the blocking of keys.
            if (panelHeight == targetPanelHeight) {
              this.textPanelOpen = false;
              this.animating = false;
            }
          } else {
            Game.setBank(Game.defaultBank);
            switch (this.state) {
              case 1:
              case 6: {
                break;
              }
              case 2:
              case 5: {
                this.textPanelOpen = true;
                // The text is clipped to the panel interior below the title. When drawWrappedText
                // reports its end, the page closes to state 1, and the labelled break skips item
                // drawing.
                int left = this.panelX + 18;
                int top = panelY + 18 + bigLineHeight;
                int width = this.panelWidth - 36;
                int height = panelHeight - 36 - bigLineHeight;
                Game.updateScroll(delta);
                graphics.setClip(left, top, width, height);
                if (Game.drawWrappedText(Game.scrollText, left, top, width, height, Game.scrollOffset >> 10, 4)) {
                  this.setState(1);
                }
                break menuPanel;
              }
              case 3:
              case 4: {
                // scrollTime grows by four times delta, so a 200 scroll ends once delta has summed
                // past 50.
                this.scrollTime += delta << 2;
                if (this.scrollTime > this.scrollDuration) {
                  this.setState(1);
                }
                break;
              }
              default: {
                break menuPanel;
              }
            }
            // The selected row sits mid-panel below the title, raised a full letter height for an
            // even count and half for an odd one.
            textY = panelY + (panelHeight + bigLineHeight >> 1) - ((visibleCount & 1) == 0 ? Game.letterAHeight : (Game.letterAHeight >> 1));
            if (this.state != 1 && this.state != 6) {
              Game.setFrame(0);
              // During a scroll the rows slide by up to one letter height, down for state 3 and up
              // for state 4. For example, a height of 12 halfway through gives 6 pixels.
              textY += Game.letterAHeight * this.scrollTime / this.scrollDuration * (this.state == 3 ? 1 : -1);
            } else {
              // Frame 1 marks the selection as idle and highlighted.
              Game.setFrame(1);
            }
            graphics.setClip(this.panelX + 18, panelY + 18 + bigLineHeight, this.panelWidth - 36, panelHeight - 36 - bigLineHeight);
            int phrase = popVisible();
            boolean shifted = false;
            // With more than four ids left after the selection, the list is drawn 6 pixels lower;
            // the shift is undone further down.
            if (visibleCount > 4) {
              graphics.translate(0, 6);
              shifted = true;
            }
            selectedPhrase = phrase;
            if (phrase != 138) {
              Game.drawText(Game.getPhrase(phrase), this.panelX + 18, textY, 4);
              Game.setFrame(0);
              // With n ids left, n>>1 previous siblings are drawn above the selection. The rest
              // are drawn at their remaining count plus one row below, so the last one popped, the
              // next sibling, sits directly under the selection.
              int above = (visibleCount >> 1) + (visibleCount <= 1 ? 0 : 1);
              int rowHeight = Game.letterAHeight;
              for (int row = 1; row < above; ++row) {
                phrase = popVisible();
                Game.drawText(Game.getPhrase(phrase), this.panelX + 18, textY - row * rowHeight, 4);
              }
              if (phrase != -1 && this.state == 4) {
                Game.drawText(Game.getPhrase(phrase), this.panelX + 18, textY + (visibleCount + 1) * rowHeight, 4);
              }
              do {
                Game.drawText(Game.getPhrase(phrase), this.panelX + 18, textY + (visibleCount + 1) * rowHeight, 4);
              } while ((phrase = popVisible()) != -1);
            } else if (GameCanvas.zeeBridge != null) {
              if (GameCanvas.zeeBridge.isSearching()) {
                Game.drawText(Game.getPhrase(137), this.panelX + 18, textY, 4);
              } else if (GameCanvas.zeeBridge.length() < 1) {
                Game.drawText(Game.getPhrase(136), this.panelX + 18, textY, 4);
              } else if (GameCanvas.zeeBridge.isConnecting()) {
                Game.drawText(Game.getPhrase(135), this.panelX + 18, textY, 4);
              } else {
                if (this.peerIndex == 0) {
                  Game.drawText(new StringBuffer().append(GameCanvas.zeeBridge.getName(GameCanvas.zeeBridge.length() - 1)).append(GameCanvas.zeeBridge.isConnected() && GameCanvas.zeeBridge.isControlInstance(GameCanvas.zeeBridge.length() - 1) ? new StringBuffer().append(" ").append(Game.getPhrase(134)).toString() : "").toString(), this.panelX + 18, textY, 4);
                } else {
                  Game.drawText(new StringBuffer().append(GameCanvas.zeeBridge.getName(this.peerIndex - 1)).append(GameCanvas.zeeBridge.isConnected() && GameCanvas.zeeBridge.isControlInstance(this.peerIndex - 1) ? new StringBuffer().append(" ").append(Game.getPhrase(134)).toString() : "").toString(), this.panelX + 18, textY, 4);
                }
                Game.setFrame(0);
                if (this.peerIndex < GameCanvas.zeeBridge.length()) {
                  Game.drawText(new StringBuffer().append(GameCanvas.zeeBridge.getName(this.peerIndex)).append(GameCanvas.zeeBridge.isConnected() && GameCanvas.zeeBridge.isControlInstance(this.peerIndex) ? new StringBuffer().append(" ").append(Game.getPhrase(134)).toString() : "").toString(), this.panelX + 18, textY + (Game.letterAHeight << 1), 4);
                }
              }
            }
            // The cursor is drawn only in the idle state, and in the peer list only when peers are
            // listed and nothing is pending.
            if ((GameCanvas.zeeBridge == null || phrase != 138 || !GameCanvas.zeeBridge.isSearching() && !GameCanvas.zeeBridge.isConnecting() && GameCanvas.zeeBridge.length() > 0) && this.state == 1) {
              int cursorOffset;
              if (phrase != 138) {
                // The cursor sits four letter widths right of the text, bobbing sideways by
                // sin(cursorTime)*5 >> 10.
                cursorOffset = Game.measureText(Game.getPhrase(selectedPhrase)) + (Game.letterAWidth << 2);
              } else if (this.peerIndex == 0) {
                cursorOffset = Game.measureText(new StringBuffer().append(GameCanvas.zeeBridge.getName(GameCanvas.zeeBridge.length() - 1)).append(GameCanvas.zeeBridge.isConnected() && GameCanvas.zeeBridge.isControlInstance(GameCanvas.zeeBridge.length() - 1) ? new StringBuffer().append(" ").append(Game.getPhrase(134)).toString() : "").toString()) + (Game.letterAWidth << 2);
              } else {
                cursorOffset = Game.measureText(new StringBuffer().append(GameCanvas.zeeBridge.getName(this.peerIndex - 1)).append(GameCanvas.zeeBridge.isConnected() && GameCanvas.zeeBridge.isControlInstance(this.peerIndex - 1) ? new StringBuffer().append(" ").append(Game.getPhrase(134)).toString() : "").toString()) + (Game.letterAWidth << 2);
              }
              this.cursorTime += delta;
              panelSprite.drawFrame(graphics, this.panelX + 18 + cursorOffset + (Game.sin(this.cursorTime) * 5 >> 10), textY + 4, 0, 0);
            }
            if (shifted) {
              graphics.translate(0, -6);
            }
            Game.setFrame(0);
            // Drawing emptied the queue, so it is refilled for the next frame.
            refreshVisibleItems();
          }
        }
      }
    }
    switch (this.state) {
      case 1:
      case 3:
      case 4:
        break;
      case 2:
      case 5:
        GameCanvas.drawHud(graphics, Game.scrollIcon, 4);
        return;
      case 6:
        // Hands over to canvas state 16 and then falls into the default return.
        GameScreen.previousStage = -1;
        this.canvas.setState(16);
      default:
        return;
      case 7: {
        int rowHeight = Game.letterAHeight;
        rowHeight -= 2;
        graphics.drawImage(this.highScoreImage, 0, 0, 0);
        // The name entry panel is seven rows high, starting one eighth down the screen.
        drawPanel(panelSprite, 16, Game.eighthHeight, Game.screenWidth - 32, rowHeight * 7);
        Game.setBank(Game.BANK_FIRST);
        int titleY = Game.eighthHeight + (rowHeight >> 1) + 3;
        Game.drawText(Game.getPhrase(41), Game.halfWidth, titleY, 1);
        int scoreY = titleY + (rowHeight + 3);
        Game.drawText(new StringBuffer().append("").append(Game.kills).toString(), Game.halfWidth, scoreY, 1);
        Game.setFrame(0);
        Game.setBank(Game.defaultBank);
        int promptY = scoreY + (rowHeight + 3);
        Game.drawText(Game.getPhrase(30), Game.halfWidth, promptY, 1);
        Game.setFrame(1);
        int inputY = promptY + (rowHeight + 5);
        Game.resetClip();
        graphics.setColor(0x2040);
        // The input box is nine letter widths wide and centred.
        graphics.fillRect(Game.halfWidth - (Game.letterAWidth * 9 >> 1), inputY, Game.letterAWidth * 9, rowHeight + 2);
        graphics.setColor(0x205075);
        graphics.drawRect(Game.halfWidth - (Game.letterAWidth * 9 >> 1), inputY, Game.letterAWidth * 9, rowHeight + 2);
        Game.drawText(this.nameInput.getText(), Game.halfWidth, inputY + 2, 1);
        this.nameInput.update(System.currentTimeMillis());
        String text = this.nameInput.getText();
        int cursorX = Game.halfWidth;
        // Because the text is centred, the cursor sits half the text width right of centre.
        // Outside tap state 1, the last character is left out of that width and the cursor moves 2
        // pixels left.
        if (this.nameInput.getTapState() == 1 || this.nameInput.getText().length() == 0) {
          cursorX += Game.measureText(text) >> 1;
        } else {
          cursorX += (Game.measureText(text.substring(0, text.length() - 1)) >> 1) - 2;
        }
        // The cursor shows in the part of each 512 ms cycle past 200 ms, and hides at seven
        // characters during tap state 1.
        if ((System.currentTimeMillis() & 0x1FFL) > 200L && (this.nameInput.getTapState() != 1 || text.length() < 7)) {
          Game.resetClip();
          graphics.setColor(0xFFFFFF);
          graphics.fillRect(cursorX, inputY + Game.letterAHeight, Game.letterAWidth, 2);
          break;
        }
        break;
      }
      case 8: {
        int rowHeight = Game.letterAHeight;
        rowHeight -= 2;
        graphics.drawImage(this.highScoreImage, 0, 0, 0);
        GameCanvas.drawHud(graphics, 5, -1);
        Game.setBank(Game.BANK_FIRST);
        int titleY = rowHeight << 1;
        // Short screens raise the title and header by 23 pixels.
        Game.drawText(Game.getPhrase(42), Game.halfWidth, titleY - (Game.screenHeight < 140 ? 23 : 0), 1);
        drawPanel(panelSprite, 16, Game.eighthHeight, Game.screenWidth - 32, Game.screenHeight - (Game.eighthHeight << 1));
        Game.setBank(Game.defaultBank);
        Game.setFrame(1);
        int headerY = Game.eighthHeight + (rowHeight >> 1) + 3 - (Game.screenHeight < 140 ? 23 : 0);
        int left = 16 + Game.letterAWidth;
        int right = Game.screenWidth - 16 - Game.letterAWidth;
        Game.drawText(Game.getPhrase(66), left, headerY, 0);
        Game.drawText(Game.getPhrase(95), right, headerY, 2);
        Game.setFrame(0);
        int rowY = headerY + ((Game.screenHeight < 128 ? 2 : rowHeight) + 1);
        // Six rows, with names left-aligned and scores right-aligned.
        for (int i = 0; i < 6; ++i) {
          rowY += rowHeight + 1;
          Game.drawText(Game.highScores[i][0], left, rowY, 0);
          Game.drawText(Game.highScores[i][1], right, rowY, 2);
        }
        return;
      }
    }
    GameCanvas.drawHud(graphics, 5, 4);
  }

  /**
   * Highlights node id and refills the visible queue; an id without a node keeps the current
   * selection and returns false.
   */
  private final boolean selectMenu(int id) {
    int[] node;
    if ((node = this.getNode(id)) != null) {
      this.currentNode = node;
      refreshVisibleItems();
      return true;
    }
    return false;
  }

  /**
   * Queues the selection, then walks previous links round the ring, adding enabled nodes until it
   * returns to the selection or meets -1. Ids beyond ten are dropped by pushVisible.
   */
  private final void refreshVisibleItems() {
    for (int i = 0; i < 10; i++) {
      visibleItems[i] = -1;
    }
    visibleCount = 0;
    pushVisible(this.currentNode[0]);
    int id = this.currentNode[4];
    this.getNode(id);
    int[] node = null;
    do {
      if ((node = this.getNode(id))[1] == 1) {
        pushVisible(id);
      }
    } while ((id = node[4]) != this.currentNode[0] && id != -1);
  }

  /**
   * Looks a node up by the current phrase text of id; an id that was never committed gives null.
   */
  private final int[] getNode(int id) {
    return (int[])this.menuNodes.get(Game.getPhrase(id));
  }

  /**
   * Draws into GameCanvas.currentGraphics. Corner frames 0 to 3 are 18 pixels square, edges are
   * tiled from frames 4 to 7, and the interior is filled last, inset 4 pixels from each side.
   */
  public static final void drawPanelFrame(SpriteSheet sprite, int x, int y, int width, int height) {
    Graphics gc = GameCanvas.currentGraphics;
    sprite.drawFrame(gc, x, y, 0);
    sprite.drawFrame(gc, x + width - 18, y, 1);
    sprite.drawFrame(gc, x, y + height - 18, 2);
    sprite.drawFrame(gc, x + width - 18, y + height - 18, 3);
    Game.drawTiled(x + 18, y, width - 36, 18, sprite, 4);
    Game.drawTiled(x + 18, y + height - 18, width - 36, 18, sprite, 5);
    Game.drawTiled(x, y + 18, 18, height - 36, sprite, 6);
    Game.drawTiled(x + width - 18, y + 18, 18, height - 36, sprite, 7);
    gc.setColor(0x242536);
    gc.fillRect(x + 4, y + 18, width - 8, height - 36);
  }

  public static final void drawPanel(SpriteSheet sprite, int x, int y, int width, int height) {
    MenuScreen.drawPanelFrame(sprite, x, y, width, height);
  }
}
