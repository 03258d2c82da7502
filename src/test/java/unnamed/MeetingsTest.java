package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Meetings over Bluetooth. BlueCove's emulated stack runs in this JVM: Ann's phone is one emulated device (the
 * default stack of every thread), Bob's phone another one on its own thread, visible. Ann turns Bluetooth on in
 * the settings; her search finds Bob's phone, reports it (4), and the server's list of met devices (36) shows it
 * on the Nearby page with Bob as its owner. A third phone, visible too, has no owner the server knows of: its row
 * shows none, and its actions are the device's own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeetingsTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static Long ann;
	private static Long bob;
	private static String bobsAddress;
	private static String strangersAddress;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		LocalDevice.getLocalDevice();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		final String[] address = new String[1];
		EmulatorTestsHelper.runNewEmulatorStack(() -> {
			try {
				LocalDevice bobs = LocalDevice.getLocalDevice();
				bobs.setDiscoverable(DiscoveryAgent.GIAC);
				address[0] = bobs.getBluetoothAddress();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).join();
		bobsAddress = address[0];
		EmulatorTestsHelper.runNewEmulatorStack(() -> {
			try {
				LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
				address[0] = LocalDevice.getLocalDevice().getBluetoothAddress();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).join();
		strangersAddress = address[0];

		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("register", "+15557654321", "Bob");
		bob = (Long) phone.server("accountOf", "+15557654321");
		phone.server("ownDevice", bob, "Bob's phone", bobsAddress);
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	/** Opens the home page's tile of that kind (4: Nearby) with the arrow keys and FIRE. */
	private static void openTile(int kind) throws Exception {
		HomePage home = phone.waitForScreen(HomePage.class);
		java.lang.reflect.Field f = HomePage.class.getDeclaredField("selectedSlot");
		f.setAccessible(true);
		for (int i = 0; i < 8 && ((DualLineItem) f.get(home)).kind != kind; i++) {
			int now = ((DualLineItem) f.get(home)).kind;
			phone.press(now / 3 != kind / 3 ? (now / 3 < kind / 3 ? Phone.DOWN : Phone.UP) : (now < kind ? Phone.RIGHT : Phone.LEFT));
		}
		phone.press(Phone.FIRE);
	}

	/** Settings from the menu: the Bluetooth choice (0 always visible .. 3 off), then Save. */
	private static void saveBluetoothMode(int mode) throws Exception {
		phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < 6; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitForScreen(SettingsScreen.class);
		String label = phone.controller().getString(306 + mode);
		for (int i = 0; i < 40 && !(phone.focused() instanceof RadioButton && label.equals(((RadioButton) phone.focused()).getText())); i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.press(Phone.SOFT_LEFT);
		phone.waitForScreen(HomePage.class);
	}

	/** The row of Bob's phone in the queue (3 seen now, 4 encounters, 5/6 met devices), or null. */
	private static StatusPanel bobsPhoneIn(int queue) {
		return phoneIn(queue, bobsAddress);
	}

	/** The row of the device of that address in the queue, or null. */
	private static StatusPanel phoneIn(int queue, String address) {
		return phone.onEdt(() -> {
			Vector<?> q = DataManager.getQueue(queue);
			for (int i = 0; i < q.size(); i++)
				if (((StatusPanel) q.elementAt(i)).source.name.equals(address))
					return (StatusPanel) q.elementAt(i);
			return null;
		});
	}

	@Test
	public void a_annsSearchMeetsBobsPhoneAndNearbyListsIt() throws Exception {
		saveBluetoothMode(0);
		assertEquals(0, SettingsStore.getMode());
		phone.waitFor("Ann's search reports Bob's phone (4)", 40000, () -> ((Long[]) phone.server("meetingsOf", bobsAddress)).length == 1);
		assertEquals(ann, ((Long[]) phone.server("meetingsOf", bobsAddress))[0]);
		phone.waitFor("Bob among the encounters", () -> bobsPhoneIn(4) != null && bob.equals(bobsPhoneIn(4).item.userId));

		int lists = (Integer) phone.server("requestsSeen", 36);
		saveBluetoothMode(0); // the same mode again: the list of met devices is asked anew
		phone.waitFor("the devices Ann met (36)", () -> bobsPhoneIn(6) != null);
		assertEquals(lists + 1, (int) (Integer) phone.server("requestsSeen", 36));
		StatusPanel met = bobsPhoneIn(6);
		assertEquals(bob, met.item.userId);
		openTile(4);
		MeetingsPanel nearby = phone.waitForScreen(MeetingsPanel.class);
		phone.waitFor("Bob's phone on the Nearby page", () -> phone.onEdt(() -> nearby.itemList.findByData(met) != null));
	}

	@Test
	public void b_bobsPhoneMeetsAnnsAndHersReportsIt() throws Exception {
		MeetingsPanel nearby = phone.waitForScreen(MeetingsPanel.class);
		StatusPanel before = bobsPhoneIn(4);
		phone.server("requestAs", bob, 4, new Object[] { new String[] { BluetoothDiscovery.getBluetoothAddress(), "Ann's phone", "phone" } });
		phone.waitFor("Ann's phone reports the device the server names (push 21, then 4)", () -> ((Long[]) phone.server("meetingsOf", bobsAddress)).length == 2);
		assertEquals(ann, ((Long[]) phone.server("meetingsOf", bobsAddress))[1]);
		phone.waitFor("the new encounter", () -> bobsPhoneIn(4) != before && bobsPhoneIn(4) != null);
		StatusPanel now = bobsPhoneIn(4);
		phone.waitFor("on the open Nearby page", () -> phone.onEdt(() -> nearby.itemList.findByData(now) != null));
	}

	/** The stranger's phone, seen now with no owner: "Who met the device" on its row opens who met it (37). */
	@Test
	public void bb_whoMetTheStrangersPhone() throws Exception {
		phone.waitFor("the stranger's phone seen now", () -> phoneIn(3, strangersAddress) != null);
		// seen again once the 15 minutes are over: one row for it, the new one
		StatusPanel first = phoneIn(3, strangersAddress);
		int sightings = ((Long[]) phone.server("meetingsOf", strangersAddress)).length;
		StatusPanel bobsRow = bobsPhoneIn(4);
		clearReported();
		phone.press(Phone.SOFT_RIGHT);
		saveBluetoothMode(1); // another mode: a new search
		phone.waitFor("the stranger's phone reported again (4)", () -> ((Long[]) phone.server("meetingsOf", strangersAddress)).length > sightings);
		phone.waitFor("one row for it, the latest", () -> phone.onEdt(() -> {
			int rows = 0;
			for (Object row : DataManager.getQueue(3))
				rows += ((StatusPanel) row).source.name.equals(strangersAddress) ? 1 : 0;
			return rows == 1 && !DataManager.getQueue(3).contains(first);
		}));
		// the search meets Bob's phone too, at its own moment of the inquiry: its answer replaces Bob's row
		phone.waitFor("Bob's phone reported again (4)", () -> bobsPhoneIn(4) != null && bobsPhoneIn(4) != bobsRow);
		openTile(4);
		takeAction(phoneIn(3, strangersAddress), UserActionHandler.deviceMeetings);
		MeetingsScreen meetings = phone.waitForScreen(MeetingsScreen.class);
		phone.waitFor("Ann among who met it", () -> phone.onEdt(() -> {
			for (int i = 0; i < meetings.selectionModel.size(); i++)
				if (meetings.selectionModel.get(i) instanceof MessageText && ann.equals(((MessageText) meetings.selectionModel.get(i)).item.userId))
					return true;
			return false;
		}));
		phone.press(Phone.SOFT_RIGHT);
	}

	/** Forgets when each device was reported, so the next sighting of any is reported again. */
	private static void clearReported() throws Exception {
		java.lang.reflect.Field instance = BluetoothDiscovery.class.getDeclaredField("instance");
		java.lang.reflect.Field reported = BluetoothDiscovery.class.getDeclaredField("reported");
		instance.setAccessible(true);
		reported.setAccessible(true);
		((java.util.Hashtable<?, ?>) reported.get(instance.get(null))).clear();
	}

	private static void takeAction(MediaEntry action) throws Exception {
		takeAction(bobsPhoneIn(4), action);
	}

	/** On the Nearby page: FIRE on the device's row opens its actions; the arrows and FIRE take one. */
	private static void takeAction(StatusPanel row, MediaEntry action) throws Exception {
		MeetingsPanel nearby = phone.waitForScreen(MeetingsPanel.class);
		for (int i = 0; i < 8 && phone.onEdt(() -> nearby.selectionModel.get(nearby.selectionModel.getSelectedIndex())) != row; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		if (phone.popup() == null)
			phone.press(Phone.FIRE); // the first FIRE after an action taken from the list's menu only ends that menu
		ItemListPanel menu = (ItemListPanel) phone.popup();
		java.lang.reflect.Field handlerField = ItemListPanel.class.getDeclaredField("actionHandler");
		java.lang.reflect.Field selectedField = ItemListPanel.class.getDeclaredField("selected");
		handlerField.setAccessible(true);
		selectedField.setAccessible(true);
		UserActionHandler handler = (UserActionHandler) handlerField.get(menu);
		MediaEntry[] actions = handler.getActions();
		for (int i = 0; i <= actions.length && actions[(selectedField.getInt(menu) + handler.getActionIndex() + actions.length) % actions.length] != action; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
	}

	@Test
	public void c_notesOfBobsPhoneAndWritingOne() throws Exception {
		phone.server("requestAs", bob, 75, new Object[] { new String[] { bobsAddress, "Bob was here" } });
		takeAction(UserActionHandler.deviceNotes);
		DeviceNotesItem notes = phone.waitForScreen(DeviceNotesItem.class);
		phone.waitFor("Bob's note listed (76)", () -> phone.onEdt(() -> notes.selectionModel.size() == 1
				&& "Bob was here".equals(((DeviceNote) notes.selectionModel.get(0)).text)));
		assertEquals(bob, phone.onEdt(() -> ((DeviceNote) notes.selectionModel.get(0)).item.userId));

		phone.press(Phone.SOFT_LEFT); // Post
		phone.waitFor("the note editor", () -> phone.displayable() instanceof TextBox);
		// Bob's phone met again while the note is written: its record, answered anew (4), names its owner and no count
		StatusPanel bobsRow = bobsPhoneIn(4);
		clearReported();
		phone.server("requestAs", bob, 4, new Object[] { new String[] { BluetoothDiscovery.getBluetoothAddress(), "Ann's phone", "phone" } });
		phone.waitFor("Ann's phone reports Bob's again and reads the answer (push 21, then 4)", () -> bobsPhoneIn(4) != null && bobsPhoneIn(4) != bobsRow);
		((TextBox) phone.displayable()).setString("Ann too");
		phone.command(phone.controller().getString(14));
		phone.waitFor("Ann's note on the server (75)", () -> ((String[]) phone.server("notesOf", bobsAddress)).length == 2);
		assertEquals(ann + ": Ann too", ((String[]) phone.server("notesOf", bobsAddress))[1]);
	}

	@Test
	public void d_meetingsOfBobsPhone() throws Exception {
		phone.press(Phone.SOFT_RIGHT);
		takeAction(UserActionHandler.deviceMeetings);
		MeetingsScreen meetings = phone.waitForScreen(MeetingsScreen.class);
		// its owner, then a row for each meeting the server holds (the searches may have met it more than twice)
		phone.waitFor("who met Bob's phone (37)", () -> phone.onEdt(() -> {
			String out = "";
			for (int i = 0; i < meetings.selectionModel.size(); i++)
				if (meetings.selectionModel.get(i) instanceof MessageText)
					out += ((MessageText) meetings.selectionModel.get(i)).item.userId + " ";
			String expected = bob + " ";
			for (Long met : (Long[]) phone.server("meetingsOf", bobsAddress))
				expected += met + " ";
			return out.equals(expected);
		}));

		// a first answer with no entries (a device no one has met): no row to take for the header, no row shown
		java.lang.reflect.Field source = MeetingsScreen.class.getDeclaredField("meeting");
		source.setAccessible(true);
		// made, answered and read in one task on the UI thread: the answer to the screen's own request comes after it
		assertFalse("a row of a meeting", phone.onEdt(() -> {
			MeetingsScreen none = new MeetingsScreen((SyncSource) source.get(meetings));
			none.initLayout();
			none.onMessage(new Long(37), new Object[] { new Boolean[] { Boolean.FALSE, Boolean.FALSE }, new DataList[0] });
			for (int i = 0; i < none.selectionModel.size(); i++)
				if (none.selectionModel.get(i) instanceof MessageText)
					return true;
			return false;
		}));
	}

	@Test
	public void e_bluetoothOffHidesAnnsPhone() throws Exception {
		phone.press(Phone.SOFT_RIGHT);
		phone.waitForScreen(MeetingsPanel.class);
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(DiscoveryAgent.GIAC, LocalDevice.getLocalDevice().getDiscoverable());
		saveBluetoothMode(3);
		assertEquals(DiscoveryAgent.NOT_DISCOVERABLE, LocalDevice.getLocalDevice().getDiscoverable());
	}
}
