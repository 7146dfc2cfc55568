import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * The game's canvas. initialize loads the strings, options and highscores and builds the main
 * menu; runGameLoop starts the loop that draws the game and opens the menu on the left soft key.
 */
public class GameCanvas extends BaseCanvas implements Runnable
{
    public static Display display;
    public static SettingsStore settings;
    public static boolean soundEnabled;
    public static boolean vibrateEnabled;
    public static boolean flashEnabled;
    /**
     * 0 while the game stands still (at start and while the menu is up), 1 while it is played.
     */
    public static int gameMode;

    public LocalizedStrings textResources;
    public Highscores highscores;
    /**
     * Language of the loaded strings, such as "en".
     */
    public String locale;
    private List menu;

    public void initialize(MainMidlet midlet)
    {
        display = Display.getDisplay(midlet);

        // Only the language part of a locale such as "de-DE" names the strings resource.
        locale = System.getProperty("microedition.locale");
        if (locale == null) locale = "en";
        int end = locale.indexOf('-');
        if (end == -1) end = locale.indexOf('_');
        if (end != -1) locale = locale.substring(0, end);
        textResources = new LocalizedStrings();
        try
        {
            if (!textResources.load(midlet, "/strings_" + locale + ".bin"))
            {
                locale = "en";
                textResources.load(midlet, "/strings_en.bin");
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        // Keys 0, 1 and 2 hold sound, vibrate and flash, as the options screen writes them.
        settings = new SettingsStore(midlet, new int[] { 0, 1, 2 });
        soundEnabled = settings.getOrInit(0, (byte)1) == 1;
        vibrateEnabled = settings.getOrInit(1, (byte)1) == 1;
        flashEnabled = settings.getOrInit(2, (byte)1) == 1;
        highscores = new Highscores(midlet);

        // The first lstMenu text is the title; the entries follow in MenuCommandListener's order.
        final String[] texts = textResources.getStrings("lstMenu");
        menu = new List(texts[0], List.IMPLICIT);
        for (int i = 1; i < texts.length; i++)
            menu.append(texts[i], null);
        menu.addCommand(new Command(textResources.getStrings("cmdSelect")[0], Command.OK, 1));
        menu.addCommand(new Command(textResources.getStrings("cmdPlay")[0], Command.BACK, 1));
        menu.setCommandListener(new MenuCommandListener(this, menu));
    }

    public void runGameLoop()
    {
        new Thread(this).start();
    }

    /**
     * The game loop; it ends when a later start of the MIDlet in the same VM takes over display.
     */
    public void run()
    {
        final Display started = display;
        while (display == started)
        {
            if ((consumeFlags() & 0x200000) != 0)
            {
                gameMode = 0;
                display.setCurrent(menu);
            }
            draw(getBufferGraphics());
            repaint();
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException ex)
            {
            }
        }
    }

    private void draw(Graphics g)
    {
        g.setColor(0x000040);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawString(textResources.getStrings("txtGame")[0], getWidth() / 2, getHeight() / 3,
            Graphics.HCENTER | Graphics.TOP);
    }
}
