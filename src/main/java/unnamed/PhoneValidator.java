/*
 * Checks form input by an integer field type, using parallel tables of minimum lengths, maximum
 * lengths and error codes indexed by that type. A failed check re-attaches a container when one is
 * given and shows a dialog with the localized message for the error code and a single no-op
 * action. The short-password dialog instead uses an instance as its callback, which returns focus
 * to the input. Also classifies file sizes for preview and checks phone number lengths.
 */
package unnamed;

public final class PhoneValidator implements ResultCallback {


    /**
     * Entry 0 comes from config with a default of 5; types past the end get 0 from minLength.
     */
    private static final int[] minLengths = {
            Config.getInt("phone.length.min", 5), 6,
            2, 1, 1

        };

    /**
     * Entry 0 is also the upper bound used by isValidPhone.
     */
    private static final int[] maxLengths = {
            Config.getInt("phone.length.max", 15), 6,
            15, 25, 255, 15, 40, 500, 12, 25
        };

    /**
     * Read by type in case 0 and the default branch; entry 1 is the message used by
     * showPasswordTooShort.
     */
    private static final int[] errorCodes = {
            67, 66,
            61, 62, 342

        };


    private final BaseItem input;


    private PhoneValidator(BaseItem input) {
        this.input = input;
    }


    /**
     * Types 10, 11 and 12 have their own checks; every other type passes when its text is at least
     * minLength long.
     */
    public static boolean validate(int type, Widget field) {
        switch (type) {
        case 0:
            if (((BaseItem) field).getText().length() >=
                    minLength(type)) {
                return true;
            } else {
                // Here the field's container is passed as the parent, where other branches pass
                // the field itself.
                fail(field.getContainer(), errorCodes[type]);
                return false;
            }

        case 10:
            if (((ChoiceScreen) field).getItems().getSelectedIndex() ==
                    -1) {
                fail(field, 63);
                return false;
            }
            return true;

        case 11:
            final int[] date;
            if ((date = ((DatePickerScreen) field).getDate()) == null) {
                fail(field, 64);
                return false;
            }
            final int days;
            // Passes only for values from 14 to 100 inclusive, so 13 or 101 fails with code 65.
            if (((days = Config.ageOf(date)) < 14) || (days > 100)) {
                fail(field, 65);
                return false;
            }
            return true;

        case 12:
            if (!((CheckBox) field).isChecked()) {
                fail(field, 72);
                return false;
            }
            return true;

        default:
            if (((BaseItem) field).getText().length() >=
                    minLength(type)) {
                return true;
            } else {
                fail(field, errorCodes[type]);
                return false;
            }

        }

    }

    /**
     * A null parent skips the re-attach, but the dialog is still shown.
     */
    private static void fail(Widget parent, int errorCode) {
        if (parent != null) {
            parent.getContainer().attach();
        }
        final MainController main = MainController.getInstance();
        DialogHelper.showDialog(main.getString(errorCode), new CellItem[] {
                                                                               MenuListener.
                                                                               getNoopAction() });
    }


    public static void showPasswordTooShort(BaseItem input) {
        // The instance keeps the input so its onResult can move focus back there once the dialog
        // is answered.
        final PhoneValidator listener = new PhoneValidator(
            input);
        DialogHelper.showDialog(MainController.getInstance().getString(errorCodes[1]),
                                          new CellItem[] {
                            new CellItem(4, 0, listener)
                        });
    }

    public final void onResult(ItemHolder fromCell, CellItem choice) {
        input.requestFocus();
    }


    /**
     * For example, minLength(7) returns 0 because the table has five entries, so any text passes.
     */
    public static int minLength(int field) {
        if (field >= minLengths.length
                ) {
            return 0;
        }
        return minLengths[field];
    }

    /**
     * No range check is made; the table holds indexes 0 to 9.
     */
    public static int maxLength(int field) {
        return maxLengths[field];
    }

    /**
     * Returns 0 when the file exceeds file.max-size, 1 when it fits the preview limit and is below
     * free memory, and 2 otherwise. For example, 200000 bytes gives 2 on a non-smart device with
     * the default 100000 limit.
     */
    public static int classifySize(long length) {
        if (length > Config.getInt("file.max-size", 10000000)) {
            return 0;
        }
        int max = (! Config.isSmart())
                             ? Config.getInt("file-preview.max-size", 100000)
                             : Config.getInt("file-preview.max-size.smart", 500000);
        return (length <= (long) max) && (length < Runtime.getRuntime().freeMemory())
                ? 1
                : 2;
    }


    public static boolean isValidPhone(String phone) {
        if (MessageFormatter.isBlank(phone)) {
            return false;
        }
        int min = Config.getInt("phone-length", 7);
        int max = maxLengths[0];
        int length = phone.length();
        // A leading plus is not counted, so "+1234567" has length 7 and passes the default minimum
        // of 7.
        if (phone.charAt(0) == '+') {
            length--;
        }
        return (length < min) || (length > max)
                ? false
                : true;
    }

}
