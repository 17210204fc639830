/*
 * Stand-in for JSR-135's VideoControl, which the host (MicroEmulator) lacks:
 * only the members MediaPlayerScreen uses. No player here shows video.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control
{
	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);
}
