/*
 * Drives a shooting game on a 128 by 160 canvas with two screens, a menu/help screen and the play
 * screen, chosen by the screen field. initMenu builds the menu's pig cursors, three enemies and a
 * shot. loadImages fills the game art. startLevel rebuilds the shot and enemy pools and the player
 * cursor for the current stage, and resetGame returns score, stage and lives to their start
 * values. paint draws only from this shared state. keyPressed and keyReleased set fields such as
 * moveDir, paused and inputLocked, fire shots into free pool slots, or hand the display to
 * app.gameCanvas with a new GameThread. Shot reads this object back through app.canvas.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Keeps all game state in package-visible fields so that Shot and the other sprites can read and
 * change it through app.canvas.
 */
public final class GameCanvas2 extends Canvas {
   
    /**
     * Values of screen: SHOW_HELP draws the menu and SHOW_GAME draws the play field and HUD;
     * keyPressed checks them to decide what each key does.
     */
    static final int SHOW_HELP = 0;
    static final int SHOW_GAME = 1;
    /**
     * Size of the enemy pool that startLevel allocates; every slot gets an Enemy object, and paint
     * draws all of them.
     */
    private static int MAX_ENEMIES = 8;
    /**
     * Enemy type values that Shot.update matches against a shot's lane, so lane 0 can hit only
     * DOCTOR_1, lane 1 only DOCTOR_2 and lane 2 only NURSE.
     */
    static final int DOCTOR_1 = 0;
    static final int DOCTOR_2 = 1;
    static final int NURSE = 2;
    /**
     * Size of the shot pool. When all five slots hold a lane other than -1, a shoot key finds no
     * free slot and fires nothing, though the sound still plays and input still locks.
     */
    private static int MAX_SHOTS=5;
    private static int START_LIVES = 3;
    /**
     * Game-over tick threshold: once tick reaches 160 with no lives left, paint shows goImage
     * instead of the sliding helpImage.
     */
    static int BONUS_TIME=160;
    /**
     * Set when the left soft key hands a running level to app.gameCanvas with a state-4
     * GameThread.
     */
    boolean suspended;
    /**
     * Toggled by the right soft key or '#'; while it is true, paint draws only the pause band.
     */
    boolean paused;
    int stage;
    int score;
    int lives;
    boolean gameOver;
    boolean levelUp;
    /**
     * Either SHOW_HELP or SHOW_GAME.
     */
    int screen;
    /**
     * Frame count that paint reads for the blinking arrow, the sliding images and the transition.
     * startLevel and resetGame set it to 0, and the value -1 during game over switches paint to
     * the transition.
     */
    int tick;
    int menuSel;
    /**
     * Position of the big game-over image and of the transition; paint also uses dialogX as the y
     * of goImage.
     */
    int dialogX;
    int dialogY;
    /**
     * While true, the shoot keys '1' to '3' are ignored; locking through setInputLocked also
     * empties power.
     */
    boolean inputLocked;
    int counter;
    /**
     * Last direction event: 1 left pressed, 0 right pressed, 3 left released, 2 right released,
     * and 5 right after startLevel.
     */
    int moveDir;
    Random rng;
    Image backgroundImage;
    Image numberImage1;
    Image numberImage2;
    
    Image levelLabel;
    Image powerLabel;
    Image scoreLabel;
    Image columnIcon;
    /**
     * Set by startLevel: speed is stage + 2 (3 on stage 1), startRow is fixed at 3, and startY
     * starts at 80.
     */
    int speed;
    int startRow;
    int startY;
    Image doctorFrame1;
    Image doctorFrame2;
    Image nurseImage;
    Image shadowImage;
    Image npcShadowImage;
    
