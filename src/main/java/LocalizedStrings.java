/*
 * Loads named arrays of strings from a binary resource into a Hashtable and returns them by name.
 * ${name} placeholders are filled from application properties during loading. Any left unresolved
 * can be filled per call by getStringsWith from parallel key and value arrays, into a fresh array.
 * Both paths go through substitute, which reuses one StringBuffer, so calls on one instance must
 * not overlap.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class LocalizedStrings
{
    private Hashtable strings;
    private StringBuffer buf;

    public LocalizedStrings()
    {
        strings = new Hashtable();
        buf = new StringBuffer(10);
    }

    /**
     * Reads an int entry count, then for each entry a UTF name, an int value count and that many
     * UTF strings; a later duplicate name replaces the earlier one. Returns false when the
     * resource is absent.
     */
    public boolean load(MIDlet midlet, String fileName) throws IOException
    {
        InputStream is = this.getClass().getResourceAsStream(fileName);
        if (is == null) return false;
        DataInputStream dis = new DataInputStream(is);
        int entryCount = dis.readInt();
        String name = null;
        String[] value = null;

        for (int i = 0; i < entryCount; i++)
        {
            name = dis.readUTF();
            value = new String[dis.readInt()];
            for (int j = 0; j < value.length; j++)
            {
                value[j] = dis.readUTF();
                // Keys are null here, so only application properties apply; an unknown ${x} stays
                // literal for getStringsWith.
                value[j] = substitute(value[j], midlet, null, null);
            }
            strings.put(name, value);
        }
        dis.close();
        return true;
    }

    public String[] getStrings(String name)
    {
        if (strings.get(name) == null) System.out.println("**************** NULLPOINTER: name = " + name);
        // Returns the stored array itself, so a caller that edits it changes later lookups; an
        // unknown name prints a notice and returns null.
        return (String[])strings.get(name);
    }

    public String[] getStringsWith(String name, String[] keys, String[] values)
    {
        final String[] origValues = (String[])strings.get(name);
        // Prevent from changing origValues; an unknown name gets null, as from getStrings.
        final String[] newValues = origValues == null ? null : new String[origValues.length];

        if (origValues != null)
        {
            for (int i = 0; i < origValues.length; i++)
            {
                newValues[i] = substitute(origValues[i], null, keys, values);
            }
            return newValues;
        }
        else
        {
            return newValues;
        }
    }

    // Replaces ${key} with an application property or a value from the given keys
    private String substitute(String text, MIDlet midlet, String[] keys, String[] values)
    {
        // The shared buffer is reset on each call, and toString copies the result out before the
        // next call reuses it.
        buf.setLength(0);
        int curr = 0;
        int next = -1;
        int close = -1;
        String property = null;
        // Example: with keys {"n"} and values {"7"}, "Level ${n} of ${m}" gives "Level 7 of ${m}"
        // when m is neither a property nor a key; a ${ with no } copies the rest unchanged.
        while ((next = text.indexOf("${", curr)) != -1)
        {
            buf.append(text.substring(curr, next));
            if ((close = text.indexOf("}", next)) == -1)
            {
                buf.append(text.substring(next));
                break;
            }
            property = text.substring(next + 2, close);
            if ((midlet == null || midlet.getAppProperty(property) == null) &&
                indexOfKey(keys, property) == -1)
            {
                buf.append(text.substring(next, close + 1));
            }
            else if (midlet != null && midlet.getAppProperty(property) != null)
            {
                buf.append(midlet.getAppProperty(property));
            }
            else
            {
                buf.append(values[indexOfKey(keys, property)]);
            }
            curr = close + 1;
        }
        buf.append(text.substring(curr));
        return buf.toString();
    }

    private int indexOfKey(String[] keys, String name)
    {
        if (keys == null) return -1;
        for (int i = 0; i < keys.length; i++)
            if (keys[i].equals(name)) return i;
        return -1;
    }
}
