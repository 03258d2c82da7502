/*
 * Keeps a shared table of 66 image slots, filled by name from a ResourceLoader and then served by
 * index. loadProgressIcons fills slots 18 and 19, and loadMainIcons fills the slots it names. The
 * two can run separately, and getIcon returns whatever a slot holds at that moment, which is null
 * for a slot that has not been loaded or whose load failed.
 */
package unnamed;

public final class IconRegistry {
    /**
     * Slot numbers are fixed by the load calls rather than by load order, and the same array is
     * shared by every caller.
     */
    private static final EncodedImage[] icons = new EncodedImage[66];

    public static Image2 getIcon(int index) {
        // An index outside 0 to 65 throws ArrayIndexOutOfBoundsException; a slot that has not been
        // loaded yields null.
        return icons[index];
    }

    public static void loadProgressIcons(ResourceLoader loader) {
        loadIcon(icons, 18, loader, "progressbarBlock");
        loadIcon(icons, 19, loader, "progressbarIndeterminate");
    }

    public static void loadMainIcons(ResourceLoader loader) {
        loadIcon(icons, 0, loader, "male");
        loadIcon(icons, 1, loader, "female");
        loadIcon(icons, 2, loader, "friendOnline");
        loadIcon(icons, 3, loader, "friendOffline");
        loadIcon(icons, 4, loader, "peopleNear");
        loadIcon(icons, 5, loader, "msgUnread");
        loadIcon(icons, 6, loader, "menubarLogo");
        loadIcon(icons, 9, loader, "msg");
        loadIcon(icons, 10, loader, "add");
        loadIcon(icons, 11, loader, "remove");
        loadIcon(icons, 12, loader, "giftSmall");
        loadIcon(icons, 46, loader, "giftBig");
        loadIcon(icons, 51, loader, "gift");
        loadIcon(icons, 13, loader, "profile");
        loadIcon(icons, 15, loader, "globe");
        loadIcon(icons, 17, loader, "thumbUp");
        loadIcon(icons, 16, loader, "thumbDown");
        loadIcon(icons, 20, loader, "coin");
        loadIcon(icons, 21, loader, "chat");
        loadIcon(icons, 22, loader, "photoChange");
        loadIcon(icons, 23, loader, "photoBlock");
        loadIcon(icons, 24, loader, "msgRemove");
        loadIcon(icons, 25, loader, "msgIgnore");
        loadIcon(icons, 26, loader, "encounter");
        loadIcon(icons, 27, loader, "noteRead");
        loadIcon(icons, 28, loader, "noteWrite");
        loadIcon(icons, 29, loader, "phone");
        loadIcon(icons, 30, loader, "smartPhone");
        loadIcon(icons, 31, loader, "computer");
        loadIcon(icons, 32, loader, "winMobile");
        loadIcon(icons, 33, loader, "notebook");
        loadIcon(icons, 35, loader, "sliderThumb");
        loadIcon(icons, 36, loader, "star");
        loadIcon(icons, 37, loader, "check");
        loadIcon(icons, 38, loader, "menubarLine");
        loadIcon(icons, 39, loader, "arrowCircle");
        loadIcon(icons, 40, loader, "note");
        loadIcon(icons, 41, loader, "spinnerFrame1");
        loadIcon(icons, 42, loader, "spinnerFrame2");
        loadIcon(icons, 43, loader, "upArrow");
        loadIcon(icons, 44, loader, "upArrowDark");
        loadIcon(icons, 45, loader, "ads");
        loadIcon(icons, 47, loader, "photo");
        loadIcon(icons, 48, loader, "folder");
        loadIcon(icons, 49, loader, "soundOff");
        loadIcon(icons, 50, loader, "soundOn");
        loadIcon(icons, 52, loader, "birthday");
        loadIcon(icons, 53, loader, "sticker");
        loadIcon(icons, 54, loader, "stickerSmall");
        loadIcon(icons, 55, loader, "arrowWhiteRight");
        loadIcon(icons, 56, loader, "imageSmall");
        loadIcon(icons, 57, loader, "cameraSmall");
        loadIcon(icons, 58, loader, "camera");
        loadIcon(icons, 59, loader, "deleted");
        loadIcon(icons, 60, loader, "magnifier");
        loadIcon(icons, 61, loader, "diskette");
        loadIcon(icons, 62, loader, "badgeBackground");
        loadIcon(icons, 63, loader, "plus");
        loadIcon(icons, 64, loader, "status");
        loadIcon(icons, 65, loader, "bluetooth");
    }

    private static void loadIcon(EncodedImage[] target, int index, ResourceLoader loader, String name) {
        try {
            target[index] = (EncodedImage) loader.getImage(name);
            // A null result is turned into an exception so it is reported through the same
            // printStackTrace path as a failed load or a result that is not an EncodedImage.
            if (target[index] == null) {
                throw new NullPointerException();
            }
        } catch (Throwable e) {
            // Errors are swallowed so one missing resource does not stop the remaining loads; the
            // slot is left null, or keeps its earlier value when the cast fails before the
            // assignment.
            e.printStackTrace();
        }

    }
}