    Image dartFrame1;
    Image dartFrame2;
    Image booFrame1;
    Image booFrame2;
    Image booFrame3;
    Image booFrame4;
    Image gasFrame1;
    Image gasFrame2;
    Image gasFrame3;
    Image gasFrame4;
    Image gasFrame5;
    /**
     * Power bar value: 9 at level start and 0 once input locks. paint draws it as a red bar 2 +
     * power*5 pixels wide.
     */
    int power;
    Image helpImage;
    Image levelUpImage;
    Image goImage;
    Cursor cursor;
    
    /**
     * Shot pool; a slot whose lane is -1 is free for keyPressed to reuse.
     */
    Shot [] shots;
    KaInit app;
    
    int menuFrame;
    int phase;
    
    boolean blinkHint;
    Image titleImage;
    Image arrowImage;
    Image logoImage;
    Image menuBackgroundImage;
    Image overlayImage;
    Image leftKeyImage;
    Image rightKeyImage;
    Cursor leftPig;
    Cursor rightPig;
    Shot menuShot;
    Enemy [] menuEnemies;
    Enemy [] enemies;
    
    private Image shotBigImage;
    private Image overBigImage;
    Image flagFrame1;
    Image flagFrame2;
    Image flagFrame3;
    Image flagFrame4;
    /**
     * Digit images loaded from '/unit/nos/0.png' to '/unit/nos/9.png', so index i holds the image
     * loaded for i; they are handed to ImageHelper.drawNumber for stage and score.
     */
    private Image[] nosImages;

    /**
     * Only sets stage 1 and full lives. loadImages, initMenu and startLevel must run before paint
     * reaches the matching screen, because paint calls methods on menuEnemies, cursor, shots and
     * enemies directly.
     */
    public GameCanvas2(KaInit app){
        this.app = app;
        this.rng = new Random();
        
        
        this.stage = 1;
        this.lives = START_LIVES;
    }
    
    /**
     * Locking also zeroes power, so the bar shrinks to its 2-pixel minimum; unlocking leaves power
     * as it is.
     */
    final void setInputLocked(boolean locked){
        this.inputLocked = locked;
        if (this.inputLocked)
        {
            this.power = 0;
        }
    }
    
    /**
     * Builds fresh menu objects on each call, replacing any earlier ones.
     */
    final void initMenu(){
        this.screen = SHOW_HELP ;
        this.menuFrame = 0;
        this.leftPig = new Cursor(app);
        this.rightPig = new Cursor(app);
        // Two pig cursors sit at x 20 and 68, both at y 134; only the last argument differs, 2 for
        // the left and 3 for the right.
        this.leftPig.init(0, 20, 134, 3, 2);
        this.rightPig.init(0, 68, 134, 3, 3);
        
        this.menuEnemies = new Enemy [3];
        
        this.menuShot = new Shot(app);
        
        // The three enemies are spaced 36 pixels apart (x = 14, 50 and 86). The first gets -10 and
        // 60 where the others get -11 and 61, and i is passed as both the first and the sixth
        // argument.
        for (int i = 0; i < this.menuEnemies.length; i++) {
            this.menuEnemies[i] = new Enemy(app);
            if (i == 0){
                this.menuEnemies[i].init(i, 1, 14 + i*36, -10, 3, i, 60);
            }
            else{
                this.menuEnemies[i].init(i, 1, 14 + i*36, -11, 3, i, 61);
            }
            
        }

    }
    
