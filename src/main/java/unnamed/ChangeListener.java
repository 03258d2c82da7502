package unnamed;

final class ChangeListener

    implements EventSink2 {

    private final ScrollingLabel target;

    private final DialogEntry holder;

    ChangeListener(DialogEntry holder, ScrollingLabel target) {

        this.holder = holder;
        this.target = target;
    }

    public final void dispatchEvent(int i0, int i1, int i2, Object object3) {}

    /**
     * Refreshes the target's icon when the given record id is the holder's.
     */
    public final void dispatchMessage(int index, Object object) {

        Long recordId = (Long) object; {

            if (holder.id.equals(recordId)) {

                Image2 image;

                if((image = DialogHelper.getGiftImage(holder.id)) != null) {

                    // replace the target's icon and redraw it

                    target.setIcon(image);
                    target.repaint();
                }
            }
        }
    }
}
