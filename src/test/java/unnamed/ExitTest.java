package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Settings and the end of a session, as a user runs them (the server offers two languages): on Settings the
 * user picks the other language, is asked to restart (550), continues and saves: the choice is kept in
 * user.selectedLanguage. Then Exit from the menu: the exit question, Yes, "Exiting..." (555), request 3 to
 * the server, and the program closes its connection and ends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static String password;
	private static Long account;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("standin.languages", "en:English,de:Deutsch");
		phone = Phone.start();
		password = (String) phone.server("register", "+1" + PHONE, "Ann");
		account = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	@Test
	public void a_languageChoiceIsSaved() throws Exception {
		assertEquals("en", phone.controller().getLocale());
		// Menu: Down x6 to Settings (as in UiTest), FIRE.
		phone.press(Phone.SOFT_LEFT);
		assertTrue(phone.popup() instanceof MenuScreen);
		for (int i = 0; i < 6; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitForScreen(SettingsScreen.class);
		for (int i = 0; i < 10 && !(phone.focused() instanceof ChoiceScreen); i++)
			phone.press(Phone.UP);
		assertTrue("the language chooser has the focus: " + phone.focused(), phone.focused() instanceof ChoiceScreen);
		assertEquals("English", ((ChoiceScreen) phone.focused()).getSelectedValue());

		// FIRE opens the list of languages; the user takes the second one.
		phone.press(Phone.FIRE);
		phone.waitFor("the language list", () -> phone.displayable() instanceof List);
		List list = (List) phone.displayable();
		assertEquals(2, list.size());
		list.setSelectedIndex(1, true);
		phone.command(phone.controller().getString(9));
		final String restart = phone.controller().getString(550);
		phone.waitFor("the restart question", () -> Phone.texts(phone.popup()).contains(restart));

		// "Cancel" (right soft key): no restart now; Save keeps the choice.
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("the question closed", () -> phone.popup() == null);
		phone.press(Phone.SOFT_LEFT);
		phone.waitForScreen(HomePage.class);
		assertEquals("de", Storage.getInstance().get("user.", "selectedLanguage"));
	}

	@Test
	public void b_exitFromTheMenu() throws Exception {
		phone.waitForScreen(HomePage.class);
		assertEquals(Boolean.TRUE, phone.server("isOnline", account));
		phone.press(Phone.SOFT_LEFT);
		assertTrue(phone.popup() instanceof MenuScreen);
		phone.press(Phone.UP, Phone.FIRE);
		final String question = phone.controller().getString(129);
		phone.waitFor("the exit question", () -> Phone.texts(phone.popup()).contains(question));
		// Yes (left soft key); not Phone.press: the exit releases the platform, so the event thread may end
		phone.display().keyPressed(Phone.SOFT_LEFT);
		phone.display().keyReleased(Phone.SOFT_LEFT);

		phone.waitFor("request 3 at the server", () -> {
			try {
				return Boolean.TRUE.equals(phone.server("exited", account));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		phone.waitFor("the session closed", () -> {
			try {
				return Boolean.FALSE.equals(phone.server("isOnline", account));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		MainMidlet midlet = phone.controller().midlet;
		assertTrue(midlet.isExiting());
		phone.waitFor("the connection closed by the program", () -> phone.controller().network.getState((byte) 0) != 2);
		assertEquals("the language choice is still stored", "de", Storage.getInstance().get("user.", "selectedLanguage"));
	}
}
