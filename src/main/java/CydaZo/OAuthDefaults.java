package CydaZo;

/**
 * The OAuth settings a connection may leave empty.
 */
public class OAuthDefaults {
   /** The loopback address the redirect server listens on in APP mode. */
   public static final String CALLBACK_URL = "http://localhost:33333";

   public static void apply(SlackConnection conn, DataRow c) {
      c.set("callback_url", PropertyUtils.firstNonEmpty(c.getValue("callback_url"), conn.getProperty("CallbackURL"), CALLBACK_URL));
   }
}
