/*
 * Holds lookup tables for Slack Web API calls. initTemplates builds three tables, once, under a
 * lock: templates keyed by entity and then operation, a JSON path for each method, and extra
 * parameter names for each method. initParams and initPaths fill their static tables first, and
 * the template table is assigned to the volatile field last. A thread that sees methodTemplates as
 * non-null therefore also sees the other two tables. resolvePath reads methodPaths, so it needs
 * initTemplates to have run. rethrowApiError turns an error body into a thrown exception.
 * initArchivePaths fills the separate archive-link table on its own.
 */
package CydaZo;

import java.util.ArrayList;
import java.util.Hashtable;

public class SlackApiRoutes {
    /**
     * Has two levels of keys: an entity key such as "channels" or "messagereplies", then "SELECT",
     * "INSERT", "UPDATE" or "DELETE", giving an array of templates. In each template, the text
     * before '?' is a method name and words in braces are placeholders. A null value means the
     * tables are not built yet. Because the field is volatile, the double-checked test in
     * initTemplates works.
     */
    public static volatile Hashtable<String, Hashtable<String, String[]>> methodTemplates = null;
    /**
     * Stays null until initArchivePaths runs; initTemplates does not fill it.
     */
    public static Hashtable<String, String> archivePaths = null;
    /**
     * Maps a method name, such as "files.info", to the JSON path that resolvePath returns. It is
     * null until initTemplates calls initPaths.
     */
    public static Hashtable<String, String> methodPaths = null;
    /**
     * Maps a method name to the extra parameter names listed for it. Several keys point at the
     * same list object, so a change to one list shows under every key that shares it.
     */
    public static Hashtable<String, ArrayList<String>> methodParams = null;
    /**
     * The one monitor that initTemplates uses; the other methods read the tables without taking
     * it.
     */
    public static Object lock = new Object();

    /**
     * Finds the JSON path for the method in a full API URL. methodPaths must already be built by
     * initTemplates, or the final lookup fails on null.
     */
    public static String resolvePath(String url, String entity) {
        // Element 0 is the URL without its query string.
        String []urlParts = PropertyUtils.split(url, "?");
        // Element 1 of the split on the API base URL is the method name, used as the lookup key.
        // For ".../api/files.info?file=F1" this is "files.info". The URL must contain the base, or
        // index 1 is out of range, even for the entity special case below.
        String method = PropertyUtils.split(urlParts[0], "https://slack.com/api/")[1];
        // teamprofilefields and teamprofilesections both call team.profile.get, which methodPaths
        // maps to "/json/profile/fields". This entity test gives the sections entity its own path
        // instead.
        if (PropertyUtils.isEqual(entity, "TeamProfileSections")) {
            return "/json/profile/sections";
        }
        // A method that methodPaths does not list, such as chat.update, gives an empty string
        // rather than a path.
        return PropertyUtils.isEmpty(methodPaths.get(method)) ? "" : methodPaths.get(method);
    }

