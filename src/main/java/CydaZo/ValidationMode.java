package CydaZo;

/**
 * How a certificate chain is checked: the chain and the host name, or the same checks with a
 * failure logged but not refused (None).
 */
public enum ValidationMode {
   ChainAndHostname,
   None
}
