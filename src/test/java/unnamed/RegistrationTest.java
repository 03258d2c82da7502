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
	/** Requests 1 the server had seen when c_ started: c_ sends none, d_ one. */
	private static int sentBeforeC;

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

	/** A field of the Registration page that RegistrationForm keeps private (nickField, genderChoice...). */
	private static Widget field(RegistrationForm form, String name) throws Exception {
		Field f = RegistrationForm.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Widget) f.get(form);
	}

	/** Presses the key, each time once the press before is handled, until the focus is in the widget. */
	private static void moveTo(Widget w, int key) {
		for (int i = 0; i < 14 && !focusInside(w); i++)
			phone.press(key);
		assertTrue("the focus in " + w + " (now " + phone.focused() + ")", focusInside(w));
	}

	/** The code of the region selected in the chooser's list. */
	private static String selectedRegion(RegionChooser chooser) {
		return phone.onEdt(() -> {
			Object region = chooser.listPanel.getModel().get(chooser.listPanel.getModel().getSelectedIndex());
			return region instanceof ContactInfo ? ((ContactInfo) region).name : String.valueOf(region);
		});
	}

	/** Back on the Registration page ("Next" from Login), the user moves down to the phone, types it and presses Register. */
	private static void registerAgain(String number) throws Exception {
		CardSwitcher welcome = phone.toWelcome();
		phone.press(Phone.SOFT_LEFT); // "Next"
		assertEquals("Registration", welcome.getName());
		RegistrationForm form = (RegistrationForm) welcome.findPanelByName("Registration");
		moveTo(form.phoneRow, Phone.DOWN);
		phone.type(number);
		moveTo(field(form, "submitButton").getParent(), Phone.DOWN); // the button's row takes the focus
		phone.press(Phone.FIRE);
	}

	@Test
	public void a_newUserRegisters() throws Exception {
		CardSwitcher welcome = phone.toWelcome();
		assertEquals("Registration", welcome.getName());
		RegistrationForm form = (RegistrationForm) welcome.findPanelByName("Registration");
		Widget nick = field(form, "nickField"), gender = field(form, "genderChoice");
		phone.waitFor("the nick focused on the page shown", () -> focusInside(nick));

		moveTo(form.countrySelector, Phone.DOWN);
		phone.press(Phone.FIRE); // the region chooser
		RegionChooser chooser = phone.waitForScreen(RegionChooser.class);
		for (int i = 0; i < 5 && !"PE".equals(selectedRegion(chooser)); i++)
			phone.press(Phone.UP); // PE, above United States
		assertEquals("PE", selectedRegion(chooser));
		phone.press(Phone.FIRE);
		phone.waitForScreen(CardSwitcher.class);
		phone.waitFor("the country focused on the page shown", () -> focusInside(form.countrySelector));
		moveTo(nick, Phone.UP);
		phone.type("Ivan");
		moveTo(gender, Phone.DOWN);
		phone.press(Phone.FIRE); // a native list
		phone.waitFor("the gender list", () -> phone.displayable() instanceof List);
		((List) phone.displayable()).setSelectedIndex(1, true);
		phone.command("Select");
		phone.waitFor("the page after the list", () -> focusInside(gender));
		moveTo(field(form, "cityField"), Phone.DOWN);
		phone.type("Lima");
		moveTo(form.phoneRow, Phone.DOWN);
		phone.type(PHONE);
		moveTo(field(form, "submitButton").getParent(), Phone.DOWN); // the button's row takes the focus
		phone.press(Phone.FIRE);

		MainController c = phone.controller();
		waitForMessage(c.getFormattedString(68, new String[] { "51" + PHONE }));
		assertEquals("Ivan", account("+51" + PHONE, "nick"));
		assertEquals("Lima", account("+51" + PHONE, "city"));
		assertEquals(Boolean.FALSE, account("+51" + PHONE, "male"));
		assertEquals("Login", welcome.getName());
		LoginForm login = (LoginForm) welcome.findPanelByName("Login");
		assertEquals("+51", login.prefixLabel.getText());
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
		assertEquals("Login", welcome.getName());
		assertEquals(TAKEN, ((LoginForm) welcome.findPanelByName("Login")).phoneField.getText());
		phone.press(Phone.SOFT_LEFT);
	}

	@Test
	public void c_phoneTooShortForRegionIsNotSent() throws Exception {
		sentBeforeC = (Integer) phone.server("requestsSeen", 1);
		registerAgain("1234567");

		waitForMessage(phone.controller().getString(453));
		assertNull(phone.server("accountOf", "+511234567"));
		assertEquals("Registration", ((CardSwitcher) phone.screen()).getName());
		phone.press(Phone.SOFT_LEFT);
		assertEquals("OK closes the message", "", popupText());
		assertTrue(phone.screen() instanceof CardSwitcher);
	}

	/** The phone field takes what a phone keypad types: "*" passes the local checks, the server answers 1. */
	@Test
	public void d_phoneThatIsNotANumberIsRefusedByTheServer() throws Exception {
		phone.press(Phone.SOFT_LEFT); // "Next": from the Registration page of c_ to Login, where registerAgain starts
		registerAgain("9123*5678");

		waitForMessage(phone.controller().getString(70));
		assertEquals("d_'s request 1 went out, none from c_", sentBeforeC + 1, phone.server("requestsSeen", 1));
		assertNull(phone.server("accountOf", "+519123*5678"));
		assertEquals("Registration", ((CardSwitcher) phone.screen()).getName());
		phone.press(Phone.SOFT_LEFT);
		assertEquals("OK closes the message", "", popupText());
	}
}
