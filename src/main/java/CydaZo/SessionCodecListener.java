package CydaZo;

/**
 * A listener of a SessionCodecLite, which forwards no events.
 */
public interface SessionCodecListener
{
}
