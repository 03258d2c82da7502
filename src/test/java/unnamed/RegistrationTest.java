package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new user registers on the welcome screen's Registration page with the keys a user types:
 * country Peru (+51) in the region chooser, nick, gender in the native list, city, phone, Register. One program per
 * JVM (Phone), so the tests share it and run in name order: the registration, then a phone already registered,
 * then a phone too short for the region.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest {
	private static final String PHONE = "912345678";
	private static final String TAKEN = "987654321";
	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	/** A field of the server's account for the phone (World.Account has no public reader). */
	private static Object account(String number, String name) throws Exception {
		Field w = phone.server.getClass().getDeclaredField("world");
		w.setAccessible(true);
		Object world = w.get(phone.server);
		Method byPhone = world.getClass().getDeclaredMethod("byPhone", String.class);
		byPhone.setAccessible(true);
		Object a = byPhone.invoke(world, number);
		Field f = a.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(a);
	}

	private static String popupText() {
		return phone.onEdt(() -> {
			Vector<?> shown = MainController.getListeners();
			return shown.isEmpty() ? "" : Phone.texts((BaseScreen2) shown.lastElement());
		});
	}

	private static void waitForMessage(final String text) {
		phone.waitFor("the message \"" + text + "\" (shown: " + popupText() + ")", () -> popupText().contains(text));
	}

	private static boolean focusInside(Widget container) {
		return phone.onEdt(() -> {
			for (Widget w = phone.form().getFocused(); w != null; w = w.getParent())
				if (w == container)
					return true;
			return false;
		});
	}

	/** Back on the Registration page ("Next" from Login), the user moves down to the phone, types it and presses Register. */
	private static void registerAgain(String number) throws Exception {
		CardSwitcher welcome = phone.toWelcome();
		phone.press(Phone.SOFT_LEFT); // "Next"
		assertEquals("Registration", welcome.getName2());
		RegistrationForm form = (RegistrationForm) welcome.findPanelByName("Registration");
		for (int i = 0; i < 14 && !focusInside(form.layout); i++)
			phone.press(Phone.DOWN);
		phone.type(number);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
	}

	@Test
	public void a_newUserRegisters() throws Exception {
		CardSwitcher welcome = phone.toWelcome();
		assertEquals("Registration", welcome.getName2());

		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // the country: the region chooser
		phone.waitForScreen(RegionChooser.class);
		phone.press(Phone.UP, Phone.FIRE); // PE, above United States
		phone.waitForScreen(CardSwitcher.class);
		phone.press(Phone.UP, Phone.UP, Phone.UP);
		phone.type("Ivan");
		phone.press(Phone.DOWN, Phone.FIRE); // the gender: a native list
		phone.waitFor("the gender list", () -> phone.displayable() instanceof List);
		((List) phone.displayable()).setSelectedIndex(1, true);
		phone.command("Select");
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
		phone.type("Lima");
		phone.press(Phone.DOWN);
		phone.type(PHONE);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE); // Register

		MainController c = phone.controller();
		waitForMessage(c.getFormattedString(68, new String[] { "51" + PHONE }));
		assertEquals("Ivan", account("+51" + PHONE, "nick"));
		assertEquals("Lima", account("+51" + PHONE, "city"));
		assertEquals(Boolean.FALSE, account("+51" + PHONE, "male"));
		assertEquals("Login", welcome.getName2());
		LoginForm login = (LoginForm) welcome.findPanelByName("Login");
		assertEquals("+51", login.headerBox.getText());
		assertEquals(PHONE, login.phoneField.getText());
		phone.press(Phone.SOFT_LEFT);
		assertEquals("OK closes the message", "", popupText());
	}

	@Test
	public void b_registeredPhoneIsRefused() throws Exception {
		phone.server("register", "+51" + TAKEN, "Olga");
		Long account = (Long) phone.server("accountOf", "+51" + TAKEN);

		registerAgain(TAKEN);

		waitForMessage(phone.controller().getString(69));
		assertEquals(account, phone.server("accountOf", "+51" + TAKEN));
		assertEquals("no second account", "Olga", account("+51" + TAKEN, "nick"));
		CardSwitcher welcome = (CardSwitcher) phone.screen();
		assertEquals("Login", welcome.getName2());
		assertEquals(TAKEN, ((LoginForm) welcome.findPanelByName("Login")).phoneField.getText());
		phone.press(Phone.SOFT_LEFT);
	}

	@Test
	public void c_phoneTooShortForRegionIsNotSent() throws Exception {
		registerAgain("1234567");

		waitForMessage(phone.controller().getString(453));
		Thread.sleep(500); // what a sent request would take
		assertNull(phone.server("accountOf", "+511234567"));
		assertEquals("Registration", ((CardSwitcher) phone.screen()).getName2());
		phone.press(Phone.SOFT_LEFT);
		assertEquals("OK closes the message", "", popupText());
		assertTrue(phone.screen() instanceof CardSwitcher);
	}

	/** The phone field takes what a phone keypad types: "*" passes the local checks, the server answers 1. */
	@Test
	public void d_phoneThatIsNotANumberIsRefusedByTheServer() throws Exception {
		int sent = (Integer) phone.server("requestsSeen", 1);
		phone.press(Phone.SOFT_LEFT); // "Next": from the Registration page of c_ to Login, where registerAgain starts
		registerAgain("9123*5678");

		waitForMessage(phone.controller().getString(70));
		assertEquals("request 1 went out", sent + 1, phone.server("requestsSeen", 1));
		assertNull(phone.server("accountOf", "+519123*5678"));
		assertEquals("Registration", ((CardSwitcher) phone.screen()).getName2());
		phone.press(Phone.SOFT_LEFT);
		assertEquals("OK closes the message", "", popupText());
	}
}
