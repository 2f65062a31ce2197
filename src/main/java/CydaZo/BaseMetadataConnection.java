package CydaZo;

/**
 * The base of a metadata connection: its configuration and an optional delegate that may create
 * queries of its own before the connection's.
 */
public abstract class BaseMetadataConnection
{
	protected ConnectionConfig config;
	protected MetadataInterface valueConverter;

	protected BaseMetadataConnection(ConnectionConfig config, MetadataInterface valueConverter)
	{
		this.config = config;
		this.valueConverter = valueConverter;
	}
}
