/*
 * Contract for a game screen that a caller ticks, resets, draws and feeds pointer and command
 * input.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface GameView {
   void update();

   void reset();
	
   void onPointerPressed(int x, int y);

   void render(Graphics g, boolean fullRedraw);

   void onPointerDragged(int x, int y);

   void onPointerReleased(int x, int y);
   
   void handleCommand(Command command);
}
