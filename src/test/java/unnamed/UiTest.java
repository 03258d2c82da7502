package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The UI framework driven by keys after login, as a user drives it: the left soft key opens the home page's menu,
 * the keys move in it and FIRE opens the item; on Settings the keys move the focus, FIRE toggles a check box and
 * Right moves the volume slider; the left soft key (Save) writes the setting; the exit question opens from the
 * menu and "No" closes it. The toolkit's text and painting on its own widgets: a text lays out in any width, again
 * after more text is appended, and shows a font tag without its end as text; the slider paints its track and its
 * value and keeps the pointer's value within its range; a stretched background keeps its style's image at each size.
 * The methods run in name order: the later ones use the program that the first one logged in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UiTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static String password;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		password = (String) phone.server("register", "+1" + PHONE, "Ann");
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	@Test
	public void menuSettingsCheckBoxAndDialog() throws Exception {
		phone.logIn(PHONE, password);
		final String cacheText = phone.controller().getString(315);
		final boolean cacheBefore = SettingsStore.getBoolean(7L);

		// Menu: the left soft key opens it; Down x6 moves to "Settings" (the 7th item), FIRE opens it.
		phone.press(Phone.SOFT_LEFT);
		assertTrue("the menu is open", phone.popup() instanceof MenuScreen);
		for (int i = 0; i < 6; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		SettingsScreen settings = phone.waitForScreen(SettingsScreen.class);
		assertNull("the menu closed", phone.popup());

		// Settings: the focus moves down, check box by check box, to the cache option; FIRE toggles it.
		Widget start = phone.focused();
		assertNotNull(start);
		for (int i = 0; i < 20 && !(phone.focused() instanceof CheckBox && cacheText.equals(((CheckBox) phone.focused()).getText())); i++)
			phone.press(Phone.DOWN);
		assertTrue("Down moved the focus", phone.focused() != start);
		final CheckBox cache = (CheckBox) phone.focused();
		assertEquals(cacheText, cache.getText());
		assertEquals("the box shows the stored setting", cacheBefore, cache.isChecked());
		phone.press(Phone.FIRE);
		assertEquals("FIRE toggled the box", !cacheBefore, cache.isChecked());
		assertSame("the focus stays on the box", cache, phone.focused());
		assertEquals("not written before Save", cacheBefore, SettingsStore.getBoolean(7L));

		// Further down, the volume row: its slider leads it, so Right moves the slider and leaves the page in place.
		for (int i = 0; i < 8 && !(phone.focused().findOwner() instanceof SliderComponent); i++)
			phone.press(Phone.DOWN);
		assertTrue("Down reached the volume row", phone.focused().findOwner() instanceof SliderComponent);
		final SliderComponent volume = (SliderComponent) phone.focused().findOwner();
		final int value = volume.getValue();
		final int scroll = settings.rootPane.getOffsetY();
		phone.press(Phone.RIGHT);
		assertEquals("Right moved the slider", value + 1, volume.getValue());
		assertEquals("Right left the page where it was", scroll, settings.rootPane.getOffsetY());

		// Save (left soft key) writes the setting and goes back to the home page.
		phone.press(Phone.SOFT_LEFT);
		phone.waitForScreen(HomePage.class);
		assertFalse(phone.screen() == settings);
		assertEquals(!cacheBefore, SettingsStore.getBoolean(7L));
		assertEquals(cacheBefore ? "0" : "1", Storage.getInstance().get("settings.", "7"));

		// The exit question: menu, Up wraps to the last item (Exit), FIRE asks; "No" (right soft key) closes it.
		phone.press(Phone.SOFT_LEFT);
		assertTrue(phone.popup() instanceof MenuScreen);
		phone.press(Phone.UP);
		final MenuScreen menu = (MenuScreen) phone.popup();
		assertTrue("the menu, taller than the screen, stays on it scrolled to Exit", phone.onEdt(() -> menu.getY() >= 0
				&& menu.getY() + menu.getHeight() <= menu.getParent().getHeight() && menu.getOffsetY() + menu.getHeight() == menu.getContentSize().getY()));
		phone.press(Phone.FIRE);
		final String question = phone.controller().getString(129);
		phone.waitFor("the exit question", () -> Phone.texts(phone.popup()).contains(question));
		phone.press(Phone.SOFT_RIGHT);
		assertNull("No closed the dialog", phone.popup());
		assertTrue(phone.screen() instanceof HomePage);

		// The screen is taller than wide: a portrait one. A touch that is pressed and released at another point with no
		// move between (as some touch screens report a flick) reaches the screen at the point where it was released.
		assertFalse("the canvas is portrait", Platform.getInstance().getCanvas().isLandscape());
		final int[] released = new int[2];
		final Keyed taps = new Keyed() {
			public void update(ItemHolder event) {
				released[0] = event.getX();
				released[1] = event.getY();
			}
		};
		final Container home = phone.form();
		phone.onEdt(() -> {
			home.addScreenHandler(taps);
			return null;
		});
		phone.display().pointerPressed(90, 150);
		phone.display().pointerReleased(80, 60);
		phone.waitFor("the release reached the screen", () -> released[1] != 0);
		phone.onEdt(() -> {
			home.removeScreenHandler(taps);
			return null;
		});
		assertEquals("the release's x", 80, released[0]);
		assertEquals("the release's y", 60, released[1]);
	}

	/** Rows inserted at once above the rows that a scrolled list shows: those rows stay where they were on the screen. */
	@Test
	public void rowsInsertedAboveTheView() throws Exception {
		phone.onEdt(() -> {
			final GridListView view = new GridListView();
			view.setBinder(new ComponentFactory() {
				public Widget createComponent(Object data, int index, boolean selected) {
					final Widget row = new ScrollingLabel((String) data);
					row.setPreferredSize(new Point(176, 30));
					return row;
				}
			});
			final ItemList rows = new ItemList();
			for (int i = 0; i < 20; i++)
				rows.add("row " + i);
			view.setModel(rows);
			view.setWidth(176);
			view.setHeight(100);
			view.doLayout();
			view.scrollTo(300);
			final Object row = rows.get(11);
			final int place = view.findByData(row).getY() - view.getOffsetY();
			rows.insert(0, new Object[] {"new 1", "new 2"}, false);
			final Widget shown = view.findByData(row);
			assertNotNull("the row is still shown", shown);
			assertEquals("the row stays where it was on the screen", place, shown.getY() - view.getOffsetY());
			return null;
		});
	}

	/**
	 * Layouts as a screen's layout pass runs them: the soft key bar's scaling layout made without a base size places
	 * its children, and one first laid out with no size yet lays them out once it has one; a centred flow layout whose
	 * children wrap centres each row in its own height, so the rows stay in the container.
	 */
	@Test
	public void scalingAndFlowLayouts() throws Exception {
		phone.onEdt(() -> {
			final WidgetContainer bar = new WidgetContainer(new ScalingLayout());
			final Widget ok = new ScrollingLabel("Ok");
			bar.addChild(ok);
			ok.setX(10);
			bar.setWidth(176);
			bar.setHeight(20);
			bar.getLayout().layoutContainer(bar);
			assertEquals("the child keeps its place", 10, ok.getX());
			assertEquals("the child gets its size", ok.getPreferredWidth(), ok.getWidth());

			final WidgetContainer scaled = new WidgetContainer(new ScalingLayout(new Point(100, 20)));
			final Widget back = new ScrollingLabel("Back");
			scaled.addChild(back);
			back.setX(50);
			scaled.getLayout().layoutContainer(scaled);
			scaled.setWidth(200);
			scaled.setHeight(20);
			scaled.getLayout().layoutContainer(scaled);
			assertEquals("the child scales with the container's change from its base size", 100, back.getX());

			final FlowLayout flow = new FlowLayout((byte) 0);
			flow.centerVertically();
			final WidgetContainer rows = new WidgetContainer(flow);
			final Widget first = new ScrollingLabel("first");
			final Widget second = new ScrollingLabel("second");
			first.setPreferredSize(new Point(60, 20));
			second.setPreferredSize(new Point(60, 20));
			rows.addChild(first);
			rows.addChild(second);
			rows.setWidth(100);
			rows.setHeight(flow.getPreferredSize(rows).getY());
			flow.layoutContainer(rows);
			assertTrue("the second child wrapped under the first", second.getY() >= first.getY() + first.getHeight());
			assertTrue("the second row stays in the container", second.getY() + second.getHeight() <= rows.getHeight());
			return null;
		});
	}

	/** A data section with rows put in front of a list's selected row: the selection stays on that row. */
	@Test
	public void sectionInFrontOfTheSelection() throws Exception {
		phone.onEdt(() -> {
			final Vector queue = DataManager.getQueue(9);
			final int queued = queue.size();
			queue.addElement("queued 1");
			queue.addElement("queued 2");
			try {
				final ItemList list = new ItemList();
				list.add("own 1");
				list.add("own 2");
				list.setSelectedIndex(1);
				list.put(0, 9);
				assertEquals("the selected row", "own 2", list.get(list.getSelectedIndex()));
			} finally {
				queue.setSize(queued);
			}
			return null;
		});
	}

	@Test
	public void textLaysOutWhatItHolds() throws Exception {
		// a width narrower than one character: the word is cut a character a line, and the layout ends
		final RichText narrow = phone.onEdt(() -> new RichText(0, 0));
		narrow.appendText("word");
		final AtomicReference<Point> size = new AtomicReference<Point>();
		Thread layout = new Thread(() -> size.set(narrow.calcPreferredSize()), "layout");
		layout.setDaemon(true);
		layout.start();
		phone.waitFor("the layout of a word in no width", () -> size.get() != null);

		// text appended after the text was measured is laid out too: a second line
		final RichText text = phone.onEdt(() -> new RichText(0, 150));
		int oneLine = phone.onEdt(() -> {
			text.appendText("one");
			return text.calcPreferredSize().getY();
		});
		assertTrue("a word in no width takes more than a line", size.get().getY() > oneLine);
		int twoLines = phone.onEdt(() -> {
			text.appendText("\ntwo");
			return text.calcPreferredSize().getY();
		});
		assertTrue("the appended line is laid out: " + oneLine + " then " + twoLines, twoLines > oneLine);

		// a font tag without its closing bracket or its closing tag is text, as it is in plain text
		for (final String label : new String[] { "a <f:bold", "a <f:bold>b" }) {
			int tagged = phone.onEdt(() -> {
				RichText t = new RichText(0, 150);
				t.appendWithStyle(label, (byte) 2);
				return t.calcPreferredSize().getY();
			});
			assertEquals(label, oneLine, tagged);
		}

		// a text splits at each of its separators, however many
		assertArrayEquals(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" },
				MessageFormatter.splitCached("1,2,3,4,5,6,7,8,9,10", ",", 10));
	}

	@Test
	public void sliderPaintsTrackAndValueAndKeepsThePointerInRange() throws Exception {
		phone.onEdt(() -> {
			Style full = new Style();
			full.setBackgroundColor(0xff0000);
			Application.getInstance().setStyle("TestSliderFull", full);
			SliderComponent slider = new SliderComponent();
			slider.setStyleClass("TestSlider");
			slider.setWidth(120);
			slider.setHeight(20);
			int left = slider.getContentX(), width = slider.getContentWidth(), middle = slider.getContentY() + slider.getContentHeight() / 2;

			// the value's part of the track is painted in the slider's full style
			slider.setValue(50);
			Image2 image = Image2.createImage(120, 20, 0xffffff);
			slider.paint(image.getGraphics());
			assertEquals("filled at a quarter", 0xff0000, pixel(image, left + width / 4, middle));
			assertEquals("not filled at three quarters", 0xffffff, pixel(image, left + width * 3 / 4, middle));

			// the track: the left image at the left end, the right one at the right end, the middle one between
			slider.setValue(0);
			SliderComponent.setTrackImages(Image2.createImage(6, 20, 0x00ff00), Image2.createImage(6, 20, 0x0000ff),
					Image2.createImage(6, 20, 0x000000));
			image = Image2.createImage(120, 20, 0xffffff);
			slider.paint(image.getGraphics());
			SliderComponent.setTrackImages(null, null, null);
			assertEquals("left cap", 0x00ff00, pixel(image, left + 2, middle));
			assertEquals("right cap", 0x0000ff, pixel(image, left + width - 3, middle));
			assertEquals("middle", 0x000000, pixel(image, left + width / 2, middle));

			// the pointer past either end gives the end's value
			slider.enableDrag();
			slider.pointerPressed(slider.getAbsoluteX() + width + 40, middle);
			assertEquals("past the right end", 100, slider.getValue());
			slider.pointerPressed(slider.getAbsoluteX() - 40, middle);
			assertEquals("past the left end", 0, slider.getValue());
			return null;
		});
	}

	@Test
	public void stretchedBackgroundKeepsItsStylesImage() throws Exception {
		phone.onEdt(() -> {
			// red and blue halves, stretched (the style's default position); the style is shared
			Image2 halves = Image2.createImage(new int[] { 0xffff0000, 0xff0000ff }, 2, 1);
			Style shared = new Style();
			shared.setBgImage(halves);

			// a scroll bar's style painted small, then wide
			Widget.paintStyleBackground(Image2.createImage(1, 1, 0).getGraphics(), shared, 0, 0, 1, 1);
			Image2 wide = Image2.createImage(4, 1, 0);
			Widget.paintStyleBackground(wide.getGraphics(), shared, 0, 0, 4, 1);
			assertEquals("the bar's left half", 0xff0000, pixel(wide, 0, 0));
			assertEquals("the bar's right half", 0x0000ff, pixel(wide, 3, 0));
			assertSame(halves, shared.getBgImage());

			// a widget's background painted small, then wide
			Widget widget = new ScrollingLabel();
			widget.setStyle(shared);
			widget.setWidth(1);
			widget.setHeight(1);
			widget.paintBackground(Image2.createImage(1, 1, 0).getGraphics());
			widget.setWidth(4);
			wide = Image2.createImage(4, 1, 0);
			widget.paintBackground(wide.getGraphics());
			assertEquals("the widget's left half", 0xff0000, pixel(wide, 0, 0));
			assertEquals("the widget's right half", 0x0000ff, pixel(wide, 3, 0));
			assertSame(halves, shared.getBgImage());
			return null;
		});
	}

	private static int pixel(Image2 image, int x, int y) {
		return image.getPixels()[y * image.getWidth() + x] & 0xffffff;
	}
}
