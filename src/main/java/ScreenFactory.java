/**
 * Creates a new GameScreen or Menu on each call.
 */
public final class ScreenFactory {
   public static final GameScreen createScreen() {
      return new GameScreen();
   }

   public static final Menu createMenu() {
      return new Menu();
   }
}
