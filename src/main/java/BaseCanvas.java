/*
 * Turns key events into a bit mask and press/release callbacks for a full-screen canvas that
 * paints one shared off-screen image. keyPressed and keyReleased feed dispatchKey, which sets or
 * clears bit 1 << id in keyFlags and calls onAction(0 for press, 1 for release, id). Soft key
 * selections arrive through commandAction and are reported the same way. A game loop can poll the
 * mask with consumeFlags while subclasses react in onAction, and both use the same canvas lock.
 * LEFT and RIGHT presses are counted, so repeated presses need as many releases.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends FullCanvas implements
	CommandListener
{
    private boolean listenerSet;
    /**
     * Command currently bound to the left soft key; commandAction matches a selection against it
     * by identity.
     */
    private Command leftCommand;
    private Command rightCommand;
    /**
     * Bit n set means action id n is down: digit 3 is 0x8 = 1 << 3, FIRE (id 20) is 0x100000,
     * right soft key (id 22) is 0x400000. Only synchronized methods change it.
     */
    private int keyFlags;
    /**
     * Static, so every BaseCanvas draws into and paints the same image, sized by whichever canvas
     * created it first; later canvases reuse it even if their size differs.
     */
    public static Image buffer = null;
    public int upHeld = 0;
    /**
     * Number of LEFT presses not yet matched by a release; keyReleased sends the release only when
     * this falls to zero.
     */
    public int leftHeld = 0;
    public int rightHeld = 0;

    public BaseCanvas()
	{
        if (buffer == null) buffer = Image.createImage(getWidth(), getHeight());
    }

    // Sets the label of soft key 0 (left) or 1 (right)
    public final void setSoftLabel(int softKey, String label)
	{
	    if (!listenerSet) setCommandListener(this);
	    if (softKey == 0)
		{
            // The old command is removed before the label check, so a null or empty label leaves
            // no command shown, while leftCommand still holds the old reference.
            if (leftCommand != null) removeCommand(leftCommand);
			if (label == null || label.equals(""))
			{
				return;
			}
            // BACK with priority 2 for the left key and OK with priority 1 for the right; a
            // softKey other than 0 or 1 is ignored.
            leftCommand = new Command(label, Command.BACK, 2);
            addCommand(leftCommand);
        }
        else if (softKey == 1)
		{
            if (rightCommand != null) removeCommand(rightCommand);
			if (label == null || label.equals(""))
			{
				return;
			}
            rightCommand = new Command(label, Command.OK, 1);
            addCommand(rightCommand);
        }
    }

    // Replaces the soft key command only when its label differs
    public final void setSoftLabelIfChanged(int softKey, String label)
	{
		if (!listenerSet) setCommandListener(this);
	    if (softKey == 0)
		{
			// Unlike setSoftLabel, an empty label also nulls the field, so commandAction stops
			// matching the old command.
			if (label == null || label.equals(""))
			{
				if (leftCommand != null) removeCommand(leftCommand);
				leftCommand = null;
				return;
			}

            if (leftCommand == null)
			{
                leftCommand = new Command(label, Command.BACK, 2);
                addCommand(leftCommand);
            }
            else if (!leftCommand.getLabel().equals(label))
			{
			    removeCommand(leftCommand);
                leftCommand = new Command(label, Command.BACK, 2);
                addCommand(leftCommand);
            }
        }
        if (softKey == 1)
		{
			if (label == null || label.equals(""))
			{
				if (rightCommand != null) removeCommand(rightCommand);
				rightCommand = null;
				return;
			}

            if (rightCommand == null)
			{
                rightCommand = new Command(label, Command.BACK, 2);
                addCommand(rightCommand);
            }
            else if (!rightCommand.getLabel().equals(label))
			{
			    removeCommand(rightCommand);
                rightCommand = new Command(label, Command.BACK, 2);
                addCommand(rightCommand);
            }
        }
    }

    // Returns the key flags and clears the soft key flags
    public final synchronized int consumeFlags()
	{
        // The snapshot is taken before clearing, so the caller still sees a soft key selected
        // since the last poll. Only the soft key bits are cleared, because no release ever clears
        // them as soft keys; other bits stay until their key is released. Example: 0x200004 (left
        // soft key plus digit 2) is returned and 0x4 remains.
        final int flags = keyFlags;
        if ((keyFlags & 0x200000) != 0)
			keyFlags &= ~0x200000;
        if ((keyFlags & 0x400000) != 0)
			keyFlags &= ~0x400000;
        return flags;
    }

    public final Graphics getBufferGraphics()
	{
		if (buffer == null)
		{
			buffer = Image.createImage(getWidth(), getHeight());
		}
        // Image.getGraphics returns a new Graphics on each call, so clip and color set by one
        // caller do not carry over to the next.
        return buffer.getGraphics();
    }

    public final void paint(Graphics g)
	{
        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    // Must not be overrided
    public final void keyPressed(int keyCode)
	{
        // Each LEFT or RIGHT press adds one to its count before dispatch; keyReleased dispatches
        // the release only after as many releases.
        switch (getGameAction(keyCode))
		{
            case Canvas.LEFT:
                leftHeld++;
                break;
            case Canvas.RIGHT:
                rightHeld++;
                break;
        }

		// Codes -6 and -7 become 21 and 22, the soft key codes in dispatchKey. keyReleased does
		// not remap them, so their release matches no case and the bit waits for consumeFlags.
		if (keyCode == -6)
			keyCode = 21;
		else if (keyCode == -7)
			keyCode = 22;

		dispatchKey(keyCode, true);
    }

    /**
     * A LEFT or RIGHT still held when another screen comes up is released on that screen, so it
     * is released here; otherwise its count and bit would stay set once the canvas is back.
     */
    protected void hideNotify()
	{
        // Each keyReleased call lowers the count by one, and the call that reaches zero dispatches
        // the release.
        while (leftHeld > 0)
            keyReleased(getKeyCode(LEFT));
        while (rightHeld > 0)
            keyReleased(getKeyCode(RIGHT));
    }

    public final void keyReleased(final int keyCode)
	{
        switch (getGameAction(keyCode))
		{
            case Canvas.LEFT:
                leftHeld--;
                // Example: two presses and one release leave the count at 1 and the key still
                // down; the second release drops it to 0 and clears the bit. Resetting to 0 keeps
                // a release without a press from making the count negative.
                if (leftHeld <= 0)
				{
                    dispatchKey(keyCode, false);
                    leftHeld = 0;
                }
                return;
            case Canvas.RIGHT:
                rightHeld--;
                if (rightHeld <= 0)
				{
                    dispatchKey(keyCode, false);
                    rightHeld = 0;
                }
                return;
        }

        // Other keys are released after a short delay; the key's bit stays set until the thread
        // dispatches the release.
        new Thread()
		{
			public void run()
			{
                try
				{
                    Thread.sleep(50);
                }
                catch(Exception e)
				{
                }
                // dispatchKey is synchronized, so this delayed release cannot interleave with a
                // press or a consumeFlags poll.
                dispatchKey(keyCode, false);
            }
        }.start();
    }

	private synchronized void dispatchKey(int keyCode, boolean isPressed)
	{
        // Game actions are tested before raw codes, so a digit key that the device maps to a
        // direction or FIRE is reported only as that action, never as the digit.
        switch (getGameAction(keyCode))
		{
			case Canvas.UP:
                if (isPressed)
                {
                    keyFlags |= 0x20000;
                    onAction(0, 17);
                }
                else
				{
                    keyFlags &= ~0x20000;
                    onAction(1, 17);
                }
                return;

			case Canvas.DOWN:
                if (isPressed)
                {
                    keyFlags |= 0x80000;
                    onAction(0, 19);
                }
                else
				{
                    keyFlags &= ~0x80000;
                    onAction(1, 19);
                }
                return;

            case Canvas.LEFT:
                if (isPressed)
                {
                    keyFlags |= 0x10000;
                    onAction(0, 16);
                }
                else
				{
                    keyFlags &= ~0x10000;
                    onAction(1, 16);
                }
                return;

            case Canvas.RIGHT:
                if (isPressed)
                {
                    keyFlags |= 0x40000;
                    onAction(0, 18);
                }
                else
				{
                    keyFlags &= ~0x40000;
                    onAction(1, 18);
                }
                return;

			case Canvas.FIRE:
				if (isPressed)
                {
                    keyFlags |= 0x100000;
                    onAction(0, 20);
                }
                else
				{
                    keyFlags &= ~0x100000;
                    onAction(1, 20);
                }
				return;
        }

        // Digits 0 to 9 use ids 0 to 9, star 10 and pound 11, each with bit 1 << id; a code
        // matching no case leaves the flags unchanged.
        switch (keyCode)
		{
            case Canvas.KEY_POUND:
                if (isPressed)
                {
                    keyFlags |= 0x800;
                    onAction(0, 11);
                }
                else
				{
                    keyFlags &= ~0x800;
                    onAction(1, 11);
                }
                return;

            case Canvas.KEY_NUM0:
                if (isPressed)
                {
                    keyFlags |= 1;
                    onAction(0, 0);
                }
                else
				{
                    keyFlags &= ~1;
                    onAction(1, 0);
                }
                return;

            case Canvas.KEY_NUM1:
                if (isPressed)
                {
                    keyFlags |= 2;
                    onAction(0, 1);
                }
                else
				{
                    keyFlags &= ~2;
                    onAction(1, 1);
                }
                return;

            case Canvas.KEY_NUM2:
                if (isPressed)
                {
                    keyFlags |= 4;
                    onAction(0, 2);
                }
                else
				{
                    keyFlags &= ~4;
                    onAction(1, 2);
                }
                return;

            case Canvas.KEY_NUM3:
                if (isPressed)
                {
                    keyFlags |= 8;
                    onAction(0, 3);
                }
                else
				{
                    keyFlags &= ~8;
                    onAction(1, 3);
                }
                return;

            case Canvas.KEY_NUM4:
                if (isPressed)
                {
                    keyFlags |= 0x10;
                    onAction(0, 4);
                }
                else
				{
                    keyFlags &= ~0x10;
                    onAction(1, 4);
                }
                return;

            case Canvas.KEY_NUM5:
                if (isPressed)
                {
                    keyFlags |= 0x20;
                    onAction(0, 5);
                }
                else
				{
                    keyFlags &= ~0x20;
                    onAction(1, 5);
                }
                return;

            case Canvas.KEY_NUM6:
                if (isPressed)
                {
                    keyFlags |= 0x40;
                    onAction(0, 6);
                }
                else
				{
                    keyFlags &= ~0x40;
                    onAction(1, 6);
                }
                return;

            case Canvas.KEY_NUM7:
                if (isPressed)
                {
                    keyFlags |= 0x80;
                    onAction(0, 7);
                }
                else
				{
                    keyFlags &= ~0x80;
                    onAction(1, 7);
                }
                return;

            case Canvas.KEY_NUM8:
                if (isPressed)
                {
                    keyFlags |= 0x100;
                    onAction(0, 8);
                }
                else
				{
                    keyFlags &= ~0x100;
                    onAction(1, 8);
                }
                return;

            case Canvas.KEY_NUM9:
                if (isPressed)
                {
                    keyFlags |= 0x200;
                    onAction(0, 9);
                }
                else
				{
                    keyFlags &= ~0x200;
                    onAction(1, 9);
                }
                return;

            case Canvas.KEY_STAR:
                if (isPressed)
                {
                    keyFlags |= 0x400;
                    onAction(0, 10);
                }
                else
                {
                    keyFlags &= ~0x400;
                    onAction(1, 10);
                }
                return;

            // Soft keys only change the bit here; their onAction(0, 21 or 22) comes from
            // commandAction.
            case 21:
                if (isPressed)
                {
                    keyFlags |= 0x200000;
                }
                else
				{
                    keyFlags &= ~0x200000;
                }
                return;

            case 22:
                if (isPressed)
                {
                    keyFlags |= 0x400000;
                }
                else
				{
                    keyFlags &= ~0x400000;
                }
                return;
        }
    }

    /**
     * Empty hook for subclasses; actionType is 0 for press and 1 for release. It runs with the
     * canvas lock held, so a slow handler delays other key events and consumeFlags.
     */
    public void onAction(int actionType, int actionId) {
    }

    public final synchronized void commandAction(Command c, Displayable d)
	{
        // A selection is reported as a press only; no release follows, and the bit is cleared by
        // consumeFlags.
        if (d == this)
		{
            if (c == leftCommand)
			{
                keyFlags |= 0x200000;
                onAction(0, 21);
            }
            else if (c == rightCommand)
			{
                keyFlags |= 0x400000;
                onAction(0, 22);
            }
        }
    }

    // Command handling is disabled on this canvas
    public void setCommandListener(CommandListener l) {
	}

    /**
     * With these empty bodies, the addCommand and removeCommand calls in the label setters only
     * change the leftCommand and rightCommand fields, unless a subclass overrides these methods.
     */
    public void addCommand(Command cmd) {
	}

	public void removeCommand(Command cmd) {
	}
}
