package CydaZo;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/** A column definition for each field, then the end marker. */
final class FieldListResponse extends Response
{
    private final FieldList fields;

    FieldListResponse(SessionContext session, FieldList fields) {
        super(session);
        this.fields = fields;
    }

    @Override
    public byte[] encode(Charset charset, int capabilities) throws CharacterCodingException {
        PacketEncoder encoder = new PacketEncoder(charset);
        for (ColumnDef column : fields.columns) {
            encoder.column(column, fields.schema, fields.table, true);
        }
        return encoder.end(session.getState().status, capabilities).toByteArray();
    }
}
