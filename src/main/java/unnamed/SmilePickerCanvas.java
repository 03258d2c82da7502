package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen grid of smiles. The first ratedCount cells repeat smiles in ratings order, and all
 * smiles follow by index. Picking one inserts its name plus a space into textBox. A thread
 * repaints every 15 ms and drives key repeat. The smile data is static and loaded once for all
 * instances.
 */
public final class SmilePickerCanvas extends Canvas implements Runnable, CommandListener {

	private int width;
	private int height;

	private Displayable returnScreen;

	private final TextEditorBox textBox;

	private static int[] smileWidths;
	private static int[] smileHeights;

	private static int[][] smilePixels;
	private static String[] smileNames;

	private static Vector ratings;

	private static int maxSmileWidth = 1;
	private static int cellHeight = 1;

	private static boolean loaded;

	private int selectedIndex;
	private int columns;

	private static int ratedCount;
	private boolean limitReached;

	private static Image bottomImage;
	private static Image logoImage;

	private int scrollOffset;
	private int scrollY;
	private final Tracer tracker = MainController.getInstance().network.getTracer();
	private final ActionHandle trackerSession;

	private boolean needsLayout;

	private int footerY;
	private int buttonWidth;
	private int buttonHeight;
	private int headerHeight;
	private int pointerStartY;

	private boolean dragging;
	private boolean running;

	private Thread thread;
	private int maxScroll = Integer.MAX_VALUE;

	private long pressTime;
	private int heldKey = Integer.MIN_VALUE;
	private long lastRepeatTime;
	private boolean repeatKeyFired;
	private long lastActionTime;
	private boolean selecting;

	private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private String caption = MainController.getInstance().getString(7);
	private static boolean mirrored;

	public SmilePickerCanvas(Displayable returnScreen, TextEditorBox textBox) {
		this.returnScreen = returnScreen;
		this.textBox = textBox;
		setFullScreenMode(true);
		trackerSession = tracker.begin(MainController.ACTION_STAT);
		needsLayout = true;
		mirrored = MainController.mirrored;
		if (!loaded) loadSmiles();
		reset();
	}

	public final void reset() {
		selectedIndex = 0;
		scrollY = 0;
		scrollOffset = 0;
		maxScroll = Integer.MAX_VALUE;
		heldKey = Integer.MIN_VALUE;
		selecting = false;
		running = true;
		limitReached = false;
		thread = new Thread(this);
		thread.start();
	}

	public static void loadSmiles() {
		smileNames = DataManager.getInstance().getSmileNames();
		smilePixels = new int[smileNames.length][];
		smileWidths = new int[smileNames.length];
		smileHeights = new int[smileNames.length];
		ratings = new Vector(smileNames.length);

		for (int i = 0; i < smileNames.length; i++) {
			ratings.addElement(new int[]{i, 0});
		}

		for (int i = 0; i < smileNames.length; i++) {
			Image2 orig = DataManager.getInstance().getSmile(smileNames[i]);
			int width = orig.getWidth();
			int height = 23;
			switch (Platform.getInstance().getSizeClass()) {
				case 20:
					height = Math.max(orig.getHeight(), Platform.getInstance().isLargeScreen() ? 30 : 23);
					break;
				case 30:
					height = Math.max(orig.getHeight(), 50);
					break;
			}
			if (i == 0) {
				maxSmileWidth = width;
			} else {
				if (Platform.getInstance().isLargeScreen()) {
					maxSmileWidth = Math.max(maxSmileWidth, width);
				} else {
					// On smaller screens this is a running pairwise average, not a maximum. Widths
					// 20, 30, 40 give 25, then 32.
					maxSmileWidth = (maxSmileWidth + width) / 2;
				}
			}

			smileWidths[i] = orig.getWidth();
			if (height > cellHeight) cellHeight = height;
			smileHeights[i] = orig.getHeight();
			smilePixels[i] = orig.getPixels();

			String rating = Storage.getInstance().get("rating.", String.valueOf(i));
			// Integer.parseInt throws on a stored value that is not a number.
			if (rating != null) ratings.setElementAt(new int[]{i, Integer.parseInt(rating)}, i);
		}

		// After sorting, the first ratedCount entries make up the top row.
		saveRatings();

		logoImage = (Image) ((EncodedImage) IconRegistry.getIcon(38)).resolve().getImage();
		bottomImage = (Image) ((EncodedImage) IconRegistry.getIcon(6)).resolve().getImage();

		// loaded is set last, so if loading throws, the next constructor tries again.
		loaded = true;
	}

