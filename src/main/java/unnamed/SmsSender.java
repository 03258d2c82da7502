package unnamed;

final class SmsSender implements Runnable {

    private final Channel callback;
    private final StatTimer listener;
    private final String prefix;
    private final PaidServiceInfo contact;
    private final String number;

    SmsSender(Channel callback, StatTimer listener, String prefix,
              PaidServiceInfo contact, String number) {
        this.callback = callback;
        this.listener = listener;
        this.prefix = prefix;
        this.contact = contact;
        this.number = number;
    }

    public final void run() {
        try {
            Device.sendSms(contact.priceText, number);
            callback.end(listener, prefix.concat("sms-yes"));
            if (Device.getBoolean("sms.popup.after-sending.enabled", false))
                AppContext.schedule2(this,
                        Device.getInt("sms.popup.delay", 5000));
            if (Device.getBoolean("sms.popup.on-exit.enabled", false))
                AppContext.retryAllowed = true;
        } catch (SecurityException e) {
            if (Device.getBoolean("invitation.contact-list", true)) {
                new ScreenRequest(11);
            } else
                Dispatcher.showMessage(
                        AppContext.getInstance().getString(459));
            callback.end(listener, prefix.concat("sms-no"));
        } catch (Throwable t) {
            Dispatcher.showMessage(AppContext.getInstance().getString(459));
            callback.end(listener, prefix.concat("sms-no"));
        }
    }
}
