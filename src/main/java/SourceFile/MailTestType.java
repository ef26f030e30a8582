/*
 * Registers the mail_test job kind. createMails turns a job's config into exactly one MailTestJob,
 * and describeLog renders the stored MailResult JSON of a finished run. The job starts ACTIVE,
 * runs once and keeps the evaluation it is given.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Job type that sends one test mail through the job's mail setting. The job config holds the
 * subject and the recipient (see {@link MailKeys}).
 */
public class MailTestType implements JobFactory {

    @Override
    public String getKey() {
        return "mail_test";
    }

    @Override
    public String getName() {
        return "Test-E-Mail senden";
    }

    @Override
    public String getToolbarId() {
        return "tb_send_testmail";
    }

    @Override
    public String getDescription() {
        return "Verschickt eine Test-E-Mail an den angegebenen Empfänger.";
    }

    @Override
    public boolean isSingleRun() {
        return true;
    }

    @Override
    @NotNull
    public List<MailJob> createMails(@NotNull ServerJob job) {
        // A missing subject or recipient key gives a null value here, which is passed on
        // unchanged.
        Map<String, String> config = Stuff.parseMap(job.getConfig());
        return List.of(new MailTestJob(job.getMailSetting(),
                config.get(MailKeys.subjectKey),
                config.get(MailKeys.recipientKey)));
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new TestMailForm();
    }

    @Override
    public ServerJobState getInitialState() {
        return ServerJobState.ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(Evaluation evaluation) {
        // Returns the evaluation as given; no other evaluation is chosen.
        return evaluation;
    }

    @Override
    public String describeLog(ServerJobLog log) {
        // The test job always writes a MailResult, so the log holds its JSON.
        MailResult result = new Json().fromJson(MailResult.class, log.getResult());
        // The output order is the log's event info, then the failures, then the successes.
        StringBuilder b = new StringBuilder();
        log.appendEventInfo(b);
        result.appendFailures(b);
        result.appendSuccesses(b);
        return b.toString();
    }
}