    /**
     * Builds the template, path and parameter tables once per class load. fileWrite and operation
     * only change the channels SELECT templates. They count only on the call that does the build;
     * after that, every call returns at the first null test and ignores its arguments.
     */
    public static void initTemplates(boolean fileWrite, String operation) {
        // Fast path: once the tables are published, callers skip the lock.
        if (methodTemplates == null) {
            synchronized (lock) {
                // Checked again under the lock, because another thread may have finished the build
                // while this one waited.
                if (methodTemplates == null) {
                    // These two tables are assigned before the template table is published below.
                    // A reader that sees a non-null methodTemplates can then use methodParams and
                    // methodPaths.
                    initParams();
                    initPaths();
                    // Filled under a local of the same name and published whole at the end.
                    Hashtable<String, Hashtable<String, String[]>> methodTemplates = new Hashtable<String, Hashtable<String, String[]>>();

                    // Three branches choose the channels SELECT list, checked in order: fileWrite
                    // or "AdminSearch", then "User", then everything else.
                    Hashtable<String, String[]> channel = new Hashtable<String, String[]>();
                    // A true fileWrite picks the admin search no matter what operation says.
                    if (fileWrite || PropertyUtils.isEqual(operation, "AdminSearch")) {
                        channel.put("SELECT", new String[] {"admin.conversations.search"});
                    } else if (PropertyUtils.isEqual(operation, "User")) {
                        channel.put("SELECT", new String[] {
                            "users.conversations?user={user}"
                        });
                    } else {
                        // The default list covers every form: a plain list, a list by team, one
                        // channel by {id}, and the user-scoped listing with and without a team.
                        channel.put("SELECT", new String[] {
                            "conversations.list",
                            "conversations.list?team_id={teamid}",
                            "conversations.info?channel={id}",
                            "users.conversations?user={user}",
                            "users.conversations?user={user}&team_id={teamid}"
                        });
                    }
                    // Creation only needs {name}. conversations.create also lists is_private as an
                    // extra parameter in initParams.
                    channel.put("INSERT", new String[] {
                        "conversations.create?name={name}"
                    });
                    // Each update template changes one property of the channel chosen by {id}.
                    channel.put("UPDATE", new String[] {
                        "conversations.setTopic?channel={id}&topic={topic}",
                        "conversations.setPurpose?channel={id}&purpose={purpose}",
                        "conversations.rename?channel={id}&name={name}"
                    });
                    // Goes into the local table, not the static field, which is still null until
                    // the final assignment.
                    methodTemplates.put("channels", channel);

                    // messages SELECT uses {channelid} for history and {searchterm} for search.
                    // INSERT and UPDATE templates have no query string, so they carry no
                    // placeholders.
                    Hashtable<String, String[]> message = new Hashtable<String, String[]>();
                    message.put("SELECT", new String[] {
                        "conversations.history?channel={channelid}",
                        "search.messages?query={searchterm}"
                    });
                    message.put("INSERT", new String[] {
                        "chat.postMessage"
                    });
                    message.put("UPDATE", new String[] {
                        "chat.update"
                    });
                    // The message id fills Slack's ts parameter.
                    message.put("DELETE", new String[] {
                        "chat.delete?channel={channelid}&ts={id}"
                    });
                    methodTemplates.put("messages", message);

                    // Files are listed, read one at a time by {id}, or found by {searchterm}. Only
                    // DELETE is given besides SELECT.
                    Hashtable<String, String[]> file = new Hashtable<String, String[]>();
                    file.put("SELECT", new String[] {
                        "files.list",
                        "files.info?file={id}",
                        "search.files?query={searchterm}"
                    });
                    file.put("DELETE", new String[] {
                        "files.delete?file={id}"
                    });
                    methodTemplates.put("files", file);

                    // Pins use {channelid}. DELETE passes the pinned item's {id} as timestamp.
                    Hashtable<String, String[]> pin = new Hashtable<String, String[]>();
                    pin.put("SELECT", new String[] {
                        "pins.list?channel={channelid}"
                    });
                    pin.put("INSERT", new String[] {
                        "pins.add"
                    });
                    pin.put("DELETE", new String[] {
                        "pins.remove?channel={channelid}&timestamp={id}"
                    });
                    methodTemplates.put("pins", pin);

                    // usergroups.users.update takes a list of users in {userids} for the group
                    // {id}.
                    Hashtable<String, String[]> userGroup = new Hashtable<String, String[]>();
                    userGroup.put("SELECT", new String[] {
                        "usergroups.list"
                    });
                    userGroup.put("INSERT", new String[] {
                        "usergroups.create?name={name}"
                    });
                    userGroup.put("UPDATE", new String[] {
                        "usergroups.update?usergroup={id}",
                        "usergroups.users.update?usergroup={id}&users={userids}"
                    });
                    methodTemplates.put("usergroups", userGroup);

                    // Reminders are read by {id}. Completing a reminder is its UPDATE.
                    Hashtable<String, String[]> reminder = new Hashtable<String, String[]>();
                    reminder.put("SELECT", new String[] {
                        "reminders.list",
                        "reminders.info?reminder={id}"
                    });
                    reminder.put("INSERT", new String[] {
                        "reminders.add"
                    });
                    reminder.put("UPDATE", new String[] {
                        "reminders.complete?reminder={id}"
                    });
                    reminder.put("DELETE", new String[] {
                        "reminders.delete?reminder={id}"
                    });
                    methodTemplates.put("reminders", reminder);

                    // A user can be looked up by {id} or by {profileemail}. UPDATE writes the
                    // whole {profile}, the same template as userprofile below.
                    Hashtable<String, String[]> user = new Hashtable<String, String[]>();
                    user.put("SELECT", new String[] {
                        "users.list",
                        "users.info?user={id}",
                        "users.lookupByEmail?email={profileemail}"
                    });
                    user.put("UPDATE", new String[] {
                        "users.profile.set?profile={profile}"
                    });
                    methodTemplates.put("users", user);

                    // Threads share chat.postMessage, chat.update and chat.delete with messages.
                    // They are stored under "messagereplies", not "threads".
                    Hashtable<String, String[]> thread = new Hashtable<String, String[]>();
                    // The two SELECT templates differ only in which placeholder fills ts:
                    // {parentmessageid} or the row's {id}.
                    thread.put("SELECT", new String[] {
                        "conversations.replies?channel={channelid}&ts={parentmessageid}",
                        "conversations.replies?channel={channelid}&ts={id}"
                    });
                    thread.put("INSERT", new String[] {
                        "chat.postMessage"
                    });
                    thread.put("UPDATE", new String[] {
                        "chat.update"
                    });
                    thread.put("DELETE", new String[] {
                        "chat.delete?channel={channelid}&ts={id}"
                    });
                    methodTemplates.put("messagereplies", thread);

                    // The four SELECT templates cover every mix of the {user} and {team} filters.
                    // These templates use {team}, not the {teamid} used elsewhere.
                    Hashtable<String, String[]> reaction = new Hashtable<String, String[]>();
                    reaction.put("SELECT", new String[] {
                        "reactions.list",
                        "reactions.list?user={user}",
                        "reactions.list?team_id={team}",
                        "reactions.list?user={user}&team_id={team}"
                    });
                    reaction.put("INSERT", new String[] {
                        "reactions.add"
                    });
                    // Removing a reaction needs its {name}, the {channelid}, and the item's {id}
                    // as timestamp.
                    reaction.put("DELETE", new String[] {
                        "reactions.remove?name={name}&channel={channelid}&timestamp={id}"
                    });
                    methodTemplates.put("reactions", reaction);

                    // A call is read by {id}. calls.add lists title, desktop_app_join_url and
                    // external_display_id as extra parameters in initParams.
                    Hashtable<String, String[]> calls = new Hashtable<String, String[]>();
                    calls.put("SELECT", new String[] {
                        "calls.info?id={id}"
                    });
                    calls.put("INSERT", new String[] {
                        "calls.add"
                    });
                    calls.put("UPDATE", new String[] {
                        "calls.update"
                    });
                    methodTemplates.put("calls", calls);

                    // team.info takes no placeholder. team and domain are listed for it in
                    // initParams.
                    Hashtable<String, String[]> team = new Hashtable<String, String[]>();
                    team.put("SELECT", new String[] {
                        "team.info"
                    });
                    methodTemplates.put("team", team);

                    // dnd.info has no placeholder; user and team_id are listed for it in
                    // initParams.
                    Hashtable<String, String[]> dndUsers = new Hashtable<String, String[]>();
                    dndUsers.put("SELECT", new String[] {
                        "dnd.info"
                    });
                    methodTemplates.put("dnd", dndUsers);

                    // The key "teaminfo" maps to dnd.teamInfo, not team.info; team.info is under
                    // "team".
                    Hashtable<String, String[]> dndUsersAll = new Hashtable<String, String[]>();
                    dndUsersAll.put("SELECT", new String[] {
                        "dnd.teamInfo"
                    });
                    methodTemplates.put("teaminfo", dndUsersAll);

                    // A second template narrows billable info to one {userid}.
                    Hashtable<String, String[]> billableInfo = new Hashtable<String, String[]>();
                    billableInfo.put("SELECT", new String[] {
                        "team.billableInfo",
                        "team.billableInfo?user={userid}"
                    });
                    methodTemplates.put("teambillableinfo", billableInfo);

                    // As with reactions, the four SELECT templates cover each mix of the channel
                    // and team filters.
                    Hashtable<String, String[]> scheduledmessages = new Hashtable<String, String[]>();
                    scheduledmessages.put("SELECT", new String[] {
                        "chat.scheduledMessages.list",
                        "chat.scheduledMessages.list?channel={channelid}",
                        "chat.scheduledMessages.list?team_id={teamid}",
                        "chat.scheduledMessages.list?channel={channelid}&team_id={teamid}"
                    });
                    // The scheduled message id fills scheduled_message_id and must be paired with
                    // its {channelid}.
                    scheduledmessages.put("DELETE", new String[] {
                        "chat.deleteScheduledMessage?channel={channelid}&scheduled_message_id={id}"
                    });
                    methodTemplates.put("scheduledmessages", scheduledmessages);

                    // userprofile reads with users.profile.get and writes with the same
                    // users.profile.set template as users.
                    Hashtable<String, String[]> userprofile = new Hashtable<String, String[]>();
                    userprofile.put("SELECT", new String[] {
                        "users.profile.get"
                    });
                    userprofile.put("UPDATE", new String[] {
                        "users.profile.set?profile={profile}"
                    });
                    methodTemplates.put("userprofile", userprofile);

                    // Shares team.profile.get with teamprofilesections. resolvePath returns
                    // "/json/profile/fields" for this entity.
                    Hashtable<String, String[]> teamprofilefields = new Hashtable<String, String[]>();
                    teamprofilefields.put("SELECT", new String[] {
                       "team.profile.get"
                    });
                    methodTemplates.put("teamprofilefields", teamprofilefields);

                    // Same method as teamprofilefields. Only resolvePath's entity test gives it a
                    // different path.
                    Hashtable<String, String[]> teamprofilesections = new Hashtable<String, String[]>();
                    teamprofilesections.put("SELECT", new String[] {
                       "team.profile.get"
                    });
                    methodTemplates.put("teamprofilesections", teamprofilesections);

                    // Members are listed per {channelid}. DELETE removes the member in {memberid}
                    // from that channel.
                    Hashtable<String, String[]> members = new Hashtable<String, String[]>();
                    members.put("SELECT", new String[] {
                        "conversations.members?channel={channelid}"
                    });
                    members.put("DELETE", new String[] {
                        "conversations.kick?channel={channelid}&user={memberid}"
                    });
                    methodTemplates.put("conversationmembers", members);

                    // No placeholder. The user passed to users.getPresence is listed in
                    // initParams.
                    Hashtable<String, String[]> presence = new Hashtable<String, String[]>();
                    presence.put("SELECT", new String[] {
                       "users.getPresence"
                    });
                    methodTemplates.put("userspresence", presence);

                    // Access logs are always scoped to {teamid}.
                    Hashtable<String, String[]> teamacclogs = new Hashtable<String, String[]>();
                    teamacclogs.put("SELECT", new String[] {
                       "team.accessLogs?team_id={teamid}"
                    });
                    methodTemplates.put("teamaccesslogs", teamacclogs);

                    // Bookmarks use the parameter name channel_id, not channel.
                    Hashtable<String, String[]> bookmarks = new Hashtable<String, String[]>();
                    bookmarks.put("SELECT", new String[] {
                        "bookmarks.list?channel_id={channelid}"
                    });
                    bookmarks.put("INSERT", new String[] {
                        "bookmarks.add"
                    });
                    bookmarks.put("UPDATE", new String[] {
                        "bookmarks.edit"
                    });
                    bookmarks.put("DELETE", new String[] {
                        "bookmarks.remove?channel_id={channelid}&bookmark_id={id}"
                    });
                    methodTemplates.put("bookmarks", bookmarks);

                    // Slack lists are read and deleted through the files methods. The list query
                    // filters files.list with types=lists. Only create and update use slackLists
                    // methods.
                    Hashtable<String, String[]> slackLists = new Hashtable<String, String[]>();
                    slackLists.put("SELECT", new String[] {
                        "files.list?types=lists",
                        "files.info?file={id}"
                    });
                    slackLists.put("INSERT", new String[] {
                        "slackLists.create"
                    });
                    slackLists.put("UPDATE", new String[] {
                        "slackLists.update"
                    });
                    slackLists.put("DELETE", new String[] {
                        "files.delete?file={id}"
                    });
                    methodTemplates.put("slacklists", slackLists);

                    // Every list-item template except INSERT and UPDATE needs the parent {listid}.
                    // Single items also need {id}.
                    Hashtable<String, String[]> slackListItems = new Hashtable<String, String[]>();
                    slackListItems.put("SELECT", new String[] {
                        "slackLists.items.list?list_id={listid}",
                        "slackLists.items.info?list_id={listid}&id={id}"
                    });
                    slackListItems.put("INSERT", new String[] {
                        "slackLists.items.create"
                    });
                    slackListItems.put("UPDATE", new String[] {
                        "slackLists.items.update"
                    });
                    slackListItems.put("DELETE", new String[] {
                        "slackLists.items.delete?list_id={listid}&id={id}"
                    });
                    methodTemplates.put("slacklistitems", slackListItems);

                    // The SELECT template passes {channelid} as channel_ids. The other three
                    // templates carry no placeholders.
                    Hashtable<String, String[]> featuredWorkflows = new Hashtable<String, String[]>();
                    featuredWorkflows.put("SELECT", new String[] {
                        "workflows.featured.list?channel_ids={channelid}"
                    });
                    featuredWorkflows.put("INSERT", new String[] {
                        "workflows.featured.add"
                    });
                    featuredWorkflows.put("UPDATE", new String[] {
                        "workflows.featured.set"
                    });
                    featuredWorkflows.put("DELETE", new String[] {
                        "workflows.featured.remove"
                    });
                    methodTemplates.put("featuredworkflows", featuredWorkflows);

                    // The last three entities each have a single SELECT template with no
                    // placeholder.
                    Hashtable<String, String[]> prefs = new Hashtable<String, String[]>();
                    prefs.put("SELECT", new String[] {
                       "team.preferences.list"
                    });
                    methodTemplates.put("teampreferences", prefs);

                    Hashtable<String, String[]> integrationLogs = new Hashtable<String, String[]>();
                    integrationLogs.put("SELECT", new String[] {
                       "team.integrationLogs"
                    });
                    methodTemplates.put("teamintegrationlogs", integrationLogs);

                    Hashtable<String, String[]> externalTeams = new Hashtable<String, String[]>();
                    externalTeams.put("SELECT", new String[] {
                       "team.externalTeams.list"
                    });
                    methodTemplates.put("externalteams", externalTeams);
                    // Publishing through the volatile field comes last, so no reader sees a table
                    // that is only partly filled.
                    SlackApiRoutes.methodTemplates = methodTemplates;
                }
            }
        }

    }

