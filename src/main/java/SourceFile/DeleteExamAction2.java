/*
 * Finds evaluations that may be removed from the server and bundles them into one deletion task.
 * An evaluation qualifies when its course's online phase ended more than its configured number of
 * days ago and it was either fetched or never got any responses. createMails does this selection
 * each time the job runs, and reads the job's JSON config through RetentionConfig for the notice's
 * CC list, subject (title) and body (folderName), which ExamRetentionPanel writes. describeLog
 * turns a stored JSON MailResult back into readable text.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeleteExamAction2 implements JobFactory {

    @Override
    public String getKey() {
        return "delete_exam";
    }

    @Override
    public String getName() {
        return "Abgerufene Pr\u00fcfungen l\u00f6schen";
    }

    @Override
    public String getToolbarId() {
        return "tb_clear_retrieved_candidates";
    }

    @Override
    public String getDescription() {
        return "L\u00f6scht bereits beendete und abgerufene Pr\u00fcfungen vom Server";
    }

    public boolean isGlobal() {
        return true;
    }

    @NotNull
    @Override
    public List<MailJob> createMails(@NotNull ServerJob job) {
        List<Evaluation> exams = Evaluation.loadAll(false);
        List<Evaluation> toBeDeleted = new ArrayList<>();
        RetentionConfig retentionConfig = RetentionConfig.parse(job.getConfig());
        for (Evaluation exam : exams) {
            Course va = exam.getCourse();
            // Both the end date and the response check come from the course, so an exam without a
            // course is never selected.
            if (va == null) continue;
            Date onlineEnd = va.getOnlineFinishDate();
            Date fetchDate = ExamSettings.getFetchedDate(exam);
            // A value of 0 turns deletion off for this exam; the first check below rules it out.
            int keepForDays = ExamSettings.getDeleteDays(exam);
            // An exam that has not been fetched but has responses is kept whatever its dates.
            if (keepForDays != 0 && onlineEnd != null && (fetchDate != null || !va.hasAnyResponses())) {
                // Example: an online end on the 1st plus keepForDays 30 gives the 31st, so any run
                // after that instant selects the exam.
                Instant deletionCandidate = onlineEnd.toInstant().plus(Duration.ofDays(keepForDays));
                if (deletionCandidate.isBefore(Instant.now())) {
                    toBeDeleted.add(exam);
                }
            }
        }
        // No task is created when nothing qualifies.
        if (toBeDeleted.isEmpty()) {
            return List.of();
        }
        // All qualifying exams go into one task, so a single notice covers the whole batch.
        MailJob job1 = new ExamDeleteTask(toBeDeleted, retentionConfig.extraRecipients, retentionConfig.title,
                retentionConfig.folderName, job.getMailSetting(), job.describe());
        return List.of(job1);
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new ExamRetentionPanel();
    }

    @Override
    public ServerJobState getInitialState() {
        return ServerJobState.ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(Evaluation selected) {
        return selected;
    }

    @Override
    public String describeLog(ServerJobLog log) {
        // The log result is the JSON of a MailResult; the event header comes first, then failures,
        // then successes.
        MailResult result = new Json().fromJson(MailResult.class, log.getResult());
        StringBuilder sb = new StringBuilder();
        log.appendEventInfo(sb);
        result.appendFailures(sb);
        result.appendSuccesses(sb);
        return sb.toString();
    }
}
