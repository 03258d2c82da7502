package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The home screen as a user drives it with the keys: each tile opens its screen, the Menu soft key opens the root
 * menu and its submenus, the other soft key the own photo. Eve asked Ann for friendship before Ann logged in: the
 * request comes with the notifications (111) after login and shows in the dialogs list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static Long eve;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		Long ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("register", "+15550001111", "Eve");
		eve = (Long) phone.server("accountOf", "+15550001111");
		phone.server("requestAs", eve, 15, new Object[] { ann });
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	/** The kind (0..6) of the focused tile. */
	private static int tile() {
		return phone.onEdt(() -> {
			Field f = HomePage.class.getDeclaredField("selectedSlot");
			f.setAccessible(true);
			return ((DualLineItem) f.get(phone.screen())).kind;
		});
	}

	private static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Back to the home screen, then the keys to the tile (three a row) and FIRE; returns what opened. */
	private static AbstractGameObject open(int kind) {
		for (int i = 0; i < 4 && !(phone.screen() instanceof HomePage); i++)
			phone.press(Phone.SOFT_RIGHT);
		HomePage home = phone.waitForScreen(HomePage.class);
		for (int i = 0; i < 12 && tile() != kind; i++) {
			int at = tile();
			phone.press(at / 3 < kind / 3 ? Phone.DOWN : at / 3 > kind / 3 ? Phone.UP : at < kind ? Phone.RIGHT : Phone.LEFT);
		}
		assertEquals(kind, tile());
		for (int i = 0; i < 2 && phone.screen() == home; i++)
			phone.press(Phone.FIRE);
		assertNotSame("tile " + kind + " opens a screen", home, phone.screen());
		return phone.screen();
	}

	@Test
	public void a_eachTileOpensItsScreen() throws Exception {
		final MessagesScreen messages = (MessagesScreen) open(0);
		phone.waitFor("Eve's request in the dialogs list", () -> phone.onEdt(() -> {
			for (int i = 0; i < messages.selectionModel.size(); i++)
				if (messages.selectionModel.getItem(i) instanceof FriendshipItem
						&& ((FriendshipItem) messages.selectionModel.getItem(i)).item.userId.equals(eve))
					return true;
			return false;
		}));
		assertEquals("friends", open(1).name);
		assertEquals("events", open(2).name);
		final RatingScreen rating = (RatingScreen) open(3);
		phone.waitFor("the rating's rows", () -> phone.onEdt(() -> rating.selectionModel.size() > 0));
		assertTrue(open(4) instanceof MeetingsPanel);
		AbstractGameObject live = open(5);
		assertTrue("live chat, or the settings to choose its rooms: " + live, live instanceof LiveChatForm || live instanceof SettingsScreen);
		final ExtraScreen ads = (ExtraScreen) open(6);
		phone.waitFor("the ad", () -> phone.onEdt(() -> ads.selectionModel.size() > 0));
	}

	@Test
	public void b_menuSoftKeyOpensTheRootMenuAndItsSubmenus() throws Exception {
		open(0);
		phone.press(Phone.SOFT_RIGHT);
		phone.waitForScreen(HomePage.class);
		phone.press(Phone.SOFT_LEFT);
		MenuScreen root = (MenuScreen) phone.popup();
		Field items = MenuScreen.class.getDeclaredField("items");
		Field selected = MenuScreen.class.getDeclaredField("selectedIndex");
		items.setAccessible(true);
		selected.setAccessible(true);
		for (int i = 0; i < 12 && ((TokenSequence[]) items.get(root))[selected.getInt(root)] != MenuScreen.itemProfileMenu; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		MenuScreen profile = (MenuScreen) phone.popup();
		assertNotSame(root, profile);
		assertEquals(MenuScreen.itemEditProfile, ((TokenSequence[]) items.get(profile))[0]);
		phone.press(Phone.SOFT_RIGHT); // Back: the root menu again
		assertEquals(root, phone.popup());
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("the menu closed", () -> phone.popup() == null);
		assertTrue(phone.screen() instanceof HomePage);
	}

	/** The partner's link of an offer changes; a second answer with the offers (42) while the home screen shows its offers tile: still one such tile. */
	@Test
	public void bb_aSecondAnswerOfTheOffersKeepsOneOffersTile() throws Exception {
		HomePage home = phone.waitForScreen(HomePage.class);
		Object world = field(phone.server, "world").get(phone.server);
		Object offer = ((java.util.Vector<?>) field(world, "ads").get(world)).elementAt(0);
		field(offer, "label").set(offer, "http://partner.example/invite?2");
		final Object[] reply = (Object[]) phone.server("requestAs", DataManager.getInstance().getCurrentUser().userId, 42,
				new Object[] { new Long[] { 2L, 0L }, "en" });
		phone.onEdt(() -> { // the answer handled as the start's request 42 has it handled
			new CommandTask().onMessage(42L, reply);
			return null;
		});
		phone.settle(); // the answer's offers queued (12) on the event thread, which then hands their event to the screen
		phone.settle();
		assertEquals("tiles", 7, (int) phone.onEdt(() -> ((java.util.Vector<?>) field(home, "slots").get(home)).size()));
	}

	@Test
	public void c_secondSoftKeyOpensTheOwnPhoto() throws Exception {
		phone.press(Phone.SOFT_RIGHT);
		phone.waitForScreen(PhotoChooserScreen.class);
	}
}
