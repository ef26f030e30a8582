package SourceFile;

import de.talvano.common.Stuff;

import java.sql.SQLException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.time.DateUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JobFactory {

    /**
     * The stable key of this job type; jobs store it to find their factory again.
     */
    String getKey();

    String getName();

    String getDescription();

    /**
     * Icon name of the action that creates a job of this type.
     */
    String getToolbarId();

    @NotNull List<MailJob> createMails(@NotNull ServerJob job) throws DataException, SQLException;

    /**
     * Called after a job is stored; does nothing unless overridden.
     */
    default void onJobSaved(@NotNull ServerJob job) {
    }

    /**
     * Called when a run of the job has sent all its mails; does nothing unless overridden.
     */
    default void finish(@NotNull ServerJob job) {
    }

    default boolean isSingleRun() {
        return false;
    }

    JobEditorPanel createEditorPanel();

    ServerJobState getInitialState();

    Evaluation resolveEvaluation(Evaluation existingEvaluation);

    String describeLog(ServerJobLog log);

    default String getHelpText() {
        return null;
    }

    ;

    default boolean supportsSchedule() {
        return true;
    }

    ;

    /**
     * Whether a job with the given configuration applies to the course. Jobs are denied by
     * default; factories must opt in.
     */
    default boolean isAllowed(String config, Course course) {
        return false;
    }

    default String getWarning() {
        return null;
    }

    ;

    /**
     * Returns null when the job has no interval; otherwise advances from the last collect until
     * past the current time.
     */
    @Nullable default Instant computeNextCollect(@NotNull ServerJob job) {
        // Assumes getNextCollect is non-null whenever an interval is set.
        Instant next = job.getNextCollect();
        Integer interval = job.getInterval();
        if (Objects.isNull(interval)) {
            return null;
        }

        while (next.isBefore(Instant.now())) {
            // An interval of -1 delegates each step to Stuff's date formatting and adjustment.
            if (interval == -1) {
                next = Stuff.plusOneMonth(next);
                if (Stuff.needsAdjustment(next)) {
                    next = Stuff.adjust(next);
                }
            } else if (RepeatInterval.WEEK.getMinutes().equals(interval)) {
                // Week and day steps use calendar arithmetic instead of fixed minutes.
                next = DateUtils.addWeeks(Stuff.toDate(next), 1).toInstant();
            } else if (RepeatInterval.DAY.getMinutes().equals(interval)) {
                next = DateUtils.addDays(Stuff.toDate(next), 1).toInstant();
            } else {
                next = next.plus(interval, ChronoUnit.MINUTES);
            }
        }
        return next;
    }

    /**
     * Whether a running job of this type may be canceled: its mail jobs check for a cancel request
     * between their mails (see {@link ServerJob#checkCanceled()}), so every type allows it unless
     * it overrides this.
     */
    default boolean isCancelable() {
        return true;
    }

    default boolean isExclusive() {
        return false;
    }

    /**
     * Minutes preset in the trigger field of a new job of this type; null leaves the field at
     * its own default (one day).
     */
    default Long getTrigger() {
        return null;
    }

    /**
     * Whether the first error of a job of this type marks it problematic at once; other types
     * become problematic only after repeated errors.
     */
    default boolean isProblematic() {
        return false;
    }

    /**
     * Whether this is one of the job types that only the Questor Pro distribution registers.
     */
    default boolean isQuestorProJob() {
        return JobFactoryRegistry.getInstance().isQuestorProType(this);
    }

    default List<MailJobResult> filterResults(List<MailJobResult> tableData) {
        return tableData;
    }
}
