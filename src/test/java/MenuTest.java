/*
 * Each test starts the real MIDlet in headless MicroEmulator through Emulator, then drives it with
 * key presses and command labels. Emulator.open picks a menu entry by index: 0 Highscores, 1
 * Options, 2 Instructions, 3 About. The checks read the current screens and the canvas's public
 * state, including the highscore table and the static option flags.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * The start and the main menu with its four screens, in the real MIDlet.
 */
public class MenuTest
{
    /**
     * Joins the texts of all items in order; every item must be a StringItem, or the cast throws.
     */
    private static String text(Form form)
    {
        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++)
            text.append(((StringItem)form.get(i)).getText());
        return text.toString();
    }

    @Test
    public void startShowsFullScreenCanvasAndLeftSoftKeyOpensMenu()
    {
        final GameCanvas canvas = Emulator.start();
        assertTrue(Emulator.display().isFullScreenMode());
        // The pound key, like each key, sets its bit (1 << 11) while it is held.
        Emulator.display().keyPressed(Canvas.KEY_POUND);
        // The second wait fails if the bit stays set after keyReleased, so together the two waits
        // show the flag follows the held key.
        Emulator.until(() -> (canvas.consumeFlags() & 0x800) != 0, "pound key not pressed");
        Emulator.display().keyReleased(Canvas.KEY_POUND);
        Emulator.until(() -> (canvas.consumeFlags() & 0x800) == 0, "pound key not released");
        Emulator.press(Emulator.SOFT_LEFT);
        final List menu = (List)Emulator.await("Menu");
        // Four entries, because the first lstMenu text becomes the list's title.
        assertEquals(4, menu.size());
        assertEquals("Highscores", menu.getString(0));
        assertEquals("About", menu.getString(3));
    }

    @Test
    public void highscoresShowNoEntriesTextThenRankedLines()
    {
        final GameCanvas canvas = Emulator.start();
        assertEquals("No entries yet.", text((Form)Emulator.open(0, "Highscores")));
        Emulator.command("Back");
        Emulator.await("Menu");

        // Set in memory only, without add, so nothing reaches the store; the menu keeps Highscores
        // highlighted, so FIRE alone reopens it.
        canvas.highscores.entries[0] = new HighscoreEntry("Ann", 12);
        canvas.highscores.entries[2] = new HighscoreEntry("Bob", 3);
        Emulator.press(Emulator.FIRE);
        // Slot 1 stays empty and is skipped, while Bob keeps his slot number 3.
        assertEquals("1. Ann 12\n3. Bob 3\n", text((Form)Emulator.await("Highscores")));
    }

    @Test
    public void optionsShowStoredFlagsAndKeepChanges()
    {
        final GameCanvas canvas = Emulator.start();
        // A fresh in-memory store makes getOrInit return its default 1, so all options start on.
        final List options = (List)Emulator.open(1, "Options");
        final boolean[] flags = new boolean[3];
        options.getSelectedFlags(flags);
        assertArrayEquals(new boolean[] { true, true, true }, flags);

        // FIRE turns off the highlighted option; Back stores the three flags.
        Emulator.press(Emulator.FIRE);
        // Gives the list time to handle FIRE before its flags are read.
        Emulator.sleep(200);
        options.getSelectedFlags(flags);
        Emulator.command("Back");
        Emulator.await("Menu");
        assertTrue(!flags[0] || !flags[1] || !flags[2]);
        assertArrayEquals(flags, new boolean[] { GameCanvas.soundEnabled,
            GameCanvas.vibrateEnabled, GameCanvas.flashEnabled });

        // Reads the flags back from storage; a flag turned off but never written would come back
        // as the default 1 and fail.
        final SettingsStore reopened = new SettingsStore(
            org.microemu.MIDletBridge.getCurrentMIDlet(), new int[] { 0, 1, 2 });
        for (int key = 0; key < 3; key++)
            assertEquals(flags[key] ? 1 : 0, reopened.getOrInit(key, (byte)1));
        final boolean[] shown = new boolean[3];
        Emulator.press(Emulator.FIRE);
        ((List)Emulator.await("Options")).getSelectedFlags(shown);
        assertArrayEquals(flags, shown);
    }

    @Test
    public void instructionsShowThreeParagraphsAndBackReturnsToMenu()
    {
        Emulator.start();
        final String text = text((Form)Emulator.open(2, "Instructions"));
        assertTrue(text, text.startsWith("Catch the falling ball") && text.contains("\n\nThe left"));
        Emulator.command("Back");
        Emulator.await("Menu");
    }

    @Test
    public void aboutShowsJadPropertiesAndLocale()
    {
        final GameCanvas canvas = Emulator.start();
        assertEquals("BallCatch\nVersion 1.0.0\nBallCatch Developers\nLanguage: en\n",
            text((Form)Emulator.open(3, "About")));
        // A name that was not loaded gets null, as from getStrings.
        assertNull(canvas.textResources.getStringsWith("frmNone", new String[] { "app.locale" },
            new String[] { "en" }));
    }

    @Test
    public void missingLocaleResourceFallsBackToEnglish()
    {
        // "xx" has no strings resource, so initialize is expected to load the English one.
        System.setProperty("microedition.locale", "xx-YY");
        try
        {
            assertEquals("en", Emulator.start().locale);
            Emulator.press(Emulator.SOFT_LEFT);
            assertEquals("Highscores", ((List)Emulator.await("Menu")).getString(0));
        }
        finally
        {
            // Cleared so later tests in this JVM see the default locale.
            System.clearProperty("microedition.locale");
        }
    }
}