    /**
     * Loads every in-game image and allocates the ten-slot digit array before the loop fills it.
     */
    final void loadImages(){
        this.nosImages = new Image[10];
        this.backgroundImage = ImageHelper.loadImage("/gameBG.png");
        this.numberImage1 = ImageHelper.loadImage("/numb1.png");
        this.numberImage2 = ImageHelper.loadImage("/numb2.png");
        ImageHelper.loadImage("/numb3.png");
        this.levelLabel = ImageHelper.loadImage("/unit/level.png");
        this.powerLabel = ImageHelper.loadImage("/unit/power.png");
        this.scoreLabel = ImageHelper.loadImage("/unit/score.png");
        this.columnIcon = ImageHelper.loadImage("/unit/col.png");
        
        this.doctorFrame1 = ImageHelper.loadImage("/doctor1.png");
        this.doctorFrame2 = ImageHelper.loadImage("/doctor2.png");
        this.nurseImage = ImageHelper.loadImage("/nurse.png");
        
        this.shadowImage = ImageHelper.loadImage("/shadow.png");
        this.npcShadowImage = ImageHelper.loadImage("/npcShadow.png");

        this.dartFrame1 = ImageHelper.loadImage("/dart1.png");
        this.dartFrame2 = ImageHelper.loadImage("/dart2.png");
        this.booFrame1 = ImageHelper.loadImage("/boo1.png");
        this.booFrame2 = ImageHelper.loadImage("/boo2.png");
        this.booFrame3 = ImageHelper.loadImage("/boo3.png");
        this.booFrame4 = ImageHelper.loadImage("/boo4.png");
        this.gasFrame1 = ImageHelper.loadImage("/gas1.png");
        this.gasFrame2 = ImageHelper.loadImage("/gas2.png");
        this.gasFrame3 = ImageHelper.loadImage("/gas3.png");
        this.gasFrame4 = ImageHelper.loadImage("/gas4.png");
        this.gasFrame5 = ImageHelper.loadImage("/gas5.png");
        
        this.shotBigImage = ImageHelper.loadImage("/sBig.png");
        this.overBigImage = ImageHelper.loadImage("/overBig.png");
        
        this.flagFrame1 = ImageHelper.loadImage("/flag1.png");
        this.flagFrame2 = ImageHelper.loadImage("/flag2.png");
        this.flagFrame3 = ImageHelper.loadImage("/flag3.png");
        this.flagFrame4 = ImageHelper.loadImage("/flag4.png");

        this.helpImage  = ImageHelper.loadImage("/help.png");
        this.levelUpImage  = ImageHelper.loadImage("/levelUp.png");
        this.goImage = ImageHelper.loadImage("/go.png");
        
        for (int i=0;i<this.nosImages.length;i++)
            this.nosImages[i]=ImageHelper.loadImage("/unit/nos/" + i + ".png");
    }
    
    /**
     * Rebuilds everything a level needs with new objects, so every shot and enemy from the
     * previous level is dropped. stage must already hold the new level number, because speed
     * depends on it and startY depends on the stage-1 check.
     */
    final void startLevel(){
        this.counter=0;
        this.screen = SHOW_GAME;
        // Full power gives a red width of 2 + 9*5 = 47, exactly the width of the frame that paint
        // draws.
        this.power = 9;
        this.moveDir = 5;
        this.dialogX = 0;
        this.dialogY = 0;
        this.inputLocked = false;
        
        this.gameOver=false;
        this.levelUp = false;
        
        // New pools: each Shot starts inactive with lane -1, so all five slots are free.
        this.shots = new Shot[MAX_SHOTS];
        this.enemies = new Enemy [MAX_ENEMIES];
        
        for (int i = 0; i < this.shots.length; ++i)
        {
            this.shots[i] = new Shot(app);
        }
        
        for (int i = 0; i < this.enemies.length; ++i)
        {
            this.enemies[i] = new Enemy(app);
        }

        this.tick = 0;
        this.cursor = new Cursor(app);
        // Player cursor at x 100, y 103; shots fired from it start at the cursor's y.
        this.cursor.init(5, 100, 103, 3, 0);
        // difficulty grows with the stage
        this.speed = this.stage + 2;
        this.startRow = 3;
        // Stage 1 starts at 80. Every later call subtracts 10 from the previous value, so when
        // startLevel runs once per stage in order, stage 2 gets 70 and stage 3 gets 60.
        if (this.stage == 1)
        {
            this.startY = 80;
        }
        else
        {
            this.startY -= 10;
        }
        
    }

