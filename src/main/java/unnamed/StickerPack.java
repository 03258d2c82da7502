/*
 * A purchasable sticker pack. It holds ids, a count, a level, a duration and a Vector of sticker
 * references. Its active flag lapses once the current time passes expiresAt, and isActive clears
 * it lazily. The active state chooses between photo sizes 4 and 5 for the icon. Equality compares
 * packIds only, and that is the equality the Vector contains and indexOf calls rely on.
 */
package unnamed;

import java.util.Vector;

public final class StickerPack extends Category {


    public final Long packId;
    public final Long productId;
    public final int count;
    public final int level;
    public final long duration;
    public final Vector stickers;
    private long expiresAt;
    private boolean active = false;

    public StickerPack(Long packId, Long productId, int count, int level, long duration) {
        this.packId = packId;
        this.productId = productId;
        this.count = count;
        this.level = level;
        this.duration = duration;
        stickers = new Vector();
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void activate() {
        active = true;
        // The duration is stored as the expiry itself and compared directly against
        // System.currentTimeMillis in isActive.
        expiresAt = duration;
    }

    public final void setExpiresAt(long expireAt) {
        this.expiresAt = expireAt;
    }

    public final boolean isActive() {
        if (active) {
            // An expiry of 0 or less means the pack never lapses; otherwise active turns false
            // permanently once the time passes.
            if ((expiresAt > 0) && (System.currentTimeMillis() > expiresAt)) active = false;
        }
        return active;
    }

    public final Image2 createIcon() {
        int iconId = isActive() ? 4 : 5;
        Image2 icon;
        // Uses the productId photo and falls back to icon 39 when none is cached.
        if ((icon = DataManager.getInstance().getPhoto((byte) iconId, productId)) == null)
            icon = IconRegistry.getIcon(39);
        return icon;
    }

    public final ItemLines[] getOptions() {
        return null;
    }

    public final ItemLines[] getChildren() {
        return null;
    }

    public final String getLabel() {
        return null;
    }

    public final int getDepth() {
        return 0;
    }

    public final int getLimit() {
        return 0;
    }

    public final boolean equals(Object obj) {
        return ((StickerPack) obj).packId.equals(packId);
    }
}
