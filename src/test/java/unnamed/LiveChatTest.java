package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The live chat, as Ann runs it; the others in the room (Bob, Carol, Dan) act through the server (requestAs sends
 * their requests). The server finds Ann's handset in Great Britain while her number is American, so the settings
 * offer two rooms: with none chosen the Live chat tile opens the settings, where she ticks both; then the tile
 * asks which room (BroadcastSelector) and the chosen one reads its comments (request 27).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveChatTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static Long ann;
	private static Long bob;
	private static Long carol;
	private static Long dan;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("register", "+15557654321", "Bob");
		bob = (Long) phone.server("accountOf", "+15557654321");
		phone.server("confirmSms", bob, "7"); // 50 coins
		phone.server("register", "+15550000003", "Carol");
		carol = (Long) phone.server("accountOf", "+15550000003");
		phone.server("register", "+15550000004", "Dan");
		dan = (Long) phone.server("accountOf", "+15550000004");
		post(bob, "US", "Hi from Bob");
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	/** Another account posts in a room, paid with coins (request 55); returns the reply. */
	private static Object[] post(Long account, String room, String text) {
		return (Object[]) phone.server("requestAs", account, 55, new Object[] { new String[] { room, text }, null });
	}

	/** From the home screen: moves to the tile of that kind (0..5, two rows of three) and opens it. */
	private static void openTile(int kind) throws Exception {
		HomePage home = phone.waitForScreen(HomePage.class);
		java.lang.reflect.Field f = HomePage.class.getDeclaredField("selectedSlot");
		f.setAccessible(true);
		for (int i = 0; i < 8 && ((DualLineItem) f.get(home)).kind != kind; i++) {
			int now = ((DualLineItem) f.get(home)).kind;
			phone.press(now / 3 != kind / 3 ? (now / 3 < kind / 3 ? Phone.DOWN : Phone.UP) : (now < kind ? Phone.RIGHT : Phone.LEFT));
		}
		assertEquals(kind, ((DualLineItem) f.get(home)).kind);
		phone.press(Phone.FIRE);
	}

	/** The comments Ann's phone holds for the room (queue 8), newest first: "userId: text". */
	private static String shown() {
		return phone.onEdt(() -> {
			Vector<?> q = DataManager.getQueue(8);
			String out = "";
			for (int i = 0; i < q.size(); i++) {
				LayoutItem c = (LayoutItem) q.elementAt(i);
				out += c.item.userId + ": ";
				for (Object token : c.getChildren()[0].args)
					out += token instanceof String ? token : "";
				out += "\n";
			}
			return out;
		});
	}

	private static int coins() {
		return phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getBalance());
	}

	/** Closes the message on top with its OK soft key. */
	private static void ok() {
		phone.waitFor("a message", () -> phone.popup() != null);
		phone.press(Phone.SOFT_LEFT);
		phone.waitFor("the message closed", () -> phone.popup() == null);
	}

	/** The Post soft key, the text in the editor, its Post command. */
	private static void write(String text) throws Exception {
		phone.press(Phone.SOFT_LEFT);
		phone.waitFor("the editor", () -> phone.displayable() instanceof TextBox);
		((TextBox) phone.displayable()).setString(text);
		phone.command(phone.controller().getString(348));
	}

	@Test
	public void a_roomsFromSettingsAndReadingOne() throws Exception {
		openTile(5); // no room chosen yet: the settings
		phone.waitForScreen(SettingsScreen.class);
		phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE); // both rooms ticked
		phone.press(Phone.SOFT_LEFT); // Save
		openTile(5);
		phone.waitFor("the room selector", () -> phone.popup() instanceof BroadcastSelector);
		phone.press(Phone.FIRE);
		phone.waitForScreen(LiveChatForm.class);
		phone.waitFor("Bob's comment (27)", () -> shown().equals(bob + ": Hi from Bob\n"));
	}

	@Test
	public void b_withoutCoinsThePostWaitsForTheSms() throws Exception {
		assertEquals(0, coins());
		write("Hello by SMS");
		phone.waitFor("the offer to pay by SMS", () -> phone.popup() != null);
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("the post waiting on the server for the SMS", () -> (Integer) phone.server("pendingPayments", ann) == 1);
		assertEquals(1, ((String[]) phone.server("commentsOf", "US")).length);
	}

	@Test
	public void c_withCoinsThePostIsInTheRoom() throws Exception {
		phone.server("confirmSms", ann, "7"); // 50 coins
		phone.waitFor("the coins", () -> coins() == 50);
		ok();
		write("Hello with coins");
		phone.waitFor("Ann's comment in the room", () -> ((String[]) phone.server("commentsOf", "US")).length == 2);
		assertEquals(ann + ": Hello with coins", ((String[]) phone.server("commentsOf", "US"))[1]);
		assertEquals(49, (int) (Integer) phone.server("balanceOf", ann));
		phone.waitFor("her comment on the phone (push 29)", () -> shown().startsWith(ann + ": Hello with coins\n"));
		ok(); // 461
		assertEquals(49, coins());
	}

	/** The id of the newest comment of the account that Ann's phone shows, or null. */
	private static Long commentOf(Long account) {
		return phone.onEdt(() -> {
			Vector<?> q = DataManager.getQueue(8);
			for (int i = 0; i < q.size(); i++)
				if (((LayoutItem) q.elementAt(i)).item.userId.equals(account))
					return ((LayoutItem) q.elementAt(i)).itemId;
			return null;
		});
	}

	private static void complainAs(Long account, Long comment) {
		phone.server("requestAs", account, 84, new Object[] { comment });
	}

	@Test
	public void d_aComplaintAndTheRemovedComment() throws Exception {
		post(bob, "US", "Buy my stuff");
		phone.waitFor("Bob's new comment (push 29)", () -> shown().startsWith(bob + ": Buy my stuff\n"));
		Long spam = commentOf(bob);
		LiveChatForm room = (LiveChatForm) phone.screen();
		for (int i = 0; i < 6 && phone.onEdt(() -> room.selectionModel.getSelectedIndex()) != 0; i++)
			phone.press(phone.onEdt(() -> room.selectionModel.getSelectedIndex()) < 0 ? Phone.DOWN : Phone.UP);
		phone.press(Phone.FIRE); // the comment's menu
		for (int i = 0; i < 10 && shownAction(room) != UserActionHandler.complaintLiveChatMessage; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitFor("the question 225", () -> phone.popup() != null);
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("the complaint (84)", () -> (Integer) phone.server("requestsSeen", 84) == 1);
		complainAs(carol, spam);
		complainAs(dan, spam); // the third: the server removes it
		phone.waitFor("the comment gone from the phone (push 43)", () -> !shown().contains("Buy my stuff"));
		assertEquals(2, ((String[]) phone.server("commentsOf", "US")).length);
	}

	@Test
	public void e_mutedAnnCannotPost() throws Exception {
		Long mine = commentOf(ann);
		complainAs(bob, mine);
		complainAs(carol, mine);
		complainAs(dan, mine);
		phone.waitFor("the ban's message (push 72)", () -> phone.popup() != null
				&& Phone.texts(phone.popup()).contains(phone.controller().getString(418)));
		ok();
		phone.press(Phone.SOFT_LEFT); // Post
		phone.waitFor("the wait's message (413)", () -> phone.popup() != null && Phone.texts(phone.popup()).contains("60"));
		assertTrue(!(phone.displayable() instanceof TextBox));
		ok();
	}

	/** The action selected in the row's menu. */
	private static MediaEntry shownAction(ContentPanel list) {
		return phone.onEdt(() -> {
			java.lang.reflect.Field selected = ItemListPanel.class.getDeclaredField("selected");
			java.lang.reflect.Field handler = ItemListPanel.class.getDeclaredField("actionHandler");
			selected.setAccessible(true);
			handler.setAccessible(true);
			UserActionHandler actions = (UserActionHandler) handler.get(list.menu);
			if (selected.getInt(list.menu) < 0)
				return null;
			return actions.getActions()[(selected.getInt(list.menu) + actions.getActionIndex()) % actions.getActions().length];
		});
	}
}
