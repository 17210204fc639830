import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

//Entries shown as a list; choosing one requests its page
public final class Submenu implements CommandListener
{
	private Vector entries = new Vector();
	private BrowserCanvas owner;

	public Submenu(BrowserCanvas o)
	{
		owner = o;
	}

	public final void add(MenuEntry entry)
	{
		entries.addElement(entry);
	}

	//The entry at index, or null past the last one
	public final MenuEntry getEntry(int index)
	{
		// A negative index still throws.
		return index < entries.size() ? (MenuEntry)entries.elementAt(index) : null;
	}

	public final void open(BrowserCanvas o)
	{
		// The List is built on every open, so entries added since the last open show up.
		List list = new List(null, List.IMPLICIT);
		for (int i = 0; i < entries.size(); i++)
			list.append(getEntry(i).label, null);
		list.addCommand(new Command("Back", Command.BACK, 1));
		list.setCommandListener(this);
		o.display.setCurrent(list);
	}

	//For a box with no link of its own
	public final void expand()
	{
		open(owner);
	}

	public final void commandAction(Command c, Displayable d)
	{
		// The canvas is shown again first, so Back and a choice both return to the page.
		owner.display.setCurrent(owner);
		// Any command other than SELECT, such as Back, only returns.
		if (c == List.SELECT_COMMAND)
		{
			MenuEntry entry = getEntry(((List)d).getSelectedIndex());
			owner.follow(entry.url, entry.data);
		}
	}
}
