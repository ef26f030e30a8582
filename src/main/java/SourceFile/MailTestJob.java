/*
 * Sends one test mail by running a CancelableMailSendJob whose text is set to the test text. The
 * mail setting is then marked successful if the job still has recipients.
 */
package SourceFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Sends the test mail of a {@link MailTestType} job: the text comes from
 * {@link MailSender#buildTestText}, naming the program and its version, as the test mail of the
 * mail settings does, and the mail setting.
 */
public class MailTestJob implements MailJob {
    private final MailSetting mailSetting;
    private final String subject;
    private final String recipient;

    MailTestJob(MailSetting mailSetting, String subject, String recipient) {
        this.mailSetting = mailSetting;
        this.subject = subject;
        this.recipient = recipient;
    }

    @Override
    @Nullable
    public Integer getId() {
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 progressReporter) throws DataException {
        // The anonymous subclass first runs the base sendMail, then sets the text built from the
        // product name, the version and the setting's name.
        var job = new CancelableMailSendJob(mailSetting, progressReporter) {
            @Override
            protected void sendMail() throws DataException {
                super.sendMail();
                mailer.setText(mailer.buildTestText(ProductInfo.getProductName(), ProductInfo.getVersion(),
                        mailSetting.getName9(), false));
            }
        };
        job.setCcs(Collections.emptyList());
        // List.of rejects null, so a config without a recipient fails here with
        // NullPointerException; the CC list is set empty.
        job.setRecipients(List.of(recipient));
        job.setProgressListener(progressReporter.getProgressListener());
        job.setSubject(subject);

        job.execute();
        // Checked after execute, so the setting is marked only if the job still reports recipients
        // once it has run.
        if (job.hasRecipients()) {
            mailSetting.markSuccessful();
        }
        return new MailResult(job);
    }
}
