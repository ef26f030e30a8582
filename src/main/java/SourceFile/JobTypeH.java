/*
 * Job type that mails lecturers a token sheet for each of their courses. createMails keeps courses
 * that are not yet in the config's event list and have groups. With an offset set, it keeps only
 * those whose online start is near enough. It pairs each course with its lecturers, drops pairs
 * the config already records, and returns one PersonTokenJob per pair. All jobs of a run share a
 * LazyMap backed by one QuestionnaireAttachmentTransformer, so each course's PDFs are built once.
 * The transformer is registered under the job's loaded id; finish removes it, deletes its temp
 * files and writes an error log per failed course.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;

import org.apache.commons.collections4.map.LazyMap;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * ServerJobs Typ H - Versenden der Ver.-Zugangstoken an Lehrende.
 * <p>
 * Die Lehrenden bekommen jeweils nur die QR-Codes-Bögen ihrer Veranstaltungen.
 */
public class JobTypeH implements JobFactory {
    private final static Logger logger = Logger.getLogger(JobTypeH.class.getName());
    /**
     * Keyed by the loaded job id; an entry marks a run whose attachments are still in use, and
     * finish() removes it. Synchronized because createMails and finish may run on different
     * threads.
     */
    private final Map<Integer, QuestionnaireAttachmentTransformer> attachmentTransformers;

    public JobTypeH() {
        attachmentTransformers = Collections.synchronizedMap(new HashMap<>());
    }
    
    @Override
    public String getKey() {
        return "person_tokens";
    }

    @Override
    public String getName() {
        return "Veranst.-Universaltoken an Lehrende";
    }

    public boolean isMailing() {
        return true;
    }

    @Override
    public String getToolbarId() {
        return "tb_send_event_tokens_to_teacher";
    }

    @Override
    public String getDescription() {
        return "Versendet das QR-Code-Blatt an Lehrende";
    }

    @Override
    public @NotNull List<MailJob> createMails(@NotNull ServerJob desc) {
        try {
            EventAttachmentConfig setting = EventAttachmentConfig.fromJson(desc.getConfig());
            Evaluation eval = desc.getEvaluation();
            // A missing mail setting is thrown here and leaves the method unchecked through
            // sneakyThrow.
            if (desc.getMailSetting() == null) {
                throw new Exception("E-Mail-Konfiguration nicht gefunden");
            }
            String attachmentName = setting.getAttachmentFilename();
            // removeIf below relies on the list from StreamEx.toList being mutable.
            List<Course> courses = StreamEx.of(eval.getCourses())
                    .filter(course -> !setting.getEvents().contains(course) && !course.getAllGroups().isEmpty())
                    .toList();
            if (setting.offsetMinutes != null) {
                // Removes courses without an online start date and those starting after now plus
                // the offset. Example: offset 60 at 10:00 gives a limit of 11:00, so a course
                // starting at 10:30 stays and one starting at 11:30 is dropped.
                courses.removeIf(startsAfterMinutes(setting.offsetMinutes));
            }
            if (courses.isEmpty()) {
                logger.log(Level.FINE, "all VAs filtered out");
                return List.of();
            }
            // When setting.excludeFinished is true, all lecturers of a course are used; otherwise
            // only getLecturer. Pairs that setting.hasEvent reports are skipped.
            List<Pair<Course, Person>> records = StreamEx.of(courses)
                    .mapToEntry(Function.identity(), course -> getRecipients(course, setting.excludeFinished))
                    .flatMapValues(Collection::stream)
                    .filterKeyValue((course, p) -> !setting.hasEvent(p, course))
                    .map(Pair::of)
                    .toList();
            if (records.isEmpty()) {
                logger.log(Level.FINE, "all Person-VAs filtered out");
                return List.of();
            }
            // Throws when a transformer for this loaded id is still registered, that is, when
            // finish has not yet run for an earlier createMails.
            QuestionnaireAttachmentTransformer transformer = registerTransformer(desc, eval, attachmentName);
            // LazyMap calls the transformer on the first get for a course and caches the list. A
            // course with several lecturers therefore gets its PDFs built once.
            LazyMap<Course, List<MailAttachment>> attachmentMap = LazyMap.lazyMap(
                    new HashMap<>(), transformer);
            return StreamEx.of(records)
                    .map(rec -> new PersonTokenJob(rec.getRight(), rec.getLeft(), setting,
                            desc, attachmentMap))
                    .<MailJob>select(MailJob.class)
                    .toImmutableList();
        } catch (Throwable e) {
            // Catches every Throwable, including Errors, and rethrows the same object without
            // wrapping.
            throw sneakyThrow(e);
        }
    }

    private List<Person> getRecipients(Course c, boolean all) {
        return all ? c.getAllLecturers() : List.of(c.getLecturer());
    }

    /**
     * The limit is computed once, when the predicate is created, not for each course.
     */
    private static @NotNull Predicate<Course> startsAfterMinutes(@NotNull Long offset) {
        Instant limit = Instant.now().plus(Duration.ofMinutes(offset));
        return c -> {
            Date start = c.getOnlineStartDate();
            return start == null || start.toInstant().isAfter(limit);
        };
    }

    private @NotNull QuestionnaireAttachmentTransformer registerTransformer(ServerJob desc,
                                                                            Evaluation eval,
                                                                            String attachmentName) throws Exception {
        if (attachmentTransformers.containsKey(desc.getLoadedId())) {
            throw new Exception("Aufgabe noch nicht beendet");
        }
        QuestionnaireAttachmentTransformer result = new QuestionnaireAttachmentTransformer(eval, attachmentName);
        attachmentTransformers.put(desc.getLoadedId(), result);
        return result;
    }

    @Override
    public void finish(@NotNull ServerJob desc) {
        // Removing the transformer first frees the id for the next createMails. A null result
        // means nothing was registered for this id.
        QuestionnaireAttachmentTransformer transformer = attachmentTransformers.remove(desc.getLoadedId());
        if (transformer != null) {
            transformer.deleteTempFiles();
            Map<Course, MailResult> failures = transformer.getFailures();
            if (failures.isEmpty()) {
                return;
            }
            Instant now = Instant.now();
            // Writes one ERROR log per failed course, carrying the course id and the failure
            // message.
            EntryStream.of(failures).forKeyValue((course, result) ->
                    ServerJobLog.create(desc.getLoadedId(), JobState.ERROR, course.getIdChecked(), now,
                            result.getMessage(), Instant.now()));
            transformer.clearFailures();
        }
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new OnlineStartMailJobEditor();
    }

    @Override
    public ServerJobState getInitialState() {
        // New jobs of this type start inactive.
        return ServerJobState.NOT_ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(Evaluation eval) {
        return eval;
    }

    @Override
    public String describeLog(ServerJobLog result) {
        MailResult run = new Json().fromJson(MailResult.class, result.getResult());
        // The log text lists event info, then failures, then successes.
        StringBuilder details = new StringBuilder();
        result.appendEventInfo(details);
        run.appendFailures(details);
        run.appendSuccesses(details);
        return details.toString();
    }

    static @NotNull MailResult failure(String msg) {
        // The message becomes the only failure entry, with no successes.
        return new MailResult(List.of(msg), List.of());
    }

    /**
     * Wirft die Ausnahme ungeprüft weiter.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged while
        // the compiler allows checked types. The RuntimeException return type lets callers write
        // "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
