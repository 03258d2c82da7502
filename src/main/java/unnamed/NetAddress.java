/*
 * Holds an endpoint as either a host string or raw address bytes, together with a port. It prints
 * as host:port, or as four dot-joined bytes followed by a colon and the port.
 */
package unnamed;

public final class NetAddress implements Endpoint {

	private final byte[] data;
	private final String address;
	private final int port;

	public NetAddress(String address, int port) {
		this.data = null;
		this.address = address;
		this.port = port;
	}

	/**
	 * The array needs at least four bytes, because toString reads indexes 0 to 3.
	 */
	public NetAddress(byte[] data, int port) {
		this.data = data;
		this.address = null;
		this.port = port;
	}

	/**
	 * For example, "host:8080" gives the host "host" and the port 8080; only the first two pieces
	 * are used.
	 */
	public static Endpoint parse(String value) {
		final String[] chunks = MessageFormatter.splitToArray(value, ":");
		return new NetAddress(chunks[0], Integer.parseInt(chunks[1]));
	}

	public final String toString() {
		// Each of the four bytes goes through MessageFormatter.unsignedToString before the dots
		// and the port are joined.
		if (data != null)
			return (MessageFormatter.unsignedToString(data[0]))
					.concat(".")
					.concat(
							(MessageFormatter
									.unsignedToString(data[1]))
									.concat("."))
					.concat(MessageFormatter.unsignedToString(data[2]))
					.concat(".")
					.concat(
							(MessageFormatter
									.unsignedToString(data[3]))
									.concat(":"))
					.concat(String.valueOf(port));
		else
			return (address.concat(":")).concat(String.valueOf(port));
	}

}
