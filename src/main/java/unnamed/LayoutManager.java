/*
 * Base for layout strategies. Subclasses must place a container's children and report its
 * preferred size.
 */
package unnamed;

public abstract class LayoutManager {
  public abstract void layoutContainer(WidgetContainer container);

  public abstract Point getPreferredSize(WidgetContainer container);

  /**
   * Any non-null constraint is rejected, so a layout that does not override this cannot silently
   * drop one.
   */
  public void addComponent(Object constraints, Widget component, WidgetContainer container) {
    if (constraints != null) {
      throw new IllegalStateException("Layout doesn't support adding with arguments: " + getClass().getName());
    }
  }

  public void removeComponent(Widget comp) {
  }

  public Object getConstraints(Widget component) {
    return null;
  }

  public boolean requiresRevalidate() {
    return false;
  }

  /**
   * Layouts are equal exactly when their runtime classes match; hashCode hashes the class name to
   * stay consistent with this.
   */
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    return getClass().getName().hashCode();
  }
}
