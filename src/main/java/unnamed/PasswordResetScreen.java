package unnamed;

/**
 * "Forgot your password?" on the password change screen (link 211): the same web page as from the login form.
 */
public final class PasswordResetScreen extends LinkScreen {

    public PasswordResetScreen() {
        super("PasswordReset", 211);
    }
}
