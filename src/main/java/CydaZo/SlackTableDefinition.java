/*
 * Supplies extra join clauses for a messaging-workspace data source, chosen by the table being
 * queried and by which columns the query's filter already constrains. getJoins tests the table
 * names in a fixed order and takes at most one branch. Each branch yields either a bare WHERE
 * clause or a TableJoin from a column to another table's column. Several branches add nothing when
 * the filter already constrains that column.
 */
package CydaZo;

import java.util.ArrayList;
import java.util.List;

public class SlackTableDefinition extends BaseTableDefinition {
   /**
    * Pattern for one comparison: column, operator symbol and single-quoted value. Example:
    * CreatedTime, > and x give " CreatedTime > 'x' ".
    */
   private String clauseFormat = " {0} {1} '{2}' ";

   public SlackTableDefinition(SchemaContext connection, ConnectionConfig config) {
      super(connection, config);
   }

   @Override
   public ArrayList<TableJoin> getJoins(String fromTableName) throws ProcessingException {
      ArrayList<TableJoin> joins = new ArrayList<TableJoin>();
      String channelType = this.config.getProperty("ChannelType");
      boolean searchOption = PropertyUtils.asBoolean(this.config.getProperty("UseSearch"), false);
      // UseSearch defaults to false; when it is on, the channels table gets no join here.
      if (fromTableName.equalsIgnoreCase("channels") && !searchOption) {
         String where = "";
         // ChannelType adds a flag filter unless the query already filters that flag; a join with
         // an empty WHERE is added even when no type applies.
         if (PropertyUtils.equalsIgnoreCase(channelType, "private") && !this.filter.contains("isprivate")) {
            where = "WHERE IsPrivate = true";
         }
         else if (PropertyUtils.equalsIgnoreCase(channelType, "public") && !this.filter.contains("ispublic")) {
            where = "WHERE IsPublic = true";
         }
         else if (PropertyUtils.equalsIgnoreCase(channelType, "im") && !this.filter.contains("isdirectmessage")) {
            where = "WHERE IsDirectMessage = true";
         }
         else if (PropertyUtils.equalsIgnoreCase(channelType, "mpim") && !this.filter.contains("ismultipartydirectmessage")) {
            where = "WHERE IsMultipartyDirectMessage = true";
         }
         joins.add(new TableJoin(null, null, null, where));
      }
      else if (fromTableName.equalsIgnoreCase("MessageReplies")) {
         setTableOption("messagereplies", 2);

         StringBuilder whereClause = new StringBuilder();
         TimeFilter parentTimeFilter = null;
         // A parent created-time filter is carried into the Messages subquery below.
         if (this.filter.contains("parentcreatedtime")) {
            parentTimeFilter = this.filter.get("parentcreatedtime");
         }
         // Filtering on both channelid and parentmessageid, without id, matches no branch, so only
         // the table option is set.
         if (this.filter.contains("channelid") && this.filter.contains("id")) {
            //nothing to do
         }
         else if (!this.filter.contains("channelid") && !this.filter.contains("parentmessageid")) {
            // Without channel or parent filters, replies are limited to the (ChannelId, Id) pairs
            // of Messages. Channels are joined as well, restricted to IsMember when ChannelType is
            // private or public.
            whereClause.append("Where (ChannelId, ParentMessageId) IN (Select ChannelId, Id FROM Messages");
            if (parentTimeFilter != null) {
               whereClause.append(" WHERE")
                     .append(PropertyUtils.format(this.clauseFormat, new String[] { "CreatedTime", BinaryComparison.toSymbol(parentTimeFilter.getOperator()), escapeLiteral(parentTimeFilter.getValue()) }));
            }
            whereClause.append(")");
            if (PropertyUtils.equalsIgnoreCase(channelType, "private") || PropertyUtils.equalsIgnoreCase(channelType, "public")) {
               joins.add(new BaseTableDefinition.TableJoin("ChannelId", "Channels", "Id", "Where IsMember=true"));
            }
            else {
               joins.add(new BaseTableDefinition.TableJoin("ChannelId", "Channels", "Id"));
            }
            joins.add(new BaseTableDefinition.TableJoin("ParentMessageId", null, "ParentMessageId", whereClause.toString()));
         }
         else if (this.filter.contains("channelid") && !this.filter.contains("parentmessageid")) {
            whereClause.append("WHERE (ChannelId, ParentMessageId) IN (SELECT ChannelId, Id FROM Messages WHERE ChannelId ");
            // An IN filter lists every quoted channel value; any other operator is written as
            // equality with the single value.
            if (this.filter.get("channelid").getOperator() == ComparisonOperator.IN) {
               whereClause.append("IN (").append(joinQuoted(this.filter.get("channelid").getValues())).append(")");
            }
            else {
               whereClause.append("= '").append(escapeLiteral(this.filter.get("channelid").getValue())).append("'");
            }
            if (parentTimeFilter != null) {
               whereClause.append(" AND").append(PropertyUtils.format(this.clauseFormat, new String[] { "CreatedTime", BinaryComparison.toSymbol(parentTimeFilter.getOperator()), escapeLiteral(parentTimeFilter.getValue()) }));
            }
            whereClause.append(")");
            joins.add(new BaseTableDefinition.TableJoin("ParentMessageId", null, "ParentMessageId", whereClause.toString()));
         }
         else if (!this.filter.contains("channelid") && this.filter.contains("parentmessageid")) {
            // With only a parent filter, ChannelId is drawn from the channels where IsMember is
            // true.
            joins.add(new TableJoin("ChannelId", null, "ChannelId", "Where ChannelId IN (Select Id from Channels where IsMember=true)"));
         }
      }
      else if (fromTableName.equalsIgnoreCase("messages") && !this.filter.contains("searchterm") && !this.filter.contains("channelid")) {
         // bot tokens are limited to member channels and direct messages
         if (isBotToken()) 
            joins.add(new TableJoin("ChannelId", "Channels", "Id", "Where IsMember=true OR IsDirectMessage=true OR IsMultipartyDirectMessage=true")); 
         else
            joins.add(new TableJoin("ChannelId", "Channels", "Id"));
      }
      else if (PropertyUtils.equalsIgnoreCase(fromTableName, "teaminfo") && !this.filter.contains("user")) {
         joins.add(new TableJoin("User", "Users", "Id"));
      }
      else if (PropertyUtils.equalsIgnoreCase(fromTableName, "conversationmembers") && !this.filter.contains("channelid")) {
         joins.add(new TableJoin("ChannelId", "Channels", "Id"));
      }
      else if (PropertyUtils.equalsIgnoreCase(fromTableName, "teamaccesslogs") && !this.filter.contains("teamid")) {
         joins.add(new TableJoin("TeamId", "Team", "Id"));
      }
      else if (PropertyUtils.equalsIgnoreCase(fromTableName, "bookmarks") && !this.filter.contains("channelid")) {
         joins.add(new TableJoin("ChannelId", "Channels", "Id"));
      }

      return joins;
   }

