import javax.microedition.lcdui.Graphics;

/**
 * A bubble rising through the game's background, drawn with the bubble frames.
 */
final class Bubble
{
    // the animation clock that all bubbles share
    static int tick;
    private GameCanvas canvas;
    private float x;
    private float y;
    private float speed;
    private int phase;

    Bubble(GameCanvas canvas)
    {
        this.canvas = canvas;
        // phase staggers each bubble through the 7 bubble frames, so the bubbles do not animate in
        // step.
        phase = canvas.random.nextInt(7);
    }

    static void resetAll()
    {
        tick = 0;
    }

    /**
     * Puts the bubble back below the bottom of the screen.
     */
    final void reset()
    {
        x = canvas.random.nextFloat() * 2F - 1F;
        // Screen y runs upward, so y starts between -1.1 and -2.1, below the bottom edge. That
        // spreads out when the bubbles come into view.
        y = -1.1F - canvas.random.nextFloat();
        speed = 0.005F + canvas.random.nextFloat() * 0.01F;
    }

    final void paint(Graphics g)
    {
        y += speed;
        if(y > 1.1F)
            reset();
        // Each frame lasts 4 ticks. Anchor 3 (HCENTER | VCENTER) centres the image on the point.
        g.drawImage(canvas.bubbleImages[(tick / 4 + phase) % 7], canvas.screens.screenX(x), canvas.screens.screenY(y), 3);
    }
}
