package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rating, as Ann runs it: the home screen's Rating tile shows the leaders and her place (request 26); Bob has
 * bought rating before, so he leads. Buying rating (Buy) without coins sends the premium SMS, which the stand-in
 * never confirms: her rating on the server stays; with coins it is paid from them (56) and counted at once.
 * The configuration's combo mode 1 with back-to-chat: a tap on a leader's text writes to him, then opens his chat.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RatingTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static Long ann;
	private static Long bob;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start("messages.combo-mode", "1", "messages.combo-mode.back-to-chat", "true");
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("register", "+15557654321", "Bob");
		bob = (Long) phone.server("accountOf", "+15557654321");
		phone.server("confirmSms", bob, "4"); // Bob bought rating: 35 points
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	/** The rows of the rating screen: "place. points userId" (no place for the top row), headers as their text. */
	private static String rows(RatingScreen screen) {
		return phone.onEdt(() -> {
			String out = "";
			for (int i = 0; i < screen.selectionModel.size(); i++) {
				Object row = screen.selectionModel.get(i);
				if (row instanceof RatingRow) {
					out += ((RatingRow) row).item.userId + ":";
					for (Object token : ((RatingRow) row).getChildren()[0].args)
						out += token instanceof String ? token : "";
					out += "\n";
				}
			}
			return out;
		});
	}

	private static RatingScreen openRating() throws Exception {
		HomePage home = phone.waitForScreen(HomePage.class);
		java.lang.reflect.Field f = HomePage.class.getDeclaredField("selectedSlot");
		f.setAccessible(true);
		for (int i = 0; i < 6 && ((DualLineItem) f.get(home)).kind != 3; i++)
			phone.press(((DualLineItem) f.get(home)).kind < 3 ? Phone.DOWN : Phone.LEFT);
		phone.press(Phone.FIRE);
		return phone.waitForScreen(RatingScreen.class);
	}

	/** The place in the rating list of the focused row, or -1. */
	private static int focusedRow() {
		Widget w = phone.focused();
		return w instanceof ScheduledAction ? ((ScheduledAction) w).index : -1;
	}

	@Test
	public void a_theLeadersAndMyPlace() throws Exception {
		phone.waitFor("the rating loaded after login (26)", () -> phone.onEdt(() -> DataManager.getInstance().getTopRow()) != null);
		RatingScreen rating = openRating();
		phone.waitFor("the rating (26)", () -> rows(rating).equals(
				bob + ":1. 35\n" + ann + ":2. 0\n" + bob + ":35\n" + ann + ":2. 0\n"));
	}

	@Test
	public void ab_upFromTheListsEndReachesTheFirstRow() throws Exception {
		RatingScreen rating = (RatingScreen) phone.screen();
		int last = phone.onEdt(() -> rating.selectionModel.size()) - 1;
		for (int i = 0; i < 20 && focusedRow() != last; i++)
			phone.press(Phone.DOWN);
		assertEquals(last, focusedRow());
		phone.press(Phone.DOWN); // wraps to the first row, which the list builds as it scrolls back there
		assertEquals(0, focusedRow());
		phone.press(Phone.UP);
		assertEquals(last, focusedRow());
		for (int i = 0; i < 20 && focusedRow() != 0; i++)
			phone.press(Phone.UP);
		assertEquals(0, focusedRow());
	}

	@Test
	public void b_withoutCoinsTheSmsIsSentAndNotConfirmed() throws Exception {
		RatingScreen rating = (RatingScreen) phone.screen();
		phone.press(Phone.SOFT_LEFT); // Buy
		phone.waitFor("the offer to pay by SMS", () -> phone.popup() != null && Phone.texts(phone.popup()).contains("pay by SMS"));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("the SMS", () -> phone.sms().contains("SMS to 4161: APP 4" + ann));
		assertEquals(0, (int) (Integer) phone.server("ratingOf", ann));
		assertEquals(0, (int) (Integer) phone.server("requestsSeen", 56));
		assertTrue(rating == phone.screen());
	}

	@Test
	public void c_withCoinsTheRatingGrows() throws Exception {
		phone.server("confirmSms", ann, "7"); // 50 coins
		phone.waitFor("the coins", () -> phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getBalance()) == 50);
		phone.waitFor("the note about the coins", () -> phone.popup() != null);
		phone.press(Phone.SOFT_LEFT);
		phone.waitFor("the note closed", () -> phone.popup() == null);
		phone.press(Phone.SOFT_LEFT); // Buy
		phone.waitFor("the question 240", () -> phone.popup() != null
				&& Phone.texts(phone.popup()).contains(phone.controller().getFormattedString(240, new String[] { "10" })));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("the rating bought (56)", () -> (Integer) phone.server("ratingOf", ann) == 35);
		assertEquals(40, (int) (Integer) phone.server("balanceOf", ann));
		phone.waitFor("the balance on the phone", () -> phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getBalance()) == 40);
	}

	@Test
	public void d_aTapOnTheLeadersTextWritesToHimAndOpensHisChat() throws Exception {
		RatingScreen rating = phone.waitForScreen(RatingScreen.class);
		phone.waitFor("the note on the rating bought", () -> phone.popup() != null);
		phone.press(Phone.SOFT_LEFT);
		phone.waitFor("the note closed", () -> phone.popup() == null);
		int[] xy = phone.onEdt(() -> {
			for (int i = 0;; i++)
				if (rating.selectionModel.get(i) instanceof RatingRow && bob.equals(((RatingRow) rating.selectionModel.get(i)).item.userId)) {
					Widget row = rating.itemList.findByData(rating.selectionModel.get(i));
					return new int[] { row.getAbsoluteX() + row.getWidth() * 3 / 4, row.getAbsoluteY() + row.getHeight() / 2 };
				}
		});
		phone.display().pointerPressed(xy[0], xy[1]);
		phone.display().pointerReleased(xy[0], xy[1]);
		phone.waitFor("the Write box", () -> phone.displayable() instanceof TextBox);
		((TextBox) phone.displayable()).setString("hello combo");
		phone.command(phone.controller().getString(14)); // Send
		ChatPanel chat = phone.waitForScreen(ChatPanel.class);
		phone.waitFor("the message in Bob's chat", () -> phone.onEdt(() -> {
			String text = "";
			for (int i = 0; i < chat.selectionModel.size(); i++)
				if (chat.selectionModel.get(i) instanceof MessageEntry)
					for (Object token : ((MessageEntry) chat.selectionModel.get(i)).getChildren()[0].args)
						text += token;
			return text.contains("hello combo");
		}));
	}
}
