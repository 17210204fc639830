import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//The start: shows the browser and asks the server for its start page
public final class WebClient extends MIDlet
{
	public static String[] texts = new String[43];
	private BrowserCanvas canvas;

	static
	{
		texts[39] = "Play";
		texts[40] = "Stop";
		texts[41] = "Volume";
		texts[42] = "<<"; //an icon label the overflow list shows as "Back"
	}

	protected final void startApp()
	{
		// startApp runs again after each pause. The check keeps one canvas and one start request.
		if (canvas == null)
		{
			// The server comes from the JAD. The test swaps port 8080 there for its own.
			canvas = new BrowserCanvas(Display.getDisplay(this), getAppProperty("WebClient-Server"));
			canvas.display.setCurrent(canvas);
			canvas.follow("/index.txt", null);
		}
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
	}
}
