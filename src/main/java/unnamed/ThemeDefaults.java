/*
 * Builds one shared set of mutable Style objects, fonts and theme properties for an Application,
 * then lets a subset of those styles be switched when the dark-mode flag changes. applyTheme is
 * the entry point. It picks fonts by display size class and calls buildStyles, which creates every
 * style through newStyle and fills a Hashtable of keyed theme properties. buildStyles then pads
 * softkey and menu bar styles by device vendor, registers images and named component styles on the
 * Application, and sizes the scroll bars. setDarkMode reapplies only the mode-dependent settings
 * to styles already built, tracking the last mode in darkMode. All state is static, so every
 * caller shares the same Style instances.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Every member is static, so the theme is process-wide. The public style fields stay null until
 * applyTheme has run, and reading them earlier gives null.
 */
public final class ThemeDefaults {
    //colors
    private static final Integer focusOrangeLight = new Integer(0xFFC58E), focusOrangeDark = new Integer(0xFF830E);
    /**
     * Public so other code can reuse the two values that also open the third gradientImages row,
     * which the softkey styles use as their gradient.
     */
    public static final Integer blueTint = new Integer(0x307D4F), greenTint = new Integer(0x4EA06F);
    /**
     * Shared Float values filling the last three slots of every gradientImages row, in the order
     * halfOpacity, halfOpacity, fullOpacity.
     */
    private static final Float halfOpacity = new Float(0.5f), fullOpacity = new Float(1f);
    /**
     * Each row has five entries: two Integer values, then halfOpacity, halfOpacity and
     * fullOpacity. Each row is handed whole to setBgGradient together with setBgType((byte) 6).
     * Row 0 serves imageFocusStyle, imageAltStyle, the two spinner styles and the three gradient
     * button styles. Row 1 serves imageStyle and imageDisabledStyle, and row 2 serves softkeyStyle
     * and softkeyPanelGradientStyle.
     */
    private static final Object[][] gradientImages = new Object[][]{
        new Object[]{focusOrangeLight, focusOrangeDark, halfOpacity, halfOpacity, fullOpacity},
        new Object[]{new Integer(0xF4CE45), new Integer(0xF7C540), halfOpacity, halfOpacity, fullOpacity},
        new Object[]{blueTint, greenTint, halfOpacity, halfOpacity, fullOpacity}};
    /**
     * One value stored by putPressValue under the Tab, Button and CheckBox keys that end in
     * pressSuffix, so changing it changes all three entries.
     */
    private static final Integer tabPadding = new Integer(4);
    /**
     * A String plus a char appends the character itself, not its numeric code, so this is
     * ".press#a". putPressValue appends it to a component name, so "Tab" becomes the key
     * "Tab.press#a".
     */
    private static final String pressSuffix = ".press#"+'a';
    //styles
    public static Style rootStyle, menuItemStyle, menuItemFocusStyle, menuItemSelectedStyle, menuItemAltStyle,
            commandStyle, commandFocusStyle, dialogStyle, dialogFocusStyle, dialogAltStyle,
            dialogPressStyle, dialogSelectedStyle, dialogPressAltStyle, checkStyle, checkFocusStyle,
            checkAltStyle, checkSelectedStyle, checkPressStyle, checkDisabledStyle;
    /**
     * These four button fields are not set in buildStyles but in registerComponentStyles. That
     * method also registers them under the "Button" names, and it makes buttonPressStyle from
     * buttonFocusStyle, so the press style starts from the focus settings.
     */
    public static Style buttonStyle, buttonFocusStyle, buttonPressStyle, imageStyle, imageFocusStyle,
            imageAltStyle, imageDisabledStyle, spinnerStyle, spinnerFocusStyle;
    public static Style transparentPanelStyle;
    private static Style smallLabelStyle, smallBoldLabelStyle, smallBoldTransparentStyle;
    public static Style noSpacingStyle, menuBarStyle, menuBarFocusStyle, menuBarAltStyle, gradientButtonStyle,
            gradientButtonFocusStyle, gradientButtonPressStyle, grayBoldStyle, greenBoldStyle;
    /**
     * labelAltStyle is one of the styles setDarkMode rewrites on a mode change.
     * labelAltSelectedStyle gets its color only once, in buildStyles.
     */
    private static Style labelAltStyle, labelAltSelectedStyle;
    public static Style redBoldStyle;
    /**
     * titleAltStyle, tabBarAltStyle and tabBarAltFocusStyle are also rewritten by setDarkMode.
     * titleAltSelectedStyle and tabBarAltPressStyle keep what buildStyles gave them.
     */
    private static Style titleAltStyle, titleAltSelectedStyle, tabBarAltStyle, tabBarAltFocusStyle,
            tabBarAltPressStyle;
    /**
     * tabBarFocusStyle's transparency and painter follow the mode in setDarkMode. listFocusStyle
     * and listAltStyle are made from the finished listStyle.
     */
    public static Style tabBarStyle, tabBarFocusStyle, tabBarPressStyle, listStyle, listFocusStyle, listAltStyle;
    private static Style tightListStyle;
    public static Style titleTextStyle, whiteTextStyle, contentPaneStyle, sectionTitleStyle, captionStyle;
    private static Style darkGrayBoldStyle;
    public static Style indentedTextStyle, trailingMarginStyle;
    private static Style textFieldStyle, sideMarginStyle;
    /**
     * setDarkMode changes popupSeparatorStyle, comboStyle, progressStyle, toggleStyle and
     * switchAltStyle. In dark mode it assigns brand-new objects to toggleStyle and switchAltStyle,
     * so code should read these fields again after a switch rather than keep an earlier reference.
     */
    public static Style popupBodyStyle, popupSeparatorStyle, popupContentStyle, comboBaseStyle, comboStyle,
            comboFocusStyle, progressBaseStyle, progressStyle, progressFocusStyle, inputBaseStyle, inputStyle,
            inputFocusStyle, iconStyle, iconFocusStyle, iconAltStyle, textInputStyle, textInputFocusStyle,
            textInputPressStyle, textInputTransparentStyle, toggleBaseStyle, toggleStyle, toggleFocusStyle,
            switchStyle, switchAltStyle, toggleAltStyle, borderlessStyle;
    public static Style indentedBorderlessStyle, transparentTextStyle, defaultTextStyle;
    /**
     * hintStyle, linkStyle and cellSelectedStyle follow setDarkMode. The softkey, softkeyBarSmall,
     * softkeyBar and softkeyBarFocus styles get their final padding from adjustForVendor after
     * they are built.
     */
    public static Style tooltipStyle, spacedTextStyle, hyperlinkStyle, greenBannerStyle, greenBannerFocusStyle,
            hintBaseStyle, hintStyle, linkBaseStyle, linkStyle, softkeyStyle, softkeyLabelStyle,
            softkeyBarSmallStyle, softkeyBarStyle, softkeyBarFocusStyle, softkeyPanelGradientStyle,
            softkeyPanelStyle, softkeyPanelFocusStyle, cellStyle, cellSelectedStyle, cellPressStyle, headingStyle,
            grayHeaderStyle, grayHeaderFocusStyle, grayHeaderPressStyle, framedStyle, whiteBackgroundStyle,
            greenBackgroundStyle, whiteBoldTransparentStyle, whiteCaptionStyle, positiveTextStyle,
            negativeTextStyle, yellowBackgroundStyle, thinMarginStyle, whiteBoldStyle, whiteBoldFocusStyle,
            whiteBoldPressStyle, separatedRowStyle;
    private static Style whiteSystemTextStyle;
    /**
     * rowFocusStyle and rowPressStyle are given the same flatOutline Border instance in both
     * modes, unlike the mode-dependent partner styles.
     */
    public static Style whitePanelStyle, trailingMarginPanelStyle, sectionHeaderStyle, positiveHeadingStyle,
            negativeHeadingStyle, rowStyle, rowFocusStyle, rowPressStyle;
    private static Style blueButtonStyle, blueButtonFocusStyle, whiteButtonStyle, whiteButtonFocusStyle;
    public static Style iconFontStyle;
    // set up in registerComponentStyles: the theme's slider style, a plain style for grids, a plain transparent one for text
    public static Style sliderStyle, mapStyle, calendarStyle;
    /**
     * The three button container styles and spinnerAltStyle are made from the image and spinner
     * styles. plainStyle is set in registerComponentStyles, and the two selection styles are made
     * from linkStyle.
     */
    public static Style buttonContainerStyle, buttonContainerSelectedStyle, buttonContainerPressedStyle,
            spinnerAltStyle, plainStyle, selectionStyle, selectionFocusStyle;
    //other
    private static boolean darkMode = false;
    //fonts
    private static Font2 smallFont, smallBoldFont, mediumFont, mediumBoldFont;
    /**
     * Set by applyTheme from "system-small", as are the other font fields. newStyle reads
     * mediumFont, so these must hold their values before any style is built.
     */
    public static Font2 defaultFont;
    private static Font2 defaultBoldFont;

    /**
     * Entry point that resolves the default and size-dependent fonts, builds every style and theme
     * property for themeTarget, then aligns the runtime dark-mode state. Size classes below 30 use
     * the plain font names, and 30 and above use the system ones. For example, size class 20 gives
     * smallFont "small" and mediumFont "medium". Size class 30 makes smallFont the very same
     * object as defaultFont and sets mediumFont to "system-medium".
     */
    public static void applyTheme(Application themeTarget, ResourceLoader themeResources){
        // Read once and passed down, so every light or dark branch in buildStyles and
        // registerComponentStyles is chosen from this single value.
        boolean dark = Platform.isDarkMode();
        int sizeClass = Platform.getInstance().getSizeClass();
        defaultFont = FontManager.getFontByName("system-small");
        defaultBoldFont = FontManager.getFontByName("system-small-bold");
        smallFont = sizeClass < 30 ?
                FontManager.getFontByName("small") : defaultFont;
        smallBoldFont = sizeClass < 30 ?
                FontManager.getFontByName("small-bold") : defaultBoldFont;
        // Only the name passed to the lookup differs here, whereas smallFont and smallBoldFont
        // above reuse the default objects outright for large size classes.
        mediumFont = FontManager.getFontByName(sizeClass < 30 ?
                "medium" : "system-medium");
        mediumBoldFont = FontManager.getFontByName(sizeClass < 30 ?
                "medium-bold" : "system-medium-bold");
        // Must follow the font assignments. newStyle and the many setFont calls read these static
        // fields, and on a first call they would otherwise still be null.
        buildStyles(themeTarget, themeResources, dark);
        // darkMode starts false while buildStyles has already used dark. On a first call with dark
        // true, this runs the dark branch of setDarkMode once more over the fresh styles, for
        // instance replacing toggleStyle with a new Style from toggleBaseStyle. With dark false it
        // returns at once. Platform.isDarkMode() is queried again here, so a change between the
        // two reads is picked up.
        ThemeDefaults.setDarkMode(Platform.isDarkMode());
    }

