/*
 * Abstract base for a category that supplies child and option item lines, an icon and a label.
 * Subclasses may override the defaults for limit, depth, kind, picture size and default action.
 */
package unnamed;

import java.util.Vector;

public abstract class Category {

    /**
     * Takes the larger of the first smile's width and the system font height. It is computed once,
     * at class load, so DataManager must be usable before this class is first touched.
     */
    public static final int defaultSize = Math.max(DataManager.getInstance().getSmile(DataManager.getInstance().getSmileNames()[0]).getWidth(), FontManager.getSystemFont(2).getHeight());
    public int priority;

    public abstract ItemLines[] getChildren();

    public abstract ItemLines[] getOptions();

    public abstract Image2 createIcon();

    public abstract String getLabel();

    public int getLimit() {
        return Integer.MAX_VALUE;
    }

    public int getDepth() {
        return 1;
    }

    public byte getKind() {
        return (byte) 0;
    }

    public Point getPictureSize() {
        return DataManager.imageSizes[11];
    }

    public MediaEntry getDefaultAction(byte kind) {
        return null;
    }

    /**
     * Copies the vector's elements into a new array of the same size, in order.
     */
    protected static MediaEntry[] toArray(Vector entries) {
        MediaEntry[] items = new MediaEntry[entries.size()];
        entries.copyInto(items);
        return items;
    }
}
