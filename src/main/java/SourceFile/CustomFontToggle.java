package SourceFile;

class CustomFontToggle extends FontToggleBase {

    /**
     * The outer class instance
     */
    private final OnlineSettingsPageWithFonts outer;

    /**
     * Initialises the {@code CustomFontToggle}.
     * @param outer An instance of {@code OnlineSettingsPageWithFonts}
     */
    CustomFontToggle(OnlineSettingsPageWithFonts outer) {
        this.outer = outer;
    }

    /**
     * Disables or enables the CSS layout view depending on this toggle's state.
     * @param status {@code true} if the switch is in the on-position, {@code false} otherwise
     */
    @Override
    protected void onToggle(boolean status) {
        // Turning this on disables the CSS layout view with the same message refresh uses, keeping
        // both in step.
        if (status) {
            OnlineSettingsPageWithFonts p = outer;
            p.disableView(p.cssLayoutToggle, p.getFallbackView(), "Eigene Schrift und Farben sind gewählt");
        } else {
            OnlineSettingsPageWithFonts p = outer;
            // Turning it off enables the CSS layout view again.
            p.enableView(p.cssLayoutToggle);
        }
    }
}
