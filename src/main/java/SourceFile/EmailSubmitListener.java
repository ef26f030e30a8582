/*
 * When the template dialog is submitted, copies the chosen template into the owning EmailPanel:
 * the body gets the template content plus the signature of the panel's current mail setting, and
 * the subject gets the template subject.
 */
package SourceFile;

public class EmailSubmitListener implements SubmitListener3 {
    EmailTemplateDialog dialog;
    final EmailPanel owner;

    public EmailSubmitListener(EmailPanel owner, EmailTemplateDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void submitted() {
        MailTemplate selectedConfig = dialog.getSelectedConfig();

        // With no template chosen, subject and body stay unchanged.
        if (selectedConfig == null) {
            return;
        }

        selectedConfig.getName();

        owner.bodyArea.setText(SettingSupport.appendSignature(selectedConfig.getContent(), owner.getMailSetting()));
        // Moves the caret to the start so the new text shows from its top.
        owner.bodyArea.setCaretPosition(0);
        owner.subjectField.setText(selectedConfig.getSubject());
    }
}