    /**
     * Replaces methodPaths with a new table on every call. It is called only from initTemplates,
     * under the lock.
     */
    private static void initPaths() {
        methodPaths = new Hashtable<String, String>();

        // Several methods share one path. conversations.info, conversations.create and
        // conversations.setPurpose all map to "/json/channel".
        methodPaths.put("conversations.list", "/json/channels");
        methodPaths.put("conversations.info", "/json/channel");
        methodPaths.put("conversations.create", "/json/channel");
        methodPaths.put("conversations.setPurpose", "/json/channel");
        // Search results are one level deeper than plain lists: "/json/messages/matches" against
        // "/json/messages".
        methodPaths.put("search.messages", "/json/messages/matches");
        methodPaths.put("conversations.history", "/json/messages");
        methodPaths.put("chat.postMessage", "/json");
        methodPaths.put("files.list", "/json/files");
        methodPaths.put("files.info", "/json/file");
        methodPaths.put("search.files", "/json/files/matches");
        methodPaths.put("pins.list", "/json/items");
        methodPaths.put("usergroups.list", "/json/usergroups");
        methodPaths.put("usergroups.users.list", "/json/users");
        methodPaths.put("usergroups.create", "/json/usergroup");
        methodPaths.put("usergroups.disable", "/json/usergroup");
        methodPaths.put("usergroups.enable", "/json/usergroup");
        methodPaths.put("usergroups.users.update", "/json/usergroup");
        methodPaths.put("usergroups.update", "/json/usergroup");
        methodPaths.put("reminders.list", "/json/reminders");
        methodPaths.put("reminders.info", "/json/reminder");
        methodPaths.put("reminders.add", "/json/reminder");
        methodPaths.put("users.list", "/json/members");
        methodPaths.put("users.info", "/json/user");
        methodPaths.put("users.lookupByEmail", "/json/user");
        methodPaths.put("users.profile.set", "/json/profile");
        // Thread replies share history's path, "/json/messages".
        methodPaths.put("conversations.replies", "/json/messages");
        methodPaths.put("calls.info", "/json/call");
        methodPaths.put("reactions.list", "/json/items");

        // A path of "/json" names no key below the root, as for dnd.info and
        // conversations.members.
        methodPaths.put("dnd.info", "/json");
        methodPaths.put("team.info", "/json/team");
        methodPaths.put("dnd.teamInfo", "/json/users");
        methodPaths.put("team.billableInfo", "/json/billable_info");
        methodPaths.put("chat.scheduledMessages.list", "/json/scheduled_messages");
        // users.profile.get uses "/json/profile". Team profile sections do not come from this
        // table; resolvePath handles them.
        methodPaths.put("team.profile.get", "/json/profile/fields");
        methodPaths.put("users.profile.get", "/json/profile");
        methodPaths.put("conversations.members", "/json");
        methodPaths.put("users.conversations", "/json/channels");
        methodPaths.put("users.getPresence", "/json");
        methodPaths.put("team.accessLogs", "/json/logins");

        methodPaths.put("bookmarks.list", "/json/bookmarks");

        // This path is used only when initTemplates picks the admin search for channels.
        methodPaths.put("admin.conversations.search", "/json/conversations");

        methodPaths.put("slackLists.create", "/json");
        methodPaths.put("slackLists.update", "/json");

        methodPaths.put("slackLists.items.list", "/json/items");
        methodPaths.put("slackLists.items.info", "/json/record");
        methodPaths.put("slackLists.items.create", "/json/item");
        methodPaths.put("slackLists.items.update", "/json");
        methodPaths.put("slackLists.items.delete", "/json");

        methodPaths.put("workflows.featured.list", "/json/featured_workflows");
        methodPaths.put("workflows.featured.add", "/json");
        methodPaths.put("workflows.featured.set", "/json");
        methodPaths.put("workflows.featured.remove", "/json");

        methodPaths.put("team.preferences.list", "/json");

        methodPaths.put("team.integrationLogs", "/json/logs");
        methodPaths.put("team.externalTeams.list", "/json/organizations");
    }

