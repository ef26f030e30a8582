/*
 * Base class for string columns of the mail settings table; subclasses only choose which text to
 * take from a setting.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

abstract class TextColumn extends TableColumn2<String> {

    final MailSettingsTableModel model;

    TextColumn(MailSettingsTableModel model) {

        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getValue(int row) {
        MailSetting setting = model.getSetting(row);
        // Rows beyond the model's list show an empty string, so extractText is never called with
        // null.
        if (setting == null) {
            return "";
        }
        return extractText(setting);
    }

    abstract String extractText(@NotNull MailSetting result);
}
