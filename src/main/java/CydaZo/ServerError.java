package CydaZo;

/** A server error: its MySQL error code, SQLSTATE and message. */
final class ServerError
{
    static final ServerError ACCESS_DENIED = new ServerError(1044, "42000", "Access denied");

    final int code;
    final String sqlState;
    final String message;

    ServerError(int code, String sqlState, String message) {
        this.code = code;
        this.sqlState = sqlState;
        this.message = message;
    }

    public ServerError withMessage(String message) {
        return new ServerError(code, sqlState, message);
    }
}
