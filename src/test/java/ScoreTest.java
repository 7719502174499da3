/*
 * Drives the game's score flows through the Phone helper. Each test ends a game by setting canvas
 * fields, answers the screen 40 prompt with '*' or '#', enters a name and then checks the local
 * ScoreBoard and the reset canvas. Tests that need the server launch it as a child Java process on
 * Phone.scorePort, and stopServer destroys it after each test. serverList and post speak HTTP to
 * the same /scores path, so a test can seed and read the server without going through the game.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Submitting a score, the local top 5 and the global scorecard,
 * with the server stand-in (stubs/ScoreServer.java) started on the test JAD's port.
 * To reach screen 41 faster, a test ends the game itself: it sets the score, gameOver and the last tick.
 */
public class ScoreTest {

    /**
     * Set only by startServer. Null means there is nothing to stop, which is why the scorecard
     * test clears it after stopping the server itself.
     */
    private Process server;

    private void startServer() throws Exception {
        // Reaches the main menu first, so Phone.app is ready for the tests that read it right
        // after this returns.
        Phone.mainMenu();
        String java = System.getProperty("java.home") + "/bin/java";
        // Runs the single-file source with the same JDK's launcher, and inheritIO puts the
        // server's output in the test log.
        this.server = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + Phone.scorePort).inheritIO().start();
        // Polls until a TCP connect succeeds, so the game's first request never meets a closed
        // port.
        Phone.waitUntil("the score server", () -> {
            try (Socket socket = new Socket("127.0.0.1", Phone.scorePort)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        if (this.server != null) {
            this.server.destroy();
            // Waiting for exit frees the port before the next test binds it again.
            this.server.waitFor();
        }
    }

    private static String serverList() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Phone.scorePort + "/scores").openConnection();
        try (InputStream in = connection.getInputStream()) {
            // Reads at most 65536 bytes. The loop stops at end of stream, or when the buffer is
            // full because a zero-length read returns 0, so a longer list would be cut off there.
            byte[] bytes = new byte[65536];
            int length = 0;
            for (int n; (n = in.read(bytes, length, bytes.length - length)) > 0; ) {
                length += n;
            }
            return new String(bytes, 0, length, StandardCharsets.UTF_8);
        }
    }

