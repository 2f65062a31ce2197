package CydaZo;

/**
 * The settings a dialect is made with; the MySQL dialects take the defaults, which set nothing.
 */
public class DialectOptions
{
}
