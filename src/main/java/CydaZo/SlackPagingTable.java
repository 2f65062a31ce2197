package CydaZo;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads one Slack listing page per execute call, builds the paging URL from the saved cursor, and
 * reshapes each returned row before it is emitted.
 */
public class SlackPagingTable extends BaseTable implements RowProcessor, Action {

	private Hashtable<String, String> internalNames = new Hashtable<String, String>();
	private Hashtable<String, String> seenKeys = new Hashtable<String, String>();
	private Hashtable columnTypes = new Hashtable();
	private HashMap columnIndex;
	private Hashtable<String, String[]> aggregateColumns = new Hashtable<String, String[]>();
	private PageProvider pageProvider;
	private String nextCursor;
	private String parentMessageId;
	private int rowCount;
	private int pageSize;
	private boolean useLimitOffset;
	private boolean useCursorPaging;
	private boolean includeReactions = false;
	private boolean includeChannels = false;
	private boolean includeMessages = false;
	private boolean includeUsersPresence = false;

	@Override
	public void execute(ActionContext context) throws ProcessingException {
		// INITIALIZE BASE TABLE
		initBase(context);

		// Table-name flags are set before initColumns, since they decide whether column metadata
		// and the user parameter are needed.
		includeReactions = PropertyUtils.equalsIgnoreCase(tableName, "Reactions");
		includeChannels = PropertyUtils.equalsIgnoreCase(tableName, "Channels");
		includeMessages = PropertyUtils.equalsIgnoreCase(tableName, "Messages");
		includeUsersPresence = PropertyUtils.equalsIgnoreCase(tableName, "UsersPresence");

		// INITIALIZE OUTPUT COLUMN METADATA
		if (includeChannels || includeMessages || includeUsersPresence) {
			initColumns();
			// REQUEST REQUIRED USER ID WHEN WE KNOW WE'LL NEED IT
			if (includeChannels && PropertyUtils.equalsIgnoreCase(source.getResultType(), "User")) {
				source.getParams().add(new UserParam("user", (String) ColumnUtils.lookup(userInfo, "userId")));
			}
		}

		// GET THE DOMAIN URL
		String baseUrl = source.buildRequestUrls().get(0);

		// GET PAGING MECHANISMS
		useLimitOffset = PropertyUtils.isEmpty(props.getValue("LimitOffsetPaging")) == false;
		// Cursor paging and limit/offset paging can both be on here; cursor paging wins when the
		// URL is built.
		useCursorPaging = (PropertyUtils.asBoolean(options.getProperty("other:supportsCursorPagination"), false));

		// SAVE THE CURSOR AS A CLASS FIELD
		nextCursor = writer.getString("rows@next");

		// ESTABLISH PAGE SIZE
		pageSize = PropertyUtils.parseInt(props.getValue("pagesize"), 200);

		// Page size is capped at 1000, so a configured 5000 requests 1000 rows.
		if (pageSize >= 1000) {
			pageSize = 1000;
		}

		// SET CFG LIMIT
		int limit = settings.getLimit().getMax();
		// A positive configured maximum above the page size is cut down to the page size, and -1
		// (no maximum) becomes the page size. Any other value, including a maximum smaller than a
		// page, is kept and marks the limit as set for non-cursor paging.
		if (limit > 0 && limit > pageSize) {
			limit = pageSize;
		} else if (limit == -1) {
			limit = pageSize;
		} else {
			if (useCursorPaging == false) {
				props.set("limitSet", "true");
			}
		}

		// IF WE'RE SEARCHING FOR MESSAGES, SWITCH TO OFFSET PAGING
		if (includeMessages && PropertyUtils.startsWith(baseUrl, "https://slack.com/api/search.messages?query=",
				true)) {
			// Search results page by page number and count, not by cursor, so the mode is forced
			// and the paging JSON path is given.
			useCursorPaging = false;
			useLimitOffset = true;
			props.set("LimitOffsetPaging", "/json/messages/paging/");
		}

		// NO CURSOR PAGING WHEN FILTERING USERS BY PROFILE EMAIL
		if (PropertyUtils.equalsIgnoreCase(tableName, "users") && source.hasWhereColumn("profileemail")) {
			useCursorPaging = false;
		}

		// APPEND PAGING PARAMS TO RELATIVE/PARTIAL URL
		String fullUrl = (baseUrl + (PropertyUtils.contains(baseUrl, "?", true) ? "&" : "?"));
		// Example: base "…/conversations.list" with limit 200 and cursor "abc" gives
		// "…/conversations.list?limit=200&cursor=abc".
		if (useCursorPaging) {
			fullUrl = fullUrl + "limit=" + limit;
			if (PropertyUtils.isEmpty(nextCursor) == false) {
				fullUrl = fullUrl + "&cursor=" + PropertyUtils.encode(nextCursor);
			}
		} else if (useLimitOffset) {
			pageProvider = (PageProvider) context.getObject("PageProvider");
			if (PropertyUtils.isEmpty(nextCursor)) {
				fullUrl = fullUrl + "page=1" + "&count=" + limit;
			} else {
				// The saved cursor holds the last page number read, so "3" requests page=4.
				fullUrl = fullUrl + "page=" + (PropertyUtils.parseInt(nextCursor) + 1) + "&count=" + limit;
			}
		}

		// PRODUCE AN XPATH THAT WILL PRODUCE THE PAGE ROWS
		String repeatXpath = SlackApiRoutes.resolvePath(fullUrl, tableName);

		// SEED REQUEST
		props.set("url", fullUrl);
		props.set("repeatElementXpath", repeatXpath);
		props.set("requesttype", "GET");
		props.set("tablename", tableName);
		props.set("subrepeatelementxpath", options.getProperty("other:subrepeatelementxpath"));

		// SET AGGREGATES
		for (ColumnDef column : columns.getColumns()) {
			// Columns with no alternate source get a plain alias entry. Columns with one keep
			// their list of comma-separated source names, lower-cased by column name, and
			// processRow copies those values into the row.
			if (PropertyUtils.isEmpty(column.get("OTHER:ALTSOURCE"))) {
				ColumnUtils.copyName(column, this.internalNames, "OTHER:INTERNALNAME");
			} else {
				this.aggregateColumns.put(column.getName().toLowerCase(),
						PropertyUtils.trimAll(PropertyUtils.split(column.get("OTHER:INTERNALNAME"), ",")));
			}

			ColumnUtils.addAggregate(column, props, "other:aggregate", "aggregatexpaths#", "aggregatenames#",
					repeatXpath);

			if (!PropertyUtils.isEmpty(column.get("OTHER:SECONDINTERNALNAME"))) {
				// On search URLs the second internal name replaces the alias, with "/" turned into
				// "_" to match flattened header keys.
				if (fullUrl.contains("query")
						&& this.internalNames.containsValue(column.get("OTHER:INTERNALNAME"))) {
					this.internalNames.put(column.getName().toLowerCase(), PropertyUtils.replace(
							column.get("OTHER:SECONDINTERNALNAME"), "/", "_"));
				}
			}
		}

		// CALL ENDPOINT
		writer.run(new HttpPagedRequest(), props, this);
		// EXPOSE THE ID COLUMN ALSO AS THE CREATED TIME
		if ((tableName.equalsIgnoreCase("messages") || tableName.equalsIgnoreCase("MessageReplies")) && columnIndex != null) {
			// This runs after the request, so it only sees columnIndex after processRow has built
			// it on the first row.
			columnIndex.put("createdtime", columnIndex.get("id"));
			if (columnIndex.containsKey("parentmessageid")) {
				columnIndex.put("ParentCreatedTime", columnIndex.get("parentmessageid"));
			}
		}
	}

