/**
 * A filled rectangle item of one color, where size is its width and extent its height. draw saves
 * the context's color and clip, fills the rectangle clipped to itself, then restores both.
 * setExtent takes an absolute bottom coordinate and stores its distance from y, ignoring values at
 * or above y.
 */
public final class Segment  extends ScreenItem {
	private int size;
	public int color;
	public int extent;
	public final int getExtent ()
	{
		return extent;
	}	
	public final int getSize ()
	{
		return size;
	}
	public final void setExtent (int newextent)
	{
		if (newextent - y > 0)
			extent = newextent-y;
	}
	public final void setSize (int newsize)
	{
		size = newsize;
	}
	public final int getColor ()
	{
		return color;
	}   
	
	public final void draw(DrawContext gc, boolean paintOnlySelected, int orientation)
	{
		int tempcolor = gc.getColor();
		gc.setColor(color);
		int x = gc.getClipX();
		int y = gc.getClipY();
		int w = gc.getClipWidth();
		int h = gc.getClipHeight();
		gc.setClip(this.x, this.y, size, extent);
		gc.fillRect(this.x, this.y, size, extent);
		gc.setColor(tempcolor);
		gc.setClip(x,y, w,h);
	}
	
	public final String getDescription ()
	{
		return "";
	}	
	
	public Segment (int newx, int newy, int newsize,int newextent, int newcolor)
	{
		super(newx, newy);
		color = newcolor;
		size = newsize;
		extent = newextent;
	}	

}