	protected final void sizeChanged(int w, int h) {
		selectedIndex = 0;
		scrollY = 0;
		scrollOffset = 0;
		maxScroll = Integer.MAX_VALUE;
		needsLayout = true;
	}

	public final void paint(Graphics graphics) {
		int selectedSmile = 0;
		int selectedX = 0;
		int selectedY = 0;
		boolean headerDrawn = false;
		BaseCanvas baseCanvas = Platform.getInstance().getCanvas();
		if (needsLayout) {
			width = getWidth();
			height = getHeight();
			// Columns come from the smile width minus 2. For example, 240 / (26 - 2) = 10.
			columns = width / (maxSmileWidth - 2);
			if (width == 176) columns = 7;
			// ratedCount is taken before the clamp to 1, so when no column fits, the rated row is
			// empty.
			ratedCount = columns;
			if (columns == 0) columns = 1;
			int panelHeight = boldFont.getHeight() + logoImage.getHeight() + 2;
			// These cases fall through, so classes 0, 10 and 20 all end at 15 or more.
			// headerHeight then raises the result to at least 27.
			switch (Platform.getInstance().getSizeClass()) {
				case 0:
					panelHeight = Math.max(panelHeight, 1);
				case 10:
					panelHeight = Math.max(panelHeight, 14);
				case 20:
					panelHeight = Math.max(panelHeight, 15);
					break;
			}
			headerHeight = Math.max(panelHeight, 27);
			Point cell;
			Platform platform = Platform.getInstance();
			switch (platform.getSizeClass()) {
				case 0:
					cell = new Point(38, 11);
					break;
				case 10:
					cell = new Point(50, 12);
					break;
				case 20:
					cell = platform.isLargeScreen() ? new Point(50, 28) : new Point(50, 13);
					break;
				default:
					cell = new Point(114, 50);
					break;
			}
			buttonWidth = Math.max(cell.getX(), smallFont.stringWidth(caption) + 12);
			buttonHeight = Math.max(smallFont.getHeight(), cell.getY());
			footerY = height - buttonHeight + 2;
			tracker.end(trackerSession, "smiles-canvas." + "first-show");
			needsLayout = false;
		}
		graphics.setColor(16777215);
		graphics.fillRect(0, headerHeight, width, height - buttonHeight - headerHeight);
		// the first row repeats the smiles in rating order
		for (int i = 0; i < smileNames.length + ratedCount; i++) {
			// Each row is cellHeight + 1 tall, shifted by the committed scrollY and the live drag
			// offset. With cellHeight 23 and 7 columns, cell 15 sits in row 2, 48 px below the
			// header.
			int y = (cellHeight + 1) * (i / columns) + headerHeight + 1 - scrollY + scrollOffset;
			int colWidth = width / columns;
			int x = colWidth * (i % columns) + 1;
			if (mirrored) x = width - x - colWidth;
			int rowHeight = cellHeight + 1;
			// ratings must hold at least ratedCount entries.
			int index = i < ratedCount ? ((int[]) ratings.elementAt(i))[0] : i - ratedCount;
			if (i < ratedCount && !headerDrawn && y + rowHeight > headerHeight) {
				graphics.setColor(14408667);
				graphics.fillRect(0, y, width, rowHeight + 1);
				headerDrawn = true;
			}
			// When the selection is out of view, the grid scrolls by one cell and repaints at
			// once, and this pass stops. This repeats until the selection fits.
			if (selectedIndex == i) {
				if (y < headerHeight && scrollY > 0) {
					scrollY -= cellHeight;
					redraw();
					return;
				}
				if (y + rowHeight > height - buttonHeight) {
					scrollY += cellHeight;
					redraw();
					return;
				}
				selectedSmile = index;
				selectedX = x;
				selectedY = y;
			}
			if (y < headerHeight - rowHeight || y > footerY) continue;
			if (selectedIndex != i) drawSmile(graphics, index, x + (colWidth - smileWidths[index]) / 2, y + (rowHeight - smileHeights[index]) / 2 + 1);
			// maxScroll is learned only once the last cell is drawn fully above the footer. Until
			// then, dragging down has no bound.
			if (i != smileNames.length + ratedCount - 1 || y + cellHeight >= footerY) continue;
			maxScroll = Math.min(maxScroll, scrollY - this.scrollOffset);
		}
		int selY = selectedY;
		int selX = selectedX;
		int selSmile = selectedSmile;
		int w = Platform.getInstance().isLargeScreen() ? maxSmileWidth : smileWidths[selSmile] + 4;
		int cellW = width / columns;
		int cellH = cellHeight + 1;
		int hlX = selX + (cellW - w) / 2;
		int smileX;
		// The highlight is clamped to the screen edges only when not mirrored.
		if (hlX <= 0 && !mirrored) {
			hlX = 0;
			smileX = 2;
		} else if (hlX + smileWidths[selSmile] + 4 >= width && !mirrored) {
			hlX = width - smileWidths[selSmile] - 4;
			smileX = width - smileWidths[selSmile] - 2;
		} else {
			smileX = selX + (cellW - smileWidths[selSmile]) / 2;
		}
		baseCanvas.fillLinearGradient(graphics, 16762254, 16745230, hlX, selY + 1, w, cellH - 1, false);
		graphics.setColor(16762254);
		graphics.drawLine(hlX + 1, selY, hlX + w - 2, selY);
		graphics.setColor(16745230);
		graphics.drawLine(hlX + 1, selY + cellH, hlX + w - 2, selY + cellH);
		drawSmile(graphics, selSmile, smileX, selY + (cellH - smileHeights[selSmile]) / 2 + 1);
		// The header and footer are drawn after the grid, so they cover cells scrolled beneath
		// them.
		baseCanvas.fillLinearGradient(graphics, ThemeDefaults.blueTint.intValue(), ThemeDefaults.greenTint.intValue(), 0, 0, width, headerHeight, false);
		String title = MainController.getInstance().getString(349);
		graphics.setColor(16777215);
		graphics.setFont(boldFont);
		graphics.drawString(title, (width - boldFont.stringWidth(title)) / 2, (headerHeight - boldFont.getHeight()) / 2, 0);
		graphics.setColor(4889708);
		graphics.drawLine(0, 0, width, 0);
		graphics.drawImage(logoImage, (width - logoImage.getWidth()) / 2, 0, 0);
		int innerLineColor = 4692328;
		int outerLineColor = 3106117;
		int buttonTopColor = 4692328;
		int buttonBottomColor = 2516029;
		int buttonX = width - buttonWidth;
		int textX = buttonX + (buttonWidth - smallFont.stringWidth(caption)) / 2;
		baseCanvas.fillLinearGradient(graphics, ThemeDefaults.blueTint.intValue(), ThemeDefaults.greenTint.intValue(), 0, height - buttonHeight, width, buttonHeight, false);
		if (buttonHeight >= bottomImage.getHeight()) {
			int logoY = height - logoImage.getHeight() - (buttonHeight + bottomImage.getHeight()) / 2;
			graphics.drawImage(bottomImage, (width - bottomImage.getWidth()) / 2, logoY, 0);
		}
		graphics.drawImage(logoImage, (width - logoImage.getWidth()) / 2, height - logoImage.getHeight(), 0);
		baseCanvas.fillLinearGradient(graphics, buttonTopColor, buttonBottomColor, buttonX + 2, footerY + 2, width - 4, buttonHeight, false);
		graphics.setColor(outerLineColor);
		graphics.drawLine(buttonX + 5, footerY, buttonX + buttonWidth, footerY);
		drawMask(graphics, buttonX, footerY, Border.light);
		graphics.drawLine(buttonX, footerY + 6, buttonX, footerY + buttonHeight);
		graphics.setColor(innerLineColor);
		graphics.drawLine(buttonX + 5, footerY + 1, buttonX + buttonWidth, footerY + 1);
		drawMask(graphics, buttonX, footerY, Border.dark);
		graphics.drawLine(buttonX + 1, footerY + 6, buttonX + 1, footerY + buttonHeight);
		graphics.setColor(16777215);
		graphics.setFont(smallFont);
		graphics.drawString(caption, textX, height - (buttonHeight + smallFont.getHeight()) / 2 + 1, 0);
	}

