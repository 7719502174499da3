import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Boots KaInit in MicroEmulator's headless mode, in this process, and drives it with keys. */
final class Phone {

    /**
     * The key codes the emulated canvas gets for the arrows and fire.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    interface Condition {
        boolean holds() throws Exception;
    }

    static KaInit app;
    /** The port that the test JAD's Score-URL names. */
    static int scorePort;

    /** A fresh KaInit, just started: on its splash. */
    static KaInit start() throws Exception {
        if (app != null) {
            // Stops the old main loop before a new boot.
            app.destroyApp(true);
        }
        // A free port is found once by binding port 0, then kept, so every boot's Score-URL is the
        // same.
        if (scorePort == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                scorePort = socket.getLocalPort();
            }
        }
        File jad = File.createTempFile("blowfish", ".jad");
        jad.deleteOnExit();
        try (PrintWriter out = new PrintWriter(jad, "UTF-8")) {
            out.println("MIDlet-1: Blowfish,,KaInit");
            out.println("MIDlet-Name: Blowfish");
            out.println("MIDlet-Vendor: Blowfish");
            out.println("MIDlet-Version: 1.0");
            out.println("Score-URL: http://localhost:" + scorePort + "/scores");
        }
        // The system class loader lets the test share KaInit's classes and statics such as
        // GameCanvas.state. The record store lives in memory only.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad.getPath(), "KaInit"});
        app = (KaInit) MIDletBridge.getCurrentMIDlet();
        return app;
    }

    /** The booted KaInit on its main menu (booting it, sound off, when it is not running or is elsewhere). */
    static KaInit mainMenu() throws Exception {
        // Boots again when there is no app, its loop stopped, or it is off the main menu.
        if (app == null || !app.mainLoop.running || GameCanvas.state != 3 || app.display.getCurrent() != app.gameCanvas) {
            start();
            waitUntil("the sound prompt", () -> GameCanvas.state == 1);
            // '#' answers the sound prompt with the sound off.
            press('#');
            waitUntil("the intro", () -> GameCanvas.state == 2);
            press(FIRE);
            waitUntil("the main menu", () -> GameCanvas.state == 3);
        }
        return app;
    }

    /** A new game at stage 1, paused, with no random spawns (startRow = 0). */
    static GameCanvas2 newGame() throws Exception {
        KaInit app = mainMenu();
        GameCanvas2 game = app.canvas;
        // Read before choosing, since it decides what the first item does.
        boolean continued = game.suspended;
        choose(0);
        waitUntil("the story", () -> GameCanvas.state == 100);
        press(FIRE);
        if (continued) {
            // the main menu's first item is Continue Game: a new game is the in-game menu's
            waitForGame();
            press('*');
            waitForScreen("the in-game menu", 4);
            choose(1);
        }
        waitUntil("the level card", () -> GameCanvas.state == 10);
        press(FIRE);
        waitForGame();
        game.paused = true;
        game.startRow = 0;
        return game;
    }

    static void press(int key) {
        // A press is a key down and up at once.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    static void hold(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /** Moves the menu's cursor to item and presses FIRE. */
    static void choose(int item) throws Exception {
        moveTo(item);
        press(FIRE);
    }

    static void moveTo(int item) throws Exception {
        while (menuCursor() != item) {
            int before = menuCursor();
            // One step at a time, waiting for each move, since keys are handled on the emulator's
            // thread.
            press(menuCursor() < item ? DOWN : UP);
            waitUntil("the menu cursor to move", () -> menuCursor() != before);
        }
    }

    static int menuCursor() throws Exception {
        // The cursor field is private, so reflection reads it.
        Field cursor = GameCanvas.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        return cursor.getInt(app.gameCanvas);
    }

    /** Waits, 15 s at the most, until the condition holds. */
    static void waitUntil(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // The message gives both states and the shown screen, to see where it stuck.
                fail("timed out waiting for " + what + " (GameCanvas.state " + GameCanvas.state + ", loop state " + app.mainLoop.state + ", showing " + app.display.getCurrent() + ")");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until GameCanvas shows screen state, loaded. */
    static void waitForScreen(String what, int state) throws Exception {
        // Loop state 2 would mean a task is still loading the screen.
        waitUntil(what, () -> GameCanvas.state == state && app.mainLoop.state != 2 && app.display.getCurrent() == app.gameCanvas);
    }

    /** Waits until the main loop runs the game canvas. */
    static void waitForGame() throws Exception {
        waitUntil("the game canvas", () -> app.mainLoop.state == 1 && app.display.getCurrent() == app.canvas);
    }
}
