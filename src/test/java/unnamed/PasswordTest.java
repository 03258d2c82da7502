package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A logged-in user changes the password as a user does: menu, profile, edit profile, the "Change password" link;
 * old, new and repeated password, the button. First with a wrong old password (refused, 541), then with the
 * right one (544): the server then holds the new password and takes a login with it, and the app stores it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PasswordTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static String password;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		password = (String) phone.server("register", "+1" + PHONE, "Ann");
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Widget call(java.util.concurrent.Callable<Widget> c) {
		try {
			return c.call();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the focus is in the widget, or on a row that the widget leads. */
	private static boolean reached(Widget target) {
		Widget w = phone.focused();
		return Phone.inside(w, target) || w != null && phone.onEdt(() -> w.findOwner()) == target;
	}

	/** Moves the focus down until it is in the widget. */
	private static void downTo(Widget target) {
		downTo(() -> target);
	}

	/** Moves the focus down until it is in the widget (asked again after each key: the form may be rebuilt). */
	private static void downTo(java.util.concurrent.Callable<Widget> widget) {
		String seen = "";
		Widget target = null;
		for (int i = 0; i < 20 && !reached(target = call(widget)); i++) {
			seen += " " + phone.focused();
			phone.press(Phone.DOWN);
		}
		assertTrue("Down reached " + target + " (passed" + seen + ")", reached(target));
	}

	/** Home menu, "profile" submenu, "Edit profile", the link "Change password". */
	private static PasswordChangeScreen openPasswordChange() throws Exception {
		phone.waitForScreen(HomePage.class);
		phone.press(Phone.SOFT_LEFT);
		assertTrue("the menu is open", phone.popup() instanceof MenuScreen);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.press(Phone.FIRE);
		EditProfileScreen edit = phone.waitForScreen(EditProfileScreen.class);
		phone.waitFor("the profile form with the link", () -> {
			try {
				return field(edit, "changePasswordLink") != null && phone.popup() == null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		downTo(() -> (Widget) field(edit, "changePasswordLink"));
		phone.press(Phone.FIRE);
		return phone.waitForScreen(PasswordChangeScreen.class);
	}

	/** Fills the three fields and presses the button; returns the message shown. */
	private static String change(String old, String next) throws Exception {
		PasswordChangeScreen screen = openPasswordChange();
		phone.settle();
		assertTrue("the page opens on the old password: " + phone.focused(), reached(((BaseItem) field(screen, "oldPasswordInput")).getFocusWidget()));
		downTo(((BaseItem) field(screen, "oldPasswordInput")).getFocusWidget());
		phone.type(old);
		downTo(((BaseItem) field(screen, "newPasswordInput")).getFocusWidget());
		phone.type(next);
		downTo(((BaseItem) field(screen, "confirmPasswordInput")).getFocusWidget());
		phone.type(next);
		downTo((Widget) field(screen, "submitButton"));
		phone.press(Phone.FIRE);
		final String[] shown = new String[1];
		phone.waitFor("a message", () -> {
			BaseScreen2 p = phone.popup();
			shown[0] = p == null ? "" : Phone.texts(p);
			return shown[0].length() > 0 && shown[0].indexOf(phone.controller().getString(532)) < 0;
		});
		phone.press(Phone.SOFT_LEFT);
		return shown[0];
	}

	private static String other(String pwd, int step) {
		String s = "";
		for (int i = 0; i < 6; i++)
			s += (char) ('0' + (pwd.charAt(i) - '0' + step) % 10);
		return s;
	}

	@Test
	public void a_wrongOldPasswordIsRefused() throws Exception {
		String text = change(other(password, 1), other(password, 2));
		assertTrue(text, text.contains(phone.controller().getString(541)));
		assertEquals(password, phone.server("passwordOf", "+1" + PHONE));
		assertEquals(Boolean.TRUE, phone.server("acceptsLogin", "+1" + PHONE, password));
	}

	@Test
	public void b_changedPasswordLogsIn() throws Exception {
		for (int i = 0; i < 3 && !(phone.screen() instanceof HomePage); i++)
			phone.press(Phone.SOFT_RIGHT); // back from the password page and the profile form
		String next = other(password, 3);
		String text = change(password, next);
		assertTrue(text, text.contains(phone.controller().getString(544)));
		assertEquals(next, phone.server("passwordOf", "+1" + PHONE));
		assertEquals(Boolean.TRUE, phone.server("acceptsLogin", "+1" + PHONE, next));
		assertEquals(Boolean.FALSE, phone.server("acceptsLogin", "+1" + PHONE, password));
		assertEquals(next, Storage.getInstance().get("login.", "password"));
	}

	@Test
	public void c_forgottenPasswordLinkOpensTheRecoveryPage() throws Exception {
		for (int i = 0; i < 3 && !(phone.screen() instanceof HomePage); i++)
			phone.press(Phone.SOFT_RIGHT);
		PasswordChangeScreen screen = openPasswordChange();
		downTo((Widget) field(screen, "forgotPasswordLink"));
		phone.press(Phone.FIRE);
		PasswordResetScreen reset = phone.waitForScreen(PasswordResetScreen.class);
		assertEquals(211, reset.getSlot());
		phone.press(Phone.SOFT_RIGHT);
		phone.waitForScreen(PasswordChangeScreen.class);
	}
}
