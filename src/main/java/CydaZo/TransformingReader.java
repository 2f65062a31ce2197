/*
 * Turns a setting's value into transformed text and exposes its own options through applySetting.
 * Writing Transform takes the type and up to two options from the comma-separated TransformOptions
 * setting and normalizes the type. It then runs the value through a TransformWriter configured
 * with the whitespace and line-ending flags, and returns the result, which also stays in the
 * result buffer. reset restores the defaults and registers this object as its own listener, and
 * the constructor calls it. log and transform are empty hooks reached through logMessage and
 * onTransform.
 */
package CydaZo;

class TransformingReader extends ComponentBase
  implements LogSink
{
  protected boolean preserveWhitespace;
  protected boolean normalizeLineEndings;
  protected boolean readFromProgressEvent;
  protected boolean writeToProgressEvent;
  protected boolean logEnabled;
  protected boolean flag;
  protected int logLevel;
  /**
   * position is passed to transform but never advanced in this class. writeIndex and mark are only
   * zeroed by reset.
   */
  protected long position;
  protected int readIndex;
  protected int writeIndex;
  protected int mark;

  public void log(String value)
  {
  }

  public void transform(long position, int readIndex, int length, boolean[] flags)
  {
  }

  public boolean isPreserveWhitespace()
  {
    return this.preserveWhitespace;
  }

  public void setPreserveWhitespace(boolean value)
  {
    this.preserveWhitespace = value;
  }

  public boolean isNormalizeLineEndings()
  {
    return this.normalizeLineEndings;
  }

  public void setNormalizeLineEndings(boolean value)
  {
    this.normalizeLineEndings = value;
  }

  @Override
  public boolean isReadFromProgressEvent()
  {
    return this.readFromProgressEvent;
  }

  public void setReadFromProgressEvent(boolean value)
  {
    this.readFromProgressEvent = value;
  }

  @Override
  public boolean isLogEnabled()
  {
    return this.logEnabled;
  }

  public void setLogEnabled(boolean value)
  {
    this.logEnabled = value;
  }

  @Override
  public boolean isWriteToProgressEvent()
  {
    return this.writeToProgressEvent;
  }

  @Override
  public void setWriteToProgressEvent(boolean value)
  {
    this.writeToProgressEvent = value;
  }

  @Override
  public boolean isFlag()
  {
    return this.flag;
  }

  @Override
  public void setFlag(boolean value)
  {
    this.flag = value;
  }

  @Override
  public int getLogLevel()
  {
    return this.logLevel;
  }

  public void setLogLevel(int value)
  {
    this.logLevel = value;
  }

  @Override
  public void logMessage(String message, int level)
  {
    // With the default logLevel of 1, a level-1 message reaches log and a level-2 message is
    // dropped.
    if (level <= this.logLevel)
      log(message);
  }

  @Override
  public void onTransform(int readIndex, int length, boolean[] flags)
  {
    // readIndex is stored before the hook runs, so transform and later readers of the field see
    // the same value.
    this.readIndex = readIndex;
    transform(this.position, this.readIndex, length, flags);
  }

  @Override
  public void setInput(String message)
  {
    setInputData(message);
  }

  @Override
  public String getOutput()
  {
    return getOutputData();
  }

  @Override
  public void setOriginal(String original)
  {
    setOriginalData(original);
  }

  private void delegateTransform(String value, String type, String option1, String option2, TextBuffer output)
  {
    writeTransform(value, type, option1, option2, output);
  }

  public void writeTransform(String value, String type, String option1, String option2, TextBuffer output)
  {
    // Short text with no '<' is written as plain text. For example, "a&b" goes through writeText,
    // while "<p/>" or any value of 256 characters or more goes through writeMarkup.
    boolean isPlainText = (textLength(value) < 256) && (findIndex(value, "<", 0) < 0);

    TransformWriter builder = new TransformWriter();
    builder.configure(type, option1, this.preserveWhitespace, this.normalizeLineEndings, option2);
    if (isPlainText)
      builder.writeText(value);
    else {
      builder.writeMarkup(value, true);
    }
    // The output buffer is overwritten, not appended to.
    output.set(builder.getResult());
  }

  @Override
  public void reset() throws WrappedException
  {
    super.reset();
    this.preserveWhitespace = false;
    // Line endings are normalized by default, unlike the other flags, and logLevel starts at 1.
    this.normalizeLineEndings = true;
    this.readFromProgressEvent = false;
    this.logEnabled = false;
    this.flag = false;
    this.writeToProgressEvent = false;
    this.logLevel = 1;
    this.position = 0L;
    this.readIndex = 0;
    this.writeIndex = 0;
    this.mark = 0;

    setListener(this);
  }

  private void parseTransformArgs(TextBuffer transformType, TextBuffer option1, TextBuffer option2) throws WrappedException
  {
    StringList list = new StringList();
    transformType.clear();
    option1.clear();

    // For options "xml,a,b", the type is "xml", option1 is "a" and option2 is "b"; entries past
    // the third are ignored. option2 is not cleared here, so callers pass in a fresh buffer.
    split(this.transformOptions.get(), ",", list);
    if (list.size() == 0)
    {
      throw new WrappedException(602, "Transform type must not be empty");
    }

    transformType.set(list.get(0));
    if (list.size() > 1)
      option1.set(list.get(1));
    if (list.size() > 2)
      option2.set(list.get(2));
  }

  public TransformingReader(Object owner, Object source)
  {
    super(owner, source);
    try
    {
      // A WrappedException from reset is swallowed, and construction proceeds with whatever reset
      // managed to set.
      reset();
    }
    catch (WrappedException ignored)
    {
    }
  }

  @Override
  protected String applySetting(ConfigValue config)
    throws WrappedException
  {
    // Transform acts only when written. Querying it falls through to the superclass.
    if ((config.is("Transform")) && (!config.isQuery()))
    {
      TextBuffer transformType = new TextBuffer();
      TextBuffer option1 = new TextBuffer();
      TextBuffer option2 = new TextBuffer();

      parseTransformArgs(transformType, option1, option2);

      // Catches an empty first entry, such as options that start with a comma, when split keeps
      // empty entries.
      if (transformType.length() == 0)
      {
        throw new WrappedException(602, "Transform type must not be empty");
      }

      normalizeType(transformType.get(), transformType);

      delegateTransform(config.getValue(), transformType.get(), option1.get(), option2.get(), this.result);

      return this.result.get();
    }

    if (config.is("TransformOptions"))
    {
      if (config.isQuery())
      {
        return this.transformOptions.get();
      }

      // The value is only stored here; it takes effect on the next Transform write.
      this.transformOptions.set(config.getValue());

      return "";
    }

    if (config.is("LogLevel"))
    {
      if (config.isQuery())
      {
        return "" + getLogLevel();
      }

      setLogLevel(config.getInt());
    }
    else if (config.is("PreserveWhitespace"))
    {
      if (config.isQuery())
      {
        return "" + isPreserveWhitespace();
      }

      setPreserveWhitespace(config.getBoolean());
    }
    else if (config.is("NormalizeLineEndings"))
    {
      if (config.isQuery())
      {
        return "" + isNormalizeLineEndings();
      }

      setNormalizeLineEndings(config.getBoolean());
    }
    else if (config.is("ReadFromProgressEvent"))
    {
      if (config.isQuery())
      {
        return "" + isReadFromProgressEvent();
      }

      setReadFromProgressEvent(config.getBoolean());
    }
    else if (config.is("WriteToProgressEvent"))
    {
      if (config.isQuery())
      {
        return "" + isWriteToProgressEvent();
      }

      setWriteToProgressEvent(config.getBoolean());
    }
    else
    {
      return super.applySetting(config);
    }

    // Each handled write other than Transform and TransformOptions ends here with an empty string.
    return "";
  }
}
