package CydaZo;

public class MySqlTypeConverter implements TypeConverter
{
}
