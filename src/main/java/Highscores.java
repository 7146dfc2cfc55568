import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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

    /**
     * Returns the slot that score would take: the first free slot or the first with a lower
     * score, or -1 when it does not enter the table.
     */
    public int rankOf(int score)
    {
        for (int i = 0; i < entries.length; i++)
        {
            if (entries[i] == null || score > entries[i].score)
                return i;
        }
        return -1;
    }

    /**
     * Puts the entry at its rank, moves the lower entries down so the last one drops off, and
     * saves the table.
     */
    public void add(HighscoreEntry entry)
    {
        final int rank = rankOf(entry.score);
        if (rank == -1) return;
        for (int i = entries.length - 1; i > rank; i--)
            entries[i] = entries[i - 1];
        entries[rank] = entry;
        try
        {
            final RecordStore rs = RecordStore.openRecordStore(storeName, false);
            for (int i = 0; i < entries.length; i++)
            {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (entries[i] != null)
                {
                    DataOutputStream out = new DataOutputStream(bytes);
                    out.writeUTF(entries[i].name);
                    out.writeInt(entries[i].score);
                }
                rs.setRecord(i + 1, bytes.toByteArray(), 0, bytes.size());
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
