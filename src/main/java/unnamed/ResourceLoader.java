package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A resource file of the JAR holding named entries (images, fonts).
 *
 * Format: the 4 bytes "RES1", then entries up to the end of the file, each one
 * a type byte ('I' image: PNG bytes; 'F' font: UTF-8 text "face style size" of
 * an lcdui Font), the name (DataInput UTF), the length (int) and the bytes.
 */
public final class ResourceLoader {
    private static final int MAGIC = 0x52455331;
    private static final byte IMAGE = 'I';
    private static final byte FONT = 'F';

    private final Hashtable types = new Hashtable();
    private final Hashtable entries = new Hashtable();
    private final Hashtable images = new Hashtable();

    private ResourceLoader(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        if (in.readInt() != MAGIC) {
            throw new IOException("not a resource file");
        }
        int type;
        while ((type = in.read()) != -1) {
            String name = in.readUTF();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            types.put(name, new Integer(type));
            entries.put(name, data);
        }
    }

    /** Reads a resource file of the JAR, e.g. "/theme.res". */
    public static ResourceLoader open(String path) throws IOException {
        InputStream input = ResourceLoader.class.getResourceAsStream(path);
        if (input == null) {
            throw new IOException(path + " not found");
        }
        try {
            return new ResourceLoader(input);
        } finally {
            input.close();
        }
    }

    /** The image of that name, or null when the file has none. */
    public final Image2 getImage(String name) {
        Image2 image = (Image2) images.get(name);
        if (image == null && isOfType(name, IMAGE)) {
            image = EncodedImage.of((byte[]) entries.get(name));
            images.put(name, image);
        }
        return image;
    }

    /** The font of that name, or null when the file has none. */
    public final Font2 loadFont(String name) {
        if (!isOfType(name, FONT)) {
            return null;
        }
        String spec;
        try {
            spec = new String((byte[]) entries.get(name), "UTF-8").trim();
        } catch (IOException e) {
            return null;
        }
        int first = spec.indexOf(' ');
        int second = spec.indexOf(' ', first + 1);
        if (first < 0 || second < 0) {
            return null;
        }
        return Font2.create(Integer.parseInt(spec.substring(0, first)),
                Integer.parseInt(spec.substring(first + 1, second)),
                Integer.parseInt(spec.substring(second + 1).trim()));
    }

    private boolean isOfType(String name, byte type) {
        Integer stored = (Integer) types.get(name);
        return stored != null && stored.intValue() == type;
    }
}
