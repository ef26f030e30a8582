package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Objects;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

class ConfigPanel extends MailConfigDialog {
    private IconButton importButton;

    @Override
    public void setEntity(MailSetting entity) {
        super.setEntity(entity);
        // importButton is set in addComponents, so this relies on that running first. This needs a
        // logged-in user, or requireNonNull throws.
        importButton.setVisible(hasPersonalConfig());
    }

    @Override
    protected void addComponents(JPanel panel) {
        super.addComponents(panel);

        importButton = GuiFactory.createCommandButton(
                new ImportPersonalConfigAction(this),
                "Aktuelle persönliche Konfiguration importieren");
        // The button is always created but added only outside Klops editions with a context. When
        // it is never added, the visibility change in setEntity has no effect.
        if (!(Application.isAvailable() && Initializer.isKlops())) {
            panel.add(importButton, new CC().gapTop("unrel").skip().growX().wrap().hideMode(3));
        }
    }

    private boolean hasPersonalConfig() {
        // Throws NullPointerException "no user" when no user is logged in.
        return Objects.requireNonNull(Application.getUser(), "no user").getVatyps() != null;
    }
}
