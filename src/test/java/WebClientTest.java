/*
 * Runs WebClient headless in MicroEmulator against a local HttpServer on a free port. The server
 * serves pages from a map or from files under stubs/site and logs each request URI, and the first
 * request also records the Accept header. The port is written into a temporary copy of
 * WebClient.jad before launch. Loading runs on background threads, so the tests poll: open clears
 * the log, follows a path and waits until the path is logged and the flash has stopped. All tests
 * share one canvas and one server.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.*;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

//Starts WebClient in MicroEmulator against an in-test page server
public class WebClientTest
{
	/**
	 * Synchronized because server handler threads add to the list while the test thread reads it.
	 */
	static java.util.List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Set only by the first request, which is the start page fetched at launch.
	 */
	static String first;
	static String accept;
	/**
	 * Bodies here take precedence over files with the same path.
	 */
	static Map<String, String> pages = new HashMap<String, String>();
	static Display display;
	static BrowserCanvas canvas;

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer server = HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (first == null)
			{
				first = exchange.getRequestURI().toString();
				accept = exchange.getRequestHeaders().getFirst("Accept");
			}
			// The query slow delays the reply by 1.5 s, so the loading test can watch the ticker
			// run.
			if ("slow".equals(exchange.getRequestURI().getQuery()))
				sleep(1500);
			byte[] body = pages.containsKey(path) ? pages.get(path).getBytes() : null;
			File file = new File("stubs/site" + path);
			if (body == null && file.isFile())
				body = Files.readAllBytes(file.toPath());
			// .wav files are sent as audio/x-wav so the client's type check routes them to the
			// player; everything else, 404s included, is text/plain.
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".wav") ? "audio/x-wav" : "text/plain");
			// A length of -1 tells HttpServer there is no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			// A request is logged with its query, like /page2.txt?from=index, and only after its
			// body is written.
			requests.add(exchange.getRequestURI().toString());
			exchange.close();
		});
		server.start();
		File jad = File.createTempFile("WebClient", ".jad");
		String port = String.valueOf(server.getAddress().getPort());
		// Each 8080 in the descriptor is replaced by the server's real port.
		Files.write(jad.toPath(), new String(Files.readAllBytes(Paths.get("WebClient.jad"))).replace("8080", port).getBytes());
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "WebClient"});
		display = Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet());
		canvas = (BrowserCanvas)current(BrowserCanvas.class);
		waitLoaded(canvas, "/index.txt");
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	static void waitFor(Callable<Boolean> done) throws Exception
	{
		// Polls up to 100 times, 50 ms apart (about 5 s), then asserts once more so that a timeout
		// fails the test.
		for (int i = 0; i < 100 && !done.call(); i++)
			sleep(50);
		assertTrue(done.call());
	}

	static Displayable current(Class<?> type) throws Exception
	{
		waitFor(() -> type.isInstance(display.getCurrent()));
		return display.getCurrent();
	}

	static void waitLoaded(BrowserCanvas c, String request) throws Exception
	{
		// A logged request alone is not enough, since the client may still be parsing; a negative
		// flash count means load's finally block has run.
		waitFor(() -> requests.contains(request) && c.scheduler.getFlashCount() < 0);
	}

	static void open(String url) throws Exception
	{
		// Clearing the log stops an earlier request for the same path from ending the wait.
		requests.clear();
		canvas.follow(url, null);
		waitLoaded(canvas, url);
		// Also waits for the canvas to be showing again, for example after a list or a form.
		current(BrowserCanvas.class);
	}

	static void press(int gameAction)
	{
		// The key code comes from the game action, so getGameAction inside keyPressed maps it
		// back.
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte.
		return rgb[0] & 0xFFFFFF;
	}

	static Image paint(BrowserCanvas c)
	{
		Image image = Image.createImage(c.getWidth(), c.getHeight());
		c.paint(image.getGraphics());
		return image;
	}

	/**
	 * getDeclaredMethod and getDeclaredField search only the given class, so callers name the
	 * class that declares the member. A no-argument method is tried first, then a field.
	 */
	static Object hidden(Object o, Class<?> type, String name) throws Exception
	{
		try
		{
			Method m = type.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(o);
		}
		catch (NoSuchMethodException e)
		{
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		}
	}

	//Presses the command of the player form that has this label
	static void command(Form form, String label) throws Exception
	{
		for (Object c : (Vector)hidden(form, Displayable.class, "getCommands"))
			if (((Command)c).getLabel().equals(label))
			{
				((CommandListener)hidden(form, Displayable.class, "getCommandListener")).commandAction((Command)c, form);
				return;
			}
		fail("no command " + label);
	}

	static String labels(Form form) throws Exception
	{
		String s = "";
		for (Object c : (Vector)hidden(form, Displayable.class, "getCommands"))
			s += ((Command)c).getLabel() + " ";
		return s.trim();
	}

	@Test
	public void startRequestsTheStartPageFromTheJadServer()
	{
		assertEquals("/index.txt", first);
		assertEquals("audio/x-wav,text/plain", accept);
	}

	@Test
	public void pageDrawsSegmentsTextAndBalloons() throws Exception
	{
		open("/index.txt");
		Image image = paint(canvas);
		assertEquals(0xE04040, pixel(image, 10, 25));
		assertEquals(Theme.colors[11], pixel(image, 4, 50)); //frame of the selected box
		assertEquals(Theme.colors[16], pixel(image, 20, 62)); //balloon of the second box
		assertNotEquals(Theme.colors[16], pixel(image, 20, 82)); //its fast link ends in .y
		assertNotEquals(0xFFFFFF, pixel(image, 40, 46)); //text
	}

	@Test
	public void boxesMoveFireAndOpenTheirLists() throws Exception
	{
		open("/index.txt");
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		// Two DOWNs and an UP leave box 1 selected; the extra UPs then stop at box 0 before FIRE.
		press(Canvas.UP);
		assertEquals(1, canvas.selected);
		press(Canvas.UP);
		press(Canvas.UP);
		press(Canvas.FIRE);
		waitLoaded(canvas, "/page2.txt?from=index");
		assertEquals(3, canvas.items.size());

		open("/index.txt");
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		List list = (List)current(List.class);
		assertEquals("Page two", list.getString(0));
		((ActionBox)canvas.boxes.elementAt(2)).submenu.commandAction(List.SELECT_COMMAND, list);
		waitLoaded(canvas, "/page2.txt?from=menu");
		current(BrowserCanvas.class);

		open("/index.txt");
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		list = (List)current(List.class);
		assertEquals("Tone", list.getString(0));
		((ActionBox)canvas.boxes.elementAt(3)).submenu.commandAction(new Command("Back", Command.BACK, 1), list);
		current(BrowserCanvas.class);
	}

	@Test
	public void pageLinesFollowTheFormat() throws Exception
	{
		// X is skipped and \r is trimmed. The items are S,M,M,S,M, so box 0 spans items 1 and 2,
		// since the second S closes it. B||| gives a box with no links, whose only entry points to
		// /o.txt.
		pages.put("/rules.txt", "X|unknown\nS|0|0|10|10|FF0000\nB|/a.txt|/b.txt|d\nM|1|1|000000|one\r\nE|Entry|/e.txt|\nM|1|12|000000|two\n"
			+ "S|0|30|10|10|00FF00\nM|1|40|000000|outside\nB|||\nE|only|/o.txt|x");
		open("/rules.txt");
		assertEquals(5, canvas.items.size());
		ActionBox box = (ActionBox)canvas.boxes.elementAt(0);
		assertEquals(1, box.getFirstIndex());
		assertEquals(2, box.getCount());
		assertEquals("/a.txt", box.primaryTarget.url);
		assertEquals("Entry", box.submenu.getEntry(0).label);
		assertNull(box.submenu.getEntry(1));
		box = (ActionBox)canvas.boxes.elementAt(1);
		assertNull(box.primaryTarget);
		assertEquals("/o.txt", box.submenu.getEntry(0).url);
	}

	@Test
	public void iconsFollowTheirEntriesAndOverflow() throws Exception
	{
		open("/index.txt");
		ImageStrip strip = canvas.strip;
		requests.clear();
		canvas.pointerPressed(5, strip.top + 5); //the page's order puts icon 2 first
		waitLoaded(canvas, "/page2.txt?from=icon");
		assertEquals(0xFFFF80, pixel(paint(canvas), 5, strip.top - strip.font.getHeight() - 3)); //its label

		open("/index.txt");
		// Strip slots are taken as 14 pixels wide, so this x falls in the last visible slot, the
		// one that opens the overflow list.
		canvas.pointerPressed((strip.visibleCount - 1) * 14 + 1, strip.top + 5);
		assertEquals(strip.visibleCount - 1, strip.selectedIndex);
		paint(canvas);
		canvas.pointerPressed(strip.left + 160, canvas.viewHeight - 37); //icon 14 of the overflow list
		waitLoaded(canvas, "/page2.txt?from=more");
	}

	@Test
	public void loadingTicksAndFlashesUntilThePageArrives() throws Exception
	{
		open("/index.txt");
		// The data becomes the query ?slow, so the reply comes about 1.5 s later.
		canvas.follow("/page2.txt", "slow");
		sleep(1200);
		// After 1.2 s of waiting, the tick count is expected to show one whole second.
		assertEquals(1, canvas.scheduler.getTickCount());
		assertTrue(canvas.scheduler.getFlashCount() > 0);
		waitLoaded(canvas, "/page2.txt?slow");
		assertEquals(-1, canvas.scheduler.getTickCount());
	}

	@Test
	public void unansweredRequestsLeaveThePage() throws Exception
	{
		open("/index.txt");
		Vector items = canvas.items;
		canvas.follow("/missing.txt", null);
		waitLoaded(canvas, "/missing.txt");
		assertSame(items, canvas.items);
		// Nothing listens on port 1, so the connection fails, yet both indicators must still stop.
		BrowserCanvas noServer = new BrowserCanvas(display, "http://localhost:1");
		noServer.follow("/index.txt", null);
		waitFor(() -> noServer.scheduler.getTickCount() < 0 && noServer.scheduler.getFlashCount() < 0);
	}

	@Test
	public void flashTurnsAtTheCanvasEdge() throws Exception
	{
		BrowserCanvas c = new BrowserCanvas(display, null);
		c.flashRange = 33;
		c.scheduler.startFlash(c);
		int max = 0;
		// Samples the flash count 40 times, about 15 ms apart.
		for (int i = 0; i < 40; i++, sleep(15))
			max = Math.max(max, c.scheduler.getFlashCount());
		c.scheduler.stopFlash();
		assertEquals(2, max); //turns at flashRange less the block's 30 pixels
	}

	@Test
	public void audioLinkPlaysInThePlayerScreen() throws Exception
	{
		open("/index.txt");
		press(Canvas.DOWN);
		// FIRE on box 1 follows its link to a WAV file, whose reply opens the player form.
		press(Canvas.FIRE);
		Form form = (Form)current(Form.class);
		assertEquals("00:02.0", ((StringItem)form.get(0)).getText());
		assertEquals("Exit Play", labels(form));
		MediaPlayerScreen screen = (MediaPlayerScreen)hidden(form, Displayable.class, "getCommandListener");
		Player player = (Player)hidden(screen, MediaPlayerScreen.class, "player");

		command(form, "Play");
		assertEquals("Exit Stop", labels(form));
		sleep(300);
		assertTrue(((StringItem)form.get(0)).getText().startsWith("00:02.0-.-00:00."));
		command(form, "Stop");
		assertEquals("Exit Play", labels(form));

		Gauge volume = (Gauge)form.get(1);
		volume.setValue(3);
		screen.itemStateChanged(volume);
		// A gauge value of 3 is expected to set the volume level to 30.
		assertEquals(30, ((VolumeControl)hidden(screen, MediaPlayerScreen.class, "volumeControl")).getLevel());

		command(form, "Play");
		waitFor(() -> labels(form).equals("Exit Play")); //the end of the tone
		command(form, "Play");
		player.removePlayerListener(screen); //its events now come after Exit, as from a device's own thread
		command(form, "Exit");
		// Exit must close the player.
		assertEquals(Player.CLOSED, player.getState());
		current(BrowserCanvas.class);
		screen.playerUpdate(player, PlayerListener.STOPPED, null);
		hidden(screen, MediaPlayerScreen.class, "updateTime"); //a run of the time display under way at Exit
	}
}
