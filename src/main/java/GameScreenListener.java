/**
 * Implemented by GameScreen; nothing is called through it.
 */
public interface GameScreenListener
{
}
