/*
 * A lazily created singleton that holds the job factories available in this installation, together
 * with the runner that executes due server jobs. The constructor fills the list once: it always
 * adds a base set, adds further types according to the Initializer mode and feature checks, and
 * finally appends the extension job types. The factories added in the Questor Pro block are kept
 * as a separate fixed list. Lookups search the full list by class or by key and throw when nothing
 * matches.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class JobFactoryRegistry {
    /**
     * Shared logger, also used by ServerJobRunner and RunningCheckTracker.
     */
    final static Logger LOG = Logger.getLogger(JobFactoryRegistry.class.getName());
    /**
     * Read by ServerJobRunner as its initial interval2 (two hours, or 7,200,000 ms).
     */
    final static Duration MAX_AGE = Duration.ofHours(2);
    private static JobFactoryRegistry instance;

    @NotNull
    public static synchronized JobFactoryRegistry getInstance() {
        if (instance == null) instance = new JobFactoryRegistry();
        return instance;
    }

    private final List<JobFactory> factories;
    /**
     * The types registered for the Questor Pro distribution only.
     */
    private final List<JobFactory> questorProFactories;
    private final ServerJobRunner runner;

    private JobFactoryRegistry() {
        this.factories = new LinkedList<>();
        this.runner = new ServerJobRunner();

        factories.add(new ErrorMailTaskType());
        factories.add(new ObsoleteReportTaskType());
        factories.add(new ProblematicNotifier());
        factories.add(new MailTestType());
        factories.add(new FetchUpdateAction());
        factories.add(new ReleaseUpdateTask());

        if (Initializer.isUnizensusMode()) {
            factories.add(new ExpiredEvalNotifier());
            factories.add(new ActiveJobsNotifier());
            factories.add(new ParticipantTokenJobType());
            factories.add(new JobTypeH());
            factories.add(new DetailResultsJob());
            factories.add(new ResponseRateJobType());
            factories.add(new SpecificDetailResultsJob());
            factories.add(new UnderevaluatedTeacherMailJob());
            factories.add(new PortalStatusJobType());
            if (Initializer.isAreaFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
                factories.add(new TokenReminder());
                factories.add(new MultiVaTokenReminder());
                factories.add(new ReminderAction());
            }
        }

        if (Initializer.isFeatureAllowed(Feature.STUD_IP)) {
            factories.add(new StudIpRefreshJobType());
        }

        if (Initializer.isKlops()) {
            factories.add(new DeleteExamAction2());
            factories.add(new ReminderType());
            factories.add(new DeleteOverviewType());
        }

        // Records where the Questor Pro block begins. When that mode is off, the sublist from here
        // to the end is empty.
        int questorProStart = factories.size();
        if (Initializer.isQuestorPro()) {
            if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
                factories.add(new AccessPasswordAnonymousType());
                factories.add(new ReminderAnonymousType());
                factories.add(new KnownAccessPasswordSendType());
                factories.add(new NotAnsweredReminderJob());
            }

            factories.add(new OverallEvaluationSendAction());
            factories.add(new RawDataSendAction());

            factories.add(new DetailSendJob_Result());
            factories.add(new DestilleSendJob());
            factories.add(new DataDeletionTask());
            factories.add(new ResponseRateTask());
        }
        // The snapshot is immutable and taken before the extension types are appended, so an
        // extension type never counts as a Questor Pro type.
        this.questorProFactories = List.copyOf(factories.subList(questorProStart, factories.size()));

        this.factories.addAll(Initializer.getExtensions().getJobTypes());
    }

    /**
     * Starts the runner that executes the due server jobs; the server calls this once.
     */
    public void startRunner() {
        runner.start();
    }

    @NotNull
    public JobFactory getFactory(Class<? extends JobFactory> clazz) {
        // select keeps factories that are instances of clazz, including subclasses. findAny
        // returns one of them, or an IllegalStateException naming the class is thrown.
        return StreamEx.of(factories).select(clazz).findAny().orElseThrow(() -> new IllegalStateException("no JobFactory found for class " + clazz.getName()));
    }

    @NotNull
    public JobFactory getFactoryByKey(String key) {
        // A factory matches when its getKey equals the given key. With no match, an
        // IllegalStateException naming the key is thrown.
        return StreamEx.of(factories).filterBy(JobFactory::getKey, key).findAny().orElseThrow(() -> new IllegalStateException("no JobFactory found for key " + key));
    }

    public boolean isQuestorProType(JobFactory factory) {
        // Membership is tested with equals against the Questor Pro snapshot.
        return questorProFactories.contains(factory);
    }

    public boolean isAvailableFor(Course course) {
        // True if at least one job of the course's evaluation has a type whose isAllowed accepts
        // that job's config for this course. False when the evaluation has no jobs.
        return StreamEx.of(ServerJob.getJobsOf(course.getEvaluation())).anyMatch(job -> job.getType().isAllowed(job.getConfig(), course));
    }
}
