/*
 * Handles press and release for a PanelSelector's paged view, with kind 0 for press and 1 for
 * release. A press inside the view starts a drag. A release ends the drag and, in modes 0 and 1,
 * decides whether to move to a neighbouring page and scrolls there. All state lives on the owner
 * and is reached through PanelSelector's static accessors.
 */
package unnamed;

final class SliderAdjuster implements Keyed {
  private final int kind;
  private final PanelSelector owner;

  SliderAdjuster(PanelSelector owner, int kind) {
    this.owner = owner;
    this.kind = kind;
  }

  public final void update(ItemHolder event) {
    switch (kind) {
    case 0:
      if (PanelSelector.getView(owner).containsPoint(event.getX(), event.getY())) {
        PanelSelector.setDragging(owner, true);
      }
      break;
    case 1:
      if (!PanelSelector.isDragging(owner)) {
        break;
      }
      PanelSelector.setDragging(owner, false);
      if (PanelSelector.getMode(owner) == 0 || PanelSelector.getMode(owner) == 1) {
        // delta is how far the view sits from the current page's x, plus whatever distance the
        // running animation still has to cover.
        int delta = PanelSelector.getView(owner)
            .getOffsetX()
            - PanelSelector.getView(owner).getChild(PanelSelector.getIndex(owner)).getX();

        if (owner.animation != null) {
          delta += owner.animation.getTarget() - owner.animation.step();
        }

        if (delta != 0) {
          // moving more than a third of the width switches to the neighbouring page
          int width = owner.getWidth();
          // Integer division decides this: with width 240, a delta of 90 gives 2, so the page
          // changes, while a delta of 80 gives exactly 3 and the page stays.
          if (width / Math.abs(delta) < 3) {
            int nextIndex = delta > 0 ? PanelSelector.getIndex(owner) + 1 : PanelSelector.getIndex(owner) - 1;
            PanelSelector.setIndex(owner, nextIndex);
            PanelSelector.getView(owner).scrollTo(
                PanelSelector.getView(owner).getOffsetX(), PanelSelector.getView(owner).getChild(PanelSelector.getIndex(owner)).getY());
          } else {
            PanelSelector.getView(owner).scrollTo(
                PanelSelector.getView(owner).getOffsetX(),
                PanelSelector.getView(owner).getChild(PanelSelector.getIndex(owner)).getY());
          }
        }
      }
      break;
    default:
      break;
    }
  }
}
