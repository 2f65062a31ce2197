package CydaZo;

/**
 * Converts values between a database's types and Java's.
 */
public interface TypeConverter
{
}