    /**
     * Applies mode-dependent colors, transparency and painters to a fixed subset of the styles
     * buildStyles created. Called before applyTheme, it throws NullPointerException at
     * labelAltStyle because the fields are still null. It returns without changes when the mode
     * equals the last one recorded. Partners such as labelAltSelectedStyle, tabBarPressStyle,
     * comboFocusStyle, progressFocusStyle, toggleFocusStyle and cellPressStyle are not touched and
     * keep their buildStyles values.
     */
    public static void setDarkMode(boolean on){
        // Since darkMode starts false, setDarkMode(false) before any call with true does nothing
        // at all.
        if(darkMode==on) return;
        darkMode = on;
        // Dark uses the value greenBoldStyle carries, and light the value the light branch of
        // buildStyles sets. Either path leaves the same color a fresh build for that mode would
        // give.
        if(darkMode)labelAltStyle.setFgColor(0xB500);
        else labelAltStyle.setFgColor(0xFFFFFF);
        // Same pattern as labelAltStyle, with redBoldStyle's value for dark and the light-branch
        // value for light.
        if(darkMode)titleAltStyle.setFgColor(0xFF0000);
        else titleAltStyle.setFgColor(0xFFFFFF);
        // Fresh Border instances on every call, not the flatOutline built in buildStyles. Styles
        // repainted here therefore stop sharing a painter object with their buildStyles partners.
        Border flatOutline = new Border(2);
        Border flatFill= new Border(-1);
        // The background is 0xFFFFFF in dark and 0xF1FFD9, newStyle's default, in light.
        // buildStyles itself sets 0xFFFFFF in both modes, so a style's light background depends on
        // whether a switch has happened.
        if(darkMode){
            tabBarAltStyle.setBackgroundColor(0xFFFFFF);
            tabBarAltFocusStyle.setTransparency((byte) -1);
            tabBarAltFocusStyle.setBgPainter(flatFill);
        }
        else{
            tabBarAltStyle.setBackgroundColor(0xF1FFD9);
            tabBarAltFocusStyle.setTransparency((byte) 0);
            tabBarAltFocusStyle.setBgPainter(flatOutline);
        }
        // Opposite pairing to tabBarAltFocusStyle: dark gets transparency 0 with flatFill, and
        // light gets (byte) -1 with flatOutline, as the light branch of buildStyles does.
        if(darkMode){
            tabBarFocusStyle.setTransparency((byte) 0);
            tabBarFocusStyle.setBgPainter(flatFill);
        }
        else {
            tabBarFocusStyle.setTransparency((byte) -1);
            tabBarFocusStyle.setBgPainter(flatOutline);
        }
        // Same rule as buildStyles: the Border(14) painter only in light. Each switch to light
        // creates a new Border(14) rather than reusing an earlier one.
        if(darkMode)
            linkStyle.setBgPainter(null);
        else
            linkStyle.setBgPainter(new Border(14));
        // Light restores the background and the outline painter. Dark only clears the painter and
        // leaves background and transparency as the last mode set them.
        if(darkMode)
            popupSeparatorStyle.setBgPainter(null);
        else {
            popupSeparatorStyle.setBackgroundColor(0xFFFFFF);
            popupSeparatorStyle.setBgPainter(flatOutline);
        }
        // Light sets transparency and the outline painter. Dark only clears the painter, so the
        // transparency from the last light setting remains.
        if(darkMode)
            comboStyle.setBgPainter(null);
        else {
            comboStyle.setTransparency((byte) -1);
            comboStyle.setBgPainter(flatOutline);
        }
        // Dark returns to foreground 0, the newStyle default that progressBaseStyle carries. Light
        // uses the value of the light branch of buildStyles.
        if(darkMode)
            progressStyle.setFgColor(0);
        else
            progressStyle.setFgColor(0xFFFFFF);
        // In dark the field is replaced by a new Style from toggleBaseStyle, so holders of the
        // previous object keep it, and toggleAltStyle, made once from toggleStyle in buildStyles,
        // is not rebuilt. Light adjusts whatever object the field holds in place. Its margins are
        // left as they are.
        if(darkMode)
            toggleStyle = new Style(toggleBaseStyle);
        else{
            toggleStyle.setTransparency((byte) -1);
            toggleStyle.setFgColor(0xFFFFFF);
            toggleStyle.setTextAlignment(4);
        }
        // Same replace-in-dark, adjust-in-light scheme as toggleStyle: dark assigns a new Style
        // made from switchStyle.
        if(darkMode)
            switchAltStyle = new Style(switchStyle);
        else
            switchAltStyle.setTransparency((byte) 0);
        // Dark gives 0, the value hintBaseStyle has, and light gives the value of the light
        // buildStyles branch.
        if(darkMode)
            hintStyle.setFgColor(0);
        else
            hintStyle.setFgColor(0xFFFFFF);
        // Mirrors the two buildStyles branches for this one style. cellPressStyle, built alongside
        // it, is left unchanged.
        if(darkMode){
            cellSelectedStyle.setTransparency((byte) 0);
            cellSelectedStyle.setFgColor(0);
            cellSelectedStyle.setBgPainter(null);
        }
        else{
            cellSelectedStyle.setTransparency((byte) -1);
            cellSelectedStyle.setFgColor(0xFFFFFF);
            cellSelectedStyle.setBgPainter(flatOutline);
        }
        // Writes to Application.getInstance(), not to the themeTarget given to applyTheme. The
        // character concatenation yields the key "CheckBox.press#1", the same key and values
        // buildStyles puts in its Hashtable. It also matches the foreground
        // registerComponentStyles gives checkBoxSelectedStyle.
        Application.getInstance().put("CheckBox.press#"+'1', darkMode? "000000":"FFFFFF");
    }

