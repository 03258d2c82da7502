/*
 * A Sticker holding one timestamped message: a single ItemLines of full date-time, a line break
 * and tokenized text. Equal only when super.equals holds and the times match.
 */
package unnamed;

import java.util.Vector;

class MessageText extends Sticker {
	private final long time;
	private final ItemLines[] parts;

	public MessageText(User user, long time, String text) {
		super(user);
		this.time = time;
		final Vector rawLines;
		(rawLines = new Vector()).addElement(MessageFormatter.formatFullDateTime(Config.toTime(time)));
		rawLines.addElement("\n");
		Config.appendAll(rawLines, RichText.tokenize(text, (byte) 1));
		parts = new ItemLines[] {new ItemLines(Config.toArray(rawLines))};
	}

	public final ItemLines[] getChildren() {
		return parts;
	}

	public boolean equals(Object that) {
		if (super.equals(that)) {
			if (time == ((MessageText) that).time) {
				return true;
			}
			return false;
		}
		return false;
	}
}
