/*
 * Receives the browser redirect that ends an OAuth login on an embedded web server and stores what
 * it carried in the OAuthSettings session. Request chunks collect in buffer. On the last chunk,
 * onDataIn parses the GET query into return parameters, then reads the implicit-grant token or the
 * authorization code. It answers with the success page, the error page, or a script that reloads
 * with the fragment moved into the query. start sets the waiting flag; stop, a sent success or
 * error page, or an exception in onDataIn clears it. redirected stays true once a token or code is
 * accepted.
 */
package CydaZo;

import java.util.Vector;

class OAuthRedirectServer implements WebServerEvents
{
  private EmbeddedWebServer server = null;
  private OAuthSettings session = null;

  public OAuthRedirectServer(OAuthSettings session) {
    // The server is created with this object as its event sink, so its callbacks, onDataIn above
    // all, arrive here.
    this.server = new EmbeddedWebServer(this);
    this.server.setBufferSize(3);
    this.server.setMaxLength(65536);
    this.server.setKeepAlive(true);
    this.server.config("DetectThreadInterrupt=true");
    this.session = session;
  }

  public OAuthSettings getSession()
  {
    return this.session;
  }

  public void setWaiting(boolean val)
  {
    this.waiting = val;
  }

  public boolean isWaiting() {
    return this.waiting;
  }

  /**
   * The waiting flag is set to true when listening starts and cleared once a reply is sent, on
   * stop, or on failure.
   */
  public void start() {
    setWaiting(true);
    // If start throws an UncheckedWrapperException, the exception is logged at debug level and
    // swallowed, and waiting stays true.
    try {
      this.server.start();
    } catch (UncheckedWrapperException ex) {
      ErrorLog.logDebug(ex);
    }
  }

  public void stop()
  {
    setWaiting(false);
    // waiting is cleared before stopping, so it reads false even when server.stop throws and the
    // exception is only logged.
    try {
      this.server.stop();
    } catch (UncheckedWrapperException ex) {
      ErrorLog.logDebug(ex);
    }
  }

  public void flush()
  {
    try
    {
      this.server.flush();
    } catch (UncheckedWrapperException ex) {
      ErrorLog.logDebug(ex);
    }
  }

  public void setLogLevel(int level) {
    this.server.setLogLevel(level);
  }

  public int getLogLevel()
  {
    return this.server.getLogLevel();
  }

  public void setLogFile(String logFile)
  {
    this.server.setLogFile(logFile);
  }

  public String getLogFile()
  {
    return this.server.getLogFile();
  }

  public boolean isRedirected()
  {
    return this.redirected;
  }

  public boolean isDebug()
  {
    return this.server.isDebug();
  }

  public void setBufferSize(int val)
  {
    this.server.setBufferSize(val);
  }

  public void setLocalPort(int port)
  {
    this.server.setLocalPort(port);
  }

