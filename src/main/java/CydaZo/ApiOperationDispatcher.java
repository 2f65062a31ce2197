/*
 * Runs one named procedure-style operation by picking a handler class from the request's
 * operationName and handing it the shared parameters. dispatch first calls initialize(context),
 * then reads the connection and operation name from the request, has the connection check the
 * operation against the constraint type, and marks the parameters as a stored-procedure call
 * before any handler runs. Names are compared case-insensitively. Each match runs one handler
 * through context.run with the same parameters object, and a name that matches none of the listed
 * operations runs nothing and returns normally.
 */
package CydaZo;

public class ApiOperationDispatcher extends ProcedureAction
  implements Action
{
  @Override
  public String getName()
  {
    // The name reported for this action is an empty string, not one of the operation names handled
    // below.
    return "";
  }

  @Override
  public void dispatch(ActionContext context)
    throws ProcessingException
  {
    // Called before this.request or this.parameters is touched; every later step in dispatch reads
    // them.
    initialize(context);
    // The connection object is cast to SlackConnection, so a non-null object of any other type
    // throws ClassCastException here.
    SlackConnection connection = (SlackConnection)this.request.getObject("connection");
    String operation = this.request.getString("operationName");
    // The support check runs once, before a handler is picked, on the raw constraintType and
    // operationName strings.
    connection.checkSupported(this.request.getString("constraintType"), operation);
    // Set on the shared parameters before dispatch, so every handler below receives
    // IsStoredProcedure=true.
    this.parameters.set("IsStoredProcedure", "true");

    // The three OAuth operations come first, and their branches leave the method through the
    // if-else chain rather than a return.
    if (PropertyUtils.equalsIgnoreCase(operation, "GetOAuthAccessToken")) {
      context.run(new SlackOAuthHandler(), this.parameters, null);
    }
    else if (PropertyUtils.equalsIgnoreCase(operation, "GetOAuthAuthorizationURL")) {
      context.run(new OAuthAuthorizationUrlOperation(), this.parameters, null);
    }
    else if (PropertyUtils.equalsIgnoreCase(operation, "RefreshOAuthAccessToken")) {
      context.run(new RefreshOAuthTokenOperation(), this.parameters, null);
    }
    else
    {
      // From here on, each match runs its handler and returns at once, so at most one handler runs
      // per call.
      if (PropertyUtils.equalsIgnoreCase(operation, "InviteUser")) {
        context.run(new InviteUserOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "CloseChannel")) {
        context.run(new CloseChannelOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "JoinChannel")) {
        context.run(new JoinChannelOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "JoinMultipleChannels")) {
        context.run(new JoinMultipleChannelsOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "LeaveChannel")) {
        context.run(new LeaveChannelOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "OpenChannel")) {
        context.run(new ConversationOpener(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "DownloadFile")) {
        context.run(new DownloadFileOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "UploadFile")) {
        context.run(new SlackFileUpload(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "AddOrRemoveProfilePhoto")) {
        context.run(new ProfilePhotoOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "EnableDisableUserGroup")) {
        context.run(new UserGroupToggleOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "EndDnd")) {
        context.run(new EndDndOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "EndSnooze")) {
        context.run(new EndSnoozeOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "SetSnooze")) {
        context.run(new SetSnoozeOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "SendScheduleMessage")) {
        context.run(new ScheduleMessageOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "EndCall")) {
        context.run(new EndCallOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "ShareMeMessage")) {
        context.run(new ShareMeMessageOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "GetPermaLink")) {
        context.run(new PermalinkOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "SendEphemeralMessage")) {
        context.run(new EphemeralMessageOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "GetTeamBillingInfo")) {
        context.run(new TeamBillingInfoOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "SetReadCursor")) {
        context.run(new SetReadCursorOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "SetListAccess")) {
        context.run(new SetListAccessOperation(), this.parameters, null);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "RevokeListAccess")) {
        context.run(new RevokeListAccessOperation(), this.parameters, null);
        return;
      }
      // DownloadList is the last candidate. An operationName that matches nothing falls out here
      // without running a handler or raising an error.
      if (PropertyUtils.equalsIgnoreCase(operation, "DownloadList"))
        context.run(new SlackListDownloadAction(), this.parameters, null);
    }
  }
}