    /**
     * Creates every style field in a fixed order, then sets up themeTarget: theme properties,
     * vendor padding, images, component styles and look and feel. Base styles come before the
     * styles made from them, and flatOutline before the styles that share it. menuBarStyle and the
     * softkey styles exist before adjustForVendor reads and pads them, and setThemeProps runs
     * before registerComponentStyles and the painter reset. When dark is true, partner styles are
     * made from a base style; otherwise each one is set up field by field.
     */
    private static void buildStyles(Application themeTarget, ResourceLoader themeResources, boolean dark){
        // Overrides newStyle's mediumFont with defaultFont and zeroes both margin and padding.
        rootStyle = newStyle();
        rootStyle.setFgColor(0);
        rootStyle.setTransparency((byte) 0);
        rootStyle.setFont(defaultFont);
        rootStyle.setMargin(0, 0, 0, 0);
        rootStyle.setPadding(0, 0, 0, 0);

        // The menu item, command, dialog and check styles below repeat the same font, foreground,
        // top margin and alignment. They differ only in padding, in the number passed to the
        // Border painter, and for check styles in margin, so a shared setting must be edited in
        // every block.
        menuItemStyle = newStyle();
        menuItemStyle.setFont(mediumFont);
        menuItemStyle.setFgColor(0xFFFFFF);
        menuItemStyle.setMargin(2, 0, 0, 0);
        menuItemStyle.setPadding(0, 0, 5, 7);
        menuItemStyle.setTextAlignment(4);
        menuItemStyle.setBgPainter(new Border(25));

        menuItemFocusStyle = newStyle();
        menuItemFocusStyle.setFont(mediumFont);
        menuItemFocusStyle.setFgColor(0xFFFFFF);
        menuItemFocusStyle.setMargin(2, 0, 0, 0);
        menuItemFocusStyle.setPadding(0, 0, 5, 7);
        menuItemFocusStyle.setTextAlignment(4);
        menuItemFocusStyle.setBgPainter(new Border(26));

        menuItemSelectedStyle = newStyle();
        menuItemSelectedStyle.setFont(mediumFont);
        menuItemSelectedStyle.setFgColor(0xFFFFFF);
        menuItemSelectedStyle.setMargin(2, 0, 0, 0);
        menuItemSelectedStyle.setPadding(0, 0, 5, 7);
        menuItemSelectedStyle.setTextAlignment(4);
        menuItemSelectedStyle.setBgPainter(new Border(26));

        menuItemAltStyle = newStyle();
        menuItemAltStyle.setFont(mediumFont);
        menuItemAltStyle.setFgColor(0xFFFFFF);
        menuItemAltStyle.setMargin(2, 0, 0, 0);
        menuItemAltStyle.setPadding(0, 0, 5, 7);
        menuItemAltStyle.setTextAlignment(4);
        menuItemAltStyle.setBgPainter(new Border(27));

        commandStyle = newStyle();
        commandStyle.setFont(mediumFont);
        commandStyle.setFgColor(0xFFFFFF);
        commandStyle.setMargin(2, 0, 0, 0);
        commandStyle.setPadding(0, 0, 5, 7);
        commandStyle.setTextAlignment(4);
        commandStyle.setBgPainter(new Border(28));

        commandFocusStyle = newStyle();
        commandFocusStyle.setFont(mediumFont);
        commandFocusStyle.setFgColor(0xFFFFFF);
        commandFocusStyle.setMargin(2, 0, 0, 0);
        commandFocusStyle.setPadding(0, 0, 5, 7);
        commandFocusStyle.setTextAlignment(4);
        commandFocusStyle.setBgPainter(new Border(28));

        // Dialog styles reverse the last two padding values of the menu and command styles, 7 then
        // 5 instead of 5 then 7.
        dialogStyle = newStyle();
        dialogStyle.setFont(mediumFont);
        dialogStyle.setFgColor(0xFFFFFF);
        dialogStyle.setMargin(2, 0, 0, 0);
        dialogStyle.setPadding(0, 0, 7, 5);
        dialogStyle.setTextAlignment(4);
        dialogStyle.setBgPainter(new Border(29));

        dialogFocusStyle = newStyle();
        dialogFocusStyle.setFont(mediumFont);
        dialogFocusStyle.setFgColor(0xFFFFFF);
        dialogFocusStyle.setMargin(2, 0, 0, 0);
        dialogFocusStyle.setPadding(0, 0, 7, 5);
        dialogFocusStyle.setTextAlignment(4);
        dialogFocusStyle.setBgPainter(new Border(30));

        dialogAltStyle = newStyle();
        dialogAltStyle.setFont(mediumFont);
        dialogAltStyle.setFgColor(0xFFFFFF);
        dialogAltStyle.setMargin(2, 0, 0, 0);
        dialogAltStyle.setPadding(0, 0, 7, 5);
        dialogAltStyle.setTextAlignment(4);
        dialogAltStyle.setBgPainter(new Border(30));

        dialogPressStyle = newStyle();
        dialogPressStyle.setFont(mediumFont);
        dialogPressStyle.setFgColor(0xFFFFFF);
        dialogPressStyle.setMargin(2, 0, 0, 0);
        dialogPressStyle.setPadding(0, 0, 7, 5);
        dialogPressStyle.setTextAlignment(4);
        dialogPressStyle.setBgPainter(new Border(31));

        dialogSelectedStyle = newStyle();
        dialogSelectedStyle.setFont(mediumFont);
        dialogSelectedStyle.setFgColor(0xFFFFFF);
        dialogSelectedStyle.setMargin(2, 0, 0, 0);
        dialogSelectedStyle.setPadding(0, 0, 7, 5);
        dialogSelectedStyle.setTextAlignment(4);
        dialogSelectedStyle.setBgPainter(new Border(32));

        dialogPressAltStyle = newStyle();
        dialogPressAltStyle.setFont(mediumFont);
        dialogPressAltStyle.setFgColor(0xFFFFFF);
        dialogPressAltStyle.setMargin(2, 0, 0, 0);
        dialogPressAltStyle.setPadding(0, 0, 7, 5);
        dialogPressAltStyle.setTextAlignment(4);
        dialogPressAltStyle.setBgPainter(new Border(32));

        // Check styles use margin (2, 0, 2, 2) and padding (0, 0, 5, 3), unlike the menu and
        // dialog groups above.
        checkStyle = newStyle();
        checkStyle.setFont(mediumFont);
        checkStyle.setFgColor(0xFFFFFF);
        checkStyle.setMargin(2, 0, 2, 2);
        checkStyle.setPadding(0, 0, 5, 3);
        checkStyle.setTextAlignment(4);
        checkStyle.setBgPainter(new Border(33));

        checkFocusStyle = newStyle();
        checkFocusStyle.setFont(mediumFont);
        checkFocusStyle.setFgColor(0xFFFFFF);
        checkFocusStyle.setMargin(2, 0, 2, 2);
        checkFocusStyle.setPadding(0, 0, 5, 3);
        checkFocusStyle.setTextAlignment(4);
        checkFocusStyle.setBgPainter(new Border(34));

        checkAltStyle = newStyle();
        checkAltStyle.setFont(mediumFont);
        checkAltStyle.setFgColor(0xFFFFFF);
        checkAltStyle.setMargin(2, 0, 2, 2);
        checkAltStyle.setPadding(0, 0, 5, 3);
        checkAltStyle.setTextAlignment(4);
        checkAltStyle.setBgPainter(new Border(34));

        checkSelectedStyle = newStyle();
        checkSelectedStyle.setFont(mediumFont);
        checkSelectedStyle.setFgColor(0xFFFFFF);
        checkSelectedStyle.setMargin(2, 0, 2, 2);
        checkSelectedStyle.setPadding(0, 0, 5, 3);
        checkSelectedStyle.setTextAlignment(4);
        checkSelectedStyle.setBgPainter(new Border(35));

        checkPressStyle = newStyle();
        checkPressStyle.setFont(mediumFont);
        checkPressStyle.setFgColor(0xFFFFFF);
        checkPressStyle.setMargin(2, 0, 2, 2);
        checkPressStyle.setPadding(0, 0, 5, 3);
        checkPressStyle.setTextAlignment(4);
        checkPressStyle.setBgPainter(new Border(36));

        checkDisabledStyle = newStyle();
        checkDisabledStyle.setFont(mediumFont);
        checkDisabledStyle.setFgColor(0xFFFFFF);
        checkDisabledStyle.setMargin(2, 0, 2, 2);
        checkDisabledStyle.setPadding(0, 0, 5, 3);
        checkDisabledStyle.setTextAlignment(4);
        checkDisabledStyle.setBgPainter(new Border(36));

        // Image and spinner styles pair setBgType((byte) 6) with a gradientImages row. They share
        // three Border instances: imageClickBorder for imageStyle and imageDisabledStyle,
        // imageFBorder for imageFocusStyle and spinnerStyle, and imageAltBorder for imageAltStyle
        // and spinnerFocusStyle.
        imageStyle = newStyle();
        imageStyle.setMargin(3, 1, 1, 1);
        imageStyle.setPadding(1, 1, 5, 3);
        imageStyle.setBgType((byte) 6);
        imageStyle.setBgGradient(gradientImages[1]);
        Border imageClickBorder = new Border(19);
        imageStyle.setBorder(imageClickBorder);

        imageFocusStyle = newStyle();
        imageFocusStyle.setMargin(3, 1, 1, 1);
        imageFocusStyle.setPadding(1, 1, 5, 3);
        imageFocusStyle.setBgType((byte) 6);
        imageFocusStyle.setBgGradient(gradientImages[0]);
        Border imageFBorder = new Border(20);
        imageFocusStyle.setBorder(imageFBorder);

        imageAltStyle = newStyle();
        imageAltStyle.setMargin(3, 1, 1, 1);
        imageAltStyle.setPadding(1, 1, 5, 3);
        imageAltStyle.setBgType((byte) 6);
        imageAltStyle.setBgGradient(gradientImages[0]);
        Border imageAltBorder = new Border(21);
        imageAltStyle.setBorder(imageAltBorder);

        // Differs from imageStyle only in the first margin value, 0 instead of 3. The spinner
        // styles below use the same reduced margin.
        imageDisabledStyle = newStyle();
        imageDisabledStyle.setMargin(0, 1, 1, 1);
        imageDisabledStyle.setPadding(1, 1, 5, 3);
        imageDisabledStyle.setBgType((byte) 6);
        imageDisabledStyle.setBgGradient(gradientImages[1]);
        imageDisabledStyle.setBorder(imageClickBorder);

        spinnerStyle = newStyle();
        spinnerStyle.setMargin(0, 1, 1, 1);
        spinnerStyle.setPadding(1, 1, 5, 3);
        spinnerStyle.setBgType((byte) 6);
        spinnerStyle.setBgGradient(gradientImages[0]);
        spinnerStyle.setBorder(imageFBorder);

        spinnerFocusStyle = newStyle();
        spinnerFocusStyle.setMargin(0, 1, 1, 1);
        spinnerFocusStyle.setPadding(1, 1, 5, 3);
        spinnerFocusStyle.setBgType((byte) 6);
        spinnerFocusStyle.setBgGradient(gradientImages[0]);
        spinnerFocusStyle.setBorder(imageAltBorder);

        // Made from the finished disabled and spinner styles, so these lines must stay after those
        // blocks. spinnerAltStyle starts from the same source as buttonContainerPressedStyle.
        buttonContainerStyle = new Style(imageDisabledStyle);
        buttonContainerSelectedStyle = new Style(spinnerStyle);
        buttonContainerPressedStyle = new Style(spinnerFocusStyle);
        spinnerAltStyle = new Style(spinnerFocusStyle);

        transparentPanelStyle = newStyle();
        transparentPanelStyle.setTransparency((byte) 0);
        transparentPanelStyle.setMargin(0, 0, 0, 0);
        transparentPanelStyle.setPadding(0, 0, 0, 0);
        transparentPanelStyle.setTextAlignment(4);

        smallLabelStyle = newStyle();
        smallLabelStyle.setFont(smallFont);
        smallLabelStyle.setTransparency((byte) 0);
        smallLabelStyle.setTextAlignment(2);

        smallBoldLabelStyle = newStyle();
        smallBoldLabelStyle.setFont(smallBoldFont);
        smallBoldLabelStyle.setTextAlignment(2);

        smallBoldTransparentStyle = newStyle();
        smallBoldTransparentStyle.setFont(smallBoldFont);
        smallBoldTransparentStyle.setTransparency((byte) 0);

        noSpacingStyle = newStyle();
        noSpacingStyle.setMargin(0, 0, 0, 0);
        noSpacingStyle.setPadding(0, 0, 0, 0);

        // adjustForVendor later reads this style's side-2 margin to compute the bar padding.
        // menuBarFocusStyle and menuBarAltStyle are made here, before that padding exists, so
        // adjustForVendor pads all three separately.
        menuBarStyle = newStyle();
        menuBarStyle.setTransparency((byte) -1);
        menuBarStyle.setMargin(1, 0, 1, 1);
        menuBarStyle.setPadding(0, 0, 0, 0);
        menuBarFocusStyle = new Style(menuBarStyle);
        menuBarAltStyle = new Style(menuBarStyle);

        // The three gradient button styles are set identically, including row 0 of gradientImages,
        // so any one setting must be changed in all three.
        gradientButtonStyle = newStyle();
        gradientButtonStyle.setFont(defaultFont);
        gradientButtonStyle.setMargin(0, 0, 0, 0);
        gradientButtonStyle.setPadding(0, 0, 0, 0);
        gradientButtonStyle.setTransparency((byte) -1);
        gradientButtonStyle.setFgColor(0);
        gradientButtonStyle.setBgType((byte) 6);
        gradientButtonStyle.setBgGradient(gradientImages[0]);
        gradientButtonStyle.setTextAlignment(4);

        gradientButtonFocusStyle = newStyle();
        gradientButtonFocusStyle.setFont(defaultFont);
        gradientButtonFocusStyle.setMargin(0, 0, 0, 0);
        gradientButtonFocusStyle.setPadding(0, 0, 0, 0);
        gradientButtonFocusStyle.setTransparency((byte) -1);
        gradientButtonFocusStyle.setFgColor(0);
        gradientButtonFocusStyle.setBgType((byte) 6);
        gradientButtonFocusStyle.setBgGradient(gradientImages[0]);
        gradientButtonFocusStyle.setTextAlignment(4);

        gradientButtonPressStyle = newStyle();
        gradientButtonPressStyle.setFont(defaultFont);
        gradientButtonPressStyle.setMargin(0, 0, 0, 0);
        gradientButtonPressStyle.setPadding(0, 0, 0, 0);
        gradientButtonPressStyle.setTransparency((byte) -1);
        gradientButtonPressStyle.setFgColor(0);
        gradientButtonPressStyle.setBgType((byte) 6);
        gradientButtonPressStyle.setBgGradient(gradientImages[0]);
        gradientButtonPressStyle.setTextAlignment(4);

        whiteBoldStyle = newStyle();
        whiteBoldStyle.setFont(defaultBoldFont);
        whiteBoldStyle.setMargin(0, 0, 0, 0);
        whiteBoldStyle.setPadding(0, 0, 0, 0);
        whiteBoldStyle.setTransparency((byte) -1);
        whiteBoldStyle.setFgColor(0xFFFFFF);
        whiteBoldStyle.setBgType((byte) 6);
        whiteBoldStyle.setTextAlignment(4);

        whiteBoldFocusStyle = newStyle();
        whiteBoldFocusStyle.setFont(defaultBoldFont);
        whiteBoldFocusStyle.setMargin(0, 0, 0, 0);
        whiteBoldFocusStyle.setPadding(0, 0, 0, 0);
        whiteBoldFocusStyle.setTransparency((byte) -1);
        whiteBoldFocusStyle.setFgColor(0xFFFFFF);
        whiteBoldFocusStyle.setBgType((byte) 6);
        whiteBoldFocusStyle.setTextAlignment(4);

        whiteBoldPressStyle = newStyle();
        whiteBoldPressStyle.setFont(defaultBoldFont);
        whiteBoldPressStyle.setMargin(0, 0, 0, 0);
        whiteBoldPressStyle.setPadding(0, 0, 0, 0);
        whiteBoldPressStyle.setTransparency((byte) -1);
        whiteBoldPressStyle.setFgColor(0xFFFFFF);
        whiteBoldPressStyle.setBgType((byte) 6);
        whiteBoldPressStyle.setTextAlignment(4);

        // grayBoldStyle and greenBoldStyle are finished here because the dark branch below makes
        // the label alt styles from greenBoldStyle.
        grayBoldStyle = newStyle();
        grayBoldStyle.setFgColor(0x5E5E5E);
        grayBoldStyle.setFont(defaultBoldFont);
        grayBoldStyle.setTransparency((byte) 0);
        grayBoldStyle.setMargin(0, 0, 0, 0);
        grayBoldStyle.setPadding(0, 0, 0, 0);

        greenBoldStyle = newStyle();
        greenBoldStyle.setFgColor(0xB500);
        greenBoldStyle.setFont(defaultBoldFont);
        greenBoldStyle.setTransparency((byte) 0);
        greenBoldStyle.setMargin(0, 0, 0, 0);
        greenBoldStyle.setPadding(0, 0, 0, 0);

        // In dark, both label alt styles are made from greenBoldStyle. In light, they get the same
        // font, transparency, margin and padding with the light foreground. setDarkMode later
        // changes only labelAltStyle's color.
        if (dark) {
            labelAltStyle = new Style(greenBoldStyle);
            labelAltSelectedStyle = new Style(greenBoldStyle);
        } else {
            labelAltStyle = newStyle();
            labelAltStyle.setFgColor(0xFFFFFF);
            labelAltStyle.setFont(defaultBoldFont);
            labelAltStyle.setTransparency((byte) 0);
            labelAltStyle.setMargin(0, 0, 0, 0);
            labelAltStyle.setPadding(0, 0, 0, 0);
            labelAltSelectedStyle = newStyle();
            labelAltSelectedStyle.setFgColor(0xFFFFFF);
            labelAltSelectedStyle.setFont(defaultBoldFont);
            labelAltSelectedStyle.setTransparency((byte) 0);
            labelAltSelectedStyle.setMargin(0, 0, 0, 0);
            labelAltSelectedStyle.setPadding(0, 0, 0, 0);
        }

        redBoldStyle = newStyle();
        redBoldStyle.setFgColor(0xFF0000);
        redBoldStyle.setFont(defaultBoldFont);
        redBoldStyle.setTransparency((byte) 0);
        redBoldStyle.setMargin(0, 0, 0, 0);
        redBoldStyle.setPadding(0, 0, 0, 0);

        // Same scheme as the label alt styles, with redBoldStyle as the dark source. redBoldStyle
        // is therefore built first.
        if (dark) {
            titleAltStyle = new Style(redBoldStyle);
            titleAltSelectedStyle = new Style(redBoldStyle);
        } else {
            titleAltStyle = newStyle();
            titleAltStyle.setFgColor(0xFFFFFF);
            titleAltStyle.setFont(defaultBoldFont);
            titleAltStyle.setTransparency((byte) 0);
            titleAltStyle.setMargin(0, 0, 0, 0);
            titleAltStyle.setPadding(0, 0, 0, 0);
            titleAltSelectedStyle = newStyle();
            titleAltSelectedStyle.setFgColor(0xFFFFFF);
            titleAltSelectedStyle.setFont(defaultBoldFont);
            titleAltSelectedStyle.setTransparency((byte) 0);
            titleAltSelectedStyle.setMargin(0, 0, 0, 0);
            titleAltSelectedStyle.setPadding(0, 0, 0, 0);
        }

        // One Border instance shared by every light-mode outline style below and by rowFocusStyle
        // and rowPressStyle in both modes. Changing it through one style's painter affects all of
        // them.
        Border flatOutline = new Border(2);

        tabBarAltStyle = newStyle();
        tabBarAltStyle.setBackgroundColor(0xFFFFFF);
        tabBarAltStyle.setTransparency((byte) -1);
        tabBarAltStyle.setMargin(0, 0, 0, 0);
        tabBarAltStyle.setPadding(0, 0, 0, 0);
        // tabBarAltStyle is complete before the dark branch uses it as the source for its focus
        // and press partners.
        if (dark) {
            tabBarAltFocusStyle = new Style(tabBarAltStyle);
            tabBarAltPressStyle = new Style(tabBarAltStyle);
        } else {
            tabBarAltFocusStyle = newStyle();
            tabBarAltFocusStyle.setTransparency((byte) -1);
            tabBarAltFocusStyle.setMargin(0, 0, 0, 0);
            tabBarAltFocusStyle.setPadding(0, 0, 0, 0);
            tabBarAltFocusStyle.setBgPainter(flatOutline);
            tabBarAltPressStyle = newStyle();
            tabBarAltPressStyle.setTransparency((byte) -1);
            tabBarAltPressStyle.setBgPainter(flatOutline);
        }

        tabBarStyle = newStyle();
        tabBarStyle.setTransparency((byte) 0);
        tabBarStyle.setMargin(0, 0, 0, 0);
        tabBarStyle.setPadding(0, 0, 0, 0);
        // Dark makes both partners from tabBarStyle, which has transparency 0. Light gives them
        // (byte) -1 with the shared outline, and the press style gets no margin call.
        if (dark) {
            tabBarFocusStyle = new Style(tabBarStyle);
            tabBarPressStyle = new Style(tabBarStyle);
        } else {
            tabBarFocusStyle = newStyle();
            tabBarFocusStyle.setTransparency((byte) -1);
            tabBarFocusStyle.setMargin(0, 0, 0, 0);
            tabBarFocusStyle.setPadding(0, 0, 0, 0);
            tabBarFocusStyle.setBgPainter(flatOutline);
            tabBarPressStyle = newStyle();
            tabBarPressStyle.setTransparency((byte) -1);
            tabBarPressStyle.setPadding(0, 0, 0, 0);
            tabBarPressStyle.setBgPainter(flatOutline);
        }

        // listFocusStyle and listAltStyle are made after every listStyle setting, so they start
        // from the complete list style.
        listStyle = newStyle();
        listStyle.setFgColor(0);
        listStyle.setTransparency((byte) 0);
        listStyle.setFont(defaultFont);
        listStyle.setMargin(1, 1, 0, 0);
        listStyle.setPadding(0, 0, 0, 0);
        listStyle.setTextAlignment(4);
        listFocusStyle = new Style(listStyle);
        listAltStyle = new Style(listStyle);

        tightListStyle = newStyle();
        tightListStyle.setFgColor(0);
        tightListStyle.setTransparency((byte) 0);
        tightListStyle.setFont(defaultFont);
        tightListStyle.setMargin(0, 0, 0, 0);
        tightListStyle.setPadding(0, 0, 0, 0);
        tightListStyle.setTextAlignment(4);
        new Style(tightListStyle);
        new Style(tightListStyle);

        // Uses the two-argument Border constructor; the second value matches the tooltip's
        // light-colored box, while the foreground stays 0.
        Border tooltipBorder = new Border(13, 0xFFFFFF);
        tooltipStyle = newStyle();
        tooltipStyle.setPadding(3, 3, 3, 3);
        tooltipStyle.setTransparency((byte) 0);
        tooltipStyle.setBgPainter(tooltipBorder);
        tooltipStyle.setFgColor(0);
        tooltipStyle.setFont(defaultFont);

        titleTextStyle = newStyle();
        titleTextStyle.setFgColor(0xFFFFFF);
        titleTextStyle.setFont(defaultBoldFont);

        whiteTextStyle = newStyle();
        whiteTextStyle.setFgColor(0xFFFFFF);
        whiteTextStyle.setFont(defaultFont);

        // Content pane gets padding 8 and margin 4 on every side, the largest uniform spacing in
        // this file.
        contentPaneStyle = newStyle();
        contentPaneStyle.setPadding(8, 8, 8, 8);
        contentPaneStyle.setMargin(4, 4, 4, 4);

        sectionTitleStyle = newStyle();
        sectionTitleStyle.setFgColor(0x5E5E5E);
        sectionTitleStyle.setTransparency((byte) 0);
        sectionTitleStyle.setFont(defaultBoldFont);

        captionStyle = newStyle();
        captionStyle.setFgColor(0xFFFFFF);
        captionStyle.setFont(defaultFont);

        darkGrayBoldStyle = newStyle();
        darkGrayBoldStyle.setMargin(2, 2, 2, 2);
        darkGrayBoldStyle.setPadding(0, 0, 0, 0);
        darkGrayBoldStyle.setFgColor(0x444444);
        darkGrayBoldStyle.setTransparency((byte) 0);
        darkGrayBoldStyle.setFont(defaultBoldFont);

        indentedTextStyle = newStyle();
        indentedTextStyle.setPadding(0, 0, 8, 8);
        indentedTextStyle.setMargin(1, 1, 0, 0);
        indentedTextStyle.setTransparency((byte) 0);
        indentedTextStyle.setFont(defaultFont);

        trailingMarginStyle = newStyle();
        trailingMarginStyle.setTransparency((byte) 0);
        trailingMarginStyle.setPadding(0, 0, 0, 0);
        trailingMarginStyle.setMargin(0, 0, 0, 5);
        new Style(trailingMarginStyle);
        new Style(trailingMarginStyle);

        textFieldStyle = newStyle();
        // The same line border width 1 and color 0xC7C6C4 is built separately for textInputStyle
        // and the TextArea style and theme entry.
        textFieldStyle.setBorder(BorderBase.createLineBorder(1, 0xC7C6C4));
        textFieldStyle.setBackgroundColor(0xFFFFFF);
        textFieldStyle.setTransparency((byte) 0);
        textFieldStyle.setPadding(0, 0, 8, 8);
        textFieldStyle.setMargin(2, 2, 1, 2);
        textFieldStyle.setFont(defaultFont);
        new Style(textFieldStyle);
        new Style(textFieldStyle);

        newStyle().setMargin(2, 0, 0, 0);

        sideMarginStyle = newStyle();
        sideMarginStyle.setTransparency((byte) 0);
        sideMarginStyle.setPadding(0, 0, 0, 0);
        sideMarginStyle.setMargin(0, 0, 5, 0);

        popupBodyStyle = newStyle();
        popupBodyStyle.setBackgroundColor(0xFFFFFF);
        popupBodyStyle.setTransparency((byte) -1);
        popupBodyStyle.setMargin(0, 0, 0, 0);
        // Dark makes both popup partners from popupBodyStyle. Light gives them the same
        // background, transparency and margin plus the shared flatOutline painter.
        if (dark) {
            popupSeparatorStyle = new Style(popupBodyStyle);
            popupContentStyle = new Style(popupBodyStyle);
        } else {
            popupSeparatorStyle = newStyle();
            popupSeparatorStyle.setBackgroundColor(0xFFFFFF);
            popupSeparatorStyle.setTransparency((byte) -1);
            popupSeparatorStyle.setMargin(0, 0, 0, 0);
            popupSeparatorStyle.setBgPainter(flatOutline);
            popupContentStyle = newStyle();
            popupContentStyle.setBackgroundColor(0xFFFFFF);
            popupContentStyle.setTransparency((byte) -1);
            popupContentStyle.setMargin(0, 0, 0, 0);
            popupContentStyle.setBgPainter(flatOutline);
        }

        comboBaseStyle = newStyle();
        comboBaseStyle.setTransparency((byte) 0);
        comboBaseStyle.setMargin(0, 0, 0, 0);
        // Dark makes both combo styles from comboBaseStyle with transparency 0. Light uses (byte)
        // -1 and flatOutline.
        if (dark) {
            comboStyle = new Style(comboBaseStyle);
            comboFocusStyle = new Style(comboBaseStyle);
        } else {
            comboStyle = newStyle();
            comboStyle.setTransparency((byte) -1);
            comboStyle.setMargin(0, 0, 0, 0);
            comboStyle.setBgPainter(flatOutline);
            comboFocusStyle = newStyle();
            comboFocusStyle.setTransparency((byte) -1);
            comboFocusStyle.setMargin(0, 0, 0, 0);
            comboFocusStyle.setBgPainter(flatOutline);
        }

        progressBaseStyle = newStyle();
        progressBaseStyle.setTransparency((byte) 0);
        progressBaseStyle.setTextAlignment(3);
        // Progress styles all use text alignment 3. Dark keeps the base foreground 0, and light
        // sets 0xFFFFFF on both.
        if (dark) {
            progressStyle = new Style(progressBaseStyle);
            progressFocusStyle = new Style(progressBaseStyle);
        } else {
            progressStyle = newStyle();
            progressStyle.setTransparency((byte) 0);
            progressStyle.setFgColor(0xFFFFFF);
            progressStyle.setTextAlignment(3);
            progressFocusStyle = newStyle();
            progressFocusStyle.setTransparency((byte) 0);
            progressFocusStyle.setFgColor(0xFFFFFF);
            progressFocusStyle.setTextAlignment(3);
        }

        inputBaseStyle = newStyle();
        inputBaseStyle.setTransparency((byte) 0);
        inputBaseStyle.setFont(defaultBoldFont);
        inputBaseStyle.setTextAlignment(3);
        // Input styles mirror the progress scheme and also carry defaultBoldFont in both branches.
        if (dark) {
            inputStyle = new Style(inputBaseStyle);
            inputFocusStyle = new Style(inputBaseStyle);
        } else {
            inputStyle = newStyle();
            inputStyle.setTransparency((byte) 0);
            inputStyle.setFgColor(0xFFFFFF);
            inputStyle.setFont(defaultBoldFont);
            inputStyle.setTextAlignment(3);
            inputFocusStyle = newStyle();
            inputFocusStyle.setTransparency((byte) 0);
            inputFocusStyle.setFgColor(0xFFFFFF);
            inputFocusStyle.setFont(defaultBoldFont);
            inputFocusStyle.setTextAlignment(3);
        }

        iconStyle = newStyle();
        iconStyle.setTransparency((byte) 0);
        iconFocusStyle = newStyle();
        iconFocusStyle.setTransparency((byte) 0);
        iconAltStyle = newStyle();
        iconAltStyle.setTransparency((byte) 0);

        // The focus, press and transparent variants are made after all textInputStyle settings.
        // Only the transparent one then overrides transparency, to 0.
        textInputStyle = newStyle();
        textInputStyle.setBorder(BorderBase.createLineBorder(1, 0xC7C6C4));
        textInputStyle.setBackgroundColor(0xFFFFFF);
        textInputStyle.setTransparency((byte) -1);
        textInputStyle.setPadding(0, 0, 8, 8);
        textInputStyle.setMargin(1, 1, 1, 1);
        textInputStyle.setFont(defaultFont);
        textInputFocusStyle = new Style(textInputStyle);
        textInputPressStyle = new Style(textInputStyle);
        textInputTransparentStyle = new Style(textInputStyle);
        textInputTransparentStyle.setTransparency((byte) 0);

        toggleBaseStyle = newStyle();
        toggleBaseStyle.setMargin(0, 0, 0, 0);
        toggleBaseStyle.setPadding(0, 0, 0, 0);
        toggleBaseStyle.setTransparency((byte) 0);
        toggleBaseStyle.setTextAlignment(4);
        // Light toggle styles get margin 5 on every side and foreground 0xFFFFFF. Dark copies keep
        // toggleBaseStyle's zero margin.
        if (dark) {
            toggleStyle = new Style(toggleBaseStyle);
            toggleFocusStyle = new Style(toggleBaseStyle);
        } else {
            toggleStyle = newStyle();
            toggleStyle.setMargin(5, 5, 5, 5);
            toggleStyle.setPadding(0, 0, 0, 0);
            toggleStyle.setTransparency((byte) -1);
            toggleStyle.setFgColor(0xFFFFFF);
            toggleStyle.setTextAlignment(4);
            toggleFocusStyle = newStyle();
            toggleFocusStyle.setMargin(5, 5, 5, 5);
            toggleFocusStyle.setPadding(0, 0, 0, 0);
            toggleFocusStyle.setTransparency((byte) -1);
            toggleFocusStyle.setFgColor(0xFFFFFF);
            toggleFocusStyle.setTextAlignment(4);
        }

        switchStyle = newStyle();
        switchStyle.setTransparency((byte) 0);
        switchStyle.setMargin(4, 4, 4, 0);
        switchStyle.setPadding(0, 0, 0, 0);
        // Dark makes switchAltStyle from switchStyle. Light gives it margin 3 on every side and
        // transparency 0.
        if (dark) {
            switchAltStyle = new Style(switchStyle);
        } else {
            switchAltStyle = newStyle();
            switchAltStyle.setTransparency((byte) 0);
            switchAltStyle.setMargin(3, 3, 3, 3);
            switchAltStyle.setPadding(0, 0, 0, 0);
        }

        // Made after the light/dark branch, so it starts from whichever toggleStyle that branch
        // produced. setDarkMode does not rebuild it.
        toggleAltStyle = new Style(toggleStyle);

        borderlessStyle = newStyle();
        borderlessStyle.setBorder(BorderBase.createEmpty());
        borderlessStyle.setTransparency((byte) 0);
        borderlessStyle.setTextAlignment(4);

        indentedBorderlessStyle = newStyle();
        indentedBorderlessStyle.setBorder(BorderBase.createEmpty());
        indentedBorderlessStyle.setTransparency((byte) 0);
        indentedBorderlessStyle.setPadding(0, 0, 13, 13);
        indentedBorderlessStyle.setMargin(0, 0, 0, 0);
        indentedBorderlessStyle.setFont(defaultFont);
        indentedBorderlessStyle.setTextAlignment(4);

        transparentTextStyle = newStyle();
        transparentTextStyle.setTransparency((byte) 0);
        transparentTextStyle.setFont(defaultFont);
        transparentTextStyle.setTextAlignment(4);

        defaultTextStyle = newStyle();
        defaultTextStyle.setFont(defaultFont);
        defaultTextStyle.setTextAlignment(4);

        // Margin (10, 10, 5, 0) and zero padding with transparency 0.
        spacedTextStyle = newStyle();
        spacedTextStyle.setPadding(0, 0, 0, 0);
        spacedTextStyle.setMargin(10, 10, 5, 0);
        spacedTextStyle.setTransparency((byte) 0);
        spacedTextStyle.setFont(defaultFont);
        spacedTextStyle.setTextAlignment(4);

        hyperlinkStyle = newStyle();
        hyperlinkStyle.setTransparency((byte) 0);
        hyperlinkStyle.setFgColor(0x1F4F82);
        hyperlinkStyle.setPadding(1, 1, 15, 15);
        hyperlinkStyle.setBorder(BorderBase.createEmpty());
        hyperlinkStyle.setVisible(true);
        hyperlinkStyle.setTextAlignment(4);

        // greenBannerFocusStyle is made after all banner settings, including mediumBoldFont and
        // the empty border.
        greenBannerStyle = newStyle();
        greenBannerStyle.setTransparency((byte) -1);
        greenBannerStyle.setBackgroundColor(0x2C7347);
        greenBannerStyle.setFgColor(0xFFFFFF);
        greenBannerStyle.setFont(mediumBoldFont);
        greenBannerStyle.setPadding(1, 1, 0, 0);
        greenBannerStyle.setBorder(BorderBase.createEmpty());
        greenBannerStyle.setTextAlignment(4);
        greenBannerFocusStyle = new Style(greenBannerStyle);

        hintBaseStyle = newStyle();
        hintBaseStyle.setFont(defaultBoldFont);
        hintBaseStyle.setFgColor(0);
        hintBaseStyle.setMargin(1, 1, 0, 0);
        hintBaseStyle.setTransparency((byte) 0);
        // Dark makes hintStyle from hintBaseStyle with foreground 0. Light repeats the base
        // settings with foreground 0xFFFFFF.
        if (dark) {
            hintStyle = new Style(hintBaseStyle);
        } else {
            hintStyle = newStyle();
            hintStyle.setFont(defaultBoldFont);
            hintStyle.setFgColor(0xFFFFFF);
            hintStyle.setMargin(1, 1, 0, 0);
            hintStyle.setTransparency((byte) 0);
        }

        linkBaseStyle = newStyle();
        linkBaseStyle.setMargin(3, 3, 3, 3);
        linkBaseStyle.setTransparency((byte) 0);
        // linkStyle is made from linkBaseStyle and gets the Border(14) painter only in light. The
        // two selection styles are made afterwards from the finished linkStyle.
        linkStyle = new Style(linkBaseStyle);
        if (!dark) {
            linkStyle.setBgPainter(new Border(14));
        }
        selectionStyle = new Style(linkStyle);
        selectionFocusStyle = new Style(linkStyle);

        // The bottom and side padding given here are overwritten later by adjustForVendor, which
        // sets sides 2 and 3 of this style.
        softkeyStyle = newStyle();
        softkeyStyle.setMargin(0, 0, 0, 0);
        softkeyStyle.setPadding(0, 0, 2, 2);
        softkeyStyle.setBgType((byte) 6);
        softkeyStyle.setBgGradient(gradientImages[2]);

        softkeyLabelStyle = newStyle();
        softkeyLabelStyle.setFont(mediumFont);
        softkeyLabelStyle.setMargin(0, 0, 0, 0);
        softkeyLabelStyle.setPadding(0, 0, 0, 0);
        softkeyLabelStyle.setFgColor(0xFFFFFF);
        softkeyLabelStyle.setTransparency((byte) 0);

        softkeyBarStyle = newStyle();
        softkeyBarStyle.setFgColor(0xFFFFFF);
        softkeyBarStyle.setTransparency((byte) -1);
        softkeyBarStyle.setBackgroundColor(0x2D7349);
        softkeyBarStyle.setMargin(0, 0, 0, 0);
        softkeyBarStyle.setPadding(1, 1, 1, 1);
        // Both variants are made from the finished softkeyBarStyle. Only the small one then
        // switches to defaultFont, and adjustForVendor pads all three.
        softkeyBarSmallStyle = new Style(softkeyBarStyle);
        softkeyBarSmallStyle.setFont(defaultFont);
        softkeyBarFocusStyle = new Style(softkeyBarStyle);

        softkeyPanelStyle = newStyle();
        softkeyPanelStyle.setPadding(0, 0, 0, 0);
        softkeyPanelStyle.setMargin(0, 0, 0, 0);
        // The gradient variant is made from softkeyPanelStyle and then given row 2 of
        // gradientImages. The focus variant has no gradient.
        softkeyPanelGradientStyle = new Style(softkeyPanelStyle);
        softkeyPanelGradientStyle.setBgType((byte) 6);
        softkeyPanelGradientStyle.setBgGradient(gradientImages[2]);
        softkeyPanelFocusStyle = new Style(softkeyPanelStyle);

        cellStyle = newStyle();
        cellStyle.setTransparency((byte) 0);
        cellStyle.setMargin(0, 0, 0, 0);
        // Same pattern as cellSelectedStyle in setDarkMode: dark makes both partners from
        // cellStyle, and light gives them (byte) -1, foreground 0xFFFFFF and flatOutline.
        if (dark) {
            cellSelectedStyle = new Style(cellStyle);
            cellPressStyle = new Style(cellStyle);
        } else {
            cellSelectedStyle = newStyle();
            cellSelectedStyle.setTransparency((byte) -1);
            cellSelectedStyle.setMargin(0, 0, 0, 0);
            cellSelectedStyle.setFgColor(0xFFFFFF);
            cellSelectedStyle.setBgPainter(flatOutline);
            cellPressStyle = newStyle();
            cellPressStyle.setTransparency((byte) -1);
            cellPressStyle.setMargin(0, 0, 0, 0);
            cellPressStyle.setFgColor(0xFFFFFF);
            cellPressStyle.setBgPainter(flatOutline);
        }

        headingStyle = newStyle();
        headingStyle.setFgColor(0);
        headingStyle.setFont(mediumBoldFont);
        headingStyle.setTransparency((byte) 0);

        grayHeaderStyle = newStyle();
        grayHeaderStyle.setPadding(0, 0, 0, 0);
        grayHeaderStyle.setMargin(0, 0, 0, 0);
        grayHeaderStyle.setTransparency((byte) -1);
        grayHeaderStyle.setTextAlignment(4);
        grayHeaderStyle.setFont(defaultBoldFont);
        grayHeaderStyle.setFgColor(0x5E5E5E);
        // Both partners are made from the finished grayHeaderStyle and are not changed afterwards.
        grayHeaderFocusStyle = new Style(grayHeaderStyle);
        grayHeaderPressStyle = new Style(grayHeaderStyle);

        framedStyle = newStyle();
        framedStyle.setMargin(3, 3, 3, 3);
        framedStyle.setPadding(1, 1, 1, 1);
        framedStyle.setBgPainter(new Border(10));

        whiteBackgroundStyle = newStyle();
        whiteBackgroundStyle.setTransparency((byte) -1);
        whiteBackgroundStyle.setBackgroundColor(0xFFFFFF);
        whiteBackgroundStyle.setMargin(0, 0, 0, 0);
        whiteBackgroundStyle.setPadding(0, 0, 0, 0);

        greenBackgroundStyle = newStyle();
        greenBackgroundStyle.setTransparency((byte) -1);
        greenBackgroundStyle.setBackgroundColor(0x2D7349);
        greenBackgroundStyle.setMargin(0, 0, 0, 0);
        greenBackgroundStyle.setPadding(0, 0, 0, 0);

        whiteBoldTransparentStyle = newStyle();
        whiteBoldTransparentStyle.setFgColor(0xFFFFFF);
        whiteBoldTransparentStyle.setFont(defaultBoldFont);
        whiteBoldTransparentStyle.setTransparency((byte) 0);
        whiteBoldTransparentStyle.setMargin(0, 0, 0, 0);
        whiteBoldTransparentStyle.setPadding(0, 0, 0, 0);

        whiteCaptionStyle = newStyle();
        whiteCaptionStyle.setFgColor(0xFFFFFF);
        whiteCaptionStyle.setFont(defaultFont);
        whiteCaptionStyle.setTransparency((byte) 0);
        whiteCaptionStyle.setMargin(0, 0, 0, 0);
        whiteCaptionStyle.setPadding(0, 3, 0, 0);

        positiveTextStyle = newStyle();
        positiveTextStyle.setTransparency((byte) 0);
        positiveTextStyle.setFgColor(0xB500);
        positiveTextStyle.setFont(defaultBoldFont);

        negativeTextStyle = newStyle();
        negativeTextStyle.setTransparency((byte) 0);
        negativeTextStyle.setFgColor(0xFF0000);
        negativeTextStyle.setFont(defaultBoldFont);

        yellowBackgroundStyle = newStyle();
        yellowBackgroundStyle.setTransparency((byte) -1);
        yellowBackgroundStyle.setBackgroundColor(0xFAF8A5);
        yellowBackgroundStyle.setMargin(0, 0, 0, 0);
        yellowBackgroundStyle.setPadding(0, 0, 0, 0);

        thinMarginStyle = newStyle();
        thinMarginStyle.setTransparency((byte) 0);
        thinMarginStyle.setMargin(1, 1, 1, 1);

        // The compound border has a line border in its second part and empty borders in the other
        // three. seal() is called before the border is handed to the style.
        separatedRowStyle = newStyle();
        separatedRowStyle.setTransparency((byte) -1);
        separatedRowStyle.setBackgroundColor(0xFFFFFF);
        BorderBase rowBorder = BorderBase.createCompound(BorderBase.createEmpty(),
                BorderBase.createLineBorder(1, 0xD2D1D0), BorderBase.createEmpty(), BorderBase.createEmpty());
        rowBorder.seal();
        separatedRowStyle.setBorder(rowBorder);
        separatedRowStyle.setMargin(0, 1, 0, 0);

        whiteSystemTextStyle = newStyle();
        whiteSystemTextStyle.setPadding(0, 0, 0, 0);
        whiteSystemTextStyle.setMargin(0, 0, 3, 3);
        whiteSystemTextStyle.setFgColor(0xFFFFFF);
        // Font comes from FontManager.getFont(0) rather than from the named fonts chosen in
        // applyTheme, so it does not follow the size class.
        whiteSystemTextStyle.setFont(FontManager.getFont(0));
        whiteSystemTextStyle.setTransparency((byte) 0);

        whitePanelStyle = newStyle();
        whitePanelStyle.setPadding(3, 3, 3, 3);
        whitePanelStyle.setMargin(0, 0, 0, 0);
        whitePanelStyle.setTransparency((byte) -1);
        whitePanelStyle.setBackgroundColor(0xFFFFFF);

        trailingMarginPanelStyle = newStyle();
        trailingMarginPanelStyle.setPadding(0, 0, 0, 0);
        trailingMarginPanelStyle.setMargin(0, 0, 0, 5);
        trailingMarginPanelStyle.setTransparency((byte) 0);

        sectionHeaderStyle = newStyle();
        sectionHeaderStyle.setPadding(0, 0, 5, 5);
        sectionHeaderStyle.setMargin(4, 0, 4, 4);
        sectionHeaderStyle.setTextAlignment(4);
        // Transparency 0 only in light. In dark, the style keeps whatever newStyle left.
        if (!dark) {
            sectionHeaderStyle.setTransparency((byte) 0);
        }
        sectionHeaderStyle.setFont(mediumBoldFont);

        positiveHeadingStyle = newStyle();
        positiveHeadingStyle.setPadding(0, 0, 0, 0);
        positiveHeadingStyle.setMargin(0, 0, 3, 3);
        positiveHeadingStyle.setFgColor(0xB500);
        positiveHeadingStyle.setTransparency((byte) 0);
        positiveHeadingStyle.setFont(mediumBoldFont);
        // Made from the finished positive heading style, then only the foreground changes.
        negativeHeadingStyle = new Style(positiveHeadingStyle);
        negativeHeadingStyle.setFgColor(0xFF0000);

        iconFontStyle = newStyle();
        iconFontStyle.setPadding(0, 0, 0, 0);
        iconFontStyle.setMargin(3, 3, 3, 3);
        iconFontStyle.setTextAlignment(4);
        iconFontStyle.setTransparency((byte) 0);
        // Font comes from SystemFonts.getFont(62), independent of the size-class font choice.
        iconFontStyle.setFont(SystemFonts.getFont(62));

        rowStyle = newStyle();
        rowStyle.setTransparency((byte) 0);
        rowStyle.setMargin(0, 0, 0, 0);

        // The focus and press row styles use the shared flatOutline regardless of mode and are not
        // revisited by setDarkMode.
        rowFocusStyle = newStyle();
        rowFocusStyle.setTransparency((byte) -1);
        rowFocusStyle.setMargin(0, 0, 0, 0);
        rowFocusStyle.setBgPainter(flatOutline);

        rowPressStyle = newStyle();
        rowPressStyle.setTransparency((byte) -1);
        rowPressStyle.setMargin(0, 0, 0, 0);
        rowPressStyle.setBgPainter(flatOutline);

        // One line border shared by blueButtonStyle, whiteButtonStyle and the focus styles made
        // from them, except whiteButtonFocusStyle, which gets its own.
        BorderBase buttonBorder = BorderBase.createLineBorder(1, 0x87898C);
        blueButtonStyle = newStyle();
        blueButtonStyle.setFont(defaultFont);
        blueButtonStyle.setMargin(1, 1, 1, 1);
        blueButtonStyle.setPadding(1, 1, 1, 1);
        blueButtonStyle.setFgColor(0xFFFFFF);
        blueButtonStyle.setBackgroundColor(0x2B55AD);
        blueButtonStyle.setBorder(buttonBorder);
        blueButtonStyle.setTextAlignment(4);
        // The focus variant is made from the finished blue button style. It then overrides
        // background and font.
        blueButtonFocusStyle = new Style(blueButtonStyle);
        blueButtonFocusStyle.setBackgroundColor(0x3B5998);
        blueButtonFocusStyle.setFont(defaultBoldFont);
        new Style(blueButtonFocusStyle);

        whiteButtonStyle = newStyle();
        whiteButtonStyle.setFont(defaultFont);
        whiteButtonStyle.setMargin(1, 1, 1, 1);
        whiteButtonStyle.setPadding(1, 1, 1, 1);
        whiteButtonStyle.setBackgroundColor(0xFFFFFF);
        whiteButtonStyle.setBorder(buttonBorder);
        // The white focus variant replaces the shared buttonBorder with a width-3 line border of
        // its own and restates the background.
        whiteButtonFocusStyle = new Style(whiteButtonStyle);
        BorderBase focusBorder = BorderBase.createLineBorder(3, 0xFF5300);
        whiteButtonFocusStyle.setBorder(focusBorder);
        whiteButtonFocusStyle.setBackgroundColor(0xFFFFFF);
        new Style(whiteButtonStyle);

        // Collects theme properties keyed by plain digit strings or by a component name plus
        // ".press#" and one character. A String followed by + and a char appends that character,
        // so "Label.press#"+'6' is "Label.press#6". Hashtable rejects null values, so a null font
        // or image here throws NullPointerException.
        Hashtable hashtable = new Hashtable();
        hashtable.put("5", mediumFont);
        hashtable.put("7", "0,0,0,0");
        hashtable.put("1", "0");
        // Same value newStyle uses as the default background color of every style.
        hashtable.put("0", "F1FFD9");
        hashtable.put("Label.press#"+'6', "0");
        hashtable.put("Label.press#"+'9', "0,0,0,0");
        hashtable.put("Label.press#"+'7', "0,0,0,0");
        hashtable.put("Button.press#"+'5', mediumBoldFont);
        hashtable.put("Button.press#"+'5', mediumBoldFont);
        hashtable.put("Button.press#"+'9', "2,2,0,0");
        hashtable.put("Button.press#"+'8', BorderBase.createEmpty());
        hashtable.put("CheckBox.press#"+'6', "0");
        hashtable.put("CheckBox.press#"+'9', "2,2,2,15");
        // Kept in step with setDarkMode, which rewrites this key on Application.getInstance(), and
        // with checkBoxSelectedStyle's foreground in registerComponentStyles.
        hashtable.put("CheckBox.press#"+'1', dark ? "000000" : "FFFFFF");
        hashtable.put("Tab.press#"+'5', defaultFont);
        hashtable.put("Tab.press#"+'7', "0,0,1,1");
        hashtable.put("Tab.press#"+'9', "1,1,2,2");
        hashtable.put("Tab.press#"+'1', "0");
        hashtable.put("Tab.press#"+'6', "255");
        // The nine images are fetched in the same order registerComponentStyles uses for
        // tabSelectedStyle's border. The top-bottom image fills the first two slots.
        hashtable.put("Tab.press#"+'8',
                BorderBase.createImageBorder(themeResources.getImage("tabTopBottom"),
                        themeResources.getImage("tabTopBottom"), themeResources.getImage("tabLeft"),
                        themeResources.getImage("tabRight"), themeResources.getImage("tabTopLeft"),
                        themeResources.getImage("tabTopRight"), themeResources.getImage("tabBottomLeft"),
                        themeResources.getImage("tabBottomRight"), themeResources.getImage("tabBackground")));
        hashtable.put("TextArea.press#"+'8', BorderBase.createLineBorder(1, 0xC7C6C4));
        hashtable.put("Slider.press#"+'6', "0");
        hashtable.put("Slider.press#"+'3', new Byte((byte) 29));
        hashtable.put("Slider.press#"+'2', themeResources.getImage("sliderBackground"));
        // Adds "Tab.press#a", "Button.press#a" and "CheckBox.press#a", each mapped to tabPadding,
        // which is 4.
        putPressValue(hashtable, "Tab", tabPadding);
        putPressValue(hashtable, "Button", tabPadding);
        putPressValue(hashtable, "CheckBox", tabPadding);
        // Runs before setThemeProps but only changes padding on the softkey and menu bar styles.
        // The Hashtable is not touched.
        adjustForVendor();
        // Handed over after every key, including the press values, has been added. Component
        // styles and the look and feel are set afterwards.
        themeTarget.setThemeProps(hashtable);
        // Each image is stored under a fixed name, some of which differ from the resource name
        // they are loaded from, for example "comboImage" from "comboBoxSelector".
        themeTarget.putImage("comboImage", themeResources.getImage("comboBoxSelector"));
        themeTarget.putImage("checkBoxCheckedImage", themeResources.getImage("checkBoxSelected"));
        themeTarget.putImage("checkBoxUncheckedImage", themeResources.getImage("checkBoxUnselected"));
        themeTarget.putImage("radioSelectedImage", themeResources.getImage("radioButtonSelected"));
        themeTarget.putImage("radioUnselectedImage", themeResources.getImage("radioButtonUnselected"));
        themeTarget.putImage("sliderBackground", themeResources.getImage("sliderBackground"));
        themeTarget.putImage("sliderLeftSide", themeResources.getImage("sliderLeftSide"));
        themeTarget.putImage("sliderRightSide", themeResources.getImage("sliderRightSide"));
        // Runs after setThemeProps and before the painter reset, and fills the public plainStyle,
        // mapStyle, calendarStyle, sliderStyle and button fields.
        registerComponentStyles(themeTarget, themeResources, dark);
        // The reset happens before configureLookAndFeel, so the scroll size and scroll painters
        // are set on the painter after its reset.
        themeTarget.getPainter().reset();
        configureLookAndFeel(themeTarget);
    }

