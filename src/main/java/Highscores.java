import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The five best scores, best first, with null for an empty slot. They are kept in the store
 * named MIDlet-Name plus "_highscores": record i + 1 holds slot i as a UTF name and an int score,
 * and an empty record an empty slot.
 */
public class Highscores
{
    public final HighscoreEntry[] entries = new HighscoreEntry[5];
    private final String storeName;

    public Highscores(MIDlet midlet)
    {
        storeName = midlet.getAppProperty("MIDlet-Name") + "_highscores";
        try
        {
            final RecordStore rs = RecordStore.openRecordStore(storeName, true);
            // A new store gets one empty record per slot, so record ids 1 to 5 follow the slots.
            if (rs.getNumRecords() == 0)
            {
                for (int i = 0; i < entries.length; i++)
                    rs.addRecord(null, 0, 0);
            }
            else
            {
                for (int i = 0; i < entries.length; i++)
                {
                    final byte[] data = rs.getRecord(i + 1);
                    if (data != null && data.length > 0)
                    {
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                        entries[i] = new HighscoreEntry(in.readUTF(), in.readInt());
                    }
                }
            }
            rs.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
}
