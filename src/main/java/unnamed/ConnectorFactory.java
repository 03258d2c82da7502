package unnamed;

/**
 * Creates the packet connection of a channel.
 */
public interface ConnectorFactory {
	Connector2 createConnection();
}
