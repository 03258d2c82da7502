/*
 * Shows a live camera preview in a Form and turns a snapshot into either an in-app preview or a
 * direct upload. startPreview tries the capture locators in rotation from selectedIndex, stores
 * the first that yields a started player, and makes the form current. stopPreview releases that
 * player and resumes the UpdateNotifier that startPreview paused, so the two calls come in pairs.
 * startCapture begins the photo event and runs run on a new thread, which captures, then branches
 * on the snapshot's size class. Switching camera, from the optional button or the failure dialog,
 * stops the preview, increments selectedIndex and starts again.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraSnapshotForm extends Form implements Runnable, CommandListener, ItemCommandListener, ResultCallback
{
	/**
	 * Shared tracer taken from the network in the static block; begin returns handles that are
	 * later ended or aborted with a label.
	 */
	private static final Tracer analytics;
	/**
	 * Locator suffix restored from Storage or set by the last locator that gave a working player.
	 */
	private String selectedLocator;
	/**
	 * Index in cameraLocators where startPreview begins its search; camera changes increment it
	 * past the end and startPreview wraps it with a modulo.
	 */
	private int selectedIndex;
	/**
	 * Begun in startCapture; run and captureSnapshot end or abort it according to the outcome.
	 */
	private ActionHandle photoEvent;
	/**
	 * Begun at each startPreview and ended in stopPreview.
	 */
	private ActionHandle initEvent;
	private static final String[] cameraLocators;
	private Player player;
	private VideoControl videoControl;
	private Command snapshotCommand;
	private Command backCommand;
	/**
	 * Set when a snapshot is requested and cleared by run, so a second press during a capture is
	 * ignored.
	 */
	private boolean busy;
	/**
	 * Holds the image bytes only while run handles them; cleared in run's finally block.
	 */
	private byte[] snapshotData;
	private final PhotoUploader uploader;
	/**
	 * Dialog offered when a snapshot comes back empty; onResult disposes it.
	 */
	private BaseScreen2 previewScreen;

	public CameraSnapshotForm(final PhotoUploader uploader) {
		super(MainController.getInstance().getString(297));
		this.busy = false;
		this.snapshotCommand = new Command(MainController.getInstance().getString(27), Command.OK, 0);
		this.addCommand(this.snapshotCommand);
		this.backCommand = new Command(MainController.getInstance().getString(7), Command.BACK, 0);
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
		this.uploader = uploader;
		// If the saved locator matches none of the entries, selectedIndex stays 0.
		if ((this.selectedLocator = Storage.getInstance().get("user.", "cameraLocator")) != null) {
			for (int i = 0; i < CameraSnapshotForm.cameraLocators.length; ++i) {
				if (this.selectedLocator.equals(CameraSnapshotForm.cameraLocators[i])) {
					this.selectedIndex = i;
				}
			}
		}
	}

	public final void startPreview() {
		this.initEvent = CameraSnapshotForm.analytics.begin(MainController.VISIT_STAT);
		try {
			// Paused here and resumed in stopPreview, so every preview start needs a matching
			// stop.
			UpdateNotifier.getInstance().pause();
			this.deleteAll();
			// Try each capture locator, starting with the last one that worked
			for (int i = 0; i < CameraSnapshotForm.cameraLocators.length; ++i) {
				// Rotates the start point: with 9 locators and selectedIndex 2 the order is 2..8,
				// 0, 1; after a camera change raised it to 9, the search starts at 0.
				final int index = (i + this.selectedIndex) % CameraSnapshotForm.cameraLocators.length;
				try {
					// If createPlayer throws, the outer catch logs it and the loop moves on to the
					// next locator.
					this.player = Manager.createPlayer("capture://".concat(CameraSnapshotForm.cameraLocators[index]));
					if (this.player != null) {
						try {
							// Any failure from realize to start drops into the catch below, which
							// closes and discards the player and continues with the next locator.
							this.player.realize();
							this.player.prefetch();
							this.videoControl = (VideoControl)this.player.getControl("VideoControl");
							if (this.videoControl != null) {
								final Item item;
								(item = (Item)this.videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null)).setLayout(Item.LAYOUT_CENTER);
								try {
									// A device that refuses full screen only logs it; the preview
									// item is still appended.
									this.videoControl.setDisplayFullScreen(true);
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								this.append(item);
							}
							this.player.start();
							// Records which locator produced a running preview as a one-shot
							// system event.
							CameraSnapshotForm.analytics.end(CameraSnapshotForm.analytics.begin(MainController.SYSTEM_STAT), "camera-preview-locator." + CameraSnapshotForm.cameraLocators[index]);
						}
						catch (Throwable t) {
							if (this.player != null) {
								try {
									this.player.close();
								}
								catch (Throwable ignored) {}
								try {
									this.player.deallocate();
								}
								catch (Throwable ignored) {}
							}
							this.player = null;
							continue;
						}
					}
					final MainController mainController = MainController.getInstance();
					// Only true after a camera change wrapped back to the saved locator: saved
					// "devcam1" at index 1, change to 2, none of 2..8 or 0 works, so index 1 is
					// used again and the alert tells the user.
					if (this.selectedLocator != null && this.selectedLocator.equals(CameraSnapshotForm.cameraLocators[index]) && this.selectedIndex != index) {
						final Alert alert = new Alert(mainController.getString(297), mainController.getString(552), null, AlertType.INFO);
						Display.getDisplay(mainController.midlet).setCurrent(alert);
					}
					// Persists the working locator so the next preview starts with it.
					Storage.getInstance().put("user.", "cameraLocator", CameraSnapshotForm.cameraLocators[index]);
					this.selectedLocator = CameraSnapshotForm.cameraLocators[index];
					this.selectedIndex = index;
					// Optional change-camera button; its default command is delivered to
					// commandAction(Command, Item).
					if (Config.getBoolean("camera-change-button", false)) {
						final Item item;
						(item = new StringItem("", mainController.getString(553), Item.BUTTON)).setDefaultCommand(new Command(mainController.getString(553), Command.ITEM, 0));
						item.setItemCommandListener(this);
						item.setLayout(Item.LAYOUT_CENTER);
						this.append(item);
						this.append("\n");
						this.append(mainController.getString(554) + " " + CameraSnapshotForm.cameraLocators[index]);
					}
					// Stops at the first locator that got this far.
					break;
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// No locator produced a player: the snapshot command is removed and an error text
			// replaces the form's content.
			if (this.player == null) {
				this.removeCommand(this.snapshotCommand);
				CameraSnapshotForm.analytics.abort(this.photoEvent, "photo-snapshot-init");
				this.deleteAll();
				final StringItem stringItem;
				(stringItem = new StringItem(MainController.getInstance().getString(0), MainController.getInstance().getString(298))).setLayout(Item.LAYOUT_VCENTER);
				this.append(stringItem);
			}
		}
		catch (Throwable t) {
			CameraSnapshotForm.analytics.abort(this.photoEvent, "photo-snapshot");
		}
		// The form becomes current in every case, including total failure.
		Platform.getInstance().setCurrent(this);
	}

	/**
	 * Releases the player if one is held; the notifier resume and initEvent end happen even when
	 * there is none.
	 */
	public final void stopPreview() {
		if (this.player != null) {
			try {
				this.player.close();
			}
			catch (Throwable ignored) {}
			try {
				this.player.deallocate();
			}
			catch (Throwable ignored) {}
			this.player = null;
		}
		UpdateNotifier.getInstance().resume();
		CameraSnapshotForm.analytics.end(this.initEvent, "photo-snapshot");
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == this.snapshotCommand) {
			// Ignores repeat presses while a capture is in progress; run clears the flag.
			if (this.busy) {
				return;
			}
			this.busy = true;
			new ShowScreenTask(this, 6);
		}
		else if (command == this.backCommand) {
			// Back releases the camera before returning to the main display and repainting its
			// view.
			this.stopPreview();
			Platform.setMidlet(MainController.getInstance().midlet);
			Platform.getInstance().restoreDisplay();
			MainController.getInstance().view.repaint();
		}
	}

	/**
	 * Restores the main display so run can show its wait form, then captures off the calling
	 * thread.
	 */
	public final void startCapture() {
		this.photoEvent = CameraSnapshotForm.analytics.begin(MainController.ACTION_STAT);
		Platform.setMidlet(MainController.getInstance().midlet);
		Platform.getInstance().restoreDisplay();
		new Thread(this).start();
	}

	public final void run() {
		final BaseScreen2 waitForm;
		// The wait form stays up until one of the branches below disposes it.
		DialogHelper.showScreen(waitForm = DialogHelper.createWaitForm(MainController.getInstance().getString(300), new CellItem[0]), false);
		// Collects garbage before capture to leave room for the image bytes.
		System.gc();
		int securityError = 0;
		try {
			this.snapshotData = this.captureSnapshot();
		}
		catch (SecurityException ex) {
			// A SecurityException sets securityError, which selects the permission message below
			// instead of the change-camera dialog.
			this.videoControl.setVisible(false);
			securityError = 1;
		}
		catch (Throwable t) {
			this.videoControl.setVisible(false);
			t.printStackTrace();
		}
		// Empty result: the locator is logged as failed, the preview is stopped and the user is
		// offered another camera or a message.
		if (this.snapshotData == null) {
			CameraSnapshotForm.analytics.abort(this.photoEvent, "camera-snapshot-empty");
			CameraSnapshotForm.analytics.abort(CameraSnapshotForm.analytics.begin(MainController.SYSTEM_STAT), "camera-upload-locator." + CameraSnapshotForm.cameraLocators[this.selectedIndex]);
			this.busy = false;
			this.stopPreview();
			waitForm.dispose();
			if (securityError == 0) {
				// The first cell carries this form as its callback, which leads to onResult and a
				// camera change.
				this.previewScreen = DialogHelper.showDialog(MainController.getInstance().getString(560), new CellItem[] { new CellItem(553, 0, this), new CellItem(7, 1) });
			}
			else {
				DialogHelper.showMessage(MainController.getInstance().getString(457));
			}
			return;
		}
		try {
			System.gc();
			// The size class of the byte count picks the path: 1 opens a preview screen, 2 uploads
			// straight away, any other value shows a size-limit message.
			switch (PhoneValidator.classifySize(this.snapshotData.length)) {
				case 1: {
					MainController.getInstance().view.pushScreen(new PhotoPreviewScreen(this.snapshotData, this.uploader, this), false);
					CameraSnapshotForm.analytics.end(this.photoEvent, "photo-snapshot.preview");
					CameraSnapshotForm.analytics.end(CameraSnapshotForm.analytics.begin(MainController.SYSTEM_STAT), "camera-upload-locator." + CameraSnapshotForm.cameraLocators[this.selectedIndex]);
					break;
				}
				case 2: {
					Platform.setMidlet(MainController.getInstance().midlet);
					this.uploader.uploadBytes(this.snapshotData);
					CameraSnapshotForm.analytics.end(this.photoEvent, "photo-snapshot.upload");
					break;
				}
				default: {
					DialogHelper.showMessage(MainController.getInstance().getString(404));
					CameraSnapshotForm.analytics.end(this.photoEvent, "photo-snapshot.size-limit");
					break;
				}
			}
		}
		finally {
			// Runs even if a branch throws, so busy never stays set; stopPreview and the dispose
			// below run only on normal completion.
			this.snapshotData = null;
			this.busy = false;
		}
		this.stopPreview();
		waitForm.dispose();
	}

	/**
	 * Builds the type string for getSnapshot, starting as "encoding=" plus the configured encoding
	 * or the first default.
	 */
	private byte[] captureSnapshot() {
		String encoding;
		if ((encoding = Config.getSnapshotEncoding()) == null) {
			encoding = Config.snapshotEncodings[0];
		}
		final StringBuffer sb;
		(sb = new StringBuffer("encoding=")).append(encoding);
		try {
			String encodings;
			// When system encodings are enabled, the first space-separated entry of the device's
			// snapshot encodings replaces the whole string, for example "encoding=jpeg
			// encoding=png" gives "encoding=jpeg".
			if (Config.useSystemEncodings() && !MessageFormatter.isEmpty(encodings = Platform.getInstance().getProperty("video.snapshot.encodings", null))) {
				sb.setLength(0);
				sb.append(MessageFormatter.splitToArray(encodings, " ")[0]);
			}
			final String platformName;
			// On platforms whose name contains "nokia", quality and a 320x240 size are appended to
			// the type string.
			if ((platformName = Platform.getInstance().getProperty("Platform", null)) != null && platformName.toLowerCase().indexOf("nokia") != -1) {
				sb.append("&quality=100&width=320&height=240");
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		if (this.videoControl != null) {
			try {
				return this.videoControl.getSnapshot(sb.toString());
			}
			catch (SecurityException ex) {
				CameraSnapshotForm.analytics.abort(this.photoEvent, "camera-snapshot.security-error");
				throw ex;
			}
			catch (Exception ex2) {
				ex2.printStackTrace();
				CameraSnapshotForm.analytics.abort(this.photoEvent, "camera-snapshot");
				return null;
			}
		}
		// Without a video control there is nothing to snapshot.
		return null;
	}

	/**
	 * Change-camera button: restarts the preview one locator further on; startPreview's modulo
	 * keeps the larger index in range.
	 */
	public final void commandAction(final Command command, final Item item) {
		this.deleteAll();
		this.stopPreview();
		++this.selectedIndex;
		this.startPreview();
		CameraSnapshotForm.analytics.end(this.photoEvent, "camera-change");
	}

	/**
	 * Same camera change from the empty-snapshot dialog, which is disposed first.
	 */
	@Override
	public final void onResult(final ItemHolder itemHolder, final CellItem cellItem) {
		this.previewScreen.dispose();
		this.stopPreview();
		++this.selectedIndex;
		CameraSnapshotForm.analytics.end(this.photoEvent, "camera-change");
		this.startPreview();
	}

	static {
		analytics = MainController.getInstance().network.getTracer();
		cameraLocators = new String[] { "image", "devcam1", "devcam0", "video", "device", "camera", "photo", "devcam", "" };
	}
}
