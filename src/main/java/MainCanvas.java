/*
 * Full-screen canvas that forwards drawing, keys and visibility changes to the GameMIDlet and
 * draws its own soft key labels. Commands are held one per side: setCommand and removeCommand sort
 * them by type, and keyPressed turns key codes -6 and -7 into handleCommand calls for the left and
 * right command. Each callback catches every Throwable, so a failure in the midlet drops that
 * event instead of propagating. setActive works with hideNotify and showNotify so deliberate
 * display switches do not pause or resume the game.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas
{
	protected GameMIDlet midlet = null;
	/**
	 * suppressShow swallows the one showNotify that follows setActive(true); hidden stops
	 * hideNotify from pausing after setActive(false).
	 */
	private boolean suppressShow = false;
	private boolean hidden = false;
	private Command leftCommand = null;
	private Command rightCommand = null;
	private Image leftIcon = null;
	private Image rightIcon = null;
	private Font labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public final void setMidlet(GameMIDlet midlet)
	{
		this.midlet = midlet;
	}

	/**
	 * The soft key labels are drawn after the midlet's frame so they sit on top.
	 */
	public final void paint(Graphics g)
	{
		try
		{
			midlet.render(g);
			drawSoftKeys(g);
		}
		catch (Throwable t)
		{
			// Empty
		}
	}

	protected final void keyPressed(int key)
	{
		try
		{
			if(key == -6)
			{
				// LEFT KEY
				if(leftCommand != null)
				{
					midlet.handleCommand(leftCommand);
				}
			}
			else if(key == -7)
			{
				if(rightCommand != null)
				{
					midlet.handleCommand(rightCommand);
				}
			}
			else
			{
				midlet.onKey(key);
			}
		}
		catch (Throwable t)
		{
			// Empty
		}
	}

	/**
	 * Soft keys are left out of repeat and release events; they act only on press.
	 */
	protected final void keyRepeated(int key)
	{
		try
		{
			if(key != -6 && key != -7)
			{
				midlet.onKeyRepeat(key);
			}
		}
		catch (Throwable t)
		{
			// Empty
		}
	}

	protected final void keyReleased(int key)
	{
		try
		{
			if(key != -6 && key != -7)
			{
				midlet.onKeyRelease(key);
			}
		}
		catch (Throwable t)
		{
			// Empty
		}
	}

	protected final void hideNotify()
	{
		try
		{
			if(!hidden)
			{
				midlet.pauseApp();
			}
		}
		catch (Throwable t)
		{
			// Empty
		}
	}

	protected final void showNotify()
	{
		try
		{
			if(suppressShow)
			{
				suppressShow = false;
			}
			else
			{
				midlet.resume();
			}
		}
		catch (Throwable t)
		{
			// Empty
		}
	}

	/**
	 * Activating clears hidden and sets suppressShow before setCurrent, so the resulting
	 * showNotify does not call resume.
	 */
	public final void setActive(boolean active)
	{
		if(active)
		{
			hidden = false;
			suppressShow = true;
			Display.getDisplay(midlet).setCurrent(this);
		}
		else
		{
			hidden = true;
		}
	}

	/**
	 * SCREEN, OK, HELP and ITEM take the left slot, and BACK, CANCEL, STOP and EXIT the right. A
	 * new command replaces the one on that side; other types are ignored.
	 */
	public final void setCommand(Command command, Image icon)
	{
		switch(command.getCommandType())
		{
		case Command.SCREEN:
		case Command.OK:
		case Command.HELP:
		case Command.ITEM:
			leftCommand = command;
			leftIcon = icon;
			break;
		case Command.BACK:
		case Command.CANCEL:
		case Command.STOP:
		case Command.EXIT:
			rightCommand = command;
			rightIcon = icon;
			break;
		}
	}

	/**
	 * Clears the slot by command type, not by identity, so removing any left-type command empties
	 * the left slot.
	 */
	public final void removeCommand(Command command)
	{
		switch(command.getCommandType())
		{
		case Command.SCREEN:
		case Command.OK:
		case Command.HELP:
		case Command.ITEM:
			leftCommand = null;
			leftIcon = null;
			break;
		case Command.BACK:
		case Command.CANCEL:
		case Command.STOP:
		case Command.EXIT:
			rightCommand = null;
			rightIcon = null;
			break;
		}
	}

	private void drawSoftKeys(Graphics g)
	{
			int y = GameMIDlet.screenHeight - 2;
			// The clip limits drawing to a bottom strip of font height plus 6; with a 10-pixel
			// font it starts 16 pixels above the bottom. The clip stays set on g afterwards.
			g.setClip(0, GameMIDlet.screenHeight - (labelFont.getHeight() + 2 + 4), GameMIDlet.screenWidth, labelFont.getHeight() + 2 + 4);
			g.setFont(labelFont);
			if(leftCommand != null)
			{
				if(leftIcon != null)
				{
					g.drawImage(leftIcon, 2, y, Graphics.BOTTOM | Graphics.LEFT);
				}
				else
				{
					int x = 0;
					int textY = y - 1;
					// Black copies offset one pixel left, up, right and down, with white drawn on
					// top, give an outlined label.
					g.setColor(0);
					g.drawString(leftCommand.getLabel(), x + 2, textY, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString(leftCommand.getLabel(), x + 3, textY - 1, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString(leftCommand.getLabel(), x + 4, textY, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString(leftCommand.getLabel(), x + 3, textY + 1, Graphics.BOTTOM | Graphics.LEFT);
					g.setColor(16777215);
					g.drawString(leftCommand.getLabel(), x + 3, textY, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			if(rightCommand != null)
			{
				if(rightIcon != null)
				{
					g.drawImage(rightIcon, GameMIDlet.screenWidth - 2, y, Graphics.BOTTOM | Graphics.RIGHT);
				}
				else
				{
					// Right labels are anchored at their right edge three pixels in and outlined
					// the same way as the left.
					int x = GameMIDlet.screenWidth - 3;
					int textY = y - 1;
					g.setColor(0);
					g.drawString(rightCommand.getLabel(), x - 1, textY, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawString(rightCommand.getLabel(), x, textY - 1, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawString(rightCommand.getLabel(), x + 1, textY, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawString(rightCommand.getLabel(), x, textY + 1, Graphics.BOTTOM | Graphics.RIGHT);
					g.setColor(16777215);
					g.drawString(rightCommand.getLabel(), x, textY, Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
	}
}