    private static void post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Phone.scorePort + "/scores").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the response code completes the exchange, and a 400 for a malformed body
        // fails the test.
        assertEquals(200, connection.getResponseCode());
    }

    /** A game that ends with that score, on screen 41. */
    private static GameCanvas2 gameOverWith(int score) throws Exception {
        GameCanvas2 c = Phone.newGame();
        c.score = score;
        // With no lives, gameOver set and the game unpaused, the running game itself moves to
        // screen 41.
        c.lives = 0;
        c.gameOver = true;
        c.tick = 219;
        c.paused = false;
        Phone.waitForScreen("screen 41", 41);
        return c;
    }

    private static void submitName(String name) {
        ScorePage page = Phone.app.scorePage;
        page.setString(name);
        // Fires the page's command handler directly instead of pressing a soft key.
        page.commandAction(null, page);
    }

    @Test
    public void submitScoreYesSavesItLocallyAndSendsItToTheServer() throws Exception {
        startServer();
        KaInit app = Phone.app;
        // One thousand above the current best, so the score becomes first in the top five whatever
        // the board already held.
        int score = app.scoreBoard.scores[0] + 1000;
        GameCanvas2 c = gameOverWith(score);
        Phone.press('*');
        Phone.waitForScreen("screen 40", 40);
        // Moving to screen 40 must leave the score intact.
        assertEquals("screen 40 still has the score", score, c.score);
        Phone.press('*');
        Phone.waitUntil("the name page", () -> app.display.getCurrent() == app.scorePage);
        assertTrue(app.scorePage.sendToServer);
        submitName("ann");
        Phone.waitForScreen("the main menu", 3);
        assertEquals(score, app.scoreBoard.scores[0]);
        assertEquals("ann", app.gameCanvas.nameText);
        // Submitting resets the game to score 0 and stage 1.
        assertEquals(0, c.score);
        assertEquals(1, c.stage);
        // Sending happens apart from the menu change, so the test polls for the server's "NAME
        // SCORE" line.
        Phone.waitUntil("the server to have the score", () -> serverList().contains("ann " + score + "\n"));
    }

    @Test
    public void submitScoreNoAsksANameOnlyWhenTheScoreMakesTheTopFive() throws Exception {
        KaInit app = Phone.mainMenu();
        // Five scores of 500 fill the board, so every kept entry is at least 500 and before[4] is
        // the lowest one.
        app.scoreBoard.addScore(500);
        app.scoreBoard.addScore(500);
        app.scoreBoard.addScore(500);
        app.scoreBoard.addScore(500);
        app.scoreBoard.addScore(500);
        int[] before = app.scoreBoard.scores.clone();

        // A score equal to the lowest does not enter the top five, so no name is asked and the
        // board stays unchanged.
        GameCanvas2 c = gameOverWith(before[4]);
        Phone.press('*');
        Phone.waitForScreen("screen 40", 40);
        Phone.press('#');
        Phone.waitForScreen("the main menu", 3);
        assertEquals("the game is reset", 0, c.score);
        assertArrayEquals(before, app.scoreBoard.scores);

        // One more than the lowest does enter, so the name page appears, this time with
        // sendToServer false.
        gameOverWith(before[4] + 1);
        Phone.press('*');
        Phone.waitForScreen("screen 40", 40);
        Phone.press('#');
        Phone.waitUntil("the name page", () -> app.display.getCurrent() == app.scorePage);
        assertFalse(app.scorePage.sendToServer);
        submitName("bob");
        Phone.waitForScreen("the main menu", 3);
        assertTrue(Arrays.stream(app.scoreBoard.scores).anyMatch(score -> score == before[4] + 1));
    }

    @Test
    public void topScoreShowsTheFiveInOrderAndTheyOutliveTheRecordStore() throws Exception {
        KaInit app = Phone.mainMenu();
        // The new ScoreBoard then starts from an empty store, which makes the exact arrays below
        // predictable.
        RecordStore.deleteRecordStore(ScoreBoard.STORE_NAME);
        ScoreBoard board = new ScoreBoard();
        int[] added = {50, 20, 80, 20, 10, 60, 5};
        for (int i = 0; i < added.length; i++) {
            board.addScore(added[i]);
        }
        // The seven scores are kept in descending order, 10 and 5 drop out, and both 20s stay as
        // separate entries.
        assertArrayEquals(new int[] {80, 60, 50, 20, 20}, board.scores);
        // A second board reads the same record store back.
        assertArrayEquals("reopened", new int[] {80, 60, 50, 20, 20}, new ScoreBoard().scores);

        app.scoreBoard = new ScoreBoard();
        Phone.choose(3);
        Phone.waitForScreen("the top score", 13);
        // rowValues is private, so it is read by reflection, and its first entry is the header.
        Field values = GameCanvas.class.getDeclaredField("rowValues");
        values.setAccessible(true);
        assertEquals(Arrays.asList("Score", "80", "60", "50", "20", "20"), Arrays.asList((String[]) values.get(app.gameCanvas)));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen("the main menu", 3);
    }

    @Test
    public void globalScorecardShowsTheServersListOrAMessageWhenItIsDown() throws Exception {
        startServer();
        KaInit app = Phone.app;
        // Posts "100 player1" to "600 player6" in the server's "SCORE NAME" body format.
        for (int i = 1; i <= 6; i++) {
            post(i * 100 + " player" + i);
        }
        app.gameCanvas.nameText = "ann";
        Phone.choose(4);
        Phone.waitForScreen("the notice", 14);
        Phone.press('*');
        Phone.waitForScreen("the scorecard", 20);
        String[] rows = app.gameCanvas.rowLabels;
        // A fresh server holds only these six entries, listed best first as "NAME SCORE".
        assertEquals(6, rows.length);
        assertEquals("player6 600", rows[0]);
        assertEquals("player1 100", rows[5]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen("the main menu", 3);

        stopServer();
        // Cleared so the @After method does not destroy the process a second time.
        this.server = null;
        Phone.choose(4);
        Phone.waitForScreen("the notice", 14);
        Phone.press('*');
        Phone.waitForScreen("the scorecard", 20);
        assertTrue(app.gameCanvas.rowLabels.length >= 5);
        // With the server down, the scorecard shows a message line instead of scores.
        assertTrue(Arrays.asList(app.gameCanvas.rowLabels).contains("could not be"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen("the main menu", 3);
        assertSame(app.gameCanvas, app.display.getCurrent());
    }
}
