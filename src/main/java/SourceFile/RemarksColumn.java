package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Text column that shows the note of the mail setting in each row, under the header Bemerkungen.
 */
class RemarksColumn extends TextColumn {

    RemarksColumn(MailSettingsTableModel model) {
        super(model);

    }

    @Override
    public String extractText(@NotNull MailSetting result) {
        return result.getNote();
    }

    @Override
    public String getName3() {
        return "Bemerkungen";
    }
}
