/*
 * Shows one photo full-screen in one of three modes chosen by the constructor through the screen
 * name. "PhotoMessagePreview" shows a message's media, "PhotoPreview" shows raw bytes before they
 * are uploaded, and "BigPhoto" shows an image identified by photoId. buildContent places the
 * centred photo view, and register either fills it through updatePhoto or adds a size title.
 * dispatchMessage reloads the photo when its id arrives. The action command or key code 8 either
 * opens a downloader screen or uploads the bytes on a new thread through run().
 */
package unnamed;

public final class PhotoPreviewScreen extends AbstractGameObject implements Runnable, EventSink2, ResultCallback {

    /**
     * Raw image bytes, set only in the PhotoPreview mode and cleared by unregister.
     */
    private byte[] photoData;
    private ScrollingLabel photoView;
    private ScrollingLabel sizeLabel;
    private CellItem actionCommand;
    private CellItem backCommand;
    private final PhotoUploader uploader;
    private final CameraSnapshotForm cameraForm;
    private final MessageEntry message;
    /**
     * BigPhoto mode's initial image, used until or instead of a full-size photo fetched by
     * photoId.
     */
    private Image2 photo;
    private final Long photoId;
    /**
     * Loading row shown at the bottom while no full-size image is available; null whenever it is
     * not on screen.
     */
    private Widget southBar;
    private WidgetContainer contentForm;

    /**
     * Message mode: the photo comes from message.mediaId, and there are no bytes, camera or
     * uploader.
     */
    public PhotoPreviewScreen(final MessageEntry messageItem) {
        super("PhotoMessagePreview", new WidgetContainer(new BorderLayout()), false);
        message = messageItem;
        photoData = null;
        cameraForm = null;
        uploader = null;
        photoId = null;
    }

    public PhotoPreviewScreen(final byte[] bytes, final PhotoUploader photoUploader) {
        this(bytes, photoUploader, null);
    }

    /**
     * Upload mode: cameraForm may be null; when it is set, going back restarts capture and
     * uploading pops one screen instead of two.
     */
    public PhotoPreviewScreen(final byte[] bytes, final PhotoUploader photoUploader, final CameraSnapshotForm cameraForm) {
        super("PhotoPreview", new WidgetContainer(new BorderLayout()), false);
        photoData = bytes;
        this.cameraForm = cameraForm;
        uploader = photoUploader;
        message = null;
        photoId = null;
    }

    /**
     * BigPhoto mode: only the image and its id are kept.
     */
    public PhotoPreviewScreen(final Image2 bigPhoto, final Long photoId) {
        super("BigPhoto", new WidgetContainer(new BorderLayout()), false);
        photo = bigPhoto;
        this.photoId = photoId;
        message = null;
        photoData = null;
        cameraForm = null;
        uploader = null;
    }

    /**
     * Builds a centred, expanding container holding photoView and puts it in the root pane's
     * centre. Only PhotoPreview decodes an image here; the other modes get their icon from
     * updatePhoto during register.
     */
    public final void buildContent() {
        final FlowLayout layout = new FlowLayout();
        layout.centerHorizontally();
        layout.centerVertically();
        contentForm = new WidgetContainer(layout);
        contentForm.setExpand(true);
        contentForm.setVisible(true);
        photoView = new ScrollingLabel();
        photoView.setStyleClass("SmileItem");
        photoView.setStyle(ThemeDefaults.sliderStyle);
        photoView.setDisabledStyle(ThemeDefaults.sliderStyle);
        photoView.setFocusStyle(ThemeDefaults.sliderStyle);
        // Mode checks in this class compare the name by identity with the literal passed to the
        // superclass, so they match only while name holds that same string object.
        if ("PhotoPreview" == this.name) {
            try {
                if (photoData != null) {
                    final Image2 image = Image2.fromBytes(photoData, 0, photoData.length);
                    photoView.setIcon(image);
                }
            } catch (Exception ignored) {}
        }
        contentForm.addChild(photoView);
        rootPane.addChildWithConstraints("Center", contentForm);
    }

    public final Widget getParent() {
        return photoView;
    }

    /**
     * Message mode listens for event id 24 and BigPhoto for 20; PhotoPreview keeps the
     * superclass's ids.
     */
    protected final int[] createEventIds() {
        if ("PhotoMessagePreview" == name) {
            return new int[] {24};
        } else if ("BigPhoto" == name) {
            return new int[] {20};
        } else {
            return super.createEventIds();
        }
    }

    protected final EventSink2 createEventSink() {
        return this;
    }

    /**
     * After registering, the photo modes load their image; PhotoPreview adds a title at the top
     * showing the byte count, formatted by Config.formatSize, through text 399.
     */
    public final void register() {
        super.register();
        if ("PhotoMessagePreview" == name || "BigPhoto" == name) {
            updatePhoto();
        } else if ("PhotoPreview" == name) {
            final String[] strings = new String[1];
            strings[0] = Config.formatSize(photoData.length);
            sizeLabel = DialogHelper.createPageTitle(399, strings);
            rootPane.addChildWithConstraints("North", sizeLabel);
        }
    }

    /**
     * Drops the view's icon and the raw bytes when the screen is unregistered.
     */
    public final void unregister() {
        super.unregister();
        photoView.setIcon(null);
        photoData = null;
    }

