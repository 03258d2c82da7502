package unnamed;

import java.util.Vector;

/**
 * A chat entry whose kind picks its content: 0 text, 1 and 2 votes, 3 and 4 media with an id, 5 a
 * photo; other kinds show only the time.
 */
public class MessageEntry extends Sticker {
  public final long timestamp;
  public final boolean incoming;

  protected ItemLines[] items;
  private boolean read;
  private Long key;
  public final int kind;
  public String text;
  public final Long mediaId;
  public final float scale;

  /**
   * The type of data depends on kind: 0 a String, 3 a DataList of Long id and String text, 4 a
   * Long, 5 a DataList of Long[] and Boolean.
   */
  public MessageEntry(User user, long timestamp, boolean incoming, boolean read, int kind, Object data) {
    super(user);

    this.timestamp = timestamp;
    this.incoming = incoming;
    this.kind = kind;
    String message;
    Vector tokens;

    float scale = 1;

    switch (kind) {
    case 0:
      mediaId = null;
      message = (String) data;
      tokens = RichText.tokenize(message, (byte) 1);
      break;
    case 1:
    case 2:
      {
      mediaId = null;
      // Kind 1 is the up vote, kind 2 the down vote.
      boolean up = kind == 1;
      String voteText = up ? "*thup*" : "*thdown*";
      tokens = RichText.tokenize(voteText, (byte) 2);
      String gift = MainController.getInstance().getString(up ? 375 : 376);
      Config.appendAll(tokens, RichText.tokenize(" ".concat(gift), (byte) 0));
      break;
      }
    case 3:
      {
        tokens = RichText.tokenize("*gift*", (byte) 2);
        String gift = MainController.getInstance().getString(
            incoming ? 377 : 487);
        Config.appendAll(tokens, RichText.tokenize(" ".concat(gift), (byte) 0));
        Enumeration2 model = ((DataList) data).iterator();
        mediaId = (Long) model.next();
        text = (String) model.next();
        // The optional text goes on its own line below the caption.
        if (!MessageFormatter.isBlank(text)) {
          tokens.addElement("\n");
          Config.appendAll(tokens, RichText.tokenize(text, (byte) 1));
        }
        break;
      }
    case 4:
      {
      Long id = (Long) data;
      String gift = MainController.getInstance().getString(
          incoming ? 489 : 488);
      tokens = RichText.tokenize(gift, (byte) 2);
      mediaId = id;
      break;
      }
    case 5:
      {
      Enumeration2 model = ((DataList) data).iterator();
      Long[] dimensions = (Long[]) model.next();
      // Without the flag mediaId stays null and getKind then reports 0.
      mediaId = ((Boolean) model.next()).booleanValue() ? dimensions[0] : null;
      float width = dimensions[1].floatValue();
      // Scale is the third value over the second, so 240 over 320 gives 0.75; a zero second value
      // yields a non-finite float rather than an exception.
      scale = dimensions[2].floatValue() / width;
      String description = MainController.getInstance().getString(incoming ? 502 : 501);
      tokens = RichText.tokenize(description, (byte) 2);
      break;
      }
    default:
      tokens = new Vector();
      mediaId = null;
      break;
    }
    // Every entry ends with a line holding the formatted timestamp.
    tokens.addElement("\n");
    tokens.addElement(MessageFormatter.formatDateTime(timestamp));

    this.scale = scale;
    this.items = new ItemLines[] {
      new ItemLines(Config.toArray(tokens)), };
    // Must come last, since it sets the font on items built just above.
    setRead(read);
  }

  public MessageEntry(User user) {
    this(user, 0L, false);
  }

  /**
   * Leaves items null, so setRead and getChildren need a subclass to assign items first; scale is
   * 0 here.
   */
  protected MessageEntry(User user, long timestamp, boolean incoming)
  {
    super(user);

    this.timestamp = timestamp;
    this.incoming = incoming;

    kind = 0;
    mediaId = null;
    scale = 0.0F;
  }

  public final ItemLines[] getChildren() {
    return items;
  }
  public int getDepth() {
    return 0;
  }
  public final void setKey(Long key) {
    this.key = key;
  }
  public final Long getKey() {
    return key;
  }

