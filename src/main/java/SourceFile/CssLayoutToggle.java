package SourceFile;

import net.miginfocom.layout.CC;

class CssLayoutToggle extends CoordinateLayoutPanel {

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
    protected void onDefaultsToggled(boolean status) {
        // Turning CSS on disables the font view with the same message refresh uses.
        if (status) {
            OnlineSettingsPageWithFonts p = this.p;
            p.disableView(p.customFontToggle, p.getFallbackView(), "Schrift und Farben sind Teil der CSS-Konfigation in der Sicht \"Layout\"");
        } else {
            OnlineSettingsPageWithFonts p = this.p;
            // Turning CSS off enables the font view again.
            p.enableView(p.customFontToggle);
        }
    }

    @Override
    protected void addExtraControls(ScrollablePanel panel) {
        // The preview button ends its row.
        panel.add(new PreviewButton(this, "Vorschau"), new CC().wrap());
    }
}