    /**
     * Builds per-component styles and registers them on themeTarget by component name, with a
     * second style for the selected state through setSelectedStyle. Most styles stay local and
     * reach the rest of the program only through those registrations. dark is read only to choose
     * checkBoxSelectedStyle's foreground.
     */
    private static void registerComponentStyles(Application themeTarget, ResourceLoader themeResources, boolean dark){
        Style tabsStyle = newStyle();
        tabsStyle.setMargin(0, 0, 0, 0);
        tabsStyle.setPadding(0, 0, 0, 0);
        tabsStyle.setTransparency((byte) 0);

        Style tabsContainerStyle = newStyle();
        tabsContainerStyle.setMargin(0, 0, 0, 0);
        tabsContainerStyle.setPadding(0, 0, 0, 0);
        tabsContainerStyle.setTransparency((byte) -1);
        // Background 0x2D7349 is the same value softkeyBarStyle and greenBackgroundStyle use.
        tabsContainerStyle.setBackgroundColor(0x2D7349);

        plainStyle = newStyle();
        plainStyle.setMargin(0, 0, 0, 0);
        plainStyle.setPadding(0, 0, 0, 0);

        Style plainTransparentStyle = newStyle();
        plainTransparentStyle.setMargin(0, 0, 0, 0);
        plainTransparentStyle.setPadding(0, 0, 0, 0);
        plainTransparentStyle.setTransparency((byte) 0);
        // calendarStyle refers to this very object, while mapStyle is a separate Style made from
        // plainStyle.
        calendarStyle = plainTransparentStyle;
        mapStyle = new Style(plainStyle);

        Style scrollStyle = newStyle();
        scrollStyle.setTransparency((byte) -1);

        Style scrollThumbStyle = newStyle();
        scrollThumbStyle.setTransparency((byte) -1);

        Style scrollFooterStyle = newStyle();
        scrollFooterStyle.setTransparency((byte) 0);
        scrollFooterStyle.setPadding(1, 1, 0, 1);

        Style tabStyle = newStyle();
        tabStyle.setTextAlignment(4);
        tabStyle.setFont(defaultFont);
        tabStyle.setMargin(0, 0, 2, 2);
        tabStyle.setPadding(1, 1, 0, 0);
        tabStyle.setFgColor(0xFFFFFF);
        tabStyle.setBorder(BorderBase.createEmpty());
        tabStyle.setTransparency((byte) 0);

        Style tabSelectedStyle = newStyle();
        tabSelectedStyle.setTextAlignment(4);
        tabSelectedStyle.setFont(defaultBoldFont);
        tabSelectedStyle.setMargin(0, 0, 1, 1);
        tabSelectedStyle.setPadding(1, 1, 2, 2);
        tabSelectedStyle.setFgColor(0);
        tabSelectedStyle.setTransparency((byte) 0);
        // Uses the same nine images, in the same order, as the "Tab.press#8" entry built in
        // buildStyles.
        tabSelectedStyle.setBorder(BorderBase.createImageBorder(themeResources.getImage("tabTopBottom"),
                themeResources.getImage("tabTopBottom"), themeResources.getImage("tabLeft"),
                themeResources.getImage("tabRight"), themeResources.getImage("tabTopLeft"),
                themeResources.getImage("tabTopRight"), themeResources.getImage("tabBottomLeft"),
                themeResources.getImage("tabBottomRight"), themeResources.getImage("tabBackground")));

        // The local variable shadows the static field, hence the ThemeDefaults qualifier on the
        // next line. The field and the "Slider" registration hold the same object.
        Style sliderStyle = newStyle();
        sliderStyle.setTransparency((byte) 0);
        ThemeDefaults.sliderStyle = sliderStyle;
        Style sliderSelectedStyle = new Style(sliderStyle);

        Style labelStyle = newStyle();
        labelStyle.setTransparency((byte) 0);
        labelStyle.setPadding(0, 0, 0, 0);
        labelStyle.setMargin(0, 0, 0, 0);
        Style labelSelectedStyle = new Style(labelStyle);

        // The focus style is made from buttonStyle and then overrides font, padding (2, 2, 0, 0)
        // and painter. The press style is made from the focus one and changes only the painter, to
        // Border(21).
        buttonStyle = newStyle();
        buttonStyle.setTextAlignment(4);
        buttonStyle.setFont(mediumFont);
        buttonStyle.setPadding(2, 2, 15, 15);
        // Only sides 2 and 3 of the margin are set, to 1 each. The other sides keep whatever
        // newStyle left.
        buttonStyle.setMarginSide(2, 1);
        buttonStyle.setMarginSide(3, 1);
        buttonStyle.setBgPainter(new Border(19));
        buttonFocusStyle = new Style(buttonStyle);
        buttonFocusStyle.setFont(mediumBoldFont);
        buttonFocusStyle.setPadding(2, 2, 0, 0);
        buttonFocusStyle.setBgPainter(new Border(20));
        buttonPressStyle = new Style(buttonFocusStyle);
        buttonPressStyle.setBgPainter(new Border(21));

        Style checkBoxStyle = newStyle();
        checkBoxStyle.setTextAlignment(4);
        checkBoxStyle.setTransparency((byte) 0);
        checkBoxStyle.setPadding(2, 2, 2, 15);

        Style checkBoxSelectedStyle = newStyle();
        checkBoxSelectedStyle.setTextAlignment(4);
        checkBoxSelectedStyle.setTransparency((byte) 0);
        checkBoxSelectedStyle.setPadding(2, 2, 2, 15);
        // Follows the same dark/light choice as the "CheckBox.press#1" value that buildStyles and
        // setDarkMode write.
        checkBoxSelectedStyle.setFgColor(dark ? 0 : 0xFFFFFF);

        BorderBase textAreaBorder = BorderBase.createLineBorder(1, 0xC7C6C4);
        Style textAreaStyle = newStyle();
        textAreaStyle.setBackgroundColor(0xFFFFFF);
        textAreaStyle.setTransparency((byte) -1);
        textAreaStyle.setBorder(textAreaBorder);
        Style textAreaSelectedStyle = new Style(textAreaStyle);
        // The selected TextArea style is made from the normal one and then given the same
        // textAreaBorder instance again.
        textAreaSelectedStyle.setBorder(textAreaBorder);

        themeTarget.setStyle("Tabs", tabsStyle);
        themeTarget.setStyle("TabsContainer", tabsContainerStyle);
        themeTarget.setStyle("Tab", tabStyle);
        themeTarget.setSelectedStyle("Tab", tabSelectedStyle);
        themeTarget.setStyle("Scroll", scrollStyle);
        themeTarget.setStyle("ScrollThumb", scrollThumbStyle);
        themeTarget.setStyle("ScrollFooter", scrollFooterStyle);
        themeTarget.setStyle("Slider", sliderStyle);
        themeTarget.setSelectedStyle("Slider", sliderSelectedStyle);
        themeTarget.setStyle("Label", labelStyle);
        themeTarget.setSelectedStyle("Label", labelSelectedStyle);
        themeTarget.setStyle("Button", buttonStyle);
        themeTarget.setSelectedStyle("Button", buttonFocusStyle);
        // Registered as a normal style under "Button.press#", the prefix the Button keys in the
        // theme Hashtable also use.
        themeTarget.setStyle("Button.press#", buttonPressStyle);
        themeTarget.setStyle("CheckBox", checkBoxStyle);
        themeTarget.setSelectedStyle("CheckBox", checkBoxSelectedStyle);
        themeTarget.setStyle("TextArea", textAreaStyle);
        themeTarget.setSelectedStyle("TextArea", textAreaSelectedStyle);
    }