   /**
    * Quotes and escapes each value with a trailing comma, then drops the last comma. Example: a
    * and b'c give 'a','b''c'.
    */
   private String joinQuoted(List<String> values) {
      StringBuilder result = new StringBuilder();
      for (String val : values) {
         result.append("'").append(escapeLiteral(val)).append("',");
      }
      result.setLength(result.length() - 1);
      return result.toString();
   }

   /**
    * Doubles each single quote so the value can sit inside a quoted literal; null stays null.
    */
   private static String escapeLiteral(String value) {
      return value == null ? null : value.replace("'", "''");
   }

   @Override
   public boolean supportsOperator(ComparisonOperator op) {
      // Only these six comparison operators are accepted; any other returns false.
      return op == ComparisonOperator.EQUAL || op == ComparisonOperator.IN || op == ComparisonOperator.BIGGER || op == ComparisonOperator.BIGGER_EQUAL
            || op == ComparisonOperator.SMALLER_EQUAL || op == ComparisonOperator.SMALLER;
   }

   private boolean isBotToken() {
      // A UserToken or OAuthAccessToken starting with "xoxb" counts as a bot token.
      return PropertyUtils.startsWith(config.getProperty("UserToken"), "xoxb", true) || PropertyUtils.startsWith(config.getProperty("OAuthAccessToken"), "xoxb", true);
   }
}
