/*
 * Holds one page in static fields and paints it. drawPage followed by setItem builds a list,
 * drawSinglePage sets an image above wrapped text, and drawBox sets a framed box whose text comes
 * from setHeader. Each of these calls start, which clears everything left by the page before.
 * shown works out how many rows or lines fit, scroll moves top from that, and paint draws from top
 * onward. The methods are synchronized so that setting up a page and painting it cannot
 * interleave.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the page on show: a list, a single text under its image, or a box of text. Text wraps
 * to the width; the soft-key strip at the bottom stays free.
 */
public final class Renderer
{
	/**
	 * Kind 0, set by clear, paints only the background.
	 */
	private static final int LIST = 1, SINGLE = 2, BOX = 3;
	private static int kind = 0;
	/**
	 * Every width, height and line count is measured with this font.
	 */
	private static Font font = Font.getDefaultFont();
	private static Image image = null;
	private static String title = null, text = null, header = null;
	// list rows
	private static Image[] icons = null;
	private static String[] texts = null;
	private static int[] statuses = null;
	// wrapped text of a single page or box
	private static String[] lines = null;
	// first row or line in view
	private static int top = 0;
	private static int x = 0, y = 0, width = 0, height = 0;

	/**
	 * The rows come out empty. setItem must fill them from 0 upward, because paint stops at the
	 * first row without text.
	 */
	public static final synchronized void drawPage(int count, Image image, String title, int backgroundId, int offsetX, int offsetY, int color, int selectedColor, int[] extra)
	{
		start(LIST, image, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		Renderer.title = title;
		icons = new Image[count];
		texts = new String[count];
		statuses = new int[count];
	}

	/**
	 * drawPage must come first. An index outside 0 to count - 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final synchronized void setItem(int i, Image icon, String text, int status)
	{
		icons[i] = icon;
		texts[i] = text;
		statuses[i] = status;
	}

	public static final synchronized void drawSinglePage(Image image, String text, int backgroundId, int offsetX, int offsetY, int color, int selectedColor, int[] extra)
	{
		start(SINGLE, image, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		Renderer.text = text;
		wrap();
	}

	/**
	 * start has just cleared text and header, so lines is an empty array until setHeader supplies
	 * the box's text.
	 */
	public static final synchronized void drawBox(int x, int y, int w, int h, int color, int backgroundId, int[] extra)
	{
		start(BOX, null, x, y, w, h);
		wrap();
	}

	/**
	 * start resets the header, so this must come after the draw call. The header's lines follow
	 * any page text.
	 */
	public static final synchronized void setHeader(String header)
	{
		Renderer.header = header;
		wrap();
	}

	public static final synchronized void clear()
	{
		// Only the kind is reset. lines and top stay, so isConfirmed still answers for the last
		// text page.
		kind = 0;
	}

	/**
	 * Lists keep the cursor's row in view; text pages move by delta lines.
	 */
	public static final synchronized void scroll(int delta)
	{
		int shown = shown();
		if(kind == LIST)
		{
			// Example: with 5 rows shown, top 0 and the cursor moved to 6, top becomes 6 - 5 + 1 =
			// 2, so rows 2 to 6 are in view.
			if(GameState.cursor < top)
			{
				top = GameState.cursor;
			}
			else if(GameState.cursor >= top + shown)
			{
				top = GameState.cursor - shown + 1;
			}
		}
		else if(lines != null)
		{
			// Example: with 12 lines and 5 shown, top stays in 0 to 7. If the text is shorter than
			// the view, the upper bound is negative and the outer max holds top at 0.
			top = Math.max(0, Math.min(top + delta, lines.length - shown));
		}
	}

	/**
	 * True once the last line of the text is in view.
	 */
	public static final synchronized boolean isConfirmed()
	{
		// With 12 lines and 5 shown this is true once top reaches 7. With no text it is always
		// true.
		return lines == null || top + shown() >= lines.length;
	}

	public static final synchronized void paint(Graphics g)
	{
		g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		g.setColor(0x203060);
		g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		g.setFont(font);
		int lineHeight = font.getHeight();
		int shown = shown();
		// Text starts 2 px below the top of the area.
		int textY = y + 2;
		if(kind == BOX)
		{
			g.setColor(0xE0E0E0);
			g.fillRect(x, y, width, height);
			g.setColor(0);
			g.drawRect(x, y, width - 1, height - 1);
		}
		else if(kind != 0)
		{
			if(image != null)
			{
				// Because x is 0 for lists and single pages, width / 2 is the screen's centre.
				g.drawImage(image, width / 2, textY, Graphics.TOP | Graphics.HCENTER);
				textY += image.getHeight() + 2;
			}
			if(kind == LIST && title != null)
			{
				g.setColor(0xFFFFFF);
				g.drawString(title, width / 2, textY, Graphics.TOP | Graphics.HCENTER);
				textY += lineHeight + 2;
			}
		}
		if(kind == LIST)
		{
			// The loop ends at the view's bottom, at the array's end or at the first row setItem
			// never filled.
			for(int i = top; i < top + shown && i < texts.length && texts[i] != null; i++)
			{
				if(i == GameState.cursor)
				{
					g.setColor(0xF0C040);
					g.fillRect(2, textY, width - 4, lineHeight + 2);
				}
				int textX = 4;
				if(icons[i] != null)
				{
					g.drawImage(icons[i], textX, textY + 1, Graphics.TOP | Graphics.LEFT);
					textX += icons[i].getWidth() + 2;
				}
				// Rows with a nonzero status are grey, the selected row is black on the highlight,
				// and the rest are white.
				g.setColor(statuses[i] != 0 ? 0x909090 : (i == GameState.cursor ? 0 : 0xFFFFFF));
				g.drawString(texts[i], textX, textY + 1, Graphics.TOP | Graphics.LEFT);
				textY += lineHeight + 2;
			}
		}
		else if(kind != 0)
		{
			// Box text is black on its light fill, while page text is white on the dark
			// background.
			g.setColor(kind == BOX ? 0 : 0xFFFFFF);
			for(int i = top; i < top + shown && i < lines.length; i++)
			{
				g.drawString(lines[i], x + 4, textY, Graphics.TOP | Graphics.LEFT);
				textY += lineHeight;
			}
		}
	}

	private static void start(int kind, Image image, int x, int y, int w, int h)
	{
		Renderer.kind = kind;
		Renderer.image = image;
		title = text = header = null;
		lines = null;
		top = 0;
		Renderer.x = x;
		Renderer.y = y;
		width = w;
		// the soft-key strip stays free
		height = Math.min(h, GameMIDlet.screenHeight - font.getHeight() - 6 - y);
	}

	/**
	 * How many rows or lines fit below the image and title.
	 */
	private static int shown()
	{
		// This keeps a 2 px margin at the top and bottom.
		int free = height - 4;
		if(kind != BOX && image != null)
		{
			free -= image.getHeight() + 2;
		}
		if(kind == LIST)
		{
			// Example: height 200, image 40 tall, font 14 and a title give free = 196 - 42 = 154,
			// then (154 - 16) / 16 = 8 rows. The max keeps at least one row.
			return Math.max(1, (free - (title != null ? font.getHeight() + 2 : 0)) / (font.getHeight() + 2));
		}
		return Math.max(1, free / font.getHeight());
	}

	/**
	 * Breaks the page's text, then the header, into lines that fit the width.
	 */
	private static void wrap()
	{
		// start marks where the current line begins and end the last word boundary that still
		// fits. Each pass measures up to the next space, or to the end of the string. A word that
		// alone is wider than width - 8 stays whole on its own line, since end > start is then
		// false.
		Vector result = new Vector();
		String[] parts = { text, header };
		for(int p = 0; p < parts.length; p++)
		{
			String s = parts[p];
			if(s == null)
			{
				continue;
			}
			int start = 0;
			int end = 0;
			while(start < s.length())
			{
				int space = s.indexOf(' ', end + 1);
				int next = space < 0 ? s.length() : space;
				// Example: for "aa bb cc" where only "aa bb" fits, end moves to 2 and then to 5.
				// "aa bb cc" is too wide, so "aa bb" is emitted and start becomes 6, and the pass
				// after that emits "cc".
				if(end > start && font.stringWidth(s.substring(start, next)) > width - 8)
				{
					result.addElement(s.substring(start, end));
					// The + 1 skips the space at the break.
					start = end + 1;
					end = start;
				}
				else if(space < 0)
				{
					result.addElement(s.substring(start));
					break;
				}
				else
				{
					end = next;
				}
			}
		}
		lines = new String[result.size()];
		result.copyInto(lines);
	}
}
