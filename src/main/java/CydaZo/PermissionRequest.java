package CydaZo;

/** What a command asks to do, for the permission check and its error message. */
final class PermissionRequest
{
    private final String description;
    private final CommandType type;

    PermissionRequest(String description, CommandType type) {
        this.description = description;
        this.type = type;
    }

    public String getPermission() {
        return type.permission;
    }

    public String getDescription() {
        return description;
    }
}
