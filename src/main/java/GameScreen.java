import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements GameScreenListener, CommandListener {

    /** The midlet to report back to. */
    protected GameMIDlet midlet = null;

    /** Set on reactivation so that the next show event does not resume the midlet. */
    private boolean suppressShow = false;

    /** Set while the screen is deactivated, so hide events do not pause the midlet. */
    private boolean suspended = false;

    /** Primary command handled by the screen. */
    private Command primaryCommand = null;

    /** Secondary command handled by the screen. */
    private Command secondaryCommand = null;

    public GameScreen() {
        // Passing false keeps key events flowing to keyPressed, keyRepeated and keyReleased
        // instead of suppressing them in favour of polling with getKeyStates.
        super(false);
    }

    /**
     * Sets the midlet. The command listener is set at the same time.
     * 
     * @param midlet the midlet to register.
     */
    public final void setMidlet(GameMIDlet midlet) {
        // Set this before the screen receives any event. Until then paint and key events reach a
        // null midlet, and the resulting exception is swallowed.
        this.midlet = midlet;
        setCommandListener(this);
    }

    /**
     * Provides a graphics object for static and animated rendering of the
     * screen content.
     *
     * @param graphics the graphics object to render.
     */
    public final void paint(Graphics graphics) {
        try {
            midlet.render(graphics);
        } catch (Throwable t) {
            // Errors are deliberately swallowed at this top level.
        }
    }

    /**
     * Receives pressed event from the canvas.
     *
     * @param keyCode the key event code constant.
     */
    protected final void keyPressed(int keyCode) {
        try {
            midlet.onKey(keyCode);
        } catch (Throwable t) {
            // Errors are deliberately swallowed at this top level.
        }
    }

    /**
     * Receives repeated event from the canvas.
     *
     * @param keyCode the key event code constant.
     */
    protected final void keyRepeated(int keyCode) {
        try {
            midlet.onKeyRepeat(keyCode);
        } catch (Throwable t) {
            // Errors are deliberately swallowed at this top level.
        }
    }

    /**
     * Receives released event from the canvas.
     *
     * @param keyCode the key event code constant.
     */
    protected final void keyReleased(int keyCode) {
        try {
            midlet.onKeyRelease(keyCode);
        } catch (Throwable t) {
            // Errors are deliberately swallowed at this top level.
        }
    }

    /**
     * Handles canvas hide events. Unless the screen has been deactivated, this
     * causes the application to pause.
     */
    protected final void hideNotify() {
        try {
            // While deactivated, the screen is expected to be hidden on purpose, so the midlet
            // keeps running.
            if (!suspended) {
                midlet.pauseApp();
            }
        } catch (Throwable t) {
            // Errors are deliberately swallowed at this top level.
        }
    }

    /**
     * Handles canvas show events. Unless the screen has just been reactivated,
     * this causes the application to resume; otherwise the request is ignored
     * and the condition is reset so that later requests are not ignored.
     */
    protected final void showNotify() {
        try {
            if (suppressShow) {
                suppressShow = false;
            } else {
                midlet.resume();
            }
        } catch (Throwable t) {
            // Errors are deliberately swallowed at this top level.
        }
    }

    /**
     * Activates or deactivates the screen. While deactivated, hide events do
     * not pause the application. Activating makes this screen current and
     * ignores the show event that follows.
     *
     * @param active whether the screen is being set active. True to set the
     * screen active, false to deactivate it.
     */
    public final void setActive(boolean active) {
        if (active) {
            suspended = false;
            // This must be set before setCurrent, because becoming current triggers showNotify,
            // which would otherwise resume the midlet. If the screen is already current, no show
            // event may follow, and the flag stays set until the next one.
            suppressShow = true;
            Display.getDisplay(midlet).setCurrent(this);
        } else {
            // Only hide events are affected. Show events still resume the midlet while the screen
            // is deactivated.
            suspended = true;
        }
    }

    /**
     * Assigns a command to the screen, replacing any previously assigned
     * command of the same group.
     *
     * @param command the command.
     */
    public final void assignCommand(Command command) {
        // A null command throws here. Every MIDP command type falls into one of the two groups, so
        // at most one primary and one secondary command are assigned at a time.
        switch (command.getCommandType()) {
            case Command.SCREEN:
            case Command.OK:
            case Command.HELP:
            case Command.ITEM:
                if (this.primaryCommand != null) {
                    removeCommand(primaryCommand);
                }
                this.primaryCommand = command;
                break;
            case Command.BACK:
            case Command.CANCEL:
            case Command.STOP:
            case Command.EXIT:
                if (secondaryCommand != null) {
                    removeCommand(secondaryCommand);
                }
                secondaryCommand = command;
                break;
        }
        addCommand(command);
    }

    /**
     * Unassigns a command from the screen.
     *
     * @param command the command.
     */
    public final void unassignCommand(Command command) {
        switch (command.getCommandType()) {
            case Command.SCREEN:
            case Command.OK:
            case Command.HELP:
            case Command.ITEM:
                primaryCommand = null;
                break;
            case Command.BACK:
            case Command.CANCEL:
            case Command.STOP:
            case Command.EXIT:
                secondaryCommand = null;
                break;
        }
        removeCommand(command);
    }

    /**
     * Command handler.
     *
     * @param command the command.
     * @param displayable the displayable invoking the command.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Unlike the canvas callbacks, exceptions from the command handler are not caught here.
        midlet.handleCommand(command);
    }
}
