package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Friends between two accounts: Ann uses the program, Bob acts on the server's side (requestAs does what his
 * request would). Bob, suggested to her (same city), asks Ann for friendship (15): the request shows in her dialogs
 * list, she accepts it (15 + 112) and both are friends (he leaves her suggestions); Bob visits her profile (31): he
 * is in her guests (77); she puts him on her black list (44).
 * The friends switcher: Ann asks Cid, suggested to her (104, same city), from his row (15 + 105) and he accepts
 * (push 35); she rejects Dan's request (46 + 112), removes Cid from her friends (16, push 34), removes Fay from
 * the suggestions (105 code 0) and withdraws her request to Eve (16).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendsTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static Long ann;
	private static Long bob;
	private static Long cid, dan, eve, fay;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann", "Springfield");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("register", "+15557654321", "Bob", "Springfield");
		bob = (Long) phone.server("accountOf", "+15557654321");
		cid = account("+15550000003", "Cid", "Springfield"); // suggested to Ann (same city): she asks him
		dan = account("+15550000004", "Dan", ""); // asks Ann, who rejects
		eve = account("+15550000005", "Eve", ""); // Ann's request to her waits for an answer
		fay = account("+15550000006", "Fay", "Springfield"); // suggested to Ann, who removes the suggestion
		phone.server("requestAs", ann, 15, new Object[] { eve });

		phone.logIn(PHONE, password);
		phone.waitFor("Ann online", () -> Boolean.TRUE.equals(phone.server("isOnline", ann)));
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	private static Long account(String number, String nick, String city) {
		phone.server("register", number, nick, city);
		return (Long) phone.server("accountOf", number);
	}

	private static Long[] relations(Long account, int which) {
		return (Long[]) phone.server("relations", account, which);
	}

	/** Bob's friendship request in Ann's dialogs list (queue 11), or null. */
	private static FriendshipItem bobsRequest() {
		return phone.onEdt(() -> {
			Vector<?> queue = DataManager.getQueue(11);
			for (int i = 0; i < queue.size(); i++)
				if (queue.elementAt(i) instanceof FriendshipItem && ((FriendshipItem) queue.elementAt(i)).item.userId.equals(bob))
					return (FriendshipItem) queue.elementAt(i);
			return null;
		});
	}

	@Test
	public void a_annAcceptsBobsFriendshipRequest() throws Exception {
		phone.waitFor("Bob suggested to Ann (104, queue 0)", () -> phone.onEdt(() -> inQueue(0, bob)));
		phone.server("requestAs", bob, 15, new Object[] { ann });
		assertArrayEquals(new Long[] { bob }, relations(ann, 1));
		phone.waitFor("Bob's request pushed to Ann (110)", () -> bobsRequest() != null);

		HomePage home = (HomePage) phone.screen();
		for (int i = 0; i < 6 && !(phone.screen() instanceof MessagesScreen); i++) {
			phone.press(Phone.LEFT);
			if (!(phone.screen() instanceof MessagesScreen))
				phone.press(Phone.FIRE);
			if (phone.screen() != home && !(phone.screen() instanceof MessagesScreen))
				throw new AssertionError("a tile left of Messages opened " + phone.screen());
		}
		MessagesScreen list = phone.waitForScreen(MessagesScreen.class);
		final FriendshipItem request = bobsRequest();
		phone.waitFor("the request in the list", () -> phone.onEdt(() -> list.selectionModel.contains(request)));
		tapRow(list, request); // the row's action menu
		assertEquals(request, phone.onEdt(() -> ((ItemListPanel) list.menu).getValue()));
		pickAction((ItemListPanel) list.menu, UserActionHandler.friendshipAccept);
		phone.waitFor("the question 216", () -> Phone.texts(popup()).contains(phone.controller().getString(216)));
		final int notices = (Integer) phone.server("requestsSeen", 112);
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("Ann and Bob friends on the server", () -> relations(ann, 0).length == 1);
		assertArrayEquals(new Long[] { bob }, relations(ann, 0));
		assertArrayEquals(new Long[] { ann }, relations(bob, 0));
		assertEquals(0, relations(ann, 1).length);
		phone.waitFor("the notice marked read (112)", () -> (Integer) phone.server("requestsSeen", 112) > notices);
		phone.waitFor("the request gone from the list", () -> bobsRequest() == null);
		phone.waitFor("Bob among Ann's friends, no longer suggested (push 35)",
				() -> phone.onEdt(() -> (inQueue(13, bob) || inQueue(14, bob)) && !inQueue(0, bob)));
	}

	@Test
	public void b_bobVisitsAnnsProfileAndIsAmongHerGuests() throws Exception {
		phone.server("requestAs", bob, 31, new Object[] { ann });
		phone.waitFor("the visit pushed to Ann (77)", () -> phone.onEdt(() -> inQueue(17, bob)));
		final Object first = phone.onEdt(() -> DataManager.getQueue(17).elementAt(0));
		phone.server("requestAs", bob, 31, new Object[] { ann }); // a second visit moves him up, no second row
		phone.waitFor("the second visit's row on top", () -> phone.onEdt(() -> inQueue(17, bob) && DataManager.getQueue(17).elementAt(0) != first));
		assertEquals(1, (int) phone.onEdt(() -> DataManager.getQueue(17).size()));

		phone.press(Phone.SOFT_RIGHT); // back home
		HomePage home = phone.waitForScreen(HomePage.class);
		for (int i = 0; i < 6 && !(phone.screen() instanceof CardSwitcher); i++) {
			phone.press(Phone.RIGHT);
			phone.press(Phone.FIRE); // Friends, then Events
			if (phone.screen() instanceof CardSwitcher && "friends".equals(phone.screen().name)) {
				phone.press(Phone.SOFT_RIGHT);
				phone.waitForScreen(HomePage.class);
			}
		}
		CardSwitcher events = phone.waitForScreen(CardSwitcher.class);
		assertEquals("events", events.name);
		Widget tab = phone.onEdt(() -> find(events.getRootPane(), events.getPanelTitle(1)));
		tap(tab.getAbsoluteX() + tab.getWidth() / 2, tab.getAbsoluteY() + tab.getHeight() / 2); // the Guests tab
		phone.waitFor("the Guests card", () -> "Guests".equals(events.getName()));
		GuestsScreen guests = (GuestsScreen) events.findPanelByName("Guests");
		phone.waitFor("Bob in Ann's guests", () -> phone.onEdt(() -> {
			for (int i = 0; i < guests.selectionModel.size(); i++)
				if (guests.selectionModel.getItem(i) instanceof Sticker && ((Sticker) guests.selectionModel.getItem(i)).item.userId.equals(bob))
					return true;
			return false;
		}));
		phone.waitFor("the page's load answered (77)", () -> phone.onEdt(() -> !guests.selectionModel.contains(guests.highWater)));
		assertEquals("one row for Bob (pushed, then loaded with the page)", 1, (int) phone.onEdt(() -> {
			int n = 0;
			for (int i = 0; i < guests.selectionModel.size(); i++)
				if (guests.selectionModel.getItem(i) instanceof Sticker && ((Sticker) guests.selectionModel.getItem(i)).item.userId.equals(bob))
					n++;
			return n;
		}));
	}

	@Test
	public void c_annPutsBobOnHerBlackListAndTakesHimOff() throws Exception {
		phone.server("sendMessage", bob, ann, "Hello again");
		phone.press(Phone.SOFT_RIGHT); // back home
		HomePage home = phone.waitForScreen(HomePage.class);
		for (int i = 0; i < 6 && !(phone.screen() instanceof MessagesScreen); i++) {
			phone.press(Phone.LEFT, Phone.FIRE); // Friends, then Messages
			if (phone.screen() instanceof CardSwitcher) {
				phone.press(Phone.SOFT_RIGHT);
				phone.waitForScreen(HomePage.class);
			}
		}
		MessagesScreen list = phone.waitForScreen(MessagesScreen.class);
		phone.waitFor("Bob's dialog in the list", () -> phone.onEdt(() -> {
			for (int i = 0; i < list.selectionModel.size(); i++)
				if (list.selectionModel.getItem(i) instanceof DialogModel && ((DialogModel) list.selectionModel.getItem(i)).item.userId.equals(bob))
					return true;
			return false;
		}));
		Object dialog = phone.onEdt(() -> {
			for (int i = 0; i < list.selectionModel.size(); i++)
				if (list.selectionModel.getItem(i) instanceof DialogModel && ((DialogModel) list.selectionModel.getItem(i)).item.userId.equals(bob))
					return list.selectionModel.getItem(i);
			return null;
		});
		tapRow(list, dialog); // the picture: Bob's profile
		phone.waitForScreen(UserInfoScreen.class);
		phone.press(Phone.SOFT_LEFT); // Menu
		phone.waitFor("the profile's menu", () -> popup() instanceof ItemListPanel);
		pickAction((ItemListPanel) popup(), UserActionHandler.ignore);
		phone.waitFor("the question 227", () -> Phone.texts(popup()).contains(phone.controller().getString(227)));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("Bob on Ann's black list on the server (44)", () -> relations(ann, 2).length == 1);
		assertArrayEquals(new Long[] { bob }, relations(ann, 2));
		assertTrue(Phone.texts(popup()), Phone.texts(popup()).contains("is now in your black list")); // message 228
		phone.press(Phone.SOFT_LEFT); // OK

		// the black list: menu, Profile, Black list (request 78)
		phone.waitFor("the message closed", () -> popup() == null);
		for (int i = 0; i < 4 && !(phone.screen() instanceof HomePage); i++)
			phone.press(Phone.SOFT_RIGHT); // back: the profile, the dialogs list
		phone.waitForScreen(HomePage.class);
		phone.press(Phone.SOFT_LEFT);
		phone.waitFor("the menu", () -> popup() instanceof MenuScreen);
		openMenuItem(MenuScreen.itemProfileMenu);
		phone.waitFor("the profile menu", () -> popup() instanceof MenuScreen);
		openMenuItem(MenuScreen.itemBlackList);
		BlackListScreen black = phone.waitForScreen(BlackListScreen.class);
		phone.waitFor("Bob on the black list screen", () -> rowOf(black, bob) != null);

		tapRow(black, rowOf(black, bob));
		pickAction((ItemListPanel) black.menu, UserActionHandler.unignore);
		phone.waitFor("the question 229", () -> Phone.texts(popup()).contains(phone.controller().getString(229)));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("Bob off Ann's black list on the server (97)", () -> relations(ann, 2).length == 0);
		phone.waitFor("Bob's row gone (event 21)", () -> rowOf(black, bob) == null);
	}

	@Test
	public void d_annAsksASuggestionForFriendshipAndHeAccepts() throws Exception {
		CardSwitcher friends = openSwitcher("friends");
		InvitationMenu page = (InvitationMenu) card(friends, 0); // suggestions and requests
		phone.waitFor("Cid suggested (104, queue 0)", () -> rowOf(page, cid) != null);
		openRowMenu(page, cid);
		pickAction((ItemListPanel) page.menu, UserActionHandler.friendshipRequest);
		phone.waitFor("the question 216", () -> Phone.texts(popup()).contains(phone.controller().getString(216)));
		int sources = (Integer) phone.server("requestsSeen", 105);
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("Ann asks Cid on the server (15)", () -> relations(cid, 1).length == 1);
		assertArrayEquals(new Long[] { ann }, relations(cid, 1));
		phone.waitFor("where the request came from (105)", () -> (Integer) phone.server("requestsSeen", 105) > sources);
		phone.waitFor("Cid among Ann's requests (queue 1)", () -> phone.onEdt(() -> inQueue(1, cid) && !inQueue(0, cid)));

		phone.server("requestAs", cid, 15, new Object[] { ann }); // Cid accepts
		assertArrayEquals(new Long[] { ann }, relations(cid, 0));
		phone.waitFor("Cid a friend of Ann's (push 35)", () -> phone.onEdt(() -> (inQueue(13, cid) || inQueue(14, cid)) && !inQueue(1, cid)));
		phone.press(Phone.SOFT_LEFT); // Next: the friends card
		phone.waitFor("the friends card", () -> phone.onEdt(() -> ((PanelSelector) friends.getRootPane()).getSelectedIndex() == 1));
		FriendsPage list = (FriendsPage) card(friends, 1);
		phone.waitFor("Cid on the friends card", () -> rowOf(list, cid) != null);
	}

	@Test
	public void e_annRejectsDansFriendshipRequest() throws Exception {
		phone.server("requestAs", dan, 15, new Object[] { ann });
		phone.waitFor("Dan's request pushed to Ann (110)", () -> requestOf(dan) != null);
		MessagesScreen list = openMessages();
		final FriendshipItem request = requestOf(dan);
		phone.waitFor("the request in the list", () -> phone.onEdt(() -> list.selectionModel.contains(request)));
		tapRow(list, request);
		pickAction((ItemListPanel) list.menu, UserActionHandler.friendshipReject);
		phone.waitFor("the question 220", () -> Phone.texts(popup()).contains(phone.controller().getString(220)));
		int notices = (Integer) phone.server("requestsSeen", 112);
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("Dan's request gone on the server (46)", () -> relations(ann, 1).length == 0);
		phone.waitFor("the notice marked read (112)", () -> (Integer) phone.server("requestsSeen", 112) > notices);
		phone.waitFor("the request gone from the list", () -> requestOf(dan) == null);
		assertEquals(0, relations(dan, 0).length);
	}

	@Test
	public void f_annRemovesCidFromHerFriends() throws Exception {
		CardSwitcher friends = openSwitcher("friends");
		phone.press(Phone.RIGHT); // the friends card
		phone.waitFor("the friends card", () -> phone.onEdt(() -> ((PanelSelector) friends.getRootPane()).getSelectedIndex() == 1));
		FriendsPage list = (FriendsPage) card(friends, 1);
		phone.waitFor("Cid on the friends card", () -> rowOf(list, cid) != null);
		openRowMenu(list, cid);
		pickAction((ItemListPanel) list.menu, UserActionHandler.removeFriend);
		phone.waitFor("the question 221", () -> Phone.texts(popup()).contains(phone.controller().getString(221)));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("Cid no friend of Ann's on the server (16)", () -> relations(ann, 0).length == 1);
		assertArrayEquals(new Long[] { bob }, relations(ann, 0));
		assertEquals(0, relations(cid, 0).length);
		phone.waitFor("Cid gone from the friends card (push 34)", () -> rowOf(list, cid) == null);
		assertEquals("still on the friends card", 1, (int) phone.onEdt(() -> ((PanelSelector) friends.getRootPane()).getSelectedIndex()));
	}

	@Test
	public void g_annRemovesFayFromTheSuggestions() throws Exception {
		CardSwitcher friends = openSwitcher("friends");
		InvitationMenu page = (InvitationMenu) card(friends, 0);
		phone.waitFor("Fay suggested", () -> rowOf(page, fay) != null);
		openRowMenu(page, fay);
		pickAction((ItemListPanel) page.menu, UserActionHandler.removeFellow);
		phone.waitFor("the question 223", () -> Phone.texts(popup()).contains(phone.controller().getString(223)));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("Fay's row gone", () -> rowOf(page, fay) == null);
		phone.waitFor("Fay no longer suggested by the server (105 code 0)", () -> !suggested(fay));
	}

	@Test
	public void h_annCancelsHerRequestToEve() throws Exception {
		CardSwitcher friends = openSwitcher("friends");
		InvitationMenu page = (InvitationMenu) card(friends, 0);
		phone.waitFor("Ann's request to Eve (104, queue 1)", () -> rowOf(page, eve) != null && phone.onEdt(() -> inQueue(1, eve)));
		openRowMenu(page, eve);
		pickAction((ItemListPanel) page.menu, UserActionHandler.removeFriend);
		phone.waitFor("the question 222", () -> Phone.texts(popup()).contains(phone.controller().getString(222)));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("the request withdrawn on the server (16)", () -> relations(eve, 1).length == 0);
		phone.waitFor("Eve's row gone", () -> rowOf(page, eve) == null);
	}

	/** Whether the server's suggestions for Ann (104) hold the user. */
	private static boolean suggested(Long user) {
		Object[] reply = (Object[]) phone.server("requestAs", ann, 104, new Object[] { new Long[] { 50L, 0L } });
		for (DataList row : (DataList[]) reply[2])
			if (Widget2.readUser((DataList) row.getValues()[0]).userId.equals(user))
				return true;
		return false;
	}

	/** The card of the index (both friends cards are named "Friends"). */
	private static AbstractGameObject card(CardSwitcher switcher, int index) throws Exception {
		java.lang.reflect.Field f = CardSwitcher.class.getDeclaredField("panels");
		f.setAccessible(true);
		return ((AbstractGameObject[]) f.get(switcher))[index];
	}

	/** Back home (a message on top is closed), then FIRE on the tiles (Right from one to the next) until the card switcher of the name opens. */
	private static CardSwitcher openSwitcher(String name) {
		for (int i = 0; i < 6 && (popup() != null || !(phone.screen() instanceof HomePage)); i++)
			phone.press(popup() != null ? Phone.SOFT_LEFT : Phone.SOFT_RIGHT); // OK of a message, or back
		HomePage home = phone.waitForScreen(HomePage.class);
		for (int i = 0; i < 6; i++) {
			phone.press(Phone.FIRE);
			if (phone.screen() instanceof CardSwitcher && name.equals(phone.screen().name))
				return (CardSwitcher) phone.screen();
			if (phone.screen() != home) {
				phone.press(Phone.SOFT_RIGHT);
				phone.waitForScreen(HomePage.class);
			}
			phone.press(Phone.RIGHT);
		}
		throw new AssertionError("no tile opens " + name);
	}

	/** Back home, then the dialogs list (the tile left of Friends). */
	private static MessagesScreen openMessages() {
		openSwitcher("friends");
		phone.press(Phone.SOFT_RIGHT);
		phone.waitForScreen(HomePage.class);
		phone.press(Phone.LEFT, Phone.FIRE);
		return phone.waitForScreen(MessagesScreen.class);
	}

	/** The friendship request of the user in Ann's dialogs list (queue 11), or null. */
	private static FriendshipItem requestOf(Long user) {
		return phone.onEdt(() -> {
			Vector<?> queue = DataManager.getQueue(11);
			for (int i = 0; i < queue.size(); i++)
				if (queue.elementAt(i) instanceof FriendshipItem && ((FriendshipItem) queue.elementAt(i)).item.userId.equals(user))
					return (FriendshipItem) queue.elementAt(i);
			return null;
		});
	}

	/**
	 * Down scrolls to the user's row, a tap on its text opens its action menu (a tap on the picture opens the
	 * profile; the first tap after a menu only closes what is left of it).
	 */
	private static void openRowMenu(ContentPanel list, Long user) {
		Object row = rowOf(list, user);
		for (int i = 0; i < 10 && phone.onEdt(() -> list.itemList.findByData(row) == null); i++)
			phone.press(Phone.DOWN); // scrolls down to the row
		for (int i = 0; i < 2 && !(popup() instanceof ItemListPanel); i++) {
			int[] xy = phone.onEdt(() -> {
				Widget w = list.itemList.findByData(row);
				return new int[] { w.getAbsoluteX() + w.getWidth() * 3 / 4, w.getAbsoluteY() + w.getHeight() / 2 };
			});
			tap(xy[0], xy[1]);
		}
		assertEquals(row, phone.onEdt(() -> ((ItemListPanel) list.menu).getValue()));
	}

	/** The row of the user in the list, or null. */
	private static Object rowOf(ContentPanel list, Long user) {
		return phone.onEdt(() -> {
			for (int i = 0; i < list.selectionModel.size(); i++)
				if (list.selectionModel.getItem(i) instanceof Sticker && ((Sticker) list.selectionModel.getItem(i)).item.userId.equals(user))
					return list.selectionModel.getItem(i);
			return null;
		});
	}

	/** Down moves the selection of the menu on top to the item, FIRE opens it. */
	private static void openMenuItem(TokenSequence item) throws Exception {
		java.lang.reflect.Field items = MenuScreen.class.getDeclaredField("items");
		java.lang.reflect.Field selected = MenuScreen.class.getDeclaredField("selectedIndex");
		items.setAccessible(true);
		selected.setAccessible(true);
		MenuScreen menu = (MenuScreen) popup();
		for (int i = 0; i < 20; i++) {
			if (((TokenSequence[]) items.get(menu))[selected.getInt(menu)] == item) {
				phone.press(Phone.FIRE);
				return;
			}
			phone.press(Phone.DOWN);
		}
		throw new AssertionError("no such item in the menu");
	}

	/** The popup on top (menu, dialog), or null. */
	private static BaseScreen2 popup() {
		return phone.onEdt(() -> {
			Vector<?> shown = MainController.getListeners();
			return shown.isEmpty() ? null : (BaseScreen2) shown.lastElement();
		});
	}

	/** The button showing the text, or null. */
	private static Widget find(Widget w, String text) {
		if (w instanceof BaseScreen && text.equals(((BaseScreen) w).getText()))
			return w;
		if (w instanceof WidgetContainer)
			for (int i = 0; i < ((WidgetContainer) w).getChildCount(); i++)
				if (find(((WidgetContainer) w).getChild(i), text) != null)
					return find(((WidgetContainer) w).getChild(i), text);
		return null;
	}

	/** Whether a row of the queue is the user's. */
	private static boolean inQueue(int queue, Long user) {
		Vector<?> q = DataManager.getQueue(queue);
		for (int i = 0; i < q.size(); i++)
			if (q.elementAt(i) instanceof Sticker && ((Sticker) q.elementAt(i)).item.userId.equals(user))
				return true;
		return false;
	}

	/** A tap on the picture at the start of the list row that shows the item (its action menu opens). */
	private static void tapRow(ContentPanel list, Object item) {
		int[] xy = phone.onEdt(() -> {
			Widget row = list.itemList.findByData(item);
			return new int[] { row.getAbsoluteX() + 4, row.getAbsoluteY() + row.getHeight() / 2 };
		});
		tap(xy[0], xy[1]);
	}

	/** Moves the open action menu's focus down to the action (its rows follow the handler's action index) and picks it with FIRE. */
	private static void pickAction(ItemListPanel drawer, MediaEntry action) throws Exception {
		java.lang.reflect.Field f = ItemListPanel.class.getDeclaredField("actionHandler");
		f.setAccessible(true);
		UserActionHandler handler = (UserActionHandler) f.get(drawer);
		java.lang.reflect.Field selected = ItemListPanel.class.getDeclaredField("selected");
		selected.setAccessible(true);
		MediaEntry[] actions = handler.getActions();
		for (int i = 0; i <= actions.length && phone.onEdt(() -> {
			int k = selected.getInt(drawer);
			return k < 0 || actions[(handler.getActionIndex() + k) % actions.length] != action;
		}); i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
	}

	private static void tap(int x, int y) {
		phone.display().pointerPressed(x, y);
		phone.display().pointerDragged(x, y);
		phone.display().pointerReleased(x, y);
		phone.press();
	}
}