	private static void drawSmile(Graphics graphics, int index, int x, int y) {
		int[] pixels = smilePixels[index];
		if (pixels != null) {
			int w = smileWidths[index];
			graphics.drawRGB(pixels, 0, w, x, y, w, smileHeights[index], true);
		}
	}

	private static void drawMask(Graphics graphics, int x, int y, boolean[][] alpha) {
		for (int r = 0; r < alpha.length; r++) {
			for (int c = 0; c < alpha[r].length; c++) {
				if (!alpha[r][c]) continue;
				graphics.fillRect(x + c, y + r, 1, 1);
			}
		}
	}

	public final void keyPressed(int keyCode) {
		pressTime = System.currentTimeMillis();
		// This only records the key. The action runs on release, or through auto-repeat in run.
		heldKey = keyCode;
		repeatKeyFired = false;
	}

	public final void keyReleased(int keyCode) {
		// a release whose press went to the screen before (the menu that opened the picker) picks nothing
		if (!repeatKeyFired && heldKey == keyCode) handleAction(keyCode);
		heldKey = Integer.MIN_VALUE;
	}

	private void handleAction(int keyCode) {
		int gameAction;
		try {
			gameAction = getGameAction(keyCode);
			int count = smileNames.length + ratedCount;
			if (mirrored) {
				if (gameAction == LEFT) {
					gameAction = RIGHT;
				} else if (gameAction == RIGHT) {
					gameAction = LEFT;
				}
			}
			switch (gameAction) {
				case UP:
					selectedIndex -= columns;
					// Up from the top row wraps to the same column in the last row, or one row
					// higher if that cell is missing. With count 17 and 7 columns, 3 goes to 10.
					if (selectedIndex < 0) selectedIndex = count / columns * columns + (selectedIndex + columns) % columns;
					if (selectedIndex > count - 1) selectedIndex -= columns;
					break;
				case LEFT:
					if (selectedIndex > 0) {
						--selectedIndex;
						break;
					}
					selectedIndex = columns - 1;
					break;
				case RIGHT:
					if (selectedIndex < count - 1) {
						++selectedIndex;
						break;
					}
					// Right from the last cell jumps to the start of the last row. With count 17
					// that is 14; with count 14 it is 7.
					selectedIndex = count / columns * columns;
					if (selectedIndex > count - 1) selectedIndex -= columns;
					break;
				case DOWN:
					// Down from the last row wraps to the top row. With count 17 and 7 columns, 15
					// goes to 1.
					if (selectedIndex > count / columns * columns - 1) {
						selectedIndex %= columns;
						break;
					}
					selectedIndex += columns;
					if (selectedIndex > count - 1) selectedIndex %= columns;
					break;
				case FIRE:
					String smile;
					// A smile is picked at most once per reset, so auto-repeat cannot insert
					// twice.
					if (selecting) return;
					selecting = true;
					int index = selectedIndex < ratedCount ? ((int[]) ratings.elementAt(selectedIndex))[0] : selectedIndex - ratedCount;
					smile = smileNames[index] + " ";
					// The check includes the trailing space. When the text would reach the
					// maximum, nothing is inserted and an alert follows close.
					if (textBox.size() + smile.length() >= textBox.getMaxSize()) {
						limitReached = true;
					} else {
						String text;
						if (Config.isAppendMode()) {
							text = textBox.getString();
							String insert;
							int pos = textBox.getCaretPosition();
							// In append mode a caret at 0 appends at the end.
							if (pos <= 0) {
								insert = text + smile;
							} else {
								insert = text.substring(0, pos) + smile + text.substring(pos);
							}
							textBox.setString(insert);
						} else {
							textBox.insert(smile, textBox.getCaretPosition());
						}
						limitReached = false;
					}
					// Only the selected smile's count is raised and the list re-sorted. Storage is
					// written only by assignRatings.
					Enumeration e = ratings.elements();
					int idx = 0;
					while (e.hasMoreElements()) {
						int[] rating = (int[]) e.nextElement();
						if (rating[0] != index) {
							++idx;
							continue;
						}
						ratings.setElementAt(new int[]{index, rating[1] + 1}, idx);
						break;
					}
					saveRatings();
					close();
					tracker.end(trackerSession, "smiles-canvas." + "select");
					break;
			}
			int rightSoftKey = ItemPanel.keyRight;
			int fireKey = ItemPanel.keyFire;
			// The right soft key or fire closes the picker, but only 500 ms after run started.
			// This keeps a key held over from the previous screen from closing it at once.
			if ((keyCode == rightSoftKey || keyCode == fireKey) && System.currentTimeMillis() - lastActionTime > 500L) {
				close();
				tracker.end(trackerSession, "smiles-canvas." + "close");
			}
		} catch (Exception ex) {
			tracker.abort(trackerSession, "smiles-canvas." + "select");
			ex.printStackTrace();
		}
	}

