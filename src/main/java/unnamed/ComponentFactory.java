/*
 * Builds the widget shown for one data item, given its position and whether it is selected.
 */
package unnamed;

public interface ComponentFactory {
	Widget createComponent(Object data, int index, boolean selected);
}