	/**
	 * The header index is built from the first row and reused for every later row. Later rows must
	 * share its layout.
	 */
	@Override
	public void processRow(DataRow row) throws ProcessingException {

		// INITIALIZE ROW CACHING
		if (columnIndex == null) {
			// INITIALIZE THE KEY LOOKUP
			columnIndex = row.getIndex();

			// ADD ALIAS KEYS
			ColumnUtils.indexHeaders(columnIndex, this.internalNames);
			
			// PREINDEX REQUIRED COLUMNS
			ColumnUtils.indexColumns(columnIndex, columns, settings.getRowFilter(), columnTypes);
			
		}

		// SKIP DUPLICATE REACTIONS
		if (includeReactions) {
			// The key is message client id, users and name. Only reactions are skipped on a
			// repeat, but every table records its keys.
			if (this.seenKeys.containsKey(
					row.getValue("message_client_msg_id") + "|" + row.getValue("users") + "|" + row.getValue("name"))) {
				return;
			}
		}
		this.seenKeys.put(row.getValue("message_client_msg_id") + "|" + row.getValue("users") + "|" + row.getValue("name"), "");

		// INCREMENT ROW COUNT
		rowCount++;

		// PUT VALUES
		Vector values = row.getValues();
		// The row is written before aggregate and link values are added, and those later steps
		// change the same values Vector.
		ColumnUtils.appendRow(columnIndex, values, columnTypes);
		if (includeUsersPresence && columnIndex.containsKey("userid") == false) {
			writer.put("UserId", (String) ColumnUtils.lookup(userInfo, "userId"));
		}

		// IF WE HAVE AGGREGATE VALUES, PROPAGATE THEM DOWN INTO THE ROW
		if (aggregateColumns.size() > 0) {
			// ADD MISSING NULLS
			while (columnIndex.size() > values.size()) {
				values.add(null);
			}

			// PROPAGATE VALUES
			Enumeration enumeration = aggregateColumns.keys();
			while (enumeration.hasMoreElements()) {
				// ENSURE COLUMN INDEX IS PREPARED
				String key = (String) enumeration.nextElement();
				if (!columnIndex.containsKey(key)) {
					columnIndex.put(key, columnIndex.size());
				}

				// PROCESS EACH ALT COLUMN SOURCE
				String[] names = aggregateColumns.get(key);
				for (int i = 0; i < names.length; i++) {
					String name = names[i];
					if (columnIndex.containsKey(name)) {
						Integer index = (Integer) columnIndex.get(name);
						Integer keyIndex = (Integer) columnIndex.get(key);
						// SET THE ROW'S VALUE TO ARRAY INDEX VALUE
						if (PropertyUtils.isEmpty((String) values.get(index)) == false) {
							// The last non-empty alternate source wins.
							if (values.size() >= keyIndex + 1) {
								values.set(keyIndex, values.get(index));
							} else {
								values.add(keyIndex, values.get(index));
							}

						}
					}
				}
			}
		}
		// Only tables with an archive path get an itemurl column. The ispublic slot is chosen
		// before the insertions that follow, so column order depends on this sequence.
		if (PropertyUtils.isEmpty(SlackApiRoutes.archivePaths.get(PropertyUtils.normalizeKey(tableName))) == false) {
			// This has to be done in order since we're appending columns and value objects
			String baseUrl = (String) ColumnUtils.lookup(userInfo, "baseurl");

			// ADD MISSING NULLS
			while (columnIndex.size() > values.size()) {
				values.add(null);
			}
			// Index is reused on later rows, so itemurl stays at the same position as on the first
			// row.
			int index = values.size() > columnIndex.size() ? values.size()
					: (columnIndex.get("itemurl") == null ? columnIndex.size() : (int) columnIndex.get("itemurl"));
			columnIndex.put("itemurl", index);

			if (includeChannels) {
				int publicIndex = (columnIndex.get("ispublic") == null) ? index + 1
						: (int) columnIndex.get("ispublic");
				columnIndex.put("ispublic", publicIndex);

				values.add(index,
						baseUrl + PropertyUtils.format(SlackApiRoutes.archivePaths.get(PropertyUtils.normalizeKey(tableName)),
								row.getValue("id")));

				// DERIVE ISPUBLIC FROM ISPRIVATE
				if (PropertyUtils.isEmpty(row.getValue("isprivate")) == false) {
					values.add(publicIndex,
							PropertyUtils.formatBoolean(PropertyUtils.asBoolean(row.getValue("isprivate"), true) == false));
				}
			} else if (includeMessages) {
				// INSERT MESSAGE LINK
				String ts = PropertyUtils.replace(row.getValue("id"), ".", "");
				String channelId = row.getValue("channelid");
				values.add(index,
						baseUrl + PropertyUtils.format(
								SlackApiRoutes.archivePaths.get(PropertyUtils.normalizeKey(tableName)),
								new String[] { channelId, ts }));
			}
		}

		if (tableName.equalsIgnoreCase("pins")) {
			int pinnedIndex;
			// On the first row the column is appended as null. It is then filled from
			// file_pinned_to, or from the initial comment's pinned_to when that is empty.
			if (columnIndex.get("pinnedtochannelids") != null) {
				pinnedIndex = (int) columnIndex.get("pinnedtochannelids");
			} else {
				pinnedIndex = values.size();
				columnIndex.put("pinnedtochannelids", pinnedIndex);
				values.add(null);
			}

			if (values.get(pinnedIndex) == null) {
				String pinnedTo = row.getValue("file_pinned_to");
				if (PropertyUtils.isEmpty(pinnedTo)) {
					pinnedTo = row.getValue("file_initial_comment_pinned_to");
				}
				values.set(pinnedIndex, pinnedTo);
			}
		} else if (tableName.equalsIgnoreCase("reminders")) {
			if (columnIndex.containsKey("completetimestamp")) {
				int completeIndex = (int) columnIndex.get("completetimestamp");
				// A completion timestamp of "0" means not completed, so it is written as null.
				if (values.size() >= completeIndex && values.get(completeIndex) != null && values.get(completeIndex).equals("0")) {
					values.set(completeIndex, null);
				}
			}
		} else if (tableName.equalsIgnoreCase("messagereplies")) {
			// ADD IN STREAM MESSAGE ID
			// The first row is the thread's parent message; every later row gets its id too.
			if (!columnIndex.containsKey("parentmessageid")) {
				columnIndex.put("parentmessageid", values.size());
				values.add(parentMessageId = row.getValue("id"));
			} else if (parentMessageId != null) {
				values.set((int) columnIndex.get("parentmessageid"), parentMessageId);
			}
		} else if (PropertyUtils.equalsIgnoreCase(tableName, "teaminfo")) {
			// Each user_dnd_enabled key yields one output row. The user id is the text before the
			// first "_", in upper case, since row keys are lower case.
			for (String key : row.getMatchingKeys("*_dnd_enabled")) {
				key = PropertyUtils.split(key, "_")[0].toUpperCase();
				writer.put("user", key);
				writer.put("DndEnabled", row.getValue(key + "_dnd_enabled"));
				writer.put("NextDndStartTime", row.getValue(key + "_next_dnd_start_ts"));
				writer.put("NextDndEndTime", row.getValue(key + "_next_dnd_end_ts"));

				// SET THE BUFFERED ROW READY
				writer.endRow();
			}
		} else if (PropertyUtils.equalsIgnoreCase(tableName, "conversationmembers")) {
			String channelId = row.getValue("channelid");

			// GET USER ID ARRAY
			for (int i = 0; i < row.count("members"); i++) {
				String user = row.getValue("members", i);
				writer.put("memberid", user);
				writer.put("channelid", channelId);

				// SET THE BUFFERED ROW READY
				writer.endRow();
			}
		} else if (PropertyUtils.equalsIgnoreCase(tableName, "teambillableinfo")) {
			for (String key : row.getMatchingKeys("*_billing_active")) {
				String userId = PropertyUtils.split(key, "_")[0].toUpperCase();
				writer.put("UserId", userId);
				writer.put("IsBillingActive", row.getValue(key));

				// SET THE BUFFERED ROW READY
				writer.endRow();
			}
		}

		// IF WE'VE GOTTEN A PAGE, UPDATE OUR CURSOR
		if (useLimitOffset && rowCount == pageSize
				&& PropertyUtils.parseInt(row.getValue("pageoffset")) < PropertyUtils.parseInt(row.getValue("totalpages"))) {
			pageProvider.next(row.getValue("pageoffset"));
		}

		// CHECK FOR MULTIPLE ROWS CASES
		if (PropertyUtils.equalsIgnoreCase(tableName, "teaminfo") == false
				&& PropertyUtils.equalsIgnoreCase(tableName, "conversationmembers") == false
				&& PropertyUtils.equalsIgnoreCase(tableName, "teambillableinfo") == false) {
			// SET THE BUFFERED ROW READY
			writer.endRow();
		}
	}

	@Override
	public String getDescription() {
		return "";
	}
}