	private static void saveRatings() {
		Config.sort(ratings, new SortComparator((byte) 5));
	}

	public static void assignRatings() {
		// This walks the rated row from last to first and rewrites positive counts as 3, 4, 5 and
		// so on. Counts [9, 4, 0] become [4, 3, 0].
		int count = 3;
		for (int i = ratedCount - 1; i >= 0; --i) {
			int[] rating = (int[]) ratings.elementAt(i);
			if (rating[1] <= 0) continue;
			ratings.setElementAt(new int[]{rating[0], count}, i);
			Storage.getInstance().put("rating.", String.valueOf(rating[0]), String.valueOf(count));
			++count;
		}
	}

	public final void pointerPressed(int x, int y) {
		pointerStartY = y;
		dragging = false;
		if (y > headerHeight && y < footerY) {
			for (int i = 0; i < smileNames.length + ratedCount; i++) {
				int cellTop = (cellHeight + 1) * (i / columns) + headerHeight + 1 - scrollY + scrollOffset;
				int cellW = width / columns;
				int cellX = cellW * (i % columns) + 1;
				if (mirrored) cellX = width - cellX - cellW;
				int cellH = cellHeight + 1;
				if (x <= cellX || x >= cellX + cellW || y <= cellTop || y >= cellTop + cellH) continue;
				selectedIndex = i;
				break;
			}
		}
		if (y < headerHeight) {
			scrollOffset = 0;
			scrollY = 0;
		}
	}

