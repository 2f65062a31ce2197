/*
 * Keeps a DataProvider passed in at construction. Nothing in this class reads it.
 */
package CydaZo;

public class ProviderHolder
{
  public ProviderHolder(DataProvider provider)
  {
    this.provider = provider;
  }

  private DataProvider provider = null;
}
