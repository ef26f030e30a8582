/*
 * Creates an e-mail template from the editor's buildTemplate definition and returns its name; a
 * null name or a DuplicateKeyException becomes an ImportException, which CreateDialogTask shows as
 * an error dialog.
 */
package SourceFile;

public class EmailTemplateCreateDialog extends BaseCreateDialog<MailTemplate, EmailTemplateEditor> {
    public EmailTemplateCreateDialog() {
        super("E-Mail-Vorlage anlegen", new EmailTemplatePanel());
    }

    @Override
    protected String create(ProgressReporter2 pl) {
        final MailSettingConfig param = model.buildTemplate();
        try {
            final MailTemplate data = MailTemplate.createFromDefinition(param);
            if (data.getName() == null)
                throw new ImportException("Konnte Vorlage nicht anlegen");
            return data.getName();
        } catch (DuplicateKeyException e) {
            throw new ImportException("Eine Vorlage mit diesem Namen gibt es schon");
        }
    }
}
