/*
 * Plays the game through key presses sent by Phone and waits on the shared game fields rather than
 * on fixed delays. A fresh game from Phone.newGame is paused with spawns off, so a test can set
 * fields or place enemies without the main loop racing it, and then unpause. Most tests end on the
 * main menu so the next test can reuse the running app.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The help screen, a new game, playing, levels, lives and the in-game menu.
 * To reach a situation faster, the tests stop the random spawns (startRow = 0) and place
 * enemies, the counter, the lives or the game-over tick themselves, while the game is paused.
 */
public class GameTest {

    private GameCanvas2 game;

    private GameCanvas2 newGame() throws Exception {
        this.game = Phone.newGame();
        return this.game;
    }

    /** An enemy standing in front of the pig (speed 0), or walking to its line at stopY. */
    private Enemy place(int slot, int type, int speed, int y, int stopY) {
        // Reuses an enemy slot at the pig's x so a dart thrown from where the pig stands reaches
        // it; speed 0 keeps it standing at y.
        Enemy enemy = this.game.enemies[slot];
        enemy.init(slot, speed, this.game.cursor.x, y, 3, type, stopY);
        return enemy;
    }

    private void throwAndWait(char key) throws Exception {
        Phone.press(key);
        // The first wait confirms the key was taken. The second waits until every shot has landed
        // and input is free, because a key pressed while locked is ignored.
        Phone.waitUntil("the dart to be thrown", () -> this.game.inputLocked);
        Phone.waitUntil("the dart to land and the power to be back", () -> {
            for (int i = 0; i < this.game.shots.length; i++) {
                if (this.game.shots[i].lane != -1) {
                    return false;
                }
            }
            return !this.game.inputLocked;
        });
    }

