package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Two accounts chat: Ann uses the program (one Phone per JVM), Bob is on the server's side (the stand-in's
 * sendMessage does what his request 8 would). Bob writes while Ann is offline (she finds it at login, request 10)
 * and again once she is online (push 9): his dialog is in Ann's list with two unread messages. Ann opens it from the
 * home screen's Messages tile, the chat loads the history (12) and marks the messages read (33), and her answer
 * written on the chat screen (request 8) waits in Bob's mailbox on the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
	private static final String PHONE = "5551234567";
	private static final String BOB_PHONE = "+15557654321";
	private static Phone phone;
	private static Long ann;
	private static Long bob;
	private static Long earlyKey;
	private static Long bobsKey;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("register", BOB_PHONE, "Bob");
		bob = (Long) phone.server("accountOf", BOB_PHONE);
		earlyKey = (Long) phone.server("sendMessage", bob, ann, "Are you there?"); // Ann is not logged in yet

		phone.logIn(PHONE, password);
		phone.waitFor("Ann online", () -> Boolean.TRUE.equals(phone.server("isOnline", ann)));
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	/** Bob's dialog in Ann's dialogs list (queue 11), or null. */
	private static DialogModel bobsDialog() {
		return phone.onEdt(() -> {
			Vector<?> queue = DataManager.getQueue(11);
			for (int i = 0; i < queue.size(); i++)
				if (queue.elementAt(i) instanceof DialogModel && ((DialogModel) queue.elementAt(i)).item.userId.equals(bob))
					return (DialogModel) queue.elementAt(i);
			return null;
		});
	}

	/** The messages from that sender in the account's mailbox on the server ("from: text", " [read]"). */
	private static String[] mailbox(Long account, Long from) {
		Vector<String> out = new Vector<String>();
		for (String m : (String[]) phone.server("mailbox", account))
			if (m.startsWith(from + ": "))
				out.add(m);
		return out.toArray(new String[0]);
	}

	@Test
	public void a_messagesFromBobShowInTheDialogsList() throws Exception {
		phone.waitFor("Bob's dialog, found at login, with one unread message", () -> bobsDialog().getUnreadCount() == 1);
		bobsKey = (Long) phone.server("sendMessage", bob, ann, "Hi Ann, it is Bob");
		assertNotNull(bobsKey);
		phone.waitFor("Bob's pushed message: two unread", () -> bobsDialog().getUnreadCount() == 2);
		assertTrue("the home tile counts it", phone.onEdt(() -> Config.getUnreadCount()) >= 1);
		assertEquals(Arrays.asList(bob + ": Are you there?", bob + ": Hi Ann, it is Bob"), Arrays.asList(mailbox(ann, bob)));

		// the home screen's first tile (Messages) opens the dialogs list
		HomePage home = (HomePage) phone.screen();
		for (int i = 0; i < 6 && !(phone.screen() instanceof MessagesScreen); i++) {
			phone.press(Phone.LEFT);
			if (!(phone.screen() instanceof MessagesScreen))
				phone.press(Phone.FIRE);
			if (phone.screen() != home && !(phone.screen() instanceof MessagesScreen))
				throw new AssertionError("a tile left of Messages opened " + phone.screen());
		}
		MessagesScreen list = phone.waitForScreen(MessagesScreen.class);
		final DialogModel dialog = bobsDialog();
		phone.waitFor("Bob's dialog in the list", () -> phone.onEdt(() -> list.selectionModel.contains(dialog)));
		assertEquals(2, dialog.getUnreadCount());
	}

	/** Down to the row of the dialog in the list on screen; then FIRE opens its chat. */
	private static void selectRow(final Object row) {
		MessagesScreen list = phone.waitForScreen(MessagesScreen.class);
		for (int i = 0; i < 8 && phone.onEdt(() -> list.selectionModel.getItem(list.selectionModel.getSelectedIndex())) != row; i++)
			phone.press(Phone.DOWN);
		assertEquals(row, phone.onEdt(() -> list.selectionModel.getItem(list.selectionModel.getSelectedIndex())));
	}

	/** FIRE on Bob's row opens the chat (a FIRE after Back may only end the list's touch mode). */
	private static ChatPanel openBobsChat() {
		selectRow(bobsDialog());
		for (int i = 0; i < 3 && !(phone.screen() instanceof ChatPanel); i++)
			phone.press(Phone.FIRE);
		return phone.waitForScreen(ChatPanel.class);
	}

	@Test
	public void b_openingTheChatLoadsTheHistoryAndMarksItRead() throws Exception {
		final DialogModel dialog = bobsDialog();
		final int histories = (Integer) phone.server("requestsSeen", 12);
		ChatPanel chat = openBobsChat();
		phone.waitFor("the history request", () -> (Integer) phone.server("requestsSeen", 12) > histories);
		phone.waitFor("Bob's two messages in the chat, read", () -> phone.onEdt(() -> {
			int n = 0;
			for (int i = 0; i < chat.selectionModel.size(); i++) {
				Object m = chat.selectionModel.getItem(i);
				if (m instanceof MessageEntry && (bobsKey.equals(((MessageEntry) m).getKey())
						|| earlyKey.equals(((MessageEntry) m).getKey())) && ((MessageEntry) m).isRead())
					n++;
			}
			return n == 2;
		}));
		phone.waitFor("the messages read on the server", () -> mailbox(ann, bob)[0].endsWith(" [read]")
				&& mailbox(ann, bob)[1].endsWith(" [read]"));
		assertEquals(0, dialog.getUnreadCount());
	}

	@Test
	public void c_annAnswersFromTheChatScreen() throws Exception {
		assertTrue(phone.screen() instanceof ChatPanel);
		assertEquals(0, mailbox(bob, ann).length);
		phone.press(Phone.SOFT_LEFT); // Write
		phone.waitFor("the message box", () -> phone.displayable() instanceof TextBox);
		((TextBox) phone.displayable()).setString("Hello Bob");
		phone.command(phone.controller().getString(14)); // Send
		phone.waitFor("Ann's message in Bob's mailbox", () -> mailbox(bob, ann).length == 1);
		assertEquals(ann + ": Hello Bob", mailbox(bob, ann)[0]);
		assertFalse(phone.displayable() instanceof TextBox);
	}

	/** A message longer than the row wraps: each of its words is painted whole in the room the list shows rows in. */
	@Test
	public void cb_aLongMessageWrapsInItsRow() throws Exception {
		String text = "Hello A! Yes I am here. This is a rather long reply to check that the chat wraps long text over several lines"
				+ " without cutting words off at the edge.";
		ChatPanel chat = (ChatPanel) phone.screen();
		phone.press(Phone.SOFT_LEFT); // Write
		phone.waitFor("the message box", () -> phone.displayable() instanceof TextBox);
		((TextBox) phone.displayable()).setString(text);
		phone.command(phone.controller().getString(14)); // Send
		phone.waitFor("the row painted", () -> !painted(chat, "Hello A!").isEmpty());
		Vector<String> cut = new Vector<String>(Arrays.asList(text.split(" ")));
		cut.removeAll(painted(chat, "Hello A!"));
		assertEquals("words not painted whole", "[]", cut.toString());
	}

	/** Write > Sticker, the free pack (200), a sticker: back on the chat (its dialog first in the list), the chat lists it. */
	@Test
	public void cc_theStickerSentShowsInTheOpenChat() throws Exception {
		ChatPanel chat = (ChatPanel) phone.screen();
		phone.press(Phone.SOFT_LEFT); // Write
		phone.waitFor("the message box", () -> phone.displayable() instanceof TextBox);
		phone.command(phone.controller().getString(491)); // Sticker
		phone.waitForScreen(StickerCategories.class);
		phone.waitFor("the packs (126)", () -> phone.onEdt(() -> DataManager.getQueue(16).size()) == 2);
		for (int i = 0; i < 6 && !(focusedItem() instanceof StickerPack && ((StickerPack) focusedItem()).packId.longValue() == 200); i++)
			phone.press(focusedItem() instanceof StickerPack ? Phone.RIGHT : Phone.DOWN);
		phone.press(Phone.FIRE);
		Long sticker = phone.focusSticker();
		phone.press(Phone.FIRE); // sends it (128)
		phone.waitFor("the sticker in Bob's mailbox", () -> mailbox(bob, ann).length == 3);
		assertTrue(phone.waitForScreen(ChatPanel.class) == chat);
		phone.waitFor("the sticker in the open chat", () -> phone.onEdt(() -> {
			for (int i = 0; i < chat.selectionModel.size(); i++)
				if (chat.selectionModel.get(i) instanceof MessageEntry && ((MessageEntry) chat.selectionModel.get(i)).kind == 4
						&& sticker.equals(((MessageEntry) chat.selectionModel.get(i)).mediaId))
					return true;
			return false;
		}));
	}

	/** Write > Sticker again (the sent sticker's row above the packs), pack 200: Down from its right column goes to the cell below. */
	@Test
	public void cd_downInAPackGoesToTheCellBelow() throws Exception {
		phone.press(Phone.SOFT_LEFT); // Write
		phone.waitFor("the message box", () -> phone.displayable() instanceof TextBox);
		phone.command(phone.controller().getString(491)); // Sticker
		phone.waitForScreen(StickerCategories.class);
		for (int i = 0; i < 6 && !(focusedItem() instanceof StickerPack && ((StickerPack) focusedItem()).packId.longValue() == 200); i++)
			phone.press(focusedItem() instanceof StickerPack ? Phone.RIGHT : Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.focusSticker();
		phone.press(Phone.RIGHT);
		Widget right = phone.focused();
		phone.press(Phone.DOWN);
		Widget below = phone.focused();
		assertTrue("the cell below, not the next one", phone.onEdt(() -> right.getX() > 0 && below.getX() == right.getX() && below.getY() > right.getY()));
		phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT); // back to the chat
		phone.waitForScreen(ChatPanel.class);
	}

	private static Object focusedItem() {
		return phone.onEdt(() -> {
			Widget w = phone.form().getFocused();
			return w == null ? null : GridListView.getItemOf(w);
		});
	}

	/**
	 * The texts that the chat's row of the message that starts so paints whole inside the list, less its scroll strip
	 * (none if there is no such row).
	 */
	private static Vector<String> painted(ChatPanel chat, String start) {
		return phone.onEdt(() -> {
			Vector<String> shown = new Vector<String>();
			for (int i = 0; i < chat.selectionModel.size(); i++) {
				Object item = chat.selectionModel.getItem(i);
				Widget row = chat.itemList.findByData(item);
				String text = "";
				if (item instanceof MessageEntry)
					for (Object token : ((MessageEntry) item).getChildren()[0].args)
						text += token instanceof String ? token : "";
				if (row == null || !text.startsWith(start))
					continue;
				int[] clip = { 0, -10000, chat.itemList.getWidth() - chat.itemList.getSideGap(), 20000 };
				row.paint(new Widget2(new Graphics() {
					Font font;
					public void setClip(int x, int y, int w, int h) { clip[0] = x; clip[1] = y; clip[2] = w; clip[3] = h; }
					public int getClipX() { return clip[0]; }
					public int getClipY() { return clip[1]; }
					public int getClipWidth() { return clip[2]; }
					public int getClipHeight() { return clip[3]; }
					public void setFont(Font f) { font = f; }
					public void setColor(int rgb) { }
					public void fillRect(int x, int y, int w, int h) { }
					public void drawImage(Image image, int x, int y, int anchor) { }
					public void drawString(String s, int x, int y, int anchor) {
						if (x >= clip[0] && x + font.stringWidth(s) <= clip[0] + clip[2])
							shown.add(s);
					}
				}));
			}
			return shown;
		});
	}

	/** Whether the chat lists the message of that key. */
	private static boolean shows(ChatPanel chat, Long key) {
		return phone.onEdt(() -> {
			for (int i = 0; i < chat.selectionModel.size(); i++)
				if (chat.selectionModel.getItem(i) instanceof MessageEntry && key.equals(((MessageEntry) chat.selectionModel.getItem(i)).getKey()))
					return true;
			return false;
		});
	}

	@Test
	public void d_unreadCountsAndHistoryPages() throws Exception {
		phone.press(Phone.SOFT_RIGHT); // back to the list
		phone.waitForScreen(MessagesScreen.class);
		for (int i = 1; i <= 20; i++)
			phone.server("sendMessage", bob, ann, "Page " + i);
		// each pushed message counts as unread, though the row keeps only the last dialog.size (5) messages
		phone.waitFor("20 unread from Bob", () -> bobsDialog().getUnreadCount() == 20);
		DialogModel dialog = bobsDialog();
		assertEquals(5, phone.onEdt(() -> dialog.getHistory().size()).intValue());

		// 23 messages with Bob: the chat asks for the newest chunk (10), then one more chunk each time the user
		// scrolls to its top, until the server says there is no more
		final int histories = (Integer) phone.server("requestsSeen", 12);
		ChatPanel chat = openBobsChat();
		phone.waitFor("the first chunk", () -> (Integer) phone.server("requestsSeen", 12) == histories + 1 && phone.onEdt(() -> chat.selectionModel.size() >= 10));
		assertFalse("the oldest message is not in the first chunk", shows(chat, earlyKey));
		for (int i = 0; i < 100 && !shows(chat, earlyKey); i++)
			phone.press(Phone.UP);
		assertTrue("scrolling up loads the older chunks", shows(chat, earlyKey));
		assertEquals(histories + 3, ((Integer) phone.server("requestsSeen", 12)).intValue());
		for (int i = 0; i < 10; i++)
			phone.press(Phone.UP);
		assertEquals("no request once the server has no more", histories + 3, ((Integer) phone.server("requestsSeen", 12)).intValue());
		phone.waitFor("all read", () -> bobsDialog().getUnreadCount() == 0);
	}

	/** The rows (dialogs and notifications) of that user in Ann's dialogs list, queue 11. */
	private static Vector<Sticker> rowsOf(Long user) {
		return phone.onEdt(() -> {
			Vector<Sticker> out = new Vector<Sticker>();
			Vector<?> queue = DataManager.getQueue(11);
			for (int i = 0; i < queue.size(); i++)
				if (((Sticker) queue.elementAt(i)).item.userId.equals(user))
					out.add((Sticker) queue.elementAt(i));
			return out;
		});
	}

	/** In the row's action menu on top: Down to the action's line, FIRE. */
	private static void chooseAction(MediaEntry action) throws Exception {
		ItemListPanel menu = (ItemListPanel) phone.popup();
		java.lang.reflect.Field handler = ItemListPanel.class.getDeclaredField("actionHandler");
		java.lang.reflect.Field selected = ItemListPanel.class.getDeclaredField("selected");
		handler.setAccessible(true);
		selected.setAccessible(true);
		UserActionHandler actions = (UserActionHandler) handler.get(menu);
		for (int i = 0; i < 12; i++) {
			int at = phone.onEdt(() -> (selected.getInt(menu) + actions.getActionIndex()) % actions.getActions().length);
			if (actions.getActions()[at] == action) {
				phone.press(Phone.FIRE);
				return;
			}
			phone.press(Phone.DOWN);
		}
		throw new AssertionError(action + " not in the menu");
	}

	/** Back to the dialogs list, the row of the user first in it; Right opens its action menu. */
	private static void openRowMenu(Long user) {
		while (!(phone.screen() instanceof MessagesScreen))
			phone.press(Phone.SOFT_RIGHT);
		Sticker row = rowsOf(user).get(0);
		selectRow(row);
		for (int i = 0; i < 2 && !(phone.popup() instanceof ItemListPanel); i++)
			phone.press(Phone.RIGHT);
		assertTrue(phone.popup() instanceof ItemListPanel);
	}

	@Test
	public void e_cleanHistoryHidesTheDialogOnBothSides() throws Exception {
		openRowMenu(bob);
		final int cleans = (Integer) phone.server("requestsSeen", 123);
		chooseAction(UserActionHandler.cleanHistory);
		final String question = phone.controller().getString(455);
		phone.waitFor("the question", () -> Phone.texts(phone.popup()).contains(question));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("request 123", () -> (Integer) phone.server("requestsSeen", 123) == cleans + 1);
		phone.waitFor("Bob's row gone", () -> rowsOf(bob).isEmpty());
		assertEquals(0, mailbox(ann, bob).length);
		assertEquals("Bob keeps what Ann wrote", 3, mailbox(bob, ann).length);
	}

	/** A chat closed from its own screen (# held opens its menu): back in the Messages list, the other rows still show. */
	@Test
	public void fb_closingTheChatOnItsScreenLeavesTheListShowing() throws Exception {
		phone.server("register", "+15550004444", "Cy");
		final Long cy = (Long) phone.server("accountOf", "+15550004444");
		phone.server("sendMessage", cy, ann, "Hello from Cy");
		phone.waitFor("Cy's row", () -> rowsOf(cy).size() == 1);
		final Sticker cysRow = rowsOf(cy).get(0);
		MessagesScreen list = phone.waitForScreen(MessagesScreen.class);
		selectRow(rowsOf((Long) phone.server("supportAccount")).get(0)); // below Cy's row: FIRE opens the chat
		for (int i = 0; i < 3 && !(phone.screen() instanceof ChatPanel); i++)
			phone.press(Phone.FIRE);
		phone.waitForScreen(ChatPanel.class);
		phone.display().keyPressed('#'); // held: the chat's menu
		phone.display().keyRepeated('#');
		phone.display().keyReleased('#');
		phone.press();
		chooseAction(UserActionHandler.closeChat);
		phone.waitFor("Cy's row shown in the list", () -> phone.screen() == list && phone.onEdt(() -> list.itemList.findByData(cysRow) != null));
	}

	/** Cy's row takes a longer text while the list shows: it is measured again, and the next row starts below it. */
	@Test
	public void fc_aLongerTextInAShownRowGrowsIt() throws Exception {
		final Sticker cysRow = rowsOf((Long) phone.server("accountOf", "+15550004444")).get(0);
		MessagesScreen list = phone.waitForScreen(MessagesScreen.class);
		final int before = phone.onEdt(() -> list.itemList.findByData(cysRow).getHeight());
		phone.server("sendMessage", phone.server("accountOf", "+15550004444"), ann, "Cy writes a longer text now, one that needs"
				+ " several lines in the row of the list, so that the row must grow to show its time and sender whole.");
		phone.waitFor("Cy's row measured again, the next row below it", () -> phone.onEdt(() -> {
			ScheduledAction cell = (ScheduledAction) list.itemList.findByData(cysRow);
			int at = list.itemList.children.indexOf(cell);
			Widget next = at + 1 < list.itemList.getChildCount() ? list.itemList.getChild(at + 1) : null;
			return cell.getHeight() > before && cell.getHeight() == cell.calcPreferredSize().getY()
					&& (next == null || next.getY() == cell.getY() + cell.getHeight());
		}));
	}

	@Test
	public void f_oneSupportRowWithTheTipsAndCloseChat() throws Exception {
		final Long support = (Long) phone.server("supportAccount");
		Vector<Sticker> rows = rowsOf(support);
		assertEquals("one Support row", 1, rows.size());
		Vector<?> history = ((DialogModel) rows.get(0)).getHistory();
		assertTrue("the tips come from Support", phone.onEdt(() -> {
			for (int i = 0; i < history.size(); i++)
				if (Long.valueOf(-82).equals(((MessageEntry) history.elementAt(i)).getKey()))
					return true;
			return false;
		}));

		openRowMenu(support);
		final int before = (Integer) phone.server("requestsSeen", 123);
		chooseAction(UserActionHandler.closeChat);
		phone.waitFor("Support's row closed", () -> rowsOf(support).isEmpty());
		assertEquals("closing asks nothing of the server", before, ((Integer) phone.server("requestsSeen", 123)).intValue());
		phone.server("sendAsSupport", ann, "We are here");
		phone.waitFor("the row back with the next message", () -> rowsOf(support).size() == 1);
	}
}