    /**
     * Back is created each time. BigPhoto offers only back, while the other two modes add an
     * action command whose arguments differ by mode.
     */
    public final CellItem[] getLinks() {
        backCommand = new CellItem(7, 1, this);
        if ("PhotoMessagePreview" == name) {
            actionCommand = new CellItem(21, 0, 0, this);
        } else if ("PhotoPreview" == name) {
            actionCommand = new CellItem(14, 0, 1, this);
        } else if ("BigPhoto" == name) {
            return new CellItem[]{backCommand};
        }
        return new CellItem[]{actionCommand, backCommand};
    }

    /**
     * The action opens a PhotoChooserScreen with a downloader in message mode, or uploads on a new
     * thread in PhotoPreview mode. Back pops this screen and, in PhotoPreview mode with a camera
     * form, restarts capture.
     */
    public final void onResult(final ItemHolder event, final CellItem command) {
        if (command == actionCommand) {
            if ("PhotoMessagePreview" == name) {
                new ShowScreenTask(new PhotoChooserScreen("photo-downloader", new PhotoDownloader(message)));
            } else if ("PhotoPreview" == name) {
                new Thread(this).start();
            }
        }
        if (command == backCommand) {
            MainController.getInstance().view.popScreens(1);
            if ("PhotoPreview" == name && cameraForm != null) {
                cameraForm.startCapture();
            }
        }
    }

    /**
     * Resets the command bar and pops one screen when opened from the camera or two otherwise,
     * then requests garbage collection, uploads the bytes and records a "photo-snapshot.upload"
     * trace.
     */
    public final void run() {
        MainController.getInstance().view.getCommandBar().reset();
        // The bytes are copied to a local first, because unregister sets photoData to null; if
        // popping this screen unregisters it, the upload still gets the bytes.
        final byte[] bytes = photoData;
        if (cameraForm != null) {
            MainController.getInstance().view.popScreens(1);
        } else {
            MainController.getInstance().view.popScreens(2);
        }
        System.gc();
        uploader.uploadBytes(bytes);
        final Tracer tracer = MainController.getInstance().network.getTracer();
        final ActionHandle action = tracer.begin(MainController.ACTION_STAT);
        tracer.end(action, "photo-snapshot.upload");
    }

    /**
     * Key code 8 does the same as the action command and is consumed in every mode; BigPhoto does
     * nothing else with it.
     */
    public final boolean handleKeyPress(int keyCode) {
        if (keyCode == 8) {
            if ("PhotoMessagePreview" == name) {
                new ShowScreenTask(new PhotoChooserScreen("photo-downloader", new PhotoDownloader(message)));
            } else if ("PhotoPreview" == name) {
                new Thread(this).start();
            }
            return true;
        } else {
            return super.handleKeyPress(keyCode);
        }
    }

    public final boolean handleKeyRelease(int keyCode) {
        if (keyCode == 8) {
            return true;
        } else {
            return super.handleKeyPress(keyCode);
        }
    }

    public final void dispatchEvent(int queue, int type, int index, Object payload) {
    }

    /**
     * Reloads and re-lays-out only when the data matches this screen's id: message.mediaId in
     * message mode, photoId in BigPhoto mode. The data must not be null in those modes.
     */
    public final void dispatchMessage(int eventId, Object data) {
        if (name == "PhotoMessagePreview") {
            if (data.equals(message.mediaId)) {
                updatePhoto();
                rootPane.layoutAndRepaint();
            }
        } else if (name == "BigPhoto" && data.equals(photoId)) {
            updatePhoto();
            rootPane.layoutAndRepaint();
        }
    }

    /**
     * First tries the full-size image: slot 10 for a message, or for BigPhoto the given photo if
     * its width equals imageSizes[8].getType(), otherwise slot 8. If that fails, it adds the
     * loading row once and falls back to slot 7, the given photo, or slot 11. If the full-size
     * image is found, any loading row is removed. Icon 39 is used when nothing is found at all.
     */
    private void updatePhoto() {
        if (name == "PhotoPreview") {
            return;
        }
        Image2 icon = null;
        if (name == "PhotoMessagePreview") {
            icon = DataManager.getInstance().getPhoto((byte) 10, message.mediaId);
        } else if (name == "BigPhoto") {
            if (photo != null && photo.getWidth() == DataManager.imageSizes[8].getType()) {
                icon = photo;
            } else {
                icon = DataManager.getInstance().getPhoto((byte) 8, photoId);
            }
        }
        if (icon == null) {
            // The null check keeps repeated calls from adding a second loading row.
            if (southBar == null) {
                southBar = DialogHelper.createLoadingRow();
                rootPane.addChildWithConstraints("South", southBar);
            }
            if (name == "PhotoMessagePreview") {
                icon = DataManager.getInstance().getPhoto((byte) 7, message.mediaId);
            } else if (name == "BigPhoto") {
                if (photo == null) {
                    icon = DataManager.getInstance().getPhoto((byte) 11, photoId);
                } else {
                    icon = photo;
                }
            }
        } else {
            if (southBar != null) {
                rootPane.removeChild(southBar);
                southBar = null;
            }
        }
        if (icon == null) {
            icon = IconRegistry.getIcon(39);
        }
        photoView.setIcon(icon);
    }
}
