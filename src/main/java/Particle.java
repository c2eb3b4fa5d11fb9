/**
 * A dot of the burst shown when a board is cleared, in screen units.
 */
class Particle
{
    // parked off screen until set
    float x = -500F;
    float y = -500F;
    float vx;
    float vy;

    final void set(float x, float y, float vx, float vy)
    {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
    }

    /**
     * Moves one step per frame with no drag or gravity, so a dot flies in a straight line until
     * set again.
     */
    final void move()
    {
        x += vx;
        y += vy;
    }
}
