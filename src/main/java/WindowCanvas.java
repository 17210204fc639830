import javax.microedition.lcdui.Canvas;

public abstract class WindowCanvas extends Canvas
{
	//How far the loading flash runs across the canvas
	public int flashRange;
}
