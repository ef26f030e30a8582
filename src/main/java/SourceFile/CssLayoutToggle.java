package SourceFile;

import net.miginfocom.layout.CC;

class CssLayoutToggle extends ToggleBase {

    /**
     * The outer class instance
     */
    private final OnlineSettingsPageWithFonts p;

    /**
     * Initializes the {@code CssLayoutToggle}.
     * @param p An instance of {@code OnlineSettingsPageWithFonts}
     */
    CssLayoutToggle(OnlineSettingsPageWithFonts p) {
        this.p = p;
    }

    @Override
    protected void onCssToggleChanged(boolean status) {
        // Turning CSS on marks the font toggle with the same message refresh uses.
        if (status) {
            OnlineSettingsPageWithFonts p = this.p;
            p.applyToggleLayout(p.customFontToggle, p.getSettingsState(), "Schrift und Farben sind Teil der CSS-Konfigation in der Sicht \"Layout\"");
        } else {
            OnlineSettingsPageWithFonts p = this.p;
            // Turning CSS off clears the mark on the font toggle.
            p.clearToggleLayout(p.customFontToggle);
        }
    }

    @Override
    protected void addPreview(MigPanel panel) {
        // The preview button ends its row.
        panel.add(new PreviewButton(this, "Vorschau"), new CC().wrap());
    }
}
