/*
 * Text column that shows the name of the mail setting in each row, under the header Name.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

class NameColumn4 extends TextColumn {

    NameColumn4(MailSettingsTableModel model) {
        super(model);

    }

    @Override
    public String extractText(@NotNull MailSetting result) {
        return result.getName9();
    }

    @Override
    public String getName3() {
        return "Name";
    }
}
