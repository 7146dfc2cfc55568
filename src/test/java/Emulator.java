import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts the real MIDlet in headless MicroEmulator inside the test JVM and works it
 * through the emulator's display access, as a user does with keys and commands.
 */
final class Emulator
{
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, DOWN = -2, LEFT = -3, RIGHT = -4,
        FIRE = -5;

    static GameCanvas start()
    {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MainMidlet",
            "--propertiesjad", "src/main/jad/BallCatch.jad" });
        return (GameCanvas)await(null);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int keyCode)
    {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** Runs the current screen's command with that label, as its soft key would. */
    static void command(String label)
    {
        final Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++)
        {
            final Command c = ((CommandUI)commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label))
            {
                display().commandAction(c, display().getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + display().getCurrent());
    }

    /** Waits for the screen with that title to be current; a null title waits for the canvas. */
    static Displayable await(final String title)
    {
        until(() -> {
            final Displayable d = display().getCurrent();
            return title == null ? d instanceof GameCanvas : d != null && title.equals(d.getTitle());
        }, "not shown: " + title);
        return display().getCurrent();
    }

    /** Waits up to 20 seconds for the condition. */
    static void until(BooleanSupplier condition, String failure)
    {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++)
            sleep(10);
        if (!condition.getAsBoolean())
            throw new AssertionError(failure);
    }

    /** Opens the menu with the left soft key and chooses its entry at index with DOWN and FIRE. */
    static Displayable open(int index, String title)
    {
        press(SOFT_LEFT);
        await("Menu");
        for (int i = 0; i < index; i++)
            press(DOWN);
        press(FIRE);
        return await(title);
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
