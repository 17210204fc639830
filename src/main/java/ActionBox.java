/*
 * Groups a run of consecutive screen items, registered through addIndex, into one clickable box.
 * paintItems draws it as a rounded balloon with a gradient fill behind those items, plus a double
 * frame when selected. activate handles a click in one of three ways: open the submenu, send the
 * secondary link straight away, or expand the submenu when there is no primary link. The event
 * links are marked active only while activate runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ActionBox extends MenuBox
{
	/**
	 * Number of items in the box; paintItems reads items firstIndex through firstIndex+count-1, so
	 * added indices must be consecutive.
	 */
	private int count = 0;	
	/**
	 * Stays -1 until the first addIndex; with count 0 nothing is painted.
	 */
	private int firstIndex = -1;
	public Submenu submenu;
	public EventLink primaryTarget; 
	private EventLink secondaryTarget;
	
	public ActionBox(Submenu sm, EventLink pt, EventLink st)
	{
		submenu = sm;
		primaryTarget = pt;
		secondaryTarget = st;
	}
	
	public final void paintItems(DrawContext gc, Vector menuItems, boolean selected) 
	{		
		if (count > 0)
		{
			int x = -1;
			int y = -1;
			int width = 0;
			int height = 0;
			ScreenItem lastItem = null;
			Vector vItems = new Vector();
			try	    
			{
				for (int i = 0; i < count; i++)
				{
					// An index past the end of the vector throws ArrayIndexOutOfBoundsException,
					// which is caught below. The balloon is then skipped, but the selection frame
					// still uses the bounds gathered so far.
					ScreenItem temp = (ScreenItem)menuItems.elementAt( i + firstIndex);
					vItems.addElement(temp);
					if (i==0)
					{
						x = temp.x;
						y = temp.y;
					}
					else
					{
						
						if (temp.y < y)
							y = temp.y;
					}
					
					if (i!=0 )
					{
						// An item lower than the previous one starts a new row, so the previous
						// row's right edge may widen the box. For example, with x=10 and a last
						// item at x=40 of size 30, n=60.
						if (temp.y > lastItem.y ) {
							int n;
							if ((n = (lastItem.x+lastItem.getSize())-x) > width)	width = n;
							height = temp.y+temp.getExtent()-y;
						}
					}
					// The last item closes the final row, so its right edge is checked too.
					if (i==count-1)
						if ((temp.x+temp.getSize()-x) > width)
							width = (temp.x+temp.getSize()-x);
					if ((temp.y+temp.getExtent()-y) > height)
						height = (temp.y+temp.getExtent()-y);
					lastItem = temp;
				}
				
				gc.setStrokeStyle(Graphics.SOLID);

				// A secondary link whose url ends in ".y" gets no balloon, only the selection
				// frame.
				if (secondaryTarget==null || (secondaryTarget!=null && !secondaryTarget.url.endsWith(".y"))) {
					try
					{
						//Draw the balloon
						height ++;
						width ++;
						int middleY;
						// The fill is split at middleY, and the upper part gets the extra row when
						// the split is uneven. For example, height 12 gives height-3=9,
						// upperHeight=9-4=5, and 4 rows below.
						int upperHeight = height-3-(height-3)/2;
						
						middleY = y+2+upperHeight;
						
						ImageUtil.fillGradient(Theme.colors[23],null,gc,x+1,width-2,middleY,false,upperHeight+1);
						ImageUtil.fillGradient(Theme.colors[23],null,gc,x+1,width-2,middleY,true,height-3-upperHeight);
						gc.setColor(Theme.colors[16]);
						// Eight lines trace a rectangle whose corners are cut by 2-pixel
						// diagonals.
						gc.drawLine(x,y+2,x+2,y);
						gc.drawLine(x+2,y,x+width-2,y);
						gc.drawLine(x+width-2,y,x+width,y+2);
						gc.drawLine(x+width,y+2,x+width,y-2+height);
						gc.drawLine(x+width,y-2+height,x+width-2,y+height);
						gc.drawLine(x+width-2,y+height,x+2,y+height);
						gc.drawLine(x+2,y+height,x,y+height-2);
						gc.drawLine(x,y+height-2,x,y+2);
						
						
						for (int i = 0; i<vItems.size(); i++)
						{
							try
							{
								if (vItems.elementAt(i) instanceof MenuItem)
								{
									MenuItem mi = (MenuItem)vItems.elementAt(i);
									// The item is moved down 2 pixels and recolored only for this
									// draw. Both are restored so its stored position and color
									// stay unchanged.
									mi.y+=2;
									int col = mi.color;
									mi.color = Theme.colors[15];
									mi.draw(gc,false,Theme.colors[14]);
									mi.color = col;
									mi.y-=2;	
								}
							}
							catch (Exception ex)
							{
							}
						}
					}
					catch (Exception e)
					{
					}
					
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
			}
			
			
			if (selected)
			{
				gc.setColor(Theme.colors[11]);
				gc.setStrokeStyle(Graphics.SOLID);
				// Two nested rectangles form a 2-pixel frame just outside the box bounds.
				gc.drawRect(x-2,y-2,width+4,height+4);
				gc.drawRect(x-1,y-1,width+2,height+2);
			
			}
			vItems.removeAllElements();
		}
	}
	
	public final void activate(BrowserCanvas owner,Display displ,Displayable disp,int x, int y, boolean rightClick)
	{
		if (primaryTarget!=null) //is standard eventlink
		{
			primaryTarget.active=true;
			if (secondaryTarget!=null)
			{
				secondaryTarget.active=true;
			}
			if (submenu!=null)
			{
				submenu.open(owner);
			}
			else if (submenu==null && secondaryTarget!=null) //is fast eventlink
			{
				// With no submenu, the secondary link's url and data are requested directly.
				LinkRequest[] links = new LinkRequest[1];
				links[0]=new LinkRequest(secondaryTarget.url,secondaryTarget.getData());
				owner.prepareRequest();
				owner.sendRequest(null,null,null,links,null,false,true,true,false,false,null,false);
			}
			// The active flags are cleared again once the submenu or request has been handled.
			primaryTarget.active=false;
			if (secondaryTarget!=null)
				secondaryTarget.active=false;	
				
		}
		else // is submenu
		{
			submenu.expand();
		}
	}
	
	public final int getFirstIndex ()
	{
		return firstIndex;
	}
	
	public final int getCount ()
	{
		return count;
	}
	
	public final void addIndex (int index)
	{
		// count rises on every call, but only the first call records firstIndex.
		if (count++==0)
			firstIndex=index;
	}
		
}