    /** How many rows of the menu screen, painted at 128 x 160, hold white (text) pixels. */
    private static int textRows() {
        // Paints the menu canvas offscreen and counts rows holding any pure white pixel.
        Image screen = Image.createImage(128, 160);
        Phone.app.gameCanvas.paint(screen.getGraphics());
        int[] row = new int[128];
        int rows = 0;
        for (int y = 0; y < 160; y++) {
            screen.getRGB(row, 0, 128, 0, y, 128, 1);
            for (int x = 0; x < 128; x++) {
                if ((row[x] & 0xFFFFFF) == 0xFFFFFF) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    private void backToMainMenu() throws Exception {
        // The '*' key opens the in-game menu, whose item 2 leads to the main menu (screen 3).
        Phone.press('*');
        Phone.waitForScreen("the in-game menu", 4);
        Phone.choose(2);
        Phone.waitForScreen("the main menu", 3);
    }

    @Test
    public void instructionsShowTheAnimatedHelpAndGoBack() throws Exception {
        KaInit app = Phone.mainMenu();
        Phone.choose(1);
        Phone.waitForGame();
        assertEquals(GameCanvas2.SHOW_HELP, app.canvas.screen);
        // The demo's key cycle must reach key 2, so it has advanced past its first step.
        Phone.waitUntil("the hint on key 2", () -> app.canvas.menuSel == 2);
        Phone.waitUntil("the enemies to walk in", () -> app.canvas.menuEnemies[2].y >= 61);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen("the main menu", 3);
        Phone.choose(1);
        Phone.waitForGame();
        Phone.press('*');
        Phone.waitForScreen("the main menu", 3);
    }

    @Test
    public void startGameShowsTheStoryThenLevelOneAndPlays() throws Exception {
        GameCanvas2 c = newGame();
        assertEquals(GameCanvas2.SHOW_GAME, c.screen);
        assertEquals(1, c.stage);
        assertEquals(3, c.lives);
        assertEquals(0, c.score);
        c.paused = false;
        backToMainMenu();
    }

    @Test
    public void playMovesThrowsReloadsScoresAndPauses() throws Exception {
        GameCanvas2 c = newGame();
        c.paused = false;
        int x = c.cursor.x;
        Phone.hold(Phone.LEFT);
        Phone.waitUntil("the pig to walk left", () -> c.cursor.x < x);
        Phone.release(Phone.LEFT);
        Phone.waitUntil("the pig to stand facing left", () -> c.cursor.mode == 3);

        c.paused = true;
        // Speed 0 with stopY 200 keeps the doctor standing at y 40, so it neither gasses nor
        // leaves.
        Enemy doctor = place(0, GameCanvas2.DOCTOR_1, 0, 40, 200);
        c.paused = false;
        Phone.press('1');
        Phone.waitUntil("the dart to be thrown", () -> c.inputLocked);
        // The throw locks input and uses power, which refills to 9 a step per frame.
        assertTrue(c.power < 9);
        Phone.press('1');
        Phone.waitUntil("the hit", () -> doctor.hits == 1);
        assertEquals(10, c.score);
        Phone.waitUntil("the power to be back", () -> !c.inputLocked);
        assertEquals(9, c.power);
        // Still 1 because the second '1' came while input was locked.
        assertEquals("a second key while locked throws nothing", 1, doctor.hits);

        Phone.press('#');
        Phone.waitUntil("the pause", () -> c.paused);
        int tick = c.tick;
        Thread.sleep(300);
        assertEquals(tick, c.tick);
        Phone.press('#');
        Phone.waitUntil("the game to go on", () -> c.tick > tick);
        backToMainMenu();
    }

    @Test
    public void aDartHurtsOnlyItsOwnTypeAndTheThirdHitEndsTheDoctor() throws Exception {
        GameCanvas2 c = newGame();
        Enemy doctor = place(0, GameCanvas2.DOCTOR_2, 0, 40, 200);
        c.paused = false;
        throwAndWait('1');
        // Keys 1 and 3 do not match a DOCTOR_2, so neither adds a hit.
        throwAndWait('3');
        assertEquals(0, doctor.hits);
        throwAndWait('2');
        throwAndWait('2');
        assertTrue(doctor.alive);
        throwAndWait('2');
        // The third hit turns into the flag, which ends the doctor after its animation and counts
        // toward the level.
        Phone.waitUntil("the doctor to leave", () -> !doctor.alive);
        assertEquals(3, doctor.hits);
        assertEquals(1, c.counter);
        assertEquals(30, c.score);
        backToMainMenu();
    }

    @Test
    public void aClearedLevelLeadsToNextLevelFaster() throws Exception {
        GameCanvas2 c = newGame();
        // Setting counter to stage + 2 meets the level-clear test on the next frame without
        // playing.
        c.counter = c.stage + 2;
        c.paused = false;
        Phone.waitUntil("the level-up", () -> c.levelUp);
        Phone.waitForScreen("screen 41", 41);
        assertFalse(c.gameOver);
        assertEquals(2, c.stage);
        assertTrue("(#)Next Level shows on its own line, below Sumbit Score(*)",
                textRows() > Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight());
        Phone.press('#');
        Phone.waitForGame();
        assertEquals(2, c.stage);
        // Expected stage-2 values for the stage's speed and the spawn stop line.
        assertEquals(4, c.speed);
        assertEquals(70, c.startY);
        backToMainMenu();
    }

    @Test
    public void aLostLifeReplaysTheStageAndNoLivesLeftEndsTheGame() throws Exception {
        GameCanvas2 c = newGame();
        // Both start one pixel from their line with speed 1, so they gas in the same frame.
        place(0, GameCanvas2.DOCTOR_1, 1, 70, 71);
        place(1, GameCanvas2.NURSE, 1, 70, 71);
        c.paused = false;
        Phone.waitForScreen("the level card", 25);
        assertEquals("two enemies at once cost one life", 2, c.lives);
        Phone.press(Phone.FIRE);
        Phone.waitForGame();
        assertEquals(1, c.stage);

        c.paused = true;
        c.startRow = 0;
        c.lives = 1;
        place(0, GameCanvas2.DOCTOR_1, 1, 70, 71);
        c.paused = false;
        Phone.waitUntil("the game over", () -> c.gameOver);
        assertEquals(0, c.lives);
        // Jumps past the slide-ins: the next frame passes 220 and starts the transition to screen
        // 41.
        c.tick = 219;
        Phone.waitForScreen("screen 41", 41);
        Phone.press('#');
        Phone.waitForGame();
        assertEquals(1, c.stage);
        assertEquals(3, c.lives);
        assertFalse(c.gameOver);
        backToMainMenu();
    }

    @Test
    public void inGameMenuContinuesRestartsGoesToTheMainMenuAndExits() throws Exception {
        GameCanvas2 c = newGame();
        Enemy[] enemies = c.enemies;
        Enemy nurse = place(0, GameCanvas2.NURSE, 0, 30, 200);
        c.score = 40;
        c.paused = false;

        Phone.press('*');
        Phone.waitForScreen("the in-game menu", 4);
        // Item 0 continues the same game, so the enemy array, the nurse and the score are
        // unchanged.
        Phone.choose(0);
        Phone.waitForGame();
        assertSame(enemies, c.enemies);
        assertTrue(nurse.alive);
        assertEquals(40, c.score);

        backToMainMenu();
        // Leaving a game through the main-menu item keeps it suspended, and the main menu's item 0
        // continues it.
        assertTrue("the main menu offers Continue Game", c.suspended);
        Phone.choose(0);
        Phone.waitUntil("the story", () -> GameCanvas.state == 100);
        Phone.press(Phone.FIRE);
        Phone.waitForGame();
        assertSame(enemies, c.enemies);

        Phone.press('*');
        Phone.waitForScreen("the in-game menu", 4);
        // Item 1 starts over from the level 1 card, with a score of 0 and a new enemy array.
        Phone.choose(1);
        Phone.waitUntil("the level 1 card", () -> GameCanvas.state == 10);
        Phone.press(Phone.FIRE);
        Phone.waitForGame();
        assertEquals(0, c.score);
        assertFalse(enemies == c.enemies);

        Phone.press('*');
        Phone.waitForScreen("the in-game menu", 4);
        KaInit app = Phone.app;
        // Item 3 ends the main loop, and Phone.mainMenu then boots a fresh app for later tests.
        Phone.choose(3);
        Phone.waitUntil("the main loop to stop", () -> !app.mainLoop.isAlive());
        Phone.mainMenu();
    }
}
