/*
 * Builds the recurring mail job that sends teacher detail results for every course of an
 * evaluation that has new votes. createMails reads TokenMailState from the job config and filters
 * the courses by the exclusion list, the optional trigger delay and the optional minimum date. For
 * each remaining course it keeps only the lecturers who pass ReminderRecipientFilter and the
 * report thresholds. Each course that keeps a recipient gets its groups queued with addPending and
 * one PdfReminderSendTask. The updated state is written back before the tasks are returned, and
 * finish empties the pending assignments.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Sends detail results of evaluations with new valuations, via. mail to teachers.
 */
public class DetailResultsJob extends ReminderGroupingBase {

    @Override
    public String getKey() {
        return "detail_results";
    }

    @Override
    public String getName() {
        return "Detailauswertungsversand";
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getToolbarId() {
        return "tb_teacherdetails_new_valuations";
    }

    @Override
    public String getDescription() {
        return "Versendet Detailauswertungen für alle Veranstaltungen mit neuen Bewertungen";
    }

    @NotNull
    @Override
    public List<MailJob> createMails(final @NotNull ServerJob job) {
        final Evaluation eval = job.getEvaluation();
        final var tokenState = TokenMailState.fromJson(job.getConfig());
        final List<Course> courses = eval.getCourses();
        // Courses returned by getRecipients, which the editor fills from its blacklist, are never
        // mailed.
        courses.removeAll(tokenState.getRecipients());
        // With a trigger set, courses whose online evaluation ended less than lastRunId minutes
        // ago, or has not ended yet, wait for a later run.
        if (tokenState.lastRunId != null) {
            courses.removeIf(isRecentThan(tokenState.lastRunId));
        }
        final Date date = tokenState.getSentDate();
        final int minAbs = ReportSettings.MIN_VOTES.getValue(eval);
        final int minPct = ReportSettings.MIN_RESPONSE_RATE.getValue(eval);
        final boolean includePending = EvalMode.INCLUDE_PENDING.isEnabledFor(eval);
        final BaseEvalData voteCounts = BaseEvalData.create(eval);
        final List<MailJob> result = new ArrayList<>();
        for (final Course course : courses) {
            // With a minimum date, courses without a date or dated before it are skipped; a date
            // equal to it passes, because before is strict.
            if (date != null) {
                final Date finishDate = course.getDate();
                if (finishDate == null || finishDate.before(date)) {
                    continue;
                }
            }
            final Set<EventGroup> prev = tokenState.getAssignments(course);
            // Raw vote ids, plus the pending ids when they count, form the recipient groups used
            // to detect what is new.
            final List<Integer> groups = VoteRepository.findRawIdsWithoutToken(course);
            if (includePending) {
                groups.addAll(ExtraSources.collectExtraIds(course, false));
            }
            final List<RecipientIdGroup> items = buildRecipientGroups(course, groups);
            final List<Person> recipients = course.getAllLecturers();
            // Drops lecturers through the filter built from the previously recorded groups and the
            // current ones, then those below minAbs votes or minPct response rate.
            recipients.removeIf(new ReminderRecipientFilter(course, prev, items));
            recipients.removeIf(p -> !course.meetsThreshold(minAbs, minPct, p, true, voteCounts));
            if (recipients.isEmpty()) {
                continue;
            }
            // Queued before the task is created, so the config persisted below already holds this
            // course's groups.
            tokenState.addPending(course, items);
            result.add(new PdfReminderSendTask(course, recipients, job, tokenState));
        }
        // One write stores the pending groups of every course that got a task.
        job.setConfig(TokenMailState.toJson(tokenState));
        job.persistChanges();
        return result;
    }

    /**
     * Matches courses whose online evaluation ends later than the given number of minutes before now.
     */
    @NotNull
    private static Predicate<Course> isRecentThan(final @NotNull Long time) {
        // Example: time 1440 at 12:00 gives 12:00 of the day before; a course whose online
        // evaluation finishes later than that, including one still running, matches and is removed
        // by the caller.
        final Instant earliestRun = Instant.now().minus(Duration.ofMinutes(time));
        return course -> {
            final Date finish = course.getOnlineFinishDate();
            // A course without an online finish date never counts as recent, so it is not held
            // back.
            if (finish == null) {
                return false;
            }
            return finish.toInstant().isAfter(earliestRun);
        };
    }

    /**
     * Clears the pending assignments and persists the change; returns without writing when there
     * are none.
     */
    @Override
    public void finish(final @NotNull ServerJob job) {
        final var tokenState = TokenMailState.fromJson(job.getConfig());
        if (tokenState.pendingAssignments == null || tokenState.pendingAssignments.isEmpty()) {
            return;
        }
        tokenState.pendingAssignments.clear();
        job.setConfig(TokenMailState.toJson(tokenState));
        job.persistChanges();
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new DetailResultsStep();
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
     * Renders a log entry as the event info followed by the failed and then the successful
     * recipients, parsed from the MailResult JSON stored in the log.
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
