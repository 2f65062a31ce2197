package CydaZo;

class BlockCipherSource extends BlockCipherBase
{
  private CipherEngine reader = new CipherEngine();

  /**
   * The superclass receives fixed 64-valued sizes, and the reader is initialized before the state
   * flags are set.
   */
  BlockCipherSource(byte[] key, byte[] modulus, int exp, int bits, long modBits, int flags) {
    super(modulus, 64, 64, exp, bits, 64);
    this.reader.init(key, modulus, modBits, flags);

    this.initialized = true;
    this.enabled = true;
    this.buffered = true;
  }

  @Override
  protected void processBlock()
    throws Exception
  {
    this.reader.transform(this.state);
  }
}
