package CydaZo;

/**
 * A source of data that a ProviderHolder keeps.
 */
public interface DataProvider
{
}
