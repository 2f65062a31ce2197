package CydaZo;

/**
 * The owner side of the session codec, which raises no events.
 */
public interface SessionCodecCallback
{
}
