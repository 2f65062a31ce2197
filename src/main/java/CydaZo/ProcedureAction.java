package CydaZo;

/**
 * An action that runs stored procedures: initialize takes the request (the context) and the
 * parameters the procedure runs on, and dispatch runs it.
 */
public abstract class ProcedureAction
  implements Action
{
  protected ActionContext request;
  protected DataRow parameters;

  /**
   * The parameters are the procedure's input values, with the request's own values (the access
   * token, the operation name) where the inputs give none; the operations read them both as
   * parameters and as the input row.
   */
  protected void initialize(ActionContext context)
  {
    this.request = context;
    this.parameters = context.getInputRow();
    PropertyUtils.copyParameters(this.parameters, context.getParams(), false);
    // UploadFile's definition gives the URL of its first call: the file name and size go in.
    if (PropertyUtils.equalsIgnoreCase(context.getString("operationName"), "UploadFile")
      && PropertyUtils.isEmpty(this.parameters.getValue("urlParam")))
      this.parameters.set("urlParam", "files.getUploadURLExternal?filename={0}&length={1}");
  }

  public abstract void dispatch(ActionContext context)
    throws ProcessingException;

  @Override
  public void execute(ActionContext context)
    throws ProcessingException
  {
    dispatch(context);
  }

  /** An input the operation needs; without it, the required-column error. */
  static String required(ActionContext context, String name)
    throws ProcessingException
  {
    String value = context.getString(name);
    if (PropertyUtils.isEmpty(value))
      throw ErrorFactory.create(393219, ErrorCategory.SQL,
        "Column {0} is required to execute this Stored Procedure.", name);
    return value;
  }

  /** "&name=value" with the value URL-encoded, or nothing when there is no value. */
  static String param(String name, String value)
  {
    return PropertyUtils.isEmpty(value) ? "" : "&" + name + "=" + PropertyUtils.encode(value);
  }

  /** Calls the Web API method (with its query) on the operation's parameters; the response row. */
  static DataRow post(ActionContext context, String method)
    throws ProcessingException
  {
    HttpPagedRequest request = new HttpPagedRequest();
    request.executeWithProperties("https://slack.com/api/" + method, "post", "/json", context.getParams());
    return request.getResponse();
  }
}
