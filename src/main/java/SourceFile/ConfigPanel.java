package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Objects;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

class ConfigPanel extends MailConfigDialog {
    private IconButton importButton;

    @Override
    public void applyValue(MailSetting entity) {
        super.applyValue(entity);
        // importButton is set in buildContent, so this relies on that running first. This needs a
        // logged-in user, or requireNonNull throws.
        importButton.setVisible(hasPersonalConfig());
    }

    @Override
    protected void buildContent(JPanel panel) {
        super.buildContent(panel);

        importButton = GuiFactory.createCommandButton(
                new ImportPersonalConfigAction(this),
                "Aktuelle persönliche Konfiguration importieren");
        // The button is always created but added only outside Klops editions with a context. When
        // it is never added, the visibility change in applyValue has no effect.
        if (!(Application.isAvailable() && Initializer.isKlops())) {
            panel.add(importButton, new CC().gapTop("unrel").skip().growX().wrap().hideMode(3));
        }
    }

    private boolean hasPersonalConfig() {
        // Throws NullPointerException "no user" when no user is logged in.
        return Objects.requireNonNull(Application.getUser(), "no user").getVatyps() != null;
    }
}
