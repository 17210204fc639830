//An item of the page, placed at x, y
public abstract class ScreenItem
{
	public int x;
	public int y;

	public ScreenItem(int newx, int newy)
	{
		x = newx;
		y = newy;
	}

	/**
	 * In MenuItem, getSize is the text width and getExtent the font height.
	 */
	public abstract int getSize();

	public abstract int getExtent();

	public abstract void draw(DrawContext gc, boolean paintOnlySelected, int orientation);
}
