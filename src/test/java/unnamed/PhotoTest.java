package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Photos, as Ann runs them on her phone (Bob and Carol act on the server's side). The phone has a camera (the
 * stand-in Manager's capture player) and a file system (MicroEmulator's FileConnection over a folder with c/ and e/).
 * Ann takes her photo with the camera from the home screen's "My photo" (request 62) and sees it on her page; she
 * replaces it with a picture file of three chunks. In a chat she sends Bob a camera photo (137), which Bob's
 * ignore refuses with message 509. Carol, unknown to the phone, sends Ann a photo message: the phone asks for her
 * record (51), shows the photo in the chat and saves it to a file. On Bob's profile Ann sees his photo and the gift
 * he got (45), and complains about the photo (74).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoTest {
	private static final String PHONE = "5551234567";
	private static Phone phone;
	private static Long ann;
	private static Long bob;
	private static File files;
	private static byte[] picture;

	@BeforeClass
	public static void start() throws Exception {
		files = Files.createTempDirectory("phone-files").toFile();
		new File(files, "c/Pictures").mkdirs();
		new File(files, "e").mkdirs();
		picture = noise(170, 150); // over two upload chunks (30720 bytes), under the preview limit
		Files.write(new File(files, "c/Pictures/noise.png").toPath(), picture);
		Map<String, String> config = new HashMap<String, String>();
		config.put("fsRoot", files.getPath());
		new org.microemu.cldc.file.FileSystem().registerImplementation(config);

		phone = Phone.start();
		String password = (String) phone.server("register", "+1" + PHONE, "Ann");
		ann = (Long) phone.server("accountOf", "+1" + PHONE);
		phone.server("register", "+15557654321", "Bob");
		bob = (Long) phone.server("accountOf", "+15557654321");
		phone.server("sendMessage", bob, ann, "Hi Ann");
		phone.logIn(PHONE, password);
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	private static byte[] noise(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(7);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, random.nextInt(0x1000000));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static boolean isImage(byte[] bytes) {
		try {
			return bytes != null && ImageIO.read(new ByteArrayInputStream(bytes)) != null;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name);
	}

	/** In the menu that the soft key opens, moves down to the item and opens it. */
	private static void menuItem(TokenSequence item) {
		phone.waitFor("the menu", () -> phone.popup() instanceof MenuScreen);
		MenuScreen menu = (MenuScreen) phone.popup();
		for (int i = 0; i < 12 && phone.onEdt(() -> ((TokenSequence[]) field(menu, "items"))[(Integer) field(menu, "selectedIndex")]) != item; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
	}

	/** On the chooser, waits for its rows, moves to the one with the label and opens it. */
	private static void choose(String label) {
		PhotoChooserScreen chooser = phone.waitForScreen(PhotoChooserScreen.class);
		phone.waitFor("the row " + label, () -> phone.onEdt(() -> {
			for (int i = 0; i < chooser.selectionModel.size(); i++)
				if (label.equals(((Category) chooser.selectionModel.get(i)).getLabel()))
					return true;
			return false;
		}));
		for (int i = 0; i < 12 && !label.equals(phone.onEdt(() -> ((Category) chooser.selectionModel.get(chooser.selectionModel.getSelectedIndex())).getLabel())); i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
	}

	/** The camera row, the snapshot command on the camera's form, then Send on the preview. */
	private static void takeAndSendSnapshot() throws Exception {
		choose(phone.controller().getString(297));
		phone.waitFor("the camera", () -> phone.displayable() instanceof CameraSnapshotForm);
		phone.command(phone.controller().getString(27));
		phone.waitForScreen(PhotoPreviewScreen.class);
		phone.press(Phone.SOFT_LEFT); // Send
	}

	private static UserProfilePage openMyPage() throws Exception {
		phone.press(Phone.SOFT_LEFT);
		menuItem(MenuScreen.itemProfileMenu);
		Field own = MenuScreen.class.getDeclaredField("itemMyPage");
		own.setAccessible(true);
		menuItem((TokenSequence) own.get(null)); // "My page" (121)
		return phone.waitForScreen(UserProfilePage.class);
	}

	/** Waits until the page shows the photo with that id, loaded over the resource channel. */
	private static void waitForPhoto(UserProfilePage page, Long photoId) {
		phone.waitFor("photo " + photoId + " on the page", () -> phone.onEdt(() -> photoId.equals(field(page, "photoId"))
				&& ((ScrollingLabel) field(page, "avatar")).getIcon() instanceof EncodedImage));
	}

	private static Long photoIdOf(Long account) {
		return phone.onEdt(() -> DataManager.getInstance().getUser(account).getPhotoId());
	}

	@Test
	public void a_myPhotoFromTheCamera() throws Exception {
		final int uploads = (Integer) phone.server("requestsSeen", 62);
		phone.press(Phone.SOFT_RIGHT); // "My photo"
		takeAndSendSnapshot();
		phone.waitFor("Ann's photo on the server", () -> phone.server("photoOf", ann) != null);
		assertTrue(isImage((byte[]) phone.server("photoOf", ann)));
		assertEquals(uploads + 1, phone.server("requestsSeen", 62));
		phone.waitFor("the upload form closed", () -> phone.popup() == null);

		UserProfilePage page = openMyPage();
		phone.waitFor("the new photo id", () -> photoIdOf(ann) != null && photoIdOf(ann).longValue() != 0);
		waitForPhoto(page, photoIdOf(ann));
	}

	@Test
	public void b_aPictureFileGoesUpInChunks() throws Exception {
		UserProfilePage page = (UserProfilePage) phone.screen();
		final Long before = photoIdOf(ann);
		final int uploads = (Integer) phone.server("requestsSeen", 62);
		phone.press(Phone.SOFT_LEFT);
		menuItem(MenuScreen.itemPhoto);
		choose("c/");
		choose("Pictures/");
		choose("noise.png");
		phone.waitForScreen(PhotoPreviewScreen.class);
		phone.press(Phone.SOFT_LEFT); // Send
		phone.waitFor("the file on the server", () -> java.util.Arrays.equals(picture, (byte[]) phone.server("photoOf", ann)));
		assertEquals("three chunks of 30720 bytes at most", uploads + 3, phone.server("requestsSeen", 62));
		phone.waitForScreen(UserProfilePage.class);
		phone.waitFor("the upload form closed", () -> phone.popup() == null);
		phone.waitFor("the new photo id", () -> !before.equals(photoIdOf(ann)));
		waitForPhoto(page, photoIdOf(ann)); // the open page shows it
		phone.press(Phone.SOFT_RIGHT); // Back
		phone.waitForScreen(HomePage.class);

		UserProfilePage again = openMyPage();
		waitForPhoto(again, photoIdOf(ann));
		assertTrue(page != again);
		phone.press(Phone.SOFT_RIGHT);
		phone.waitForScreen(HomePage.class);
	}

	/** From the home screen: the Messages tile, the account's dialog in the list, "Open chat". */
	private static ChatPanel openChat(Long with) {
		// the focused tile, else the next ones to the left, until one is Messages
		phone.waitForScreen(HomePage.class);
		for (int i = 0; i < 8 && !(phone.screen() instanceof MessagesScreen); i++) {
			phone.press(Phone.FIRE);
			if (!(phone.screen() instanceof MessagesScreen)) {
				for (int j = 0; j < 3 && !(phone.screen() instanceof HomePage); j++)
					phone.press(Phone.SOFT_RIGHT);
				phone.press(Phone.LEFT);
			}
		}
		MessagesScreen list = phone.waitForScreen(MessagesScreen.class);
		phone.waitFor("the dialog in the list", () -> phone.onEdt(() -> dialogIndex(list, with) >= 0));
		for (int i = 0; i < 8 && phone.onEdt(() -> list.selectionModel.getSelectedIndex() != dialogIndex(list, with)); i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE); // the row's menu: "Open chat" first
		if (!(phone.screen() instanceof ChatPanel))
			phone.press(Phone.FIRE);
		return phone.waitForScreen(ChatPanel.class);
	}

	private static int dialogIndex(MessagesScreen list, Long with) {
		for (int i = 0; i < list.selectionModel.size(); i++)
			if (list.selectionModel.getItem(i) instanceof DialogModel && ((DialogModel) list.selectionModel.getItem(i)).item.userId.equals(with))
				return i;
		return -1;
	}

	/** The photo messages in the chat. */
	private static Vector<MessageEntry> photos(ChatPanel chat) {
		return phone.onEdt(() -> {
			Vector<MessageEntry> out = new Vector<MessageEntry>();
			for (int i = 0; i < chat.selectionModel.size(); i++)
				if (chat.selectionModel.getItem(i) instanceof MessageEntry && ((MessageEntry) chat.selectionModel.getItem(i)).kind == 5)
					out.add((MessageEntry) chat.selectionModel.getItem(i));
			return out;
		});
	}

	/** In the chat: Write, and the compose box's photo command (503). */
	private static void photoFromTheComposeBox() throws Exception {
		phone.press(Phone.SOFT_LEFT); // Write
		phone.waitFor("the message box", () -> phone.displayable() instanceof TextBox);
		phone.command(phone.controller().getString(503));
	}

	@Test
	public void c_aPhotoMessageToBob() throws Exception {
		ChatPanel chat = openChat(bob);
		final int chunks = (Integer) phone.server("requestsSeen", 137);
		photoFromTheComposeBox();
		takeAndSendSnapshot();
		phone.waitFor("the photo in Bob's mailbox", () -> phone.server("lastPhotoMessage", bob) != null);
		assertTrue(isImage((byte[]) phone.server("lastPhotoMessage", bob)));
		assertEquals(chunks + 1, phone.server("requestsSeen", 137));
		phone.waitForScreen(ChatPanel.class);
		phone.waitFor("Ann's photo message in her chat (push 137)", () -> photos(chat).size() == 1 && photos(chat).get(0).mediaId != null);
	}

	@Test
	public void d_bobsIgnoreRefusesThePhoto() throws Exception {
		ChatPanel chat = (ChatPanel) phone.screen();
		byte[] last = (byte[]) phone.server("lastPhotoMessage", bob);
		phone.server("requestAs", bob, 44, new Object[] { ann }); // Bob puts Ann on his black list
		phone.waitFor("the upload form closed", () -> phone.popup() == null);
		photoFromTheComposeBox();
		takeAndSendSnapshot();
		final String refused = phone.controller().getString(509);
		phone.waitFor("message 509", () -> phone.popup() != null && Phone.texts(phone.popup()).contains(refused));
		assertTrue(last == phone.server("lastPhotoMessage", bob) || java.util.Arrays.equals(last, (byte[]) phone.server("lastPhotoMessage", bob)));
		assertEquals(1, photos(chat).size());
		phone.server("requestAs", bob, 97, new Object[] { ann });
		phone.press(Phone.SOFT_LEFT); // OK
		phone.waitFor("the message closed", () -> phone.popup() == null);
		phone.press(Phone.SOFT_RIGHT); // Back
	}

	private static MediaEntry shownAction(SidebarMenu bar) {
		return phone.onEdt(() -> {
			java.lang.reflect.Method m = SidebarMenu.class.getDeclaredMethod("current");
			m.setAccessible(true);
			return (MediaEntry) m.invoke(bar);
		});
	}

	/** Steps the action bar (Right) to the action and fires it. */
	private static void runAction(SidebarMenu bar, MediaEntry action) {
		for (int i = 0; i < 12 && shownAction(bar) != action; i++)
			phone.press(Phone.RIGHT);
		assertEquals(action, shownAction(bar));
		phone.press(Phone.FIRE);
	}

	@Test
	public void e_carolsPhotoMessageIsShownAndSaved() throws Exception {
		for (int i = 0; i < 3 && !(phone.screen() instanceof HomePage); i++)
			phone.press(Phone.SOFT_RIGHT);
		phone.server("register", "+15550001111", "Carol");
		final Long carol = (Long) phone.server("accountOf", "+15550001111");
		final int lookups = (Integer) phone.server("requestsSeen", 51);
		phone.server("requestAs", carol, 137, new Object[] { new Long[] { ann, 0L, 1L }, null, picture });
		phone.waitFor("Carol's record asked for by id (51)", () -> (Integer) phone.server("requestsSeen", 51) > lookups);
		phone.waitFor("Carol's name on the phone", () -> "Carol".equals(phone.onEdt(() -> DataManager.getInstance().getUser(carol).getName())));

		ChatPanel chat = openChat(carol);
		phone.waitFor("Carol's photo in the chat", () -> photos(chat).size() == 1);
		final MessageEntry photo = photos(chat).get(0);
		// a tap on the photo opens it (a touch screen)
		final Widget row = phone.onEdt(() -> {
			for (int i = 0; i < chat.itemList.getChildCount(); i++)
				if (GridListView.getItemOf(chat.itemList.getChild(i)) == photo)
					return chat.itemList.getChild(i);
			return null;
		});
		assertNotNull("the photo's row on screen", row);
		int x = phone.onEdt(() -> row.getAbsoluteX() + row.getWidth() / 2);
		int y = phone.onEdt(() -> row.getAbsoluteY() + row.getHeight() / 2);
		phone.display().pointerPressed(x, y);
		phone.display().pointerReleased(x, y);
		phone.press();
		PhotoPreviewScreen preview = phone.waitForScreen(PhotoPreviewScreen.class);
		phone.waitFor("the big photo (type 10) loaded", () -> phone.onEdt(() -> DataManager.getInstance().getPhoto((byte) 10, photo.mediaId) != null
				&& ((ScrollingLabel) field(preview, "photoView")).getIcon() == DataManager.getInstance().getPhoto((byte) 10, photo.mediaId)));

		phone.press(Phone.SOFT_LEFT); // Save
		choose("c/");
		choose(phone.controller().getString(21)); // save here
		final File saved = new File(files, "c/photo" + photo.mediaId + ".jpg");
		phone.waitFor("the photo saved in c/", () -> {
			try {
				return saved.length() > 0 && isImage(Files.readAllBytes(saved.toPath()));
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	@Test
	public void f_bobsProfileShowsHisPhotoAndGiftsAndTakesAComplaint() throws Exception {
		for (int i = 0; i < 4 && !(phone.screen() instanceof HomePage); i++)
			phone.press(Phone.SOFT_RIGHT);
		phone.server("requestAs", bob, 62, new Object[] { new Long[] { 0L, 1L }, picture }); // Bob's own photo
		final Long carol = (Long) phone.server("accountOf", "+15550001111");
		phone.server("confirmSms", carol, "7"); // coins for a gift
		assertEquals(0L, ((Object[]) phone.server("requestAs", carol, 57, new Object[] { new Long[] { bob, 100L }, "For Bob", null }))[0]);
		final User bobsRecord = phone.onEdt(() -> DataManager.getInstance().getUser(bob));
		phone.waitFor("Bob's record filled (51), as a loaded row's is", () -> phone.onEdt(() -> !bobsRecord.isBlank()));
		final int giftLists = (Integer) phone.server("requestsSeen", 45);
		phone.onEdt(() -> {
			Config.showProfile(bobsRecord); // the viewProfile action
			return null;
		});
		UserInfoScreen info = phone.waitForScreen(UserInfoScreen.class);
		phone.waitFor("the gifts asked for (45)", () -> (Integer) phone.server("requestsSeen", 45) > giftLists);
		final WidgetContainer presents = (WidgetContainer) field(info, "presentsContainer");
		phone.waitFor("Carol's gift shown with its picture", () -> phone.onEdt(() -> presents.getChildCount() == 1
				&& ((ScrollingLabel) presents.getChild(0)).getIcon() != null));
		phone.waitFor("Bob's photo id", () -> photoIdOf(bob) != null && photoIdOf(bob).longValue() != 0);
		waitForPhoto(info, photoIdOf(bob));

		// the page's menu (soft key 18) lists the actions on Bob: the complaint about the photo asks first (226)
		phone.press(Phone.SOFT_LEFT);
		final ItemListPanel actions = (ItemListPanel) field(info, "menuSystemPanel");
		phone.waitFor("the actions", () -> phone.popup() == actions);
		final UserActionHandler handler = (UserActionHandler) field(actions, "actionHandler");
		for (int i = 0; i < 12 && phone.onEdt(() -> handler.getActions()[((Integer) field(actions, "selected") + handler.getActionIndex())
				% handler.getActions().length]) != UserActionHandler.complaintPhoto; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		final String question = phone.controller().getString(226);
		phone.waitFor("the question", () -> phone.popup() != null && Phone.texts(phone.popup()).contains(question));
		phone.press(Phone.SOFT_LEFT); // Yes
		phone.waitFor("the complaint on the server (74)", () -> ((String[]) phone.server("complaints")).length == 1);
		assertEquals("photo " + photoIdOf(bob) + " of " + bob + " by " + ann, ((String[]) phone.server("complaints"))[0]);
	}
}
