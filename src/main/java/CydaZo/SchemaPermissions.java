package CydaZo;

import java.util.Map;
import java.util.Set;

/** Answers whether a user holds a permission on one schema, granted on it or on the whole catalog. */
final class SchemaPermissions
{
    private final SessionContext.Catalog catalog;
    private final SessionContext.Schema schema;

    private SchemaPermissions(SessionContext.Catalog catalog, SessionContext.Schema schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    /** The schema may be null (unknown); then only catalog-wide grants count. */
    public static SchemaPermissions forSchema(SessionContext.Catalog catalog, SessionContext.Schema schema) {
        return new SchemaPermissions(catalog, schema);
    }

    public boolean isAllowed(String user, String permission) {
        return holds(catalog.grants, user, permission) || (schema != null && holds(schema.grants, user, permission));
    }

    private static boolean holds(Map<String, Set<String>> grants, String user, String permission) {
        Set<String> granted = grants.get(user);
        return granted != null && granted.contains(permission);
    }
}