  /**
   * Installs a certificate built by decrypting the embedded string. Any exception from the
   * decryption or from setCertificate is ignored, and in that case this call sets no certificate.
   */
  public void configureKeys()
  {
    String ekey = "tG4WDTIdlQUMYxUzpgs4KZHM+9Bl/XYAwMgu69SP9F7k99OzcHPKGxIRmQJBUDgAZorJ0HXoKDmVZjDNeaVDOxDpoUwrHp9ywKGlBbo9ZLz1s68egxxMZwItJHOEftvzTA1qTrQPoIADYI3N6iL5EayldWI7cGYcG5UPSX3wJvPFwgxBvpq2OIoTSnsqEq4d42wn5oH5/GvB9+7yio8zPoWJFRhLC0o8TemoA2LrkempiRAUskWDpDM92WoiynLHfmBxj/hQW7bsyWC+5k3q79vQUGh/5icGLYo/MItzdY/McPQYjRgNJbYp++58Jph9USZ9NWwhczxCDNo8FTcwKUr3BCaFjysJgO1+BUGx1ReB8+v00//GBe4geq5kNwYXdZqKx1zpVAmN+hA9hMyOt5FNvmjPn01Rk0nRWGjN4hf+4HkieIRPoOTgIwsUuT2cxDTgwB+/TiY/9zlsszcDw192OTNB5Pra8jms0AXUwABPcleeJqJb6N0epfco+pexwS3I/pku6Kl97vVNjWmzaByc/LSDSD3jD4Adasq7xHhgFPJSFBsSKpzqXLC6V2rr7uR1o1WByhG9rJplaNmYuQK8DIWAriO7aImXdse7uhirk+a1qvaYV3egWKvXlUO9Zj7s+3jOy3H1Z/Mg4W93hHEl3qrmkBpBZdGhSsZIy4FCKLTPyrYFJKoLAra3BUIL873hBSpZr5jLa2A4L8MIZ4GghbfmjW+Xr/2xnteMQ4KHYcPxP699c8EliT1hBGcGFM+RYe/IGNczLTvoaHG/JEOFjTuAA0S2Qu85vb81iXtvVDVo+4l+0NFWOlO1GCdWY83NpYsbZ/0pAiAPLpxlWvmFHjS9FgbqKtw6kqnKAkqP/QPA8LoeIr87uIKc2+WOh3ZC2tnk2AZJhgjYbYQVUFrD2Qou8LRkBHuFDet8L0grJxehY5cWMB6nU78DFn7ZxFJ7Vr+5fFkRcPGSOc7SahsU98e02rzHgCjSQIWV+eIpN5HSOLJqh+Jv4kNV5UiCnxEC0Num7t4fADRB1emPn0RpdS24J25/IMhn1hqowZoX/4qS1IUPIA/q+v1W7+ZJJrQuXBw0O6dfon4FMFVkIBiN/BoQTjn4rU4KWV5+vjzkjyb8QFDBI+RyvSpzIf1+bOjmNrwD3tsariVTDAp+NvZWiAchhnEpkvTnh1vCKpWmgzsJvkT6+R6eazL/bpohBV3WVbrzXFMIr8iOGSWn25mv8MbUiJjgUsefMzP7/Its4IG7q+PIMjXCKKrq+mOTIEMuM1ICJ52uzOa6dW3C0wmlrcFd1l4TvgrYIrsvgEZo4IqFhDBOav2nTq++nPHe4EvgdBpkcZBY3tuNQzTc2+HIfj+1/YK9eAHk5TeBjF5UfyRQW4tLe4Xj8o2S9U23i9nyMbTQQW+v9YbsgccOGj9+/5B4ZLWLoKrChip0mrBrejmjzAa7BS30iFzliRqZpr7X/FB9a9mfGglfUjLF1CRlZU7KjMcTp6UuRBFTNpENvQFwyHm0ZdMaS+dYn4y1Z2omB5JTxU7KzJEMxsVvriACjEJuLH3tfc2wCFUW5SwSxghM5uxAmCqEoEej7D0wsMS6deoxZ5WFDrI64eX8sG9MB5UJen/OBAVuooAdTM7QJbL2B2U99EHzqZi9+TFARvSjNTEk9eFxz2qOXRj+RPOvmnzAuoskJ1W4qisRTEL+TJNIkYzWQUqRP1DdoaplmBQ30w0ZjszVREol7E54wAC0ffMU0kntczO0G0Ej4yZHiKkDVa374c5O5wZN8oMtThsBy8886UOk+mVw3IupH2O55xf+chnEvIVYdVVR0VYfktXJO0ASsfeWDHMn1EgSl8EK82VIb348CoINAZWmUtSWNMpp0RvbkRamhMCvNwts8p7vPEetm5LeP8UMc5uvm8VYcWfm3zWSp1kC7tFUnXiBCKj8ItwHtcTZO59h18F7f/e1sVQnQlw7fXJWixuZbmpn2Md1XOC+SfiQHRVKiA==";
    byte[] keySeed = { 0, 0, 0, 0, 0, 0, 0 };
    try {
      byte[] dk = CipherUtil.decrypt(PropertyUtils.deriveKey(keySeed), ekey);
      this.server.setCertificate(7, dk, "test", "*");
    } catch (Exception ignored) {
    }
  }

  public void setSuccessHtml(String html) {
    this.successHtml = html;
  }

  public void setErrorHtml(String html) {
    this.errorHtml = html;
  }

  /**
   * The fixed query contains "error=", so a request carrying it gets the error page from onDataIn.
   */
  public String getCanceledQuery()
  {
    return "error=canceled";
  }

  /**
   * Authentication counts as enabled for every mode other than "none", which is compared
   * case-insensitively.
   */
  public boolean isAuthEnabled() {
    String authMode = this.server.getAuthMode();
    if (PropertyUtils.equalsIgnoreCase(authMode, "none")) return false;
    return true;
  }

