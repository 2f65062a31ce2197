package CydaZo;

import java.util.Hashtable;

/**
 * One sign-in session: the version and grant type it runs with, and what the redirect server
 * takes from the redirect (code or error, an implicit token, all query values).
 */
class OAuthSettings
{
  private String version;
  private String grantType;
  private String authorizationCode;
  private String error;
  private String errorDescription;
  private String errorUri;
  private String accessToken;
  private String refreshToken;
  private int expiresIn = -1;
  private Hashtable<String, String> returnParams = new Hashtable<String, String>();

  public String getCodeParamName() {
    return "code";
  }

  public String getVersion() {
    return this.version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getGrantType() {
    return this.grantType;
  }

  public String getAuthorizationCode() {
    return this.authorizationCode;
  }

  public void setAuthorizationCode(String code) {
    this.authorizationCode = code;
  }

  public String getError() {
    return this.error;
  }

  public void setError(String error) {
    this.error = error;
  }

  public String getErrorDescription() {
    return this.errorDescription;
  }

  public void setErrorDescription(String description) {
    this.errorDescription = description;
  }

  public void setErrorUri(String uri) {
    this.errorUri = uri;
  }

  public void setAccessToken(String token) {
    this.accessToken = token;
  }

  public void setRefreshToken(String token) {
    this.refreshToken = token;
  }

  public void setExpiresIn(int expiresIn) {
    this.expiresIn = expiresIn;
  }

  public Hashtable<String, String> getReturnParams() {
    return this.returnParams;
  }
}
