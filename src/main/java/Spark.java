/**
 * A particle that flies out of a hole when its balloon is found, drawn with the star frames.
 */
final class Spark extends Particle
{
}
