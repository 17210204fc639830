/*
 * Wraps a MIDP Graphics so that page items and boxes draw through one object. Each method passes
 * straight to the wrapped Graphics; only drawString adds anything, a fixed anchor.
 */
import javax.microedition.lcdui.Graphics;

//The Graphics that page items and boxes draw on
public final class DrawContext
{
	private Graphics g;

	public DrawContext(Graphics graphics)
	{
		g = graphics;
	}

	public final void setStrokeStyle(int style)
	{
		g.setStrokeStyle(style);
	}

	public final void setColor(int color)
	{
		g.setColor(color);
	}

	public final int getColor()
	{
		return g.getColor();
	}

	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		g.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(int x, int y, int width, int height)
	{
		g.drawRect(x, y, width, height);
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		g.fillRect(x, y, width, height);
	}

	public final void setClip(int x, int y, int width, int height)
	{
		g.setClip(x, y, width, height);
	}

	public final int getClipX()
	{
		return g.getClipX();
	}

	public final int getClipY()
	{
		return g.getClipY();
	}

	public final int getClipWidth()
	{
		return g.getClipWidth();
	}

	public final int getClipHeight()
	{
		return g.getClipHeight();
	}

	/**
	 * The text is anchored by its top-left corner, so y is the top of the text and not its
	 * baseline.
	 */
	public final void drawString(String text, int x, int y)
	{
		g.drawString(text, x, y, Graphics.LEFT|Graphics.TOP);
	}
}
