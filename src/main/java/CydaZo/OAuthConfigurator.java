package CydaZo;

public class OAuthConfigurator {
   public static void configure(ActionContext context, DataRow c) throws ProcessingException {
      SlackConnection conn = (SlackConnection)context.getObject("connection");
      ColumnUtils.copyProperties(c, conn);
      c.set("oauthversion", PropertyUtils.firstNonEmpty(conn.getProperty("oauthversion"), "v1"));
      if (!PropertyUtils.isEmpty(conn.getProperty("_persist_oauthrefreshtoken"))) {
         c.set("refresh_token", conn.getProperty("_persist_oauthrefreshtoken"));
      }

      if (!PropertyUtils.isEmpty(conn.getProperty("Team"))) {
         c.set("Team", conn.getProperty("Team"));
      }

      if (!PropertyUtils.isEmpty(conn.getProperty("connectionpoolkey"))) {
         c.set("connectionpoolkey", conn.getProperty("connectionpoolkey"));
      }

      checkAuthScheme: {
         String authScheme = conn.getProperty("AuthScheme");
         // Scheme names are compared with isEqual; anything other than UserToken, Token or
         // OAuth fails with the accepted list.
         if (!PropertyUtils.isEqual(authScheme, "UserToken") && !PropertyUtils.isEqual(authScheme, "Token")) {
            if (!PropertyUtils.isEqual(authScheme, "OAuth")) {
               throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE, "'{0}' is an invalid value for AuthScheme property. Accepted values are: {1}.", authScheme, "OAuth, Token, UserToken");
            }

            boolean hasClientId = !PropertyUtils.isEmpty(conn.getProperty("oauthclientid"));
            boolean hasClientSecret = false;
            if (!PropertyUtils.isEmpty(conn.getProperty("oauthclientsecret"))) {
               hasClientSecret = true;
            }

            // Client id and secret must be given together or both left out; exactly one of them is
            // an error.
            if (hasClientId != hasClientSecret) {
               throw ErrorFactory.create(196611, ErrorCategory.OAUTH, "'OAuthClientId' and 'OAuthClientSecret' are needed to initiate OAuth.");
            }
            break checkAuthScheme;
         }

         // Token-based schemes read the token from the property named after the scheme.
         String token = conn.getProperty(authScheme);
         if (PropertyUtils.isEmpty(token)) {
            throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE, "The connection property '" + authScheme + "' must be specified.");
         }

         c.set("OAuthAccessToken", token);
      }

      // The callback flag defaults to true only when copyProperties and earlier steps left it
      // empty.
      if (PropertyUtils.isEmpty(c.getValue("UseCDataCallback"))) {
         c.set("UseCDataCallback", "true");
      }

      OAuthDefaults.apply(conn, c);
      // A token already in the row takes precedence over the persisted access token.
      c.set("AccessToken", PropertyUtils.firstNonEmpty(c.getValue("OAuthAccessToken"), conn.getProperty("_persist_oauthaccesstoken")));
      if (!PropertyUtils.isEmpty(conn.getProperty("state"))) {
         c.set("State", conn.getProperty("state"));
      } else if (PropertyUtils.isEmpty(c.getValue("state")) && !PropertyUtils.contains(c.getValue("callback_url"), "localhost", true) || PropertyUtils.isEqual(c.getValue("state"), "https://oauth.example/oauth/")) {
         c.set("state", "http://localhost:33333");
      }

   }
}
