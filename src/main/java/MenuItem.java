/*
 * Draws one line of page text at a fixed x, y in its own colour; its size is the text's width and
 * its extent is the height of the default font.
 */
import javax.microedition.lcdui.Font;

//A line of text on the page
public final class MenuItem extends ScreenItem
{
	public int color;
	private String text;

	public MenuItem(int newx, int newy, int newcolor, String newtext)
	{
		super(newx, newy);
		color = newcolor;
		text = newtext;
	}

	public final int getSize()
	{
		return Font.getDefaultFont().stringWidth(text);
	}

	public final int getExtent()
	{
		return Font.getDefaultFont().getHeight();
	}

	public final void draw(DrawContext gc, boolean paintOnlySelected, int orientation)
	{
		gc.setColor(color);
		gc.drawString(text, x, y);
	}
}
