/*
 * Runs the menu as a MIDlet. On the first start it builds the canvas and the scene and points
 * RecordStorage.counters at the scene's own array, so the nine ints read from the store land
 * there. It then starts a thread that ticks, commits and repaints the scene every 50 ms. When a
 * tick leaves the mode at 4, the thread writes the nine values back and ends the MIDlet. pauseApp
 * and resume only flip a flag the loop checks, and keys and commands go straight to the scene.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the menu on a MainCanvas and ticks it about 20 times a second until its mode is 4.
 * The menu's nine values are kept in a record store between runs.
 */
public final class GameMIDlet extends MIDlet implements Runnable
{
	public static int screenWidth, screenHeight;
	private static final int TICK = 50;
	private static final String STORE = "menu";
	private MainCanvas canvas = null;
	private Scene scene = null;
	private volatile boolean paused = false;

	protected final void startApp()
	{
		// The platform calls startApp again after a pause, so a second call only resumes instead
		// of building a second canvas and loop thread.
		if(canvas != null)
		{
			resume();
			return;
		}
		canvas = new MainCanvas();
		canvas.setMidlet(this);
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		scene = new DialogScreen(canvas);
		RecordStorage.counters = scene.getCounters();
		DataInputStream input = RecordStorage.openInput(STORE);
		try
		{
			// A null stream means nothing is stored yet. A short or failing read leaves the
			// remaining entries as getCounters returned them.
			for(int i = 0; input != null && i < 9; i++)
			{
				RecordStorage.counters[i] = input.readInt();
			}
		}
		catch (Exception e)
		{
			// Empty
		}
		RecordStorage.closeStreams();
		canvas.setActive(true);
		// The thread starts only after loading, so the first tick already sees the stored values.
		new Thread(this).start();
	}

	public final void run()
	{
		while(true)
		{
			if(!paused)
			{
				scene.tick(0, TICK);
				scene.commitState();
				// Mode is checked after commitState, and destroyApp saves the values before
				// notifyDestroyed; returning ends this thread.
				if(GameState.getMode() == 4)
				{
					destroyApp(true);
					notifyDestroyed();
					return;
				}
				canvas.repaint();
			}
			// It sleeps even while paused, so a paused loop polls the flag every 50 ms rather than
			// spinning.
			try
			{
				Thread.sleep(TICK);
			}
			catch (InterruptedException e)
			{
				// Empty
			}
		}
	}

	public final void pauseApp()
	{
		paused = true;
	}

	public final void resume()
	{
		paused = false;
		canvas.repaint();
	}

	public final void destroyApp(boolean unconditional)
	{
		DataOutputStream output = RecordStorage.openOutput(STORE);
		try
		{
			for(int i = 0; i < 9; i++)
			{
				output.writeInt(RecordStorage.counters[i]);
			}
		}
		catch (Exception e)
		{
			// Empty
		}
		RecordStorage.closeStreams();
	}

	public final void render(Graphics g)
	{
		scene.render(g, false);
	}

	public final void onKey(int key)
	{
		scene.onKey(key, canvas.getGameAction(key));
	}

	public final void onKeyRepeat(int key)
	{
		// A held key acts as a fresh press on each repeat.
		onKey(key);
	}

	public final void onKeyRelease(int key)
	{
		// the menu takes no releases
	}

	public final void handleCommand(Command command)
	{
		scene.onCommand(command);
	}
}
