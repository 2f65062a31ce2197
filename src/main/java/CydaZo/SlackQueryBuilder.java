/*
 * Turns a parsed Slack table statement (select, insert, update or delete) into Slack Web API
 * request URLs and, for writes, a JSON body. collectFilter is called first and walks the WHERE
 * tree, filling params, columnAliases, whereValues and the included and excluded conversation
 * types. buildRequestUrls then checks the required columns and picks the endpoint templates for
 * the table and operation. mapParamsToTemplates fills each template's placeholders from params,
 * and buildEndpointUrls appends the remaining params that the API method allows as query
 * arguments. For writes, each value goes either to the URL params or to postParams, depending on
 * the OTHER:SUPPORTSPOST* config, and buildJsonBody serialises postParams only after
 * buildRequestUrls has filled them.
 */
package CydaZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SlackQueryBuilder extends QueryBuilderBase {
    /**
     * The parsed statement, which supplies the table name, the schema and the SET/VALUES
     * expressions. The no-argument constructor leaves it null, yet buildRequestUrls reads the
     * table name from it.
     */
    private QueryNode context = null;
    private OperationType operation;
    /**
     * Name/value pairs that either fill "{placeholder}" parts of an endpoint template or are
     * appended as query arguments. collectFilter, addParam and the two time-range helpers add to
     * it.
     */
    private List<UserParam> params = new ArrayList<>();
    /**
     * Maps an API argument name to a column name. Filters store the normalized column key and
     * URL-bound write params store the schema column name. mapParamsToTemplates uses the value as
     * the placeholder name, and checkUpdateRequired uses it to see which required fields were
     * given.
     */
    private Hashtable<String, String> columnAliases = new Hashtable<>();
    /**
     * Schema names of the columns compared in a DELETE's WHERE clause, exposed through
     * getDeleteKeys.
     */
    private ArrayList<String> deleteKeys = new ArrayList<>();
    /**
     * Values sent in the JSON body rather than the URL. They are filled only when the config
     * enables OTHER:SUPPORTSPOSTUPDATE or OTHER:SUPPORTSPOSTINSERT.
     */
    private List<UserParam> postParams = new ArrayList<>();
    private String[] endpointTemplates;
    /**
     * Lower-cased column name mapped to the final filter value after any conversion. The
     * required-column checks and hasWhereColumn read it.
     */
    private Hashtable<String, String> whereValues = new Hashtable<>();
    /**
     * Conversation types taken from boolean columns that carry OTHER:TYPE. A false filter adds
     * them here, and a true filter adds them to includedTypes.
     */
    private ArrayList<String> excludedTypes = new ArrayList<>();
    private ArrayList<String> includedTypes = new ArrayList<>();
    private Boolean hasSearchTerm = false;
    /**
     * Seeded with empty values for a few insert tables. Inserted values are recorded only for keys
     * already present, so callers can read them back through getInsertValues.
     */
    private Hashtable<String, String> insertValues = new Hashtable<>();
    private boolean useSearch = false;
    private String resultType = "List";
    /**
     * Held back until every expression has been seen, so the text can be sent as either "text" or
     * "markdown_text" depending on IsMarkdownText.
     */
    private String messageText;
    private boolean isMarkdownText = false;
    /**
     * Cache for buildRequestUrls. It stays null until the first successful build.
     */
    private ArrayList<String> urls;

    public SlackQueryBuilder() {
    }

    public SlackQueryBuilder(QueryNode context, OperationType operation) {
        this.context = context;
        this.operation = operation;
    }

    /**
     * Orders the keys for sortedKeys without regard to case, so the order of the generated URLs is
     * stable.
     */
    class CaseInsensitiveComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s1.compareToIgnoreCase(s2);
        }
    }

    @Override
    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    public List<UserParam> getParams() {
        return params;
    }

    public boolean hasWhereColumn(String columnName) {
        // collectFilter stores keys lower-cased, so the argument is lowered too; "ChannelId" and
        // "channelid" both match.
        return whereValues.containsKey(columnName.toLowerCase());
    }

    public ArrayList<String> buildRequestUrls() throws ProcessingException {
        // The route tables are built by the first build in the process, with that builder's
        // UseSearch and result-type settings.
        SlackApiRoutes.initTemplates(this.useSearch, this.resultType);
        SlackApiRoutes.initArchivePaths();
        // The URLs are built once; a later call, one a page, gives the same URLs.
        if (this.urls != null)
            return this.urls;
        if (operation.equals(OperationType.INSERT)) {
            // The Hashtable keys are case-sensitive, so an expression column is captured only if
            // its name matches the seeded key exactly.
            if (PropertyUtils.equalsIgnoreCase(context.getTableName(), "MessageReplies")) {
                insertValues.put("ParentMessageId", "");
            }
            else if (PropertyUtils.equalsIgnoreCase(context.getTableName(), "Pins")) {
                insertValues.put("ChannelId", "");
                insertValues.put("Id", "");
                insertValues.put("Type", "");
            }
        }
        // SELECT is driven by WHERE filters. Every other operation goes through the write path,
        // which is given the operation's name.
        ArrayList<String> urls = operation.equals(OperationType.SELECT) ? this.buildSelectUrls() : this.buildUpdateOrInsertUrls(ColumnUtils.operationName(operation));
        // When there's no urls, throw exception.
        if (urls.size() == 0) {
            throw ErrorFactory.create(327682, ErrorCategory.DATA_SOURCE, "No " + "route to retrieve data was found. Please try another query");
        }
        return this.urls = urls;
    }

    private ArrayList<String> buildSelectUrls() throws ProcessingException {
        // The schema has to be taken from the context before any column metadata is read below.
        setSchema(context.getSchema());
        // Can't filter by ChannelType unless the connection option UseSearch is set to true
        if (!useSearch && PropertyUtils.equalsIgnoreCase(this.context.getTableName(), "channels")
                && this.whereValues.containsKey("channeltype")) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "ChannelType " +
                    "filter can be used only when the UseSearch connection property is set to true.");
        }
        if (hasSearchTerm && PropertyUtils.equalsIgnoreCase(this.context.getTableName(), "files")
                && this.whereValues.containsKey("specificchannel")) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "Only one of '{0}' pseudocolums are allowed in WHERE clause.", "SpecificChannel, SearchTerm");
        }
        ArrayList<String> conversationTypes = new ArrayList<>();
        StringBuilder missingRequiredCols = new StringBuilder();
        Hashtable alternativeRequiredCols = new Hashtable();
        // A single pass over the schema gathers three things: required columns missing from WHERE,
        // the alternative-required columns, and the union of OTHER:TYPE values in first-seen order
        // without duplicates.
        for (ColumnInfo col : schema.getColumns()) {
            if (PropertyUtils.asBoolean(col.get("required"), false)) {
                if (!whereValues.containsKey(col.getName().toLowerCase())) {
                    missingRequiredCols.append(col.getName()).append(", ");
                }
            }
            if (PropertyUtils.asBoolean(col.get("OTHER:ALTREQUIRED"), false)) {
                alternativeRequiredCols.put(col.getName(), col);
            }
            if (!PropertyUtils.isBlank(col.get("OTHER:TYPE"))) {
                for (String conversationType : PropertyUtils.split(col.get("OTHER:TYPE"), ",")) {
                    if (!conversationTypes.contains(conversationType)) {
                        conversationTypes.add(conversationType);
                    }
                }
            }
        }
        // If any type column was filtered as true, only those types are sent and the field list
        // itself is used. Otherwise every known type is sent except the ones filtered as false.
        // For example, schema types A,B,C with B's column filtered false gives types=A,C.
        if (this.includedTypes.size() > 0) conversationTypes = this.includedTypes;
        else {
            for (String excludedType : this.excludedTypes) {
                conversationTypes.remove(excludedType);
            }
        }
        if (conversationTypes.size() > 0) {
            String joined = "";
            for (String conversationType : conversationTypes) {
                joined += conversationType + ",";
            }
            // Drops the trailing comma, turning "A,C," into "A,C". The list is non-empty here, so
            // the string always ends with a comma.
            joined = joined.substring(0, joined.length() - 1);
            params.add(new UserParam("types", joined));
        }
        if (missingRequiredCols.length() > 0) {
            // Removes the final ", " so the message reads "Channel, User" rather than "Channel,
            // User, ".
            missingRequiredCols.setLength(missingRequiredCols.length() - 2);
            throw ErrorFactory.create(393218, ErrorCategory.SQL, "The columns '{0}' are required in WHERE clause, with the '=' operand.", missingRequiredCols.toString());
        }
        // Any one alternative column in WHERE is enough. The error lists all of them,
        // comma-joined, in the order the Hashtable enumerates them.
        if (alternativeRequiredCols.size() > 0) {
            Enumeration keys = alternativeRequiredCols.keys();
            Boolean altRequiredFound = false;
            String altCols = "";
            while (keys.hasMoreElements()) {
                String col = keys.nextElement().toString();
                if (whereValues.containsKey(col.toLowerCase())) {
                    altRequiredFound = true;
                }
                altCols += col + ",";
            }
            if (!altRequiredFound) {
                throw ErrorFactory.create(393218, ErrorCategory.SQL, "At least one of '{0}' is required in WHERE clause.", altCols.substring(0, altCols.length() - 1));
            }
        }

        // Stored in the field because buildEndpointUrls reads the templates from there.
        endpointTemplates = this.getEndpointTemplates(this.context.getTableName());

        ArrayList<String> urls = this.buildEndpointUrls();
        // Prefer a single info/lookup URL when one is among the results.
        String infoURL = "";
        // If several URLs match, the last match wins and every other URL is dropped.
        for (String url : urls) {
            if (url.contains(".info?") || url.contains("usergroups.users.list?") || url.contains("users.conversations") || url.contains("users.lookupByEmail"))
                infoURL = url;
        }
        if (!PropertyUtils.isBlank(infoURL)) {
            urls.clear();
            urls.add(infoURL);
        }
        return urls;
    }

    /**
     * Serialises postParams into a JSON object with paths "/json/<name>", each typed from its
     * column's SQL type. Read-only columns are skipped unless post-update is enabled. postParams
     * is filled during buildRequestUrls, so this must be called after it.
     */
    public String buildJsonBody() throws ProcessingException {
        JsonBody body = new JsonBody();
        body.setIncludeAll(true);
        for (UserParam param : this.postParams) {
            String key = param.name;
            String value = param.value;
            ColumnInfo col = ColumnUtils.findColumn(param.column, this.schema);
            if (col.isReadOnly() && !PropertyUtils.asBoolean(config.getProperty("OTHER:SUPPORTSPOSTUPDATE"), false))
                continue;
            int type = ColumnUtils.mapDataType(col.getType(), JsonNode.TYPE_MAP);
            body.add("/json/" + key, value, type);
        }
        return body.toString();
    }

    /**
     * Each SET/VALUES expression is recorded for insertValues, given its API argument name, and
     * then handed to the update or insert handler. After that come the message text, the aggregate
     * argument, the update checks, the missing-insert-column check and finally URL resolution.
     */
    private ArrayList<String> buildUpdateOrInsertUrls(String operation) throws ProcessingException {
        setSchema(context.getSchema());
        JsonBody aggregateUpdateValue = new JsonBody();
        String aggregateParam = "";
        boolean isUpdate = operation.equalsIgnoreCase("UPDATE");
        boolean isInsert = operation.equalsIgnoreCase("INSERT");
        // Normalized column key mapped to the display name. Entries are removed as columns are
        // supplied, and whatever is left triggers the error below.
        Hashtable reqInsertCols = isInsert ? this.getRequiredInsertColumns() : new Hashtable();

        for (Expression exp : context.getExpressions()) {
            try {
                final String columnName = exp.getColumnName();
                ColumnInfo col = schema.findColumn(columnName);
                // A null or missing value is read as the empty string.
                final String initialValue = exp.getValue().asString("");

                if (this.insertValues.containsKey(columnName))
                    this.insertValues.put(columnName, initialValue);
                // The argument name is lower-cased so that it matches the lower-case placeholders
                // and the method whitelist.
                final String key = this.resolveFilterName(col, columnName).toLowerCase();
                if (isUpdate) {
                    // A single aggregate argument name is used for the whole request; columns
                    // without one leave it as it is.
                    String columnAggregate = col.get("OTHER:AGGREGATEUPDATE");
                    if (!PropertyUtils.isBlank(columnAggregate))
                        aggregateParam = columnAggregate;
                    this.addAggregatedParam(key, columnAggregate, aggregateUpdateValue, col, initialValue);
                } else if (isInsert) {
                    this.addInsertParam(key, initialValue, col);
                    // Both the normalized column name and the resolved argument name are removed,
                    // so a required entry clears whichever form it was keyed by.
                    reqInsertCols.remove(PropertyUtils.normalizeKey(columnName));
                    reqInsertCols.remove(key);
                }
            } catch (Exception exception) {
                // Every failure in the loop, including errors the helpers raise, is rewrapped with
                // the original exception's message.
                throw ErrorFactory.wrap(exception, new ErrorDetail(PropertyUtils.getMessage(exception)));
            }
        }
        // Sent only for the Messages table. The argument name is decided here, after all
        // expressions, so IsMarkdownText counts whether it came before or after Text.
        if (!PropertyUtils.isBlank(this.messageText) && PropertyUtils.equalsIgnoreCase(context.getTableName(), "Messages"))
            this.postParams.add(new UserParam((this.isMarkdownText) ? "markdown_text" : "text", this.messageText, this.schema.typeOf("text"), ""));
        // All aggregate fields travel as one query argument holding the JSON object. Its name is
        // the last non-blank OTHER:AGGREGATEUPDATE that was seen.
        if (!PropertyUtils.isBlank(aggregateParam))
            this.params.add(new UserParam(aggregateParam.toLowerCase(), aggregateUpdateValue.toString()));
        if (isUpdate) {
            // These checks run after the loop because checkUpdateRequired reads the params and
            // aliases built there and may copy them into postParams.
            checkCallsUpdate();
            checkUpdateRequired();
        }
        if (isInsert && reqInsertCols.size() > 0) {
            StringBuilder reqColsInfo = new StringBuilder();
            Enumeration enumeration = reqInsertCols.elements();
            while (enumeration.hasMoreElements()) {
                if (reqColsInfo.length() > 0) reqColsInfo.append(", ");
                reqColsInfo.append((String) enumeration.nextElement());
            }
            throw ErrorFactory.create(393218, ErrorCategory.SQL, "The following columns are required for INSERT: {0}.", reqColsInfo.toString());
        }
        this.endpointTemplates = this.getEndpointTemplates(context.getTableName());
        ArrayList<String> endpointUrls = this.buildEndpointUrls();
        // An insert has to resolve to exactly one API call. More than one resolved endpoint is
        // rejected.
        if (isInsert) {
            if (endpointUrls.size() > 1)
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Too many columns being inserted on the same request.");
            else if (endpointUrls.size() == 0)
                ColumnUtils.pickTemplateKey(this.endpointTemplates, this.defaultName);
        }
        return endpointUrls;
    }

    /**
     * Rejects columns that are neither updateable nor part of an aggregate. Aggregate members are
     * also written into the aggregate JSON under their OTHER:FILTERNAME. Every column, aggregate
     * or not, is also added through addParam.
     */
    private void addAggregatedParam(String key, String aggregateParam, JsonBody aggregateUpdateValue, ColumnInfo col, String initialValue) throws Exception {
        if (!PropertyUtils.asBoolean(col.get("IsUpdateable"), false) && PropertyUtils.isBlank(aggregateParam))
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "'{0}' parameter can not be set on UPDATE.", col.getName());
        // Timestamp values are sent as epoch seconds, and the conversion happens before the
        // value is used for either the aggregate or the plain param.
        if (col.getType() == Types.TIMESTAMP) initialValue = DateValue.parse(initialValue, false, true).toEpochMillis() / 1000 + "";
        if (!PropertyUtils.isBlank(aggregateParam)) {
            final String columnName = col.get("OTHER:FILTERNAME");
            // Columns with no OTHER:AGGREGATE that aren't timestamps are added as
            // JsonNode.RAW_TYPE. All others get the JSON type mapped from their SQL type.
            final int dataType = PropertyUtils.isBlank(col.get("OTHER:AGGREGATE")) && col.getType() != Types.TIMESTAMP ? JsonNode.RAW_TYPE : ColumnUtils.mapDataType(col.getType(), JsonNode.TYPE_MAP);
            aggregateUpdateValue.add("json/" + columnName, initialValue, dataType);
        }
        this.addParam(key, initialValue, col, true);
    }

    /**
     * Only columns marked IsInsertable are accepted. Boolean columns with an altered filter are
     * renamed and negated, and timestamps are converted to epoch seconds.
     */
    private void addInsertParam(String key, String value, ColumnInfo col) throws Exception {
        if (!PropertyUtils.asBoolean(col.get("IsInsertable"), false))
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "'{0}' parameter can not be set on INSERT.", col.getName());
        if (PropertyUtils.isBlank(col.get("OTHER:ALTEREDFILTER")) == false && col.getType() == Types.BOOLEAN) {
            // The altered filter has the inverted meaning, so the boolean value is negated.
            key = col.get("OTHER:ALTEREDFILTER");
            value = PropertyUtils.formatBoolean(!PropertyUtils.asBoolean(value, true)).toLowerCase();
        }
        // The millisecond epoch is divided by 1000 with integer division, so 1700000000123 ms
        // becomes "1700000000".
        this.addParam(key, col.getType() == Types.TIMESTAMP ? DateValue.parse(value, false, true).toEpochMillis() / 1000 + "" : value, col, false);
    }

    /**
     * Applies only to the calls table. An update that sets DesktopAppJoinURL also has to set
     * JoinURL or Title in the same statement.
     */
    private void checkCallsUpdate() throws ProcessingException {
        if (!PropertyUtils.equalsIgnoreCase(this.context.getTableName(), "calls")) return;
        boolean hasDesktopAppJoinURL = false;
        boolean hasJoinURLOrTitle = false;

        for (Expression exp : this.context.getExpressions()) {
            final String columnName = exp.getColumnName();
            if (PropertyUtils.equalsIgnoreCase(columnName, "desktopappjoinurl"))
                hasDesktopAppJoinURL = true;
            else if (PropertyUtils.equalsIgnoreCase(columnName, "joinurl") || PropertyUtils.equalsIgnoreCase(columnName, "title"))
                hasJoinURLOrTitle = true;
            // The loop stops as soon as both flags are set, because nothing further can change the
            // outcome.
            if (hasDesktopAppJoinURL && hasJoinURLOrTitle) break;
        }
        if (hasDesktopAppJoinURL && !hasJoinURLOrTitle)
            throw ErrorFactory.create(393218, ErrorCategory.SQL, "DesktopAppJoinURL cannot be updated alone. It must be accompanied by JoinURL or Title.");
    }

    /**
     * Reads the comma-separated other:updaterequired list and crosses off each field whose alias
     * belongs to a URL param; any field left over raises an error. With post-update enabled, every
     * aliased param is then also copied into postParams, keyed by its schema column name, and it
     * stays in params as well.
     */
    private void checkUpdateRequired() throws ProcessingException {
        String requiredCols = this.config.getProperty("other:updaterequired");
        if (!PropertyUtils.isBlank(requiredCols)) {
            ArrayList<String> updateRequired = PropertyUtils.toList(PropertyUtils.split(requiredCols, ","));
            for (UserParam userParam : this.params) {
                if (!this.columnAliases.containsKey(userParam.name)) {
                    continue;
                }

                final String fieldName = this.columnAliases.get(userParam.name);
                if (PropertyUtils.contains(requiredCols, fieldName, true)) {
                    updateRequired.remove(this.columnAliases.get(userParam.name));
                }
            }
            if (updateRequired.size() > 0) {
                throw ErrorFactory.create(393218, ErrorCategory.SQL, "The columns '{0}' are required in WHERE clause, with the '=' operand.", PropertyUtils.join(updateRequired));
            }
        }

        if (PropertyUtils.asBoolean(config.getProperty("OTHER:SUPPORTSPOSTUPDATE"), false))
            for (UserParam param : this.params)
                if (columnAliases.containsKey(param.name))
                    this.postParams.add(new UserParam(param.name.toLowerCase(), param.value, schema.findColumn(columnAliases.get(param.name)).getName(), ""));
    }

    /**
     * Keyed by the normalized name for removal and valued with the schema name, so the error
     * message shows the columns as they are declared.
     */
    private Hashtable getRequiredInsertColumns() throws ProcessingException {
        Hashtable ret = new Hashtable();
        for (ColumnInfo col : this.schema.getColumns()) {
            if (PropertyUtils.asBoolean(col.get("IsRequired"), false))
                ret.put(PropertyUtils.normalizeKey(col.getName()), col.getName());
        }
        return ret;
    }

    /**
     * When post is not enabled for this operation, the value becomes a URL param and its alias is
     * recorded. Otherwise it goes to the JSON body, except that Messages' Text and IsMarkdownText
     * are captured in fields for buildUpdateOrInsertUrls.
     */
    private void addParam(String key, String value, ColumnInfo col, boolean isUpdate) throws Exception {
        if (!PropertyUtils.asBoolean(this.config.getProperty(isUpdate ? "OTHER:SUPPORTSPOSTUPDATE" : "OTHER:SUPPORTSPOSTINSERT"), false)) {
            this.params.add(new UserParam(key, value));
            this.columnAliases.put(key, col.getName());
        } else {
            if (PropertyUtils.equalsIgnoreCase(this.context.getTableName(), "Messages")) {
                if (PropertyUtils.equalsIgnoreCase(key, "Text")) {
                    this.messageText = value;
                    return;
                } else if (PropertyUtils.equalsIgnoreCase(key, "IsMarkdownText")) {
                    // The flag can only switch on. A later false value does not clear an earlier
                    // true one.
                    if (!this.isMarkdownText && PropertyUtils.asBoolean(value, false)) {
                        this.isMarkdownText = true;
                    }
                    return;
                }
            }
            this.postParams.add(new UserParam(key, value, col.getName(), ""));
        }
    }

    /**
     * Returns the first non-blank of OTHER:INSERTFILTER, OTHER:FILTERNAME, OTHER:INTERNALNAME and
     * the column name. The final return is reached only when all of them are blank.
     */
    private String resolveFilterName(ColumnInfo info, String defaultFilterName) {
        for (String candidate : new String[]{
                info.get("OTHER:INSERTFILTER"),
                info.get("OTHER:FILTERNAME"),
                info.get("OTHER:INTERNALNAME"),
                defaultFilterName
        }) {
            if (!PropertyUtils.isBlank(candidate)) {
                return candidate;
            }
        }
        return defaultFilterName;
    }

    /**
     * Each resolved template becomes one URL, in sorted key order. The params a template didn't
     * consume are filtered against the method's entry in SlackApiRoutes.methodParams before they
     * are appended.
     */
    public ArrayList<String> buildEndpointUrls() throws ProcessingException {
        Hashtable<String, ArrayList<UserParam>> mappedParams = this.mapParamsToTemplates(this.params, this.endpointTemplates);
        ArrayList<String> calls = new ArrayList<>();
        for (String key : this.sortedKeys(mappedParams.keys())) {
            ArrayList<UserParam> methodUsedParams = mappedParams.get(key);
            ArrayList<UserParam> allowedParams = new ArrayList<>();
            // The API method name is the part of the resolved template before "?", for example
            // "conversations.info" from "conversations.info?channel=C1".
            String call = PropertyUtils.split(key, "?")[0];

            // Omit usergroups.update when all columns provided map to {id}
            // Omit usergroups.update when only users are provided to {id}
            if (call.equals("usergroups.update")
                    && (methodUsedParams.size() == 0 || methodUsedParams.size() == 1 && PropertyUtils.equalsIgnoreCase(methodUsedParams.get(0).name, "users"))) {
                continue;
            }

            // If a method has no entry in the whitelist, its URL gets no extra arguments.
            if (SlackApiRoutes.methodParams.get(call) != null) {
                ArrayList<String> callAllowedParams = SlackApiRoutes.methodParams.get(call);
                for (UserParam param : methodUsedParams) {
                    if (callAllowedParams.contains(param.name)) {
                        allowedParams.add(param);
                    }
                }
            }

            String urlParams = ColumnUtils.buildQueryString(allowedParams);
            // When the template already has a query string, the built string's leading separator
            // is replaced by "&". For example, "x.list?a=1" plus "?b=2" gives "x.list?a=1&b=2".
            if (!PropertyUtils.isBlank(urlParams) && key.contains("?"))
                urlParams = "&" + urlParams.substring(1);
            calls.add("https://slack.com/api/" + key + urlParams);
        }
        return calls;
    }

    /**
     * Returns a map from each fully resolved template to the params it didn't use. The caller's
     * array is reordered in place, with the most-placeholder templates first. Each template then
     * has every matching "{name}" replaced by the URL-encoded param value.
     */
    public Hashtable<String, ArrayList<UserParam>> mapParamsToTemplates(List<UserParam> params, String[] endpointTemplates) throws ProcessingException {
        // resolved endpoint -> params not consumed by its placeholders
        Hashtable<String, ArrayList<UserParam>> templateParams = new Hashtable<>();
        ArrayList<UserParam> unusedParams = new ArrayList<>();
        String method = "";
        // order endpoint templates by most variable elements.
        for (int i = 0; i < endpointTemplates.length; i++) {
            for (int j = i + 1; j < endpointTemplates.length; j++) {
                int braces1 = 0;
                int braces2 = 0;
                for (int count1 = 0; count1 < endpointTemplates[i].length(); count1++) {
                    if (endpointTemplates[i].charAt(count1) == '{') braces1++;
                }
                for (int count2 = 0; count2 < endpointTemplates[j].length(); count2++) {
                    if (endpointTemplates[j].charAt(count2) == '{') braces2++;
                }
                if (braces2 > braces1) {
                    String temp = endpointTemplates[i];
                    endpointTemplates[i] = endpointTemplates[j];
                    endpointTemplates[j] = temp;
                }
            }
        }
        for (int i = 0; i < endpointTemplates.length; i++) {
            unusedParams = new ArrayList<>();
            method = endpointTemplates[i];
            // A template counts as resolved only when a separate param fills each of its "{"
            // placeholders.
            int groupAmount = countOccurrences(method, "{");
            int placeHolders = 0;
            for (UserParam param : params) {
                // The alias is preferred to the argument name. A filter sent as "channel" with
                // alias "channelid" therefore fills "{channelid}".
                String placeHolder = PropertyUtils.isBlank(this.columnAliases.get(param.name)) ? param.name : this.columnAliases.get(param.name);
                placeHolder = "{" + placeHolder.toLowerCase() + "}";
                if (method.toLowerCase().contains(placeHolder)) {
                    placeHolders++;
                    int start = method.toLowerCase().indexOf(placeHolder);
                    int end = start + placeHolder.length();
                    String value = PropertyUtils.encode(param.value);
                    method = method.substring(0, start) + value + method.substring(end);
                } else {
                    unusedParams.add(param);
                }
            }
            // A partially filled template, such as "x?a=1&b={b}" with no b, is dropped.
            if (groupAmount == placeHolders) {
                templateParams.put(method, unusedParams);
            }
        }
        // When nothing resolved and the last template tried still has braces,
        // ColumnUtils.pickTemplateKey chooses a template to use. It is paired with the unused
        // params from the last iteration.
        if (method.indexOf('{') != -1 && method.indexOf('}') != -1 && templateParams.size() == 0) {
            method = ColumnUtils.pickTemplateKey(endpointTemplates, this.defaultName);
            templateParams.put(method, unusedParams);
        }
        return templateParams;
    }

    /**
     * Counts non-overlapping occurrences of a token. For example, "{a}{b}" contains two "{".
     */
    private static int countOccurrences(String text, String token) {
        int count = 0;
        int idx = 0;
        while (idx != -1) {
            idx = text.indexOf(token, idx);
            if (idx != -1) {
                count++;
                idx += token.length();
            }
        }
        return count;
    }

    private String[] getEndpointTemplates(String tableName) throws ProcessingException {
        // Templates are looked up first by normalized table name and then by operation name. A
        // missing operation entry raises the "not supported" error.
        String[] endpoints = SlackApiRoutes.methodTemplates.get(PropertyUtils.normalizeKey(tableName)).get(ColumnUtils.operationName(operation));
        if (endpoints == null)
            throw ErrorFactory.create(327682, ErrorCategory.DATA_SOURCE, "{0} is not supported by this table", ColumnUtils.operationName(operation));

        for (String s : endpoints) {
            // When a search term was given, the first template containing "query" replaces the
            // whole list.
            if (s.contains("query") && this.hasSearchTerm) {
                endpoints = new String[]{s};
                break;
            }
        }
        return endpoints;
    }

    /**
     * Recurses only through AND nodes. Any other condition type, or an AndCondition whose operator
     * isn't And, adds nothing. Each comparison is resolved to a column and then turned into
     * params, type flags or time ranges, and its final value is recorded in whereValues.
     */
    public void collectFilter(Condition upperCondition) throws ProcessingException {
        if (upperCondition instanceof AndCondition) {
            AndCondition andCondition = (AndCondition) upperCondition;
            if (andCondition.getOperator() == LogicalOperator.And) {
                this.collectFilter(andCondition.getLeft());
                this.collectFilter(andCondition.getRight());
            }
        } else if (upperCondition instanceof BinaryComparison) {
            BinaryComparison binaryComparison = (BinaryComparison) upperCondition;
            FilterArgs left = new FilterArgs();
            FilterArgs right = new FilterArgs();
            ComparisonOperator op = binaryComparison.getOperator();

            if (!ColumnUtils.resolveCondition(binaryComparison, left, right, this.schema, op, "OTHER:INTERNALNAME"))
                return;
            ColumnInfo column = left.column;
            // Outside DELETE, a column with a blank OTHER:FILTERABLE is ignored. On DELETE every
            // resolved column is kept and listed in deleteKeys.
            if (PropertyUtils.isBlank(column.get("OTHER:FILTERABLE")) && this.operation != OperationType.DELETE)
                return;
            if (this.operation == OperationType.DELETE) {
                this.deleteKeys.add(column.getName());
            }
            // A teaminfo user IN list is joined, wrapped and sent as a single argument under the
            // column's filter name.
            if (op.equals(ComparisonOperator.IN) && PropertyUtils.equalsIgnoreCase(this.context.getTableName(), "teaminfo") && PropertyUtils.equalsIgnoreCase(column.getName(), "user")) {
                List<String> valueList = right.values;
                if (valueList != null) {
                    String joined = PropertyUtils.wrapValue(PropertyUtils.join(valueList));
                    this.params.add(new UserParam(column.get("OTHER:FILTERNAME"), joined));
                    this.columnAliases.put(column.get("OTHER:FILTERNAME"), PropertyUtils.normalizeKey(column.getName()));
                    return;
                }
            }

            // A FeaturedWorkflows channelid IN ('C1','C2') becomes channel_ids=C1,C2.
            if (op.equals(ComparisonOperator.IN) && PropertyUtils.equalsIgnoreCase(this.context.getTableName(), "FeaturedWorkflows") && PropertyUtils.equalsIgnoreCase(column.getName(), "channelid")) {
                List<String> valueList = right.values;
                if (valueList != null) {
                    final String joinedValues = String.join(",", valueList);
                    this.params.add(new UserParam("channel_ids", joinedValues));
                    this.columnAliases.put("channel_ids", PropertyUtils.normalizeKey(column.getName()));
                    return;
                }
            }

            if (!op.equals(ComparisonOperator.EQUAL) && column.getType() != Types.TIMESTAMP)
                // Non-timestamp columns are filtered only by equality
                return;
            // The filter value is the right-hand side of the comparison that
            // ColumnUtils.resolveCondition filled in.
            String value = right.value;
            if (PropertyUtils.equalsIgnoreCase(this.context.getTableName(), "teaminfo") && PropertyUtils.equalsIgnoreCase(column.getName(), "user"))
                value = PropertyUtils.wrapValue(value);

            String name = column.getName();
            String aliasName = column.get("OTHER:FILTERNAME");
            String internalName = column.get("OTHER:INTERNALNAME");
            // The argument name is OTHER:FILTERNAME if set, otherwise OTHER:INTERNALNAME,
            // otherwise the column name.
            if (!PropertyUtils.isBlank(aliasName)) name = aliasName;
            else if (!PropertyUtils.isBlank(internalName)) name = internalName;
            if (!PropertyUtils.isBlank(column.get("OTHER:ALLOWEDVALS"))) {
                value = validateAllowedValues(column.get("OTHER:ALLOWEDVALS"), value);
            }
            boolean isSpecialCase = false;
            if (!PropertyUtils.isBlank(column.get("OTHER:TYPE"))) {
                isSpecialCase = true; // Whatever happens it means special treatment.
                for (String type : PropertyUtils.split(column.get("OTHER:TYPE"), ",")) {
                    // The filter value is parsed as a boolean, with true as the fallback argument.
                    // A true value includes the column's types and a false value excludes them.
                    if (PropertyUtils.asBoolean(value, true)) {
                        if (!this.includedTypes.contains(type))
                            this.includedTypes.add(type);
                    } else {
                        if (!this.excludedTypes.contains(type)) {
                            this.excludedTypes.add(type);
                        }
                    }
                }
            }
            if (column.getType() == Types.TIMESTAMP) {
                DateValue date = DateValue.parse(value);
                // For Messages, "createdTime <= X" is moved one day past X before the conversion
                // to epoch seconds.
                if (op == ComparisonOperator.SMALLER_EQUAL && PropertyUtils.equalsIgnoreCase(this.context.getTableName(), "Messages") && PropertyUtils.equalsIgnoreCase(column.getName(), "createdTime")) {
                    date.addDays(1);
                }
                Long epoch = date.toEpochMillis() / 1000;
                // "created" maps to ts_from/ts_to and CreatedTime/postat map to oldest/latest. Any
                // other timestamp column adds no param, but it is still marked special.
                if (PropertyUtils.equalsIgnoreCase(column.getName(), "created")) {
                    this.addTimestampRange(op, epoch);
                } else if (PropertyUtils.equalsIgnoreCase(column.getName(), "CreatedTime") || PropertyUtils.equalsIgnoreCase(column.getName(), "postat")) {
                    this.addMessageTimeRange(op, epoch, PropertyUtils.equalsIgnoreCase(column.getName(), "postat"));
                }
                // A special case skips the generic param below, although its value still reaches
                // whereValues.
                isSpecialCase = true;
            } else if (column.getType() == Types.BOOLEAN && PropertyUtils.equalsIgnoreCase(this.context.getTableName(), "TeamProfileFields") && PropertyUtils.equalsIgnoreCase(column.getName(), "ishidden")) {
                // For TeamProfileFields, IsHidden is sent as "hidden" when it equals "true" and as
                // "visible" otherwise.
                value = PropertyUtils.equalsIgnoreCase(value, "true") ? "hidden" : "visible";
            }

            if (PropertyUtils.isBlank(column.get("OTHER:ALTEREDFILTER")) == false && column.getType() == Types.BOOLEAN) {
                // The altered filter has the inverted meaning, so the boolean value is negated.
                name = column.get("OTHER:ALTEREDFILTER");
                value = PropertyUtils.formatBoolean(!PropertyUtils.asBoolean(value, true)).toLowerCase();
            }
            if (!isSpecialCase) {
                // If a "ts" param exists and its alias isn't "id", the earlier ts param is removed
                // and the new one is added. If the existing ts came from the id column, this new
                // filter is not added.
                if (this.columnAliases.containsKey("ts") && PropertyUtils.equalsIgnoreCase(name.toLowerCase(), "ts")) {
                    if (!PropertyUtils.equalsIgnoreCase(this.columnAliases.get("ts"), "id")) {
                        for (UserParam param : this.params) {
                            if (PropertyUtils.equalsIgnoreCase(param.name, "ts")) {
                                this.params.remove(param);
                                break;
                            }
                        }
                        this.params.add(new UserParam(name.toLowerCase(), value));
                        this.columnAliases.put(name.toLowerCase(), PropertyUtils.normalizeKey(column.getName()));
                    }
                } else {
                    this.params.add(new UserParam(name.toLowerCase(), value));
                    this.columnAliases.put(name.toLowerCase(), PropertyUtils.normalizeKey(column.getName()));
                }
                // Marks the search-term case for getEndpointTemplates and for the SpecificChannel
                // conflict check.
                if (PropertyUtils.equalsIgnoreCase(column.getName(), "searchterm"))
                    this.hasSearchTerm = true;
            }
            // A second filter on the same column replaces the stored value.
            this.whereValues.put(column.getName().toLowerCase(), value);
        }
    }

    /**
     * Checks each comma-separated, trimmed item against the allowed list without regard to case,
     * and returns the whole input lower-cased. For example, allowed "a,b" and value "A, b" return
     * "a, b", while "c" raises an error.
     */
    private String validateAllowedValues(String allowedVals, String value) throws ProcessingException {
        String[] possibleValues = PropertyUtils.split(allowedVals, ",");
        String[] values = PropertyUtils.trimAll(PropertyUtils.split(value, ","));
        for (String val : values) {
            boolean validated = false;
            for (String allowed : possibleValues) {
                if (PropertyUtils.equalsIgnoreCase(allowed, val)) {
                    validated = true;
                    break;
                }
            }
            if (!validated)
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "'{0}' is not an allowed value. Allowed values are: " + allowedVals, val);
        }
        return value.toLowerCase();
    }

    /**
     * Maps a comparison on the "created" column to ts_from/ts_to. Equality sets both ends to the
     * same second, so "= 1000" gives ts_from=1000 and ts_to=1000.
     */
    private void addTimestampRange(ComparisonOperator op, Long ts) {
        String tsString;
        if (op.equals(ComparisonOperator.EQUAL)) {
            tsString = PropertyUtils.longToString(ts);
            this.params.add(new UserParam("ts_from", tsString));
            this.params.add(new UserParam("ts_to", tsString));
        } else if (op.equals(ComparisonOperator.BIGGER_EQUAL)) {
            tsString = PropertyUtils.longToString(ts);
            this.params.add(new UserParam("ts_from", tsString));
        } else if (op.equals(ComparisonOperator.SMALLER_EQUAL)) {
            tsString = PropertyUtils.longToString(ts);
            this.params.add(new UserParam("ts_to", tsString));
        } else if (op.equals(ComparisonOperator.BIGGER)) {
            // A strict bound is turned into an inclusive one by moving it one second, for
            // example "> 1000" becomes ts_from=1001.
            tsString = PropertyUtils.longToString(ts + 1);
            this.params.add(new UserParam("ts_from", tsString));
        } else if (op.equals(ComparisonOperator.SMALLER)) {
            // "< 1000" likewise becomes ts_to=999.
            tsString = PropertyUtils.longToString(ts - 1);
            this.params.add(new UserParam("ts_to", tsString));
        }
    }

    /**
     * Sorts the keys without regard to case, then moves "_id" to the front when it is present.
     */
    public Vector<String> sortedKeys(Enumeration e) {
        Vector<String> vec = new Vector<>();
        while (e.hasMoreElements()) {
            vec.add((String) e.nextElement());
        }
        Collections.sort(vec, new CaseInsensitiveComparator());
        if (vec.removeElement("_id")) vec.add(0, "_id");
        return vec;
    }

    /**
     * Same bound handling as addTimestampRange, but using "oldest"/"latest". For example, "> 1000"
     * gives oldest=1001 and "<= 1000" gives latest=1000.
     */
    private void addMessageTimeRange(ComparisonOperator op, Long ts, boolean isPostAt) {
        String tsString;
        if (op.equals(ComparisonOperator.EQUAL)) {
            if (isPostAt) {
                this.params.add(new UserParam("oldest", PropertyUtils.longToString(ts)));
                this.params.add(new UserParam("latest", PropertyUtils.longToString(ts)));
            } else {
                // An equality on CreatedTime is widened by one second on each side, for
                // example 1000 becomes oldest=999 and latest=1001. PostAt uses the exact value for
                // both ends.
                this.params.add(new UserParam("oldest", PropertyUtils.longToString(ts - 1)));
                this.params.add(new UserParam("latest", PropertyUtils.longToString(ts + 1)));
            }
        } else if (op.equals(ComparisonOperator.BIGGER_EQUAL)) {
            tsString = PropertyUtils.longToString(ts);
            this.params.add(new UserParam("oldest", tsString));
        } else if (op.equals(ComparisonOperator.SMALLER_EQUAL)) {
            tsString = PropertyUtils.longToString(ts);
            this.params.add(new UserParam("latest", tsString));
        } else if (op.equals(ComparisonOperator.BIGGER)) {
            tsString = PropertyUtils.longToString(ts + 1);
            this.params.add(new UserParam("oldest", tsString));
        } else if (op.equals(ComparisonOperator.SMALLER)) {
            tsString = PropertyUtils.longToString(ts - 1);
            this.params.add(new UserParam("latest", tsString));
        }
    }

    @Override
    public boolean supportsFilter(ComparisonOperator operator, FilterArgs left, FilterArgs right, boolean defaultSupport) throws ProcessingException {
        boolean supported = true;
        String allowedOps = "=";
        if (left.column.getType() == Types.TIMESTAMP)
            allowedOps = "=,>,>=,<,<=";
        if (PropertyUtils.asBoolean(left.column.get("other:filterable"), false) &&
                ColumnUtils.containsOperator(PropertyUtils.firstNonEmpty(
                        left.column.get("other:supportedoperators"),
                        allowedOps), operator)) {
            this.filters.put(left.column.getName().toLowerCase(), new ColumnFilter(left.value, right.value, operator, left.column));
        } else {
            supported = false;
        }
        return supported;
    }

    /**
     * Returns the live table, which is filled during buildRequestUrls for seeded insert columns.
     */
    public Hashtable<String, String> getInsertValues() {
        return this.insertValues;
    }

    public ArrayList<String> getDeleteKeys() {
        return this.deleteKeys;
    }

    /**
     * Also governs the ChannelType check in buildSelectUrls. The route tables, however, take this
     * setting only from the first build in the process.
     */
    public void setUseSearch(boolean option) {
        this.useSearch = option;
    }

    public void setResultType(String option) {
        this.resultType = option;
    }

    public String getResultType() {
        return this.resultType;
    }
}
