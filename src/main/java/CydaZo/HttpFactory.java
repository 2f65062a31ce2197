package CydaZo;

/**
 * Makes the settings of an HttpCall: form content, JSON accepted, redirects followed.
 */
public class HttpFactory
{
	public HttpRequest create()
	{
		HttpRequest request = new HttpRequest(new DataRow(), new DataRow());
		request.setContentType("application/x-www-form-urlencoded");
		request.setAcceptType("application/json");
		request.setFollowRedirects(true);
		return request;
	}
}
