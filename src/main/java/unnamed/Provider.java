package unnamed;

/**
 * Gives a new cipher for each channel.
 */
public interface Provider {
	ByteTransformer get();
}
