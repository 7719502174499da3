/*
 * Draws and drives the front-end screens of a small J2ME game on a fixed 128x160 area: splash and
 * loading bar, sound prompt, intro, main and pause menus, score tables, scrolling text pages and
 * level cards. The static state field holds the current screen id; paint switches on it to draw,
 * and some states only redirect, either by assigning state or by starting a GameThread and handing
 * the display to the game canvas. keyPressed and handleSelect turn keys into moves of cursor,
 * pageIndex or scrollOffset, or into setScreen calls. setScreen clears the fields the outgoing
 * screen used, then fills in the layout and texts the incoming one needs, so those fields only
 * hold values while their screen is current. The constructor also loads images and three MIDI
 * players whose volume follows the shared sound settings.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas {

  /**
   * Owning application; gives access to the font renderer, sound settings, score board, game
   * canvas, display and game thread.
   */
  private KaInit game;
  /**
   * Loading-bar geometry for state 0, set by setScreen(0) and zeroed when that screen is left.
   */
  int barMaxWidth;
  private int barHeight;
  private int barX;
  private int barY;
  /**
   * Soft-key label x positions; the matching labels are leftSoftKey and rightSoftKey.
   */
  private int leftSoftX;
  private int rightSoftX;
  /**
   * Top-left origin and row spacing for the item lists drawn by drawItems, drawSelectableItems and
   * drawScrollList.
   */
  private int menuX;
  private int menuY;
  private int menuSpacing;
  private int titleY;
  private int rowTextOffset;

  /**
   * Current screen id, static and so shared by every instance; it is read and written by paint,
   * keyPressed, handleSelect and setScreen.
   */
  static int state;
  /**
   * Index into items of the highlighted row on the main menu (state 3) and the pause menu (state
   * 4).
   */
  private int cursor;
  private String leftSoftKey;
  private String rightSoftKey;
  private String title;
  private Image soundImage;
  private Image logoImage;
  private Image introImage;
  private Image[] levelImages;
  private Image menuImage;
  private Image buttonLightImage;
  private Image buttonDarkImage;
  private Image buttonSelectedImage;
  private Image volumeOffImage;
  private Image volumeOnImage;
  private Image levelBgImage;
  private Image levelTitleImage;
  /**
   * Text lines of the current menu or text page; null between screens, so code that reads
   * items.length only runs while a screen that sets it is current.
   */
  private String[] items;
  /**
   * Table geometry for the score screens 13 and 20: origin, row height, width and the text offset
   * inside a row.
   */
  private int listX;
  private int listY;
  private int rowHeight;
  private int listWidth;

  /**
   * First-column texts of the score tables; for state 20 setScreen does not fill it, so it must be
   * assigned from outside before that screen is painted.
   */
  String[] rowLabels;
  private String[] rowValues;

  /**
   * Filled width of the loading bar, from 0 up to barMaxWidth, set from outside while state 0 is
   * shown.
   */
  int barFillWidth;
  /**
   * Index of the first rowLabels entry shown on the global scorecard; kept between 0 and
   * rowLabels.length - 5 by the key handler.
   */
  private int scrollOffset;
  /**
   * Heading drawn above the global scorecard rows when not null.
   */
  String nameText;

  /**
   * Each MIDI player keeps the stream it was created from; the intro player is background music
   * and is started or stopped by setMusicPlaying.
   */
  private Player introPlayer;
  private InputStream introStream;
  Player oinkPlayer;
  private InputStream oinkStream;
  Player shootPlayer;
  private InputStream shootStream;
  private VolumeControl introVolume;
  VolumeControl oinkVolume;
  VolumeControl shootVolume;
  /**
   * Paging state for drawScrollList: pageIndex is 1-based and is clamped to 1..pageCount each time
   * a list is drawn.
   */
  private int pageCount;
  private int pageIndex;

  /**
   * Sets up the first screen before creating sound players, so the splash and loading bar can show
   * even if sound setup throws.
   */
  public GameCanvas(KaInit app) {
    this.barFillWidth = 0;
    this.cursor = 0;
    this.items = null;
    this.game = app;
    // State is reset before setScreen(0), so the cleanup step in setScreen runs for screen 0 and
    // the bar fields are then filled for it.
    state = 0;
    soundImage = ImageHelper.loadImage("/soundImg.png");
    logoImage = ImageHelper.loadImage("/fuguLogo.png");
    introImage = ImageHelper.loadImage("/intro.png");
    loadImages();
    setScreen(0);
    try {
      this.introStream = getClass().getResourceAsStream("intro.mid");
      this.introPlayer = Manager.createPlayer(introStream, "audio/midi");
      this.oinkStream = getClass().getResourceAsStream("oink.mid");
      this.oinkPlayer = Manager.createPlayer(oinkStream, "audio/midi");
      this.shootStream = getClass().getResourceAsStream("shoot.mid");
      this.shootPlayer = Manager.createPlayer(shootStream, "audio/midi");

      // Players are realized up front so their VolumeControl can be fetched right away; getControl
      // may return null if the device offers no such control.
      introPlayer.realize();
      oinkPlayer.realize();
      shootPlayer.realize();

      introVolume = (VolumeControl) introPlayer.getControl("VolumeControl");
      oinkVolume = (VolumeControl) oinkPlayer.getControl("VolumeControl");
      shootVolume = (VolumeControl) shootPlayer.getControl("VolumeControl");
    } catch (IOException e) {
      e.printStackTrace();
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }

  /**
   * Every branch returns, except -3, which falls through into 32, so each paint draws or acts for
   * exactly one state.
   */
  public final void paint(Graphics g) {
    int limitWidth = 128;
    int limitHeight = 160;
    // Drawing is clipped to a fixed 128x160 area whatever the real canvas size is.
    g.setClip(0, 0, limitWidth, limitHeight);
    switch (state) {
      // Leaving the intro: the splash images are dropped, since no later state draws them.
      case -3: {
        soundImage = null;
        logoImage = null;
        introImage = null;
      }
      // falls through to the main menu
      case 32: {
        // Both -3 and 32 only switch to the main menu with the first entry highlighted; the menu
        // is drawn on a later paint.
        setScreen(3);
        cursor = 0;
        return;
      }
      case 0: {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, limitWidth, limitHeight);
        ImageHelper.drawImage(g, logoImage, limitWidth / 2,
                         limitHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Red background bar with a black fill over it; with barMaxWidth 100 and barFillWidth 50
        // the left half, x 14 to 64, shows black.
        g.setColor(0xFF0000);
        g.fillRect(barX, barY, barMaxWidth, barHeight);
        g.setColor(0x000000);
        g.fillRect(barX, barY, barFillWidth, barHeight);
        return;
      }
      case 1: {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, limitWidth, limitHeight);
        ImageHelper.drawImage(g, soundImage, limitWidth / 2,
                         limitHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0x000000);
        // Black strip across the bottom 20 pixels holds the Yes/No soft-key labels for the sound
        // prompt.
        g.fillRect(0, limitHeight - 20, limitWidth, 20);
        game.fontRenderer.setStyle(0);
        game.fontRenderer.drawText(g, rightSoftKey, rightSoftX, limitHeight - 15,
                           Graphics.TOP | Graphics.HCENTER, 1);
        game.fontRenderer.drawText(g, leftSoftKey, leftSoftX, limitHeight - 15,
                           Graphics.TOP | Graphics.HCENTER, 1);
        return;
      }
      case 2: {
        // Once the intro image is gone, this screen switches to -3 instead of drawing, which leads
        // on to the main menu.
        if (introImage != null) {
          ImageHelper.drawImage(g, introImage, limitWidth / 2,
                           limitHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
          state = -3;
          cursor = 0;
        }
        return;
      }
      case 3: {
        // Called on every paint of the main menu, so changes to soundOn or volume made on this
        // screen reach the music player at the next draw.
        setMusicPlaying(game.soundSettings.soundOn);
        ImageHelper.drawImage(g, menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawSelectableItems(g, menuX, menuY, menuSpacing, cursor, Graphics.TOP | Graphics.LEFT);
        // The volume gauge is only drawn while sound is on; it sits beside the third menu row, the
        // sound entry.
        if (game.soundSettings.soundOn) {
          ImageHelper.drawImage(g, volumeOffImage, menuX + 69 - 5,
                           menuY + 2 * menuSpacing + 2 - 5, Graphics.TOP | Graphics.LEFT);
          // the clip width shows as much of the full bar as the volume level
          g.setClip(menuX + 78, menuY + 2 * menuSpacing + 3 - 5,
                    5 * game.soundSettings.volume, 15);
          ImageHelper.drawImage(g, volumeOnImage, menuX + 78 - 5,
                           menuY + 2 * menuSpacing + 3 - 5, Graphics.TOP | Graphics.LEFT);
          // The full clip is restored so later drawing is not cut to the gauge.
          g.setClip(0, 0, limitWidth, limitHeight);
        }
        return;
      }
      case 4: {
        ImageHelper.drawImage(g, menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawSelectableItems(g, menuX, menuY, menuSpacing, cursor, Graphics.TOP | Graphics.LEFT);
        return;
      }
      case 10: {
        // A suspended game is resumed at once with GameThread mode 23; otherwise a level card is
        // drawn and FIRE starts the level through handleSelect.
        if (game.canvas.suspended) {
          this.game.gameThread = new GameThread(this.game, 23);
          this.game.gameThread.start();
          // Every hand-over to the game follows the same steps: new GameThread with a mode, start
          // it, set the main loop state to 2, then show the game canvas.
          this.game.mainLoop.state = 2;
          this.game.display.setCurrent(this.game.canvas);
        } else {
          ImageHelper.drawImage(g, levelBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.setColor(0xFFFFFF);
          g.fillRect(8, 28, 104, 101);
          g.setColor(0x000000);
          g.fillRect(12, 32, 96, 93);
          ImageHelper.drawImage(g, levelTitleImage, limitWidth / 2,
                           38 + 4, Graphics.TOP | Graphics.HCENTER);
          ImageHelper.drawImage(g, levelImages[1], limitWidth / 2,
                           75, Graphics.TOP | Graphics.HCENTER);
        }
        return;
      }
      case 11: {
        // Reached from main-menu entry 1 through setScreen(11); it starts GameThread mode 21
        // without drawing anything.
        this.game.gameThread = new GameThread(this.game, 21);
        this.game.gameThread.start();
        this.game.mainLoop.state = 2;
        this.game.display.setCurrent(this.game.canvas);
        return;
      }
      case 13: {
        g.setColor(0x000000);
        g.fillRect(0, 0, limitWidth, limitHeight);
        game.fontRenderer.setStyle(0);
        game.fontRenderer.drawText(g, title, limitWidth / 2, titleY,
                           Graphics.TOP | Graphics.HCENTER, 1);
        // Stripes are drawn before the table so the header fill and text of drawLocalScorecard
        // land on top of them.
        drawRowStripes(g);
        drawLocalScorecard(g);
        game.fontRenderer.drawText(g, rightSoftKey, rightSoftX, 80,
                           Graphics.TOP | Graphics.LEFT, 1);
        return;
      }
      case 20: {
        g.setColor(0x000000);
        g.fillRect(0, 0, limitWidth, limitHeight);
        game.fontRenderer.setStyle(0);
        game.fontRenderer.drawText(g, title, limitWidth / 2, titleY,
                           Graphics.TOP | Graphics.HCENTER, 1);
        drawRowStripes(g);
        drawGlobalScorecard(g);
        game.fontRenderer.drawText(g, rightSoftKey, rightSoftX, 80,
                           Graphics.TOP | Graphics.LEFT, 1);
        return;
      }
      case 14: {
        g.setColor(0x000000);
        g.fillRect(0, 0, limitWidth, limitHeight);
        drawItems(g, menuX, menuY, menuSpacing, Graphics.TOP | Graphics.LEFT);
        game.fontRenderer.setStyle(0);
        game.fontRenderer.drawText(g, leftSoftKey, leftSoftX, limitHeight - 20,
                           Graphics.TOP | Graphics.HCENTER, 1);
        game.fontRenderer.drawText(g, rightSoftKey, rightSoftX, limitHeight - 20,
                           Graphics.TOP | Graphics.LEFT, 1);
        game.fontRenderer.drawText(g, title, limitWidth / 2, titleY,
                           Graphics.TOP | Graphics.HCENTER, 1);
        return;
      }
      case 15: {
        ImageHelper.drawImage(g, menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        game.fontRenderer.setStyle(0);
        game.fontRenderer.drawText(g, title, limitWidth / 2, titleY,
                           Graphics.TOP | Graphics.HCENTER, 1);
        drawScrollList(g, items, limitWidth / 2, menuY, 8, menuSpacing, 0);
        return;
      }
      // Main-menu Exit (16) and pause-menu Exit (33) stop the music, then destroy and end the
      // application.
      case 16:
      case 33: {
        setMusicPlaying(false);
        this.game.destroyApp(false);
        this.game.notifyDestroyed();
        return;
      }
      case 25: {
        ImageHelper.drawImage(g, levelBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        g.fillRect(8, 28, 104, 101);
        g.setColor(0x000000);
        g.fillRect(12, 32, 96, 93);
        ImageHelper.drawImage(g, levelTitleImage, limitWidth / 2,
                         38 + 4, Graphics.TOP | Graphics.HCENTER);
        // The level card shows the image for the canvas stage, so stage must lie in 0..20 to index
        // the 21 images.
        ImageHelper.drawImage(g, levelImages[game.canvas.stage], limitWidth / 2,
                         75, Graphics.TOP | Graphics.HCENTER);
        return;
      }
      // Pause-menu Continue: goes back to the level screen; suspended is left as it is, so a
      // suspended game resumes there on the next paint.
      case 30: {
        state = 10;
        return;
      }
      // Pause-menu New Game: clearing suspended makes the level screen show a fresh level card
      // instead of resuming.
      case 31: {
        this.game.canvas.suspended = false;
        state = 10;
        return;
      }
      case 40: {
        g.setColor(0x000000);
        g.fillRect(0, 0, limitWidth, limitHeight);
        drawItems(g, menuX, menuY, menuSpacing, Graphics.TOP | Graphics.LEFT);
        game.fontRenderer.setStyle(0);
        game.fontRenderer.drawText(g, leftSoftKey, leftSoftX, limitHeight - 20,
                           Graphics.TOP | Graphics.HCENTER, 1);
        game.fontRenderer.drawText(g, rightSoftKey, rightSoftX, limitHeight - 20,
                           Graphics.TOP | Graphics.LEFT, 1);
        return;
      }
      case 41: {
        g.setColor(0x000000);
        g.fillRect(0, 0, limitWidth, limitHeight);
        game.fontRenderer.setStyle(0);
        // The left soft key (Play Again or Next Level) is only offered while stage is below 21,
        // matching the check in keyPressed.
        if (game.canvas.stage < 21) {
          game.fontRenderer.drawText(g, leftSoftKey, leftSoftX, limitHeight / 2 + 15,
                             Graphics.TOP | Graphics.HCENTER, 1);
        }
        game.fontRenderer.drawText(g, rightSoftKey, rightSoftX, limitHeight / 2,
                           Graphics.TOP | Graphics.LEFT, 1);
        return;
      }
      case 100: {
        ImageHelper.drawImage(g, menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Story text, paged eight lines at a time; with 20 lines there are three pages.
        drawScrollList(g, items, limitWidth / 2, 20, 8, 13, 0);
        return;
      }
    }
  }

  /**
   * Starts the intro player and sets its level to 20 times the 0..5 volume, so 0..100; any
   * exception is swallowed so the menu keeps drawing.
   */
  private void setMusicPlaying(boolean play) {
    try {
      if (play) {
        introPlayer.start();
        introVolume.setLevel(20 * game.soundSettings.volume);
      }
      else {
        introPlayer.stop();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Game actions are handled first and each of their branches returns; only keys with no matching
   * game action reach the raw key-code switch below.
   */
  public final void keyPressed(int keyCode) {
    switch (this.getGameAction(keyCode)) {
      case Canvas.UP:
      case '2': {
        switch (state) {
          case 3:
          case 4: {
            // Moving up wraps: with the seven main-menu items, cursor 0 becomes 0 + 6 = 6, the
            // last row.
            cursor = cursor <= 0 ? cursor + (items.length - 1) : cursor - 1;
            return;
          }
          case 15:
          case 100: {
            // pageIndex may step beyond 1..pageCount here; drawScrollList clamps it back on the
            // next draw.
            pageIndex--;
            return;
          }
          case 20: {
            if (scrollOffset > 0) scrollOffset--;
            return;
          }
          default: {
            return;
          }
        }
      }
      case Canvas.LEFT:
      case '4': {
        switch (state) {
          case 3: {
            // Left and right only change volume while the sound row (index 2) is highlighted;
            // volume stays within 0..5.
            if (cursor == 2) {
              if (this.game.soundSettings.volume > 0)
                this.game.soundSettings.volume--;
            }
            return;
          }
          default: {
            return;
          }
        }
      }
      case Canvas.RIGHT:
      case '6': {
        switch (state) {
          case 3: {
            if (cursor == 2) {
              if (this.game.soundSettings.volume < 5)
                this.game.soundSettings.volume++;
            }
            return;
          }
          default: {
            return;
          }
        }
      }
      case Canvas.DOWN:
      case '8': {
        switch (state) {
          case 3:
          case 4: {
            // Moving down wraps from the last row, for example 6 of 7, back to 0.
            cursor = cursor >= (items.length - 1) ? 0 : cursor + 1;
            return;
          }
          case 15:
          case 100: {
            pageIndex++;
            return;
          }
          case 20: {
            // Stops scrolling once the last five labels are visible; with 8 labels scrollOffset
            // goes no higher than 3.
            if (scrollOffset < rowLabels.length - 5) scrollOffset++;
            return;
          }
          default: {
            return;
          }
        }
      }
      // FIRE selects on every screen; handleSelect decides what that means for the current state.
      case Canvas.FIRE:
      case '5': {
        this.handleSelect();
        return;
      }
    }

    // -7 and -6 are read as the right and left soft keys, handled the same as '#' and '*'.
    switch (keyCode) {
      case -7:
      case '#': {
        switch (state) {
          // Answering No on the sound prompt turns sound off before moving on to the intro screen.
          case 1: {
            this.game.soundSettings.soundOn = false;
            this.setScreen(2);
            return;
          }
          case 14: {
            setScreen(3);
            return;
          }
          case 40: {
            // The score only qualifies when it beats at least one of the five stored top scores;
            // if none is lower, the game is reset and the main menu shown.
            if (this.game.scoreBoard.scores[0] >= this.game.canvas.score
                && this.game.scoreBoard.scores[1] >= this.game.canvas.score
                && this.game.scoreBoard.scores[2] >= this.game.canvas.score
                && this.game.scoreBoard.scores[3] >= this.game.canvas.score
                && this.game.scoreBoard.scores[4] >= this.game.canvas.score
              ) {
              setScreen(3);
              this.cursor = 0;
              this.game.canvas.resetGame();
            } else {
              // Choosing No still opens the score page, but with sendToServer false, whereas the
              // '*' branch sets it true.
              this.game.scorePage.sendToServer = false;
              this.game.display.setCurrent(this.game.scorePage);
            }
            return;
          }
          case 41: {
            if (this.game.canvas.stage < 21) {
              // After a game over the game is restarted with mode 22; otherwise it goes on with
              // mode -100, matching the Play Again and Next Level labels.
              if (this.game.canvas.gameOver)
                this.game.gameThread = new GameThread(this.game, 22);
              else
                this.game.gameThread = new GameThread(this.game, -100);

              this.game.gameThread.start();
              this.game.mainLoop.state = 2;
              this.game.display.setCurrent(this.game.canvas);
            }
            return;
          }
          default: {
            return;
          }
        }
      }
      case -6:
      case '*': {
        switch (state) {
          case 1: {
            this.game.soundSettings.soundOn = true;
            this.setScreen(2);
            return;
          }
          case 14: {
            this.game.gameThread = new GameThread(this.game, 20);
            this.game.gameThread.start();
            this.game.mainLoop.state = 2;
            this.game.display.setCurrent(this.game.canvas);
            return;
          }
          case 40: {
            this.game.scorePage.sendToServer = true;
            this.game.display.setCurrent(this.game.scorePage);
            return;
          }
          case 41: {
            // Submit Score moves to the submit prompt, state 40.
            setScreen(40);
            return;
          }
          default: {
            // Any other screen treats the left soft key like FIRE.
            this.handleSelect();
            return;
          }
        }
      }
    }
  }

  final void loadImages() {
    try {
      // Level images are named /level/0.png through /level/20.png, one for each index of the
      // 21-slot array.
      this.levelImages = new Image[21];
      volumeOffImage = ImageHelper.loadImage("/sound/vol0.png");
      volumeOnImage = ImageHelper.loadImage("/sound/vol1.png");
      ImageHelper.loadImage("/sound3.png");
      ImageHelper.loadImage("/sound4.png");
      menuImage = ImageHelper.loadImage("/menu.png");
      buttonDarkImage = ImageHelper.loadImage("/menuBtn0.png");
      buttonLightImage = ImageHelper.loadImage("/menuBtn1.png");
      buttonSelectedImage = ImageHelper.loadImage("/menuBtn2.png");
      levelBgImage = ImageHelper.loadImage("/level/bg.png");
      levelTitleImage = ImageHelper.loadImage("/level/level.png");

      for (int i = 0; i < this.levelImages.length; i++) {
        levelImages[i] = ImageHelper.loadImage("/level/" + i + ".png");
      }
    } catch (Exception e) {
      System.out.println("Load intro image's exception.........");
    }
  }

  /**
   * Drops the menu and level-card images; the levelImages array and the splash images are left as
   * they are.
   */
  final void unloadImages() {
    volumeOffImage = null;
    volumeOnImage = null;
    menuImage = null;
    buttonDarkImage = null;
    buttonLightImage = null;
    buttonSelectedImage = null;
    levelBgImage = null;
    levelTitleImage = null;
  }

  private void drawScrollList(Graphics g, String[] field,
      int x, int y, int size, int lineSpace, int anchor){
    // pageCount is the ceiling of length/8: 20 lines give 2 full pages plus one partial page, so
    // 3.
    if(field.length % 8 == 0){
      pageCount = field.length / 8;
    }
    else{
      pageCount = (field.length / 8) + 1;
    }
    if(pageIndex < 1){
      pageIndex = 1;
    }
    if(pageIndex > pageCount){
      pageIndex = pageCount;
    }
    game.fontRenderer.setStyle(0);
    // Draws the eight lines of the current page; page 3 covers indexes 16..23, and each line's y
    // is its row within the page times lineSpace.
    for (int i = (pageIndex << 3) - 8; i < (pageIndex << 3); i++){
      game.fontRenderer.drawText(g, field[i], 64, y + (i - (pageIndex << 3) + 8) * lineSpace,
          Graphics.TOP | Graphics.HCENTER);
      // stop after the last line of a partly filled page
      if(i == field.length - 1){
        // Setting i past any page end makes the loop condition fail, so for 20 lines page 3 stops
        // after index 19.
        i = 100;
      }
    }
    // Page arrows at y 148: the first page shows only the down marker, the last only the up
    // marker, and middle pages show both; a single page shows none.
    if(pageIndex == 1 && pageCount != 1){
      game.fontRenderer.drawText(g, "}", 64, 148, Graphics.TOP | Graphics.HCENTER);
    } else if(pageIndex == pageCount && pageCount != 1){
      game.fontRenderer.drawText(g, "{", 64, 148, Graphics.BOTTOM | Graphics.HCENTER);
    }
    else if(pageCount > 1)
    {
      game.fontRenderer.drawText(g, "}", 64, 148, Graphics.TOP | Graphics.HCENTER);
      game.fontRenderer.drawText(g, "{", 64, 148, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }

  private void drawItems(Graphics g, int x, int y, int lineSpace,
                           int anchor) {
    for (int i = 0; i < items.length; i++) {
        game.fontRenderer.setStyle(0);
        game.fontRenderer.drawText(g, items[i], x, y + i * lineSpace, Graphics.TOP | Graphics.LEFT, 1);
    }
  }

  /**
   * Draws each row over a button image: the selected row gets the selected button and font style
   * 0, the others alternate light (even index) and dark (odd) with style 1.
   */
  private void drawSelectableItems(Graphics g, int x, int y, int lineSpace,
                           int selectedIndex, int anchor) {
    for (int i = 0; i < items.length; i++) {
      if (i == selectedIndex) {
        game.fontRenderer.setStyle(0);
        ImageHelper.drawImage(g, buttonSelectedImage, 64,
                         y + i * lineSpace, Graphics.TOP | Graphics.HCENTER);
      } else {
        game.fontRenderer.setStyle(1);
        if (i % 2 == 0) {
          ImageHelper.drawImage(g, buttonLightImage, 64,
                           y + i * lineSpace, Graphics.TOP | Graphics.HCENTER);
        } else {
          ImageHelper.drawImage(g, buttonDarkImage, 64,
                           y + i * lineSpace, Graphics.TOP | Graphics.HCENTER);
        }
      }
      // Text is indented 5 pixels from x, while the button images are centred at x 64.
      game.fontRenderer.drawText(g, items[i], x + 5, y + i * lineSpace, Graphics.TOP | Graphics.LEFT, 1);
    }
  }

  /**
   * Fills five alternating grey rows, starting one row below listY so the header row is left for
   * the caller.
   */
  private void drawRowStripes(Graphics g) {
    for (int i = 0; i <= 4; i++) {
      if (i % 2 == 1) {
        g.setColor(62, 62, 62);
      } else {
        g.setColor(42, 42, 42);
      }
      g.fillRect(listX, listY + i * rowHeight + rowHeight, listWidth, rowHeight);
    }
  }

  /**
   * Draws a two-column table: white header row, a 2-pixel divider one third across spanning 6
   * rows, labels centred in the left third and values centred at two thirds; with listX 12 and
   * listWidth 107 the divider sits at x 47, labels at 29 and values at 82.
   */
  private void drawLocalScorecard(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(listX, listY, listWidth, rowHeight);
    g.setColor(0x000000);
    g.fillRect(listX + listWidth / 3, listY, 2, rowHeight * 6);
    for (int i = 0; i < rowLabels.length; i++) {
      // Row 0 is the header and uses style 1; the other rows use style 0.
      if (i == 0) {
        game.fontRenderer.setStyle(1);
      } else {
        game.fontRenderer.setStyle(0);
      }
      game.fontRenderer.drawText(g, rowLabels[i], listX + listWidth / 6,
                         listY + i * rowHeight + rowTextOffset, Graphics.TOP | Graphics.HCENTER, 1);
      game.fontRenderer.drawText(g, rowValues[i], listX + (listWidth / 3) * 2,
                         listY + i * rowHeight + rowTextOffset, Graphics.TOP | Graphics.HCENTER, 1);
    }
  }

  /**
   * Shows a window of five labels starting at scrollOffset, one row below listY, so rowLabels
   * needs at least five entries and scrollOffset at most length - 5.
   */
  private void drawGlobalScorecard(Graphics g) {
    if (nameText != null) {
      game.fontRenderer.setStyle(1);
      game.fontRenderer.drawText(g, nameText.toUpperCase(), 64,
                         listY + 5, Graphics.TOP | Graphics.HCENTER, 1);
      game.fontRenderer.setStyle(0);
      for (int i = 0; i < 5; i++) {
        game.fontRenderer.drawText(g, rowLabels[i + scrollOffset], 64,
                           listY + i * rowHeight + rowHeight + rowTextOffset,
                           Graphics.TOP | Graphics.HCENTER, 1);
      }
    } else {
      game.fontRenderer.setStyle(0);
      for (int i = 0; i < 5; i++) {
        game.fontRenderer.drawText(g, rowLabels[i + scrollOffset], 64,
                           listY + i * rowHeight + rowHeight + rowTextOffset,
                           Graphics.TOP | Graphics.HCENTER, 1);
      }
    }
    game.fontRenderer.setStyle(0);
    // Up and down markers only appear when rows are hidden above or below the window.
    if (scrollOffset > 0) {
      game.fontRenderer.drawText(g, "{", 64, listY + 120, Graphics.TOP | Graphics.HCENTER, 1);
    }
    if (scrollOffset < rowLabels.length - 5) {
      game.fontRenderer.drawText(g, "}", 64, listY + 120, Graphics.TOP | Graphics.HCENTER, 1);
    }
  }

  /**
   * Acts on FIRE or the left soft key for the current state; states not listed ignore it.
   */
  private void handleSelect() {
    switch (state) {
      case 2: {
          state = -3;
          cursor = 0;
          return;
      }
      case 3: {
        // Main-menu rows map to screens 10..16 in order, and row 0 is redirected to the story
        // screen 100 inside setScreen.
        setScreen(10 + cursor);
        return;
      }
      case 4: {
        // Pause-menu rows map to states 30..33, which paint then resolves; state is assigned
        // directly, so setScreen's cleanup for screen 4 does not run.
        state = 30 + cursor;
        return;
      }
      case 10: {
        // Only a fresh level is started from the level card; a suspended game is resumed by paint
        // instead.
        if (!game.canvas.suspended) {
          this.game.gameThread = new GameThread(this.game, 22);
          this.game.gameThread.start();
          this.game.mainLoop.state = 2;
          this.game.display.setCurrent(this.game.canvas);
        }
        return;
      }
      case 13:
      case 15: {
          setScreen(3);
          return;
      }
      case 20: {
          setScreen(3);
          return;
      }
      case 25: {
          this.game.gameThread = new GameThread(this.game, -100);
          this.game.gameThread.start();
          this.game.mainLoop.state = 2;
          this.game.display.setCurrent(this.game.canvas);
          return;
      }
      case 100: {
          // Leaving the story goes to the level screen.
          state = 10;
          return;
      }
    }
  }

  /**
   * Clears the fields set up for the outgoing state, picks the new state, then sets up the
   * incoming one; the fields kept for a screen are only valid between these calls.
   */
  final void setScreen(int s) {
    // release what the screen being left has set up
    switch (state) {
      case 0:
        barMaxWidth = 0;
        barHeight = 0;
        barX = 0;
        barY = 0;
        cursor = 0;
        barFillWidth = 0;
        break;
      case 1:
        leftSoftKey = null;
        rightSoftKey = null;
        leftSoftX = 0;
        rightSoftX = 0;
        break;
      case 3:
      case 4:
      case 100:
        menuX = 0;
        menuY = 0;
        menuSpacing = 0;
        items = null;
        break;
      case 13:
        listX = 0;
        listY = 0;
        rowHeight = 0;
        rowTextOffset = 0;
        listWidth = 0;
        title = null;
        titleY = 0;
        rightSoftKey = null;
        rightSoftX = 0;
        rowLabels = null;
        rowValues = null;
        break;
      case 14:
        menuX = 0;
        menuY = 0;
        menuSpacing = 0;
        title = null;
        titleY = 0;
        rightSoftKey = null;
        leftSoftKey = null;
        rightSoftX = 0;
        leftSoftX = 0;
        items = null;
        break;
      case 15:
        menuX = 0;
        menuY = 0;
        menuSpacing = 0;
        title = null;
        titleY = 0;
        rightSoftKey = null;
        rightSoftX = 0;
        items = null;
        break;
      case 20:
        listX = 0;
        listY = 0;
        rowHeight = 0;
        rowTextOffset = 0;
        listWidth = 0;
        title = null;
        titleY = 0;
        rightSoftKey = null;
        rightSoftX = 0;
        rowLabels = null;
        break;
      case 40:
        menuX = 0;
        menuY = 0;
        menuSpacing = 0;
        rightSoftKey = null;
        leftSoftKey = null;
        rightSoftX = 0;
        leftSoftX = 0;
        items = null;
        break;
      case 41:
        rightSoftKey = null;
        leftSoftKey = null;
        rightSoftX = 0;
        leftSoftX = 0;
        break;
    }

    // the first main menu entry shows the story screen before the game
    if (cursor == 0 && state == 3) {
      state = 100;
    } else {
      state = s;
    }

    switch (state) {
      case 0: {
        barMaxWidth = 100;
        barHeight = 8;
        barX = (128 - barMaxWidth) / 2;
        barY = 144;
        return;
      }

      case 1: {
        leftSoftKey = "Yes(*)";
        rightSoftKey = "(#)No";
        leftSoftX = 20;
        rightSoftX = 108;
        return;
      }

      case 3: {
        menuX = 20;
        menuY = 20;
        menuSpacing = 15;
        items = new String[] {
            "Start Game", "Instructions", "Sound ON", "Top Score",
            "Global Scorecard", "About Blowfish", "Exit"
        };

        // Row 0 reads Continue Game while a game is suspended and row 2 shows the current sound
        // setting, so the labels are rebuilt each time the menu is entered.
        if (this.game.canvas.suspended) {
          this.items[0] = "Continue Game";
        }
        else {
          this.items[0] = "Start Game";
        }
        if (this.game.soundSettings.soundOn) {
          this.items[2] = "Sound ON";
        }
        else {
          this.items[2] = "Sound OFF";
        }
        return;
      }

      case 4: {
        menuX = 21;
        menuY = 37;
        menuSpacing = 22;
        items = new String[] {
            "Continue Game", "New Game", "Main menu", "Exit"
        };
        return;
      }
      // Toggles sound and then returns to the main menu; the nested call runs with state 12, which
      // has no cleanup, and the next menu paint starts or stops the music to match.
      case 12: {
        if (this.game.soundSettings.soundOn) {
          this.game.soundSettings.soundOn = false;
        }
        else {
          this.game.soundSettings.soundOn = true;
        }
        setScreen(3);
        return;
      }
      case 14: {
        menuX = 10;
        menuY = 30;
        menuSpacing = 15;
        rightSoftKey = "Continue(*)";
        leftSoftKey = "(#)Back";
        title = "Global Scorecard";
        titleY = 10;
        rightSoftX = 10;
        leftSoftX = 108;
        items = new String[] {
            "Retrieval of Global", "Scorecard will depend", "on carrier networks",
            "and handset", "compatibility"
        };
        return;
      }
      case 13: {
        listX = 12;
        listY = 20;
        rowHeight = 20;
        rowTextOffset = 4;
        listWidth = 107;
        title = "Top 10";
        titleY = 10;
        rightSoftKey = "";
        rightSoftX = 16;
        rowLabels = new String[] {
            "Top", "1", "2", "3", "4", "5"
        };
        // Values come from the five stored top scores, with a Score header over them, lined up
        // with the Top, 1..5 labels.
        rowValues = new String[] {
            "Score",
            this.game.scoreBoard.scores[0] + "",
            this.game.scoreBoard.scores[1] + "",
            this.game.scoreBoard.scores[2] + "",
            this.game.scoreBoard.scores[3] + "",
            this.game.scoreBoard.scores[4] + ""
        };
        return;
      }
      case 15: {
        menuX = 10;
        menuY = 30;
        menuSpacing = 12;
        title = "About Blowfish";
        titleY = 7;
        rightSoftKey = "Menu(*)";
        rightSoftKey = "";
        rightSoftX = 20;
        items = new String[] {
            "Did you know that", "Fugu is a fatal", "delicacy? Now", "experience the",
            "same heart pounding", "but yet deliciously", "prepared menu of", "games @ www.",
            "blowfish.example.", "What r u waiting ", "for?--Get Hooked!"
        };
        return;
      }
      // Only geometry and texts are set here; rowLabels and nameText for this screen come from
      // outside.
      case 20: {
        listX = 24;
        listY = 50;
        rowHeight = 20;
        rowTextOffset = 5;
        listWidth = 192;
        title = "Global Scorecard";
        titleY = 60;
        rightSoftKey = "Menu(*)";
        rightSoftX = 16;
        return;
      }
      case 100: {
        menuX = 20;
        menuY = 10;
        menuSpacing = 13;
        items = new String[] {
            "Hola Compadres,", "welcome to the", "sunny Sierra Madres.", "Unfortunately,",
            "the news isn't so", "good here, what", "with rumour's", "flying around about",
            "a certain 'flu' being", "blamed on our brethren!", "We now have to stand", "and fight. A fight to",
            "protect our sties,to", "protect our land,", "to protect our way", "of life and most ",
            "importantly to protect", "the 3 little piggies", "from the doctors and", "their 'oink' ments."
        };
        return;
      }
      case 40: {
        menuX = 10;
        menuY = 20;
        menuSpacing = 15;
        rightSoftKey = "Yes(*)";
        leftSoftKey = "(#)No";
        rightSoftX = 16;
        leftSoftX = 108;
        items = new String[] {
            "Submit your score to", "compete with gamers", "all round the globe.",
            "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"
        };
        return;
      }
      // The left label depends on gameOver, in line with the game mode that '#' starts on this
      // screen.
      case 41: {
        rightSoftKey = "Sumbit Score(*)";
        if (this.game.canvas.gameOver) {
          leftSoftKey = "(#)Play Again";
        }
        else {
          leftSoftKey = "(#)Next Level";
        }
        rightSoftX = 12;
        leftSoftX = 64;
      }
    }
  }
}
