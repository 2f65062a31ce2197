/*
 * Handles a field-list command. It logs the request, then resolves the schema: the current
 * database, or INFORMATION_SCHEMA when none is selected. It then checks that the session user
 * holds the COM_FIELD_LIST permission on that schema. On success it returns a FieldListResponse
 * built from the schema's tables and the requested table name.
 */
package CydaZo;

final class FieldListHandler extends CommandHandler
{
    public FieldListHandler(ClientConnection connection, SessionContext session) {
        super(connection, session);
    }

    @Override
    public Response execute(CommandPacket packet) throws Exception {
        connection.log(2, this.session.getConnectionId(), CommandPacket.getCommandName(packet.getCommand()) + " " + packet.getArgument());
        String schema = this.session.getState().database != null ? this.session.getState().database.getName() : "INFORMATION_SCHEMA";
        // The command argument is used as the table name exactly as received.
        String table = packet.getArgument();
        PermissionRequest permissionRequest = new PermissionRequest("COM_FIELD_LIST " + packet.getArgument(), CommandType.COM_FIELD_LIST);
        SchemaPermissions checker = SchemaPermissions.forSchema(this.session.getServer().catalog, this.session.getServer().catalog.getSchema(schema));
        // Permission is checked against the whole schema, not against the individual table.
        if (!checker.isAllowed(this.session.getState().user.getName(), permissionRequest.getPermission())) {
            // The denial message names the user, the host and the description of the missing
            // permission. It is logged with level 0, unlike the level 2 request log, and returned
            // as an ACCESS_DENIED error instead of being thrown.
            final String message = PropertyUtils.format("Access denied for user '{0}'@'{1}'. {2}", new Object[] { this.session.getState().user.getName(), this.session.getState().user.getHost(), PropertyUtils.format("The user {0} does not have the permission for {1}", new Object[] { this.session.getState().user.getName(), permissionRequest.getDescription() }) });
            connection.log(0, this.session.getConnectionId(), message);
            return new ErrorResponse(this.session, ServerError.ACCESS_DENIED.withMessage(message));
        }
        final FieldListBuilder builder = new FieldListBuilder(this.session);
        builder.setSchema(schema);
        builder.setTable(table);
        // The table list comes from the session's metadata for the same resolved schema that was
        // permission-checked.
        builder.setTables(this.session.getMetadata().getSchema(schema).getTables());
        return new FieldListResponse(this.session, builder.build());
    }
}
