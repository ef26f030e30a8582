/*
 * Action that marks one mail setting for sending log entries, by storing its id under the project
 * setting NOTIFY_SETTING and saving the project. check returns a message, which refuses the
 * action, when the setting is already marked; null lets the action run.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

class MarkLogSendAction extends ParameterizedAction<MailSetting> {

    @Override
    public void execute() {
        Application.getProject().setSetting(SettingKey.NOTIFY_SETTING, String.valueOf(value.getId()));
        Application.getProject().save();
    }

    @Override
    public String getName() {
        return "Einstellung für Log-Versand markieren";
    }

    @Override
    public String getDescription() {
        return "Markiert die Einstellung für den Versand von Log-Einträgen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    @Nullable
    public String getAlreadyMarkedError(MailSetting value) {
        if (value.isNotifySetting()) {
            return "Die Einstellung ist bereits für den Log-Versand markiert";
        }
        return null;
    }

    @Nullable
    @Override
    public String check(MailSetting value) {
        return getAlreadyMarkedError(value);
    }
}
