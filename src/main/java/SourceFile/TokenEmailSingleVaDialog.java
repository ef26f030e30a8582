/*
 * Token mail dialog for the single course in value, which supplies the auth domain, the evaluation
 * and the mail task; recipients are hidden in the editor. A course not in RUN state needs an extra
 * confirmation before sending, and below the database's minimum mail count the summary shows only
 * the number of recipients.
 */
package SourceFile;

import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

public class TokenEmailSingleVaDialog extends TokenEmailDialog<Course> {

    private static final String NAME = Messages.getString("tokenemail.singleva.dialog.name"); //$NON-NLS-1$

    public TokenEmailSingleVaDialog() {
        super(NAME);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDialogId() {
        return "TokenEmailVlDialog";
    }

    @Override
    CodeplanScope getDialogType() {
        return CodeplanScope.SINGLE_VA;
    }

    @Override
    public AuthDomain getValuationSource() {
        return AuthDomain.findForCourse(value);
    }

    @Override
    Evaluation getStudy() {
        return value.getEvaluation();
    }

    @Override
    public MailAction createEmailTask() {
        return new TokenMailTask(value, value.getEvaluation());
    }

    @Override
    protected boolean confirmSend() {
        // A course not in RUN shows a confirmation message, and sending goes ahead only if
        // isClosed is false afterwards; courses in RUN use the parent's check.
        if (value.getState() != EvaluationState.RUN) {
            MessageDialog dialog = new MessageDialog(
                    buildSummary("Die Evaluation ist noch nicht online verfügbar. Soll das Token trotzdem an die angegebenen Teilnehmenden versandt werden?"),
                    "Bestätigung", this, true, true);
            dialog.setVisible(true);
            return !dialog.isClosed();
        }

        return super.confirmSend();
    }

    @Override
    protected boolean hidesRecipients() {
        return true;
    }

    @Override
    protected String buildSummary(String reminderAddress) {
        int recipientsCount = form.getRecipientArray().length;
        // The minimum is read on every call; for example, with a minimum of 5, five or more
        // recipients get the parent's summary.
        if (recipientsCount >= TokenMailLog.getMinMailCount2(Application.getDatabase())) {
            return super.buildSummary(reminderAddress);
        }
        // This branch lists form.getReminderAddress rather than the argument; three recipients
        // give the item '3 versteckte E-Mail-Adressen'.
        return buildSummaryHtml(recipientsCount, form.getReminderAddress());
    }

    @NotNull
    protected static String buildSummaryHtml(int recipientsCount, String reminderAddress) {
        StringBuilder builder = new StringBuilder("<html>"); //$NON-NLS-1$
        builder.append(HtmlTags.wrapH3("Zusammenfassung"));
        builder.append(
                HtmlTags.wrapParagraph(Messages.getString("emaildialog.summary.title"))); //$NON-NLS-1$
        builder.append(""); //$NON-NLS-1$
        builder.append(HtmlTags.wrapListItem(
                recipientsCount + " versteckte E-Mail-Adressen")); //$NON-NLS-1$
        if (!Stuff.isEmpty(reminderAddress))
            builder.append(HtmlTags.wrapListItem(reminderAddress));

        builder.append(""); //$NON-NLS-1$
        builder.append("</html>"); //$NON-NLS-1$
        return builder.toString();
    }

}
