/**
 * The menu's state. Values live in RecordStorage.counters.
 */
public final class GameState
{
	// remembered cursor per page, index page - 1
	public static int[] pages = null;
	// the selected row
	public static int cursor = 0;
	private static int page = 0;
	// 0 menu, 1-3 the game's states, 4 exit
	private static int mode = 0;

	public static final void setPage(int page)
	{
		GameState.page = page;
	}

	public static final int getPage()
	{
		return page;
	}

	public static final int getMode()
	{
		return mode;
	}

	public static final void setMode(int mode)
	{
		GameState.mode = mode;
	}

	public static final int getValue(int id)
	{
		return RecordStorage.counters[id];
	}

	public static final void setValue(int id, int value)
	{
		RecordStorage.counters[id] = value;
	}

	/**
	 * The status of a row: 0 shown, 1 hidden, other shown but disabled.
	 */
	public static final int checkItem(int id)
	{
		return getValue(id);
	}
}