    /**
     * Replaces methodParams with a new table. The lists are stored by reference, not copied per
     * key.
     */
    private static void initParams() {
        methodParams = new Hashtable<String, ArrayList<String>>();

        ArrayList<String> cParams = new ArrayList<String>();
        cParams.add("types");
        cParams.add("exclude_archived");
        cParams.add("team_id");
        // conversations.list and users.conversations share this one list object.
        methodParams.put("conversations.list", cParams);
        methodParams.put("users.conversations", cParams);

        ArrayList<String> ccParams = new ArrayList<String>();
        ccParams.add("is_private");
        methodParams.put("conversations.create", ccParams);

        ArrayList<String> mParams = new ArrayList<String>();
        // ts is the only extra parameter listed for posting a message.
        mParams.add("ts");
        methodParams.put("chat.postMessage", mParams);

        // Extra filters for files.list: time range, types, user and channel.
        ArrayList<String> fParams = new ArrayList<String>();
        fParams.add("ts_from");
        fParams.add("ts_to");
        fParams.add("types");
        fParams.add("user");
        fParams.add("channel");
        methodParams.put("files.list", fParams);

        ArrayList<String> ugParams = new ArrayList<String>();
        ugParams.add("include_disabled");
        methodParams.put("usergroups.list", ugParams);
        methodParams.put("usergroups.users.list", ugParams);

        ArrayList<String> ugcParams = new ArrayList<String>();
        ugcParams.add("channels");
        ugcParams.add("description");
        ugcParams.add("handle");
        methodParams.put("usergroups.create", ugcParams);
        ugcParams.add("name");
        methodParams.put("usergroups.update", ugcParams);
        ugcParams.add("user");
        methodParams.put("users.profile.set", ugcParams);

        ArrayList<String> reminderAddParams = new ArrayList<String>();
        reminderAddParams.add("user");
        methodParams.put("reminders.add", reminderAddParams);

        ArrayList<String> reParams = new ArrayList<String>();
        reParams.add("team");
        reParams.add("user");
        methodParams.put("reactions.list", reParams);

        ArrayList<String> calParams = new ArrayList<String>();
        calParams.add("title");
        calParams.add("desktop_app_join_url");
        calParams.add("external_display_id");
        methodParams.put("calls.add", calParams);

        ArrayList<String> rParams = new ArrayList<String>();
        rParams.add("oldest");
        rParams.add("latest");
        // History and replies share one list with the oldest and latest bounds.
        methodParams.put("conversations.history", rParams);
        methodParams.put("conversations.replies", rParams);

        ArrayList<String> dParams = new ArrayList<String>();
        dParams.add("user");
        dParams.add("team_id");
        methodParams.put("dnd.info", dParams);

        // dnd.teamInfo takes a users parameter, while dnd.info takes user.
        ArrayList<String> tParams = new ArrayList<String>();
        tParams.add("users");
        tParams.add("team_id");
        methodParams.put("dnd.teamInfo", tParams);

        ArrayList<String> tbParams = new ArrayList<String>();
        tbParams.add("user");
        tbParams.add("team_id");
        methodParams.put("team.billableInfo", tbParams);

        // Scheduled-message listing combines time bounds with the team and channel filters.
        ArrayList<String> smParams = new ArrayList<String>();
        smParams.add("oldest");
        smParams.add("latest");
        smParams.add("team_id");
        smParams.add("channel");
        methodParams.put("chat.scheduledMessages.list", smParams);

        ArrayList<String> teamParams = new ArrayList<String>();
        teamParams.add("team");
        teamParams.add("domain");
        methodParams.put("team.info", teamParams);
        teamParams.add("visibility");
        methodParams.put("team.profile.get", teamParams);

        ArrayList<String> uParams = new ArrayList<String>();
        uParams.add("user");
        uParams.add("include_labels");
        methodParams.put("users.profile.get", uParams);

        ArrayList<String> smsParams = new ArrayList<String>();
        smsParams.add("as_user");
        methodParams.put("chat.deleteScheduledMessage", smsParams);

        ArrayList<String> bookmarkEditParams = new ArrayList<String>();
        bookmarkEditParams.add("title");
        bookmarkEditParams.add("emoji");
        bookmarkEditParams.add("link");
        methodParams.put("bookmarks.edit", bookmarkEditParams);

        ArrayList<String> bParams = new ArrayList<String>();
        bParams.add("access_level");
        bParams.add("emoji");
        bParams.add("entity_id");
        bParams.add("parent_id");
        methodParams.put("bookmarks.add", bParams);

        ArrayList<String> bookmarkRemoveParams = new ArrayList<String>();
        bookmarkRemoveParams.add("quip_section_id");
        methodParams.put("bookmarks.remove", bookmarkRemoveParams);

        // The search query for the admin conversation search is listed here, not placed in its
        // template.
        ArrayList<String> conversationSearchParams = new ArrayList<String>();
        conversationSearchParams.add("search_channel_types");
        conversationSearchParams.add("query");
        methodParams.put("admin.conversations.search", conversationSearchParams);

        ArrayList<String> listCreateParams = new ArrayList<String>();
        listCreateParams.add("description_blocks");
        listCreateParams.add("schema");
        listCreateParams.add("copy_from_list_id");
        listCreateParams.add("include_copied_list_records");
        listCreateParams.add("todo_mode");
        methodParams.put("slackLists.create", listCreateParams);

        ArrayList<String> listUpdateParams = new ArrayList<String>();
        listUpdateParams.add("description_blocks");
        listUpdateParams.add("todo_mode");
        methodParams.put("slackLists.update", listUpdateParams);

        ArrayList<String> listItemsParams = new ArrayList<String>();
        listItemsParams.add("archived");
        methodParams.put("slackLists.items.list", listItemsParams);

        ArrayList<String> listItemInfoParams = new ArrayList<String>();
        listItemInfoParams.add("include_is_subscribed");
        methodParams.put("slackLists.items.info", listItemInfoParams);

        ArrayList<String> listItemCreateParams = new ArrayList<String>();
        listItemCreateParams.add("parent_item_id");
        listItemCreateParams.add("duplicated_item_id");
        methodParams.put("slackLists.items.create", listItemCreateParams);

        // Removing a featured workflow takes both channel_id and trigger_ids, because its template
        // has no placeholders.
        ArrayList<String> featuredRemoveParams = new ArrayList<String>();
        featuredRemoveParams.add("channel_id");
        featuredRemoveParams.add("trigger_ids");
        methodParams.put("workflows.featured.remove", featuredRemoveParams);

        ArrayList<String> integrationLogsParams = new ArrayList<String>();
        integrationLogsParams.add("app_id");
        integrationLogsParams.add("change_type");
        integrationLogsParams.add("service_id");
        integrationLogsParams.add("team_id");
        integrationLogsParams.add("user");
        methodParams.put("team.integrationLogs", integrationLogsParams);

        ArrayList<String> externalTeamsParams = new ArrayList<String>();
        externalTeamsParams.add("connection_status_filter");
        externalTeamsParams.add("slack_connect_pref_filter");
        externalTeamsParams.add("workspace_filter");
        methodParams.put("team.externalTeams.list", externalTeamsParams);

        // users.getPresence gets its user only through this list.
        ArrayList<String> presenceParams = new ArrayList<String>();
        presenceParams.add("user");
        methodParams.put("users.getPresence", presenceParams);

    }

