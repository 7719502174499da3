/*
 * Checks the start sequence and the main menu's items through key presses from Phone. Each test
 * reaches the main menu through Phone.mainMenu, which reuses the running app when it is already
 * there. Tests that stop the app or change shared settings restore a usable state before ending.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, the main menu, About and Exit (Top Score is in ScoreTest). */
public class MenuTest {

    @Test
    public void startShowsTheSplashThenTheSoundPromptTheIntroAndTheMainMenu() throws Exception {
        KaInit app = Phone.start();
        // Right after start the menu canvas is on its splash, state 0, while the loading bar
        // fills.
        assertEquals(0, GameCanvas.state);
        Phone.waitUntil("the loading bar to fill", () -> app.gameCanvas.barFillWidth >= 50);
        Phone.waitUntil("the sound prompt", () -> GameCanvas.state == 1);
        // At the sound prompt '*' turns the sound on, while Phone.mainMenu answers '#' and gets
        // sound off.
        Phone.press('*');
        Phone.waitUntil("the intro", () -> GameCanvas.state == 2);
        assertTrue(app.soundSettings.soundOn);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen("the main menu", 3);
        // Sound back off, as Phone.mainMenu would leave it, since later tests reuse this app.
        app.soundSettings.soundOn = false;
    }

    @Test
    public void mainMenuWrapsTogglesTheSoundAndBoundsTheVolume() throws Exception {
        KaInit app = Phone.mainMenu();
        Phone.moveTo(0);
        Phone.press(Phone.UP);
        // With seven items, 0 to 6, UP from the first wraps to the last and DOWN wraps back.
        Phone.waitUntil("the cursor to wrap to Exit", () -> Phone.menuCursor() == 6);
        Phone.press(Phone.DOWN);
        Phone.waitUntil("the cursor to wrap to Start Game", () -> Phone.menuCursor() == 0);

        // Item 2 switches the sound on, FIRE on it again switches it off, and the screen stays the
        // main menu.
        Phone.choose(2);
        Phone.waitUntil("the sound on", () -> app.soundSettings.soundOn);
        assertEquals(3, GameCanvas.state);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the sound off", () -> !app.soundSettings.soundOn);

        // Seven presses go past either end from the starting volume, so the volume must clamp at 0
        // and at 5.
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.waitUntil("the volume at 0", () -> app.soundSettings.volume == 0);
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.waitUntil("the volume at 5", () -> app.soundSettings.volume == 5);
        // Gives extra queued keys time to act and proves the volume stays at 5.
        Thread.sleep(200);
        assertEquals(5, app.soundSettings.volume);
    }

    @Test
    public void aboutShowsItsPagesAndGoesBack() throws Exception {
        Phone.mainMenu();
        Phone.choose(5);
        Phone.waitUntil("the about pages", () -> GameCanvas.state == 15);
        // UP and DOWN only move within the about pages and never leave state 15.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        Thread.sleep(200);
        assertEquals(15, GameCanvas.state);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen("the main menu", 3);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        KaInit app = Phone.mainMenu();
        Phone.choose(6);
        Phone.waitUntil("the main loop to stop", () -> !app.mainLoop.isAlive());
        assertFalse(app.mainLoop.running);
        // Boots a fresh app so later tests find one running.
        Phone.mainMenu();
    }
}
