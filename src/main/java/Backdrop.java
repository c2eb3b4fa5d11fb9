/**
 * The panel behind the pause and round-over buttons, centred at (x, y) in screen units.
 */
final class Backdrop
{
    float x;
    float y;

    /**
     * Play moves the panel to (-5, -5), off screen. Pause and round over put it back at (0, 0).
     */
    final void setPosition(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
