package unnamed;

final class ChangeListener

    implements EventSink2 {

    private final ScrollingLabel target;

    private final DialogEntry holder;

    ChangeListener(DialogEntry holder, ScrollingLabel target) {

        this.holder = holder;
        this.target = target;
    }

    public final void dispatchEvent(int queue, int type, int position, Object item) {}

    /**
     * Refreshes the target's icon when the given record id is the holder's.
     */
    public final void dispatchMessage(int type, Object item) {

        // Any item that is not a Long throws ClassCastException. A null item never matches, so
        // nothing changes.
        Long recordId = (Long) item; {

            if (holder.id.equals(recordId)) {

                Image2 image;

                // When no gift image exists for the id, the current icon stays.
                if((image = DialogHelper.getGiftImage(holder.id)) != null) {

                    // replace the target's icon and redraw it

                    target.setIcon(image);
                    target.repaint();
                }
            }
        }
    }
}
