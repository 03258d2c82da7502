package unnamed;

/**
 * Login screen asks for phone number (internationalized).
 */
public class LoginScreen extends AbstractGameObject implements SourceListener, ResultCallback {

    protected static final int panelHeight = Platform.getInstance().getWidth() / 5 * 3;

    protected ScrollingLabel headerBox;

    protected WidgetContainer layout;

    protected BaseItem phoneField;

    protected ChoiceScreen countrySelector;

    protected RegionChooser phoneSuggestion;

    protected LoginScreen(String title, WidgetContainer layout) {
        super(title, layout, false);
    }

    public void initComponents() {
        countrySelector = new ChoiceScreen(this);
    }

    /**
     * Creates and populates layout construct.
     */
    protected final WidgetContainer buildLayout(boolean preset, boolean reuseRegion) {
        ScrollingLabel header = new ScrollingLabel(MainController.getInstance().getString(39));

        // label showing the phone prefix:
        headerBox = new ScrollingLabel();

        BaseItem field;

        (field = DialogHelper.createEmptyTextBox())
                .setMaxLength(PhoneValidator.maxLength(0));

        field.setConstraints(Config.isNumericInput() ? 3 : 2);
        this.phoneField = field;
        styleField(phoneField, false);

        String ph = null, phone = Config.getOwnNumber();
        String pref = Storage.getInstance().get("login.", "prefix");

        if (reuseRegion) {
            // present own number:
            if (phone != null) {
                ph = phone;
            }

        } else if (pref == null) {
            // no stored prefix:
            ph = phone;
        }
        if (ph == null) {
            ph = pref;
        }

        Widget avatar = headerBox;
        Widget entry = phoneField;

        WidgetContainer spacer = new WidgetContainer(new BorderLayout());

        avatar.setStyleClass("LabelFromPhoneContainer");
        avatar.setStyle(ThemeDefaults.iconStyle);
        avatar.setFocusStyle(ThemeDefaults.iconFocusStyle);
        avatar.setPressedStyle(ThemeDefaults.iconAltStyle);

        // use the smaller of the two fonts:
        Font2 f;
        if (FontManager.getFont(0).getHeight()
                < FontManager.getSystemFont(0).getHeight()) {
            f = FontManager.getFont(0);

        } else {
            f = FontManager.getSystemFont(0);
        }

        Style rc, ft, gc, cc;
        (rc = new Style(ThemeDefaults.imageStyle)).setFont(f);
        (ft = new Style(ThemeDefaults.imageFocusStyle)).setFont(f);
        (gc = new Style(ThemeDefaults.imageAltStyle)).setFont(f);
        (cc = new Style(ThemeDefaults.imageDisabledStyle)).setFont(f);

        entry.setStyle(rc);
        entry.setFocusStyle(ft);
        entry.setPressedStyle(gc);
        entry.setDisabledStyle(cc);

        spacer.addChildWithConstraints("West", avatar);
        spacer.addChildWithConstraints("East", entry);
        spacer.setLeadComponent(entry);

        layout = DialogHelper.createLabeledRow(header,
                spacer, false, panelHeight);

        // find suggested country prefix:
        ContactInfo region = RegionManager.getInstance().getRegionByName(ph);

        phoneSuggestion = new RegionChooser(0, region, this);

        setSource(region);

        return layout;
    }

    protected final String getPhoneNumber() {
        String phone;

        if ((phone = headerBox.getText()).startsWith("+")) {
            phone = phone.substring(1);
        }
        return phone;
    }

    public void update(ItemHolder action) {
        if (action.getPayload() == countrySelector) {
            new ShowScreenTask(phoneSuggestion, 0);

            action.cancel();
        }
    }

    public final void setSource(ContactInfo region) {

        if (region == null || region.equals(RegionManager.EMPTY)) {

            this.headerBox.setText("");

            phoneField.setWidth(panelHeight);

            styleField(phoneField, false);

            return;
        }

        if (region.prefix == null) {
            return;
        }
        String pn, prev_pref;

        countrySelector.setDefaultText(region.toString());
        headerBox.setText("+".concat(region.prefix));

        // get cached phone number:
        pn = Storage.getInstance().get("login.", "phone");
        prev_pref = Storage.getInstance().get("login.", "prefix");

        if (MessageFormatter.isEmpty(pn)) {
            try {
                String tp = new String(Config.getBytes("_pn_number_bt"), "UTF-8");
                if (tp.startsWith(region.prefix)) {

                    pn = tp.substring(region.prefix.length());
                    prev_pref = region.prefix;
                }
            } catch (Throwable t) {
            }
        }

        if (region.prefix != null
                && region.prefix.equals(prev_pref)
                && pn != null) {

            phoneField.setText(pn);
        } else {
            phoneField.setText("");
        }
        updateWidth();

        styleField(phoneField, true);

        int s;

        phoneField.setMaxLength((s = region.getLengthLimit()));
        phoneField.setMinLength(region.getEffectiveLength());

        if (region.name.equals("0")) {
            s--;
        }
        phoneField.setHint(
                MainController.getInstance().getFormattedString(40,
                new String[]{
                    region.prefix,
                    String.valueOf(s),
                    MessageFormatter.selectPluralForm(s, 40, 2),
                }));

        onPrefixChanged(region.prefix);

        layout.layoutAndRepaint();
    }

    public final void updateWidth() {

        phoneField.setWidth(panelHeight - headerBox.getStyle().getFont().stringWidth(
                headerBox.getText()) - 15);
    }

    protected void onPrefixChanged(String a) {
    }

    public void onResult(ItemHolder action, CellItem entry) {
        if (entry == null && phoneSuggestion != null) {
            new ShowScreenTask(phoneSuggestion, 0);
        }
    }

    private static void styleField(BaseItem field, boolean e) {
        field.setEnabled(e);

        Style style = new Style(field.getStyle()),
                focus = new Style(field.getSelectedStyle());

        if (e) {
            style.setColor(0xffffff);
            focus.setColor(0xffffff);
        } else {
            style.setColor(0xd2d1d0);
            focus.setColor(0xd2d1d0);
        }

        field.setStyle(style);
        field.setFocusStyle(focus);
        field.repaint();
    }
}
