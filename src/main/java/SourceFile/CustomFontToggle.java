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
     * Marks or unmarks the CSS layout toggle depending on this toggle's state.
     * @param status {@code true} if the switch is in the on-position, {@code false} otherwise
     */
    @Override
    protected void onToggle(boolean status) {
        // Turning this on marks the CSS layout toggle with the same message refresh uses, keeping
        // both in step.
        if (status) {
            OnlineSettingsPageWithFonts p = outer;
            p.applyToggleLayout(p.cssLayoutToggle, p.getSettingsState(), "Eigene Schrift und Farben sind gewählt");
        } else {
            OnlineSettingsPageWithFonts p = outer;
            // Turning it off clears the mark on the CSS layout toggle.
            p.clearToggleLayout(p.cssLayoutToggle);
        }
    }
}
