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
 * Ann sends Bob a gift as a user does: Bob's row in her dialogs list, its menu's "Send a gift", a category (the
 * catalogue comes with request 40, the category's gifts with 41), a gift, a text, Send (request 57). With no coins
 * the gift goes the premium-SMS way and waits on the server for the operator's confirmation; once she has bought
 * coins (an SMS the stand-in's operator confirms) the next gift is paid with coins: Bob gets it at once and the
 * price leaves her balance.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GiftTest {
	private static final String PHONE = "5551234567";
	private static final String BOB_PHONE = "+15557654321";
	private static Phone phone;
	private static Long ann;
	private static Long bob;
	private static Long bobsKey;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("register", BOB_PHONE, "Bob");
		bob = (Long) phone.server("accountOf", BOB_PHONE);
		bobsKey = (Long) phone.server("sendMessage", bob, ann, "Hi Ann");

		phone.logIn(PHONE, password);
		phone.waitFor("Bob's dialog", () -> bobsDialog() != null);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	private static DialogModel bobsDialog() {
		return phone.onEdt(() -> {
			Vector<?> queue = DataManager.getQueue(11);
			for (int i = 0; i < queue.size(); i++)
				if (queue.elementAt(i) instanceof DialogModel && ((DialogModel) queue.elementAt(i)).item.userId.equals(bob))
					return (DialogModel) queue.elementAt(i);
			return null;
		});
	}

	private static int coins() {
		return phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getCoins());
	}

	/** From the home screen: the Messages tile, Bob's dialog, the chat. */
	private static void openBobsChat() {
		for (int i = 0; i < 6 && !(phone.screen() instanceof MessagesScreen); i++) {
			phone.press(Phone.LEFT);
			if (!(phone.screen() instanceof MessagesScreen))
				phone.press(Phone.FIRE);
		}
		MessagesScreen list = phone.waitForScreen(MessagesScreen.class);
		DialogModel dialog = bobsDialog();
		phone.waitFor("Bob's dialog in the list", () -> phone.onEdt(() -> list.selectionModel.contains(dialog)));
		for (int i = 0; i < 8 && phone.onEdt(() -> list.selectionModel.getItem(list.selectionModel.getSelectedIndex())) != dialog; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE); // opens the chat
		if (!(phone.screen() instanceof ChatPanel))
			phone.press(Phone.FIRE);
	}

	/** In Bob's chat: his message's menu (a touch device: down steps through the actions, fire runs one). */
	private static void chatAction(MediaEntry action) {
		if (!(phone.screen() instanceof ChatPanel))
			openBobsChat();
		ChatPanel chat = phone.waitForScreen(ChatPanel.class);
		phone.waitFor("Bob's message in the chat", () -> phone.onEdt(() -> bobsMessageSelected(chat)) != null);
		for (int i = 0; i < 8 && !phone.onEdt(() -> bobsMessageSelected(chat)); i++)
			phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		if (phone.onEdt(() -> MainController.getListeners().isEmpty()))
			phone.press(Phone.FIRE); // the first press after a menu was used only closes the menu state
		for (int i = 0; i < 14 && shownAction(chat) != action; i++)
			phone.press(Phone.DOWN);
		assertTrue(shownAction(chat) == action);
		phone.press(Phone.FIRE);
	}

	/** Sends the first gift of the first category, chosen with FIRE or with a tap on its row. */
	private static void sendGift(String text, boolean tap) throws Exception {
		chatAction(UserActionHandler.sendGift);
		GiftCategoriesScreen categories = phone.waitForScreen(GiftCategoriesScreen.class);
		phone.waitFor("the categories", () -> phone.onEdt(() -> categories.selectionModel.size()) == 3);
		select(categories, 0);
		phone.press(Phone.RIGHT); // the rows have no actions: no action popup
		assertEquals(null, phone.popup());
		phone.press(Phone.FIRE);
		GiftListScreen gifts = phone.waitForScreen(GiftListScreen.class);
		phone.waitFor("the category's gifts", () -> phone.onEdt(() -> gifts.selectionModel.size()) == 4);
		select(gifts, 0);
		if (tap) {
			int[] xy = phone.onEdt(() -> {
				Widget row = gifts.itemList.findByData(gifts.selectionModel.get(0));
				return new int[] { row.getAbsoluteX() + row.getWidth() / 2, row.getAbsoluteY() + row.getHeight() / 2 };
			});
			phone.display().pointerPressed(xy[0], xy[1]);
			phone.display().pointerReleased(xy[0], xy[1]);
		} else
			phone.press(Phone.FIRE);
		phone.waitFor("the gift's text box", () -> phone.displayable() instanceof TextBox);
		((TextBox) phone.displayable()).setString(text);
		phone.command(phone.controller().getString(14)); // Send
	}

	/** Moves the list's selection to the row with the arrow keys. */
	private static void select(ContentPanel list, int row) {
		for (int i = 0; i < 8 && phone.onEdt(() -> list.selectionModel.getSelectedIndex()) != row; i++)
			phone.press(phone.onEdt(() -> list.selectionModel.getSelectedIndex()) > row ? Phone.UP : Phone.DOWN);
		assertEquals(row, (int) phone.onEdt(() -> list.selectionModel.getSelectedIndex()));
	}

	/** Whether Bob's message is selected in the chat; null while the chat does not show it. */
	private static Boolean bobsMessageSelected(ChatPanel chat) {
		boolean any = false;
		for (int i = 0; i < chat.selectionModel.size(); i++) {
			Object m = chat.selectionModel.getItem(i);
			if (m instanceof MessageEntry && bobsKey.equals(((MessageEntry) m).getKey())) {
				any = true;
				if (i == chat.selectionModel.getSelectedIndex())
					return true;
			}
		}
		return any ? Boolean.FALSE : null;
	}

	/** The action selected in the row's menu. */
	private static MediaEntry shownAction(ContentPanel list) {
		return phone.onEdt(() -> {
			java.lang.reflect.Field selected = ItemListPanel.class.getDeclaredField("selected");
			java.lang.reflect.Field handler = ItemListPanel.class.getDeclaredField("actionHandler");
			selected.setAccessible(true);
			handler.setAccessible(true);
			UserActionHandler actions = (UserActionHandler) handler.get(list.menu);
			int n = actions.getActions().length;
			if (selected.getInt(list.menu) < 0)
				return null;
			return actions.getActions()[(selected.getInt(list.menu) + actions.getActionIndex()) % n];
		});
	}

	@Test
	public void a_withoutCoinsTheGiftWaitsForTheSms() throws Exception {
		assertEquals(0, coins());
		sendGift("For you", false);
		phone.waitFor("the gift paid by SMS, pending", () -> (Integer) phone.server("pendingPayments", ann) == 1);
		assertEquals(0, ((String[]) phone.server("giftsOf", bob)).length);
		assertEquals(0, (int) (Integer) phone.server("balanceOf", ann));
	}

	@Test
	public void b_withCoinsBobGetsTheGift() throws Exception {
		assertTrue((Boolean) phone.server("confirmSms", ann, "7")); // 50 coins bought
		phone.waitFor("the coins on Ann's balance", () -> coins() == 50);
		phone.waitFor("the message about the coins", () -> phone.onEdt(() -> !MainController.getListeners().isEmpty()));
		phone.press(Phone.SOFT_LEFT); // OK
		phone.waitFor("the message closed", () -> phone.onEdt(() -> MainController.getListeners().isEmpty()));
		int histories = (Integer) phone.server("requestsSeen", 12);
		sendGift("Another one", true);
		phone.waitFor("Bob's gift", () -> ((String[]) phone.server("giftsOf", bob)).length == 1);
		assertEquals(ann + ": 100 Another one", ((String[]) phone.server("giftsOf", bob))[0]);
		assertEquals(47, (int) (Integer) phone.server("balanceOf", ann));
		phone.waitFor("Ann's balance after the gift", () -> coins() == 47);
		assertEquals(2, (int) (Integer) phone.server("pendingPayments", ann)); // the SMS gift and the SMS pack
		ChatPanel chat = phone.waitForScreen(ChatPanel.class);
		phone.waitFor("the gift in the open chat", () -> phone.onEdt(() -> {
			for (int i = 0; i < chat.selectionModel.size(); i++)
				if (chat.selectionModel.get(i) instanceof MessageEntry && ((MessageEntry) chat.selectionModel.get(i)).getKind() == 3)
					return true;
			return false;
		}));
		assertEquals("the gift shown without loading the history again (12)", histories, (int) (Integer) phone.server("requestsSeen", 12));
		DialogModel dialog = bobsDialog();
		phone.waitFor("the gift in Ann's history with Bob", () -> phone.onEdt(() -> {
			Vector<?> history = dialog.getHistory();
			for (int i = 0; i < history.size(); i++) {
				MessageEntry m = (MessageEntry) history.elementAt(i);
				if (m.getKind() == 3 && m.getKey() != null)
					return dialog.item.getGiftCount() == 1; // the gift counter
			}
			return false;
		}));
	}

	@Test
	public void c_aStickerFromTheFreePack() throws Exception {
		phone.waitFor("the gift's message", () -> phone.onEdt(() -> !MainController.getListeners().isEmpty()));
		phone.press(Phone.SOFT_LEFT); // OK
		phone.waitFor("the message closed", () -> phone.onEdt(() -> MainController.getListeners().isEmpty()));
		chatAction(UserActionHandler.sendSticker);
		StickerCategories stickers = phone.waitForScreen(StickerCategories.class);
		phone.waitFor("the packs (126)", () -> phone.onEdt(() -> DataManager.getQueue(16).size()) == 2);
		for (int i = 0; i < 6 && !(focusedItem() instanceof StickerPack); i++)
			phone.press(Phone.DOWN);
		assertTrue(((StickerPack) focusedItem()).isActive());
		phone.press(Phone.FIRE);
		Long sticker = phone.focusSticker();
		int before = ((String[]) phone.server("mailbox", bob)).length;
		phone.press(Phone.FIRE); // sends it (128)
		phone.waitFor("the sticker in Bob's mailbox", () -> ((String[]) phone.server("mailbox", bob)).length == before + 1);
		String[] mailbox = (String[]) phone.server("mailbox", bob);
		assertEquals(ann + ": " + sticker, mailbox[mailbox.length - 1]);
		phone.waitForScreen(ChatPanel.class);
	}

	/**
	 * From Bob's chat: the sticker picker, the paid pack (201; the app takes it for active or not, as activeOne says),
	 * a sticker, fire; returns the pack once a dialog shows (the offer to buy it).
	 */
	private static StickerPack fireOnASticker(boolean activeOne) throws Exception {
		chatAction(UserActionHandler.sendSticker);
		phone.waitForScreen(StickerCategories.class);
		for (int i = 0; i < 8 && !(focusedItem() instanceof StickerPack && ((StickerPack) focusedItem()).packId.longValue() == 201); i++)
			phone.press(focusedItem() instanceof StickerPack ? Phone.RIGHT : Phone.DOWN);
		StickerPack chosen = (StickerPack) focusedItem();
		assertEquals(activeOne, chosen.isActive());
		phone.press(Phone.FIRE);
		phone.focusSticker();
		phone.press(Phone.FIRE); // inactive: the offer to buy it; active: the sticker goes (128)
		phone.waitFor("the offer", () -> phone.onEdt(() -> !MainController.getListeners().isEmpty()));
		return chosen;
	}

	@Test
	public void ab_withoutCoinsThePackWaitsForTheSms() throws Exception {
		StickerPack pack = fireOnASticker(false);
		phone.press(Phone.SOFT_LEFT); // Yes: the SMS offer (129 with the time of the SMS)
		phone.waitFor("the pack paid by SMS, pending", () -> (Integer) phone.server("pendingPayments", ann) == 2);
		assertEquals(0, (int) (Integer) phone.server("balanceOf", ann));
		assertTrue(!phone.onEdt(() -> pack.isActive()));
		backToTheChat();
	}

	/** OK on a message, Back on a screen, until the chat shows. */
	private static void backToTheChat() {
		for (int i = 0; i < 4 && !(phone.screen() instanceof ChatPanel && phone.popup() == null); i++)
			phone.press(phone.popup() != null ? Phone.SOFT_LEFT : Phone.SOFT_RIGHT);
	}

	@Test
	public void d_anInactivePackIsBoughtWithCoins() throws Exception {
		StickerPack bought = fireOnASticker(false);
		phone.press(Phone.SOFT_LEFT); // Yes (129, paid with coins)
		phone.waitFor("the pack bought on the server", () -> (Integer) phone.server("balanceOf", ann) == 47 - 15);
		phone.waitFor("the pack active in the app", () -> phone.onEdt(() -> bought.isActive()));
		phone.waitFor("Ann's balance", () -> coins() == 47 - 15);
	}

	@Test
	public void e_aPackThatRanOutOnTheServerOffersThePayment() throws Exception {
		assertTrue((Boolean) phone.server("expirePack", ann, 201L));
		int before = (Integer) phone.server("balanceOf", ann);
		backToTheChat();
		StickerPack pack = fireOnASticker(true); // the app still takes it for active: 128 answers 4
		assertTrue(!phone.onEdt(() -> pack.isActive()));
		phone.press(Phone.SOFT_LEFT); // Yes (129, paid with coins)
		phone.waitFor("the pack bought again", () -> (Integer) phone.server("balanceOf", ann) == before - 15);
		phone.waitFor("the pack active in the app", () -> phone.onEdt(() -> pack.isActive()));
	}

	private static Object focusedItem() {
		return phone.onEdt(() -> {
			Widget w = phone.form().getFocused();
			return w == null ? null : GridListView.getItemOf(w);
		});
	}
}
