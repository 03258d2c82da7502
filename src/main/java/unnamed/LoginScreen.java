package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Login screen asks for phone number (internationalized).
 */
public class LoginScreen extends AbstractGameObject implements SourceListener, ResultCallback {

    protected static final int fieldWidth = Platform.getInstance().getWidth() / 5 * 3;

    protected ScrollingLabel prefixLabel;

    protected WidgetContainer phoneRow;

    protected BaseItem phoneField;

    protected ChoiceScreen countrySelector;

    protected RegionChooser regionChooser;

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
        prefixLabel = new ScrollingLabel();

        BaseItem field;

        (field = DialogHelper.createEmptyTextBox())
                .setMaxLength(PhoneValidator.maxLength(0));

        field.setConstraints(Config.isNumericInput() ? TextField.PHONENUMBER : TextField.NUMERIC);
        this.phoneField = field;
        styleField(phoneField, false);

        String number = null, ownNumber = Config.getOwnNumber();
        String storedPrefix = Storage.getInstance().get("login.", "prefix");

        if (reuseRegion) {
            // present own number:
            if (ownNumber != null) {
                number = ownNumber;
            }

        } else if (storedPrefix == null) {
            // no stored prefix:
            number = ownNumber;
        }
        if (number == null) {
            number = storedPrefix;
        }

        WidgetContainer phoneBox = new WidgetContainer(new BorderLayout());

        prefixLabel.setStyleClass("LabelFromPhoneContainer");
        prefixLabel.setStyle(ThemeDefaults.iconStyle);
        prefixLabel.setFocusStyle(ThemeDefaults.iconFocusStyle);
        prefixLabel.setPressedStyle(ThemeDefaults.iconAltStyle);

        // use the smaller of the two fonts:
        Font2 font;
        if (FontManager.getFont(0).getHeight()
                < FontManager.getSystemFont(0).getHeight()) {
            font = FontManager.getFont(0);

        } else {
            font = FontManager.getSystemFont(0);
        }

        Style style, focusStyle, pressedStyle, disabledStyle;
        (style = new Style(ThemeDefaults.imageStyle)).setFont(font);
        (focusStyle = new Style(ThemeDefaults.imageFocusStyle)).setFont(font);
        (pressedStyle = new Style(ThemeDefaults.imageAltStyle)).setFont(font);
        (disabledStyle = new Style(ThemeDefaults.imageDisabledStyle)).setFont(font);

        phoneField.setStyle(style);
        phoneField.setFocusStyle(focusStyle);
        phoneField.setPressedStyle(pressedStyle);
        phoneField.setDisabledStyle(disabledStyle);

        phoneBox.addChildWithConstraints("West", prefixLabel);
        phoneBox.addChildWithConstraints("East", phoneField);
        phoneBox.setLeadComponent(phoneField);

        phoneRow = DialogHelper.createLabeledRow(header,
                phoneBox, false, fieldWidth);

        // find suggested country prefix:
        ContactInfo region = RegionManager.getInstance().getRegionByPhone(number);

        regionChooser = new RegionChooser(0, region, this);

        setSource(region);

        return phoneRow;
    }

    protected final String getPrefix() {
        String prefix;

        if ((prefix = prefixLabel.getText()).startsWith("+")) {
            prefix = prefix.substring(1);
        }
        return prefix;
    }

    public void update(ItemHolder action) {
        if (action.getPayload() == countrySelector) {
            new ShowScreenTask(regionChooser, 0);

            action.cancel();
        }
    }

    public final void setSource(ContactInfo region) {

        if (region == null || region.equals(RegionManager.EMPTY)) {

            this.prefixLabel.setText("");

            phoneField.setWidth(fieldWidth);

            styleField(phoneField, false);

            return;
        }

        if (region.prefix == null) {
            return;
        }
        String phone, storedPrefix;

        countrySelector.setDefaultText(region.toString());
        prefixLabel.setText("+".concat(region.prefix));

        // get cached phone number:
        phone = Storage.getInstance().get("login.", "phone");
        storedPrefix = Storage.getInstance().get("login.", "prefix");

        if (MessageFormatter.isEmpty(phone)) {
            try {
                String ownNumber = new String(Config.getBytes("_pn_number_bt"), "UTF-8");
                if (ownNumber.startsWith(region.prefix)) {

                    phone = ownNumber.substring(region.prefix.length());
                    storedPrefix = region.prefix;
                }
            } catch (Throwable t) {
            }
        }

        if (region.prefix != null
                && region.prefix.equals(storedPrefix)
                && phone != null) {

            phoneField.setText(phone);
        } else {
            phoneField.setText("");
        }
        updateWidth();

        styleField(phoneField, true);

        int length;

        phoneField.setMaxLength((length = region.getLengthLimit()));
        phoneField.setMinLength(region.getMinLength());

        if (region.name.equals("0")) {
            length--;
        }
        phoneField.setHint(
                MainController.getInstance().getFormattedString(40,
                new String[]{
                    region.prefix,
                    String.valueOf(length),
                    MessageFormatter.selectPluralForm(length, 40, 2),
                }));

        onPrefixChanged(region.prefix);

        phoneRow.layoutAndRepaint();
    }

    public final void updateWidth() {

        phoneField.setWidth(fieldWidth - prefixLabel.getStyle().getFont().stringWidth(
                prefixLabel.getText()) - 15);
    }

    protected void onPrefixChanged(String prefix) {
    }

    public void onResult(ItemHolder action, CellItem entry) {
        if (entry == null && regionChooser != null) {
            new ShowScreenTask(regionChooser, 0);
        }
    }

    private static void styleField(BaseItem field, boolean enabled) {
        field.setEnabled(enabled);

        Style style = new Style(field.getStyle()),
                focus = new Style(field.getSelectedStyle());

        if (enabled) {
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
