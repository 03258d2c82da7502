/*
 * Boots the application as a MIDlet. startApp loads theme resources, fonts, icons and settings
 * while advancing a splash screen, and reports the display resolution. It then tries up to three
 * times to connect and blocks until both network channels reach state 2. Next it settles the UI
 * language, blocking on a chooser until commandAction notifies it, handles update offers, and
 * restores or derives stored login credentials. Finally it either sends an automatic login
 * request, whose reply arrives in onMessage, or shows the welcome screen; exit, shutdown and
 * destroyApp share the exiting and destroyed flags so exit's save-and-disconnect sequence runs at
 * most once.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener, TickListener {
    /**
     * Splash screen for startup progress; released and nulled either before the welcome screen is
     * pushed or in onMessage after the automatic login reply.
     */
    private SplashScreen loadingScreen;
    /**
     * Set by exit once shutdown returns, so a later destroyApp call does not run exit again.
     */
    private boolean destroyed;
    /**
     * Re-entry guard for exit, also reported by isExiting.
     */
    private boolean exiting;
    /**
     * Raised at the very start of shutdown, before any saving, and visible to subclasses.
     */
    protected boolean shuttingDown;

    /**
     * State shared between chooseLanguage and commandAction: the chosen code, the list on screen,
     * and the names in list order so a selected index maps back to a language code.
     */
    private String selectedLanguage;
    private List languageList;
    private Vector languageNames;

    public MainMidlet()
    {
    }

    public void startApp() throws MIDletStateChangeException {

        // A restart after a pause only restores the display; the full initialisation below runs
        // only on the first start.
        if (Platform.isStarted()) {
            Platform.getInstance().restoreDisplay();
        } else {

        // Stays null until it is fetched after the settings and preloader steps, so nothing before
        // that point may use it.
        MainController controller = null;
        try {
            MainController.create(this);

            Platform.setMidlet(this);

            // Registered right after the controller exists, so that later initialisation failures
            // go to the controller's handler.
            Platform.getInstance().setErrorHandler(MainController.getInstance());

            ResourceLoader theme = ResourceLoader.open("/theme.res");
            IconRegistry.loadProgressIcons(theme);
            loadingScreen = new SplashScreen(0);
            loadingScreen.attach();

            ScrollBarPainter scrollbarPainter = Application.getInstance().getPainter();
            scrollbarPainter.setShowThumb(!Platform.isPhone());
            scrollbarPainter.setMenuBarClass(ButtonBarForm.class);

            loadingScreen.setProgress(10);

            // Override default font parameters with the ones loaded from the theme
            if (Platform.getInstance().getSizeClass() < 30) {
                FontManager.loadThemeFonts(theme);
            }

            loadingScreen.setProgress(15);
            IconRegistry.loadMainIcons(theme);

            loadingScreen.setProgress(20);
            DataManager.getInstance().loadSmiles(theme);

            loadingScreen.setProgress(25);
            SettingsStore.init();
            loadingScreen.setProgress(30);
            Preloader.init();
            loadingScreen.setProgress(35);
            loadingScreen.setProgress(40);
            // The controller singleton is created earlier, but it is stored in the local variable
            // only here; the connect loop and everything after it depend on this assignment.
            controller = MainController.getInstance();
            Platform.getInstance().initDisplay();
            Platform.getInstance().initInput();

            Tracer networkTracer = MainController.getInstance().network.getTracer();

            // One tracer action is opened here and closed with a resolution report, plus a second
            // report when the size is not in the table below.
            ActionHandle handle = networkTracer.begin(MainController.SESSION_STAT);

            Displayable displayable = ((DisplayHost)Platform.getInstance().getCanvas()).getDisplayable();
            int w = displayable.getWidth();
            int h = displayable.getHeight();
            networkTracer.end(handle, "display-resolution-" + w + "x" + h);
            // report resolutions that are not in the list of known ones
            final int knownSizes[][] = new int[][] {
                {240, 320},
                {240, 400},
                {360, 640},
                {320, 240},
                {320, 480},

                {176, 220},
                {176, 208},
                {640, 360},
                {220, 176},
                {128, 160},

                {240, 378},
            };

            // Linear match of the exact width and height pair; a 240x320 and a 320x240 display are
            // matched by separate entries.
            boolean known = false;
            for (int i = 0; i < knownSizes.length; ++i)
                if (w == knownSizes[i][0] && h == knownSizes[i][1]) {
                    known = true;
                    break;
                }

            if (!known) {
                networkTracer.end(handle, "display-unknown-resolution-" +
                        w + "x" + h + "_" + Config.getDeviceModel());
            }

            SmilePickerCanvas.loadSmiles();
            loadingScreen.setProgress(50);
            controller.loadRegions();
            loadingScreen.setProgress(65);

            ThemeDefaults.applyTheme(Application.getInstance(), ResourceLoader.open("/theme.res"));
            
            // Command labels for the "ok" and "cancel" keys come from string ids 4 and 23; any
            // failure here is swallowed so startup continues without them.
            try {
                Hashtable commands = new Hashtable();
                commands.put("ok", controller.getString(4));
                commands.put("cancel", MainController.getInstance().getString(23));
                Application.getInstance().setCommandLabels(commands);
            } catch (Exception e) { }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new MIDletStateChangeException("Initialization error");
        }

        // Each pass calls connect; an IOException waits three seconds, and a SecurityException
        // stops retrying at once. The loop continues only while channel 0 still reports state 0.
        // With tries starting at 3, three failed passes take it 3→2→1→0, and the check below then
        // treats the server as unreachable.
        int tries = 3;
        do {
            try {
                controller.connect();
            } catch (IOException e) {
                try {
                    Thread.sleep(3000);
                } catch (Exception t) {
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                tries = 0;
                break;
            }
        } while ((controller.network.getState((byte) 0) == 0)
                    && (--tries > 0));
        if (tries == 0) {
            MainController.getInstance().startMain();
            DialogHelper.showServerUnreachable();
            return;
        }

        // Polls once a second until both channels report state 2, or until the controller flags a
        // fatal error.
        while ((controller.network.getState((byte) 0) != 2
                || controller.network.getState((byte)1) != 2)
                && ! controller.fatalError) {
            try {
                Thread.sleep(1000);
            } catch (Exception t) {
            }
        }

        // With no stored choice, the configured default is used, and the chooser is shown unless
        // language-selector.show-on-start is false. A stored "_auto" also falls back to the
        // default.
        String languageCode;
        languageCode = Storage.getInstance().get("user.", "selectedLanguage");

        if (languageCode == null) {
            languageCode = Config.getDefaultLanguage();
            if (Config.getBoolean("language-selector.show-on-start", true))
                languageCode = chooseLanguage(languageCode);
        } else if (languageCode.equals("_auto")) {
            languageCode = Config.getDefaultLanguage();
        }

        controller.setLanguage(languageCode);
        // setLanguage may raise the fatal flag, and startup stops there.
        if (controller.fatalError)
            return;

        // "do we have pending updates?" check
        if (MainController.updateAvailable) {
            DialogHelper.showUpdateOffer(MainController.getInstance().getFormattedString(420,
                    new String[] {MainController.latestVersion}),
                    MainController.isUpdateRequired());
        }
        // A required update ends startup after the offer dialog is shown, so neither login nor the
        // welcome screen appears.
        if (MainController.isUpdateRequired()) {
            return;
        }

        loadingScreen.setProgress(80);

        RegionManager.getInstance().refresh();

        String prefix = Storage.getInstance().get("login.", "prefix");
        String phone = Storage.getInstance().get("login.", "phone");
        String pwd = Storage.getInstance().get("login.", "password");
        // Auto-login is on unless the stored value is exactly "no", which includes the case where
        // nothing is stored.
        boolean autoLogin = !"no".equals(Storage.getInstance().get("user.", "autologon"));
        // When no phone is stored, credentials and the auto-login flag are read from configuration
        // bytes. Any error during this fallback, such as a missing entry, is swallowed and leaves
        // the stored values in place.
        if (MessageFormatter.isBlank(phone)) {
            try {
                phone = new String(Config.getBytes("_pn_number_bt"), "UTF-8");
                pwd = new String(Config.getBytes("_password_bt"), "UTF-8");
                autoLogin = Config.getBytes("_auto_enter_bt")[0] == 1;
                String regionCode = MainController.getInstance().getSessionToken();
                if (! MessageFormatter.isBlank(regionCode)) {
                    ContactInfo region = RegionManager.getInstance().getRegion(regionCode);
                    prefix = region.prefix;
                    if (region.getMaxLength() > 0) {
                        // Keeps only the last (max length − prefix length) characters of the
                        // phone. For example, max length 12 with a 2-character prefix keeps 10
                        // characters: an 11-character phone gets start = 11 − 10 = 1 and loses its
                        // first character. A shorter phone is clamped to start 0 and kept whole.
                        int start = region.getMaxLength() - region.prefix.length();
                        start = phone.length() - start;
                        if (start < 0)
                            start = 0;
                        phone = phone.substring(start);
                    }
                } else if (! MessageFormatter.isBlank(pwd)) {
                    prefix = "";
                    autoLogin = true;
                }

                // The derived values are saved, so the fallback runs only while the stored phone
                // stays blank.
                Storage.getInstance().put("login.", "prefix", prefix);
                Storage.getInstance().put("login.", "phone", phone);
                Storage.getInstance().put("login.", "password", pwd);
                Storage.getInstance().put("user.", "autologon", autoLogin ? "yes" : "no");
            } catch (Throwable th) { }
        }

        if (MainController.isUpdateRequired()) {
            return;
        }

        // "true" is read as 1, any other non-numeric value as 0, and a missing setting as 2.
        String comboMode = Config.getString("messages.combo-mode", "2");
        try {
            if (comboMode.equals("true"))
                comboMode = "1";
            MainController.comboMode = Integer.parseInt(comboMode);
        } catch (Exception e) {
            MainController.comboMode = 0;
        }
        MainController.comboBackToChat = Config.getString("messages.combo-mode.back-to-chat", "false")
            .equalsIgnoreCase("true");

        if (MainController.dumpLog) {
            Config.setSimCardDump(Config.getString("log.dump.simcardinfo", "false").equalsIgnoreCase("true"));
        }

        boolean waitingLogin = false;
        // Auto-login needs all three values present. The password is hashed together with
        // prefix+phone, and the region code is sent only when a session token exists. This object
        // is the callback, so the splash screen stays up until onMessage runs.
        if (autoLogin && prefix != null && phone != null && pwd != null) {
            controller.startMain();

            String regionCode = MainController.getInstance().getSessionToken();

            String login = prefix + phone;
            pwd = Config.hashPassword(login, pwd);
            ServerRequests.sendLoginRequest(5, new String[] {login, pwd,
                    MainController.getInstance().getSessionToken() != null ? regionCode : ""}, this);
            waitingLogin = true;
        }

        if (! waitingLogin) {
            loadingScreen.setProgress(100);
            loadingScreen.release();
            loadingScreen = null;

            controller.startMain();

            CardSwitcher currentScreen = new CardSwitcher("welcome",
                    new Class[] {
                    RegistrationForm.class,
                    LoginForm.class
                 },
                 MenuListener.getHomeAction());

            // A stored phone means the user has logged in before, so the login panel is
            // preselected instead of registration.
            if (phone != null)
                currentScreen.selectPanelClass(LoginForm.class);

            controller.view.pushScreen(currentScreen, true);
        }
        }
    }

    private String chooseLanguage(String defaultLanguage) {
        selectedLanguage = defaultLanguage;
        Config.loadLanguages(false);
        // Without language data, no list is shown and the default passed in is returned unchanged.
        if (Config.languageData != null) {
            languageNames = Config.parseLanguageNames(Config.languageData);
            languageList = new List(MainController.getInstance().midlet.getAppProperty("MIDlet-Name"), List.IMPLICIT);
            Command cmdOk = new Command("Ok", Command.OK, 1);
            languageList.addCommand(cmdOk);
            int count = 0;
            int selection = -1;
            // The index whose code equals defaultLanguage wins, even if it appears later. Failing
            // that, the first entry matching the current language is used. If neither matches,
            // selection stays -1 and index 0 is selected.
            for (Enumeration e = languageNames.elements(); e.hasMoreElements(); count++) {
                String langName = (String) e.nextElement();
                languageList.append(langName, null);
                if (Config.getLanguageCode(langName).equals(defaultLanguage))
                    selection = count;
                if (Config.getLanguageCode(langName).equals(MainController.getLanguage()) && selection == -1)
                    selection = count;
            }

            languageList.setSelectedIndex(Math.max(selection, 0), true);
            languageList.setCommandListener(this);
            // show the list and wait until the user confirms a language in commandAction (which waits for this lock)
            synchronized (this) {
                Platform.getInstance().setCurrent(languageList);
                try {
                    wait();
                } catch (Exception ex) { }
            }
        }
        return selectedLanguage;
    }

    public void commandAction(Command cmd, Displayable disp) {
        // The display is handed back to the main midlet before the list's selection is read.
        Platform.setMidlet(MainController.getInstance().midlet);
        Platform.getInstance().restoreDisplay();
        selectedLanguage = Config.getLanguageCode((String) languageNames.elementAt(languageList.getSelectedIndex()));
        Storage.getInstance().put("user.", "selectedLanguage", selectedLanguage);
        // Flushed immediately so the choice is kept even if startup does not finish.
        Storage.getInstance().flush("user.");

        Tracer networkTracer = MainController.getInstance().network.getTracer();
        ActionHandle ah = networkTracer.begin(MainController.ACTION_STAT);
        String token = MainController.getInstance().getSessionToken();
        networkTracer.end(ah, "launcher." + "language-selector." + 
                selectedLanguage);
        // Region/language pairs are reported in both orders, and only when a session token exists.
        if (token != null) {
            networkTracer.end(ah, "launcher." + "region-language." +
                    token + "." + selectedLanguage);
            networkTracer.end(ah, "launcher." + "language-region." +
                    selectedLanguage + "." + token);
        }

        // Wakes the startApp thread waiting in chooseLanguage, which then returns selectedLanguage
        // as set above.
        synchronized (this) {
            notify();
        }
        languageList = null;
    }

    public void pauseApp() {
    }

    /***
     * Saves the application state and shuts the application down
     */
    public final void shutdown(boolean fallbackMode) {
        shuttingDown = true;
        try {
            // In fallback mode the midlet is destroyed first, yet the syncing and saving steps
            // below still run.
            if (fallbackMode) {
                destroyMidlet();
            }
            DataManager.getInstance().syncDialogs();
            SmilePickerCanvas.assignRatings();

            Storage.getInstance().saveAll();
            Platform.getInstance().release();
            MainController.getInstance().network.getTracer().flush();

            // Send and wait for a disconnect request from the client
            if (DataManager.getInstance().getCurrentUser() != null && MainController.getInstance().network.getState((byte) 0) == 2) {
                DialogHelper.showScreen(DialogHelper.createWaitForm(MainController.getInstance().getString(555), new CellItem[0]), false);
                MainController.getInstance().network.sendRequest(new Long(3L), new Object[0], new CallbackAdapter(this), Config.getInt("exit.timeout", 2000));
            } else {
                destroyMidlet();
            }
        } catch (Throwable t) {
            destroyMidlet();
            t.printStackTrace();
        }
    }

    final void exit() {
        if (exiting) {
            return;
        }
        exiting = true;

        shutdown(false);
        // Set only after shutdown returns, which is what keeps destroyApp from calling exit a
        // second time.
        destroyed = true;
    }

    private void destroyMidlet() {
        // The network is closed before the platform is told the midlet is destroyed.
        MainController.getInstance().network.close();
        notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) {
        if (!destroyed) {
            exit();
        }
    }

    public final void onMessage(Long requestId, Object[] params) {
        try {
            // Login reply: the splash screen from startApp is released first, so this relies on
            // the auto-login path having left it in place.
            loadingScreen.release();
            loadingScreen = null;
            
            // A false first parameter means the login was refused: the welcome screen opens on the
            // login panel and message 87 is shown.
            if (!(Boolean) params[0]) {
                CardSwitcher currentScreen = new CardSwitcher("welcome",

                        new Class[] {
                        RegistrationForm.class,
                        LoginForm.class
                     } , MenuListener.getHomeAction());
                currentScreen.selectPanelClass(LoginForm.class);
                MainController.getInstance().view.pushScreen(currentScreen, true);
                DialogHelper.showMessage(MainController.getInstance().getString(87));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same welcome screen as after a refused login, but with message 2.
     */
    public final void showWelcome() {
        CardSwitcher currentScreen = new CardSwitcher("welcome",
                    new Class[] {
                    RegistrationForm.class,
                    LoginForm.class
            } , MenuListener.getHomeAction());
        currentScreen.selectPanelClass(LoginForm.class);
        MainController.getInstance().view.pushScreen(currentScreen, true);
        DialogHelper.showMessage(MainController.getInstance().getString(2));
    }

    /**
     * Both a request error and a timeout end in the server-unreachable dialog.
     */
    public final void onError(long elapsed) {
        DialogHelper.showServerUnreachable();
    }

    public final void onTimeout() {
        DialogHelper.showServerUnreachable();
    }

    public final boolean isExiting() {
        return exiting;
    }

    /**
     * Lets code outside this class trigger the close-network-then-destroy sequence without going
     * through shutdown.
     */
    static void destroyApplication(MainMidlet mainMidlet) {
        mainMidlet.destroyMidlet();
    }
}
