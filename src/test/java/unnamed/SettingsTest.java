package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Settings as a user keeps them. The server holds a value of the account (photo messages from friends only,
 * setting 24): request 81 after login brings it and Settings shows it. On Settings the user picks the live-chat
 * room of the own country and saves: the choice (setting 10) is written to the record store that the next
 * start reads.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		phone.server("putSetting", phone.server("accountOf", "+1" + PHONE), 24L, "0");
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	/** Menu, Down x6 to Settings (as in UiTest), FIRE. */
	private static SettingsScreen openSettings() {
		phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < 6; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		return phone.waitForScreen(SettingsScreen.class);
	}

	@Test
	public void a_serverValueArrivesAfterLogin() throws Exception {
		phone.waitFor("setting 24 from request 81", () -> "0".equals(SettingsStore.getSetting(24L)));
		openSettings();
		String friendsOnly = phone.controller().getString(522);
		for (int i = 0; i < 12 && !(phone.focused() instanceof RadioButton && friendsOnly.equals(((RadioButton) phone.focused()).getText())); i++)
			phone.press(Phone.DOWN);
		assertTrue("\"" + friendsOnly + "\" is chosen", ((RadioButton) phone.focused()).isSelected());
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.waitForScreen(HomePage.class);
	}

	@Test
	public void ab_rightToLeftSliderStartsMirrored() throws Exception {
		UpdateNotifier.getInstance().setVolume(3);
		MainController.rtlLayout = true;
		try {
			SettingsScreen settings = openSettings();
			Field slider = SettingsScreen.class.getDeclaredField("volumeSlider");
			slider.setAccessible(true);
			// right to left the slider shows 10 minus the stored width, as a change and the save count it
			assertEquals(7, (int) phone.onEdt(() -> ((SliderComponent) slider.get(settings)).getValue()));
			phone.press(Phone.SOFT_RIGHT); // Back
			phone.waitForScreen(HomePage.class);
			assertEquals(3, SettingsStore.getInt(11L, 1));
		} finally {
			MainController.rtlLayout = false;
		}
	}

	@Test
	public void b_savedRoomIsThereAtTheNextStart() throws Exception {
		openSettings();
		for (int i = 0; i < 12 && !(phone.focused() instanceof CheckBox && "common".equals(phone.focused().getTag())); i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE); // the room of the own country
		assertTrue(((CheckBox) phone.focused()).isChecked());
		phone.press(Phone.SOFT_LEFT); // Save
		phone.waitForScreen(HomePage.class);

		// what the next start reads (Storage.getStore): the record store's "settings."
		PersistentMap stored = (PersistentMap) ResourceCache.load("settings.");
		assertEquals("US,,", stored.entries.get("10"));
		assertEquals("US", ((ContactInfo) RegionManager.getInstance().getAvailableRegions().elementAt(0)).name);
	}

	@Test
	public void c_clearedSettingsAreGoneAtTheNextStart() throws Exception {
		// each stored setting is set to none, as request 81 does with a value it lacks
		for (Enumeration2 ids = Storage.getInstance().getKeys("settings.").iterator(); ids.hasNext();)
			SettingsStore.getInstance().store(Long.parseLong((String) ids.next()), null, true);
		assertEquals("setting 24 is its default again", "1", SettingsStore.getSetting(24L));
		SettingsStore.getInstance().save();

		PersistentMap stored = (PersistentMap) ResourceCache.load("settings.");
		assertNotNull("the emptied store reads back", stored);
		assertTrue("no setting is left in it", stored.entries.isEmpty());
	}
}
