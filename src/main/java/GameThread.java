/*
 * Runs game work off the UI thread as one of three kinds of task picked by the number passed in.
 * The startup task loads images while filling the loading bar. The main-loop task steps the help
 * demo or the game about every 70 ms and repaints whichever Canvas is current. The remaining tasks
 * load resources and then hand control back through the main loop's volatile state: 0 paints a
 * menu, 1 steps and paints the game canvas, 2 does neither. Game state lives in GameCanvas2, and
 * each task changes it in place.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * A task of the game, run off the UI thread: the startup loading, the main loop (KaInit.mainLoop),
 * or one of the loading tasks that GameCanvas and GameCanvas2 start by number.
 */
public final class GameThread extends Thread {

    static final int STARTUP = 0;
    static final int MAIN_LOOP = 1;
    /**
     * Target frame time, so about 14 frames a second when a step finishes in time.
     */
    private static final int FRAME_MILLIS = 70;

    /** Of the main loop: 0 a menu is shown, 1 the game canvas runs, 2 a task is loading. */
    volatile int state;
    /**
     * Checked once per frame; KaInit.destroyApp clears it to end the loop.
     */
    volatile boolean running = true;

    private final KaInit app;
    private final int task;
    /**
     * Fractional step accumulator, carried between frames, that lets enemy speed depend on the
     * stage's speed.
     */
    private int enemySteps;

    public GameThread(KaInit app, int task){
        this.app = app;
        this.task = task;
    }

    public void run(){
        GameCanvas menu = this.app.gameCanvas;
        GameCanvas2 game = this.app.canvas;
        switch (this.task)
        {
            case STARTUP:
                game.loadImages();
                // The bar reaches half once the game images are loaded, and full after initMenu.
                this.fillBar(menu.barMaxWidth / 2);
                game.initMenu();
                this.fillBar(menu.barMaxWidth);
                menu.setScreen(1);
                return;
            case MAIN_LOOP:
                this.mainLoop();
                return;
        }
        // the caller sets the main loop's state to 2 just after start(): wait for it, so that it
        // cannot overwrite the state that this task sets when it is done
        for (int i = 0; i < 100 && this.app.mainLoop.state != 2; i++)
        {
            // At most about a second of waiting; after that the task goes on anyway.
            pause(10);
        }
        switch (this.task)
        {
            case 4:
            case 24:
                menu.loadImages();
                // Reshows the screen already held in GameCanvas.state now that its images are
                // loaded again.
                menu.setScreen(GameCanvas.state);
                this.app.mainLoop.state = 0;
                return;
            case 20:
                // The network read blocks only this task, while the main loop sits idle at state
                // 2.
                menu.rowLabels = this.fetchScores();
                menu.setScreen(20);
                this.app.mainLoop.state = 0;
                this.app.display.setCurrent(menu);
                return;
            case 21:
                game.titleImage = ImageHelper.loadImage("/help/title.png");
                game.arrowImage = ImageHelper.loadImage("/help/arrow.png");
                game.logoImage = ImageHelper.loadImage("/help/logo.png");
                game.menuBackgroundImage = ImageHelper.loadImage("/help/bg.png");
                game.overlayImage = ImageHelper.loadImage("/help/overlay.png");
                game.leftKeyImage = ImageHelper.loadImage("/help/left.png");
                game.rightKeyImage = ImageHelper.loadImage("/help/right.png");
                game.initMenu();
                break;
            case 22:
                game.resetGame();
                game.startLevel();
                break;
            case 23:
                game.suspended = false;
                game.screen = GameCanvas2.SHOW_GAME;
                break;
            case -100:
                game.startLevel();
                break;
        }
        // tasks 21, 22, 23 and -100 hand the game canvas to the main loop
        menu.unloadImages();
        // Set last, so the main loop starts stepping only after the images and game state above
        // are ready.
        this.app.mainLoop.state = 1;
    }

    private void fillBar(int width){
        GameCanvas menu = this.app.gameCanvas;
        while (menu.barFillWidth < width)
        {
            menu.barFillWidth = Math.min(menu.barFillWidth + 5, width);
            pause(40);
        }
    }

