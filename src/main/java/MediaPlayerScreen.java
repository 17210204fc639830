import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one media locator. With a UI it shows a Form with time, optional video and volume. Without
 * one it closes itself at end of media.
 */
public final class MediaPlayerScreen implements CommandListener, PlayerListener, ItemStateListener {
	/**
	 * A reference to the player's Form container.
	 */
	private Form form = null;
    
	/**
	 * The VideoControl to output the video. If this is null, no video
	 * will be displayed.
	 */
	private VideoControl videoControl;
    
	/**
	 * An optional Item that, if present, will contain the video display.
	 */
    private Item videoItem;  
    
    /**
     * The reference to the Display of the MIDlet.
     */    
	private Display display;
    
	private Displayable previous;
   
	/**
	 * An item indicating the total time of the player, as well as the 
	 * current player time.
	 */
	private StringItem timeItem;
    
	/**
	 * The Manager's Player we're using.
	 */
    private Player player = null;
    private long duration = 0L;
    
	/**
	 * Our Play command.
	 */
	private Command playCommand;

	/**
	 * Our Stop command.
	 */
	private Command stopCommand;

	/**
	 * Our Exit command.
	 */
	private Command exitCommand;

	/**
	 * The task that refreshes the time display, run repeatedly at the
	 * update interval.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	private int updateInterval = 50;

	/**
	 * Our Player's VolumeControl.
	 */
	private VolumeControl volumeControl;
    	
	/**
	 * Our volume settings. Values range from 0 to 100.
	 */
	private int volume = 100;  
	private Gauge volumeGauge;
	
	private boolean hasUI;    

    public MediaPlayerScreen(Display display, Object prev) {
		timeItem = new StringItem("", "");
		playCommand = new Command(WebClient.texts[39], Command.OK, 1);
		stopCommand = new Command(WebClient.texts[40], Command.OK, 2);
		exitCommand = new Command("Exit", Command.CANCEL, 1);
		this.display = display;
		// prev must be a Displayable, otherwise the cast throws ClassCastException.
		previous = (Displayable)prev;
    }
    
    /**
     * Load a media content from its locator.
     * 
     * @param loc
     *            a media locator.
     * @param video
     *            whether to show the video output.
     * @return true if the player could be set up.
     */
	public final boolean load(String loc, boolean video) {	
		boolean ready = false;
		try
		{
			player = javax.microedition.media.Manager.createPlayer(loc);
			// Returns false when the player cannot be created. If setup fails, it closes the
			// player.
			ready = setup(video, true);
		} catch (MediaException me) {
			me.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ready;
	}
 
	/**
	 * Initialize this MediaPlayerScreen with the corresponding Player.
	 * If <code>withUI</code> is true, proceed to set up UI as well. Otherwise,
	 * we're a player that doesn't show up.
	 * 
	 * @param withUI if true, set up UI.
	 */
    public final boolean setup(boolean video, boolean withUI) {
    	// Needs the player created by load.
    	if (player == null) return false;
    	boolean ready = false;
		hasUI = withUI;
		try
		{
			// Release any previously acquired resources
			player.deallocate();
			// Realize the player
			player.realize();
			// Now prefetch the player
			player.prefetch();
			player.addPlayerListener(this);
			ready = true;
			// Acquire the VolumeControl
			Control[] c = player.getControls();
			if (c != null){
				for (int i = 0; i < c.length; i++) {
					if (c[i] instanceof VolumeControl) {
						volumeControl = (VolumeControl) c[i];
						// The stored volume is reapplied to each new player.
						volumeControl.setLevel(volume);
					}
				}			
			}
			// Set up the UI
			if (withUI)
			{
				form = new Form("");
				form.setCommandListener(this);
				form.addCommand(exitCommand);
				form.addCommand(playCommand);
				// An unknown duration (-1) formats as "00:00.0", because -1/100000 is 0.
				duration = player.getDuration();
				timeItem.setText(formatTime(duration));
				form.append(timeItem);
				form.setItemStateListener(this);
				
				// Initialize the video display if required
				if (video)
				{
					videoControl = (VideoControl) player.getControl("VideoControl");
					if (videoControl != null)
					{
						videoItem = (Item)videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
						if (videoItem != null)
						{
							form.append(videoItem);
						}
					}
				}
				// The gauge has a maximum of 10. Setting 100 puts it at its maximum, and
				// itemStateChanged scales it back by 10.
				volumeGauge = new Gauge(WebClient.texts[41], true, 10, 0);
				volumeGauge.setValue(volume);
				volumeGauge.setLayout(Item.LAYOUT_LEFT);
				form.append(volumeGauge);
				display.setCurrent(form);
			}
		}
		catch(Exception e)
		{
			//show error
			e.printStackTrace();			
			// fail -> close the player
			close();
		}
		return ready;
	} 

    /**
     * Pads with zeros in front (head) or behind up to padChars. Longer values are left unchanged.
     * For example, pad(5, 2, true) gives "05".
     */
    private String pad(long val, int padChars, boolean head) 
    {
		StringBuffer buff = new StringBuffer(String.valueOf(val));
		if (head) { 
			while (buff.length() < padChars) { 
				buff.insert(0, '0'); 
			} 
		} else { 
			while(buff.length() < padChars) { 
				buff.append('0'); 
			} 
		} 
		return buff.toString(); 
	}
    
	/**
	 * For example, 125300000 gives 1253 tenths: 2 minutes, 5 seconds and 3 tenths, so "02:05.3".
	 * Minutes are not capped, so 100 minutes or more gives three digits.
	 */
	private String formatTime(long time) 
	{ 
		// N.B.: time is in microseconds.
		long tenths = time/100000; 
		return pad(tenths/600, 2, true) + ":" +
		pad(tenths%600/10, 2, true) + "." +
		pad(tenths%10, 1, true);
	}
	
	/**
	 * Starts the media player.
	 */
	public final void play() {
		if (player != null)
		{			
			try {
				player.start();
			} catch(MediaException me) {
				close();
			}
		}
	}
    
    /**
     * Close the player and free all associated resources.
     */
    public final void close() {
		// Stop and close the player
		stopPlayback();
		if (player != null) 
		try 
		{
			player.close();
		} catch (Exception e) {
		}
		
		if (timer != null) timer.cancel(); // its task reads the player
		player = null;
		volumeControl = null;
		timer = null;
		form = null;
		hasUI = false; // no UI left for later player events
		timerTask = null;
		videoControl = null;
		videoItem = null;
		System.gc();
    }    
   
    public final void commandAction(Command c, Displayable s) {  
		if (c == playCommand) play();
		// The previous screen is shown before the form is dropped by close().
		if (c == exitCommand) { display.setCurrent(previous); close(); }
		if (c == stopCommand) stopPlayback();
    }
    
    public final void playerUpdate(Player p, String event, Object eventData) {
		// Any change in play state ends the refresh timer, so at most one runs. It is started
		// again on STARTED.
		if (event.equals(PlayerListener.CLOSED)
		|| event.equals(PlayerListener.END_OF_MEDIA)
		|| event.equals(PlayerListener.STARTED)
		|| event.equals(PlayerListener.STOPPED)
		) {
			if (timerTask != null) { 
				timerTask.cancel();
				timerTask = null;
				// timer is always set together with timerTask, so it is non-null here.
				timer.cancel();
				timer = null;
			}
		}
			
		if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED))
		{
			if (hasUI) { 
				form.removeCommand(stopCommand);
				form.addCommand(playCommand);			
			}
		}
	