  /**
   * Stores and returns the decoded value of the parameter named by session.getCodeParamName(). It
   * returns "" when that parameter is absent or when there is no '?' after position 0. The query
   * is the text between the first '?' and the next space: "GET /cb?code=abc&state=1 HTTP/1.1"
   * gives code=abc. Values are URL-decoded once, or twice when the request contains
   * "&rssbus=true". If a decode fails, the value decoded so far is kept.
   */
  private String parseAuthorizationCode(String data)
  {
    int start = data.indexOf('?');
    if (start > 0) {
      boolean doubleEncoded = data.contains("&rssbus=true");
      int end = data.indexOf(' ', start);
      String query = data.substring(data.indexOf('?') + 1, end);

      Vector names = new Vector();
      Vector values = new Vector();
      try {
        // A parse failure is ignored, and the loop uses whatever pairs were collected.
        PropertyUtils.splitPairs(query, names, values, 1, new String[] { "&", "=" }, true);
      } catch (ProcessingException ignored) {
      }
      for (int n = 0; n < names.size(); n++) {
        String key = (String)names.get(n);
        String value = (String)values.get(n);
        if (!PropertyUtils.isEmpty(key)) {
          String res = value;
          try {
            res = PropertyUtils.urlDecode(value);
            if (doubleEncoded) {
              res = PropertyUtils.urlDecode(res);
            }
          }
          catch (Exception ignored) {
          }
          // The first matching code ends the loop. Error pairs that come before it are recorded;
          // those after it are not.
          if (this.session.getCodeParamName().equals(key)) {
            this.session.setAuthorizationCode(res);
            return res;
          }

          if (key.equals("error"))
            this.session.setError(res);
          else if (key.equals("error_description"))
            this.session.setErrorDescription(res);
          else if (key.equals("error_uri"))
            this.session.setErrorUri(res);
        }
      }
    }
    return "";
  }

  /**
   * Copies every query pair with a non-empty value into the session's return parameters,
   * URL-decoded once. Pairs with empty values are skipped, and if a decode fails the raw value is
   * stored.
   */
  private void parseParams(String data) {
    int start = data.indexOf('?');
    if (start > 0) {
      int end = data.indexOf(' ', start);
      String query = data.substring(data.indexOf('?') + 1, end);

      Vector names = new Vector();
      Vector values = new Vector();
      try {
        PropertyUtils.splitPairs(query, names, values, 1, new String[] { "&", "=" }, true);
      } catch (ProcessingException ignored) {
      }
      for (int n = 0; n < names.size(); n++) {
        String key = (String)names.get(n);
        String value = (String)values.get(n);
        if (!PropertyUtils.isEmpty(value)) {
          String res = value;
          try {
            res = PropertyUtils.urlDecode(value);
          }
          catch (ProcessingException ignored)
          {
          }
          this.session.getReturnParams().put(key, res);
        }
      }
    }
  }

  /**
   * Reads implicit-grant results from the query only when the session version equals "2.0"
   * exactly; an empty version defaults to "1.0". Pairs whose value fails to decode are skipped.
   * The returned token is decoded once, while the session copy is decoded a second time when
   * "&rssbus=true" is present. An unparseable expires_in is stored as the parse default of -1.
   */
  private String parseImplicitToken(String data) {
    int start = data.indexOf('?');
    String token = "";
    String ver = PropertyUtils.firstNonEmpty(this.session.getVersion(), "1.0");
    if ((ver.equals("2.0")) && (start > 0)) {
      boolean doubleEncoded = data.indexOf("&rssbus=true") > -1;
      int end = data.indexOf(' ', start);
      String query = data.substring(data.indexOf('?') + 1, end);

      Vector names = new Vector();
      Vector values = new Vector();
      try {
        PropertyUtils.splitPairs(query, names, values, 1, new String[] { "&", "=" }, true);
      }
      catch (ProcessingException ignored) {
      }
      for (int n = 0; n < names.size(); n++) {
        String key = (String)names.get(n);
        String value = (String)values.get(n);
        String decodedValue;
        try
        {
          decodedValue = PropertyUtils.urlDecode(value);
        }
        catch (Exception ignored)
        {
          continue;
        }
        if (key.equals("access_token"))
        {
          token = decodedValue;
          if (doubleEncoded)
            try {
              this.session.setAccessToken(PropertyUtils.urlDecode(decodedValue));
            }
            catch (Exception ignored)
            {
            }
          else
            this.session.setAccessToken(decodedValue);
        }
        if (key.equals("refresh_token"))
          this.session.setRefreshToken(decodedValue);
        if (key.equals("expires_in"))
          try {
            int expires = PropertyUtils.parseInt(decodedValue, -1);
            this.session.setExpiresIn(expires);
          }
          catch (Exception ignored)
          {
          }
      }
    }
    return token;
  }

