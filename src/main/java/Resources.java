import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Texts and images. Texts are UTF-8 resources, one a line: string id n is line n of "strings",
 * and "names" holds the rows of page 10. Image id n is the PNG resource "n.png".
 */
public final class Resources
{
	private static String[] strings = null;

	public static final String getString(int id)
	{
		if(strings == null)
		{
			strings = readLines("/strings");
		}
		return strings[id];
	}

	public static final Image getImage(int id)
	{
		if(id < 0)
		{
			return null;
		}
		try
		{
			return Image.createImage("/" + id + ".png");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static final String[] getNames()
	{
		return readLines("/names");
	}

	private static String[] readLines(String name)
	{
		Vector lines = new Vector();
		try
		{
			InputStream stream = Resources.class.getResourceAsStream(name);
			InputStreamReader in = new InputStreamReader(stream, "UTF-8");
			StringBuffer line = new StringBuffer();
			for(int c = in.read(); c != -1; c = in.read())
			{
				if(c == '\n')
				{
					lines.addElement(line.toString());
					line.setLength(0);
				}
				else if(c != '\r')
				{
					line.append((char)c);
				}
			}
			if(line.length() > 0)
			{
				lines.addElement(line.toString());
			}
			in.close();
		}
		catch (Exception e)
		{
			// Empty
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
