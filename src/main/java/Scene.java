import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * What GameMIDlet calls on the screen it shows.
 */
public interface Scene
{
	int[] getCounters();

	void tick(int cursor, int delta);

	void commitState();

	void render(Graphics g, boolean init);

	void onKey(int key, int action);

	void onCommand(Command command);
}
