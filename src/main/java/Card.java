/**
 * One of the 20 holes. A face-up card hides a balloon; found is set once it is tapped, and grow
 * steps through the balloon's 10 prescaled sizes. powerup is the icon on the hole, or -1.
 */
final class Card
{
    float x;
    float y;
    int id;
    boolean faceUp;
    boolean found;
    int grow;
    int powerup = -1;

    /**
     * This clears found, grow and powerup, so a reused card carries nothing over from the last
     * board.
     */
    final void set(float x, float y, int id, boolean faceUp)
    {
        this.x = x;
        this.y = y;
        this.id = id;
        this.faceUp = faceUp;
        found = false;
        grow = 0;
        powerup = -1;
    }
}
