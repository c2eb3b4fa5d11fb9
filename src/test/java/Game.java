/*
 * Helpers for both test classes. start() boots the emulator once and keeps the MIDlet and canvas
 * in statics; every other helper does its work through serially, so each key, tap or state change
 * runs between frames and has finished before the helper returns.
 */
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once, as a phone does, under MicroEmulator's Headless runner. Its own thread
 * paints the frames; the tests' input goes through the same event queue as the painting.
 */
final class Game
{
    /**
     * -7 is the raw code that handleInput treats as the soft key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT2 = -7;
    static GameMidlet midlet;
    static GameCanvas canvas;

    static GameCanvas start()
    {
        if(canvas == null)
        {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet"});
            midlet = (GameMidlet)MIDletBridge.getCurrentMIDlet();
            canvas = midlet.canvas;
        }
        return canvas;
    }

    static void serially(Runnable action)
    {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the action behind pending paints; the latch lets the test thread
        // wait for it, and the assert fails if 10 s pass first.
        Display.getDisplay(midlet).callSerially(() -> {
            action.run();
            done.countDown();
        });
        try
        {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
        catch(InterruptedException ex)
        {
            // An interrupt becomes a failure, so the helpers need no throws clause.
            throw new AssertionError(ex);
        }
    }

    /**
     * Waits up to 10 s for the condition, checked between frames.
     */
    static void until(BooleanSupplier condition)
    {
        // The array lets the lambda hand the result back.
        boolean[] met = new boolean[1];
        long end = System.currentTimeMillis() + 10000;
        while(System.currentTimeMillis() < end)
        {
            // Each check is its own serial call, so frames can paint between checks.
            serially(() -> met[0] = condition.getAsBoolean());
            if(met[0])
                return;
            Thread.yield();
        }
        throw new AssertionError("timed out");
    }

    static void key(int code)
    {
        serially(() -> canvas.keyPressed(code));
    }

    static void tap(int x, int y)
    {
        serially(() -> {
            // Press and release go in one call, so both land on the same frame's layout.
            canvas.pointerPressed(x, y);
            canvas.pointerReleased(x, y);
        });
    }

    static void tap(Card card)
    {
        tap(canvas.screens.screenX(card.x), canvas.screens.screenY(card.y));
    }

    static void state(int state)
    {
        serially(() -> GameState.state = state);
    }
}
