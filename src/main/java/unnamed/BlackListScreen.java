package unnamed;

public final class BlackListScreen extends ServiceCall implements EventSink2 {
  private static Class entryClass;

  public BlackListScreen() {
    super("BlackList");
  }

  public final void initialize() {
    super.initialize();
    styles.register(entryClass == null ? (entryClass = loadClass("t")) : entryClass,
        t.getStyleTable());
  }

  protected final EventSink2 createResource() {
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
    if (eventId == 21) {
      Message message = (Message) object;
      int records = queue.size();
      for (int i = 0; i < records; i++) {
        Object entry;
        if ((entry = queue.get(i)) instanceof Sticker && message.equals(((Sticker) entry).item)) {
          queue.remove(entry);
          if (queue.size() == 0) {
            close();
            break;
          } else {
            list.refresh();
            break;
          }
        }
      }
    } else if (eventId == 20) {
      queue.dispatch(eventId, object);
    }
  }

  protected final int getSlot() {
    return 362;
  }

  protected final Object convertItem(KeyList en) {
    Message item = RecordConverter.readItem(en);
    Message cachedItem = Services.getInstance().cacheUser(item);
    return new t(cachedItem);
  }

  protected final int getRequestCode() {
    return 78;
  }

  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
