package CydaZo;

import java.util.logging.Logger;

/**
 * A connection to the service: its connection properties, and the checks the operations run
 * against them.
 */
public class SlackConnection extends ConnectionConfig implements ConnectionProperties
{
	private static final Logger LOG = Logger.getLogger(SlackConnection.class.getName());
	private final ConnectionStats stats = new ConnectionStats();

	/** A ReadOnly connection runs nothing but SELECT. */
	public void checkSupported(String constraintType, String operation) throws ProcessingException
	{
		if (PropertyUtils.asBoolean(getProperty("ReadOnly"), false) && !PropertyUtils.equalsIgnoreCase(constraintType, "SELECT"))
			throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE,
					"{0} is not supported on a read-only connection.", operation);
	}

	/** Access of a kind (e.g. "diskio") is refused when the property of that name is false. */
	public void checkAccess(String kind, String operation) throws ProcessingException
	{
		if (!PropertyUtils.asBoolean(getProperty(kind), true))
			throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE,
					"{0} needs {1} access, which this connection does not allow.", operation, kind);
	}

	public void logActivity(String kind, String operation)
	{
		LOG.fine(operation + ": " + kind);
	}

	/** The settings the connection's queries are checked against: its own properties. */
	public ConnectionConfig getOptions()
	{
		return this;
	}

	public ConnectionStats getStats()
	{
		return stats;
	}
}