  /**
   * Also resets priority to 0; read entries use system font 0, unread ones font 2.
   */
  public final void setRead(boolean read) {
    this.read = read;
    priority = 0;

    Font2 font = read ?
        FontManager.getSystemFont(0) :
        FontManager.getSystemFont(2);

    for (int i = 0; i < items.length; i++) {
      items[i].setFont(font);
    }
  }
  public final boolean isRead() {
    return read;
  }

  /**
   * Entries of the same class are equal by key when this one has a key, otherwise only when they
   * are the same object.
   */
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (this == obj) {
      return true;
    } else if (getClass() != obj.getClass()) {
      return false;
    } else if (key != null) {
      return key.equals(((MessageEntry) obj).key);
    } else if (this == obj) {
      return true;
    } else { 
      return false;
    }
  }

  public final Image2 createIcon() {
    Image2 img;
    switch (kind) {
    case 3:
      img = DataManager.getInstance().getPhoto((byte) 9, mediaId);
      // An image 2 pixels wide or narrower counts as missing and the second photo type is tried.
      if (img == null || img.getWidth() <= 2) {
        img = DataManager.getInstance().getPhoto((byte) 0, mediaId);
      }
      break;
    case 4:
      img = DataManager.getInstance().getPhoto((byte) 3, mediaId);
      if (img == null || img.getWidth() <= 2) {
        img = DataManager.getInstance().getPhoto((byte) 2, mediaId);
      }
      break;
    case 5:
      img = mediaId != null ?
        DataManager.getInstance().getPhoto((byte) 7, mediaId)
        : IconRegistry.getIcon(59);
      break;
    default:
      return super.createIcon();
    }

    // Any media kind that found no image falls back to icon 39.
    if (img == null) {
      img = IconRegistry.getIcon(39);
    }

    return img;
  }

  /**
   * A kind-5 entry without media reports 0, so it gets the text action set and not the photo one.
   */
  public byte getKind() {
    if (kind == 5 && mediaId == null) {
      return 0;
    } else {
      return (byte) kind;
    }
  }

  /**
   * The parameter shadows the field; outgoing entries always default to sendMessage.
   */
  public MediaEntry getDefaultAction(byte kind) {
    if (!incoming) {
      return UserActionHandler.sendMessage;
    }
    switch (kind) {
    case 4:
      return UserActionHandler.sendSticker;
    case 5:
      return UserActionHandler.zoomIn;
    default:
      return UserActionHandler.sendMessage;
    }
  }

  /**
   * Indexed by getKind: kinds 0 to 4 share one action list and 5 gets the photo list; both flags
   * default to true.
   */
  public static MediaEntry[][] getStyleTable() {
    boolean photoEnabled = Config.getBoolean("photo-message.enabled", true);
    boolean allowSave = photoEnabled
      && Config.getBoolean("photo-message.saving.enabled", true);

    Vector actions = new Vector();
    actions.addElement(UserActionHandler.sendMessage);
    actions.addElement(UserActionHandler.sendSticker);
    actions.addElement(UserActionHandler.sendGift);
    actions.addElement(UserActionHandler.voteFor);
    actions.addElement(UserActionHandler.voteAgainst);
    if (photoEnabled) {
      actions.addElement(UserActionHandler.sendPhoto);
    }

    MediaEntry[] defaultTable = Category.toArray(actions);

    Vector photoActions = new Vector();
    photoActions.addElement(UserActionHandler.zoomIn);
    if (allowSave) {
      photoActions.addElement(UserActionHandler.savePhoto);
    }
    photoActions.addElement(UserActionHandler.sendGift);
    photoActions.addElement(UserActionHandler.voteFor);
    photoActions.addElement(UserActionHandler.voteAgainst);
    photoActions.addElement(UserActionHandler.sendSticker);
    if (photoEnabled) {
      photoActions.addElement(UserActionHandler.sendPhoto);
    }
    photoActions.addElement(UserActionHandler.sendMessage);

    return new MediaEntry[][] {
        defaultTable,
        defaultTable,
        defaultTable,
        defaultTable,
        defaultTable,
        Category.toArray(photoActions),
    };
  }
}
