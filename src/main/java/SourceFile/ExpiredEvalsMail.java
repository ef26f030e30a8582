/*
 * One archive notice mail for a fixed list of expired evaluations. The constructor only stores its
 * inputs. send builds a cancelable send job, fills the two body variables, appends the signature,
 * sends, and wraps the job in a MailResult.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Mail listing the non-archived evaluations whose end date is exceeded, filled into the archive
 * notice template.
 */
public class ExpiredEvalsMail implements MailJob {
    private final List<Evaluation> evaluations;
    private final MailSetting mailSetting;
    private final String subject;
    private final String body;
    private final List<String> addresses;
    private final String sender;
    private final int months;

    ExpiredEvalsMail(List<Evaluation> evaluations, MailSetting mailSetting, String subject, String body,
                     List<String> addresses, String sender, int months) {
        this.evaluations = evaluations;
        this.mailSetting = mailSetting;
        this.subject = subject;
        this.body = body;
        this.addresses = addresses;
        this.sender = sender;
        this.months = months;
    }

    @Override
    @Nullable
    public Integer getId() {
        // Always null: the mail is built for each run and carries no id.
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 progressReporter) throws DataException {
        var job = new CancelableMailSendJob(mailSetting, progressReporter);
        // The sender address is formatted from the text the job type passes, which is the job's
        // description.
        job.formatAddress(sender);
        job.setSubject(subject);
        job.setRecipients(addresses);
        // Progress of execute is reported to the reporter's listener.
        job.setProgressListener(progressReporter.getProgressListener());

        // The months are inserted first as a number, then the evaluation list; both keys match
        // those the editor panel offers for the body template.
        var result = Stuff.replaceIntVariable(body, "monateEval", months);
        result = Stuff.replaceVariable(result, "expiredevals", buildEvaluationList());
        // The signature is added after the replacements, so variables inside it are not replaced.
        result = SettingSupport.appendSignature(result, mailSetting);
        job.setBody(result);
        job.execute();
        // The mail setting is marked successful only when the job reports recipients.
        if (job.hasRecipients()) {
            mailSetting.markSuccessful();
        }
        return new MailResult(job);
    }

    /**
     * One line per evaluation: its name and its end date.
     */
    private String buildEvaluationList() {
        StringBuilder sb = new StringBuilder();
        for (Evaluation evaluation : evaluations) {
            // Each line reads: name, two tabs, the word Enddatum with the formatted end date, then
            // a newline. An empty list gives an empty string.
            sb.append(evaluation.getName()).append("\t\tEnddatum: ")
                    .append(Stuff.formatDate(evaluation.getFinishDate())).append("\n");
        }
        return sb.toString();
    }
}
