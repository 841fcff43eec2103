/*
 * Drives menu and message pages described in the binary resource "m". showPage seeks a page's
 * record and reads its mode and two links, and the next tick calls buildPage to read the rest into
 * the Renderer, the item table and the canvas commands. Key and command callbacks only set pending
 * fields (moveDelta, stepDelta, selectPending, backPending), which tick consumes. Item actions are
 * bit masks run by applyActions; they can set stored values, cycle option labels, change page or
 * queue a mode change. A queued change (pendingState with dirty) reaches GameState only when
 * commitState runs. Most fields are static, so every instance shares them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen implements Scene
{
	private static MainCanvas canvas = null;
	private static Command[] commands = null;
	private static DataInputStream reader;
	private static int[] counters = null;
	
	/**
	 * Page mode from the record: 0 lists items, 2 shows a boxed message, 4 to 6 map to GameState
	 * modes 1 to 3 and set no needsInit, 7 redirects, and other values get a single-row page.
	 */
	private static int mode = 0;
	private static boolean needsInit = false;
	// page items
	private static int[][] items = null;
	/**
	 * Number of rows filled in items; hidden rows are not counted, so it can be less than the row
	 * count read from the page.
	 */
	private static int itemCount = 0;
	private static String[] labels = null;
	// item action arguments
	private static int[] actionArgs = null;
	/**
	 * Set by onKey: moveDelta is -1 or 1 for up or down, and stepDelta is -1 or 1 for left or
	 * right; tick reads and zeroes them.
	 */
	private static int moveDelta = 0, stepDelta = 0;
	/**
	 * Link targets read by showPage from each page record; navigate and the back and select paths
	 * jump to them.
	 */
	private static int startPage = 0, backPage = 0;
	private static boolean backPending = false, selectPending = false;
	private static boolean dirty = false;
	/**
	 * GameState mode to enter on the next commitState; dirty marks that a change is queued.
	 */
	private static int pendingState = 0;
	private StringBuffer textBuffer = new StringBuffer();
	
	
	public DialogScreen(MainCanvas canvas) 
	{
		try
		{
			DialogScreen.canvas = canvas;
			// header: page offsets (skipped) followed by the counters
			reader = new DataInputStream(this.getClass().getResourceAsStream("m"));
			int pageCount = 0;
			counters = new int[9];
			
			// The header starts with the page count byte, then one 2-byte offset per page, then
			// nine ints kept as counters; one remembered cursor slot is allocated per page, and
			// page 2 is shown first.
			pageCount = readValue(2);
			readValue( -pageCount * 2);
			for(int i = 0; i < 9; i++)
			{
				counters[i] = readValue(4);
			}
			reader.close();
			reader = null;

			GameState.pages = new int[pageCount];
			showPage(2);

		}
		catch (Exception e)
		{
			// Empty
		}
	}




	/**
	 * Returns the array itself, so callers that change it change the shared counters.
	 */
	public final int[] getCounters()
	{
		return counters;
	}

	
	/**
	 * Sets up the screen without reading the resource; the cursor returns to the first row and, if
	 * commands are given, they are put on the canvas.
	 */
	public final void begin(int mode, int itemCount, Command[] commands)
	{
		DialogScreen.mode = mode;
		DialogScreen.itemCount = itemCount;
		GameState.cursor = 0;
		DialogScreen.commands = commands;
		if(commands != null)
		{
			refreshCommands();
		}
	}
	
	/**
	 * Positions a fresh stream at the page record and reads only the mode and links; buildPage
	 * reads the rest on the next tick, and only when needsInit was set.
	 */
	public final void showPage(int page)
	{
		// Page 13 has no record: it queues mode 4 through action bit 1, as the exit command does.
		if(page == 13)
		{
			applyActions(2);
			return;
		}
		// Pages of modes 2 and 4 to 7 leave their stream open; it is closed when the next page opens.
		if(reader != null)
		{
			try
			{
				reader.close();
			}
			catch (Exception e)
			{
				// Empty
			}
		}
		reader = new DataInputStream(this.getClass().getResourceAsStream("m"));
		// Each page has a 2-byte offset after the 1-byte count, so skipping 2*page-1 bytes lands
		// on its entry; for page 2 this skips 3 bytes, reads the short at bytes 3 and 4, then
		// skips that many bytes from there.
		readValue( -(page * 2 - 1));
		readValue(-readValue(3));
		
		mode = readValue(2);
		if(mode == 7)
		{
			// skip ahead by a stored value, then follow the page link found there
			readValue(2);
			readValue( -GameState.getValue(readValue(2)));
			showPage(readValue(2));
		}
		else
		{
			
			startPage = readValue(2);
			backPage = readValue(2);
			switch(mode)
			{
			case 4:
				pendingState = 1;
				break;
			case 5:
				pendingState = 2;
				break;
			case 6:
				pendingState = 3;
				break;
			default:
				pendingState = 0;
				needsInit = true;
				break;
			}
			// dirty is raised here only when the target mode differs from the current one.
			if(GameState.getMode() != pendingState)
			{
				dirty = true;
			}
			GameState.setPage(page);
		}
		// Old commands are taken off the canvas now; buildPage or begin adds the new ones.
		if(commands != null)
		{
			for(int i = 0; i < commands.length; i++)
			{
				if(commands[i] != null)
				{
					canvas.removeCommand(commands[i]);
				}
			}
		}
		commands = null;
	}
	
	/**
	 * Reads the rest of the page record from the stream showPage left open, in record order, so
	 * each read must match the resource layout byte for byte. Each items row holds: 0 value id, 1
	 * target page, 2 action mask, 3 label count, 4 first label index, 5 argument count, 6 first
	 * argument index, 7 status.
	 */
	private void buildPage()
	{
		int backgroundId = readValue(2);
		int headerId = readValue(3);
		items = new int[1][8];
		if(mode == 2)
		{
			Renderer.drawBox(20, 20, GameMIDlet.screenWidth - 40, GameMIDlet.screenHeight - 40, 255, backgroundId, new int[]{ -1, -1, -1 });
			Renderer.setHeader(Resources.getString(headerId));
			// Returns before the stream close, cursor restore and refreshCommands below; showPage
			// closes the stream. commands is still null from showPage at this point.
			return;
		}
		else
		{
			Image image = Resources.getImage(readValue(4));
			String text = Resources.getString(headerId);
			// A nonzero flag byte drops the header text from the page drawing.
			if(readValue(1) != 0)
			{
				text = null;
			}
			commands = new Command[readValue(2)];
			for(int i = 0; i < commands.length; i++)
			{
				// Each command record is a string id followed by a type byte; priority is always
				// 1.
				commands[i] = new Command(Resources.getString(readValue(3)), readValue(2), 1);
			}
			if(mode == 0)
			{
				itemCount = 0;
				if(GameState.getPage() == 10)
				{
					String[] texts = Resources.getNames();
					// one blank row per name, so left and right find no option on any row
					items = new int[texts.length][8];
					Renderer.drawPage(texts.length, image, Resources.getString(headerId), backgroundId, 0, 0, -1, -1, null);
					for(int i = 0; i < texts.length; i++)
					{
						Renderer.setItem(i, null, texts[i], 0);
						itemCount++;
					}
					// the chosen name is also the cursor that the restore below picks
					GameState.cursor = GameState.pages[GameState.getPage() - 1] = GameState.getValue(2);
					Renderer.scroll(0);
				}
				else
				{
					int rowCount = readValue(2);
					Renderer.drawPage(rowCount, image, text, backgroundId, 0, 0, -1, -1, null);
					items = new int[rowCount][8];
					labels = new String[readValue(2)];
					actionArgs = new int[readValue(2)];
					int labelIndex = 0;
					int argIndex = 0;
					for(int i = 0; i < rowCount; i++)
					{
						int valueId = readValue(2);
						int status = readValue(2);
						// A zero status byte shows the item as enabled; otherwise
						// GameState.checkItem decides, and status 1 hides the row entirely.
						if(status != 0)
						{
							status = GameState.checkItem(valueId);
						}
						items[itemCount][7] = status;
						if(status != 1)
						{
							items[itemCount][0] = valueId;
							String string = Resources.getString(readValue(3));
							Image icon = Resources.getImage(readValue(4));
							items[itemCount][1] = readValue(2);
							items[itemCount][2] = readValue(2);

							int labelCount = readValue(2);
							items[itemCount][3] = labelCount;
							items[itemCount][4] = labelIndex;
							if(labelCount > 0)
							{
								// With labels, the row's value id is read here and replaces the
								// one passed to checkItem; the stored value picks the label shown,
								// e.g. value 1 with labels starting at index 3 shows labels[4].
								items[itemCount][0] = readValue(2);
								int selectedLabel = labelIndex + GameState.getValue(items[itemCount][0]);
								for(int j = 0; j < labelCount; j++)
								{
									// Each label is the item text followed by the option in
									// brackets, like "Sound [On]".
									labels[labelIndex] = new StringBuffer().append(string).append(" [").append(Resources.getString(readValue(3))).append("]").toString();
									labelIndex++;
								}
								string = labels[selectedLabel];
							}
							int argCount = readValue(2);
							
							items[itemCount][5] = argCount;
							items[itemCount][6] = argIndex;
							if(argCount > 0)
							{
								for(int j = 0; j < argCount; j++)
								{
									// Arguments lie back to back in actionArgs; the row keeps its
									// start and count so bit 5 of applyActions can read them as
									// value-id and value pairs.
									actionArgs[argIndex] = readValue(2);
									argIndex++;
								}
							}
							Renderer.setItem(itemCount, icon, string, status);
							itemCount++;
						}
						else
						{
							// skip the hidden item's record
							readValue(-8);
							// The first count is the label count. Skip its
							// 2-byte label ids plus the value-id byte that exists only when labels
							// exist (3 labels skip 7 bytes), then skip the action bytes counted by
							// the next byte.
							int labelCount = readValue(2);
							readValue(-(labelCount * 2 + Math.min(1, labelCount)));
							readValue(-readValue(2));
							
						}
					}
				}
			}
			else
			{
				String subtitle = null;
				if(mode == 1)
				{
					subtitle = Resources.getString(readValue(3));
				}
				// Non-list pages get one row whose target is the start page and whose arguments
				// start at index 0; its action mask is the next byte.
				items[0][7] = 0;
				items[0][1] = startPage;
				items[0][2] = readValue(2);
				
				int argCount = readValue(2);
				items[0][5] = argCount;
				actionArgs = new int[argCount * 2];
				for(int i = 0; i < argCount; i++)
				{
					actionArgs[i] = readValue(2);
				}
				Renderer.drawSinglePage(image, text, backgroundId, 0, 0, -1, -1, null);
				Renderer.setHeader(subtitle);
			}
		}
		try
		{
			reader.close();
		}
		catch (Exception e)
		{
			// Empty
		}
		reader = null;
		// The page must lie in 1..pages.length; the cursor remembered for that page is restored.
		GameState.cursor = GameState.pages[GameState.getPage() - 1];
		refreshCommands();
		Renderer.scroll(0);
	}
	
	/**
	 * The canvas holds one command per side, so when several commands map to one side the last in
	 * the array stays. In mode 3 a BACK command is left off while textBuffer holds text.
	 */
	private void refreshCommands()
	{
		for(int i = 0; i < commands.length; i++)
		{
			canvas.removeCommand(commands[i]);
			if(mode != 3 || textBuffer.length() == 0 || commands[i].getCommandType() != Command.BACK)
			{
				canvas.setCommand(commands[i], null);
			}
		}
	}
	
	/**
	 * Walks bits 7 down to 0; once the higher bits are subtracted, mask >= 2^i means bit i is set.
	 * Only bits 0, 1, 2 and 5 act. Order matters: for mask 33, bit 5 stores values before bit 0
	 * changes page, so a mode 7 page that routes on a stored value sees them.
	 */
	private void applyActions(int mask)
	{
		for(int i = 7; i >= 0; i--)
		{
			int value = 1 << i;
			if(mask >= value)
			{
				int index;
				switch(i)
				{
				case 0:
					// Jumping to a page clears its remembered cursor so it opens on the first row.
					index = items[GameState.cursor][1];
					GameState.pages[index - 1] = 0;
					showPage(index);
					break;
				case 5:
					for(int f = items[GameState.cursor][5], j = items[GameState.cursor][6], k = 0; k < f; k += 2)
					{
						GameState.setValue(actionArgs[j + k], actionArgs[j + k + 1]);
					}
					break;
				case 1:
					pendingState = 4;
					dirty = true;
					break;
				case 2:
					// Cycles the option by stepDelta with wrap-around: with 3 labels, value 2 and
					// step 1 give 0; value 0 and step -1 give -1 in Java, which becomes 2.
					index = (GameState.getValue(items[GameState.cursor][0]) + stepDelta) % items[GameState.cursor][3];
					if(index < 0)
					{
						index = items[GameState.cursor][3] - 1;
					}
					GameState.setValue(items[GameState.cursor][0], index);
					Renderer.setItem(GameState.cursor, null, labels[items[GameState.cursor][4] + index], 0);
					Renderer.scroll(0);
					break;
				}
				mask -= value;
			}
		}
	}
	
	/**
	 * Resets GameState to mode 0, then opens the start page for direction 1 or the back page for
	 * direction 2; other directions only reset the mode.
	 */
	public final void navigate(int direction)
	{
		GameState.setMode(0);
		switch(direction)
		{
		case 1:
			showPage(startPage);
			break;
		case 2:
			showPage(backPage);
			break;
		}
	}
	
	/**
	 * Applies a queued mode change once: clears the renderer, sets the GameState mode and clears
	 * dirty.
	 */
	public final void commitState()
	{
		if(dirty)
		{
			Renderer.clear();
			GameState.setMode(pendingState);
			dirty = false;
		}
	}
	
	public final void onIdle(){}
	
	public final void tick(int cursor, int delta)
	{
		// Building here, after showPage, resets input so key presses made while the page loaded
		// are dropped.
		if(needsInit)
		{
			buildPage();
			needsInit = false;
			moveDelta = stepDelta = 0;
			selectPending = false;
		}
		if(moveDelta != 0)
		{
			if(mode == 0)
			{
				// The cursor stays within 0..itemCount-1 and is saved per page, so returning to
				// the page restores it.
				if(GameState.cursor + moveDelta >= 0 && GameState.cursor + moveDelta < itemCount)
				{
					GameState.cursor += moveDelta;
					Renderer.scroll(moveDelta);
					GameState.pages[GameState.getPage() - 1] = GameState.cursor;
				}
			}
			else if(mode == 2 && moveDelta == 1 && Renderer.isConfirmed())
			{
					Renderer.clear();
					showPage(backPage);
			}
			else
			{
				Renderer.scroll(moveDelta);
			}
			moveDelta = 0;
		}
		if(stepDelta != 0)
		{
			// Left and right act only on enabled rows whose mask is exactly 4, the option-cycling
			// action.
			if(mode == 0 && items[GameState.cursor][2] == 4 && items[GameState.cursor][7] == 0)
			{
			applyActions(4);
			}
			stepDelta = 0;
		}
		if(selectPending)
		{
			selectPending = false;
			if(mode == 2)
			{
				Renderer.clear();
				showPage(backPage);
			}
			else if(GameState.getPage() == 10)
			{
				GameState.setValue(2, GameState.cursor);
				Renderer.clear();
				showPage(startPage);
			}
			else if(items[GameState.cursor][7] == 0)
			{
				// Selecting an option row steps it forward by one, as a right press would.
				if(items[GameState.cursor][2] == 4)
				{
					stepDelta = 1;
					applyActions(items[GameState.cursor][2]);
					stepDelta = 0;
				}
				else
				{
					applyActions(items[GameState.cursor][2]);
				}
			}
			
		}
		if(backPending)
		{
			showPage(backPage);
			backPending = false;
		}
	}
	
	public final void render(Graphics g, boolean init)
	{
		Renderer.paint(g);
	}
	
	public final void onKey(int key, int action)
	{
		// Presses before the next tick overwrite each other.
		if(key == Canvas.KEY_NUM2 || action == Canvas.UP)
		{
			moveDelta = -1;
		}
		else if(key == Canvas.KEY_NUM8 || action == Canvas.DOWN)
		{
			moveDelta = 1;
		}
		else if(key == Canvas.KEY_NUM5 || action == Canvas.FIRE)
		{
			selectPending = true;
		}
		else if(key == Canvas.KEY_NUM4 || action == Canvas.LEFT)
		{
			stepDelta = -1;
		}
		else if(key == Canvas.KEY_NUM6 || action == Canvas.RIGHT)
		{
			stepDelta = 1;
		}
	}
	
	public final void onPointer(int x, int y){}
	
	/**
	 * OK selects and EXIT queues mode 4 through bit 1. BACK goes to the back page on the next
	 * tick, but only in modes 0, 1 and 3. CANCEL and other types do nothing.
	 */
	public final void onCommand(Command command)
	{
		switch(command.getCommandType())
		{
		case Command.OK:
			selectPending = true;
			return;
		case Command.EXIT:
			applyActions(2);
			break;
		case Command.CANCEL:
			return;
		case Command.BACK:
			if(mode == 0 || mode == 1 || mode == 3)
			{
				backPending = true;
			}
		}
	}
	
	/**
	 * Type 1 reads a signed byte, 2 an unsigned byte, 3 a signed short and 4 an int; a negative
	 * type skips -type bytes and returns 0. Any exception, such as a null reader or end of stream,
	 * yields 0 so parsing goes on.
	 */
	private static int readValue(int type)
	{
		int value = 0;
		try
		{
			switch(type)
			{
			case 1:
				value = reader.readByte();
				break;
			case 2:
				value = reader.readUnsignedByte();
				break;
			case 3:
				value = reader.readShort();
				break;
			case 4:
				value = reader.readInt();
				break;
			default:
				reader.skipBytes(-type);
				break;
			}
		}
		catch (Exception e)
		{
			// Empty
		}
		return value;
	}
}
