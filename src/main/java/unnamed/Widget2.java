/*
 * Wraps a platform drawing target and the platform canvas's renderer, shifting every drawing
 * coordinate by an accumulated translation and keeping the current colour and font. Clip queries
 * subtract the same offset, so clips read and written here stay in translated coordinates. Text
 * goes either to the renderer with a native font or, for a TextPainter font, to the font's own
 * drawChars with this object. Static readers unpack positional DataList records into model objects
 * and cache users in the DataManager singleton, and two helpers query the current view and vibrate
 * the device.
 */
package unnamed;

public final class Widget2 {
    private Font2 font;
    private BaseCanvas renderer;
    private Object target;
    private int color;
    private int offsetX;
    private int offsetY;

    private Widget2() {
    }

    /**
     * The renderer is fetched once here; setTarget later changes only the drawing target.
     */
    Widget2(Object target) {
        this.font = Font2.getDefault();
        this.target = target;
        this.renderer = Platform.getInstance().getCanvas();
    }

    public final void setTarget(Object target) {
        this.target = target;
    }

    /**
     * Offsets accumulate across calls, so a caller that translates must translate back by the
     * negated amounts to restore the origin.
     */
    public final void translate(int dx, int dy) {
        this.offsetX += dx;
        this.offsetY += dy;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        // Only the low 24 bits are kept, dropping any alpha byte: 0x80FF0000 is stored as
        // 0xFF0000.
        this.color = 0xffffff & color;
        this.renderer.setColor(this.target, this.color);
    }

    public final Font2 getFont() {
        return this.font;
    }

    public final void setFont(Font2 font) {
        this.font = font;
        // A TextPainter font draws its own glyphs in drawString, so only other fonts are passed to
        // the renderer.
        if (!(font instanceof TextPainter)) {
            this.renderer.setNativeFont(this.target, font.getNativeFont());
        }

    }

    public final int getClipX() {
        // The renderer reports the clip in target coordinates; subtracting the offset puts it in
        // the translated space that setClip adds the offset back to, so getClip followed by
        // setClip restores the same clip.
        return this.renderer.getClipLeft(this.target) - this.offsetX;
    }

    public final int[] getClip() {
        return new int[]{this.getClipX(), this.getClipY(), this.getClipWidth(), this.getClipHeight()};
    }

