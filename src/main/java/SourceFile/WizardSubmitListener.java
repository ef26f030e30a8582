/*
 * After the base submit handling, copies the chosen template into the editor's wizard and records
 * the template name under the mail parameter that matches the wizard's recipient mode. When no
 * template is selected, only the base handling runs.
 */
package SourceFile;

class WizardSubmitListener extends
        SubmitListener
{
    final WizardMailEditor editor;

    WizardSubmitListener (WizardMailEditor editor,
                          EmailTemplateDialog emailTemplateDialog)
    {
        super (editor, emailTemplateDialog);
        this.editor = editor;
    }

    @Override
    public void submitted()
    {
        super.submitted ();
        MailTemplate mailTemplate = templateDialog.getSelectedConfig ();
        if (mailTemplate != null)
        {
            // The mail setting's signature is appended to the template content before it goes to
            // wizard.log, and the subject goes to setBody.
            editor.wizard.log (SettingSupport.appendSignature (mailTemplate.getContent (), editor.getMailSetting()));
            editor.wizard.setBody (mailTemplate.getSubject ());
            Evaluation evaluation = Application.getDatabase ();
            String mailName = mailTemplate.getName ();
            // Each listed recipient mode passes the template name to its own parameter together
            // with the current database. Modes without a case fall back to partiMailAll.
            switch (editor.wizard.getRecipientMode())
            {
                case NOT_ANSWERED:
                    ParticipantMailParams.partiMailNotAnswered.applyTo (evaluation, mailName);
                    break;
                case ANSWERED:
                    ParticipantMailParams.partiMailAnswered.applyTo (evaluation, mailName);
                    break;
                case E_MAIL_SENT:
                    ParticipantMailParams.partiMailSent.applyTo (evaluation, mailName);
                    break;
                case E_MAIL_NOT_SENT:
                    ParticipantMailParams.partiMailNotSent.applyTo (evaluation, mailName);
                    break;
                case CUSTOM:
                    ParticipantMailParams.partiMailCustom.applyTo (evaluation, mailName);
                    break;
                default:
                    ParticipantMailParams.partiMailAll.applyTo (evaluation, mailName);
            }
        }
    }
}
