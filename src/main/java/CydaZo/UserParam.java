package CydaZo;

/**
 * A request parameter: its name and value, and for a value taken from a column, that column's name.
 */
public class UserParam {
    public final String name;
    public final String value;
    public final String column;

    public UserParam(String name, String value) {
        this(name, value, null, "");
    }

    /** The last argument is not used. */
    public UserParam(String name, String value, String column, String format) {
        this.name = name;
        this.value = value;
        this.column = column;
    }
}
