/*
 * Boots GameMIDlet in MicroEmulator's Headless mode with in-memory record stores and waits until
 * the first page is built. It then presses keys through the canvas's keyPressed and checks the
 * result. Each check reads GameState directly, or reads private fields of Renderer, MainCanvas and
 * DialogScreen by reflection. Every key is followed by a 150 ms sleep, so the midlet's 50 ms loop
 * has ticked before the assertion. After each test the midlet leaves through its own Exit command.
 * The expected rows and labels come from the packaged strings and the page layout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Boots the midlet in MicroEmulator's Headless mode and drives it through MainCanvas's keys.
 */
public class MenuTest
{
	/**
	 * 50, 56, 53, 52 and 54 are MIDP's KEY_NUM2, KEY_NUM8, KEY_NUM5, KEY_NUM4 and KEY_NUM6, and -6
	 * and -7 are the soft keys of a full-screen canvas.
	 */
	private static final int UP = 50, DOWN = 56, SELECT = 53, LEFT = 52, RIGHT = 54, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private GameMIDlet midlet;
	private MainCanvas canvas;

	@Before
	public void start() throws Exception
	{
		// The system class loader makes the static fields these tests read the same ones the
		// midlet writes.
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
		attach();
	}

	private void attach() throws Exception
	{
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = null;
		// waits for the first tick to build page 2, as keys pressed before it are dropped
		for(int i = 0; i < 250 && (canvas == null || (Boolean) field(DialogScreen.class, null, "needsInit")); i++)
		{
			Thread.sleep(20);
			canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
		}
		Thread.sleep(100);
	}

	@After
	public void stop() throws Exception
	{
		// ends the midlet's loop through its own EXIT, so that the next test's loop ticks alone
		if(MIDletBridge.getMIDletContext(midlet) != null)
		{
			// A paused loop would never tick and see mode 4, so the test resumes it before sending
			// Exit.
			midlet.resume();
			midlet.handleCommand(new Command("Exit", Command.EXIT, 1));
			Thread.sleep(200);
		}
	}

	private void press(int... keys) throws Exception
	{
		for(int i = 0; i < keys.length; i++)
		{
			canvas.keyPressed(keys[i]);
			// 150 ms covers about three 50 ms ticks.
			Thread.sleep(150);
		}
	}

	/** Moves the cursor of page 2 to the row and selects it. */
	private void open(int row) throws Exception
	{
		for(int i = 0; i < row; i++)
		{
			press(DOWN);
		}
		press(SELECT);
	}