    private void mainLoop(){
        while (this.running)
        {
            long start = System.currentTimeMillis();
            // While a task loads (state 2), nothing is stepped or painted, but the frame still
            // waits its turn.
            if (this.state != 2)
            {
                Displayable current = this.app.display.getCurrent();
                if (this.state == 1 && current == this.app.canvas && !this.app.canvas.paused)
                {
                    if (this.app.canvas.screen == GameCanvas2.SHOW_HELP)
                    {
                        this.helpStep();
                    }
                    else
                    {
                        this.gameStep();
                    }
                }
                current = this.app.display.getCurrent();
                if (current instanceof Canvas)
                {
                    ((Canvas) current).repaint();
                }
            }
            // Sleeps the rest of the frame. A step of 30 ms sleeps 40 ms, and one over 70 ms does
            // not sleep at all.
            pause(FRAME_MILLIS - (System.currentTimeMillis() - start));
        }
    }

    /** The help screen's demo: the hint and a dart cycle over keys 1, 2 and 3. */
    private void helpStep(){
        GameCanvas2 c = this.app.canvas;
        ++c.tick;
        for (int i = 0; i < c.menuEnemies.length; i++)
        {
            c.menuEnemies[i].update();
        }
        if (c.tick >= 40 || c.menuSel == 0)
        {
            c.tick = 0;
            // Cycles 0→1, 1→2, 2→3, 3→1. The first frame with menuSel 0 starts the cycle at once,
            // and each key then stays 40 ticks.
            c.menuSel = c.menuSel % 3 + 1;
            c.blinkHint = true;
        }
        if (c.tick == 20)
        {
            Enemy target = c.menuEnemies[c.menuSel - 1];
            c.menuShot.fire(10, target.x + 8, 134, 1, c.menuSel - 1, 0);
        }
        c.menuShot.update();
    }

    /** One frame of the game. */
    private void gameStep(){
        GameCanvas2 c = this.app.canvas;
        if (c.gameOver)
        {
            this.gameOverStep(c);
            return;
        }
        if (c.levelUp)
        {
            ++c.tick;
            // The level-up waits 100 ticks, then grows the transition each frame and changes stage
            // once it fills the screen.
            if (c.tick >= 100 && this.growTransition(c))
            {
                c.stage++;
                this.handOver(41);
            }
            return;
        }

        ++c.tick;
        // no key yet: the pig stands facing right
        c.cursor.mode = c.moveDir == 5 ? 2 : c.moveDir;
        // While a dart is in flight the power refills one step per frame. Unlocking happens at 9,
        // and the short-circuit leaves power alone when input is free.
        if (c.inputLocked && ++c.power >= 9)
        {
            c.power = 9;
            c.setInputLocked(false);
        }
        this.spawnEnemy(c);

        // Snapshot taken before the enemies step, so several enemies gassing in the same frame
        // cost only one life.
        int lives = c.lives;
        // the enemies step faster as the stage's speed grows
        this.enemySteps += c.speed + 12;
        while (this.enemySteps >= 24)
        {
            this.enemySteps -= 24;
            for (int i = 0; i < c.enemies.length; i++)
            {
                c.enemies[i].update();
            }
        }
        c.cursor.update();
        for (int i = 0; i < c.shots.length; i++)
        {
            c.shots[i].update();
        }

        if (c.lives < lives)
        {
            // Drops the lives by exactly one from the snapshot, however many enemies gassed in
            // this frame.
            c.lives = lives - 1;
            if (c.lives > 0)
            {
                this.handOver(25);
            }
            else
            {
                // The dialog starts above the screen (y -40) for gameOverStep to slide in.
                c.gameOver = true;
                c.tick = 0;
                c.dialogX = 14;
                c.dialogY = -40;
            }
        }
        else if (c.counter >= c.stage + 2)
        {
            // The level clears when flagged enemies reach stage + 2, for example 3 on stage 1. A
            // life lost in the same frame takes precedence.
            c.levelUp = true;
            c.tick = 0;
        }
    }