		if (event.equals(PlayerListener.STARTED) && hasUI) {
			timerTask = new TimeUpdateTask(this);
			timer = new Timer();
			// Refreshes the time every 50 ms, starting immediately.
			timer.scheduleAtFixedRate(timerTask, 0, updateInterval);
			form.addCommand(stopCommand);
			form.removeCommand(playCommand);
		}
		
		// A player without UI frees itself once playback ends.
		if (event.equals(PlayerListener.END_OF_MEDIA) && !hasUI) {
	    	close();
	    }
		
		System.gc();
    }
    
    private void stopPlayback()
    {
    	if (player != null)
		try
		{
		    player.stop();
		}
		catch(Exception e) {}
    }
    
    private void updateTime() 
    {
    	try
    	{
    		// Shown as total time, "-.-", then current time.
    		String newString = formatTime(player.getDuration()) + "-.-" + formatTime(player.getMediaTime());
    		timeItem.setText(newString);
    	}
    	catch(Exception e) {} // close() can drop the player while a run of the timer is under way
    }
    
    public final void itemStateChanged(Item item) {
    	if (item == volumeGauge) 
    	{
    		// Maps gauge steps 0..10 to volume 0..100. For example, 7 becomes 70.
    		volume = volumeGauge.getValue() * 10; // Volume value should be between 0 and 100.
    		if (volumeControl != null)
    			volumeControl.setLevel(volume);
    	}
    }

    public static final String getSupportedContentTypes()
    {
    	StringBuffer sb = new StringBuffer();
    	String[] types = javax.microedition.media.Manager.getSupportedContentTypes(null);
    	if (types != null)
    	for (int i = 0; i < types.length; i++)
    	{
    		// Each type is followed by a comma, including the last. An empty string means no types
    		// were reported.
    		sb.append(types[i]).append(',');
    	}
    	return sb.toString();
    }
    
	private final class TimeUpdateTask extends TimerTask
	{
		private final MediaPlayerScreen screen;
		
		private TimeUpdateTask(MediaPlayerScreen p)
		{
			screen = p;
		}
		
		public final void run()
		{
			screen.updateTime();
		}
	}
}
