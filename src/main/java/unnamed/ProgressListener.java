package unnamed;

/**
 * Notified when the selected index of a list or a group moves.
 */
public interface ProgressListener {

    void selectionChanged(int oldSelected, int newSelected);
}
