import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

//A box of page items that can be drawn and activated
public abstract class MenuBox
{
	public abstract void paintItems(DrawContext gc, Vector menuItems, boolean selected);

	/**
	 * BrowserCanvas passes 0, 0 and false on FIRE.
	 */
	public abstract void activate(BrowserCanvas owner, Display displ, Displayable disp, int x, int y, boolean rightClick);
}