    /**
     * Every path ends by throwing. statusCode is not read. responseEntity must be non-null,
     * because indexOf is called on it first.
     */
    public static void rethrowApiError(String responseEntity, int statusCode,
            Exception e) throws ProcessingException {

        //re search only for "error"  string
        String errorCode = "";
        // Only the text after the "error" key is taken, read up to the next comma or closing
        // brace. For {"ok":false,"error":"not_found"} this gives "\"not_found\"" with its quotes. A
        // body without that key falls back to the exception message.
        int errorKeyIndex = responseEntity.indexOf("\"error\":");
        // Takes the first "error" key only; a later one is ignored.
        if (errorKeyIndex > -1) {
            // The value can end at the next closing brace after the key.
            int valueEnd = responseEntity.indexOf('}', errorKeyIndex);
            int comma = responseEntity.indexOf(',', errorKeyIndex);
            // It can also end at an earlier comma. For {"error":"x","ok":false} the comma comes
            // before the brace and ends the value. For {"ok":false,"error":"x"} there is no comma
            // after the key, so the brace ends it.
            if (comma > -1 && (valueEnd == -1 || comma < valueEnd))
                valueEnd = comma;
            // If neither a comma nor a brace follows the key, errorCode stays empty.
            if (valueEnd > -1) {
                errorCode = responseEntity.substring("\"error\":".length() +
                        errorKeyIndex, valueEnd);
            }
        } else {
            // The exception's message is used only when the body has no "error" key at all.
            errorCode = PropertyUtils.getMessage(e);
        }

        // The original exception goes into the thrown error along with the extracted code.
        throw ErrorFactory.create(e, new ErrorDetail(errorCode));
    }


    /**
     * Each call builds a new table and replaces archivePaths. No lock or null check is used,
     * unlike initTemplates.
     */
    public static void initArchivePaths() throws ProcessingException {
            // Filled before it is published, so a reader never sees an empty table.
            Hashtable<String, String> paths = new Hashtable<String, String>();
            // Channel links take one value, in {0}.
            paths.put("channels", "archives/{0}");
            // Message links take two values, with a literal "p" before {1}.
            paths.put("messages", "archives/{0}/p{1}");
            archivePaths = paths;
    }

}
