package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The base strings of a language, one per line (the line number is the string's id). The lines are kept one
 * after another in text, without their line breaks; lineStarts holds where each one begins.
 */
public class LineBuffer extends PropertyBase {
	public final StringBuffer text = new StringBuffer();
	public final Vector lineStarts = new Vector();

	public LineBuffer() {
	}

	public final void setContent(final byte[] data) throws IOException {
		final String content = new String(data, "UTF-8");
		text.setLength(0);
		lineStarts.removeAllElements();
		final int length = content.length();
		int start = 0;
		while (start < length) {
			int end = content.indexOf('\n', start);
			if (end < 0) {
				end = length;
			}
			int lineEnd = end;
			if ((lineEnd > start) && (content.charAt(lineEnd - 1) == '\r')) {
				--lineEnd;
			}
			lineStarts.addElement(new Integer(text.length()));
			text.append(content.substring(start, lineEnd));
			start = end + 1;
		}
	}

	public final boolean isEmpty() {
		return lineStarts.isEmpty();
	}

	public final void save(final DataOutputStream out) throws IOException {
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final String all = text.toString();
		final int count = lineStarts.size();
		for (int i = 0; i < count; ++i) {
			final int begin = ((Integer) lineStarts.elementAt(i)).intValue();
			final int end = (i + 1 < count) ? ((Integer) lineStarts.elementAt(i + 1)).intValue() : all.length();
			buffer.write(all.substring(begin, end).getBytes("UTF-8"));
			buffer.write('\n');
		}
		final byte[] data = buffer.toByteArray();
		out.writeInt(data.length);
		out.write(data);
	}

	public final void load(final int version, final DataInputStream in) throws IOException {
		this.version = version;
		final byte[] data = new byte[in.readInt()];
		in.readFully(data);
		setContent(data);
	}
}
