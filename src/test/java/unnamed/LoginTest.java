package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

/** A registered user logs in from the welcome screen's Login page with the phone and the password from the SMS. */
public class LoginTest {
	private static final String PHONE = "5551234567";
	private Phone phone;

	@After
	public void stop() {
		if (phone != null)
			phone.stop();
	}

	/** Opens the Login page and submits the phone number and the password. */
	private void logIn(String password) throws Exception {
		CardSwitcher welcome = phone.toWelcome();
		phone.press(Phone.RIGHT);
		assertEquals("Login", welcome.getName2());
		phone.waitFor("the Login page in place", () -> focusedX() == focusedX());
		phone.type(PHONE);
		phone.press(Phone.DOWN);
		phone.type(password);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
	}

	/** Where the focused field is, a moment later (the page slides in from the side). */
	private int focusedX() {
		int x = phone.onEdt(() -> phone.form().getFocused().getAbsoluteX());
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return x;
	}

	@Test
	public void registeredUserReachesHome() throws Exception {
		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		assertNotNull(password);

		logIn(password);

		phone.waitForScreen(HomePage.class);
		assertEquals(phone.server("accountOf", "+1" + PHONE), DataManager.getInstance().getCurrentDialog().userId);
		assertEquals(PHONE, Storage.getInstance().get("login.", "phone"));
	}
}
