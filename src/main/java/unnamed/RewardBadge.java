/*
 * List slot for an invitation reward entry. At the right edge it draws a framed box with the badge
 * image when the item is not done, and a check icon when it is. The constructor picks or renders
 * the badge image once. The box size is derived from both icons, so the slot's inner width shrinks
 * by the box and its padding.
 */
package unnamed;

final class RewardBadge extends ItemSlot {
	private static final Image2 checkedIcon = IconRegistry.getIcon(37);
	private static final Image2 activeIcon = IconRegistry.getIcon(63);
	private final Image2 icon;

	public RewardBadge(final boolean checked) {
		// When checked is true, the badge is a fixed icon; otherwise it is drawn once here as text
		// plus a coin icon.
		super(4);
		Image2 image;
		if (checked) {
			image = RewardBadge.activeIcon;
		}
		else {
			// Renders the reward amount text followed by the reward icon
			final Image2 coin = IconRegistry.getIcon(20);
			// The amount comes from invitation.reward, default 2, giving "+2".
			final String text = "+".concat(String.valueOf(Config.getInt("invitation.reward", 2)));
			final Font2 font = FontManager.getSystemFont(2);
			final int textWidth = font.stringWidth(text);
			// Text, a 5-pixel gap, then the coin: text 14 wide with a 16-pixel coin gives a width
			// of 35.
			final int width = textWidth + 5 + coin.getWidth();
			// The shorter of text and coin is centered vertically in the taller height.
			final int height = Math.max(font.getHeight(), coin.getHeight());
			final Image2 picture = Image2.createImage(width, height, 16777215);
			final Widget2 graphics = picture.getGraphics();
			graphics.setFont(font);
			graphics.setColor(0);
			graphics.drawText(text, 0, (height - font.getHeight()) / 2);
			graphics.paintIcon(coin, textWidth + 5, (height - coin.getHeight()) / 2);
			image = picture;
		}
		icon = image;
	}

	public final void draw(final Widget2 g) {
		super.draw(g);
		final int x = getX();
		final int y = getY();
		final int width = getWidth();
		final int height = getHeight();
		final boolean done;
		// The item must be a ClassicEntry, or the cast throws.
		if (!(done = ((ClassicEntry)item).isDone())) {
			// The box sits flush against the right padding and is centered vertically in the slot.
			final int boxX = x + width - getPadding(3) - getBoxWidth();
			final int boxY = y + (height - getBoxHeight()) / 2;
			g.setColor(16777215);
			g.fillRect(boxX + 1, boxY + 1, getBoxWidth() - 2, getBoxHeight() - 2);
			g.setColor(3109959);
			Border.drawBox(g, boxX, boxY, getBoxWidth(), getBoxHeight());
			final int left = boxX + 1;
			final int right = boxX + getBoxWidth() - 2;
			final int top = boxY + 1;
			final int bottom = boxY + getBoxHeight() - 2;
			// A dot is drawn just inside each of the four corners of the box.
			Border.drawDot(g, left, top);
			Border.drawDot(g, right, top);
			Border.drawDot(g, left, bottom);
			Border.drawDot(g, right, bottom);
		}
		final Image2 shown = done ? RewardBadge.checkedIcon : icon;
		// Whichever icon is shown is centered horizontally within the box area, because half the
		// box width and half the icon width are taken off the box's right edge.
		g.paintIcon(shown, x + width - getPadding(3) - (getBoxWidth() + shown.getWidth()) / 2, y + (height - shown.getHeight()) / 2);
	}

	private int getBoxWidth() {
		// Sized to the wider of the two icons plus 10, so switching between done and not done
		// keeps the box the same: icons 20 and 35 wide give 45.
		return Math.max(RewardBadge.checkedIcon.getWidth(), icon.getWidth()) + 10;
	}

	private int getBoxHeight() {
		return Math.max(RewardBadge.checkedIcon.getHeight(), icon.getHeight()) + 10;
	}

	protected final int getInnerWidth() {
		// Text and other content stop short of the box and its padding.
		return super.getInnerWidth() - getPadding(3) - getBoxWidth();
	}
}
