/*
 * Table column showing when each mail setting was last used successfully, read row by row through
 * MailSettingsTableModel.
 */
package SourceFile;

import java.time.Instant;

class LastUsedColumn extends TableColumn2<EpochMillisValue> {

    final MailSettingsTableModel model;

    LastUsedColumn(MailSettingsTableModel model) {

        this.model = model;
    }

    public EpochMillisValue getValue(int row) {
        MailSetting setting = model.getSetting(row);
        Instant lastUsed = null;
        if (setting != null) {
            // Each cell read loads the setting before taking its time; a row past the end yields a
            // value holding null.
            setting.load();
            lastUsed = setting.getLastSuccessful();
        }

        return new EpochMillisValue(lastUsed);
    }

    @Override
    public String getName3() {
        return "Zuletzt benutzt";
    }

    @Override
    protected Class<EpochMillisValue> getType() {
        return EpochMillisValue.class;
    }
}
