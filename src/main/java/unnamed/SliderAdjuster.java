package unnamed;

final class SliderAdjuster implements Keyed {
  private final int kind;
  private final PageScroller owner;

  SliderAdjuster(PageScroller owner, int kind) {
    this.owner = owner;
    this.kind = kind;
  }

  public final void onEvent(Event evt) {
    switch (kind) {
    case 0:
      if (PageScroller.getView(owner).contains(evt.getX(), evt.getY())) {
        PageScroller.setDragging(owner, true);
      }
      break;
    case 1:
      if (!PageScroller.isDragging(owner)) {
        break;
      }
      PageScroller.setDragging(owner, false);
      if (PageScroller.getDragMode(owner) == 0 || PageScroller.getDragMode(owner) == 1) {
        int delta = PageScroller.getView(owner)
            .getScrollX()
            - PageScroller.getView(owner).getChild(PageScroller.getIndex(owner)).getY();

        if (owner.animation != null) {
          delta += owner.animation.getEnd() - owner.animation.getStart();
        }

        if (delta != 0) {
          // moving more than a third of the width switches to the neighbouring page
          int fingerSize = owner.getWidth();
          if (fingerSize / Math.abs(delta) < 3) {
            int nextIndex = delta > 0 ? PageScroller.getIndex(owner) + 1 : PageScroller.getIndex(owner) - 1;
            PageScroller.setIndex(owner, nextIndex);
            PageScroller.getView(owner).scrollTo(
                PageScroller.getView(owner).getScrollX(), PageScroller.getView(owner).getChild(nextIndex).getY());
          } else {
            PageScroller.getView(owner).scrollTo(
                PageScroller.getView(owner).getScrollX(),
                PageScroller.getView(owner).getChild(PageScroller.getIndex(owner)).getY());
          }
        }
      }
      break;
    default:
      break;
    }
  }
}
