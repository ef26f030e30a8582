/*
 * Table model that holds mail settings as rows, with four columns for name, remarks, last use and
 * the log-send flag. applyColumnWidths replaces all rows at once, and the columns read their cells
 * back through getSetting.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

class MailSettingsTableModel extends AbstractDataTableModel {

    private final List<MailSetting> settings = new ArrayList<>();
    private TableColumn2<?>[] columns;

    MailSettingsTableModel() {}

    @Override
    public TableColumn2<?>[] getColumns() {
        if (columns == null) {
            // Created once, so every call returns the same column objects.
            columns = new TableColumn2[]{
                    new NameColumn4(this),
                    new RemarksColumn(this),
                    new LastUsedColumn(this),
                    new LogSendColumn(this)
            };
        }

        return columns;
    }

    @Override
    protected String getConfigName() {
        return "MailSettingsTableModel";
    }

    public MailSetting getSetting(int row) {
        // A row at or past the end yields null, which TextColumn shows as an empty string and
        // LastUsedColumn as a value holding null.
        if (row < settings.size()) {
            return settings.get(row);
        } else {
            return null;
        }
    }

    @Override
    public int getRowCount() {
        return settings.size();
    }

    public void applyColumnWidths(List<MailSetting> settings) {
        // Clearing before copying makes the rows match the given list exactly, with nothing left
        // over from an earlier load.
        this.settings.clear();
        this.settings.addAll(settings);
    }

    @Override
    public Object getRowObject(int row) {
        return getSetting(row);
    }
}
