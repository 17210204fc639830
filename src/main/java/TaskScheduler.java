/*
 * Runs repeating tasks, each on its own timer kept in a vector, and finds them again by task type.
 * startTicker and startFlash stop any earlier task of that type first, so each type runs at most
 * once. The ticker counts and calls the canvas every second; the flash animates a counter every 30
 * ms and repaints. The counts are read through getTickCount and getFlashCount, which return -1
 * when no such task runs.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class TaskScheduler {
	private Vector tasks;
	
	public TaskScheduler()
	{
		tasks = new Vector();
	}
	private void addTimer (Timer t)
	{
		tasks.addElement(t);
	}	
	
	/**
	 * Removing the timer from the vector lets the find methods return -1 afterwards.
	 */
	private void cancelTask (TaskTimer t)
	{
		t.cancel();
		tasks.removeElement(t);
	}
	
	private void schedule(TimerTask t, int time)
	{
		TaskTimer timer = new TaskTimer(t);
		// Delay and period are both time, so the first run comes one full period after scheduling.
		timer.schedule(t,time,time);
		addTimer(timer);
	}
	
	public final void startTicker (final BrowserCanvas control)
	{
		stopTicker ();
		schedule(new TickerTask(control), 1000);
	}
	
	public final void stopTicker ()
	{
		int index = 0;
		if ((index = findTickerIndex()) >=0) {
			cancelTask((TaskTimer)tasks.elementAt(index));
		}
	}
	
	public final short getTickCount()
	{
		int index = 0;
		if ((index = findTickerIndex()) >=0) {
			TickerTask tt = (TickerTask)((TaskTimer)tasks.elementAt(index)).task;
			// tickCount is a short, so it wraps to negative after 32767 ticks.
			return tt.tickCount;
		}	
		return -1;
	}
	
	//Index of the running ticker timer, or -1
	private short findTickerIndex()
	{
		for (short i = 0; tasks.size() > i; i++)
			if (((TaskTimer)tasks.elementAt(i)).task instanceof TickerTask)
				return i;
		return -1;
	}

	//Index of the running flash timer, or -1
	private short findFlashIndex()
	{
		for (short i = 0; tasks.size() > i; i++)
			if (((TaskTimer)tasks.elementAt(i)).task instanceof FlashTask)
				return i;
		return -1;
	}
	
	public final short getFlashCount()
	{
		int index = 0;
		if ((index = findFlashIndex()) >=0) {
			FlashTask tt = (FlashTask)((TaskTimer)tasks.elementAt(index)).task;
			return tt.flashCount;
		}	
		return -1;
	}
	
	public final void stopFlash()
	{
		int index = 0;
		if ((index = findFlashIndex()) >=0) {
			cancelTask((TaskTimer)tasks.elementAt(index));
		}
	}
	public final void startFlash( final WindowCanvas wm )
	{
		stopFlash();
		schedule(new FlashTask(wm), 30);
	}
	
	//Counts the ticks and notifies the canvas each time
	private static final class TickerTask extends TimerTask
	{
		private BrowserCanvas control;
		public short tickCount = 0;
		
		TickerTask(BrowserCanvas control)
		{
			this.control = control;
		}
		
		public final void run()
		{
			tickCount++;
			control.tick();
		}
	}
	
	//Counts up to the canvas limit and back down to 0, repainting each time
	private static final class FlashTask extends TimerTask
	{
		private WindowCanvas canvas;
		public short flashCount = 0;
		private int direction = 1;
		
		FlashTask(WindowCanvas canvas)
		{
			this.canvas = canvas;
		}
		
		public final void run()
		{
			if (direction == 1) {
				flashCount++;
			}
			// Counts up until flashRange-30, then down to 0. With flashRange 40, the run that
			// reaches 10 turns around and decrements in the same run, so 9 is the peak left after
			// it.
			if (flashCount >= canvas.flashRange - 30) {
				direction = 2;
			}
			if (direction == 2) {
				flashCount--;
				if (flashCount <= 0) {
					direction = 1;
					flashCount = 0;
				}
			}
			canvas.repaint();
		}
	}
}
