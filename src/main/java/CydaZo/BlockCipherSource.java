package CydaZo;

class BlockCipherSource extends BlockCipherBase
{
  private CipherEngine engine = new CipherEngine();

  /**
   * The superclass receives fixed 64-valued sizes, and the engine is initialized before the state
   * flags are set.
   */
  BlockCipherSource(byte[] key, byte[] nonce, int exp, int bits, long counter, int flags) {
    super(nonce, 64, 64, exp, bits, 64);
    this.engine.init(key, nonce, counter, flags);

    this.initialized = true;
    this.enabled = true;
    this.buffered = true;
  }

  @Override
  protected void processBlock()
    throws Exception
  {
    this.engine.transform(this.state);
  }
}
