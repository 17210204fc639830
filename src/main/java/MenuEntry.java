//An entry of a submenu or of the icon menu
public final class MenuEntry
{
	public String label;
	public String url;
	public String data;

	/**
	 * A null label marks the strip's "more" slot, which pointerPressed handles separately.
	 */
	public MenuEntry(String newlabel, int unusedX, int unusedY, String newurl, String newdata)
	{
		label = newlabel;
		url = newurl;
		data = newdata;
	}
}
