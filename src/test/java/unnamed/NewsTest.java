package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The receiving side of a gift: Ann (on the server only) pays a Rose for Bob with her coins while Bob is logged in;
 * Bob's dialogs list gets a gift message from her (kind 3). On his own page the menu's "Gifts" (string 255,
 * NewsScreen) lists what he received with request 45, counts it, and opens the gift; a tap on the gift's picture
 * opens the row's actions.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsTest {
	private static final String PHONE = "5557654321";
	private static Phone phone;
	private static Long ann;
	private static Long bob;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		phone.server("register", "+15551234567", "Ann");
		ann = (Long) phone.server("accountOf", "+15551234567");
		String password = (String) phone.server("register", "+1" + PHONE, "Bob");
		bob = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("confirmSms", ann, "7"); // Ann buys 50 coins
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	@Test
	public void a_bobGetsAnnsGiftAsAMessage() throws Exception {
		Object[] paid = (Object[]) phone.server("requestAs", ann, 57, new Object[] { new Long[] { bob, 100L }, "For Bob", null });
		assertEquals(0L, paid[0]);
		phone.waitFor("the gift message from Ann", () -> phone.onEdt(() -> {
			Vector<?> queue = DataManager.getQueue(11);
			for (int i = 0; i < queue.size(); i++)
				if (queue.elementAt(i) instanceof DialogModel && ((DialogModel) queue.elementAt(i)).item.userId.equals(ann)) {
					MessageEntry last = (MessageEntry) ((DialogModel) queue.elementAt(i)).getHistory().lastElement();
					return last.getKind() == 3 && Long.valueOf(100).equals(last.mediaId);
				}
			return false;
		}));
	}

	/** The list's gift row, or null. */
	private static EntryItem gift(NewsScreen news) {
		for (int i = 0; i < news.selectionModel.size(); i++)
			if (news.selectionModel.get(i) instanceof EntryItem)
				return (EntryItem) news.selectionModel.get(i);
		return null;
	}

	@Test
	public void b_myGiftsListTheGiftAndOpenIt() throws Exception {
		phone.menu("itemProfileMenu", "itemMyPage"); // "My page" (121)
		phone.waitForScreen(UserProfilePage.class);
		phone.menu("itemNews"); // its menu: "Gifts" (255)
		NewsScreen news = phone.waitForScreen(NewsScreen.class);
		phone.waitFor("the gift in the list (45)", () -> phone.onEdt(() -> gift(news)) != null);
		assertEquals(1, (int) phone.onEdt(() -> DataManager.getInstance().getCurrentUser().getGiftCount()));
		EntryItem gift = phone.onEdt(() -> gift(news));
		assertEquals(Long.valueOf(100), gift.gift.id);
		assertEquals(ann, gift.gift.user.userId);
		for (int i = 0; i < 4 && phone.onEdt(() -> news.selectionModel.getSelectedIndex()) < 0; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		if (phone.popup() == null)
			phone.press(Phone.FIRE); // the first press after a menu was used only closes the menu state
		Field selected = ItemListPanel.class.getDeclaredField("selected");
		selected.setAccessible(true);
		BaseScreen2 actions = phone.popup();
		for (int i = 0; i < 3 && phone.onEdt(() -> selected.getInt(actions)) < 0; i++)
			phone.press(Phone.DOWN); // the row's one action: "View the gift"
		phone.press(Phone.FIRE);
		phone.waitFor("the gift opened", () -> phone.popup() != null && Phone.texts(phone.popup()).contains("For Bob"));
	}

	@Test
	public void c_aTapOnTheGiftsPictureOpensTheRowsActions() throws Exception {
		phone.press(Phone.SOFT_LEFT); // closes the gift
		phone.waitFor("the gift closed", () -> phone.popup() == null);
		NewsScreen news = phone.waitForScreen(NewsScreen.class);
		int y = phone.onEdt(() -> {
			Widget row = news.itemList.findByData(gift(news));
			return row.getAbsoluteY() + row.getHeight() / 2;
		});
		int x = DataManager.imageSizes[0].getX(); // on the picture, past other rows' (imageSizes[11]); a gift's is imageSizes[0]
		phone.display().pointerPressed(x, y);
		phone.display().pointerReleased(x, y);
		phone.waitFor("the row's actions", () -> phone.popup() instanceof ItemListPanel);
	}
}
