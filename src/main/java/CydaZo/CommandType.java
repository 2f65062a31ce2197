package CydaZo;

/** Client commands by their protocol code, with the permission each needs. */
enum CommandType
{
    COM_FIELD_LIST(0x04, "SELECT");

    final int code;
    final String permission;

    CommandType(int code, String permission) {
        this.code = code;
        this.permission = permission;
    }
}
