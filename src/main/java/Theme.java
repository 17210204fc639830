//The colours the boxes are drawn in
public final class Theme
{
	/**
	 * Any index left unset is 0, which is black.
	 */
	public static int[] colors = new int[24];

	static
	{
		colors[11] = 0xFF0000; //selection frame
		colors[14] = 0xFFFFFF;
		colors[15] = 0x000040; //box text
		colors[16] = 0x4060A0; //box border
		colors[23] = 0xD8E4FF; //box fill
	}
}
