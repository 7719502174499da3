/*
 * Moves and draws a pig sprite: in walking modes 0 and 1, update slides it along x by speed each
 * tick, clamped to the 128-px-wide screen. States 4 and 5 freeze it for frames ticks and then
 * activate the canvas shot at shotIndex. Walk and throw images are static and loaded by the first
 * instance, so every pig shares them. init must run before update or draw, since speed, frames and
 * mode otherwise stay 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A pig: the player's pig that walks and throws, or one of the standing pigs of the help screen. */
public final class Cursor {

    static final int WIDTH = 28;
    static final int HEIGHT = 28;

    private static Image[] rightFrames;
    private static Image[] leftFrames;
    private static Image throwRightImage;
    private static Image throwLeftImage;

    int mode;
    int x;
    int y;
    int shotIndex;

    private KaInit app;
    private int speed;
    private int frames;
    private int state;
    private int animTick;

    public Cursor(KaInit app){
        this.app = app;
        // Only the first construction loads; an image that fails to load stays null, and
        // ImageHelper draws nothing for it.
        if (rightFrames == null)
        {
            rightFrames = new Image[3];
            leftFrames = new Image[3];
            for (int i = 0; i < 3; i++)
            {
                rightFrames[i] = ImageHelper.loadImage("/pig/right" + i + ".png");
                leftFrames[i] = ImageHelper.loadImage("/pig/left" + i + ".png");
            }
            throwRightImage = ImageHelper.loadImage("/pig/throwRight.png");
            throwLeftImage = ImageHelper.loadImage("/pig/throwLeft.png");
        }
    }

    /** mode: 0 walking right, 1 walking left, 2 standing facing right, 3 standing facing left. */
    final void init(int speed, int x, int y, int frames, int mode){
        this.speed = speed;
        this.x = x;
        this.y = y;
        this.frames = frames;
        this.mode = mode;
        this.setState(0);
    }

    /** 0 normal, 4 a throw facing right, 5 a throw facing left. */
    final void setState(int state){
        this.state = state;
        this.animTick = 0;
    }

    final void update(){
        ++this.animTick;
        if (this.state == 4 || this.state == 5)
        {
            // The throw pose holds until animTick reaches frames, and only then is the shot at
            // shotIndex activated, so shotIndex must be set before the throw ends.
            if (this.animTick >= this.frames)
            {
                // the dart leaves the hand
                this.app.canvas.shots[this.shotIndex].active = true;
                this.setState(0);
            }
            return;
        }
        if (this.mode == 0)
        {
            // Clamps to the right edge: x 95 with speed 8 gives min(103, 100) = 100.
            this.x = Math.min(this.x + this.speed, 128 - WIDTH);
        }
        else if (this.mode == 1)
        {
            this.x = Math.max(this.x - this.speed, 0);
        }
    }

    final void draw(Graphics g){
        ImageHelper.drawImage(g, this.app.canvas.shadowImage, this.x + WIDTH / 2, this.y + HEIGHT, Graphics.HCENTER | Graphics.VCENTER);
        Image frame;
        if (this.state == 4)
        {
            frame = throwRightImage;
        }
        else if (this.state == 5)
        {
            frame = throwLeftImage;
        }
        else
        {
            Image[] walk = (this.mode == 1 || this.mode == 3) ? leftFrames : rightFrames;
            // Walking modes change image every two ticks: frames 3 and animTick 5 give 5 / 2 % 3 =
            // 2. For walking, frames must lie in 1..3 to stay inside the three-image array.
            frame = walk[this.mode < 2 ? (this.animTick / 2) % this.frames : 0];
        }
        ImageHelper.drawImage(g, frame, this.x, this.y, Graphics.TOP | Graphics.LEFT);
    }
}
