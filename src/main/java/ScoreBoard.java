/*
 * Keeps five scores, highest first, as five ints in record 1 of one RecordStore. The constructor
 * reads them, and addScore inserts a score and rewrites the whole record. Storage errors are
 * printed and ignored, so the in-memory list stays usable, holding zeros when nothing was saved.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** The local top 5 scores, best first, kept in a RecordStore across runs. */
public final class ScoreBoard {

    static final String STORE_NAME = "BlowfishScores";

    int[] scores = new int[5];

    public ScoreBoard(){
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < this.scores.length; i++)
                {
                    this.scores[i] = in.readInt();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        close(store);
    }

    /** Puts score in its place when it beats one of the five, and saves them. */
    final void addScore(int score){
        int place = this.scores.length;
        // Walks up from the bottom past every strictly smaller score: with 50,40,30,20,10 and 35
        // it stops at place 2, and a tie goes below the equal score.
        while (place > 0 && score > this.scores[place - 1])
        {
            place--;
        }
        // A score not above the fifth is not kept, including 0 on an empty board.
        if (place == this.scores.length)
        {
            return;
        }
        // Shifts the lower entries down one, dropping the fifth, so the example becomes
        // 50,40,35,30,20.
        for (int i = this.scores.length - 1; i > place; i--)
        {
            this.scores[i] = this.scores[i - 1];
        }
        this.scores[place] = score;

        RecordStore store = null;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < this.scores.length; i++)
            {
                out.writeInt(this.scores[i]);
            }
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // The first save adds the record, which a new store numbers 1, so later saves and the
            // constructor find it there.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        close(store);
    }

    private static void close(RecordStore store){
        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
