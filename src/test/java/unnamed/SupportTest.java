package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Support and smiles: Ann writes to support from the menu's Support screen (request 8 to the system user, kept in
 * that account's dialog on the server); in the Support chat she picks a smile from the editor's Smiles command, its
 * code goes into her text and the sent message shows it as a picture; the smile's use is rated and the rating
 * saved when she exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SupportTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static Long ann;
	private static Long support;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		support = (Long) phone.server("supportAccount");
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	/** The root menu (Menu soft key), Down to the item, FIRE. */
	private static void menuItem(TokenSequence item) throws Exception {
		phone.press(Phone.SOFT_LEFT);
		MenuScreen menu = (MenuScreen) phone.popup();
		Field items = MenuScreen.class.getDeclaredField("items");
		Field selected = MenuScreen.class.getDeclaredField("selectedIndex");
		items.setAccessible(true);
		selected.setAccessible(true);
		for (int i = 0; i < 12 && ((TokenSequence[]) items.get(menu))[selected.getInt(menu)] != item; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
	}

	@Test
	public void a_theSupportScreenWritesToTheSystemUser() throws Exception {
		menuItem(MenuScreen.itemSupport); // "Support" (424)
		phone.waitForScreen(SupportScreen.class);
		phone.press(Phone.SOFT_LEFT); // Write
		phone.waitFor("the text box", () -> phone.displayable() instanceof TextBox);
		((TextBox) phone.displayable()).setString("My photo does not upload");
		phone.command(phone.controller().getString(14)); // Send
		phone.waitForScreen(HomePage.class);
		phone.waitFor("the question in Support's mailbox", () -> {
			try {
				return Arrays.asList((String[]) phone.server("mailbox", support)).contains(ann + ": My photo does not upload");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void ab_aQuestionThatCannotBeSentStaysWithANote() throws Exception {
		menuItem(MenuScreen.itemSupport); // "Support" (424)
		SupportScreen screen = phone.waitForScreen(SupportScreen.class);
		phone.press(Phone.SOFT_LEFT); // Write
		phone.waitFor("the text box", () -> phone.displayable() instanceof TextBox);
		((TextBox) phone.displayable()).setString("Is anyone there?");
		// offline: the request throws as the connection does when it is not connected
		Field network = MainController.class.getDeclaredField("network");
		network.setAccessible(true);
		final NetworkApi online = phone.controller().network;
		network.set(phone.controller(), Proxy.newProxyInstance(NetworkApi.class.getClassLoader(), new Class<?>[] { NetworkApi.class },
				(proxy, method, args) -> {
					if (method.getName().equals("sendRequest"))
						throw new IOException("Client isn't connected");
					return method.invoke(online, args);
				}));
		try {
			phone.command(phone.controller().getString(14)); // Send
			phone.waitFor("the note that there is no connection", () -> phone.popup() != null
					&& Phone.texts(phone.popup()).contains(phone.controller().getString(2)));
		} finally {
			network.set(phone.controller(), online);
		}
		assertEquals(screen, phone.screen());
		phone.press(Phone.SOFT_LEFT); // OK
		phone.waitFor("the note closed", () -> phone.popup() == null);
		phone.press(Phone.SOFT_LEFT); // Write: the question is still there, and goes out once online
		phone.waitFor("the text box", () -> phone.displayable() instanceof TextBox);
		assertEquals("Is anyone there?", ((TextBox) phone.displayable()).getString());
		phone.command(phone.controller().getString(14)); // Send
		phone.waitForScreen(HomePage.class);
		phone.waitFor("the question in Support's mailbox", () -> Arrays.asList((String[]) phone.server("mailbox", support)).contains(ann + ": Is anyone there?"));
	}

	@Test
	public void b_aSmileFromThePickerGoesIntoTheTextAndShowsAsAPicture() throws Exception {
		phone.press(Phone.LEFT, Phone.FIRE); // the Messages tile
		MessagesScreen list = phone.waitForScreen(MessagesScreen.class);
		phone.waitFor("Support's dialog", () -> phone.onEdt(() -> list.selectionModel.size() > 0
				&& ((Sticker) list.selectionModel.getItem(0)).item.userId.equals(support)));
		// FIRE on the first row opens its chat (a first FIRE may only end the list's touch mode), not the row's menu
		for (int i = 0; i < 2 && !(phone.screen() instanceof ChatPanel) && phone.popup() == null; i++)
			phone.press(Phone.FIRE);
		assertNull("the row's menu", phone.popup());
		ChatPanel chat = phone.waitForScreen(ChatPanel.class);
		phone.press(Phone.SOFT_LEFT); // Write
		phone.waitFor("the message box", () -> phone.displayable() instanceof TextBox);
		final TextBox box = (TextBox) phone.displayable();
		phone.command(phone.controller().getString(28)); // Smiles
		phone.waitFor("the smile picker", () -> phone.displayable() instanceof SmilePickerCanvas);
		final SmilePickerCanvas picker = (SmilePickerCanvas) phone.displayable();
		// the display draws it (its rows: the best rated first, a row of them, then all smiles) before the keys
		java.lang.reflect.Field layout = SmilePickerCanvas.class.getDeclaredField("needsLayout");
		layout.setAccessible(true);
		phone.waitFor("the smile picker drawn", () -> {
			try {
				return !layout.getBoolean(picker);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		phone.display().keyReleased(Phone.FIRE); // the release of the key that chose Smiles in the menu picks nothing
		phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE); // the 4th smile of the full list
		phone.waitFor("back in the message box", () -> phone.displayable() == box);
		final String code = DataManager.getInstance().getSmileNames()[3];
		assertEquals(code + " ", box.getString());

		phone.command(phone.controller().getString(14)); // Send
		phone.waitFor("the message at Support", () -> {
			try {
				return Arrays.asList((String[]) phone.server("mailbox", support)).contains(ann + ": " + code + " ");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		final Image2 smile = DataManager.getInstance().getSmile(code);
		phone.waitFor("the sent message in the chat, the smile drawn as a picture", () -> phone.onEdt(() -> {
			for (int i = 0; i < chat.selectionModel.size(); i++)
				if (chat.selectionModel.getItem(i) instanceof MessageEntry)
					for (ItemLines line : ((MessageEntry) chat.selectionModel.getItem(i)).getChildren())
						if (Arrays.asList(line.args).contains(smile))
							return true;
			return false;
		}));
	}

	@Test
	public void bb_inAMirroredLayoutATapPicksTheSmileUnderIt() throws Exception {
		phone.waitForScreen(ChatPanel.class);
		phone.press(Phone.SOFT_LEFT); // Write
		phone.waitFor("the message box", () -> phone.displayable() instanceof TextBox);
		final TextBox box = (TextBox) phone.displayable();
		MainController.mirrored = true; // the picker made now is mirrored: its columns run from the right
		final SmilePickerCanvas picker;
		try {
			phone.command(phone.controller().getString(28)); // Smiles
			phone.waitFor("the smile picker", () -> phone.displayable() instanceof SmilePickerCanvas);
			picker = (SmilePickerCanvas) phone.displayable();
		} finally {
			MainController.mirrored = false;
		}
		phone.waitFor("the smile picker drawn", () -> !(Boolean) get(picker, "needsLayout"));
		phone.display().keyReleased(Phone.FIRE);
		// the first smile of the full list in the picker's first column, at the place where the mirrored picker draws it
		final int rated = (Integer) get(picker, "ratedCount");
		final int columns = (Integer) get(picker, "columns");
		final int i = rated + (columns - rated % columns) % columns;
		final int cw = (Integer) get(picker, "width") / columns;
		final int cy = (Integer) get(picker, "cellHeight") + 1;
		final int x = (Integer) get(picker, "width") - (cw * (i % columns) + 1) - cw + cw / 2;
		final int y = cy * (i / columns) + (Integer) get(picker, "headerHeight") + 1 + cy / 2;
		phone.display().pointerPressed(x, y);
		phone.display().pointerReleased(x, y);
		phone.press();
		phone.waitFor("back in the message box", () -> phone.displayable() == box);
		assertEquals(DataManager.getInstance().getSmileNames()[i - rated] + " ", box.getString());
		box.setString("");
		phone.command(phone.controller().getString(14)); // Send: nothing to send
		phone.waitForScreen(ChatPanel.class);
	}

	private static Object get(SmilePickerCanvas picker, String name) {
		try {
			Field f = SmilePickerCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(picker);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void c_theSmilesRatingIsSavedOnExit() throws Exception {
		assertNull(Storage.getInstance().get("rating.", "3"));
		for (int i = 0; i < 3 && !(phone.screen() instanceof HomePage); i++)
			phone.press(Phone.SOFT_RIGHT);
		phone.waitForScreen(HomePage.class);
		menuItem(MenuScreen.itemLogout); // Exit
		final String question = phone.controller().getString(129);
		phone.waitFor("the exit question", () -> Phone.texts(phone.popup()).contains(question));
		// Yes (left soft key); not Phone.press: the exit releases the platform, so the event thread may end
		phone.display().keyPressed(Phone.SOFT_LEFT);
		phone.display().keyReleased(Phone.SOFT_LEFT);
		phone.waitFor("the rating of the used smile", () -> Storage.getInstance().get("rating.", "3") != null);
		assertTrue(Integer.parseInt(Storage.getInstance().get("rating.", "3")) > 0);
	}
}