    /**
     * Resets only counters and flags and leaves screen, the pools and the cursor alone, so
     * startLevel must follow before a new level is played.
     */
    final void resetGame(){
        this.stage = 1;
        this.score = 0;
        this.phase = 0;
        this.lives = START_LIVES;
        this.gameOver = false;
        this.levelUp = false;
        this.paused = false;
        this.tick = 0;
    }

    public final void paint(Graphics g) {
        // Every frame is limited to the 128 by 160 area.
        g.setClip(0, 0, 128, 160);
        
        // The transition replaces the whole frame once a level-up has run 100 ticks, or when game
        // over has set tick to -1.
        if ((this.levelUp && this.tick >= 100) || (this.gameOver && this.tick == -1))
        {
            ImageHelper.drawTransition(g, this.dialogX, this.dialogY);
            return;
        }
        else if (this.paused)
        {
            // Pause draws only a black band with '-Pause-' centred at x 64 and returns before the
            // screen switch.
            g.setColor(0);
            g.fillRect(5, 70, 118, 20);
            this.app.fontRenderer.setStyle(0);
            this.app.fontRenderer.drawText(g, "-Pause-", 64, 76, 17, 1);
            return;
        }

        switch (this.screen) {

            case SHOW_HELP:
                ImageHelper.drawImage(g, this.menuBackgroundImage, 0, 15, 20);
                ImageHelper.drawImage(g, this.logoImage, 64, 20, 17);
                
                for (int i = 0; i < this.menuEnemies.length; ++i)
                {
                    this.menuEnemies[i].draw(g);
                }
                
                ImageHelper.drawImage(g, this.titleImage, 64, 110, 17);
                
                ImageHelper.drawImage(g, this.leftKeyImage, 14, 137, 20);
                ImageHelper.drawImage(g, this.rightKeyImage, 101, 137, 20);
                
                // The arrow blinks during the first 20 ticks: tick % 5 < 2 holds on ticks 0, 1, 5,
                // 6, 10, 11, 15 and 16, giving four short bursts, and only while blinkHint is set.
                if (this.tick%5 < 2 && this.tick < 20 && this.blinkHint)
                {
                    // menuSel 1 to 3 places the arrow at x 29, 55 or 80; any other value draws
                    // none.
                    switch(this.menuSel)
                    {
                        case 1: ImageHelper.drawImage(g, this.arrowImage, 29, 109, 20); break;
                        case 2: ImageHelper.drawImage(g, this.arrowImage, 55, 109, 20); break;
                        case 3: ImageHelper.drawImage(g, this.arrowImage, 80, 109, 20); break;
                    }
                }
                
                // The menu shot is drawn only once a choice is made, meaning menuSel is above 0.
                if (this.menuSel > 0)
                {
                    this.menuShot.draw(g);
                }
                
                this.leftPig.draw(g);
                this.rightPig.draw(g);
                
                // The overlay goes on after the sprites so it covers them, and the key labels are
                // then drawn on top of it.
                ImageHelper.drawImage(g, this.overlayImage, 0, 0, 20);
                
                this.app.fontRenderer.setStyle(1);
                this.app.fontRenderer.drawText(g, "Move", 20, 90, 17, 1);
                this.app.fontRenderer.drawText(g, "Left", 20, 100, 17, 1);
                this.app.fontRenderer.drawText(g, "Move", 108, 90, 17, 1);
                this.app.fontRenderer.drawText(g, "Right", 108, 100, 17, 1);
                
                break;
            case SHOW_GAME:
                // Layers from back to front: background, the first numberImage2 strip, a row of 30
                // numberImage1 tiles 11 pixels apart, then enemies, cursor and shots, then a
                // second numberImage2 strip over them, then the HUD.
                ImageHelper.drawImage(g, this.backgroundImage, 0, 0, 20);
            
                ImageHelper.drawImage(g, this.numberImage2, 10, 155, 20);
                ImageHelper.drawImage(g, this.numberImage2, 23, 155, 20);
                ImageHelper.drawImage(g, this.numberImage2, 137, 155, 20);
                ImageHelper.drawImage(g, this.numberImage2, 150, 155, 20);
        
                for (int i = 0; i < 30; i++) {
                    ImageHelper.drawImage(g, this.numberImage1, 0 + i * 11, 170, 20);
                }
                
                // During game over the sprites are hidden and only the frame and HUD remain.
                if (!this.gameOver)
                {
                    for (int i = 0; i < this.enemies.length; i++)
                    {
                        this.enemies[i].draw(g);
                    }
                    
                    this.cursor.draw(g);
                    
                    for (int i = 0; i < this.shots.length; ++i)
                    {
                        this.shots[i].draw(g);
                    }
                }
                
                ImageHelper.drawImage(g, this.numberImage2, 10, 170, 20);
                ImageHelper.drawImage(g, this.numberImage2, 23, 170, 20);
                ImageHelper.drawImage(g, this.numberImage2, 137, 170, 20);
                ImageHelper.drawImage(g, this.numberImage2, 150, 170, 20);
                
                if (!this.gameOver)
                {
                    ImageHelper.drawImage(g, this.columnIcon, 2, 140, 20);
                }
                
                ImageHelper.drawImage(g, this.powerLabel, 10, 2, 20);
                
                // power bar
                g.setColor(0xffffff);
                g.fillRect(3, 16, 47, 10);
                
                g.setColor(0xff0000);
                // Red width is 2 + power*5: power 9 fills all 47 pixels and power 0 leaves a
                // 2-pixel sliver.
                g.fillRect(3, 16, 2 + this.power*5, 10);
                
                g.setColor(0x000000);
                g.drawRect(3, 16, 47, 10);
                
                ImageHelper.drawImage(g, this.levelLabel, 64, 2, 17);
                ImageHelper.drawNumber(g, this.nosImages, 64-11, 15, 20, 11, this.stage, 2);
                
                ImageHelper.drawImage(g, this.scoreLabel, 88, 2, 20);
                ImageHelper.drawNumber(g, this.nosImages, 80, 15, 20, 11, this.score, 4);
                
                // One icon per life, placed leftward from the right edge; with 3 lives they sit at
                // x 113, 98 and 83.
                for (int i = 0; i < this.lives; ++i)
                {
                    ImageHelper.drawImage(g, this.shotBigImage, 128-(i+1)*15, 145, 20);
                }
                
                // Starts the game-over sound at 20 times the volume setting. A MediaException is
                // only printed and drawing continues.
                if (this.gameOver)
                {
                    try
                    {
                        this.app.gameCanvas.oinkPlayer.start();
                        this.app.gameCanvas.oinkVolume.setLevel(20 * this.app.soundSettings.volume);
                    }
                    catch (MediaException e)
                    {
                        e.printStackTrace();
                    }
                    
                        // Before tick 1 the big game-over image sits at dialogX, dialogY. After
                        // that, helpImage slides left 3 pixels a tick from x = 300 - tick*3 (tick
                        // 1 gives 297, tick 100 gives 0). Once tick reaches BONUS_TIME with no
                        // lives left, goImage replaces it, centred at x 64 with dialogX as its y.
                        if (this.tick < 1)
                        {
                            ImageHelper.drawImage(g, this.overBigImage, this.dialogX, this.dialogY, 20);
                        }
                        else
                        {
                            if (this.tick >= BONUS_TIME && this.lives==0)
                            {
                                ImageHelper.drawImage(g, this.goImage, 64, this.dialogX, 17);
                            }
                            else
                            {
                                ImageHelper.drawImage(g, this.helpImage, 100+200-this.tick*3, 59, 20);
                            }
                        }

                }
                else if (this.levelUp)
                {
                        // The level-up image rises 2 pixels a tick from y 300: tick 50 gives 200
                        // and tick 99 gives 102. At tick 100 the transition branch at the top of
                        // paint takes over.
                        ImageHelper.drawImage(g, this.levelUpImage, 64, 300-(this.tick<<1), 17);
                }
                
                break;
        }
    }

