/*
 * Shows a page that a server describes in text and lets the user act on its boxes and icons.
 * follow wraps a path and its data in a LinkRequest and starts the scheduler's ticker and flash.
 * sendRequest then loads the first link on a new thread. load hands a listed media type to
 * MediaPlayerScreen and parses any other reply into items, boxes, an icon menu and a strip order.
 * These replace the shared fields only after the whole reply is read. load's finally block then
 * stops both indicators and repaints, whether or not the request worked.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//Draws the page from the server, its action boxes and the icon strip
public final class BrowserCanvas extends WindowCanvas
{
	public Submenu iconMenu;
	public int viewHeight;
	public Display display;
	ImageStrip strip;
	Vector items = new Vector();
	Vector boxes = new Vector();
	int selected;
	TaskScheduler scheduler = new TaskScheduler();
	private String server;

	public BrowserCanvas(Display d, String s)
	{
		display = d;
		server = s;
		iconMenu = new Submenu(this);
		flashRange = getWidth();
		//one icon narrower than the screen, so that the overflow list fits beside its last slot
		strip = new ImageStrip(0, getHeight()-16, getWidth()-14, 16, this);
		strip.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		strip.reorder(null);
		// The page area ends where the strip begins, and paint draws the loading block just above
		// this line.
		viewHeight = strip.top;
	}

	//Starts the loading indicator
	public final void prepareRequest()
	{
		scheduler.startTicker(this);
		scheduler.startFlash(this);
	}

	public final void tick()
	{
		repaint();
	}

	//Requests a path on the server, with its data
	public final void follow(String url, String data)
	{
		LinkRequest[] request = {new LinkRequest(url, data)};
		prepareRequest();
		sendRequest(null, null, null, request, null, false, true, true, false, false, null, false);
	}

	//The form ActionBox calls; this client sends the first link
	public final void sendRequest(String url, String data, Vector fields, final LinkRequest[] links, String target, boolean post, boolean history, boolean progress, boolean cache, boolean silent, Object from, boolean secure)
	{
		// The new thread keeps the blocking HTTP work off the event thread that calls keyPressed
		// and commandAction. links must hold at least one element, since only links[0] is used.
		new Thread()
		{
			public void run()
			{
				load(links[0]);
			}
		}.start();
	}

	private void load(LinkRequest link)
	{
		String url = server+link.url;
		if (link.data != null && link.data.length() > 0)
			url += "?"+link.data;
		HttpConnection c = null;
		try
		{
			c = (HttpConnection)Connector.open(url);
			String types = MediaPlayerScreen.getSupportedContentTypes();
			// Request headers must be set before getType, which in MIDP moves the connection out
			// of its setup state. The player's list ends in a comma, so the header reads like
			// audio/x-wav,text/plain.
			c.setRequestProperty("Accept", types+"text/plain");
			String type = c.getType();
			// Searching for the type plus a comma matches only whole entries of the list, so
			// text/plain or a bare prefix goes to parse; a video/ type is played as video.
			if (type != null && types.indexOf(type+",") >= 0)
				new MediaPlayerScreen(display, this).load(url, type.startsWith("video/"));
			else
				parse(new InputStreamReader(c.openInputStream(), "UTF-8"));
		}
		catch (Exception e)
		{
			//no answer: the page stays as it was
		}
		finally
		{
			try
			{
				if (c != null)
					c.close();
			}
			catch (IOException e)
			{
			}
			// Runs after success and after any failure, so the indicators also stop when the
			// server cannot be reached.
			scheduler.stopTicker();
			scheduler.stopFlash();
			repaint();
		}
	}

	//Reads a page: one item a line, fields split by '|'
	private void parse(Reader in) throws IOException
	{
		// The new page is built in fresh containers and assigned only at the end, so an
		// IOException or a bad number thrown out of parse leaves the shown page whole.
		Vector newItems = new Vector();
		Vector newBoxes = new Vector();
		Submenu icons = new Submenu(this);
		int[][] order = null;
		ActionBox box = null;
		StringBuffer line = new StringBuffer();
		// ch starts at 0 only to enter the loop. A line ends at '\n' or at the end of input, so a
		// last line with no newline is still read, and trim drops the '\r' of \r\n.
		for (int ch = 0; ch != -1; )
		{
			ch = in.read();
			if (ch != -1 && ch != '\n')
			{
				line.append((char)ch);
				continue;
			}
			String[] f = fields(line.toString().trim());
			line.setLength(0);
			// Lines with an unknown first field, and empty lines, match no branch and are skipped.
			if (f[0].equals("S"))
			{
				newItems.addElement(new Segment(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5], 16)));
				box = null;
			}
			else if (f[0].equals("M"))
			{
				// The box gets the index this item is about to take. For S,B,M,M,S,M the two M
				// lines get 1 and 2, and the last M, after the S, joins no box.
				if (box != null)
					box.addIndex(newItems.size());
				newItems.addElement(new MenuItem(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3], 16), f[4]));
			}
			else if (f[0].equals("B"))
			{
				// An empty field gives no link: f[1] is sent with no data, and f[2] with data
				// f[3]. A B line needs four fields, as B||| supplies.
				box = new ActionBox(null, f[1].length() > 0 ? new EventLink(f[1], null) : null, f[2].length() > 0 ? new EventLink(f[2], f[3]) : null);
				newBoxes.addElement(box);
			}
			else if (f[0].equals("E"))
			{
				// E needs an open box; with none this throws, and load drops the whole page.
				if (box.submenu == null)
					box.submenu = new Submenu(this);
				box.submenu.add(new MenuEntry(f[1], 0, 0, f[2], f[3]));
			}
			else if (f[0].equals("I"))
			{
				icons.add(new MenuEntry(f[1], 0, 0, f[2], f[3]));
				box = null;
			}
			else if (f[0].equals("O"))
			{
				// One row per listed number, each row holding that number: O|2|0 gives {{2},{0}}.
				order = new int[f.length-1][1];
				for (int i = 1; i < f.length; i++)
					order[i-1][0] = Integer.parseInt(f[i]);
				box = null;
			}
		}
		iconMenu = icons;
		items = newItems;
		boxes = newBoxes;
		selected = 0;
		// order stays null when the page has no O line.
		strip.reorder(order);
	}

	//The fields of a page line
	private static String[] fields(String line)
	{
		Vector v = new Vector();
		int start = 0;
		// Empty fields are kept, even trailing ones: a||b gives a, an empty field and b, and an
		// empty line gives one empty field.
		for (int end; (end = line.indexOf('|', start)) >= 0; start = end+1)
			v.addElement(line.substring(start, end));
		v.addElement(line.substring(start));
		String[] f = new String[v.size()];
		v.copyInto(f);
		return f;
	}

	protected final void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		DrawContext gc = new DrawContext(g);
		for (int i = 0; i < items.size(); i++)
			((ScreenItem)items.elementAt(i)).draw(gc, false, 0);
		for (int i = 0; i < boxes.size(); i++)
			((ActionBox)boxes.elementAt(i)).paintItems(gc, items, i == selected);
		short flash = scheduler.getFlashCount();
		// A negative count means nothing is loading; while loading, the count is the block's x.
		if (flash >= 0)
		{
			//Loading: a block running across the page and the seconds waited
			g.setColor(Theme.colors[16]);
			g.fillRect(flash, viewHeight-4, 30, 4);
			g.drawString(scheduler.getTickCount()+"s", getWidth()-2, 0, Graphics.RIGHT|Graphics.TOP);
		}
		strip.paint(g);
	}

	protected final void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		// UP and DOWN stop at the first and last box. FIRE is checked against the size, so a page
		// with no boxes does nothing.
		if (action == UP && selected > 0)
			selected--;
		else if (action == DOWN && selected < boxes.size()-1)
			selected++;
		else if (action == FIRE && selected < boxes.size())
			((ActionBox)boxes.elementAt(selected)).activate(this, display, this, 0, 0, false);
		repaint();
	}

	protected final void pointerPressed(int x, int y)
	{
		MenuEntry entry = strip.getItemAt(x, y);
		// The strip takes focus only when a slot was hit.
		strip.focused = entry == null ? 0 : 1;
		if (entry != null && entry.label == null) //the "more" slot opens the overflow list
			strip.selectedIndex = strip.visibleCount-1;
		else if (entry != null)
			follow(entry.url, entry.data);
		repaint();
	}
}
