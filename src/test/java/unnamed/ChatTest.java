package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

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
		phone.waitFor("Ann online", () -> Boolean.TRUE.equals(server("isOnline", ann)));
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	private static Object server(String method, Object... args) {
		try {
			return phone.server(method, args);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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
		for (String m : (String[]) server("mailbox", account))
			if (m.startsWith(from + ": "))
				out.add(m);
		return out.toArray(new String[0]);
	}

	@Test
	public void a_messagesFromBobShowInTheDialogsList() throws Exception {
		phone.waitFor("Bob's dialog, found at login, with one unread message", () -> bobsDialog().getChatCount() == 1);
		bobsKey = (Long) server("sendMessage", bob, ann, "Hi Ann, it is Bob");
		assertNotNull(bobsKey);
		phone.waitFor("Bob's pushed message: two unread", () -> bobsDialog().getChatCount() == 2);
		assertTrue("the home tile counts it", phone.onEdt(() -> Config.getCount()) >= 1);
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
		assertEquals(2, dialog.getChatCount());
	}

	@Test
	public void b_openingTheChatLoadsTheHistoryAndMarksItRead() throws Exception {
		MessagesScreen list = (MessagesScreen) phone.screen();
		final DialogModel dialog = bobsDialog();
		for (int i = 0; i < 8 && phone.onEdt(() -> list.selectionModel.getItem(list.selectionModel.getSelectedIndex())) != dialog; i++)
			phone.press(Phone.DOWN);
		final int histories = (Integer) server("requestsSeen", 12);
		phone.press(Phone.FIRE); // the row's menu: "Open chat" first
		if (!(phone.screen() instanceof ChatPanel))
			phone.press(Phone.FIRE);
		ChatPanel chat = phone.waitForScreen(ChatPanel.class);
		phone.waitFor("the history request", () -> (Integer) server("requestsSeen", 12) > histories);
		phone.waitFor("Bob's two messages in the chat, read", () -> phone.onEdt(() -> {
			int n = 0;
			for (int i = 0; i < chat.selectionModel.size(); i++) {
				Object m = chat.selectionModel.getItem(i);
				if (m instanceof MessageEntry && (bobsKey.equals(((MessageEntry) m).getKey())
						|| earlyKey.equals(((MessageEntry) m).getKey())) && ((MessageEntry) m).isExpanded())
					n++;
			}
			return n == 2;
		}));
		phone.waitFor("the messages read on the server", () -> mailbox(ann, bob)[0].endsWith(" [read]")
				&& mailbox(ann, bob)[1].endsWith(" [read]"));
		assertEquals(0, dialog.getChatCount());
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
}
