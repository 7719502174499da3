/*
 * Collects a player name and saves the current score to the local ScoreBoard. When sendToServer is
 * set, it also POSTs the score and name, on a thread of its own, to the URL in the Score-URL app
 * property. After any command it resets the game and returns to menu screen 3.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** The name page of a submitted score: saves it locally and, when sendToServer is set, sends it to the scorecard server. */
public final class ScorePage extends TextBox implements CommandListener {

    boolean sendToServer;
    private final KaInit app;

    public ScorePage(KaInit app){
        // Name field of at most 12 characters of any kind.
        super("Your name", "", 12, TextField.ANY);
        this.app = app;
        this.addCommand(new Command("OK", Command.OK, 1));
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d){
        // The name and score are read before resetGame runs, and the final locals are what the
        // send thread receives.
        final String name = this.getString();
        final int score = this.app.canvas.score;
        this.app.scoreBoard.addScore(score);
        this.app.gameCanvas.nameText = name;
        if (this.sendToServer)
        {
            // The network call runs on its own thread so the menu comes back without waiting for
            // the server.
            new Thread() {
                public void run(){
                    send(name, score);
                }
            }.start();
        }
        this.app.canvas.resetGame();
        this.app.gameCanvas.setScreen(3);
        this.app.display.setCurrent(this.app.gameCanvas);
    }

    /** POSTs "SCORE NAME" to the global scorecard server. */
    private void send(String name, int score){
        HttpConnection connection = null;
        try
        {
            connection = (HttpConnection) Connector.open(this.app.getAppProperty("Score-URL"));
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = connection.openOutputStream();
            // The body is the score, a space and the name, for example "30 Ann" as UTF-8 bytes.
            out.write((score + " " + name).getBytes("UTF-8"));
            out.close();
            // Reading the response code makes the request complete; its value is ignored, and
            // failures are only printed.
            connection.getResponseCode();
        }
        catch (Exception e)
        {
            System.out.println("Cannot send the score: " + e);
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
    }
}
