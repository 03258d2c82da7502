package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The server's latest version (1.2.0) is newer than the MIDlet's (1.0.0), the update is not required: at the
 * start the question 420 shows over the welcome screen and "No" goes on. Leaving from the menu (root menu item
 * 128, DialogHelper.confirmExit) asks the same question instead of 129, and now "No" closes the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static String password;
	private static Long account;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("standin.latestVersion", "1.2.0");
		phone = Phone.start();
		password = (String) phone.server("register", "+1" + PHONE, "Ann");
		account = (Long) phone.server("accountOf", "+1" + PHONE);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	private static String question() {
		return phone.controller().getFormattedString(420, new String[] { "1.2.0" });
	}

	@Test
	public void a_questionAtTheStart() throws Exception {
		phone.toWelcome();
		phone.waitFor("the update question", () -> Phone.texts(phone.popup()).contains(question()));
		phone.press(Phone.SOFT_RIGHT); // No
		assertNull("No closes the question", phone.popup());
		assertTrue(phone.screen() instanceof CardSwitcher);
		assertTrue(!phone.controller().midlet.isExiting());
	}

	@Test
	public void b_leavingFromTheMenuOffersTheUpdate() throws Exception {
		phone.logIn(PHONE, password);
		phone.press(Phone.SOFT_LEFT);
		assertTrue(phone.popup() instanceof MenuScreen);
		phone.press(Phone.UP, Phone.FIRE); // the last item, 128
		phone.waitFor("the update question", () -> Phone.texts(phone.popup()).contains(question()));
		// No (right soft key): the update is required here, so the program ends (request 3)
		phone.display().keyPressed(Phone.SOFT_RIGHT);
		phone.display().keyReleased(Phone.SOFT_RIGHT);
		phone.waitFor("request 3 at the server", () -> phone.serverSays("exited", account));
		assertTrue(phone.controller().midlet.isExiting());
		assertEquals(null, phone.url);
	}
}