  @Override
  public void onConnected(String connectionId, int statusCode, String description)
  {
  }

  @Override
  public void onConnectionRequest(String address, int port, boolean[] accept)
  {
  }

  @Override
  public void onDataIn(String connectionId, byte[] body, boolean isLast)
  {
    try
    {
      // Empty chunks are ignored and never complete a request, even when isLast is set.
      if (body.length <= 0) return;

      String data = PropertyUtils.toText(body);
      this.buffer.append(data);

      // Only the last chunk triggers processing. buffer is emptied first, so the next request
      // starts fresh.
      if (isLast) {
        String sdata = this.buffer.toString();
        this.buffer.setLength(0);
        // Only GET requests that are not favicon.ico fetches are answered. Once redirected is
        // true, later requests get no reply at all.
        if ((sdata.startsWith("GET ")) && (!PropertyUtils.contains(sdata, "favicon.ico", true))) {
          if (!this.redirected) {
            String statusLine = "HTTP/1.1 200 OK\r\n";
            String contentTypeHeader = "Content-Type: text/html\r\n";

            parseParams(sdata);
            String accessToken = "";
            // This branch needs version 2.0 and grant type implicit, both compared
            // case-insensitively. Otherwise the authorization code is read.
            if ((PropertyUtils.equalsIgnoreCase(getSession().getVersion(), "2.0")) && (PropertyUtils.equalsIgnoreCase(getSession().getGrantType(), "implicit")))
            {
              accessToken = parseImplicitToken(sdata);
            }
            else accessToken = parseAuthorizationCode(sdata);
            String httpResponse;
            // A non-empty token or code means success. The success page is sent, and redirected is
            // set, which silences later requests.
            if (!PropertyUtils.isEmpty(accessToken))
            {
              httpResponse = statusLine + contentTypeHeader + "Content-Length: " + this.successHtml.length() + "\r\n\r\n" + this.successHtml;
              this.redirected = true;
              this.server.send(connectionId, httpResponse);
              setWaiting(false);

              return; }
            // This check comes after the success case, so a query that carries both a code and
            // "error=" still succeeds. "&redirect=1" marks the reload made by the script below. If
            // that reload still has no token, the error page ends the flow instead of reloading
            // again.
            if ((sdata.contains("&redirect=1")) || (sdata.contains("error="))) {
              httpResponse = statusLine + contentTypeHeader + "Content-Length: " + this.errorHtml.length() + "\r\n\r\n" + this.errorHtml;
              this.redirected = false;
              this.server.send(connectionId, httpResponse);
              setWaiting(false);

              return; }
            // Reload the page with the URL fragment moved into the query string so the server can read it
            String rewriteScript = "<script lang='javascript'>var url = window.location.toString();if (url.indexOf(\"#\") > -1) {url = url + \"&redirect=1\";window.location=url.replace(/#/, \"?\");}</script>";
            httpResponse = statusLine + contentTypeHeader + "Content-Length: " + rewriteScript.length() + "\r\n\r\n" + rewriteScript;
            this.server.send(connectionId, httpResponse);
          }
        }
      }
    }
    catch (Exception ex)
    {
      // On any failure, waiting is cleared and the raw text "ERROR:" plus the message is sent,
      // without HTTP headers.
      ErrorLog.logError(ex);
      setWaiting(false);
      this.server.send(connectionId, "ERROR:" + ex.getMessage());
    }
  }

  /**
   * The connection, error, logging and TLS callbacks do nothing. Only onDataIn acts on traffic.
   */
  @Override
  public void onDisconnected(String connectionId, int statusCode, String description)
  {
  }

  @Override
  public void onError(String connectionId, int errorCode, String description)
  {
  }

  @Override
  public void onReadyToSend(String connectionId)
  {
  }

  @Override
  public void onLog(String connectionId, String message)
  {
  }

  @Override
  public void onSslClientAuthentication(String connectionId, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept)
  {
  }

  @Override
  public void onSslHandshake(String connectionId, String protocol, String cipher, int[] strengths, String[] names, String[] values, String[] details)
  {
  }

  /**
   * Collects the chunks of one request until onDataIn sees the last one.
   */
  private StringBuilder buffer = new StringBuilder();
  private boolean waiting = false;
  /**
   * Once true, onDataIn sends no reply to further GET requests.
   */
  private boolean redirected = false;
  /**
   * Both pages default to empty, which gives a response with Content-Length 0.
   */
  private String successHtml = "";
  private String errorHtml = "";
}
