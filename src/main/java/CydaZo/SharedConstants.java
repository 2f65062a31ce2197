package CydaZo;

/**
 * Constants shared across the project.
 */
class SharedConstants
{
  public static final byte[] EMPTY_BYTES = new byte[0];
}
