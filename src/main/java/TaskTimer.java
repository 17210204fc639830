import java.util.Timer;
import java.util.TimerTask;

//A Timer that remembers the task it runs
public final class TaskTimer extends Timer
{
	/**
	 * The constructor only stores the task. The Timer does not schedule it.
	 */
	public TimerTask task;

	public TaskTimer(TimerTask t)
	{
		task = t;
	}
}
