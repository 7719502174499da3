/*
 * Models one walking enemy as a small state machine of walk, hit, gas and flag, advanced by update
 * and drawn by draw. Both read the shared GameCanvas2 to get the current screen and images. During
 * play, update and setState also write the canvas's score, lives and counter. init must run before
 * an enemy counts as alive. Each animation lasts a multiple of frames update calls, and draw
 * divides animTick by frames, so frames must not be zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A doctor (types 0 and 1) or a nurse (type 2) that walks down towards the pigs. */
public final class Enemy {

    private static final int WALK = 0;
    private static final int HIT = 1;
    private static final int GAS = 2;
    private static final int FLAG = 3;

    int type;
    int x;
    int y;
    boolean alive;
    int hits;

    private KaInit app;
    private int speed;
    private int frames;
    private int stopY;
    private int state;
    private int animTick;

    public Enemy(KaInit app){
        this.app = app;
        this.alive = false;
    }

    /**
     * Reuses a pooled slot: it clears hits, marks the enemy alive and restarts it in WALK, so a
     * slot freed by gas or flag can be spawned again.
     */
    final void init(int index, int speed, int x, int y, int frames, int type, int stopY){
        this.speed = speed;
        this.x = x;
        this.y = y;
        this.frames = frames;
        this.type = type;
        this.stopY = stopY;
        this.hits = 0;
        this.alive = true;
        this.setState(WALK);
    }

    /** 1 is a hit by a dart of this enemy's type: in the game the third one defeats it. */
    final void setState(int state){
        // Hits are counted only on the game screen, so a dart on the help screen just replays the
        // boo animation. During play, three hits give 10 + 10 + 10 = 30 points and switch straight
        // to FLAG instead of HIT.
        if (state == HIT && this.app.canvas.screen == GameCanvas2.SHOW_GAME)
        {
            this.hits++;
            this.app.canvas.score += 10;
            if (this.hits >= 3)
            {
                state = FLAG;
            }
        }
        this.state = state;
        // Every state change restarts its animation, and update and draw time the state from this
        // counter.
        this.animTick = 0;
    }

    final void update(){
        if (!this.alive)
        {
            return;
        }
        ++this.animTick;
        switch (this.state)
        {
            case WALK:
                if (this.y < this.stopY)
                {
                    // The step is clamped so the enemy stops exactly on stopY. For example, y 70
                    // with speed 1 and stopY 71 arrives after one update.
                    this.y = Math.min(this.y + this.speed, this.stopY);
                }
                else if (this.app.canvas.screen == GameCanvas2.SHOW_GAME)
                {
                    // Only during play does arriving turn into gas, so help-screen enemies just
                    // stand at their line.
                    this.setState(GAS);
                }
                break;
            case HIT:
                // With frames 3, the boo lasts 12 update calls before the enemy walks on.
                if (this.animTick >= 4 * this.frames)
                {
                    this.setState(WALK);
                }
                break;
            case GAS:
                if (this.animTick >= 5 * this.frames)
                {
                    // the pigs are gassed: a life is lost
                    this.alive = false;
                    this.app.canvas.lives--;
                }
                break;
            case FLAG:
                if (this.animTick >= 4 * this.frames)
                {
                    this.alive = false;
                    this.app.canvas.counter++;
                }
                break;
        }
    }

    final void draw(Graphics g){
        if (!this.alive)
        {
            return;
        }
        GameCanvas2 c = this.app.canvas;
        Image body = this.type == GameCanvas2.DOCTOR_1 ? c.doctorFrame1
                : this.type == GameCanvas2.DOCTOR_2 ? c.doctorFrame2 : c.nurseImage;
        ImageHelper.drawImage(g, c.npcShadowImage, this.x + 16, this.y + 30, Graphics.HCENTER | Graphics.VCENTER);
        ImageHelper.drawImage(g, body, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        // One overlay image per frames ticks, clamped below so the last image holds until update
        // ends the state.
        int frame = this.animTick / this.frames;
        // WALK sets no overlay, and drawImage skips a null image.
        Image overlay = null;
        switch (this.state)
        {
            case HIT:
                overlay = new Image[] {c.booFrame1, c.booFrame2, c.booFrame3, c.booFrame4}[Math.min(frame, 3)];
                break;
            case GAS:
                overlay = new Image[] {c.gasFrame1, c.gasFrame2, c.gasFrame3, c.gasFrame4, c.gasFrame5}[Math.min(frame, 4)];
                break;
            case FLAG:
                overlay = new Image[] {c.flagFrame1, c.flagFrame2, c.flagFrame3, c.flagFrame4}[Math.min(frame, 3)];
                break;
        }
        // boo and flag over the head, the gas down towards the pigs
        ImageHelper.drawImage(g, overlay, this.x + 16, this.state == GAS ? this.y + 30 : this.y,
                (this.state == GAS ? Graphics.TOP : Graphics.BOTTOM) | Graphics.HCENTER);
    }
}
