package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

/** The user starts the program: it connects to the server on both channels and shows the welcome screen. */
public class StartTest {
	private Phone phone;

	@After
	public void stop() {
		if (phone != null)
			phone.stop();
	}

	@Test
	public void startConnectsAndShowsWelcome() throws Exception {
		phone = Phone.start();

		CardSwitcher welcome = phone.toWelcome();

		NetworkApi network = phone.controller().network;
		assertEquals("channel 0 (commands) connected", 2, network.getState((byte) 0));
		assertEquals("channel 1 (resources) connected", 2, network.getState((byte) 1));
		assertEquals("welcome", welcome.name);
		assertTrue(welcome.findPanelByName("Registration") instanceof RegistrationForm);
		assertTrue(welcome.findPanelByName("Login") instanceof LoginForm);
		assertEquals("a new user starts on Registration", "Registration", welcome.getName());
		assertSame(phone.controller().view, phone.form());
		final Displayable canvas = ((DisplayHost) Platform.getInstance().getCanvas()).getCanvas();
		phone.waitFor("the app's canvas on the display", () -> phone.displayable() == canvas);

		// keys pressed while the Login page slides in act on it: Down goes from the phone number to the password
		phone.press(Phone.RIGHT, Phone.DOWN);
		java.lang.reflect.Field password = LoginForm.class.getDeclaredField("passwordField");
		password.setAccessible(true);
		assertSame(password.get(welcome.findPanelByName("Login")), phone.focused());

		// Up from the Login page reaches its own tab, not the first one, and the Login page stays
		PanelSelector cards = (PanelSelector) welcome.rootPane;
		for (int i = 0; i < 6 && phone.focused() != cards.getTab(0) && phone.focused() != cards.getTab(1); i++)
			phone.press(Phone.UP);
		assertEquals("Login", ((BaseScreen) phone.focused()).getText());
		assertEquals("Login", welcome.getName());

		// Down past the Login page's last button wraps to that tab too
		phone.press(Phone.DOWN);
		for (int i = 0; i < 12 && phone.focused() != cards.getTab(0) && phone.focused() != cards.getTab(1); i++)
			phone.press(Phone.DOWN);
		assertEquals("Login", ((BaseScreen) phone.focused()).getText());
		assertEquals("Login", welcome.getName());

		// a swipe of half the panels' width: on the last page, forward keeps Login; back goes to Registration
		final PanelSelector.Pages pages = PanelSelector.getView(cards);
		final int half = pages.getWidth() / 2;
		phone.onEdt(() -> swipe(cards, pages, half));
		assertEquals("Login", welcome.getName());
		phone.onEdt(() -> swipe(cards, pages, -half));
		assertEquals("Registration", welcome.getName());
	}

	/** The pointer pressed on the panels, the view dragged by dx, the pointer released: as the selector hears them. */
	private static Object swipe(PanelSelector cards, PanelSelector.Pages pages, int dx) {
		int x = pages.getAbsoluteX() + pages.getOffsetX() + pages.getWidth() / 2;
		int y = pages.getAbsoluteY() + pages.getOffsetY() + pages.getHeight() / 2;
		cards.pointerPressed(x, y);
		pages.scrollToX(pages.getOffsetX() + dx);
		cards.pointerReleased(x - dx, y);
		return null;
	}
}
