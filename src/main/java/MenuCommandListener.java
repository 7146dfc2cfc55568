/*
 * Handles commands on the main menu List. A select command opens a sub-screen for the highlighted
 * row, and any other command sets GameCanvas.gameMode to 1 and shows the owner canvas again. The
 * highscores, options, instructions and about screens are built fresh on each selection from the
 * owner's text resources. Each one gets a Back command whose listener returns to the same list.
 * The options screen also writes its three check boxes to the shared static flags and to settings
 * keys 0, 1 and 2.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class MenuCommandListener implements CommandListener
{
	private final GameCanvas owner;
	private final List list;

	public MenuCommandListener(GameCanvas owner, List list)
	{
		this.owner = owner;
		this.list = list;
	}

    public void commandAction(Command command, Displayable displayable)
	{
		final String cmdLabel = command.getLabel();

		// A command whose label equals the localized cmdSelect text also counts as select, so
		// either an explicit command or SELECT_COMMAND opens a row.
		if (command == List.SELECT_COMMAND ||
			cmdLabel.equals(owner.textResources.getStrings("cmdSelect")[0]))
		{
			int selIndex = list.getSelectedIndex();

			// Rows 0 to 3 match the cases in order; -1 (nothing selected) or an extra row does
			// nothing.
			switch (selIndex)
			{
				case 0: // highscores
				{
					final String[] texts = owner.textResources.getStrings("frmHighscores");
					Form frmHighscores = new Form(texts[0]);
					final HighscoreEntry[] entries = owner.highscores.entries;
					// Empty slots are skipped, but numbering follows the slot, so entries in slots
					// 0 and 2 show as 1. and 3.
					for (int i = 0; i < entries.length; i++)
					{
						if (entries[i] != null)
							frmHighscores.append((i + 1) + ". " + entries[i].name + " " +
								entries[i].score + "\n");
					}

					// The second frmHighscores string is shown when no slot held an entry,
					// including when the entries array is empty.
					if (frmHighscores.size() == 0)
						frmHighscores.append(texts[1]);//No entries.

					frmHighscores.addCommand(new Command(owner.textResources.getStrings(
						"cmdBack")[0], Command.BACK, 1));

					frmHighscores.setCommandListener(
						new CommandListener()
					{
						public void commandAction(Command c, Displayable d)
						{
							GameCanvas.display.setCurrent(list);
						}
					});

					GameCanvas.display.setCurrent(frmHighscores);
					break;
				}

				case 1: // options
				{
					final String[] texts = owner.textResources.getStrings(
						"frmOptions");
					List lstOptions = new List(texts[0], List.MULTIPLE);
					for (int i = 1; i < texts.length; i++)
						lstOptions.append(texts[i], null);

					// Flags must be in the row order sound, vibrate, flash, and
					// List.setSelectedFlags needs an array as long as the list, so frmOptions must
					// hold a title plus exactly three items.
					lstOptions.setSelectedFlags(new boolean[] {
						GameCanvas.soundEnabled, GameCanvas.vibrateEnabled,
						GameCanvas.flashEnabled });

					lstOptions.addCommand(new Command(owner.textResources.getStrings(
						"cmdBack")[0], Command.BACK, 1));
					lstOptions.setCommandListener(
						new CommandListener()
					{
						public void commandAction(Command c, Displayable d)
						{
							// Back is the only command on this screen; leaving it saves all three
							// choices at once, each stored as 1 or 0.
							if (d instanceof List)
							{
								List opts = (List)d;
								boolean[] flags = new boolean[3];
								opts.getSelectedFlags(flags);
								GameCanvas.soundEnabled = flags[0];
								GameCanvas.vibrateEnabled = flags[1];
								GameCanvas.flashEnabled = flags[2];
								GameCanvas.settings.setSetting(0,
									GameCanvas.soundEnabled ? (byte)1 : (byte)0);
								GameCanvas.settings.setSetting(1,
									GameCanvas.vibrateEnabled ? (byte)1 : (byte)0);
								GameCanvas.settings.setSetting(2,
									GameCanvas.flashEnabled ? (byte)1 : (byte)0);
							}
							GameCanvas.display.setCurrent(list);
						}
					});

					GameCanvas.display.setCurrent(lstOptions);
					break;
				}

				case 2: // instructions
				{
					final String[] texts = owner.textResources.getStrings("frmInstructions");
					Form frmInstructions = new Form(texts[0]);
					// frmInstructions must hold a title and at least three paragraphs.
					frmInstructions.append(texts[1]);
					frmInstructions.append("\n\n");
					frmInstructions.append(texts[2]);
					frmInstructions.append("\n\n");
					frmInstructions.append(texts[3]);
					frmInstructions.addCommand(new Command(owner.textResources.getStrings(
						"cmdBack")[0], Command.BACK, 1));
					frmInstructions.setCommandListener(
						new CommandListener()
					{
						public void commandAction(Command c, Displayable d)
						{
							GameCanvas.display.setCurrent(list);
						}
					});
					GameCanvas.display.setCurrent(frmInstructions);
					break;
				}

				case 3: // about
				{
					// ${app.locale} placeholders still unresolved after loading are filled with
					// the owner's locale here.
					final String[] texts = owner.textResources.getStringsWith("frmAbout",
						new String[] {"app.locale"}, new String[] { owner.locale });
					Form frmAbout = new Form(texts[0]);

					for (int i = 1; i < texts.length; i++)
						frmAbout.append(texts[i] + "\n");

					frmAbout.addCommand(new Command(owner.textResources.getStrings(
						"cmdBack")[0], Command.BACK, 1));
					frmAbout.setCommandListener(
						new CommandListener()
					{
						public void commandAction(Command c, Displayable d)
						{
							GameCanvas.display.setCurrent(list);
						}
					});

					GameCanvas.display.setCurrent(frmAbout);
					break;
				}
			}
		}
		else
		{
			GameCanvas.gameMode = 1;
			GameCanvas.display.setCurrent(owner);
		}
    }
}
