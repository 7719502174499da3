/*
 * Sets up the app on its first start. It builds the shared screens and settings, shows the menu
 * canvas, and starts two GameThreads: the startup task that loads images and the main loop that
 * paints and steps each frame. destroyApp only asks the main loop to stop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The Blowfish MIDlet: creates the screens once, shows the splash and starts the loading task and the main loop. */
public final class KaInit extends MIDlet {

    Display display;
    FontRenderer fontRenderer;
    SoundSettings soundSettings;
    ScoreBoard scoreBoard;
    GameCanvas gameCanvas;
    GameCanvas2 canvas;
    ScorePage scorePage;
    GameThread gameThread;
    GameThread mainLoop;

    protected void startApp(){
        // A later startApp, such as a resume after pauseApp, keeps the existing screens and
        // threads.
        if (this.display != null)
        {
            return;
        }
        this.display = Display.getDisplay(this);
        this.fontRenderer = new FontRenderer();
        this.soundSettings = new SoundSettings();
        this.scoreBoard = new ScoreBoard();
        this.canvas = new GameCanvas2(this);
        this.gameCanvas = new GameCanvas(this);
        this.scorePage = new ScorePage(this);
        this.display.setCurrent(this.gameCanvas);

        this.gameThread = new GameThread(this, GameThread.STARTUP);
        this.gameThread.start();
        this.mainLoop = new GameThread(this, GameThread.MAIN_LOOP);
        this.mainLoop.start();
    }

    protected void pauseApp(){
    }

    protected void destroyApp(boolean unconditional){
        if (this.mainLoop != null)
        {
            // The loop sees this at its next frame check, so it ends within about one frame.
            this.mainLoop.running = false;
        }
    }
}
