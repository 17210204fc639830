/*
 * Shows a horizontal strip of square icons cut from one theme image. Each icon may have a label
 * taken from the icon menu entry with the same tile index. The strip holds no icons until reorder
 * runs, since that is where the image is cut. When the selection reaches the last visible slot and
 * there are more icons than slots, paint opens a vertical overflow list. It also records hit areas
 * there that getItemAt uses for taps outside the strip. selectedIndex is shared between painting,
 * hit testing and getSelectedItem.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageStrip {
	//A Vector of selectable images
	private Vector                images;
	
	//More private objects
	private Hashtable             labels;
	/**
	 * Index into images and labels; it can point past the visible slots into the overflow list.
	 */
	public int                    selectedIndex = 0;
	/**
	 * Only the value 1 counts as focused; otherwise no outline, label or overflow list is drawn.
	 */
	public int                    focused;
	private BrowserCanvas         parent;
	/**
	 * Each entry is int[5] {x, y, width, height, icon index}, rebuilt on every paint.
	 */
	private Vector                hitAreas;
	/**
	 * The height of mid.png, also used as the tile width, or 14 when the image fails to load.
	 */
	private int                   itemHeight;
	private int                   scrollBarWidth;
	public Font                   font;
	private Image                 midImage;
	/**
	 * x of the last icon that falls inside the visible slots; the overflow list is anchored there.
	 */
	private int                   drawX;
	//------------------------------------
	
	//Bounds for the strip
	public int                    top;
	public int                    left;
	public int                    width;
	public int                    height;
	public int                    visibleCount;

	/**Create a selectable image strip
	 * @param l Left top corner x
	 * @param t Left top corner y
	 * @param w Width
	 * @param h Height
	 * @param p The canvas containing the strip
	 */
	public ImageStrip (int l, int t, int w, int h, BrowserCanvas p)
	{
		left = l;
		top = t;
		width = w;
		height = h;
		parent = p;
		
		midImage = ImageUtil.loadImage("/mid.png");
		if (midImage!=null) {
			itemHeight = midImage.getHeight();
		} else {
			itemHeight = 14;
		}
		images = new Vector();
		// For example, width 100 with itemHeight 14 gives 7+1=8 slots. When there are more icons,
		// the last slot acts as the entry to the overflow list.
		visibleCount = (width/itemHeight)+1;
		scrollBarWidth = itemHeight+5;
	}
		
	//Split the strip image into icons and look up their labels
	private void loadImages(Image themeImage) {
		images = new Vector();
		int size = itemHeight;
		int startX = 0;
		MenuEntry currItem = null;
		labels = new Hashtable();
		
		Image image;
		
		if (themeImage!=null) {
		// Cuts tiles of itemHeight square from the left; leftover columns narrower than one tile
		// are dropped. A 70x14 image gives 5 tiles.
		for (int i = 0;i<(themeImage.getWidth()/itemHeight);i++) {
			image = Image.createImage(themeImage,startX,0,size,itemHeight,Sprite.TRANS_NONE);
			startX += size;
			if (image != null) {
				// Labels are keyed by tile index and stored only for tiles the icon menu has an
				// entry for.
				if ((currItem = parent.iconMenu.getEntry(i)) != null) {
					labels.put(new Integer(i),currItem);
				}	
				images.addElement(image);
			}
		}
		}
	}
	
	//Reorder with specific order
	public final void reorder(int[][] arr) {
		MenuEntry currItem = null;
			// Every call starts again from the image's own order before applying arr.
			loadImages(midImage);
			
			if (arr!=null && midImage!=null && arr.length <= images.size() ) {
				Vector newImages = new Vector();
				Hashtable newLabels = new Hashtable();
				for (int i = 0;i<arr.length;i++) 
				{
					// arr[i][0] is a 1-based tile number, so position i takes tile arr[i][0]-1 and
					// its label. For example, {{3},{1}} keeps tiles 2 and 0 in that order and
					// drops the rest.
					if ((currItem = (MenuEntry)labels.get(new Integer(arr[i][0]-1))) != null) {
						newLabels.put(new Integer(i),currItem);
					}
					newImages.addElement( images.elementAt(arr[i][0]-1) );
				}
				images = newImages;
				labels = newLabels;
			}
	}
	
	public final MenuEntry getItemAt (int x, int y)
	{
		// Only the left, right and top bounds are checked; there is no lower limit.
		if (x>=left && x<=left+width && y>=top) {
			int newX = x-left;
			int itemX = newX/itemHeight;
			// A tap on the last visible slot while icons overflow returns an empty entry and
			// leaves the selection unchanged. For example, left 0, itemHeight 14 and x=100 give
			// itemX 7, which reaches visibleCount-1=7.
			if (itemX>=visibleCount-1 && images.size() > visibleCount)
				return new MenuEntry(null,0,0,null,null);
			else
				selectedIndex = itemX;
			// May return null when the tapped tile has no label.
			return getSelectedItem();
		} else {
			// Outside the strip, only the hit areas of the last paint are checked, and only while
			// the overflow list is open.
			if (selectedIndex>=visibleCount-1 && images.size() > visibleCount && hitAreas != null) {
				for (int i = 0;i<hitAreas.size();i++) {
					int[] area = (int[])hitAreas.elementAt(i);
					if (x>=area[0] && x<area[0]+area[2] && y>=area[1] && y<area[1]+area[3]) {
						selectedIndex = area[4];
						return getSelectedItem();
					}
				}
			}
		}
		return null;
	}
	
	public final void paint (Graphics g)
	{
		int x = left+3;
		boolean transparent = false;
		g.setFont(font);
		hitAreas = new Vector();
		
		g.setClip(left,top,width,height);
		drawX = x;
		
		// When the strip image fits, it is drawn whole, and the loop below draws only outlines and
		// labels. Otherwise each icon is drawn separately.
		if (midImage!=null && midImage.getWidth()<=width) {
			g.drawImage(midImage,drawX,top+1,Graphics.LEFT|Graphics.TOP);
			transparent = false;
		} else {
			transparent = true;
		}

		for (int i = 0; i < images.size(); i++) {
			if (i < visibleCount) drawX = x;
			Image image = (Image)images.elementAt(i);
			if (image == null) continue;
			g.setClip(x,top,width,height);
			if (transparent) {
				g.drawImage(image, x, (top+(height-image.getHeight())/2)+1, Graphics.LEFT|Graphics.TOP);
			}
			
			if (i == selectedIndex && focused == 1) {
				g.setColor(0xFFFFFF);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawRect(x,(top+(height-image.getHeight())/2),image.getWidth(),image.getHeight());
				g.setStrokeStyle(Graphics.SOLID);
				try 
				{
					// The label box sits just above the top of the strip.
					int ty = (top - font.getHeight()-2);
					String text = ((MenuEntry)labels.get(new Integer(selectedIndex))).label;
					int w = font.stringWidth(text);
					w+=2;
					g.setClip(x,ty-1,w+3,font.getHeight()+5);	
					g.setColor(0xFFFF80);
					g.fillRect(x,ty-1,w,font.getHeight()+2);
					g.setColor(0x000000);
					g.drawString(text,x+1,ty,Graphics.LEFT|Graphics.TOP);
					g.drawRect(x,ty,w,font.getHeight());
				} catch (Exception e) { }
			} 
			// x keeps advancing past the visible slots, so x-drawX later spans from the last
			// visible slot to the end of the strip.
			x += image.getWidth();
		}
		
		if (selectedIndex>=visibleCount-1 && images.size() > visibleCount && focused == 1)
		{
			// Draw the icons that do not fit as a vertical list
			g.setColor(0);
			g.drawRect(drawX,top+2,x-drawX,itemHeight);
			
			
			int sx = drawX, sy = 1;
			// The list is bottom-aligned when it fits. For example, viewHeight 200, 12 icons, 8
			// slots and itemHeight 14 give 5*14=70 < 199, so sy=129.
			if (((images.size()-visibleCount+1)*itemHeight)<(parent.viewHeight-1)) {
				sy = (parent.viewHeight-1)-((images.size()-visibleCount+1)*itemHeight);
			}
			
			g.setClip(sx-1,sy-1,scrollBarWidth+2,(parent.viewHeight-sy)+2);
			g.setColor(0xC0C0C0);
			g.fillRect(sx-1,sy-1,scrollBarWidth,(parent.viewHeight-sy)+1);
			g.setColor(0xFFFFFF);
			g.drawRect(sx,sy,scrollBarWidth-3,(parent.viewHeight-sy)-1);
			
			sx++;
			sy++;
			
			int startIndex = 0;
			// Picks the first start offset whose rows, from there down to the selection, fit in
			// the remaining height, scrolling the list so the selected icon stays visible.
			for (int i = 0;i<=selectedIndex-visibleCount;i++) {	
				if (((selectedIndex-visibleCount+2)- i )*itemHeight <= (parent.viewHeight-sy)) {
					startIndex = i;
					break;
				}
			}
			
			// The list begins with the icon at the last visible slot, visibleCount-1.
			for (int i = (visibleCount-1)+startIndex;i<images.size();i++) {
				Image image = (Image)images.elementAt(i);
				if (image == null) continue;
				g.setClip(sx,sy,image.getWidth()+1,image.getHeight()+1);	
				
				g.drawImage(image,sx,sy,Graphics.LEFT|Graphics.TOP);
				
				int[] area = new int[5];
				area[0] = sx;
				area[1] = sy;
				// The hit width is scrollBarWidth rather than the icon width, so taps on the list
				// padding also select.
				area[2] = scrollBarWidth;
				area[3] = image.getHeight();
				area[4] = i;
				hitAreas.addElement(area);
				
				if (i == selectedIndex && focused == 1) {
					g.setColor(0x000000);
					g.setStrokeStyle(Graphics.DOTTED);
					g.drawRect(sx,sy,image.getWidth(),image.getHeight());
					g.setStrokeStyle(Graphics.SOLID);
					try 
					{
						String text = ((MenuEntry)labels.get(new Integer(selectedIndex))).label;

						// An entry whose label equals texts[42] is shown as "Back".
						if (text.equals(WebClient.texts[42])) text = "Back";
						
						int w = font.stringWidth(text);
						int labelX = sx+image.getWidth();
						w+=2;
						
						//Keep the label inside the screen
						if (labelX+w > parent.getWidth()) {
							labelX = parent.getWidth()-w;
						}
						
						g.setClip(labelX,sy-1,w+2,font.getHeight()+5);	
						g.setColor(0xFFFF80);
						g.fillRect(labelX,sy-1,w,font.getHeight()+2);
						g.setColor(0x000000);
						g.drawString(text,labelX+1,sy,Graphics.LEFT|Graphics.TOP);
						g.drawRect(labelX,sy,w,font.getHeight());
					} catch (Exception e) { }
				} 
				
				sy += itemHeight;
				// Stops before a row would pass viewHeight; icons below that are not listed.
				if (sy+itemHeight > (parent.viewHeight)) {
					return;
				}
			}
		}
	}
	
	/**
	 * Returns null when the selected index has no label entry.
	 */
	public final MenuEntry getSelectedItem() {
		return (MenuEntry)labels.get(new Integer(selectedIndex));
	}	
}
