package unnamed;

import java.util.Vector;

public class MessageEntry extends Sticker {
  public final long timestamp;
  public final boolean outgoing;

  protected ItemLines[] items;
  private boolean expanded;
  private Long key;
  public final int kind;
  public String text;
  public final Long mediaId;
  public final float scale;

  public MessageEntry(User item, long timestamp, boolean outgoing, boolean expanded, int kind, Object data) {
    super(item);

    this.timestamp = timestamp;
    this.outgoing = outgoing;
    this.kind = kind;
    String pattern;
    Vector tokens;

    float scale = 1;

    switch (kind) {
    case 0:
      mediaId = null;
      pattern = (String) data;
      tokens = RichText.tokenize(pattern, (byte) 1);
      break;
    case 1:
    case 2:
      {
      mediaId = null;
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
            outgoing ? 377 : 487);
        Config.appendAll(tokens, RichText.tokenize(" ".concat(gift), (byte) 0));
        Enumeration2 model = ((DataList) data).getModel();
        mediaId = (Long) model.next();
        text = (String) model.next();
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
          outgoing ? 489 : 488);
      tokens = RichText.tokenize(gift, (byte) 2);
      mediaId = id;
      break;
      }
    case 5:
      {
      Enumeration2 model = ((DataList) data).getModel();
      Long[] dimensions = (Long[]) model.next();
      mediaId = ((Boolean) model.next()).booleanValue() ? dimensions[0] : null;
      float width = dimensions[1].floatValue();
      scale = dimensions[2].floatValue() / width;
      String description = MainController.getInstance().getString(outgoing ? 502 : 501);
      tokens = RichText.tokenize(description, (byte) 2);
      break;
      }
    default:
      tokens = new Vector();
      mediaId = null;
      break;
    }
    tokens.addElement("\n");
    tokens.addElement(MessageFormatter.formatDateTime(timestamp));

    this.scale = scale;
    this.items = new ItemLines[] {
      new ItemLines(Config.toArray(tokens)), };
    setExpanded(expanded);
  }

  public MessageEntry(User model) {
    this(model, 0L, false);
  }

  protected MessageEntry(User model, long timestamp, boolean outgoing)
  {
    super(model);

    this.timestamp = timestamp;
    this.outgoing = outgoing;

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

  public final void setExpanded(boolean expanded) {
    this.expanded = expanded;
    priority = 0;

    Font2 font = expanded ?
        FontManager.getSystemFont(0) :
        FontManager.getSystemFont(2);

    for (int i = 0; i < items.length; i++) {
      items[i].setFont(font);
    }
  }
  public final boolean isExpanded() {
    return expanded;
  }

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

    if (img == null) {
      img = IconRegistry.getIcon(39);
    }

    return img;
  }

  public byte getKind() {
    if (kind == 5 && mediaId == null) {
      return 0;
    } else {
      return (byte) kind;
    }
  }

  public MediaEntry createEntry(byte kind) {
    if (!outgoing) {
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

  public static MediaEntry[][] getStyleTable() {
    boolean support = Config.getBoolean("photo-message.enabled", true);
    boolean allowSave = support
      && Config.getBoolean("photo-message.saving.enabled", true);

    Vector m = new Vector();
    m.addElement(UserActionHandler.sendMessage);
    m.addElement(UserActionHandler.sendSticker);
    m.addElement(UserActionHandler.sendGift);
    m.addElement(UserActionHandler.voteFor);
    m.addElement(UserActionHandler.voteAgainst);
    if (support) {
      m.addElement(UserActionHandler.sendPhoto);
    }

    MediaEntry[] defaultTable = Category.toArray(m);

    Vector photoActions = new Vector();
    photoActions.addElement(UserActionHandler.zoomIn);
    if (allowSave) {
      photoActions.addElement(UserActionHandler.savePhoto);
    }
    photoActions.addElement(UserActionHandler.sendGift);
    photoActions.addElement(UserActionHandler.voteFor);
    photoActions.addElement(UserActionHandler.voteAgainst);
    photoActions.addElement(UserActionHandler.sendSticker);
    if (support) {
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
