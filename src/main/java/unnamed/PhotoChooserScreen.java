package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Chooses where a photo comes from or where it goes (JSR-75 file system):
 * <ul>
 * <li>with a {@link PhotoUploader} ("photo-choose" own photo, "photo-message" photo message): the camera, or an image file
 * picked by browsing the phone's folders; the file is previewed, uploaded or refused by its size like a snapshot;</li>
 * <li>with a {@link PhotoDownloader} ("photo-downloader"): a folder picked by browsing, where the photo is saved.</li>
 * </ul>
 */
public final class PhotoChooserScreen extends ContentPanel implements Runnable {

    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif"};

    private final PhotoUploader uploader;
    private final PhotoDownloader downloader;
    /** The folder shown ("file:///root/dir/"), null for the list of roots. */
    private String folder;
    private Vector pending;

    public PhotoChooserScreen(String name, PhotoUploader uploader) {
        super(name);
        this.uploader = uploader;
        this.downloader = null;
    }

    public PhotoChooserScreen(String name, PhotoDownloader downloader) {
        super(name);
        this.uploader = null;
        this.downloader = downloader;
    }

    protected final int getSlot() {
        if (downloader != null) {
            return 531;
        }
        return "photo-message".equals(name) ? 523 : 115;
    }

    public final void initLayout() {
        super.initLayout();
        open(null);
    }

    /** Lists a folder (or the roots) away from the UI thread: the file system may ask the user for permission. */
    private void open(String url) {
        folder = url;
        Config.startThread(this, "files");
    }

    public final void run() {
        Vector rows = new Vector();
        String url = folder;
        if (url == null) {
            if (uploader != null) {
                rows.addElement(new Entry(IconRegistry.getIcon(57), MainController.getInstance().getString(297), null, Entry.CAMERA));
            }
            try {
                for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
                    String root = (String) roots.nextElement();
                    rows.addElement(new Entry(IconRegistry.getIcon(48), root, "file:///".concat(root), Entry.FOLDER));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            rows.addElement(new Entry(IconRegistry.getIcon(43), "..", parentOf(url), Entry.FOLDER));
            if (downloader != null) {
                rows.addElement(new Entry(IconRegistry.getIcon(61), MainController.getInstance().getString(21), url, Entry.SAVE));
            }
            FileConnection dir = null;
            try {
                dir = (FileConnection) Connector.open(url, Connector.READ);
                Vector files = new Vector();
                for (Enumeration e = dir.list(); e.hasMoreElements();) {
                    String name = (String) e.nextElement();
                    if (name.endsWith("/")) {
                        rows.addElement(new Entry(IconRegistry.getIcon(48), name, url.concat(name), Entry.FOLDER));
                    } else if (uploader != null && isImage(name)) {
                        files.addElement(new Entry(IconRegistry.getIcon(56), name, url.concat(name), Entry.FILE));
                    }
                }
                Config.appendAll(rows, files);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                StreamUtil.close(dir);
            }
        }
        synchronized (this) {
            pending = rows;
        }
        Platform.getInstance().runLater(new ShowRows(this));
    }

    /** On the UI thread: the rows listed by run() replace the shown ones. */
    final void showRows() {
        Vector rows;
        synchronized (this) {
            rows = pending;
            pending = null;
        }
        if (rows == null || selectionModel == null) {
            return;
        }
        selectionModel.clear();
        for (int i = 0; i < rows.size(); i++) {
            selectionModel.add(rows.elementAt(i));
        }
        if (rows.size() > 0) {
            selectionModel.setSelectedIndex(0);
        }
        rootPane.repaint();
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase();
        for (int i = 0; i < IMAGE_TYPES.length; i++) {
            if (lower.endsWith(IMAGE_TYPES[i])) {
                return true;
            }
        }
        return false;
    }

    /** The folder above url, or null above a root ("file:///root/"). */
    private static String parentOf(String url) {
        int end = url.lastIndexOf('/', url.length() - 2);
        if (end < "file:///".length() || url.indexOf('/', "file:///".length()) == url.length() - 1) {
            return null;
        }
        return url.substring(0, end + 1);
    }

    protected final boolean handleRow(Category item, boolean onIcon) {
        if (item instanceof Entry) {
            choose((Entry) item);
            return true;
        }
        return false;
    }

    public final boolean handleKeyPress(int keyCode) {
        int index;
        Object selected;
        if (keyCode == 8 && (index = selectionModel.getSelectedIndex()) >= 0
                && (selected = selectionModel.get(index)) instanceof Entry) {
            choose((Entry) selected);
            return true;
        }
        return super.handleKeyPress(keyCode);
    }

    private void choose(Entry entry) {
        switch (entry.type) {
            case Entry.CAMERA:
                MainController.getInstance().view.popScreens(1);
                Config.startThread(new FileTask(this, null), "camera");
                break;
            case Entry.FOLDER:
                open(entry.url);
                break;
            case Entry.SAVE:
                MainController.getInstance().view.popScreens(1);
                downloader.saveTo(entry.url);
                break;
            case Entry.FILE:
                Config.startThread(new FileTask(this, entry.url), "photo-file");
                break;
        }
    }

    /** Away from the UI thread: opens the camera (url null) or reads the chosen image file and sends it on. */
    final void load(String url) {
        if (url == null) {
            new CameraSnapshotForm(uploader).startPreview();
            return;
        }
        FileConnection file = null;
        InputStream in = null;
        try {
            file = (FileConnection) Connector.open(url, Connector.READ);
            long size = file.fileSize();
            switch (PhoneValidator.classifySize(size)) {
                case 1: {
                    byte[] data = new byte[(int) size];
                    in = file.openInputStream();
                    StreamUtil.readFully(in, data);
                    MainController.getInstance().view.pushScreen(new PhotoPreviewScreen(data, uploader), false);
                    break;
                }
                case 2:
                    MainController.getInstance().view.popScreens(1);
                    uploader.uploadStream(size, file.openInputStream());
                    // the uploader reads the stream to its end and closes it
                    file = null;
                    break;
                default:
                    DialogHelper.showMessage(MainController.getInstance().getString(404));
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            DialogHelper.showMessage(MainController.getInstance().getString(402));
        } finally {
            StreamUtil.close(in);
            StreamUtil.close(file);
        }
    }

    /** A row: the camera, a folder, "save here" or an image file. */
    static final class Entry extends Category {
        static final int CAMERA = 0;
        static final int FOLDER = 1;
        static final int SAVE = 2;
        static final int FILE = 3;

        private final Image2 icon;
        private final String label;
        final String url;
        final int type;
        private final ItemLines[] lines;

        Entry(Image2 icon, String label, String url, int type) {
            this.icon = icon;
            this.label = label;
            this.url = url;
            this.type = type;
            this.lines = new ItemLines[]{new ItemLines(new Object[]{label})};
        }

        public final Image2 createIcon() {
            return icon;
        }

        public final String getLabel() {
            return label;
        }

        public final ItemLines[] getOptions() {
            return lines;
        }

        public final ItemLines[] getChildren() {
            return null;
        }
    }

    static final class ShowRows implements Runnable {
        private final PhotoChooserScreen screen;

        ShowRows(PhotoChooserScreen screen) {
            this.screen = screen;
        }

        public final void run() {
            screen.showRows();
        }
    }

    static final class FileTask implements Runnable {
        private final PhotoChooserScreen screen;
        private final String url;

        FileTask(PhotoChooserScreen screen, String url) {
            this.screen = screen;
            this.url = url;
        }

        public final void run() {
            screen.load(url);
        }
    }
}
