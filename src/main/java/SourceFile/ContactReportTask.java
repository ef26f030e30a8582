/*
 * Builds and sends one mail about problematic scheduled jobs for an evaluation's project. send
 * sets up a CancelableMailSendJob with sender, subject and recipients. It fills the body from the
 * scope template by replacing placeholders with project data and a list of problematic jobs, then
 * appends the signature and sends. When notifyUsers is set, project users with a valid address are
 * added to the shared recipients list before sending, and users without one are listed as failed
 * recipients afterwards.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ContactReportTask implements MailJob {
    private final MailSetting context;
    private final Evaluation evaluation;
    private final String subject;
    private final String scope;
    /**
     * Mutated by addInvalidEmailNotes when notifyUsers is true, so the list must be modifiable,
     * and it grows again on every send call.
     */
    private final List<String> recipients;
    private final String title;
    private final boolean notifyUsers;

    ContactReportTask(Evaluation evaluation, MailSetting context, String subject, String scope, List<String>  recipients, String title, boolean notifyUsers) {
        this.evaluation = evaluation;
        this.context = context;
        this.subject = subject;
        this.scope = scope;
        this.recipients = recipients;
        this.title = title;
        this.notifyUsers = notifyUsers;
    }

    @Override
    @Nullable
    public Integer getId() {
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 progressReporter2) throws DataException {
        var job = new CancelableMailSendJob(context, progressReporter2);
        job.formatAddress(title);
        job.setSubject(subject);
        job.setProgressListener(progressReporter2.getProgressListener());
        List<String> invalidEmail = new LinkedList<>();
        if (notifyUsers) {
            // Runs before setRecipients so the project's users are already in the list handed to
            // the job.
            addInvalidEmailNotes(invalidEmail);
        }
        job.setRecipients(recipients);
        // Starts from the scope template, with the 'teilbereich' placeholder set to the project
        // name; mode-specific placeholders are then filled by SettingSupport depending on the
        // active product mode.
        String preBody = Stuff.replaceVariable(scope, "teilbereich", evaluation.getProjectInfo().getName());
        if (Initializer.isQuestorPro()) {
            preBody = SettingSupport.fillProject(preBody, evaluation);
        } else if (Initializer.isUnizensusMode()) {
            preBody = SettingSupport.fillEvaluation(evaluation, preBody);
        }

        // The problematic-jobs text replaces the 'problemaufgaben' placeholder, and the signature
        // is appended only after all replacements in this method.
        var log = buildLastRunLog();
        preBody = Stuff.replaceVariable(preBody, "problemaufgaben", log);
        preBody = SettingSupport.appendSignature(preBody, context);
        job.setBody(preBody);
        job.execute();
        // The mail setting is marked successful only when the job still has recipients after
        // execution.
        if (job.hasRecipients()) {
            context.markSuccessful();
        }

        // Users without a valid address are put into the failed map after execute, so they appear
        // in the result although no mail was attempted for them.
        for (String address : invalidEmail) {
            job.getFailedRecipients().put(address, "keine E-Mailadresse");
        }
        return new MailResult(job);
    }

    /**
     * Writes one line per problematic job: type name, two tabs, a label and the formatted last
     * collect time. Returns an empty string when there are no such jobs.
     */
    private String buildLastRunLog() {
        StringBuilder sb = new StringBuilder();
        List<ServerJob> jobs = ServerJob.getProblematicJobs(evaluation);
        for (ServerJob job : jobs) {
            sb.append(job.getType().getName()).append("\t\tZuletzt ausgeführt: ").append(Stuff.formatInstant(job.getLastCollect())).append("\n");
        }
        return sb.toString();
    }

    /**
     * Valid addresses are gathered first and appended to recipients in a single addAll, while each
     * user with an invalid address adds a note with their getName13 value to comments.
     */
    private void addInvalidEmailNotes(List<String> comments) {
        List<User> users = User.findByFachDirect(evaluation.getProjectInfo(), true);
        List<String> validEmails = new ArrayList<>();
        for (User user : users) {
            String email = user.getEmail();
            if (Stuff.isValidEmail(email)) {
                validEmails.add(email);
            } else {
                comments.add(user.getName13() + ": für dieses Konto liegt keine gültige E-Mail-Adresse vor.");
            }
        }
        recipients.addAll(validEmails);
    }
}
