package unnamed;

/**
 * Row renderer of the chat history (ChatPanel). Rows are drawn like plain list rows; a message that carries a picture
 * (a gift, kind 3, in the big gift size; a sticker, kind 4, in the big sticker size; a photo message, kind 5, in the
 * small message-image size) keeps the room of that picture while the picture is still being downloaded, so the
 * history does not jump when it arrives.
 */
final class GiftRenderer extends ItemSlot {

    GiftRenderer() {
        super(0);
    }

    protected final Point pictureSize(Image2 icon) {
        Point size = super.pictureSize(icon);
        Point media = mediaSize(this.item);
        if (media == null) {
            return size;
        }
        return new Point(Math.max(size.getX(), media.getX()), Math.max(size.getY(), media.getY()));
    }

    /** The picture size of a message with a picture, or null. */
    private static Point mediaSize(Object item) {
        if (!(item instanceof MessageEntry)) {
            return null;
        }
        switch (((MessageEntry) item).getKind()) {
            case 3:
                return DataManager.imageSizes[9];
            case 4:
                return DataManager.imageSizes[3];
            case 5:
                return DataManager.imageSizes[7];
            default:
                return null;
        }
    }
}
