import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.ToneControl;

/**
 * The game's canvas. initialize loads the strings, options and highscores and builds the main
 * menu; runGameLoop starts the loop that plays the round: a ball falls from the top and the
 * paddle at the bottom, moved with LEFT and RIGHT, catches it. The left soft key pauses into the
 * menu and the right soft key ends the MIDlet.
 */
public class GameCanvas extends BaseCanvas implements Runnable
{
    public static Display display;
    public static SettingsStore settings;
    public static boolean soundEnabled;
    public static boolean vibrateEnabled;
    public static boolean flashEnabled;
    /**
     * 0 while the game stands still (at start, after a round and while the menu is up), 1 while
     * it is played.
     */
    public static int gameMode;

    public LocalizedStrings textResources;
    public Highscores highscores;
    /**
     * Language of the loaded strings, such as "en".
     */
    public String locale;
    private static final int PADDLE_WIDTH = 32;
    private static final int PADDLE_HEIGHT = 4;
    private static final int BALL_SIZE = 6;
    private final Random random = new Random();
    private MainMidlet midlet;
    private List menu;
    /**
     * The round: ball and paddle positions, the score and how far the ball falls each step.
     */
    int ballX, ballY, paddleX, score;
    private int ballSpeed;
    /**
     * Whether the round has ended: the standing canvas then shows its score, and Play on the menu
     * starts a new round instead of going on with it.
     */
    private boolean over;

    public void initialize(MainMidlet midlet)
    {
        this.midlet = midlet;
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
        // The game stands at start, with a round ready so that Play on the menu before any FIRE
        // starts it.
        gameMode = 0;
        newRound();
    }

    public void runGameLoop()
    {
        new Thread(this).start();
    }

    /**
     * The game loop; it ends with the MIDlet on the right soft key, or when a later start of the
     * MIDlet in the same VM takes over display.
     */
    public void run()
    {
        final Display started = display;
        while (display == started)
        {
            final int flags = consumeFlags();
            if ((flags & 0x400000) != 0)
            {
                midlet.exitApp();
                return;
            }
            if ((flags & 0x200000) != 0)
            {
                gameMode = 0;
                display.setCurrent(menu);
            }
            else if (gameMode == 0 && (flags & 0x100000) != 0)
            {
                gameMode = 1;
            }
            else if (gameMode == 1)
            {
                // FIRE or Play after a round that has ended starts a new one.
                if (over) newRound();
                step(flags);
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

    private void newRound()
    {
        over = false;
        score = 0;
        ballSpeed = 4;
        paddleX = (getWidth() - PADDLE_WIDTH) / 2;
        dropBall();
    }

    private void dropBall()
    {
        ballX = random.nextInt(getWidth() - BALL_SIZE);
        ballY = 0;
    }

    /**
     * The paddle's top, above the soft key labels.
     */
    private int paddleY()
    {
        return getHeight() - Font.getDefaultFont().getHeight() - PADDLE_HEIGHT - 4;
    }

    /**
     * Moves the paddle while LEFT or RIGHT is held and the ball down; at the paddle's line the
     * ball is caught or the round ends.
     */
    private void step(int flags)
    {
        if ((flags & 0x10000) != 0)
            paddleX = Math.max(0, paddleX - 5);
        if ((flags & 0x40000) != 0)
            paddleX = Math.min(getWidth() - PADDLE_WIDTH, paddleX + 5);
        ballY += ballSpeed;
        if (ballY + BALL_SIZE < paddleY())
            return;

        if (ballX + BALL_SIZE > paddleX && ballX < paddleX + PADDLE_WIDTH)
        {
            score++;
            if (soundEnabled)
            {
                try
                {
                    Manager.playTone(ToneControl.C4 + 12, 100, 80);
                }
                catch (MediaException ex)
                {
                }
            }
            ballSpeed++;
            dropBall();
        }
        else
        {
            endRound();
        }
    }

    /**
     * Stops the round with the enabled effects, and asks for a name when the score enters the
     * highscore table.
     */
    private void endRound()
    {
        gameMode = 0;
        over = true;
        if (vibrateEnabled)
            display.vibrate(400);
        if (flashEnabled)
            display.flashBacklight(400);
        if (score > 0 && highscores.rankOf(score) != -1)
        {
            final TextBox nameBox = new TextBox(textResources.getStrings("txtName")[0], "", 12,
                TextField.ANY);
            nameBox.addCommand(new Command(textResources.getStrings("cmdOk")[0], Command.OK, 1));
            nameBox.setCommandListener(new CommandListener()
            {
                public void commandAction(Command c, Displayable d)
                {
                    highscores.add(new HighscoreEntry(nameBox.getString(), score));
                    display.setCurrent(GameCanvas.this);
                }
            });
            display.setCurrent(nameBox);
        }
    }

    /**
     * txtGame holds the title, the game-over text, the score label and the line that FIRE plays;
     * softLabels the labels of the left and right soft keys.
     */
    private void draw(Graphics g)
    {
        final String[] texts = textResources.getStrings("txtGame");
        final String[] labels = textResources.getStrings("softLabels");
        final int width = getWidth();
        final int height = getHeight();
        final int line = g.getFont().getHeight();
        g.setColor(0x000040);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        if (gameMode == 1)
        {
            g.drawString(texts[2] + score, 2, 2, Graphics.LEFT | Graphics.TOP);
            g.fillRect(paddleX, paddleY(), PADDLE_WIDTH, PADDLE_HEIGHT);
            g.fillArc(ballX, ballY, BALL_SIZE, BALL_SIZE, 0, 360);
        }
        else
        {
            g.drawString(over ? texts[1] : texts[0], width / 2, height / 4,
                Graphics.HCENTER | Graphics.TOP);
            if (over)
                g.drawString(texts[2] + score, width / 2, height / 4 + line,
                    Graphics.HCENTER | Graphics.TOP);
            g.drawString(texts[3], width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
        }
        setSoftLabelIfChanged(0, labels[0]);
        setSoftLabelIfChanged(1, labels[1]);
        g.drawString(labels[0], 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(labels[1], width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