    /**
     * Direction keys only set moveDir. The fire key on the menu starts play, '1' to '3' shoot into
     * lanes 0 to 2, and the soft keys, '*' and '#', suspend or pause.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case LEFT:
            case Canvas.KEY_NUM4:
                this.moveDir=1;
                return;
            case RIGHT:
            case Canvas.KEY_NUM6:
                this.moveDir = 0;
                return;
            case FIRE:
            case Canvas.KEY_NUM5:
                // On the menu, the fire key switches the display to app.gameCanvas with
                // GameCanvas.state 3 and a new GameThread built with 24. On the game screen it
                // does nothing.
                if (this.screen == SHOW_HELP)
                {
                    GameCanvas.state = 3;
                    this.app.gameThread = new GameThread(this.app, 24);
                    this.app.gameThread.start();
                    this.app.mainLoop.state = 2;
                    this.app.display.setCurrent(this.app.gameCanvas);
                    
                    return;
                }
                break;
            
            default:
                // Shooting needs the game screen and unlocked input. Each shot locks input, so a
                // further shot waits until inputLocked is cleared again.
                if (keyCode == '1' && !this.inputLocked && this.screen == SHOW_GAME)
                {
                    try
                    {
                        this.app.gameCanvas.shootPlayer.start();
                        this.app.gameCanvas.shootVolume.setLevel(20 * this.app.soundSettings.volume);
                    }
                    catch (MediaException e)
                    {
                        e.printStackTrace();
                    }
                    
                    // Locks before firing, so repeated presses of '1' to '3' are ignored from here
                    // on.
                    this.setInputLocked(true);
                    
                    // Cursor modes other than 0 and 2 use cursor state 5 and spawn the dart 14
                    // pixels right of cursor.x. Modes 0 and 2 use state 4 and spawn it 16 pixels
                    // right.
                    if (this.cursor.mode != 0 && this.cursor.mode != 2)
                    {
                        this.cursor.setState(5);
                        // Takes the first slot whose lane is -1. fire sets the lane to 0, so the
                        // slot counts as used until Shot.update resets it to -1.
                        for (int i = 0; i < this.shots.length; ++i)
                        {
                            if (this.shots[i].lane == -1)
                            {
                                this.shots[i].fire(10, this.cursor.x + 3 + 11, this.cursor.y, 1, 0, i);
                                // The slot is left inactive after fire, so its draw and update
                                // skip it until active is set true again; cursor.shotIndex records
                                // which slot it is.
                                this.shots[i].active = false;
                                this.cursor.shotIndex = i;
                                
                                break;
                            }
                        }
                        
                    }
                    else
                    {
                        this.cursor.setState(4);
                        for (int i = 0; i < this.shots.length; ++i)
                        {
                            if (this.shots[i].lane == -1)
                            {
                                this.shots[i].fire(10, this.cursor.x + 3 + 13, this.cursor.y, 1, 0, i);
                                this.shots[i].active = false;
                                this.cursor.shotIndex = i;
                                break;
                            }
                        }
                    }
                    
                    return;
                }
                
                else if (keyCode == '2' && !this.inputLocked && this.screen == SHOW_GAME)
                {
                    try
                    {
                        this.app.gameCanvas.shootPlayer.start();
                        this.app.gameCanvas.shootVolume.setLevel(20 * this.app.soundSettings.volume);
                    }
                    catch (MediaException e)
                    {
                        e.printStackTrace();
                    }
                    
                    this.setInputLocked(true);
                    
                    if (this.cursor.mode != 0 && this.cursor.mode != 2)
                    {
                        this.cursor.setState(5);
                        for (int i = 0; i < this.shots.length; ++i)
                        {
                            if (this.shots[i].lane == -1)
                            {
                                this.shots[i].fire(10, this.cursor.x + 3 + 11, this.cursor.y, 1, 1, i);
                                this.shots[i].active = false;
                                this.cursor.shotIndex = i;
                                
                                break;
                            }
                        }
                        
                    }
                    else
                    {
                        this.cursor.setState(4);
                        for (int i = 0; i < this.shots.length; ++i)
                        {
                            if (this.shots[i].lane == -1)
                            {
                                this.shots[i].fire(10, this.cursor.x + 3 + 13, this.cursor.y, 1, 1, i);
                                this.shots[i].active = false;
                                this.cursor.shotIndex = i;
                                break;
                            }
                        }
                    }
                    
                    return;
                }
                else if (keyCode == '3' && !this.inputLocked && this.screen == SHOW_GAME)
                {
                    try
                    {
                        this.app.gameCanvas.shootPlayer.start();
                        this.app.gameCanvas.shootVolume.setLevel(20 * this.app.soundSettings.volume);
                    }
                    catch (MediaException e)
                    {
                        e.printStackTrace();
                    }
                    
                    this.setInputLocked(true);
                    
                    if (this.cursor.mode != 0 && this.cursor.mode != 2)
                    {
                        this.cursor.setState(5);
                        for (int i = 0; i < this.shots.length; ++i)
                        {
                            if (this.shots[i].lane == -1)
                            {
                                this.shots[i].fire(10, this.cursor.x + 3 + 11, this.cursor.y, 1, 2, i);
                                this.shots[i].active = false;
                                this.cursor.shotIndex = i;
                                
                                break;
                            }
                        }
                        
                    }
                    else
                    {
                        this.cursor.setState(4);
                        for (int i = 0; i < this.shots.length; ++i)
                        {
                            if (this.shots[i].lane == -1)
                            {
                                this.shots[i].fire(10, this.cursor.x + 3 + 13, this.cursor.y, 1, 2, i);
                                this.shots[i].active = false;
                                this.cursor.shotIndex = i;
                                break;
                            }
                        }
                    }
                    
                    return;
                }
                // left soft key or '*'
                else if (keyCode == -6 || keyCode == '*') {

                    // On the menu, this key acts like the fire key.
                    if (this.screen == SHOW_HELP)
                    {
                            GameCanvas.state = 3;
                            this.app.gameThread = new GameThread(this.app, 24);
                            this.app.gameThread.start();
                            this.app.mainLoop.state = 2;
                            this.app.display.setCurrent(this.app.gameCanvas);
                    }
                    
                    // During a running level, it marks the level suspended and hands over to
                    // app.gameCanvas with GameCanvas.state 4 and a GameThread built with 4. It is
                    // ignored during game over or level-up.
                    if (!this.gameOver && !this.levelUp && this.screen == SHOW_GAME)
                    {
                        this.suspended = true;
                        GameCanvas.state = 4;
                        this.app.gameThread = new GameThread(this.app, 4);
                        this.app.gameThread.start();
                        this.app.mainLoop.state = 2;
                        this.app.display.setCurrent(this.app.gameCanvas);
                    }
                    
                    return;

                // right soft key or '#'
                } else if ((keyCode == -7 || keyCode == '#') && !this.gameOver && !this.levelUp && this.screen == SHOW_GAME) {
                    // Each press flips the flag, so one press pauses and the next resumes; paint
                    // checks paused before it draws the screen.
                    this.paused = !this.paused;

                    return;
                }
                break;
        }

    }

    /**
     * Releases report 3 for left and 2 for right, which differ from the press values 1 and 0;
     * other keys leave moveDir unchanged.
     */
    public final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case LEFT:
            case Canvas.KEY_NUM4:
                this.moveDir = 3;
                return;
            case RIGHT:
            case Canvas.KEY_NUM6:
                this.moveDir = 2;
                return;
        }
    }

}
