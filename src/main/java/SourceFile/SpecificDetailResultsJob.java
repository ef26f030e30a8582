/*
 * Builds the one-off job that mails teacher details for the courses chosen in its
 * DetailResultsData. createMails compares each course's current recipient groups with those
 * recorded as sent. It keeps the lecturers who pass ReminderRecipientFilter and the evaluation's
 * minimum votes and response rate, queues their groups as pending and creates a ValuationSendItem
 * per course that keeps recipients. The config is persisted before the items are returned. Each
 * item's saveSettings moves confirmed groups into the sent list, and finish empties whatever is
 * still pending.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Sends detail results for specific evaluations at a single time, via. mail to teachers.
 */
public class SpecificDetailResultsJob extends ReminderGroupingBase {
    @Override
    public String getKey() {
        return "detail_results_specific";
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * The icon of {@link DetailResultsJob}: both send the teacher details by mail.
     */
    @Override
    public String getToolbarId() {
        return "tb_teacherdetails_new_valuations";
    }

    @Override
    public String getName() {
        return "Lehrendendetails für bestimmte Veranstaltungen";
    }

    @Override
    public String getDescription() {
        return "Einmalig zu einem bestimmten Zeitpunkt werden die Lehrendendetails an die Lehrenden verschickt, wenn zu diesem Zeitpunkt der in der Perspektive \"Auswertungen\" eingestellte Mindestrücklauf erreicht wurde.";
    }

    @NotNull
    @Override
    public List<MailJob> createMails(final @NotNull ServerJob job) {
        final Evaluation eval = job.getEvaluation();
        final DetailResultsData data = DetailResultsData.fromJson(job.getConfig());
        final int minAbs = ReportSettings.MIN_VOTES.getValue(eval);
        final int minPct = ReportSettings.MIN_RESPONSE_RATE.getValue(eval);
        final BaseEvalData voteCounts = BaseEvalData.create(eval);
        final List<MailJob> result = new ArrayList<>();
        for (final Course course : data.getCourses()) {
            // Groups already mailed for this course; together with the groups from collectIds,
            // they let the filter drop lecturers who have nothing new.
            final Set<EventGroup> prev = data.getValuationsFor(course);
            final List<RecipientIdGroup> items = buildRecipientGroups(course, collectIds(course));
            final List<Person> recipients = course.getAllLecturers();
            recipients.removeIf(new ReminderRecipientFilter(course, prev, items));
            recipients.removeIf(p -> !course.meetsThreshold(minAbs, minPct, p, true, voteCounts));
            if (recipients.isEmpty()) {
                continue;
            }
            // Queued as pending only when the course gets a mail; only confirmed recipients later
            // move them to sent.
            data.setValuations(course, items);
            result.add(new ValuationSendItem(course, recipients, data, job));
        }
        // Written back before sending, so that ValuationSendItem.saveSettings, which rereads the
        // config, finds the pending groups.
        job.setConfig(DetailResultsData.toJson(data));
        job.persistChanges();
        return result;
    }

    /**
     * Discards the pending groups left after the run and persists only when there were any; groups
     * already moved to sent stay.
     */
    @Override
    public void finish(final @NotNull ServerJob job) {
        final DetailResultsData data = DetailResultsData.fromJson(job.getConfig());
        if (data.pendingValuations == null || data.pendingValuations.isEmpty()) {
            return;
        }
        data.pendingValuations.clear();
        job.setConfig(DetailResultsData.toJson(data));
        job.persistChanges();
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new SpecificDetailResultsStep();
    }

    @Override
    public ServerJobState getInitialState() {
        return ServerJobState.NOT_ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(final Evaluation eval) {
        return eval;
    }

    /**
     * Same rendering as in DetailResultsJob: event info, then failures, then successes.
     */
    @Override
    public String describeLog(final ServerJobLog log) {
        final Json json = new Json();
        final MailResult sendResult = json.fromJson(MailResult.class, log.getResult());
        final StringBuilder sb = new StringBuilder();
        log.appendEventInfo(sb);
        sendResult.appendFailures(sb);
        sendResult.appendSuccesses(sb);
        return sb.toString();
    }
}