	private static Object field(Class type, Object owner, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private String softKey(String name) throws Exception
	{
		Command command = (Command) field(MainCanvas.class, canvas, name);
		return command == null ? null : command.getLabel();
	}

	private static String row(int i) throws Exception
	{
		// An index at or past the row count throws.
		return ((String[]) field(Renderer.class, null, "texts"))[i];
	}

	private boolean ended()
	{
		// The context is gone once the midlet has called notifyDestroyed.
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	@Test
	public void startShowsMainPageWithOkAndExit() throws Exception
	{
		assertEquals(2, GameState.getPage());
		assertEquals("Options", row(0));
		assertEquals("OK", softKey("leftCommand"));
		assertEquals("Exit", softKey("rightCommand"));
	}

	@Test
	public void cursorStopsAtEndsAndPageRemembersIt() throws Exception
	{
		press(UP);
		assertEquals(0, GameState.cursor);
		// Nine DOWNs stop at row 7. The six UPs then leave the cursor on row 1, which page 2
		// restores when SOFT_RIGHT returns.
		press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(7, GameState.cursor);
		press(UP, UP, UP, UP, UP, UP, SELECT);
		assertEquals(4, GameState.getPage());
		assertEquals(0, GameState.cursor);
		press(SOFT_RIGHT);
		assertEquals(2, GameState.getPage());
		assertEquals(1, GameState.cursor);
	}

	@Test
	public void selectJumpsAndBackReturns() throws Exception
	{
		// SELECT, the key mapped to FIRE and the left soft key all select.
		int[] selects = { SELECT, canvas.getKeyCode(Canvas.FIRE), SOFT_LEFT };
		for(int i = 0; i < selects.length; i++)
		{
			press(selects[i]);
			assertEquals(3, GameState.getPage());
			assertEquals("Back", softKey("rightCommand"));
			press(SOFT_RIGHT);
			assertEquals(2, GameState.getPage());
		}
	}

	@Test
	public void optionsCycleBothWays() throws Exception
	{
		open(0);
		// Value 0 cycles through two choices (0, 1, 0), and LEFT wraps backward. Value 1 has three
		// choices: two LEFTs from 0 give 2, and RIGHT wraps to 0.
		press(RIGHT);
		assertEquals(1, GameState.getValue(0));
		assertEquals("Level [Cave]", row(0));
		press(RIGHT);
		assertEquals(0, GameState.getValue(0));
		press(LEFT);
		assertEquals(1, GameState.getValue(0));
		press(SELECT);
		assertEquals(0, GameState.getValue(0));
		assertEquals("Level [Forest]", row(0));
		press(DOWN, canvas.getKeyCode(Canvas.LEFT), LEFT);
		assertEquals(2, GameState.getValue(1));
		assertEquals("Difficulty [Hard]", row(1));
		press(canvas.getKeyCode(Canvas.RIGHT));
		assertEquals(0, GameState.getValue(1));
		assertEquals(3, GameState.getPage());
	}

	@Test
	public void rowWithMask33WritesValuesAndJumps() throws Exception
	{
		open(0);
		// Selecting row 2 after the edits ends with values 0 and 1 and a return to page 2.
		press(RIGHT, DOWN, RIGHT, DOWN, SELECT);
		assertEquals(0, GameState.getValue(0));
		assertEquals(1, GameState.getValue(1));
		assertEquals(2, GameState.getPage());
	}

	@Test
	public void checkItemHidesAndDisablesRows() throws Exception
	{
		open(1);
		assertEquals("Bonus", row(0));
		// The two DOWNs stop at cursor 1.
		press(DOWN, DOWN);
		assertEquals(1, GameState.cursor);
		press(UP, SELECT);
		assertEquals(4, GameState.getPage());
		press(DOWN, SELECT);
		assertEquals(0, GameState.getValue(5));
		assertEquals(0, GameState.cursor);
		press(SELECT);
		assertEquals(12, GameState.getPage());
	}

	@Test
	public void boxScrollsThenLeaves() throws Exception
	{
		open(3);
		press(DOWN);
		assertEquals(5, GameState.getPage());
		// The box is scrolled line by line, for at most 20 presses, until a DOWN leaves it.
		for(int i = 0; i < 20 && GameState.getPage() == 5; i++)
		{
			press(DOWN);
		}
		assertEquals(2, GameState.getPage());
		// The cursor of page 2 is still on row 3, so this selects that row again.
		open(0);
		assertEquals(5, GameState.getPage());
		press(SELECT);
		assertEquals(2, GameState.getPage());
	}

	@Test
	public void singlePagesShowAndLeave() throws Exception
	{
		open(4);
		assertEquals(6, GameState.getPage());
		press(SELECT);
		assertEquals(2, GameState.getPage());
		open(5);
		assertEquals(1, GameState.getPage());
		assertEquals("Back", softKey("rightCommand"));
		press(SOFT_RIGHT);
		assertEquals(2, GameState.getPage());
	}

	@Test
	public void namesPageStoresTheChosenRow() throws Exception
	{
		open(2);
		assertEquals(10, GameState.getPage());
		assertEquals("Dan", row(3));
		// Two DOWNs and a LEFT leave row 2, which is stored as value 2.
		press(DOWN, DOWN, LEFT, SELECT);
		assertEquals(2, GameState.getValue(2));
		assertEquals(2, GameState.getPage());
	}

	@Test
	public void valuePicksThePageOfMode7() throws Exception
	{
		open(6);
		assertEquals(8, GameState.getPage());
		// These presses change the stored values so that the same row then opens page 9 instead of
		// page 8.
		press(SELECT, UP, UP, UP, UP, UP, UP, SELECT, RIGHT, SOFT_RIGHT);
		open(6);
		assertEquals(9, GameState.getPage());
	}

	@Test
	public void exitCommandEndsTheMidlet() throws Exception
	{
		press(SOFT_RIGHT);
		assertTrue(ended());
		assertEquals(4, GameState.getMode());
	}

	@Test
	public void rowLinkingPage13EndsTheMidlet() throws Exception
	{
		open(7);
		assertTrue(ended());
	}

	@Test
	public void hideAndShowPauseAndResumeUnlessInactive() throws Exception
	{
		// Once hidden, the loop is paused, so the DOWN is applied only after showNotify resumes
		// it. After setActive(false), hiding no longer pauses.
		canvas.hideNotify();
		press(DOWN);
		assertEquals(0, GameState.cursor);
		canvas.showNotify();
		Thread.sleep(150);
		assertEquals(1, GameState.cursor);
		canvas.setActive(false);
		canvas.hideNotify();
		press(DOWN);
		assertEquals(2, GameState.cursor);
	}

	@Test
	public void valuesSurviveARestart() throws Exception
	{
		open(0);
		// RIGHT sets value 0 to 1, and the two backs exit, which makes destroyApp save the values.
		press(RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		assertTrue(ended());
		// starts the midlet again in the same emulator, whose record stores it keeps
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
		// the header of m holds 0 for value 0
		assertEquals(1, RecordStorage.counters[0]);
		open(0);
		assertEquals("Level [Cave]", row(0));
	}
}