    /**
     * Base factory for every style: mediumFont, foreground 0 and background 0xF1FFD9, which
     * callers then override as needed. It reads mediumFont at call time, so applyTheme must assign
     * the fonts before buildStyles runs.
     */
    private static Style newStyle(){
        Style style = new Style();
        style.setFont(mediumFont);
        style.setFgColor(0);
        style.setBackgroundColor(0xF1FFD9);
        return style;
    }

    /**
     * Stores value under component + pressSuffix; for "Button" the key is "Button.press#a". An
     * existing entry with the same key is replaced, as Hashtable.put does.
     */
    private static void putPressValue(Hashtable hashtable, String component, Integer value){
        hashtable.put(component.concat(pressSuffix), value);
    }

    // device-specific paddings for the softkey and menu bar styles
    private static void adjustForVendor(){
        // null when the property is absent. equalsIgnoreCase(null) returns false, so an unknown
        // vendor takes the fallback paths below.
        String vendor = Platform.getInstance().getProperty("Vendor", null);
        boolean nokia = "nokia".equalsIgnoreCase(vendor);
        // True only when the vendor matches the first name, the screen is not touch, and a softkey
        // bar is present.
        boolean nativeSoftkeys = nokia && !Platform.getInstance().isTouchScreen() && Platform.getInstance().hasSoftkeyBar();
        int bottomPadding;
        // Worked cases: the first vendor name on a touch device gives 23. The same vendor with
        // native softkeys, or any other or missing vendor, gives 2.
        if (nokia && !nativeSoftkeys) {
            bottomPadding = 23;
        } else {
            bottomPadding = 2;
        }
        // Side 2 of all four softkey styles gets the same bottom padding.
        softkeyStyle.setPaddingSide(2, bottomPadding);
        softkeyBarSmallStyle.setPaddingSide(2, bottomPadding);
        softkeyBarStyle.setPaddingSide(2, bottomPadding);
        softkeyBarFocusStyle.setPaddingSide(2, bottomPadding);
        // The menu bar's own side-2 margin is subtracted, so margin plus padding equals
        // bottomPadding. With a margin of 1, a bottom padding of 23 becomes 22 and 2 becomes 1.
        int barPadding = bottomPadding - menuBarStyle.getMarginFor(false, 2);
        menuBarStyle.setPaddingSide(2, barPadding);
        menuBarFocusStyle.setPaddingSide(2, barPadding);
        menuBarAltStyle.setPaddingSide(2, barPadding);
        int sidePadding;
        // Either of the two other vendor names, or native softkeys, gives 29; everything else
        // gives 3. Only softkeyStyle receives this side padding. For example, a null vendor on a
        // touch device ends with bottom 2 and side 3.
        if (!"samsung".equalsIgnoreCase(vendor) && !"ericsson".equalsIgnoreCase(vendor) && !nativeSoftkeys) {
            sidePadding = 3;
        } else {
            sidePadding = 29;
        }
        softkeyStyle.setPaddingSide(3, sidePadding);
    }

