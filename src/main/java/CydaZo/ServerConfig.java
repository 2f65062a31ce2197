/*
 * Mutable holder of connection settings with plain getters and setters. It covers user, host,
 * database, credentials, auth plugin, client and server identifiers, charset, timezone, SSL
 * options, init SQL, connect attributes, token, realm, flags, scramble and a field list. String
 * fields start as empty strings rather than null, and the package-private constructor limits
 * creation to this package.
 */
package CydaZo;

import java.util.Vector;

public class ServerConfig {

    /**
     * Starts as the shared empty array. setScramble stores the result of ByteUtils.copy rather
     * than the argument, while getScramble returns the stored array directly.
     */
    private byte[] scramble = SharedConstants.EMPTY_BYTES;

    /**
     * Starts at 0; this class defines no meaning for its bits.
     */
    private int    flags          = 0;
    private String user           = "";
    private String database       = "";
    private String host           = "";
    private String password       = "";
    private String authPlugin     = "";
    private String clientName     = "";
    private String clientVersion  = "";
    private String serverVersion  = "";
    private String charset        = "";
    private String timezone       = "";
    private String sslMode        = "";
    private String initSql        = "";
    private String connectAttributes = "";
    private boolean useSsl         = false;
    private String token          = "";
    private String realm          = "";

    /**
     * Raw Vector: setFields replaces the reference and getFields returns that same object, so
     * callers share and can modify one list.
     */
    private Vector fields = new Vector();

    ServerConfig() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public byte[] getScramble() {
        return scramble;
    }

    public void setScramble(byte[] scramble) {
        this.scramble = ByteUtils.copy(scramble);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        // Stores the value as given; null is accepted and replaces the empty-string default, and
        // the other string setters behave the same way.
        this.user = user;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public Vector getFields() {
        return fields;
    }

    public void setFields(Vector fields) {
        this.fields = fields;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuthPlugin()
	{
        return authPlugin;
    }

    public void setAuthPlugin(String authPlugin)
	{
        this.authPlugin = authPlugin;
    }

    public int getFlags()
	{
        return flags;
    }

    public void setFlags(int flags)
	{
        this.flags = flags;
    }

    public String getClientName()
	{
        return clientName;
    }

    public void setClientName(String clientName)
	{
        this.clientName = clientName;
    }

    public String getClientVersion()
	{
        return clientVersion;
    }

    public void setClientVersion(String clientVersion)
	{
        this.clientVersion = clientVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion)
	{
        this.serverVersion = serverVersion;
    }

    public String getCharset()
	{
        return charset;
    }

    public void setCharset(String charset)
	{
        this.charset = charset;
    }


    public String getTimezone()
	{
        return timezone;
    }

    public void setTimezone(String timezone)
	{
        this.timezone = timezone;
    }

    public String getSslMode()
	{
        return sslMode;
    }

    public void setSslMode(String sslMode)
	{
        this.sslMode = sslMode;
    }

    public String getConnectAttributes()
	{
        return connectAttributes;
    }

    public void setConnectAttributes(String attributes)
	{
        this.connectAttributes = attributes;
    }

    public void setInitSql(String initSql)
	{
        this.initSql = initSql;
    }

    public boolean isUseSsl() {
        return this.useSsl;
    }

    public void setUseSsl(boolean value) {
        // Independent of sslMode; setting one does not change the other.
        this.useSsl = value;
    }

}
