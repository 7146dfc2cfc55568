import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game round, the highscore name entry and exit, played with keys in the real MIDlet.
 */
public class RoundTest
{
    /** Holds LEFT or RIGHT until the paddle stands under the ball, or as far from it as it goes. */
    private static void steer(GameCanvas canvas, boolean under)
    {
        final int max = canvas.getWidth() - 32;
        final int target = under ? Math.max(0, Math.min(max, canvas.ballX - 13))
            : canvas.ballX < canvas.getWidth() / 2 ? max : 0;
        final int key = target > canvas.paddleX ? Emulator.RIGHT : Emulator.LEFT;
        Emulator.display().keyPressed(key);
        Emulator.until(() -> Math.abs(canvas.paddleX - target) <= 6, "paddle not moved");
        Emulator.display().keyReleased(key);
    }

    /** Starts a round with FIRE, catches the given number of balls, then misses one. */
    private static void playRound(GameCanvas canvas, int catches)
    {
        startRound();
        for (int i = 0; i <= catches; i++)
        {
            // A caught ball drops again from the top in the step that counts it.
            final int score = i;
            Emulator.until(() -> canvas.score == score && canvas.ballY < 100, "ball not caught");
            steer(canvas, i < catches);
        }
        Emulator.until(() -> GameCanvas.gameMode == 0, "round not ended");
    }

    /** Holds FIRE until the round starts, as a user holds a key until the game reacts. */
    private static void startRound()
    {
        Emulator.display().keyPressed(Emulator.FIRE);
        Emulator.until(() -> GameCanvas.gameMode == 1, "no round started");
        Emulator.display().keyReleased(Emulator.FIRE);
    }

    private static HighscoreEntry[] fill(GameCanvas canvas, int score)
    {
        for (int i = 0; i < 5; i++)
            canvas.highscores.add(new HighscoreEntry("P" + i, score));
        return canvas.highscores.entries.clone();
    }

    @Test
    public void roundThatCatchesThenMissesEndsWithItsScore()
    {
        final GameCanvas canvas = Emulator.start();
        playRound(canvas, 1);
        assertEquals(1, canvas.score);
    }

    @Test
    public void rankingScoreIsEnteredByNameAtItsRank()
    {
        final GameCanvas canvas = Emulator.start();
        canvas.highscores.add(new HighscoreEntry("Ann", 5));
        final HighscoreEntry[] before = fill(canvas, 0);

        playRound(canvas, 1);
        final TextBox name = (TextBox)Emulator.await("Your name");
        name.setString("Zoe");
        Emulator.command("OK");
        Emulator.await(null);

        final HighscoreEntry[] entries = canvas.highscores.entries;
        assertSame(before[0], entries[0]);
        assertEquals("Zoe", entries[1].name);
        assertEquals(1, entries[1].score);
        assertArrayEquals(new Object[] { before[1], before[2], before[3] },
            new Object[] { entries[2], entries[3], entries[4] });
        final HighscoreEntry stored =
            new Highscores(MIDletBridge.getCurrentMIDlet()).entries[1];
        assertEquals("Zoe 1", stored.name + " " + stored.score);

        final Form table = (Form)Emulator.open(0, "Highscores");
        assertTrue(((StringItem)table.get(1)).getText().startsWith("2. Zoe 1"));
    }

    @Test
    public void scoreOfZeroOrNotAboveTheTableAsksNoName()
    {
        final GameCanvas canvas = Emulator.start();
        playRound(canvas, 0);
        Emulator.sleep(300);
        assertTrue(Emulator.display().getCurrent() instanceof GameCanvas);

        final HighscoreEntry[] before = fill(canvas, 1);
        playRound(canvas, 1);
        Emulator.sleep(300);
        assertTrue(Emulator.display().getCurrent() instanceof GameCanvas);
        assertArrayEquals(before, canvas.highscores.entries);
    }

    @Test
    public void playStartsNewRoundAfterGameOverAndGoesOnWithPausedOne() throws Exception
    {
        final GameCanvas canvas = Emulator.start();
        playRound(canvas, 0);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.await("Menu");
        Emulator.command("Play");
        Emulator.until(() -> GameCanvas.gameMode == 1 && canvas.ballY < 40, "no new round");

        // LEFT, held while pausing, is let go on the menu: the paddle stands after Play.
        Emulator.until(() -> canvas.ballY > 40, "ball not falling");
        final int paddleX = canvas.paddleX;
        Emulator.display().keyPressed(Emulator.LEFT);
        Emulator.until(() -> canvas.paddleX < paddleX, "paddle not moving");
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.await("Menu");
        Emulator.display().keyReleased(Emulator.LEFT);
        final int ballY = canvas.ballY;
        final int pausedX = canvas.paddleX;
        Emulator.sleep(300);
        assertEquals(ballY, canvas.ballY);

        Emulator.command("Play");
        Emulator.await(null);
        Emulator.until(() -> canvas.ballY > ballY + 20, "round not going on");
        assertEquals(pausedX, canvas.paddleX);

        // The platform pausing and resuming the MIDlet keeps the canvas and its round.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(canvas, Emulator.display().getCurrent());
    }

    @Test
    public void rightSoftKeyEndsTheMidlet()
    {
        Emulator.start();
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> MIDletBridge.getMIDletContext(midlet) == null, "MIDlet not ended");
    }
}