    // scrollbar size by display size class, plus track/thumb painters
    private static void configureLookAndFeel(Application themeTarget){
        Platform display = Platform.getInstance();
        int scrollSize;
        // Size classes 0 and 10 get 6, and 20 gets 10 in dark mode or 6 otherwise. Every other
        // value, including 30 and above, gets 18.
        switch (display.getSizeClass()) {
            case 0:
            case 10:
                scrollSize = 6;
                break;
            case 20:
                scrollSize = Platform.isDarkMode() ? 10 : 6;
                break;
            default:
                scrollSize = 18;
                break;
        }
        // The cast throws ClassCastException if the painter is of any other type.
        DefaultLookAndFeel lookAndFeel = (DefaultLookAndFeel) themeTarget.getPainter();
        lookAndFeel.setScrollSize(scrollSize);
        // One track Border serves both the vertical and horizontal tracks, and one thumb Border
        // serves both thumbs.
        Border trackBorder = new Border(0);
        Border thumbBorder = new Border(1);
        lookAndFeel.getVerticalSpec().setBgPainter(trackBorder);
        lookAndFeel.getThumbSpec().setBgPainter(thumbBorder);
        lookAndFeel.getHorizontalSpec().setBgPainter(trackBorder);
        lookAndFeel.getHorizontalThumbSpec().setBgPainter(thumbBorder);
    }
}
