package CydaZo;

public class ApiOperationDispatcher extends ProcedureAction
  implements Action
{
  @Override
  public String getName()
  {
    // An empty name means this dispatcher is selected by operation name rather than by its own
    // name.
    return "";
  }

  @Override
  public void dispatch(ActionContext context)
    throws ProcessingException
  {
    // Support is checked before any dispatch, so unsupported operations fail before their handler
    // runs.
    initialize(context);
    Connection2 connection = (Connection2)this.request.getObject("connection");
    String operation = this.request.getString("operationName");
    connection.checkSupported(this.request.getString("constraintType"), operation);
    // Every operation below runs with IsStoredProcedure set.
    this.parameters.set("IsStoredProcedure", "true");

    // Operation names are matched without regard to case; an unmatched name does nothing and
    // raises no error.
    if (PropertyUtils.equalsIgnoreCase(operation, "GetOAuthAccessToken")) {
      context.invoke(new SlackOAuthHandler(), this.parameters);
    }
    else if (PropertyUtils.equalsIgnoreCase(operation, "GetOAuthAuthorizationURL")) {
      context.invoke(new OAuthAuthorizationUrlOperation(), this.parameters);
    }
    else if (PropertyUtils.equalsIgnoreCase(operation, "RefreshOAuthAccessToken")) {
      context.invoke(new RefreshOAuthTokenOperation(), this.parameters);
    }
    else
    {
      if (PropertyUtils.equalsIgnoreCase(operation, "InviteUser")) {
        context.invoke(new InviteUserOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "CloseChannel")) {
        context.invoke(new CloseChannelOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "JoinChannel")) {
        context.invoke(new JoinChannelOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "JoinMultipleChannels")) {
        context.invoke(new JoinMultipleChannelsOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "LeaveChannel")) {
        context.invoke(new LeaveChannelOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "OpenChannel")) {
        context.invoke(new ConversationOpener(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "DownloadFile")) {
        context.invoke(new DownloadFileOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "UploadFile")) {
        context.invoke(new SlackFileUpload(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "AddOrRemoveProfilePhoto")) {
        context.invoke(new ProfilePhotoOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "EnableDisableUserGroup")) {
        context.invoke(new UserGroupToggleOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "EndDnd")) {
        context.invoke(new EndDndOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "EndSnooze")) {
        context.invoke(new EndSnoozeOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "SetSnooze")) {
        context.invoke(new SetSnoozeOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "SendScheduleMessage")) {
        context.invoke(new ScheduleMessageOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "EndCall")) {
        context.invoke(new EndCallOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "ShareMeMessage")) {
        context.invoke(new ShareMeMessageOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "GetPermaLink")) {
        context.invoke(new PermalinkOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "SendEphemeralMessage")) {
        context.invoke(new EphemeralMessageOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "GetTeamBillingInfo")) {
        context.invoke(new TeamBillingInfoOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "SetReadCursor")) {
        context.invoke(new SetReadCursorOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "SetListAccess")) {
        context.invoke(new SetListAccessOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "RevokeListAccess")) {
        context.invoke(new RevokeListAccessOperation(), this.parameters);
        return;
      }
      if (PropertyUtils.equalsIgnoreCase(operation, "DownloadList"))
        context.invoke(new SlackListDownloadAction(), this.parameters);
    }
  }
}
