import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageUtil
{
	//The image of a resource, or null when it is missing
	public static final Image loadImage(String name)
	{
		try
		{
			return Image.createImage(name);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	//height one-pixel lines from y, upward or (down) downward, each darker than the last
	public static final void fillGradient(int color, Image unused, DrawContext gc, int x, int width, int y, boolean down, int height)
	{
		// Line i is scaled by (2h-i)/2h. With height 4 the factors are 8/8, 7/8, 6/8 and 5/8, so a
		// line never drops to half brightness.
		int steps = 2*height;
		for (int i = 0; i < height; i++)
		{
			int left = steps-i;
			gc.setColor(((color>>16&0xFF)*left/steps)<<16 | ((color>>8&0xFF)*left/steps)<<8 | (color&0xFF)*left/steps);
			int ly = down ? y+i : y-i;
			gc.drawLine(x, ly, x+width-1, ly);
		}
	}
}
