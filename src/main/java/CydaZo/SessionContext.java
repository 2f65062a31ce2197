package CydaZo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** One client session: its connection id, its state, the server's catalog and the metadata it reads. */
class SessionContext
{
    static class User
    {
        private final String name;
        private final String host;

        User(String name, String host) {
            this.name = name;
            this.host = host;
        }

        public String getName() {
            return name;
        }

        public String getHost() {
            return host;
        }
    }

    /** The signed-in user and the current database (null until one is selected). */
    static class State
    {
        Schema database;
        User user;
        int status = 0x0002; // SERVER_STATUS_AUTOCOMMIT
    }

    static class Server
    {
        final Catalog catalog;

        Server(Catalog catalog) {
            this.catalog = catalog;
        }
    }

    /** Schemas by name (ignoring case), and the permissions granted to users on all of them. */
    static class Catalog
    {
        final Map<String, Schema> schemas = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, Set<String>> grants = new HashMap<>();

        public Schema getSchema(String name) {
            return schemas.get(name);
        }
    }

    /** A schema's tables (name to columns) and the permissions granted to users on it. */
    static class Schema
    {
        private final String name;
        final Map<String, List<ColumnDef>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, Set<String>> grants = new HashMap<>();

        Schema(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Map<String, List<ColumnDef>> getTables() {
            return tables;
        }
    }

    private final long connectionId;
    private final State state = new State();
    private final Server server;
    private final Catalog metadata;

    SessionContext(long connectionId, Catalog catalog, Catalog metadata) {
        this.connectionId = connectionId;
        this.server = new Server(catalog);
        this.metadata = metadata;
    }

    public long getConnectionId() {
        return connectionId;
    }

    public State getState() {
        return state;
    }

    public Server getServer() {
        return server;
    }

    public Catalog getMetadata() {
        return metadata;
    }
}
