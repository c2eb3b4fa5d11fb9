/*
 * Runs the splash, menu, ad, high-score, help and about screens through Game's helpers, setting
 * GameState.state or menuSelection directly to start each case, and checks that a saved score is
 * read back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest
{
    private final GameCanvas canvas = Game.start();

    private void menu(int selection)
    {
        // State and selection change in one serial call, so no frame sees one without the other.
        Game.serially(() -> {
            GameState.state = 1;
            canvas.menuSelection = selection;
        });
    }

    @Test
    public void splashGivesWayToTheAdAfter50FramesThenToTheMenuByKeyOrSkip()
    {
        Game.serially(() -> {
            GameState.state = 0;
            canvas.splashFrame = 0;
        });
        Game.until(() -> GameState.state == 14);
        assertEquals(51, canvas.splashFrame);
        Game.key(Game.SOFT2);
        assertEquals(1, GameState.state);
        Game.state(14);
        Game.tap(canvas.width - 5, canvas.height - 5);
        assertEquals(1, GameState.state);
    }

    @Test
    public void menuKeysMoveAroundTheGridAndFireOpensEachScreen()
    {
        // Pressing DOWN i + 1 times from selection 0 marks button i + 1; fire then opens mode
        // select, high scores, help and about in turn.
        int[] opens = {6, 3, 5, 13};
        for(int i = 0; i < opens.length; i++)
        {
            menu(0);
            for(int j = 0; j <= i; j++)
                Game.key(Game.DOWN);
            assertEquals(i + 1, canvas.menuSelection);
            Game.key(Game.FIRE);
            assertEquals(opens[i], GameState.state);
        }
        menu(1);
        // RIGHT moves from column 1 to 3, and UP from 1 wraps round to 4.
        Game.key(Game.RIGHT);
        assertEquals(3, canvas.menuSelection);
        Game.key(Game.LEFT);
        assertEquals(1, canvas.menuSelection);
        Game.key(Game.UP);
        assertEquals(4, canvas.menuSelection);
    }

    @Test
    public void pressAndReleaseOnAButtonOpensIt()
    {
        menu(0);
        // The tap waits until the slide has snapped the offsets to exactly 0, so the button is at
        // (0, 0.3).
        Game.until(() -> canvas.screens.newGameX == 0F && canvas.screens.newGameY == 0F);
        Game.tap(canvas.screens.screenX(0F), canvas.screens.screenY(0.3F));
        assertEquals(6, GameState.state);
    }

    @Test
    public void softKeyOnTheMenuOpensTheExitAd()
    {
        menu(0);
        Game.key(Game.SOFT2);
        assertEquals(15, GameState.state);
    }

    @Test
    public void highScoresHelpAndAboutGoBackToTheMenuByKeyAndByTap()
    {
        int[] screens = {3, 5, 13};
        for(int i = 0; i < screens.length; i++)
        {
            Game.state(screens[i]);
            Game.key(Game.SOFT2);
            assertEquals(1, GameState.state);
            Game.state(screens[i]);
            // DOWN marks the single back button; fire returns to the menu and clears the
            // selection.
            Game.key(Game.DOWN);
            assertEquals(1, canvas.menuSelection);
            Game.key(Game.FIRE);
            assertEquals(1, GameState.state);
            assertEquals(0, canvas.menuSelection);
            Game.state(screens[i]);
            Game.tap(canvas.width - 5, canvas.height - 5);
            assertEquals(1, GameState.state);
        }
    }

    @Test
    public void aStoredScoreIsABestScoreWhenTheGameLoadsAgain()
    {
        int[] best = new int[3];
        Game.serially(() -> {
            RecordStore store = new RecordStore();
            store.set(2, "700");
            store.save();
            // A second canvas reads the store again, so bestScores[2] shows what save wrote.
            best[2] = new GameCanvas(Game.midlet).bestScores[2];
        });
        assertEquals(700, best[2]);
        assertEquals("a record never stored reads as 0", 0, new RecordStore().get(3));
    }
}
