/*
 * Sends an SMS carrying contact.priceText to the given number. The outcome is reported through
 * callback.end with the prefix followed by "sms-yes" or "sms-no". On success, config flags can
 * schedule this same runnable again after a delay and set MainController.retryAllowed. A
 * SecurityException either shows screen 11 or shows message 459, depending on
 * "invitation.contact-list"; any other failure shows message 459.
 */
package unnamed;

final class SmsSender implements Runnable {

    private final Tracer callback;
    private final ActionHandle listener;
    private final String prefix;
    private final PaidServiceInfo contact;
    private final String number;

    SmsSender(Tracer callback, ActionHandle listener, String prefix,
              PaidServiceInfo contact, String number) {
        this.callback = callback;
        this.listener = listener;
        this.prefix = prefix;
        this.contact = contact;
        this.number = number;
    }

    public final void run() {
        try {
            Config.sendSms(contact.priceText, number);
            callback.end(listener, prefix.concat("sms-yes"));
            if (Config.getBoolean("sms.popup.after-sending.enabled", false))
                MainController.schedule(this,
                        Config.getInt("sms.popup.delay", 5000));
            if (Config.getBoolean("sms.popup.on-exit.enabled", false))
                MainController.retryAllowed = true;
        } catch (SecurityException e) {
            if (Config.getBoolean("invitation.contact-list", true)) {
                new ShowScreenTask(11);
            } else
                DialogHelper.showMessage(
                        MainController.getInstance().getString(459));
            callback.end(listener, prefix.concat("sms-no"));
        } catch (Throwable t) {
            DialogHelper.showMessage(MainController.getInstance().getString(459));
            callback.end(listener, prefix.concat("sms-no"));
        }
    }
}
