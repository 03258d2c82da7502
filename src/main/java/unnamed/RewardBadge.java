package unnamed;

final class RewardBadge extends ItemSlot {
	private static final Image2 checkedIcon = IconRegistry.getIcon(37);
	private static final Image2 activeIcon = IconRegistry.getIcon(63);
	private final Image2 icon;

	public RewardBadge(final boolean checked) {
		super(4);
		Image2 icon3;
		if (checked) {
			icon3 = RewardBadge.activeIcon;
		}
		else {
			// Renders the reward amount text followed by the reward icon
			final Image2 icon4 = IconRegistry.getIcon(20);
			final String text = "+".concat(String.valueOf(Config.getInt("invitation.reward", 2)));
			final Font2 font2 = FontManager.getSystemFont(2);
			final int n5 = font2.stringWidth(text);
			final int j = n5 + 5 + icon4.getWidth();
			final int k = Math.max(font2.getHeight(), icon4.getHeight());
			final Image2 icon3Bg = Image2.createImage(j, k, 16777215);
			final Widget2 graphics = icon3Bg.getGraphics();
			graphics.setFont(font2);
			graphics.setColor(0);
			graphics.drawText(text, 0, (k - font2.getHeight()) / 2);
			graphics.paintIcon(icon4, n5 + 5, (k - icon4.getHeight()) / 2);
			icon3 = icon3Bg;
		}
		icon = icon3;
	}

	public final void draw(final Widget2 e) {
		super.draw(e);
		final int n2 = getX();
		final int i = getY();
		final int j = getWidth();
		final int k = getHeight();
		final boolean boolean1;
		if (!(boolean1 = ((ClassicEntry)item).isDone())) {
			final int n3 = n2 + j - getMargin(3) - getSlotHeight();
			final int n4 = i + (k - getPadding()) / 2;
			e.setColor(16777215);
			e.fillOval(n3 + 1, n4 + 1, getSlotHeight() - 2, getPadding() - 2);
			e.setColor(3109959);
			Border.drawBox(e, n3, n4, getSlotHeight(), getPadding());
			final int n5 = n3 + 1;
			final int n6 = n3 + getSlotHeight() - 2;
			final int n7 = n4 + 1;
			final int n8 = n4 + getPadding() - 2;
			Border.drawDot(e, n5, n7);
			Border.drawDot(e, n6, n7);
			Border.drawDot(e, n5, n8);
			Border.drawDot(e, n6, n8);
		}
		final Image2 icon3 = boolean1 ? RewardBadge.checkedIcon : icon;
		e.paintIcon(icon3, n2 + j - getMargin(3) - (getSlotHeight() + icon3.getWidth()) / 2, i + (k - icon3.getHeight()) / 2);
	}

	private int getSlotHeight() {
		return Math.max(RewardBadge.checkedIcon.getWidth(), icon.getWidth()) + 10;
	}

	private int getPadding() {
		return Math.max(RewardBadge.checkedIcon.getHeight(), icon.getHeight()) + 10;
	}

	protected final int getInnerWidth() {
		return super.getInnerWidth() - getMargin(3) - getSlotHeight();
	}
}