    /** Up to startRow enemies of random type walk in at random x, their stop line from startY. */
    private void spawnEnemy(GameCanvas2 c){
        int walking = 0;
        int free = -1;
        for (int i = 0; i < c.enemies.length; i++)
        {
            if (c.enemies[i].alive)
            {
                walking++;
            }
            else
            {
                // Ends as the highest free slot, which is the one spawned into.
                free = i;
            }
        }
        // A spawn can happen only on ticks 1, 31, 61 and so on, and never when all slots are alive
        // or startRow is 0.
        if (walking < c.startRow && free >= 0 && c.tick % 30 == 1)
        {
            // The unsigned shift clears the sign bit, so the remainder is always 0, 1 or 2.
            int type = (c.rng.nextInt() >>> 1) % 3;
            // x runs from 0 to 95, which keeps a 32-pixel-wide enemy on the 128-pixel screen.
            int x = (c.rng.nextInt() >>> 1) % (128 - 32);
            // Starts 30 pixels above the top with frames 3, and never stops above y 40.
            c.enemies[free].init(free, 1, x, -30, 3, type, Math.max(c.startY, 40));
        }
    }

    /** Game over: oink and the big sign, the banner, GO, then the transition to screen 41. */
    private void gameOverStep(GameCanvas2 c){
        if (c.tick == 0 && c.dialogY < 50)
        {
            // Slides the sign down 3 pixels a frame with tick held at 0. From -40 it reaches 50
            // after 30 frames, and then tick starts counting.
            c.dialogY += 3;
        }
        else if (c.tick >= 0)
        {
            ++c.tick;
            if (c.tick == GameCanvas2.BONUS_TIME)
            {
                // The banner restarts off the left edge and slides 3 pixels a frame up to 60.
                c.dialogX = -30;
            }
            if (c.tick > GameCanvas2.BONUS_TIME && c.dialogX < 60)
            {
                c.dialogX += 3;
            }
            if (c.tick >= 220)
            {
                // A tick of -1 marks the final phase, and the dialog values are reset so the
                // transition box grows from zero.
                c.tick = -1;
                c.dialogX = 0;
                c.dialogY = 0;
            }
        }
        else if (this.growTransition(c))
        {
            this.handOver(41);
        }
    }

    /** Grows the transition box; true once it fills the screen. */
    private boolean growTransition(GameCanvas2 c){
        // Starting from 0 x 0, both limits are reached together after 16 frames (16 × 8 = 128, 16
        // × 10 = 160).
        c.dialogX = Math.min(c.dialogX + 8, 128);
        c.dialogY = Math.min(c.dialogY + 10, 160);
        return c.dialogX >= 128 && c.dialogY >= 160;
    }

    private void handOver(int screen){
        // Images load before the screen is set and shown. Setting state 0 first stops game steps
        // while the menu canvas takes over.
        this.app.gameCanvas.loadImages();
        this.app.gameCanvas.setScreen(screen);
        this.state = 0;
        this.app.display.setCurrent(this.app.gameCanvas);
    }

    /** The global scorecard's lines, at least the five rows that screen 20 draws. */
    private String[] fetchScores(){
        Vector lines = new Vector();
        HttpConnection connection = null;
        try
        {
            connection = (HttpConnection) Connector.open(this.app.getAppProperty("Score-URL"));
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
            {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            StringBuffer line = new StringBuffer();
            int b;
            while ((b = in.read()) != -1)
            {
                // Splits the body on newlines. trim also drops a trailing carriage return, and
                // each byte is appended as one char.
                if (b == '\n')
                {
                    lines.addElement(line.toString().trim());
                    line.setLength(0);
                }
                else
                {
                    line.append((char) b);
                }
            }
            // Keeps a final line that has no newline after it.
            if (line.toString().trim().length() > 0)
            {
                lines.addElement(line.toString().trim());
            }
            in.close();
        }
        catch (Exception e)
        {
            System.out.println("Cannot fetch the scorecard: " + e);
            // Any failure, including a non-200 reply, drops lines already read and shows a
            // three-line message instead.
            lines.removeAllElements();
            lines.addElement("The scorecard");
            lines.addElement("could not be");
            lines.addElement("fetched.");
        }
        try
        {
            if (connection != null)
            {
                connection.close();
            }
        }
        catch (Exception e)
        {
        }
        // Pads with empty lines, so an empty reply still gives five rows.
        while (lines.size() < 5)
        {
            lines.addElement("");
        }
        String[] rows = new String[lines.size()];
        lines.copyInto(rows);
        return rows;
    }

    private static void pause(long millis){
        try
        {
            // A zero or negative time, as from an overrunning frame, skips the sleep; an interrupt
            // just ends the pause early.
            if (millis > 0)
            {
                Thread.sleep(millis);
            }
        }
        catch (InterruptedException e)
        {
        }
    }
}
