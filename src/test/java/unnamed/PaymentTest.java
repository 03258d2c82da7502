package unnamed;

import static org.junit.Assert.assertEquals;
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
 * Ann's balance and the partner offers. She buys 50 coins from the balance menu (service "7", request 60): the
 * premium SMS goes out (SMS stand-in's log) and the server does not add the coins by itself; once the operator
 * confirms (the test's confirmSms) push 86 brings the new balance and message 139. "Top up" sends the SMS of the
 * 200 coins (service "8"). "Payment information" shows the text of request 135. The home screen's offers tile
 * (request 42) opens the offers and the chosen one's link.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static Long ann;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.logIn(PHONE, password);
		phone.waitFor("the paid services (60) and the payment text (135)",
				() -> phone.onEdt(() -> PaidServiceInfo.lookup("8") != null && PaidServiceInfo.getCurrent() != null));
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	private static int coins() {
		return phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getCoins());
	}

	/** The text the RichText rows of a widget tree show: the words and breaks of their segments. */
	private static String richTexts(Widget w) throws Exception {
		String out = "";
		if (w instanceof RichText) {
			Field segments = RichText.class.getDeclaredField("segments");
			segments.setAccessible(true);
			for (Object segment : (Vector<?>) segments.get(w))
				for (Object token : (Vector<?>) ((Object[]) segment)[0])
					out += token instanceof String ? token : "";
		}
		if (w instanceof WidgetContainer)
			for (int i = 0; i < ((WidgetContainer) w).getChildCount(); i++)
				out += richTexts(((WidgetContainer) w).getChild(i));
		return out;
	}

	@Test
	public void a_buysCoinsByPremiumSmsAndGetsThemOnceTheOperatorConfirms() throws Exception {
		phone.menu("itemBalance", "itemBuyCoins7");
		phone.waitFor("the premium SMS", () -> phone.sms().contains("SMS to 4161: APP 7" + ann));
		phone.waitFor("the sending's end (its thread \"sms\" done)", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "sms".equals(t.getName())));
		phone.settle();
		assertEquals("no coins before the operator confirms", 0, phone.server("balanceOf", ann));
		assertEquals(0, coins());

		assertTrue((Boolean) phone.server("confirmSms", ann, "7"));
		phone.waitFor("the payment message (push 86)", () -> {
			BaseScreen2 popup = phone.popup();
			return popup != null && phone.onEdt(() -> Phone.texts(popup)).contains(phone.controller().getString(139));
		});
		assertEquals(50, coins());
		phone.press(Phone.SOFT_LEFT); // OK
	}

	@Test
	public void b_topUpSendsTheSmsOfTheChosenPackage() throws Exception {
		phone.menu("itemTopUp");
		phone.waitFor("the top-up list", () -> phone.displayable() instanceof TopUpScreen);
		List list = (List) phone.displayable();
		assertEquals(2, list.size());
		list.setSelectedIndex(1, true);
		java.lang.reflect.Field buy = TopUpScreen.class.getDeclaredField("buyCommand");
		buy.setAccessible(true);
		phone.display().commandAction((javax.microedition.lcdui.Command) buy.get(list), list); // the select key
		phone.waitFor("the premium SMS", () -> phone.sms().contains("SMS to 4162: APP 8" + ann));
		assertEquals(50, phone.server("balanceOf", ann));
	}

	@Test
	public void c_paymentInformationShowsTheServersText() throws Exception {
		phone.waitFor("the canvas", () -> !(phone.displayable() instanceof TopUpScreen));
		phone.menu("itemBalance", "itemPaymentInfo");
		PaymentInfoScreen info = phone.waitForScreen(PaymentInfoScreen.class);
		assertEquals(((Object[]) phone.server("requestAs", ann, 135, new Object[0]))[0], phone.onEdt(() -> richTexts(info.rootPane)));
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.waitForScreen(HomePage.class);
	}

	@Test
	public void d_theOffersTileOpensTheChosenOffersLink() throws Exception {
		HomePage home = phone.waitForScreen(HomePage.class);
		Method findSlot = HomePage.class.getDeclaredMethod("findSlot", int.class);
		findSlot.setAccessible(true);
		phone.waitFor("the offers tile (request 42)", () -> phone.onEdt(() -> findSlot.invoke(home, 6)) != null);
		Widget tile = phone.onEdt(() -> (Widget) findSlot.invoke(home, 6));
		int[] keys = { Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.DOWN };
		for (int i = 0; i < keys.length && !Phone.inside(phone.focused(), tile); i++)
			phone.press(keys[i]);
		phone.press(Phone.FIRE);
		ExtraScreen offers = phone.waitForScreen(ExtraScreen.class);
		phone.waitFor("both offers", () -> phone.onEdt(() -> offers.selectionModel.size()) == 2);
		for (int i = 0; i < 4 && !"http://partner.example/music".equals(phone.onEdt(() -> {
			Object offer = offers.selectionModel.get(offers.selectionModel.getSelectedIndex());
			return offer == null ? null : ((ItemSpec) offer).url;
		})); i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitFor("the offer's link opened", () -> "http://partner.example/music".equals(phone.url));
	}

	/** The balance menu's 200 coins send the SMS of service "8", as Top up does. */
	@Test
	public void e_twoHundredCoinsFromTheMenuSendTheirOwnSms() throws Exception {
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.waitForScreen(HomePage.class);
		final int sent = phone.sms().length();
		phone.menu("itemBalance", "itemBuyCoins8");
		phone.waitFor("the premium SMS of 200 coins", () -> phone.sms().substring(sent).contains("SMS to 4162: APP 8" + ann));
	}
}
