package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A registered user logs in on the welcome screen's Login page with the phone number and the password the
 * server sent by SMS. One program per JVM (Phone), so the tests share it and run in name order: first the
 * attempt with a wrong password, then the right one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static String password;
	private static Long account;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		password = (String) phone.server("register", "+1" + PHONE, "Ann");
		account = (Long) phone.server("accountOf", "+1" + PHONE);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	private static Widget focused() {
		return phone.onEdt(() -> phone.form().getFocused());
	}

	/** The focus is on the link (its row takes the focus for it). */
	private static boolean onLink(String text) {
		Widget w = focused();
		if (w instanceof WidgetContainer && ((WidgetContainer) w).getChildCount() > 0)
			w = ((WidgetContainer) w).getChild(0);
		return w instanceof BaseScreen && text.equals(((BaseScreen) w).getText());
	}

	/** Whether the page has slid in from the side (the slide of the welcome screen's panels has ended). */
	private static boolean inPlace(CardSwitcher welcome) {
		return phone.onEdt(() -> ((PanelSelector) welcome.getRootPane()).animation == null);
	}

	/** On the Login page, moves up to the phone number, types it and the password, and presses the button. */
	private static void logIn(String pwd) throws Exception {
		CardSwitcher welcome = phone.toWelcome();
		if (!"Login".equals(welcome.getName()))
			phone.press(Phone.RIGHT);
		assertEquals("Login", welcome.getName());
		phone.waitFor("the Login page in place", () -> inPlace(welcome));
		LoginForm login = (LoginForm) welcome.findPanelByName("Login");
		for (int i = 0; i < 8 && !Phone.inside(focused(), login.phoneRow); i++)
			phone.press(Phone.UP);
		phone.type(PHONE);
		phone.press(Phone.DOWN);
		phone.type(pwd);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
	}

	private static BaseScreen2 popup() {
		return phone.onEdt(() -> {
			Vector<?> shown = MainController.getListeners();
			return shown.isEmpty() ? null : (BaseScreen2) shown.lastElement();
		});
	}

	/** "Forgot password?" (79) opens LinkScreen; Open hands the recovery page to the handset's browser. */
	@Test
	public void forgottenPasswordOpensTheRecoveryPage() throws Exception {
		CardSwitcher welcome = phone.toWelcome();
		if (!"Login".equals(welcome.getName()))
			phone.press(Phone.RIGHT);
		final String forgot = phone.controller().getString(79);
		phone.waitFor("the Login page in place", () -> inPlace(welcome));
		for (int i = 0; i < 8 && !onLink(forgot); i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitForScreen(LinkScreen.class);
		phone.press(Phone.SOFT_LEFT); // Open
		assertEquals("http://mobile.app.example/password.htm", phone.url);
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.waitForScreen(CardSwitcher.class);
	}

	@Test
	public void refusesWrongPassword() throws Exception {
		logIn(password.equals("111111") ? "222222" : "111111");

		final String refused = phone.controller().getString(87);
		phone.waitFor("the message \"" + refused + "\"", () -> Phone.texts(popup()).contains(refused));
		assertFalse(phone.server("isOnline", account).equals(Boolean.TRUE));
		assertNull(DataManager.getInstance().getCurrentUser());
		phone.press(Phone.SOFT_LEFT);
		assertNull("OK closes the message", popup());
		assertTrue(phone.screen() instanceof CardSwitcher);
	}

	@Test
	public void registeredUserReachesHome() throws Exception {
		logIn(password);

		phone.waitForScreen(HomePage.class);
		assertEquals(account, DataManager.getInstance().getCurrentUser().userId);
		assertEquals(Boolean.TRUE, phone.server("isOnline", account));
		assertEquals(PHONE, Storage.getInstance().get("login.", "phone"));
		assertEquals(password, Storage.getInstance().get("login.", "password"));
	}

	/** The connection breaks (the server resets it): the program connects again and logs in with request 13. */
	@Test
	public void reloginAfterBrokenConnection() throws Exception {
		phone.waitForScreen(HomePage.class);
		Object logins = phone.server("requestsSeen", 2);
		assertEquals(1, phone.server("dropConnection", account));
		phone.waitFor("the session gone", () -> !phone.serverSays("isOnline", account));
		phone.waitFor("the re-login", () -> phone.serverSays("isOnline", account));
		assertEquals(1, phone.server("requestsSeen", 13));
		assertEquals("no new login with the password", logins, phone.server("requestsSeen", 2));
		assertTrue(phone.screen() instanceof HomePage);
	}
}