    public final void setClip(int[] clip) {
        this.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public final int getClipY() {
        return this.renderer.getClipTop(this.target) - this.offsetY;
    }

    public final int getClipWidth() {
        return this.renderer.getClipWidth(this.target);
    }

    public final int getClipHeight() {
        return this.renderer.getClipHeight(this.target);
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.renderer.fillRect(this.target, this.offsetX + x, this.offsetY + y, width, height);
    }

    public final void setClip(int x, int y, int width, int height) {
        this.renderer.setClip(this.target, this.offsetX + x, this.offsetY + y, width, height);
    }

    /** Narrows the clip to its intersection with the rectangle. */
    public final void clipRect(int x, int y, int width, int height) {
        // Example: clip (0, 0, 100, 100) and rectangle (50, 80, 100, 50) give left 50, top 80,
        // right 100 and bottom 100, so the new clip is (50, 80, 50, 20); a rectangle that does not
        // overlap the clip yields zero width or height.
        int[] clip = this.getClip();
        int left = Math.max(x, clip[0]);
        int top = Math.max(y, clip[1]);
        int right = Math.min(x + width, clip[0] + clip[2]);
        int bottom = Math.min(y + height, clip[1] + clip[3]);
        this.setClip(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.renderer.drawLine(this.target, this.offsetX + x1, this.offsetY + y1, this.offsetX + x2, this.offsetY + y2);
    }

    public final void drawOval(int x, int y, int width, int height) {
        // Passes the shifted bounding box to the renderer's drawArc call.
        this.renderer.drawArc(this.target, this.offsetX + x, this.offsetY + y, width, height);
    }

    public final void drawRect(int x, int y, int width, int height) {
        this.renderer.drawRect(this.target, this.offsetX + x, this.offsetY + y, width, height);
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.renderer.fillRoundRect(this.target, this.offsetX + x, this.offsetY + y, width, height, arcWidth, arcHeight);
    }

    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.renderer.drawRoundRect(this.target, this.offsetX + x, this.offsetY + y, width, height, arcWidth, arcHeight);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        this.renderer.fillPolygon(this.target, this.offsetX + x1, this.offsetY + y1, this.offsetX + x2, this.offsetY + y2, this.offsetX + x3, this.offsetY + y3);
    }

    public final void fillRadialGradient(int startColor, int endColor, int x, int y, int width, int height) {
        this.renderer.fillRadialGradient(this.target, startColor, endColor, x + this.offsetX, y + this.offsetY, width, height);
    }

    public final void drawRgb(int[] pixels, int x, int y, int width, int height, boolean processAlpha) {
        this.renderer.drawRGB(this.target, pixels, 0, x + this.offsetX, y + this.offsetY, width, height, processAlpha);
    }

    public final void fillLinearGradient(int startColor, int endColor, int x, int y, int width, int height, boolean horizontal) {
        this.renderer.fillLinearGradient(this.target, startColor, endColor, x + this.offsetX, y + this.offsetY, width, height, horizontal);
    }

    public final void fillRect(int x, int y, int width, int height, byte transparency) {
        // A transparency of 0 draws nothing; any other value passes the shifted rectangle to the
        // renderer's drawOval call, and the exact value is not used.
        if (transparency != 0) {
            this.renderer.drawOval(this.target, x + this.offsetX, y + this.offsetY, width, height);
        }

    }

    /**
     * Reads four values in order: a Long array, a String array, a Boolean passed to setMale and a
     * Boolean array whose first entry sets the deleted flag. The text count picks the layout: with
     * exactly two texts, numbers[2] is the age and texts[1] the bio; otherwise numbers[2] to
     * numbers[4] form the birth date the age is computed from, and texts[1] to texts[5] are first
     * name, last name, bio, city and region.
     */
    public static User readUser(DataList list) {
        Enumeration2 values = list.iterator();
        Long[] numbers = (Long[]) values.next();
        String[] texts = (String[]) values.next();
        Boolean active = (Boolean) values.next();
        Boolean[] flags = (Boolean[]) values.next();
        User user = new User(numbers[0]);
        user.setPhotoId(numbers[1]);
        user.setName(texts[0]);
        user.setMale(active);
        user.setDeleted(flags[0]);
        if (texts.length == 2) {
            user.setAge((int) numbers[2].longValue());
            user.setBio(texts[1]);
        } else {
            int[] rgb = new int[]{(int) numbers[2].longValue(), (int) numbers[3].longValue(), (int) numbers[4].longValue()};
            user.setBirthDate(rgb);
            user.setAge(Config.ageOf(rgb));
            user.setFirstName(texts[1]);
            user.setLastName(texts[2]);
            user.setBio(texts[3]);
            user.setCity(texts[4]);
            user.setRegion(texts[5]);
        }

        return user;
    }

    /**
     * The numbers hold key, user id, server time and kind; the user is fetched by id from the
     * DataManager rather than read from the record. The two flags go to MessageEntry with flags[1]
     * ahead of flags[0].
     */
    public static MessageEntry readRequest(DataList list) {
        Enumeration2 values = list.iterator();
        Long[] numbers = (Long[]) values.next();
        Long key = numbers[0];
        Long userId = numbers[1];
        long time = Config.toTime(numbers[2].longValue());
        int kind = (int) numbers[3].longValue();
        Boolean[] flags = (Boolean[]) values.next();
        boolean firstFlag = flags[0];
        boolean secondFlag = flags[1];
        Object payload = values.next();
        User user = DataManager.getInstance().getUser(userId);
        MessageEntry item = new MessageEntry(user, time, secondFlag, firstFlag, kind, payload);
        item.setKey(key);
        return item;
    }

    public static FriendshipItem readFriendship(DataList list) {
        Object[] values = list.getValues();
        Long[] numbers = (Long[]) values[0];
        Long key = numbers[0];
        int kind = (int) numbers[1].longValue();
        long time = Config.toTime(numbers[2].longValue());
        User user = readUser((DataList) values[1]);
        user = DataManager.getInstance().cacheUser(user);
        boolean expanded = (Boolean) values[2];
        FriendshipItem item = new FriendshipItem(user, time, kind);
        // Kind 4 items are always marked read, and other kinds take the third value. A kind 4 item
        // whose third value is false also sends request 112 with the key and 1, and a failure
        // there is ignored so the item is still returned.
        item.setRead(item.friendshipKind == 4 ? true : expanded);
        item.setKey(key);
        if (!expanded && item.friendshipKind == 4) {
            try {
                MainController.getInstance().network.sendRequest(new Long(112L), new Object[]{key, new Long(1L)});
            } catch (Exception e) {
            }
        }

        return item;
    }

    // The first entry holds kind, user id and time; the second the kind-specific body.
    public static MessageItem2 readMessage(DataList list, boolean apply) {
        DataManager manager = DataManager.getInstance();
        MessageItem2 message = null;
        Enumeration2 values = list.iterator();
        int kind = 0;
        Long userId = null;
        long time = -1L;
        // index counts entries so the first is read as the header and the second as the body;
        // later entries are skipped, and a list with fewer than two entries returns null.
        int index = 0;

        while (values.hasNext()) {
            Object value = values.next();
            switch (index) {
                case 0: {
                    Long[] numbers = (Long[]) value;
                    kind = (int) numbers[0].longValue();
                    userId = numbers[1];
                    time = numbers[2];
                    break;
                }
                case 1: {
                    DataList body = (DataList) value;
                    switch (kind) {
                        case 1: {
                            // Kind 1 parses a user from the body's first nested record, and its
                            // text is string 235 formatted with the name of the user named in the
                            // header, with a space in front.
                            User user = manager.cacheUser(readUser((DataList) body.getValues()[0]));
                            String name = DataManager.getInstance().getUser(userId).getName();
                            String text = " ".concat(MainController.getInstance().getFormattedString(235, new String[]{name}));
                            message = new MessageItem2(user, kind, text, time);
                            break;
                        }
                        case 2: {
                            String text = (String) body.getValues()[0];
                            User user = DataManager.getInstance().getUser(userId);
                            // With apply set, the user is added to the current user's members and
                            // event 18 fires before the message is built, and the new bio is
                            // stored afterwards; without apply only the message is built.
                            if (apply) {
                                DataManager.getInstance().getCurrentUser().ensureMember(user.userId);
                                DataManager.getInstance().notifyListener(18, user);
                            }
                            message = new MessageItem2(user, kind, text, time);
                            if (apply) {
                                DataManager.getInstance().getUser(userId).setBio(text);
                            }
                            break;
                        }
                        case 4: {
                            Long serverId = (Long) body.getValues()[0];
                            User user = DataManager.getInstance().getUser(userId);
                            if (apply) {
                                user.setPhotoId(serverId);
                                DataManager.getInstance().getCurrentUser().ensureMember(user.userId);
                                DataManager.getInstance().notifyListener(18, user);
                            }
                            // Kind 4 text is string 234 with its argument chosen for this user by
                            // MessageFormatter.
                            String text = MessageFormatter.substituteArgs(MainController.getInstance().getString(234), new String[]{MessageFormatter.selectChoice(user, 234, 0)});
                            message = new MessageItem2(user, kind, text, time);
                            break;
                        }
                        default: {
                            User user = DataManager.getInstance().getUser(userId);
                            // Any other kind keeps the header's user and time and gets empty text.
                            message = new MessageItem2(user, kind, "", time);
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            ++index;
        }

        return message;
    }

    public static TimeScreen readTimedEvent(DataList list) {
        Enumeration2 values = list.iterator();
        User user = readUser((DataList) values.next());
        user = DataManager.getInstance().cacheUser(user);
        // The second value is a raw Long time, converted through Config.toTime.
        long time = (Long) values.next();
        return new TimeScreen(user, Config.toTime(time));
    }

    public static LayoutItem readComment(DataList list) {
        User user = null;
        String text = null;
        Long id = null;
        Enumeration2 values = list.iterator();
        int index = 0;

        while (values.hasNext()) {
            Object value = values.next();
            // Position 0 is a user record, 1 the text and 2 a Long array whose element 1 is the
            // id; a missing position leaves its field null in the returned item.
            switch (index++) {
                case 0:
                    user = DataManager.getInstance().cacheUser(readUser((DataList) value));
                    break;
                case 1:
                    text = (String) value;
                    break;
                case 2:
                    id = ((Long[]) value)[1];
                    break;
                default:
                    break;
            }
        }

        return new LayoutItem(id, user, text);
    }

    public static StatusPanel readSlot(DataList list, StatusPanel panel) {
        String firstText = null;
        String secondText = null;
        String thirdText = null;
        Long startTime = null;
        Long endTime = null;
        Long timestamp = null;
        Long rawTime = null;
        Long groupId = null;
        Enumeration2 values = list.iterator();
        int index = 0;
        User owner = null;

        while (values.hasNext()) {
            Object value = values.next();
            switch (index) {
                case 0: {
                    String[] texts = (String[]) value;
                    firstText = texts[0];
                    // Second and third texts are read only when there are at least three and stay
                    // null otherwise.
                    if (texts.length >= 3) {
                        secondText = texts[1];
                        thirdText = texts[2];
                    }
                    break;
                }
                case 1: {
                    Long[] numbers = (Long[]) value;
                    startTime = numbers[0];
                    endTime = numbers[1];
                    timestamp = numbers[2];
                    rawTime = numbers[3];
                    break;
                }
                case 2:
                    // either a plain group id or a nested user record
                    if (value instanceof Long) {
                        groupId = (Long) value;
                        break;
                    }
                    owner = readUser((DataList) value);
                    break;
                default:
                    break;
            }
            ++index;
        }

        // An existing panel's source is updated in place; a new source is built only when there is
        // none, and that path needs rawTime from position 1.
        SyncSource source = null;
        if (panel != null) {
            source = panel.source;
        }

        if (source == null) {
            source = new SyncSource(firstText, secondText, thirdText, Config.toTime(rawTime.longValue()));
        }

        source.startTime = startTime;
        source.endTime = endTime;
        if (owner != null) {
            // The owner's meeting count comes from the second number of position 1.
            owner.setMeetingCount((int) endTime.longValue());
        }

        // Both groupId and owner are overwritten on every call, so a record carrying a group id
        // clears any earlier owner, and one carrying a user clears the group id.
        source.groupId = groupId;
        source.owner = owner;
        if (panel == null) {
            panel = new StatusPanel(source, false);
        }

        panel.timestamp = timestamp;
        if (owner != null) {
            panel.setOwner(DataManager.getInstance().cacheUser(owner));
        }

        DataManager.getInstance().cacheDevice(source);
        return panel;
    }

    public static DialogEntry readMembership(DataList list) {
        Enumeration2 values = list.iterator();
        Long[] numbers = (Long[]) values.next();
        if (!values.hasNext()) {
            // A record with only the number pair yields the short entry; otherwise a user record,
            // a text and a time must all follow.
            return new DialogEntry(numbers[0], numbers[1]);
        } else {
            User user = readUser((DataList) values.next());
            user = DataManager.getInstance().cacheUser(user);
            String text = (String) values.next();
            long time = (Long) values.next();
            return new DialogEntry(numbers[0], numbers[1], user, text, time);
        }
    }

    public static ItemSpec readProfile(DataList list) {
        Enumeration2 values = list.iterator();
        Long id = (Long) values.next();
        String[] texts = (String[]) values.next();
        // Expects an id, then at least three texts.
        return new ItemSpec(id, texts[0], texts[1], texts[2]);
    }

    public final void drawText(String text, int x, int y) {
        this.drawString(text, x, y, false);
    }

    public final void drawString(String text, int x, int y, boolean underline) {
        // Native fonts draw at the shifted position, while a TextPainter gets this object and the
        // unshifted coordinates.
        if (!(this.font instanceof TextPainter)) {
            this.renderer.drawString(this.target, text, x + this.offsetX, y + this.offsetY);
        } else {
            char[] chars = text.toCharArray();
            this.font.drawChars(this, chars, 0, chars.length, x, y);
        }

        if (underline) {
            // The underline runs along the font's last pixel row under the text: with y 20 and
            // font height 12 it is drawn at y 31, as wide as the string.
            this.drawLine(x, y + this.font.getHeight() - 1, x + this.font.getStringWidth(text), y + this.font.getHeight() - 1);
        }

    }

    public final void paintIcon(Image2 icon, int x, int y) {
        icon.paint(this, this.target, x, y);
    }

    final void drawNativeImage(Object image, int x, int y, int anchor) {
        // An anchor of 0 selects the renderer call that takes no anchor argument.
        if (anchor != 0) {
            this.renderer.drawImage(this.target, image, x + this.offsetX, y + this.offsetY, anchor);
        } else {
            this.renderer.drawImage(this.target, image, x + this.offsetX, y + this.offsetY);
        }

    }

    final void drawImage(Object image, int x, int y) {
        this.renderer.paintImage(this.target, image, x + this.offsetX, y + this.offsetY);
    }

    public final void brighten(int amount) {
        int rgb = this.color;
        // Each channel is raised by amount and capped at 255: colour 0x10F0FF brightened by 32
        // becomes 0x30FFFF.
        int red = Math.min(255, (rgb >> 16 & 255) + amount);
        int green = Math.min(255, (rgb >> 8 & 255) + amount);
        int blue = Math.min(255, (rgb & 255) + amount);
        this.setColor(red << 16 & 0xff0000 | green << 8 & 0xff00 | blue & 0xff);
    }

    public final void darken(int amount) {
        int rgb = this.color;
        // Each channel is lowered by amount and held at no less than 0 before setColor stores the
        // result.
        int red = Math.max(0, (rgb >> 16 & 255) - amount);
        int green = Math.max(0, (rgb >> 8 & 255) - amount);
        int blue = Math.max(0, (rgb & 255) - amount);
        this.setColor(red << 16 & 0xff0000 | green << 8 & 0xff00 | blue & 0xff);
    }

    /** True when the screen point (x, y) lies over the command bar of the current view. */
    public static boolean isOverCommandBar(int x, int y) {
        ScreenManager view = MainController.getInstance().view;
        // False when there is no current view or that view has no command bar.
        return view != null && view.getCommandBar() != null && view.getCommandBar().containsPoint(x, y);
    }

    /** Buzzes the device briefly (a wrong input). */
    public static void vibrate() {
        try {
            // Asks the MIDP Display of the controller's MIDlet to vibrate for 300 ms; any
            // Throwable is swallowed, so callers never see a failure.
            javax.microedition.lcdui.Display.getDisplay(MainController.getInstance().midlet).vibrate(300);
        } catch (Throwable ignore) {
        }
    }
}
