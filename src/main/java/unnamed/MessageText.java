package unnamed;

import java.util.Vector;

class MessageText extends Sticker {
	private final long sequence;
	private final ItemLines[] lines2;

	public MessageText(User user, long sequence, String text) {
		super(user);
		this.sequence = sequence;
		final Vector rawLines;
		(rawLines = new Vector()).addElement(MessageFormatter.formatFullDateTime(Config.toTime(sequence)));
		rawLines.addElement("\n");
		Config.appendAll(rawLines, RichText.tokenize(text, (byte) 1));
		lines2 = new ItemLines[] {new ItemLines(Config.toArray(rawLines))};
	}

	public final ItemLines[] getChildren() {
		return lines2;
	}

	public boolean equals(Object that) {
		if (super.equals(that)) {
			if (sequence == ((MessageText) that).sequence) {
				return true;
			}
			return false;
		}
		return false;
	}
}
