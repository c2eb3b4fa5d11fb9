/*
 * Plays rounds the way a player does: mode select, how to play, waiting out the preview, then taps
 * or keys. Score, lives, timers, state and RecordStore are checked after each step, and helpers
 * find cards by their flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest
{
    private final GameCanvas canvas = Game.start();

    /**
     * Picks the mode on mode select and starts the round from how to play, as a player does.
     */
    private void play(int mode)
    {
        Game.serially(() -> {
            GameState.state = 6;
            // mode - 9 marks button 1 to 3; the first fire opens how to play and the second starts
            // the round.
            canvas.menuSelection = mode - 9;
        });
        Game.key(Game.FIRE);
        assertEquals(7, GameState.state);
        Game.key(Game.FIRE);
        assertEquals(mode, GameState.state);
    }

    private void afterPreview()
    {
        // Taps on holes are ignored until the preview runs out.
        Game.until(() -> GameState.delay == 0);
    }

    private void frames(int n)
    {
        // Bubble.tick rises once per painted game frame.
        int start = Bubble.tick;
        Game.until(() -> Bubble.tick >= start + n);
    }

    private int faceUp()
    {
        int n = 0;
        for(int i = 0; i < canvas.cards.length; i++)
            if(canvas.cards[i].faceUp)
                n++;
        return n;
    }

    private Card empty()
    {
        // The loop has no bound and relies on a matching card existing; otherwise the index runs
        // past the array and throws.
        for(int i = 0; ; i++)
            if(!canvas.cards[i].faceUp && canvas.cards[i].powerup < 0)
                return canvas.cards[i];
    }

    private Card hidden()
    {
        for(int i = 0; ; i++)
            if(canvas.cards[i].faceUp && !canvas.cards[i].found)
                return canvas.cards[i];
    }

    private Card icon(int powerup)
    {
        Card card = empty();
        // The icon goes onto a face-down card between frames.
        Game.serially(() -> card.powerup = powerup);
        return card;
    }

    /** Moves the key highlight onto the card, then fires. */
    private void fireAt(Card card)
    {
        // Column first, then row: LEFT and RIGHT stay within the row and UP and DOWN keep the
        // column, so from 0 to 13 it presses RIGHT 3 times, then DOWN twice.
        while(canvas.screens.cursor % 5 != card.id % 5)
            Game.key(canvas.screens.cursor % 5 < card.id % 5 ? Game.RIGHT : Game.LEFT);
        while(canvas.screens.cursor != card.id)
            Game.key(canvas.screens.cursor < card.id ? Game.DOWN : Game.UP);
        Game.key(Game.FIRE);
    }

    @Test
    public void eachModePreviewsThenFindingEveryBalloonScoresAndDealsANewBoard()
    {
        for(int mode = 10; mode <= 12; mode++)
        {
            play(mode);
            // Generic rounds hide 3 balloons, the others 5.
            assertEquals(mode == 10 ? 3 : 5, faceUp());
            Game.tap(hidden());
            assertEquals("a tap in the preview does nothing", 0, canvas.score);
            afterPreview();
            int balloons = faceUp();
            for(int found = 1; found <= balloons; found++)
            {
                if(mode == 11)
                    fireAt(hidden());
                else
                    Game.tap(hidden());
                assertEquals(found * 100, canvas.score);
            }
            // After the last find the board is cleared: a new preview starts, with 5 balloons,
            // none found, and the score is kept.
            Game.until(() -> GameState.delay > 0);
            assertEquals(5, faceUp());
            assertFalse(hidden().found);
            assertEquals(balloons * 100, canvas.score);
        }
    }

    @Test
    public void aWrongHoleCostsALifeAndTheLastEndsTheRoundWithGameOver()
    {
        play(10);
        afterPreview();
        Game.tap(empty());
        // Each wrong hole costs one of the three lives; the third ends the round with the lives
        // image, 0.
        assertEquals(2, canvas.lives);
        assertEquals(10, GameState.state);
        Game.tap(empty());
        Game.tap(empty());
        assertEquals(4, GameState.state);
        assertEquals(0, canvas.screens.overImage);
    }

    @Test
    public void theClockEndsATimezoneRoundAndFreezeStopsIt()
    {
        play(11);
        Card freeze = icon(1);
        afterPreview();
        Game.tap(freeze);
        assertTrue(canvas.screens.freeze);
        int frozenAt = canvas.levelTimer;
        frames(10);
        // Ten frames under freeze leave the clock unchanged.
        assertEquals(frozenAt, canvas.levelTimer);
        Game.serially(() -> {
            // Freeze ends on the next frame, and the clock is two frames short of running out:
            // with roundTime 60, levelTimer goes 1198, 1199, then 1200, which shows 0 and ends the
            // round with image 1.
            canvas.freezeTimer = 1;
            canvas.levelTimer = canvas.roundTime * 20 - 2;
        });
        Game.until(() -> GameState.state == 4);
        assertEquals(1, canvas.screens.overImage);
    }

    @Test
    public void doubleScoreDoublesAFind()
    {
        play(12);
        Card doubleScore = icon(0);
        afterPreview();
        Game.tap(doubleScore);
        Game.tap(hidden());
        assertEquals(200, canvas.score);
    }

    @Test
    public void pauseContinuesReplaysTogglesSoundAndGoesToTheMenu()
    {
        play(10);
        afterPreview();
        // Tap pause, fire to continue, then the soft key to pause again.
        Game.tap(canvas.width - 5, 5);
        assertEquals(2, GameState.state);
        Game.key(Game.FIRE);
        assertEquals(10, GameState.state);
        Game.key(Game.SOFT2);
        assertEquals(2, GameState.state);
        int x = canvas.screens.screenX(0F);
        // The sound button (y -0.3) toggles twice, replay (0.1) resets the score, and after
        // pausing again menu (-0.1) leaves.
        Game.tap(x, canvas.screens.screenY(-0.3F));
        assertFalse(GameState.soundOn);
        Game.tap(x, canvas.screens.screenY(-0.3F));
        assertTrue(GameState.soundOn);
        Game.serially(() -> canvas.score = 300);
        Game.tap(x, canvas.screens.screenY(0.1F));
        assertEquals(10, GameState.state);
        assertEquals(0, canvas.score);
        Game.key(Game.SOFT2);
        Game.tap(x, canvas.screens.screenY(-0.1F));
        assertEquals(1, GameState.state);
    }

    @Test
    public void aNewBestIsStoredAndSaved()
    {
        play(10);
        afterPreview();
        // The score is set above the stored best, so the three wrong taps end the round as a new
        // best that a fresh RecordStore reads back.
        Game.serially(() -> canvas.score = canvas.bestScores[0] + 500);
        int best = canvas.score;
        for(int lives = 3; lives > 0; lives--)
            Game.tap(empty());
        assertEquals(4, GameState.state);
        assertTrue(canvas.screens.newBest);
        assertEquals(best, canvas.bestScores[0]);
        assertEquals(best, new RecordStore().get(0));
    }
}
