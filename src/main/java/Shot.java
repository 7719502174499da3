/*
 * Models one dart in a fixed pool. fire places it and marks it active; update moves it 10 pixels
 * up per call, flips its two-frame animation and tests for hits against the enemies of whichever
 * screen app.canvas shows; draw paints the current frame. A hit, or leaving the top, sets state 1,
 * and the next update clears active and sets lane back to -1, which GameCanvas2.keyPressed treats
 * as a free slot. A hit needs the lane to match the enemy type: 0 for DOCTOR_1, 1 for DOCTOR_2, 2
 * for NURSE.
 */
import javax.microedition.lcdui.Graphics;

public final class Shot {
    /**
     * Top-left position in pixels; posY drops by moveStep on each update.
     */
    int posX;
    int posY;

    /**
     * Pixels moved up per update; fire sets it to 10.
     */
    private int moveStep;
    /**
     * Update ticks per animation frame; fire sets it to 1, which gives a two-tick cycle.
     */
    private int animFrames;
    private int animTick;
    /**
     * 0 while flying and 1 once hit or off screen; draw paints only state 0.
     */
    private int state;
    /**
     * Lane 0 to 2 while in use and -1 when free; a new shot starts at -1.
     */
    int lane;
    /**
     * This shot's slot in GameCanvas2.shots; update uses it to look the shot up in the pool.
     */
    private int index;
    boolean active;

    /**
     * A new shot is free and hidden until fire is called.
     */
    public Shot (KaInit app){
        this.app = app;
        
        this.active = false;
        this.lane = -1;
    }
    
    final void fire(int speed, int x, int y, int frames, int lane, int index){
        this.posX = x;
        this.posY = y;
        this.moveStep = 10;
        
        
        this.animFrames = 1;
        this.animTick = 0;
        
        this.active = true;
        this.lane = lane;
        this.index = index;
        
        this.setState(0);
    }
    
    /**
     * Switching state restarts the animation count.
     */
    final void setState(int state){
        this.state = state;
        this.animTick = 0;
    }

    final void draw(Graphics g){
        if (this.active)
        {
            switch(this.state)
            {
                case 0:
                    // With animFrames 1, animTick 0 shows dartFrame1 and animTick 1 shows
                    // dartFrame2 shifted 1 pixel left.
                    if (this.animTick < this.animFrames)
                    {
                        ImageHelper.drawImage(g, this.app.canvas.dartFrame1, this.posX, this.posY, 20);
                    }
                    else
                    {
                        ImageHelper.drawImage(g, this.app.canvas.dartFrame2, this.posX-1, this.posY, 20);
                    }
                break;
            }
        }
    }

