/*
 * Mail settings panel with an extra button that takes over mail settings stored in the local
 * Config. forEachConfig reads each key in MailSender.settingKeys from Config and hands the
 * non-null ones to a consumer. hasLegacyConfig uses it to show the button only while such settings
 * exist, and ImportConfigAction uses it to copy the settings.
 */
package SourceFile;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import one.util.streamex.StreamEx;

class MailConfigPanel extends MailSettingsPanel2
{

    private JButton importButton;

    @Override
    protected void buildContent(JPanel content)
    {
        super.buildContent(content);

        ScrollablePanel panel = new ScrollablePanel();

        importButton = ComponentFactory.createCommandButton(new ImportConfigAction(this), "Lokal gespeicherte Einstellungen übernehmen");
        panel.add(importButton);

        // skip() leaves one cell empty before the button panel, and wrap() ends the row.
        content.add(panel, new CC().skip().wrap());
    }

    @Override
    public void applyTo(MailSetting mailSetting)
    {
        super.applyTo(mailSetting);
        // After applying, the import button is shown or hidden to match the current local
        // settings.
        refreshVisibility();
    }

    /**
     * Requires buildContent to have run first, since the button is created there.
     */
    void refreshVisibility()
    {
        importButton.setVisible(hasLegacyConfig());
    }

    private boolean hasLegacyConfig()
    {
        Map<String, String> settings = new HashMap<>();
        forEachConfig(settings::put);

        // The two timeout keys on their own do not count as local settings and never make the
        // button visible.
        settings.remove("mail.smtp.connectiontimeout");
        settings.remove("mail.smtp.timeout");

        return !settings.isEmpty();
    }

    static void forEachConfig(BiConsumer<String, String> acc)
    {
        new MapHelpFactory(new HashMap<>());
        StreamEx.of(MailSender.settingKeys)
            .mapToEntry(Config::getProperty)
            .filterValues(Objects::nonNull)
            .forKeyValue(acc);
    }
}
