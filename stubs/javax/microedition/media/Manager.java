/*
 * Stand-in for JSR-135's Manager: it shadows the host's, whose createPlayer(String) returns
 * null, on machines with no sound device. Its players read WAV files through Connector and
 * play them silently: the duration comes from the header and the media time runs while started.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.media.control.VolumeControl;

public final class Manager
{
	public static String[] getSupportedContentTypes(String protocol)
	{
		// This ignores the protocol and always reports audio/x-wav; the real Manager lists what
		// the device supports for that protocol.
		return new String[] {"audio/x-wav"};
	}

	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		InputStream in = Connector.openInputStream(locator);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; )
			out.write(b);
		in.close();
		byte[] wav = out.toByteArray();
		if (wav.length < 44 || !new String(wav, 0, 4).equals("RIFF") || !new String(wav, 8, 4).equals("WAVE"))
			throw new MediaException("not a WAV file");
		// bytes of sound data over bytes a second, in microseconds
		return new SilentPlayer(littleEndian(wav, 40) * 1000000L / littleEndian(wav, 28));
	}

	private static long littleEndian(byte[] b, int at)
	{
		return (b[at] & 0xFFL) | (b[at+1] & 0xFFL) << 8 | (b[at+2] & 0xFFL) << 16 | (b[at+3] & 0xFFL) << 24;
	}

	//A player that makes no sound; it is its own VolumeControl
	private static final class SilentPlayer implements Player, VolumeControl
	{
		private long duration;
		private long time;
		private long startedAt;
		private int state = UNREALIZED;
		private int level = 100;
		private boolean muted;
		private Vector listeners = new Vector();
		private Timer end;

		SilentPlayer(long d)
		{
			duration = d;
		}

		private void send(String event, Object data)
		{
			for (int i = 0; i < listeners.size(); i++)
				((PlayerListener)listeners.elementAt(i)).playerUpdate(this, event, data);
		}

		public void realize()
		{
			if (state == UNREALIZED)
				state = REALIZED;
		}

		public void prefetch()
		{
			realize();
			if (state == REALIZED)
				state = PREFETCHED;
		}

		public synchronized void start()
		{
			prefetch();
			if (state != PREFETCHED)
				return;
			if (time >= duration)
				time = 0;
			startedAt = System.currentTimeMillis();
			state = STARTED;
			end = new Timer();
			end.schedule(new TimerTask()
			{
				public void run()
				{
					synchronized (SilentPlayer.this)
					{
						end = null;
						time = duration;
						state = PREFETCHED;
					}
					send(PlayerListener.END_OF_MEDIA, new Long(duration));
				}
			}, (duration-time)/1000);
			send(PlayerListener.STARTED, new Long(time));
		}

		public synchronized void stop()
		{
			if (state != STARTED)
				return;
			time = getMediaTime();
			end.cancel();
			state = PREFETCHED;
			send(PlayerListener.STOPPED, new Long(time));
		}

		public void deallocate()
		{
		}

		public void close()
		{
			if (state == CLOSED)
				return;
			stop();
			state = CLOSED;
			send(PlayerListener.CLOSED, null);
		}

		public long setMediaTime(long now)
		{
			// This stores any value in any state, whereas JSR-135 clamps the time to 0..duration
			// and throws IllegalStateException when the player is unrealized or closed.
			return time = now;
		}

		public synchronized long getMediaTime()
		{
			if (state != STARTED)
				return time;
			return Math.min(duration, time + (System.currentTimeMillis()-startedAt)*1000);
		}

		public int getState()
		{
			return state;
		}

		public long getDuration()
		{
			return duration;
		}

		public String getContentType()
		{
			return "audio/x-wav";
		}

		/**
		 * The count is ignored here, so a player never loops; the real Player plays the given
		 * number of times.
		 */
		public void setLoopCount(int count)
		{
		}

		public void addPlayerListener(PlayerListener l)
		{
			listeners.addElement(l);
		}

		public void removePlayerListener(PlayerListener l)
		{
			listeners.removeElement(l);
		}

		public Control[] getControls()
		{
			return new Control[] {this};
		}

		public Control getControl(String type)
		{
			return type.endsWith("VolumeControl") ? this : null;
		}

		public int setLevel(int l)
		{
			return level = Math.max(0, Math.min(100, l));
		}

		public int getLevel()
		{
			return level;
		}

		public void setMute(boolean m)
		{
			muted = m;
		}

		public boolean isMuted()
		{
			return muted;
		}
	}
}