    final void update() {
        if (this.active)
        {
            // Incrementing first and wrapping at animFrames*2 gives 1, 0, 1, 0 over successive
            // calls, so the sprite alternates on every update.
            ++this.animTick;
            
            switch(this.state)
            {
                case 0:
                
                    //move
                    this.posY -= this.moveStep;
                    
                    if (this.animTick == this.animFrames<<1)
                        this.animTick = 0;
            
                    //check collider
                    
                    switch (this.app.canvas.screen)
                    {
                        // On the menu, the test uses canvas.menuShot rather than this object,
                        // against every non-null menu enemy.
                        case GameCanvas2.SHOW_HELP:
                            GameCanvas2 gc2=this.app.canvas;//create temp pointer
                            
                            for (int i = 0; i < gc2.menuEnemies.length; i++)
                            {
                                if (gc2.menuEnemies[i] != null)
                                    switch( gc2.menuEnemies[i].type )
                                    {
                                        // A hit needs posX below enemy x + 32, posX + 13 above
                                        // enemy x, and posY less than 20 pixels below the enemy's
                                        // y. For an enemy at x 50, that means posX from 38 to 81.
                                        case GameCanvas2.DOCTOR_1:
                                            if (gc2.menuShot.lane == 0)
                                                if (gc2.menuShot.posX < gc2.menuEnemies[i].x + 32)
                                                if (gc2.menuShot.posX + 13 > gc2.menuEnemies[i].x)
                                                if (gc2.menuShot.posY - gc2.menuEnemies[i].y < 20)
                                            {
                                                    gc2.menuShot.setState(1);
                                                    gc2.menuEnemies[i].setState(1);
                                            }
                                                
                                            break;

                                        case GameCanvas2.DOCTOR_2:
                                            if (gc2.menuShot.lane == 1)
                                                if (gc2.menuShot.posX  < gc2.menuEnemies[i].x + 32)
                                                if (gc2.menuShot.posX + 13 > gc2.menuEnemies[i].x)
                                                if (gc2.menuShot.posY - gc2.menuEnemies[i].y < 20)
                                            {
                                                    gc2.menuShot.setState(1);
                                                    gc2.menuEnemies[i].setState(1);
                                            }
                                                
                                            break;

                                        case GameCanvas2.NURSE:
                                            if (gc2.menuShot.lane == 2)
                                                if (gc2.menuShot.posX  < gc2.menuEnemies[i].x + 27)
                                                if (gc2.menuShot.posX + 13 > gc2.menuEnemies[i].x)
                                                if (gc2.menuShot.posY - gc2.menuEnemies[i].y < 20)
                                            {
                                                    gc2.menuShot.setState(1);
                                                    gc2.menuEnemies[i].setState(1);
                                            }
                                            break;
                                    }
                            }
                        
                        break;
                        
                        case GameCanvas2.SHOW_GAME:
                            // The shot counts as off the top once posY drops below -5; from y 103
                            // that takes 11 updates (103 - 110 = -7). It returns before any
                            // collision test.
                            if (this.posY < -5)
                            {
                                this.setState(1);
                                return;
                            }
                            
                            gc2=this.app.canvas;//create temp pointer
                            int li = this.index;//for readability
                            
                            // keyPressed passes each shot its own slot number, so gc2.shots[li] is
                            // the slot this shot was fired into.
                            for (int i = 0; i < gc2.enemies.length; i++)
                            {
                                // Only living enemies with fewer than 3 hits can be struck. On a
                                // hit, both the shot and the enemy go to state 1, and the loop
                                // goes on through the remaining enemies.
                                if (gc2.enemies[i].alive && gc2.enemies[i].hits < 3)
                                switch( gc2.enemies[i].type )
                                {
                                    case GameCanvas2.DOCTOR_1:
                                        if (gc2.shots[li].lane == 0)
                                            if (gc2.shots[li].posX < gc2.enemies[i].x + 32)
                                            if (gc2.shots[li].posX + 13 > gc2.enemies[i].x)
                                            if (gc2.shots[li].posY - gc2.enemies[i].y < 20)
                                        {
                                                gc2.shots[li].setState(1);
                                                gc2.enemies[i].setState(1);
                                        }
                                            
                                        break;

                                    case GameCanvas2.DOCTOR_2:
                                        if (gc2.shots[li].lane == 1)
                                            if (gc2.shots[li].posX  < gc2.enemies[i].x + 32)
                                            if (gc2.shots[li].posX + 13 > gc2.enemies[i].x)
                                            if (gc2.shots[li].posY - gc2.enemies[i].y < 20)
                                        {
                                                gc2.shots[li].setState(1);
                                                gc2.enemies[i].setState(1);
                                        }
                                            
                                        break;

                                    // The nurse's box is 27 pixels wide, so against a nurse at x
                                    // 50, posX must be from 38 to 76.
                                    case GameCanvas2.NURSE:
                                        if (gc2.shots[li].lane == 2)
                                            if (gc2.shots[li].posX  < gc2.enemies[i].x + 27)
                                            if (gc2.shots[li].posX + 13 > gc2.enemies[i].x)
                                            if (gc2.shots[li].posY - gc2.enemies[i].y < 20)
                                        {
                                                gc2.shots[li].setState(1);
                                                gc2.enemies[i].setState(1);
                                        }
                                            
                                        break;
                                }
                            }
                        
                        break;
                    }
                    break;
                // On the update after a hit or exit, the slot is released: lane -1 lets keyPressed
                // reuse it.
                case 1:
                    this.active = false;
                    this.lane = -1;

                    break;
                }
        }
    }

   /**
    * Used for the dart images and, through app.canvas, for the screen, enemies and shot pool that
    * the collision tests read.
    */
   private KaInit app;
}
