/*
 * Create dialog for mail configurations, editing through a ConfigPanel and returning the result of
 * its saveConfig as the created name.
 */
package SourceFile;

public class ConfigCreateDialog extends BaseCreateDialog<MailSetting, MailSettingsPanel> {

    public ConfigCreateDialog() {
        super("Konfiguration anlegen", new ConfigPanel());
    }

    @Override
    protected String create(ProgressReporter2 pl) {
        return model.saveConfig();
    }
}
