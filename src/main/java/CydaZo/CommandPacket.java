package CydaZo;

/** A client command: its code and its argument (for COM_FIELD_LIST, the table name). */
final class CommandPacket
{
    private final int command;
    private final String argument;

    CommandPacket(int command, String argument) {
        this.command = command;
        this.argument = argument;
    }

    public int getCommand() {
        return command;
    }

    public String getArgument() {
        return argument;
    }

    public static String getCommandName(int command) {
        for (CommandType type : CommandType.values()) {
            if (type.code == command) {
                return type.name();
            }
        }
        return "COM_UNKNOWN(" + command + ")";
    }
}
