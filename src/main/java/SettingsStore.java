/*
 * Keeps one byte per setting key in a record store named after the MIDlet-Name property plus
 * "_settings", with the value for key index i in record i + 1. The constructor loads every byte
 * into memory and creates -1 records for keys not yet stored, where -1 means unset. getOrInit and
 * setSetting then read and update the in-memory copy and write each change straight back through
 * saveRecord.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsStore
{
    private String storeName;
    private int[] keyCodes;
    private byte[] values;

    public SettingsStore(MIDlet midlet, int[] keyCodes)
    {
        storeName = midlet.getAppProperty("MIDlet-Name");
        this.keyCodes = keyCodes;
        this.values = new byte[keyCodes.length];
        // If the store cannot be opened or read, the error is printed and values keep Java's
        // default of 0, which getOrInit treats as an already set value.
        try
        {
            final RecordStore rs = RecordStore.openRecordStore(storeName + "_settings", true);
            if (rs.getNumRecords() == 0)
            {
                for (int i = 0; i < keyCodes.length; i++)
                {
                    rs.addRecord(new byte[] { -1 }, 0, 1);
                    values[i] = -1;
                }
            }
            else
            {
                for (int i = 0; i < keyCodes.length; i++)
                {
                    // A key added after the store was made gets its -1 record now.
                    if (i == rs.getNumRecords()) rs.addRecord(new byte[] { -1 }, 0, 1);
                    // Example: a store with 2 records and 3 keys adds record 3 at i = 2, then
                    // reads its -1; record ids are taken to run from 1 without gaps.
                    values[i] = rs.getRecord(i + 1)[0];
                }
            }
            rs.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    public byte getOrInit(int keyCode, byte defaultValue)
    {
        for (int i = 0; i < keyCodes.length; i++)
        {
            if (keyCodes[i] == keyCode)
            {
                // The default is stored on first use, so later calls return it even when a
                // different default is passed.
                if (values[i] == -1)
                {
                    values[i] = defaultValue;
                    saveRecord(i);
                    return values[i];
                }
                return values[i];
            }
        }
        // An unknown keyCode returns the default without storing anything.
        return defaultValue;
    }

    public void setSetting(int keyCode, byte value)
    {
        for (int i = 0; i < keyCodes.length; i++)
        {
            // Every index holding this keyCode is updated, not only the first.
            if (keyCodes[i] == keyCode)
            {
                values[i] = value;
                saveRecord(i);
            }
        }
    }

    private void saveRecord(int index)
    {
        try
        {
            // Opened without create; a failure is only printed, so the in-memory value is changed
            // but not saved.
            RecordStore rs = RecordStore.openRecordStore(storeName + "_settings", false);
            rs.setRecord(index + 1, new byte[] { values[index] }, 0, 1);
            rs.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }
}
