/*
 * Boolean column showing whether the mail setting in each row is marked for sending log entries.
 */
package SourceFile;

class LogSendColumn extends TableColumn2<Boolean> {

    final MailSettingsTableModel model;

    LogSendColumn(MailSettingsTableModel model) {

        this.model = model;
    }

    public Boolean getValue(int row) {
        MailSetting setting = model.getSetting(row);

        return setting.isNotifySetting();
    }

    @Override
    public String getName3() {
        return "Log-Versand";
    }

    @Override
    protected Class<Boolean> getType() {
        return Boolean.class;
    }
}
