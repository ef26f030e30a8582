/*
 * Sends one mail for one evaluation. send builds a cancelable mail job from the mail setting and
 * fills the body template with the evaluation's values, the active-job list and the signature. It
 * sends to the configured recipients plus, when notifyUsers is set, the sub-area's accounts. The
 * recipient list passed in is extended in place, so each task needs its own copy, as
 * ActiveJobsNotifier provides. Accounts without a valid address are reported among the failed
 * recipients of the MailResult.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Mail job that sends the notice on one expired evaluation, listing its server jobs that are
 * still active, optionally also to the accounts of the evaluation's sub-area.
 */
public class ActiveJobsReportTask implements MailJob {
    private final MailSetting context;
    private final Evaluation evaluation;
    private final String subject;
    private final String body;
    private final List<String> recipients;
    private final String sender;
    private final boolean notifyUsers;

    ActiveJobsReportTask(Evaluation evaluation, MailSetting context, String subject, String body, List<String> recipients,
                         String sender, boolean notifyUsers) {
        this.evaluation = evaluation;
        this.context = context;
        this.subject = subject;
        this.body = body;
        this.recipients = recipients;
        this.sender = sender;
        this.notifyUsers = notifyUsers;
    }

    @Override
    @Nullable
    public Integer getId() {
        // Always null; this task has no stored id.
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 progressReporter2) throws DataException {
        var job = new CancelableMailSendJob(context, progressReporter2);
        job.formatAddress(sender);
        job.setSubject(subject);
        job.setProgressListener(progressReporter2.getProgressListener());
        List<String> missingAddresses = new LinkedList<>();
        if (notifyUsers) {
            // Runs before setRecipients, so the added addresses are in the list when it is handed
            // over.
            addUserAddresses(missingAddresses);
        }
        job.setRecipients(recipients);
        String text = SettingSupport.fillEvaluation(evaluation, body);
        // The activejobs variable is replaced after the evaluation fields, with a job list built
        // at send time rather than when the task was created.
        text = Stuff.replaceVariable(text, "activejobs", buildJobList());
        text = SettingSupport.appendSignature(text, context);
        job.setBody(text);
        job.execute();
        // The mail setting is marked successful only when the job reports recipients after
        // execution.
        if (job.hasRecipients()) {
            context.markSuccessful();
        }
        // Accounts without a valid address appear among the failed recipients.
        for (String note : missingAddresses) {
            // The note text is the key and the reason is the value.
            job.getFailedRecipients().put(note, "keine E-Mailadresse");
        }
        return new MailResult(job);
    }

    /**
     * One line per active job: its type and its next run.
     */
    private String buildJobList() {
        StringBuilder sb = new StringBuilder();
        for (ServerJob job : ServerJob.getActiveJobs(evaluation)) {
            // Each line ends with a newline, so an evaluation whose jobs are no longer active
            // yields an empty list.
            sb.append(job.getType().getName()).append("\t\tNächste Ausführung: ")
                    .append(Stuff.formatInstant(job.getNextCollect())).append("\n");
        }
        return sb.toString();
    }

    /**
     * Adds the valid addresses of the sub-area's accounts to the recipients and a note for each
     * account without one.
     */
    private void addUserAddresses(List<String> notes) {
        for (User user : User.findByFachDirect(evaluation.getProjectInfo(), true)) {
            String email = user.getEmail();
            if (Stuff.isValidEmail(email)) {
                recipients.add(email);
            } else {
                notes.add(user.getName13() + ": für dieses Konto liegt keine gültige E-Mail-Adresse vor.");
            }
        }
    }
}
