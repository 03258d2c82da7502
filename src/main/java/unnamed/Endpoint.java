package unnamed;

/**
 * A server address; toString() gives "host:port".
 */
public interface Endpoint {
}