	public final void pointerDragged(int x, int y) {
		// A drag starts past 20 px either way. The offset is then held so that scrollY -
		// scrollOffset stays within 0..maxScroll.
		if (y - pointerStartY > 20) {
			dragging = true;
			scrollOffset = y - pointerStartY;
		}
		if (y - pointerStartY < -20) {
			dragging = true;
			scrollOffset = y - pointerStartY;
		}
		if (scrollY - scrollOffset < 0) {
			scrollOffset = scrollY;
			return;
		}
		if (scrollY - scrollOffset > maxScroll) {
			scrollOffset = scrollY - maxScroll;
		}
	}

	public final void pointerReleased(int x, int y) {
		if (dragging) {
			scrollY -= scrollOffset;
			if (scrollY < 0) {
				scrollY = 0;
			} else if (scrollY > maxScroll) {
				scrollY = maxScroll;
			}
			scrollOffset = 0;
			return;
		}
		// A footer tap only records a press; run acts on it after 200 ms, as with a held key.
		if (y > footerY) {
			if (x < width / 2) {
				keyPressed(ItemPanel.keyLeft);
			} else {
				keyPressed(ItemPanel.keyRight);
			}
			return;
		}
		if (y <= headerHeight) return;
		for (int i = 0; i < smileNames.length + ratedCount; i++) {
			int cellTop = (cellHeight + 1) * (i / columns) + headerHeight + 1 - scrollY + scrollOffset;
			int cellW = width / columns;
			int cellX = cellW * (i % columns) + 1;
			if (mirrored) cellX = width - cellX - cellW;
			int cellH = cellHeight + 1;
			if (x <= cellX || x >= cellX + cellW || y <= cellTop || y >= cellTop + cellH) continue;
			// The first tap only selects (in pointerPressed); tapping the selected cell picks it.
			if (i == selectedIndex) keyPressed(getKeyCode(FIRE));
			break;
		}
	}

	private void redraw() {
		repaint();
		serviceRepaints();
	}

	private void close() {
		running = false;
		thread = null;
		heldKey = Integer.MIN_VALUE;
		Display.getDisplay(MainController.getInstance().midlet).setCurrent(returnScreen);
		// The limit alert runs 100 ms later through run. Because running is already false, the
		// loop is skipped.
		if (limitReached) MainController.schedule(this, 100L);
	}

	public final void run() {
		if (limitReached) {
			Alert alert = new Alert("", MainController.getInstance().getString(356), null, AlertType.INFO);
			tracker.end(trackerSession, "smiles-canvas." + "limit");
			Display.getDisplay(MainController.getInstance().midlet).setCurrent(alert, textBox);
		}
		lastActionTime = System.currentTimeMillis();
		while (running) {
			try {
				// key auto-repeat while a key is held
				if (heldKey != Integer.MIN_VALUE) {
					long now = System.currentTimeMillis();
					// Repeat starts after 200 ms of holding, then fires at most every 30 ms. It
					// marks the key so its release does not act again.
					if (now - pressTime > 200L && now - lastRepeatTime > 30L) {
						lastRepeatTime = now;
						repeatKeyFired = true;
						handleAction(heldKey);
					}
				}
				redraw();
				// Every Throwable is swallowed so the loop keeps going.
				Thread.sleep(15L);
			} catch (Throwable throwable) {
			}
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		close();
	}

}
