package unnamed;

public interface Parser {
    NetworkApi parse(final byte[] data, final PropertyStore properties);
}
