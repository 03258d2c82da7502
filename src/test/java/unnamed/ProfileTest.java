package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Ann's profile, as she runs it: the menu's profile submenu opens "Edit profile", which loads her details
 * (request 31); she types a new name and city and saves (request 32): the server keeps them and the next load
 * of the screen shows them. Bob's profile (viewProfile, details 31): a tap on the thumb votes, paid with coins
 * when the balance covers it (54 counted at once), else by the premium SMS that waits for the operator; what reads
 * as his gift button opens the gifts, not a vote. Her own page (menu item 121) loads her details (31) and gifts
 * (45). Last, button 593 deletes the profile (140): the server forgets the account and the phone its stored login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileTest {
	private static final String PHONE = "5551234567";
	private static final String BOB_PHONE = "+15557654321";
	private static Phone phone;
	private static Long ann;
	private static String password;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		password = (String) phone.server("register", "+1" + PHONE, "Ann");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("register", BOB_PHONE, "Bob");
		phone.server("sendMessage", phone.server("accountOf", BOB_PHONE), ann, "Hi Ann");
		phone.logIn(PHONE, password);
		// the login's rating reply (26) updates Ann's record; an open edit screen would be laid out anew
		phone.waitFor("the rating loaded", () -> {
			try {
				return (Integer) phone.server("requestsSeen", 26) > 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		phone.waitFor("the rating's reply applied (queue 7 filled last)", () -> phone.onEdt(() -> !DataManager.getQueue(7).isEmpty()));
		phone.settle();
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static BaseScreen2 popup() {
		return phone.onEdt(() -> {
			Vector<?> shown = MainController.getListeners();
			return shown.isEmpty() ? null : (BaseScreen2) shown.lastElement();
		});
	}

	/** In the open menu, moves down to the item and opens it. */
	private static void menuItem(TokenSequence item) {
		MenuScreen menu = (MenuScreen) popup();
		for (int i = 0; i < 12 && phone.onEdt(() -> ((TokenSequence[]) field(menu, "items"))[(Integer) field(menu, "selectedIndex")]) != item; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
	}

	private static EditProfileScreen openEditProfile() {
		phone.press(Phone.SOFT_LEFT);
		menuItem(MenuScreen.itemProfileMenu);
		menuItem(MenuScreen.itemEditProfile);
		EditProfileScreen edit = phone.waitForScreen(EditProfileScreen.class);
		phone.waitFor("the profile loaded", () -> phone.onEdt(() -> field(edit, "nameEntry") != null
				&& DataManager.getInstance().getCurrentUser().getRelationship() != -1));
		return edit;
	}

	private static String text(EditProfileScreen edit, String name) {
		return phone.onEdt(() -> ((BaseItem) field(edit, name)).getText());
	}

	@Test
	public void a_editAndSaveMyProfile() throws Exception {
		final int loads = (Integer) phone.server("requestsSeen", 31);
		EditProfileScreen edit = openEditProfile();
		assertTrue("request 31 loaded the details", (Integer) phone.server("requestsSeen", 31) > loads);
		assertEquals("Ann", text(edit, "nameEntry"));

		phone.type("Anna"); // the name field has the focus
		// the date picker: its three columns show whole, the first Up changes the day, Back gives the focus back
		for (int i = 0; i < 12 && phone.onEdt(() -> phone.form().getFocused()) != field(edit, "birthDateField"); i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitFor("the date picker", () -> popup() instanceof DatePicker);
		final BaseScreen2 picker = popup();
		phone.press(Phone.UP);
		assertEquals("2", phone.onEdt(() -> ((BaseItem) field(picker, "dayField")).getText()));
		for (String column : new String[] { "dayField", "monthField", "yearField" })
			assertTrue(column + " whole", phone.onEdt(() -> ((BaseItem) field(picker, column)).getWidth() >= ((BaseItem) field(picker, column)).getPreferredWidth()));
		phone.press(Phone.SOFT_RIGHT); // Back
		assertEquals(field(edit, "birthDateField"), phone.onEdt(() -> phone.form().getFocused()));
		for (int i = 0; i < 12 && phone.onEdt(() -> phone.form().getFocused()) != field(edit, "cityEntry"); i++)
			phone.press(Phone.DOWN);
		phone.type("Lisbon");
		phone.press(Phone.SOFT_LEFT); // Save
		phone.waitFor("the save's reply (32) applied (the city set after the name)",
				() -> "Lisbon".equals(phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getCity())));
		phone.waitForScreen(HomePage.class);
		assertEquals("Anna", ((String[]) phone.server("profileOf", ann))[0]);
		assertEquals("Lisbon", ((String[]) phone.server("profileOf", ann))[1]);
		assertEquals("Anna", phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getName()));

		EditProfileScreen again = openEditProfile();
		assertEquals("Anna", text(again, "nameEntry"));
		assertEquals("Lisbon", text(again, "cityEntry"));
		phone.press(Phone.SOFT_RIGHT); // Cancel
		phone.waitForScreen(HomePage.class);
	}

	@Test
	public void aa_datePickerTakesAFourDigitYearAndGivesBackAnEmptiedColumn() throws Exception {
		EditProfileScreen edit = openEditProfile();
		for (int i = 0; i < 12 && phone.onEdt(() -> phone.form().getFocused()) != field(edit, "birthDateField"); i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitFor("the date picker", () -> popup() instanceof DatePicker);
		final BaseScreen2 picker = popup();
		final BaseItem year = (BaseItem) field(picker, "yearField"); // the column of the year (values[0])
		for (int i = 0; i < 3 && !phone.onEdt(() -> year.isFocused()); i++)
			phone.press(Phone.RIGHT);
		final String shown = phone.onEdt(() -> year.getText());
		phone.type("");
		assertEquals("the emptied column shows its year again", shown, phone.onEdt(() -> year.getText()));
		phone.type("1995");
		assertEquals("1995", phone.onEdt(() -> year.getText()));
		assertEquals(picker, popup());
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.press(Phone.SOFT_RIGHT); // Cancel
		phone.waitForScreen(HomePage.class);

		// a field with no date yet: the picker opens at the latest year it allows
		phone.onEdt(() -> {
			new DatePickerScreen(null).update(null);
			return null;
		});
		phone.waitFor("the date picker", () -> popup() instanceof DatePicker);
		final BaseScreen2 undated = popup();
		assertEquals(String.valueOf(Config.currentYear - 14), phone.onEdt(() -> ((BaseItem) field(undated, "yearField")).getText()));
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.waitFor("the picker closed", () -> popup() == null);
	}

	/** Bob's user record on Ann's phone, from his message in her dialogs list (queue 11). */
	private static User bob() throws Exception {
		final Long bob = (Long) phone.server("accountOf", BOB_PHONE);
		phone.waitFor("Bob's dialog", () -> phone.onEdt(() -> {
			Vector<?> queue = DataManager.getQueue(11);
			for (int i = 0; i < queue.size(); i++)
				if (queue.elementAt(i) instanceof DialogModel && ((DialogModel) queue.elementAt(i)).item.userId.equals(bob))
					return true;
			return false;
		}));
		return phone.onEdt(() -> {
			Vector<?> queue = DataManager.getQueue(11);
			for (int i = 0; i < queue.size(); i++)
				if (queue.elementAt(i) instanceof DialogModel && ((DialogModel) queue.elementAt(i)).item.userId.equals(bob))
					return ((DialogModel) queue.elementAt(i)).item;
			return null;
		});
	}

	/** Bob's profile as the viewProfile action opens it (details 31), with the focus moved to a thumb and FIRE. */
	private static UserInfoScreen voteOnBobsProfile(final boolean up) throws Exception {
		final User bob = bob();
		final int loads = (Integer) phone.server("requestsSeen", 31);
		phone.onEdt(() -> {
			Config.showProfile(bob);
			return null;
		});
		UserInfoScreen info = phone.waitForScreen(UserInfoScreen.class);
		phone.waitFor("Bob's details (31)", () -> {
			try {
				return (Integer) phone.server("requestsSeen", 31) > loads;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// a touch screen: the thumbs (icons 17 up, 16 down) are shown beside the counters; a tap votes
		final BaseScreen thumb = up ? info.voteForButton : info.voteAgainstButton;
		phone.waitFor("the thumb shown", () -> phone.onEdt(() -> thumb.isVisible() && thumb.getWidth() > 0));
		int x = phone.onEdt(() -> thumb.getAbsoluteX() + thumb.getWidth() / 2);
		int y = phone.onEdt(() -> thumb.getAbsoluteY() + thumb.getHeight() / 2);
		phone.display().pointerPressed(x, y);
		phone.display().pointerReleased(x, y);
		phone.press();
		return info;
	}

	@Test
	public void b_voteForBobWithCoins() throws Exception {
		final Long bob = (Long) phone.server("accountOf", BOB_PHONE);
		phone.server("confirmSms", ann, "7"); // 50 coins bought (push 86)
		phone.waitFor("the balance on the phone", () -> phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getCoins()) == 50);
		phone.waitFor("the note that the coins came", () -> popup() != null);
		phone.press(Phone.SOFT_LEFT); // OK
		phone.waitFor("the note closed", () -> popup() == null);
		voteOnBobsProfile(true);
		final String question = phone.controller().getFormattedString(212, new String[] { "5" });
		phone.waitFor("the question to pay with coins", () -> popup() != null && Phone.texts(popup()).contains(question));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("Bob's vote counted", () -> {
			try {
				return "1".equals(((String[]) phone.server("profileOf", bob))[2]);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(45, ((Integer) phone.server("balanceOf", ann)).intValue());
		phone.waitFor("the new balance on the phone", () -> phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getCoins()) == 45);
		assertEquals("0", ((String[]) phone.server("profileOf", bob))[3]);
		phone.waitFor("the note that the vote counted", () -> popup() != null);
		phone.press(Phone.SOFT_LEFT); // OK
		phone.waitFor("the note closed", () -> popup() == null);
		phone.press(Phone.SOFT_RIGHT); // Back from the profile
		phone.waitForScreen(HomePage.class);
	}

	@Test
	public void ab_voteAgainstBobWithoutCoinsOffersTheSms() throws Exception {
		final Long bob = (Long) phone.server("accountOf", BOB_PHONE);
		assertEquals("Ann has no coins before b_ buys them", 0, ((Integer) phone.server("balanceOf", ann)).intValue());
		final int pending = (Integer) phone.server("pendingPayments", ann);
		voteOnBobsProfile(false);
		phone.waitFor("the SMS offer", () -> popup() != null && !Phone.texts(popup()).contains(phone.controller().getFormattedString(212, new String[] { "5" })));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("the payment waits for the SMS", () -> {
			try {
				return (Integer) phone.server("pendingPayments", ann) == pending + 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("no vote before the operator confirms", "0", ((String[]) phone.server("profileOf", bob))[3]);
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.waitForScreen(HomePage.class);
	}

	/** The widgets of a tree whose text is the given one. */
	private static void withText(Widget w, String text, Vector<Widget> found) {
		if (w instanceof BaseScreen && text.equals(((BaseScreen) w).getText()))
			found.addElement(w);
		if (w instanceof WidgetContainer)
			for (int i = 0; i < ((WidgetContainer) w).getChildCount(); i++)
				withText(((WidgetContainer) w).getChild(i), text, found);
	}

	/** Bob's profile: what reads as its gift button (a button that says "Send a gift", the gift badge) opens the gifts, not a vote. */
	@Test
	public void ac_giftButtonOnBobsProfileOpensTheGifts() throws Exception {
		final User bob = bob();
		phone.onEdt(() -> {
			Config.showProfile(bob);
			return null;
		});
		final UserInfoScreen info = phone.waitForScreen(UserInfoScreen.class);
		phone.waitFor("the gift badge shown inside the photo's room", () -> phone.onEdt(() -> info.badge.isVisible() && info.badge.getWidth() > 0 && info.photoPanel.getWidth() > 0
				&& info.badge.getX() + info.badge.getWidth() <= info.photoPanel.getWidth()));
		final String send = phone.controller().getString(UserActionHandler.sendGift.textId);
		final Vector<Widget> buttons = new Vector<Widget>();
		phone.onEdt(() -> {
			withText(phone.form(), send, buttons);
			return null;
		});
		buttons.addElement(info.badge);
		String wrong = null;
		for (final Widget button : buttons) {
			int x = phone.onEdt(() -> button.getAbsoluteX() + button.getWidth() / 2);
			int y = phone.onEdt(() -> button.getAbsoluteY() + button.getHeight() / 2);
			phone.display().pointerPressed(x, y);
			phone.display().pointerReleased(x, y);
			phone.press();
			phone.waitFor("a screen or a question after the tap", () -> phone.screen() instanceof GiftCategoriesScreen || popup() != null);
			final boolean gifts = phone.screen() instanceof GiftCategoriesScreen;
			phone.press(Phone.SOFT_RIGHT); // Back (or No to a question)
			phone.waitFor("the profile again", () -> phone.screen() instanceof UserInfoScreen && popup() == null);
			if (!gifts && wrong == null)
				wrong = button == info.badge ? "the gift badge" : "\"" + send + "\"";
		}
		phone.press(Phone.SOFT_RIGHT); // Back from the profile
		phone.waitForScreen(HomePage.class);
		assertNull("a tap on " + wrong + " opens the gifts, not the vote", wrong);
	}

	private static MediaEntry shownAction(final SidebarMenu bar) {
		return phone.onEdt(() -> {
			java.lang.reflect.Method m = SidebarMenu.class.getDeclaredMethod("current");
			m.setAccessible(true);
			return (MediaEntry) m.invoke(bar);
		});
	}

	/** The focused widget, or the button that leads the focused row. */
	private static Widget focusOwner() {
		return phone.onEdt(() -> phone.form().getFocused() == null ? null : phone.form().getFocused().findOwner());
	}

	@Test
	public void d_myPageShowsMyDetailsAndGifts() throws Exception {
		final int details = (Integer) phone.server("requestsSeen", 31);
		final int gifts = (Integer) phone.server("requestsSeen", 45);
		phone.press(Phone.SOFT_LEFT);
		menuItem(MenuScreen.itemProfileMenu);
		Field own = MenuScreen.class.getDeclaredField("itemMyPage");
		own.setAccessible(true);
		menuItem((TokenSequence) own.get(null)); // "My page" (121)
		UserProfilePage page = phone.waitForScreen(UserProfilePage.class);
		assertEquals(ann, page.user.userId);
		phone.waitFor("details (31) and gifts (45) asked for", () -> {
			try {
				return (Integer) phone.server("requestsSeen", 31) > details && (Integer) phone.server("requestsSeen", 45) > gifts;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("Anna", phone.onEdt(() -> page.user.getName()));
		assertEquals("Lisbon", phone.onEdt(() -> page.user.getCity()));
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.waitForScreen(HomePage.class);
	}

	/** The delete button of the edit screen pressed: the question 594 shows. */
	private static void askToDelete() {
		for (int i = 0; i < 4 && !(phone.screen() instanceof HomePage); i++)
			phone.press(Phone.SOFT_RIGHT);
		phone.waitForScreen(HomePage.class);
		EditProfileScreen edit = openEditProfile();
		// the server's configuration enables the button 593, the last row of the form
		final Object button = field(edit, "deleteLink");
		assertNotNull(button);
		// the button leads its row: the focus moves to the row, whose keys go to the button
		for (int i = 0; i < 16 && focusOwner() != button; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		final String question = phone.controller().getString(594);
		phone.waitFor("the question", () -> popup() != null && Phone.texts(popup()).contains(question));
	}

	/** The server is down when she confirms: the note that there is no connection, and no wait form left without a command. */
	@Test
	public void y_deleteMyProfileWithoutConnection() throws Exception {
		askToDelete();
		final int[] ports = { phone.port, (Integer) phone.server("getResourcePort") };
		phone.server("stop");
		((Connection2) phone.controller().network).reconnect(); // the phone notices it, as a write would
		phone.waitFor("the connection lost", () -> phone.onEdt(() -> phone.controller().network.getState((byte) 0) != 2));
		phone.press(Phone.SOFT_LEFT); // Yes
		final String note = phone.controller().getString(2);
		phone.waitFor("the note of no connection", () -> popup() != null && Phone.texts(popup()).contains(note));
		final String wait = phone.controller().getString(300);
		assertEquals("no wait form under the note", 1, (int) phone.onEdt(() -> MainController.getListeners().size()));
		phone.press(Phone.SOFT_LEFT); // OK
		phone.waitFor("the note closed", () -> popup() == null);
		assertTrue(!Phone.texts(phone.form()).contains(wait));
		for (String name : new String[] { "port", "resourcePort" }) { // the server back on its ports
			Field f = phone.server.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(phone.server, ports[name.equals("port") ? 0 : 1]);
		}
		phone.server("start");
		phone.waitFor("Ann online again", () -> phone.serverSays("isOnline", ann));
		assertTrue("the profile kept", phone.server("profileOf", ann) != null);
	}

	@Test
	public void z_deleteMyProfile() throws Exception {
		assertNotNull("the login is stored", Storage.getInstance().get("login.", "password"));
		askToDelete();
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("the account deleted on the server", () -> {
			try {
				return phone.server("profileOf", ann) == null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		phone.waitFor("the stored login erased", () -> phone.onEdt(() -> Storage.getInstance().get("login.", "password") == null
				&& Storage.getInstance().get("login.", "phone") == null));
		assertTrue("the server no longer accepts the login", !(Boolean) phone.server("acceptsLogin", "+1" + PHONE, password));
	}
}

