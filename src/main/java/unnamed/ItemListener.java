package unnamed;

/**
 * Listener notified when a widget gains or loses focus.
 */
public interface ItemListener {

    void onItemSelected(Widget item);
    void onItemDeselected(Widget item);
}
