package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * What friends did, on the first card of the "events" switcher: Ann and Bob are friends before she logs in, so
 * Bob's "new friend" event comes with request 23; then Bob (acting on the server's side) changes his status,
 * his photo and makes a new friend: each event is pushed (22). The home tile counts the last hour's events.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static Long bob;
	private static Long cid;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		Long ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("register", "+15557654321", "Bob");
		bob = (Long) phone.server("accountOf", "+15557654321");
		phone.server("register", "+15550000003", "Cid");
		cid = (Long) phone.server("accountOf", "+15550000003");
		phone.server("requestAs", bob, 15, new Object[] { ann });
		phone.server("requestAs", ann, 15, new Object[] { bob }); // friends: Bob's event "Ann is now a friend of Bob"
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	@Test
	public void a_bobsEventIsListedAfterLoginAndCounted() throws Exception {
		phone.waitFor("Bob's event loaded (23)", () -> events(1) == 1);
		phone.waitFor("the tile counts it", () -> "New: 1".equals(tileText()));
		EventsPage page = openEvents();
		phone.waitFor("Bob's event on the card", () -> rows(page, 1) == 1);
		assertTrue(texts(page), texts(page).contains("is now a friend of Bob"));
	}

	@Test
	public void b_bobsNewEventsArePushed() throws Exception {
		EventsPage page = openEvents();
		phone.server("setStatus", bob, "Gone fishing");
		phone.waitFor("the status event pushed (22)", () -> rows(page, 2) == 1);
		phone.server("requestAs", bob, 62, new Object[] { new Long[] { 0L, 1L }, new byte[] { 1, 2, 3 } }); // a new photo
		phone.waitFor("the photo event pushed (22)", () -> rows(page, 4) == 1);
		phone.server("requestAs", cid, 15, new Object[] { bob });
		phone.server("requestAs", bob, 15, new Object[] { cid });
		phone.waitFor("the new friend event pushed (22)", () -> rows(page, 1) == 2);
		assertTrue(texts(page), texts(page).contains("Gone fishing"));

		phone.press(Phone.SOFT_RIGHT); // home
		phone.waitForScreen(HomePage.class);
		phone.waitFor("the tile counts the four events of the last hour", () -> "New: 4".equals(tileText()));
	}

	/** Down past the card's last row reaches the Events tab, and the card stays; the next Down reaches the first row. */
	@Test
	public void bb_downPastTheLastRowReachesTheTab() throws Exception {
		EventsPage page = openEvents();
		CardSwitcher events = (CardSwitcher) phone.screen();
		int last = phone.onEdt(() -> page.selectionModel.size() - 1);
		for (int i = 0; i < 12 && phone.onEdt(() -> page.selectionModel.getSelectedIndex()) != last; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		assertEquals("Events", ((BaseScreen) phone.focused()).getText());
		assertEquals("Events", events.getName());
		assertEquals("the list at its top", 0, (int) phone.onEdt(() -> page.itemList.getOffsetY()));
		phone.press(Phone.DOWN);
		assertTrue(Phone.inside(phone.focused(), page.itemList));
		assertEquals(0, (int) phone.onEdt(() -> page.selectionModel.getSelectedIndex()));
	}

	/** The Guests card has nothing to focus: Left still goes back to the Events card, Right to Guests again. */
	@Test
	public void c_leftAndRightSwitchFromACardWithNothingToFocus() throws Exception {
		openEvents();
		CardSwitcher events = (CardSwitcher) phone.screen();
		phone.press(Phone.SOFT_LEFT); // Next
		phone.waitFor("the Guests card", () -> "Guests".equals(events.getName()));
		phone.waitFor("the empty Guests list (77)", () -> phone.onEdt(() -> ((GuestsScreen) events.findPanelByName("Guests")).selectionModel.size()) == 0);
		phone.press(Phone.LEFT);
		phone.waitFor("the Events card after Left", () -> "Events".equals(events.getName()));
		phone.press(Phone.RIGHT);
		phone.waitFor("the Guests card after Right", () -> "Guests".equals(events.getName()));
	}

	/** Back home, then FIRE on the tiles (Right from one to the next) until the events switcher opens; its first card. */
	private static EventsPage openEvents() {
		for (int i = 0; i < 4 && !(phone.screen() instanceof HomePage); i++)
			phone.press(Phone.SOFT_RIGHT);
		HomePage home = phone.waitForScreen(HomePage.class);
		for (int i = 0; i < 6; i++) {
			phone.press(Phone.FIRE);
			if (phone.screen() instanceof CardSwitcher && "events".equals(phone.screen().name))
				return (EventsPage) ((CardSwitcher) phone.screen()).findPanelByName("Events");
			if (phone.screen() != home) {
				phone.press(Phone.SOFT_RIGHT);
				phone.waitForScreen(HomePage.class);
			}
			phone.press(Phone.RIGHT);
		}
		throw new AssertionError("no tile opens the events");
	}

	/** Bob's events of the kind in the events queue (2). */
	private static int events(int kind) {
		return phone.onEdt(() -> {
			Vector<?> queue = DataManager.getQueue(2);
			int n = 0;
			for (int i = 0; i < queue.size(); i++)
				if (((MessageItem2) queue.elementAt(i)).kind == kind && isBobs((MessageItem2) queue.elementAt(i)))
					n++;
			return n;
		});
	}

	/** Bob's rows of the kind on the card. */
	private static int rows(EventsPage page, int kind) {
		return phone.onEdt(() -> {
			int n = 0;
			for (int i = 0; i < page.selectionModel.size(); i++)
				if (page.selectionModel.get(i) instanceof MessageItem2 && ((MessageItem2) page.selectionModel.get(i)).kind == kind
						&& isBobs((MessageItem2) page.selectionModel.get(i)))
					n++;
			return n;
		});
	}

	/** A "new friend" row shows the new friend, the others show Bob. */
	private static boolean isBobs(MessageItem2 event) {
		return event.kind == 1 ? event.text.endsWith(" Bob") : event.item.userId.equals(bob);
	}

	/** The texts of the card's rows. */
	private static String texts(EventsPage page) {
		return phone.onEdt(() -> {
			String out = "";
			for (int i = 0; i < page.selectionModel.size(); i++)
				if (page.selectionModel.get(i) instanceof MessageItem2)
					out += ((MessageItem2) page.selectionModel.get(i)).text + "\n";
			return out;
		});
	}

	/** The text of the Events tile of the home page ("New: n"). */
	private static String tileText() {
		return phone.onEdt(() -> {
			java.lang.reflect.Field f = HomePage.class.getDeclaredField("slots");
			f.setAccessible(true);
			AbstractGameObject screen = phone.screen();
			if (!(screen instanceof HomePage))
				return null;
			Vector<?> slots = (Vector<?>) f.get(screen);
			for (int i = 0; i < slots.size(); i++)
				if (((DualLineItem) slots.elementAt(i)).kind == 2)
					return ((DualLineItem) slots.elementAt(i)).getText();
			return null;
		});
	}
}
