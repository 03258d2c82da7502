/*
 * Shows the list of blocked users, building one BlockedUserItem per record that the ServiceCall
 * base fetches with request code 78. It keeps the list in step with the two events it subscribes
 * to.
 */
package unnamed;

public final class BlackListScreen extends ServiceCall implements EventSink2 {

  public BlackListScreen() {
    super("BlackList");
  }

  public final void initialize() {
    super.initialize();
    menu.load(BlockedUserItem.class,
        BlockedUserItem.getStyleTable());
  }

  protected final EventSink2 createEventSink() {
    return this;
  }

  protected final int[] createEventIds() {
    return new int[] {
      21,
      20,
    };
  }

  public final void dispatchEvent(int eventId, int slot, int entityId, Object object) {
  }

  public final void dispatchMessage(int eventId, Object object) {
    // Event 21 carries a User. The first Sticker entry whose item equals that user is removed,
    // then either the empty pane is shown or the list is laid out again. The loop stops after that
    // one removal, so later duplicates of the same user stay.
    if (eventId == 21) {
      User user = (User) object;
      int records = selectionModel.size();
      for (int i = 0; i < records; i++) {
        Object entry;
        if ((entry = selectionModel.get(i)) instanceof Sticker && user.equals(((Sticker) entry).item)) {
          selectionModel.remove(entry);
          if (selectionModel.size() == 0) {
            showEmptyPane();
            break;
          } else {
            itemList.revalidate();
            break;
          }
        }
      }
    } else if (eventId == 20) {
      // Event 20 is handed straight to the selection model.
      selectionModel.dispatchMessage(eventId, object);
    }
  }

  /** The list became empty: shows the empty-list pane (on the event thread). */
  private void showEmptyPane() {
    showOverlayLater();
  }

  protected final int getSlot() {
    return 362;
  }

  protected final Object convertItem(DataList en) {
    // The item wraps whatever DataManager.cacheUser returns for the parsed user, not the parsed
    // object itself.
    User item = Widget2.readUser(en);
    User cachedItem = DataManager.getInstance().cacheUser(item);
    return new BlockedUserItem(cachedItem);
  }

  protected final int getRequestCode() {
    return 78;
  }
}
