/*
 * Keeps an in-memory catalogue of table and view definitions, keyed by upper-cased connection
 * name, and hands out ConnectorSchema instances that expose one connection's properties and table
 * rows. The static initializer fills the table list for "SLACK" and gives it an empty property
 * map, so both lookups exist before any caller runs. forConnection upper-cases the name, creates
 * an instance and, if the name is registered, points it at the shared map and list; otherwise the
 * instance keeps its own empty ones. getProperty, hasProperty and getPropertyNames read the
 * property map, and getTables returns the row list as is.
 */
package CydaZo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ConnectorSchema {

		/**
		 * Connection name (upper-cased) to its property map, whose keys getProperty expects
		 * upper-cased. The only entry, added in the static block, starts as an empty map.
		 */
		private static Hashtable<String, Hashtable<String, String>> propertiesByConnection = new Hashtable<String, Hashtable<String, String>>();
		/**
		 * Connection name (upper-cased) to its list of table rows; each row is laid out as
		 * described above addTableDefinitions.
		 */
		private static Hashtable<String, List<String[]>> tablesByConnection = new Hashtable<String, List<String[]>>();

		static {
			// Both maps are keyed by the same upper-cased name, but hasConnection and
			// forConnection check only propertiesByConnection, so a connection needs an entry
			// there too before its table list is ever handed out.
			registerTables();
			propertiesByConnection.put("Slack".toUpperCase(), new Hashtable<String, String>());
		}

		/**
		 * Defaults for an unregistered connection: an empty map and an empty list, so callers get
		 * empty results rather than null.
		 */
		private Hashtable<String, String> properties = new Hashtable<String, String>();
		private List<String[]> rows = new ArrayList<String[]>();

		/**
		 * Instances come only from forConnection or getSlack.
		 */
		private ConnectorSchema() {
			
		}

		
		/**
		 * A null or empty name returns null without a lookup; otherwise the name is upper-cased,
		 * so "title" and "TITLE" find the same key. A Hashtable cannot hold null values, so null
		 * here always means the key is absent.
		 */
		public String getProperty(String name) {
			
			if (name == null || name.length() <= 0) {
				return null;
			}

			String propName = name.toUpperCase();
			String value = null;
			if (this.properties.containsKey(propName)) {
				value = this.properties.get(propName);
			}

			return value;

		}

		
		public List<String[]> getTables() {
			return this.rows;
		}
	
		
		/**
		 * False for a null or empty name, since getProperty returns null for those before looking
		 * anything up.
		 */
		public boolean hasProperty(String name) {
			return this.getProperty(name) != null;
		}
	
		
		/**
		 * The array is sized from the map first and then filled from the key enumeration, so names
		 * come out in the Hashtable's internal order, not in insertion order. With the empty Slack
		 * map the result has length 0.
		 */
		public String[] getPropertyNames() {

			Enumeration keys = this.properties.keys();
			String[] result = new String[this.properties.size()];

			int i = 0;
			while (keys.hasMoreElements()) {
				result[i++] = (String) keys.nextElement();
			}

			return result;

		}

		
		/**
		 * Same as forConnection("Slack"); the shown path does not throw ProcessingException.
		 */
		public static ConnectorSchema getSlack() throws ProcessingException {
			return forConnection("Slack");
		}

		
		/**
		 * Case-insensitive: "slack" becomes "SLACK" and returns true. A null name throws
		 * NullPointerException from toUpperCase.
		 */
		public static boolean hasConnection(String name) {
			
			String connName = name.toUpperCase();
			
			return propertiesByConnection.containsKey(connName);
			
		}
		
		
		/**
		 * An unknown name still returns a schema, not null or an exception: forConnection("Other")
		 * yields a schema whose getTables is empty and whose getPropertyNames has length 0. A null
		 * name throws NullPointerException from toUpperCase.
		 */
		public static ConnectorSchema forConnection(String name) throws ProcessingException {
			
			String connName = name.toUpperCase();
			
			ConnectorSchema schema = new ConnectorSchema();
			
			if (propertiesByConnection.containsKey(connName)) {
				
		     // The static map and list are assigned by reference, not copied, so a change made
		     // through one schema (for example adding to the list from getTables) is seen by every
		     // schema later returned for that connection.
		     schema.properties = propertiesByConnection.get(connName);
		     schema.rows = tablesByConnection.get(connName);
			}
			
			return schema ;
		}
		
		/**
		 * The list is placed in the map before it is filled; because the map holds the same list
		 * object, the rows added afterwards are still visible through tablesByConnection.
		 */
		private static void registerTables() {

			List<String[]> generalTables = new ArrayList<String[]>();
			tablesByConnection.put("Slack".toUpperCase(), generalTables);
			addTableDefinitions(generalTables);
		}

		
		// Each entry is the object type followed by alternating key/value pairs.
		private static void addTableDefinitions(List<String[]> rows) {
			// Index 0 is the object type ("TABLE" or "VIEW"); pairs then start at index 1, so
			// row[1] is "title" and row[2] the name, here "Bookmarks", giving every row an odd
			// length. Values such as "channelid,id" are comma-separated column lists.
			rows.add(new String[] { "TABLE", "title", "Bookmarks", "description", "Retrieves the list of bookmarks for the channel.", "other:supportspostinsert", "true", "other:supportspostupdate", "true", "other:updaterequired", "channelid,id", "other:deleterequired", "channelid,id", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
			rows.add(new String[] { "TABLE", "title", "Calls", "description", "Register, update, or return information about a Call.", "other:updaterequired", "id", "other:supportspostinsert", "true", "other:supportspostupdate", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false" });
			rows.add(new String[] { "TABLE", "title", "Channels", "description", "Create, update, and query the available channels in Slack.", "other:supportsCursorPagination", "true", "other:updaterequired", "id", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false" });
			rows.add(new String[] { "TABLE", "title", "ConversationMembers", "description", "Retrieve members of a conversation.", "other:supportsCursorPagination", "true", "other:deleterequired", "channelid,memberid", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "true" });
			// Every VIEW row sets isInsertable, isUpdateable and isDeletable all to "false"; TABLE
			// rows vary these per entry.
			rows.add(new String[] { "VIEW", "title", "Dnd", "description", "Retrieves a user's current Do Not Disturb status.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
			rows.add(new String[] { "VIEW", "title", "ExternalTeams", "description", "Returns a list of all the external teams connected and details about the connection.", "other:supportsCursorPagination", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
			// Besides the usual flags this row adds "other:subrepeatelementxpath" and
			// "other:selectrequiredfordelete"; its update key is only "channelid" while its delete
			// key is "channelid,triggerid".
			rows.add(new String[] { "TABLE", "title", "FeaturedWorkflows", "description", "Query, add, replace, and remove featured workflow triggers configured per channel in Slack. Each row represents a single (ChannelId, TriggerId) pairing. ChannelId is required on every operation. UPDATE on this table uses bulk-replace semantics: it replaces all featured workflows in the channel with the value of TriggerId (which may be a comma-separated list of up to 15 trigger Ids).", "other:subrepeatelementxpath", "/triggers", "other:supportspostinsert", "true", "other:supportspostupdate", "true", "other:updaterequired", "channelid", "other:deleterequired", "channelid,triggerid", "other:selectrequiredfordelete", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
			// Files and Reminders are the only rows that set "other:isSupportsLimit", both to
			// "false".
			rows.add(new String[] { "TABLE", "title", "Files", "description", "Query and delete team files.", "other:isSupportsLimit", "false", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "true" });
			rows.add(new String[] { "TABLE", "title", "MessageReplies", "description", "Create, update, delete, and query threads of messages posted to a conversation.", "other:supportsCursorPagination", "true", "other:updaterequired", "channelid,id", "other:deleterequired", "channelid,id", "other:supportspostinsert", "true", "other:supportspostupdate", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
			rows.add(new String[] { "TABLE", "title", "Messages", "description", "Create, update, delete, and query the available messages in Slack.", "other:supportsCursorPagination", "true", "other:updaterequired", "channelid,id", "other:supportspostinsert", "true", "other:supportspostupdate", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
			rows.add(new String[] { "TABLE", "title", "Pins", "description", "Create, delete, and query all items pinned to a channel.", "other:supportspostinsert", "true", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });
			// Its delete key has three columns, "name,channelid,id", the longest in the list.
			rows.add(new String[] { "TABLE", "title", "Reactions", "description", "Create, delete, and query reactions on items.", "other:subrepeatelementxpath", "/message/reactions", "other:supportsCursorPagination", "true", "other:supportspostinsert", "true", "other:deleterequired", "name,channelid,id", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });
			rows.add(new String[] { "TABLE", "title", "Reminders", "description", "Create, delete, and query all reminders by or for a given user.", "other:isSupportsLimit", "false", "other:supportspostinsert", "true", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });
			rows.add(new String[] { "TABLE", "title", "ScheduledMessages", "description", "Query all scheduled messages.", "other:supportsCursorPagination", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "true" });
			// The update key is "listid" alone while deletes need "listid,id".
			rows.add(new String[] { "TABLE", "title", "SlackListItems", "description", "Query, create, update, and delete rows (items) within a Slack List. Each row in a Slack List is represented as an item whose cells correspond to the columns defined in that list's schema. The Fields column exposes the cells as JSON, since each list has a user-defined column shape.", "other:supportspostinsert", "true", "other:supportspostupdate", "true", "other:supportsCursorPagination", "true", "other:updaterequired", "listid", "other:deleterequired", "listid,id", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
			rows.add(new String[] { "TABLE", "title", "SlackLists", "description", "Query, create, update, and delete Slack Lists. Slack Lists are structured data tables within a Slack workspace that let teams organize information (such as projects, tasks, requests, or any custom dataset) into rows and columns with typed fields like text, select, user, date, and to-do tracking.", "other:supportspostinsert", "true", "other:supportspostupdate", "true", "other:updaterequired", "id", "other:deleterequired", "id", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
			rows.add(new String[] { "VIEW", "title", "Team", "description", "Retrieves information about the current team.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
			rows.add(new String[] { "VIEW", "title", "TeamAccessLogs", "description", "Gets the access logs for the current team.", "other:supportsCursorPagination", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
			rows.add(new String[] { "VIEW", "title", "TeamBillableInfo", "description", "Returns per-user billing eligibility under Slack's Fair Billing policy for the current team.", "other:supportsCursorPagination", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
			rows.add(new String[] { "VIEW", "title", "TeamInfo", "description", "Retrieves the Do Not Disturb status for up to 50 users on a team.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
			rows.add(new String[] { "VIEW", "title", "TeamIntegrationLogs", "description", "Gets the integration logs for the current team. This method can only be called by Admins.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
			rows.add(new String[] { "VIEW", "title", "TeamPreferences", "description", "Retrieve a list of a workspace's team preferences.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
			rows.add(new String[] { "VIEW", "title", "TeamProfileFields", "description", "Retrieves a team profile's Fields", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
			rows.add(new String[] { "VIEW", "title", "TeamProfileSections", "description", "Retrieves a team profile's Sections", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
			rows.add(new String[] { "TABLE", "title", "UserGroups", "description", "Create, update, and query all User Groups for a Slack team.", "other:updaterequired", "id", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false" });
			// The only TABLE row where isUpdateable is the sole flag set to "true".
			rows.add(new String[] { "TABLE", "title", "UserProfile", "description", "Retrieve a user's profile information, including their custom status. This table supports only Select and Update operations.", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
			rows.add(new String[] { "TABLE", "title", "Users", "description", "Update and query all users for a Slack team.", "other:supportsCursorPagination", "true", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
			// Rows are added in alphabetical order of title, and getTables returns them in this
			// order; each row ends with the isInsertable, isUpdateable, isDeletable triple.
			rows.add(new String[] { "VIEW", "title", "UsersPresence", "description", "Query user's presence information. Defaults to the authed user.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		}
	}
