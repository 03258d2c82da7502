package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Ann invites friends and lets the program look at her phone book. The phone book is the PIM stand-in's file
 * ("pim.contacts.file"), each SMS the program sends lands in the SMS stand-in's log ("sms.log.file"). She invites
 * John from the invitation screen (the SMS, then request 99); when John registers, the server rewards her (push 53,
 * message 458). She invites a typed number (InviteForm). At this start the phone book tips are at their last stage
 * (setting 15 = "3", left by two earlier starts): the login's 107 answers "not analyzed", the tips 85 and 86 come
 * from the system user and 108 tells the server. From the phone-book menu (109) the analyzer lists the contacts and
 * invites one, and "allow access" opens the phone book and sends the notices (106) of an install with a uid. Her
 * operator does not sell the 200 coins (its SMS number is above "paid-service.unavailable-code"): the balance menu
 * offers no coins, only earning them by inviting friends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InviteTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static Long ann;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("invite").toFile();
		File contacts = new File(dir, "contacts.txt");
		Files.write(contacts.toPath(), "Smith;John;+1 555 111 2233\nDoe;Jane;112,911,999,5552223344\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("pim.contacts.file", contacts.getPath());

		phone = Phone.start("uid", "77");
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("setSmsNumber", "8", "99999999"); // above paid-service.unavailable-code: not sold here
		phone.toWelcome();
		phone.onEdt(() -> {
			SettingsStore.getInstance().store(15L, "3", true);
			return null;
		});
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	private static Object selected(ContentPanel screen) {
		return phone.onEdt(() -> screen.selectionModel.get(screen.selectionModel.getSelectedIndex()));
	}

	/** The text of the popup on top, or "" when none is shown. */
	private static String popupText() {
		BaseScreen2 popup = phone.popup();
		return popup == null ? "" : phone.onEdt(() -> Phone.texts(popup));
	}

	@Test
	public void a_invitesJohnFromThePhoneBookAndIsRewardedWhenHeJoins() throws Exception {
		phone.menu("itemInvite");
		InvitationScreen screen = phone.waitForScreen(InvitationScreen.class);
		phone.waitFor("the two contacts", () -> phone.onEdt(() -> {
			int n = 0;
			for (int i = 0; i < screen.selectionModel.size(); i++)
				if (screen.selectionModel.get(i) instanceof ClassicEntry)
					n++;
			return n;
		}) == 2);
		Object john = selected(screen);
		assertTrue("the first contact is selected", john instanceof ClassicEntry);
		assertEquals("+15551112233", ((ClassicEntry) john).info.phone);

		phone.press(Phone.FIRE);
		phone.waitFor("the invitation (99)", () -> (Integer) phone.server("requestsSeen", 99) == 1);
		assertTrue(phone.sms(), phone.sms().contains("SMS to +15551112233: Join me in the app! My id is " + ann + "."));
		phone.waitFor("John marked as invited", () -> ((ClassicEntry) john).isDone());

		phone.server("register", "+15551112233", "John");
		phone.waitFor("the balance message (push 53)", () -> popupText().contains(phone.controller().getString(458)));
		assertEquals(10, (int) phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getCoins()));
		phone.press(Phone.SOFT_LEFT); // OK
	}

	@Test
	public void b_invitesATypedNumber() throws Exception {
		InvitationScreen screen = phone.waitForScreen(InvitationScreen.class);
		java.lang.reflect.Field action = InvitationScreen.class.getDeclaredField("numberItem");
		action.setAccessible(true);
		Object enterNumber = action.get(screen);
		for (int i = 0; i < 8 && selected(screen) != enterNumber; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitFor("the number box", () -> phone.displayable() instanceof InviteForm);
		((TextBox) phone.displayable()).setString("+1 555 987 6543");
		phone.command(phone.controller().getString(14)); // Send
		phone.waitFor("the invitation (99)", () -> (Integer) phone.server("requestsSeen", 99) == 2);
		assertTrue(phone.sms(), phone.sms().contains("SMS to +15559876543: Join me in the app!"));
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.waitForScreen(HomePage.class);
	}

	@Test
	public void c_lastPhoneBookTipsAtLogin() throws Exception {
		phone.waitFor("108 sent", () -> (Integer) phone.server("requestsSeen", 108) == 1);
		Object[] state = (Object[]) phone.server("requestAs", ann, 107, new Object[] { new Object[] { new Long[] { 0L, 4L } } });
		Enumeration2 analyzed = ((DataList[]) state[0])[0].iterator();
		analyzed.next();
		assertEquals("the server knows the phone book is analyzed", Boolean.TRUE, analyzed.next());
		assertEquals("", phone.onEdt(() -> SettingsStore.getSetting(15L)));
		Vector<?> history = phone.onEdt(() -> {
			Vector<?> dialogs = DataManager.getQueue(11);
			for (int i = 0; i < dialogs.size(); i++) {
				Object d = dialogs.elementAt(i);
				if (d instanceof DialogModel)
					for (Object m : ((DialogModel) d).getHistory())
						if (new Long(-86).equals(((MessageEntry) m).getKey()))
							return ((DialogModel) d).getHistory();
			}
			return null;
		});
		assertTrue("tip 86 in a dialog", history != null);
		String texts = "";
		for (Object m : history)
			texts += ((MessageEntry) m).getKey() + " ";
		assertTrue(texts, texts.contains("-85 "));
	}

	@Test
	public void d_analyzerListsThePhoneBookAndInvites() throws Exception {
		phone.menu("itemAnalyzerMenu", "itemAnalyzerFirst");
		AnalyzerScreen screen = phone.waitForScreen(AnalyzerScreen.class);
		phone.waitFor("the contacts", () -> phone.onEdt(() -> screen.selectionModel.size()) == 2);
		for (int i = 0; i < 4 && !(selected(screen) instanceof AnalyzerScreen.ContactRow
				&& "5552223344".equals(((AnalyzerScreen.ContactRow) selected(screen)).contact.phone)); i++)
			phone.press(Phone.DOWN);
		final AnalyzerScreen.ContactRow jane = (AnalyzerScreen.ContactRow) selected(screen);
		phone.press(Phone.FIRE, Phone.FIRE); // the second select comes while the first SMS goes out
		phone.waitFor("the invitation (99)", () -> (Integer) phone.server("requestsSeen", 99) >= 3);
		phone.waitFor("Jane marked as invited", () -> phone.onEdt(() -> jane.invited));
		assertTrue(phone.sms(), phone.sms().contains("SMS to 5552223344: Join me in the app!"));
		assertEquals("one SMS to Jane", phone.sms().indexOf("SMS to 5552223344"), phone.sms().lastIndexOf("SMS to 5552223344"));
		assertEquals(3, phone.server("requestsSeen", 99));
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.waitForScreen(HomePage.class);
	}

	@Test
	public void e_allowAccessSendsTheNotices() throws Exception {
		int notices = (Integer) phone.server("requestsSeen", 106);
		phone.menu("itemAnalyzerMenu", "itemAnalyzerPermission");
		phone.waitFor("the notices 7, 8, 7 (106)", () -> (Integer) phone.server("requestsSeen", 106) == notices + 3);
	}

	@Test
	public void f_withoutCoinsForSaleTheBalanceMenuOffersInviting() throws Exception {
		phone.menu("itemBalance");
		phone.waitFor("the balance menu", () -> phone.onEdt(() -> MainController.getListeners().size()) == 2);
		java.lang.reflect.Field items = MenuScreen.class.getDeclaredField("items");
		items.setAccessible(true);
		java.lang.reflect.Field contacts = MenuScreen.class.getDeclaredField("itemEarnCoins");
		contacts.setAccessible(true);
		Object[] shown = (Object[]) items.get(phone.popup());
		assertEquals("the header and 'earn coins by inviting'", 2, shown.length);
		assertTrue(shown[1] == contacts.get(null));
		phone.press(Phone.FIRE);
		phone.waitForScreen(InvitationScreen.class);
	}
}
