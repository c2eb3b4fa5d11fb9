/**
 * The screen the game shows and what the screens share. state: 0 splash, 1 menu, 2 pause,
 * 3 high scores, 4 round over, 5 help, 6 mode select, 7 how to play, 10 to 12 play, 13 about,
 * 14 and 15 the ads before the menu and before exit.
 */
final class GameState
{
    static int state;
    /**
     * Holds the play mode, 10 to 12. How to play, replay and continue return to it.
     */
    static int previousState;
    // frames of the preview that shows the hidden balloons
    static int delay;
    static boolean soundOn = true;
}
