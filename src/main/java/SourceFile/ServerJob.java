/*
 * Runs and stores a mail-producing server job that is kept as one row of the serverjob table.
 * Getters and setters first call load(), and each setter marks the job modified only when the
 * value really changes; save() then writes it back. execute() asks the job's factory, found by
 * className, for mail jobs and sends them in order. Before each one it checks a cancel flag in
 * runningserverjobs. Along the way it counts errors, writes ServerJobLog entries and mails reports
 * to the notification address, and it finally stamps lastCollect and nextCollect. Static finders
 * return jobs, resolved through a cache keyed by id, for an evaluation, an area or the scheduler.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.apache.commons.text.StrBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerJob extends DbEntity implements ProgressReporter2, Deletable {
    private static final Logger log = Logger.getLogger(ServerJob.class.getName());
    private ProgressListener progressListener;
    /**
     * Set by keepTimestamps(); execute() reads it once in its final block and then resets it, so
     * it affects only the next run.
     */
    private boolean skipTimestamps = false;
    /**
     * Also used by ServerJobFactory to prepare its INSERT statement.
     */
    static final Database db = Initializer.getDbmsConfig();

    private static final RecordInserter<ServerJob, ServerJob> creator = new ServerJobFactory();
    /**
     * Jobs are looked up here by id; the factory's get(key) builds an unloaded job that holds only
     * that id.
     */
    private static final KeyedEntityStore<Integer, ServerJob> cache = CacheFactory.create(creator);
    Integer evalId;

    /**
     * Null while the job is unsaved or after onNotFound(); ServerJobLifecycle.isUnsaved tests
     * exactly this.
     */
    Integer id;
    String className;
    String config;
    private int errorCount;
    private Integer interval;
    private Instant lastCollect;
    private final ChangeTracker lifecycle;
    private Integer mailSettingId;
    String note;
    private Instant nextCollect;
    String notification;
    /**
     * Stored in the column "active" as the state's integer code.
     */
    ServerJobState state2;

    public void keepTimestamps() {
        this.skipTimestamps = true;
    }

    public static void clearCache() {
        cache.clear();
    }

    ServerJob() {
        ServerJobLifecycle lc = new ServerJobLifecycle(this);
        this.lifecycle = new ChangeTracker(lc);
    }

    public static ServerJob findById(Integer id) {
        return loadFromDB2(id);
    }

    public static ServerJob loadFromDB2(Integer id) {
        return cache.find(id);
    }

    /**
     * The factory may swap the given evaluation for another one, and the job is bound to that one.
     * Only evalid, active, classname, config, note and notification are inserted, so a new job
     * starts without timestamps or interval. The row is then read back through the cache, so
     * callers get the cached instance; the checked evaluation is released only after that.
     */
    public static ServerJob create(Evaluation eval, Class<? extends JobFactory> factoryClass) {
        JobFactory factory = JobFactoryRegistry.getInstance().getFactory(factoryClass);
        Evaluation checkedEval = factory.resolveEvaluation(eval);
        ServerJob job = new ServerJob();
        job.evalId = checkedEval.getLoadedId();
        job.state2 = factory.getInitialState();
        job.className = factory.getKey();
        Integer id = Integer.valueOf(creator.insert(job));
        ServerJob result = loadFromDB2(id);
        checkedEval.release();
        return result;
    }

    public Integer getId() {
        return this.id;
    }

    /**
     * Unlike getId(), loads the row first, so a job fetched as an id-only shell is checked against
     * the database.
     */
    public Integer getLoadedId() {
        load();
        return this.id;
    }

    public Evaluation getEvaluation() {
        load();
        return Evaluation.findById(this.evalId);
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        // Parameter positions must match the placeholders, with the id last for the WHERE clause.
        // classname is not updated, so a job's factory type is fixed once the job is inserted.
        AbstractQuery stmt = db.prepareQuery("UPDATE serverjob SET evalid=?, active=?, nextcollect=?, lastcollect=?, interval=?, mailsettingid=?, config=?, note=?, errorcount=?, notification=? WHERE id=?");
        stmt.setIntParam(1, getEvaluation().getId().intValue());
        stmt.setIntParam(2, getState().getCode());
        stmt.setNullableInstant(3, getNextCollect());
        stmt.setNullableInstant(4, getLastCollect());
        stmt.setNullableInt(5, getInterval());
        // Writes null when no mail setting is assigned.
        stmt.setNullableInt(6, getMailSetting() == null ? null : getMailSetting().getIdIfLoaded());
        stmt.setStringParam(7, getConfig());
        stmt.setStringParam(8, getNote());
        stmt.setIntParam(9, getErrorCount());
        stmt.setStringParam(10, getNotification());
        stmt.setIntParam(11, getId().intValue());
        return stmt;
    }

    @Override
    protected String getTableName() {
        return "serverjob";
    }

    @Override
    protected void onNotFound() {
        // Clearing the id makes the job count as unsaved.
        this.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper rset) {
        this.evalId = rset.getInt("evalid");
        this.state2 = ServerJobState.fromCode(rset.getInt("active"));
        this.className = rset.getString("classname");
        this.nextCollect = rset.getInstant("nextcollect");
        this.lastCollect = rset.getInstant("lastcollect");
        this.interval = rset.getNullableInt("interval");
        this.mailSettingId = rset.getNullableInt("mailsettingid");
        this.config = rset.getString("config");
        this.note = rset.getString("note");
        this.errorCount = rset.getInt("errorcount");
        this.notification = rset.getString("notification");
    }

    public JobFactory getType() {
        load();
        // className holds the key that create() took from factory.getKey(), so this returns the
        // same kind of factory.
        return JobFactoryRegistry.getInstance().getFactoryByKey(this.className);
    }

    public String getNote() {
        load();
        return this.note;
    }

    public void setNote(String note) {
        load();
        // Compared with Messages.equalsCollated, so an update that compares equal there does not
        // mark the job modified.
        if (!Messages.equalsCollated(this.note, note)) {
            this.note = note;
            setModified2();
        }
    }

    public Instant getLastCollect() {
        load();
        return this.lastCollect;
    }

    public Instant getNextCollect() {
        load();
        return this.nextCollect;
    }

    public Integer getInterval() {
        load();
        return this.interval;
    }

    /**
     * Alias for getNextCollect().
     */
    public Instant getNextRun() {
        return getNextCollect();
    }

    public Integer getRepeatInterval() {
        return getInterval();
    }

    /**
     * Writes the changes (e.g. of the config) to the database, see {@link #save()}.
     */
    public void persistChanges() {
        save();
    }

    public void saveChanges() {
        save();
    }

    public ServerJobState getState() {
        load();
        return this.state2;
    }

    public String getConfig() {
        load();
        return this.config;
    }

    public int getErrorCount() {
        load();
        return this.errorCount;
    }

    @Nullable
    public MailSetting getMailSetting() {
        load();
        if (Objects.isNull(this.mailSettingId)) {
            return null;
        }
        return MailSetting.findById(this.mailSettingId.intValue());
    }

    public void setMailSetting(@Nullable MailSetting mailSettings) {
        load();
        // Changes only when exactly one side is null or the ids differ. For example, a stored id 5
        // and a setting with id 5 leave the job unmodified.
        if ((mailSettings == null) != (this.mailSettingId == null) || (mailSettings != null && !Objects.equals(this.mailSettingId, mailSettings.getId()))) {
            if (Objects.isNull(mailSettings)) {
                this.mailSettingId = null;
            } else {
                this.mailSettingId = mailSettings.getId();
            }
            setModified2();
        }
    }

    public String getNotification() {
        load();
        return this.notification;
    }

    public void setNotification(String notification) {
        load();
        if (!Messages.equalsCollated(this.notification, notification)) {
            this.notification = notification;
            setModified2();
        }
    }

    /**
     * Writes pending changes; loading afterwards refreshes the fields from the stored row.
     */
    public boolean save() {
        // Returns the result of isClosed() taken before close() and the reload.
        boolean saved = isClosed();
        close();
        load();
        return saved;
    }

    public final void execute() {
        load();
        JobFactory factory = getType();
        Instant started = Instant.now();
        try {
            // Each mail job is one work item of this run; the list may be empty.
            List<MailJob> mailJobs = factory.createMails(this);
            if (mailJobs.isEmpty()) {
                // With nothing to do, a report with a null log is sent unless resolveNothingTodo
                // returns true; sendReport turns that null into the fixed "nothing to do" mail.
                // Any other outcome removes earlier nothing-to-do log entries.
                if (!ServerJobLog.resolveNothingTodo(this, started, Instant.now())) {
                    sendReport((ServerJobLog) null);
                }
            } else {
                ServerJobLog.deleteNothingTodo(this);
            }
            // Counts items from 1, for progress reporting.
            int i = 0;
            List<MailJobResult> results = new ArrayList<>();
            try {
                for (MailJob mailJob : mailJobs) {
                    i++;
                    try {
                        // Queries the database before every item; a cancel ends the loop through
                        // the JobCanceledException branch below.
                        checkCanceled();
                        fireProgress(i, mailJobs.size(), getType().getName(), "");
                        MailJobResult result = mailJob.send(this);
                        results.add(result);
                        // A success resets the counter to 0, so only consecutive failures add up.
                        // With three failures in a row the count goes 1, 2, 3, and countError sets
                        // PROBLEMATIC at 3.
                        if (result.getReport() == JobState.ERROR || result.getReport() == JobState.INTERNAL_ERROR) {
                            countError();
                        } else {
                            setErrorCount(0);
                        }
                        mailJob.saveSettings(this);
                    } catch (InterruptedException e) {
                        log.log(Level.SEVERE, "job item interrupted by keep alive daemon. Setting it problematic");
                        setState(ServerJobState.PROBLEMATIC);
                        ServerJobLog.create(this.id.intValue(), JobState.INTERNAL_ERROR, mailJob.getId(), started, ErrorReport.toJson3(e), Instant.now());
                    } catch (ServerUnavailableException e2) {
                        log.log(Level.SEVERE, "mail server temporarily not available");
                        ServerJobLog.create(this.id.intValue(), JobState.TEMP_ERROR, mailJob.getId(), started, ErrorReport.toJson3(e2), Instant.now());
                    } catch (JobCanceledException e3) {
                        handleCancellation(e3, started);
                        break;
                    } catch (Throwable th) {
                        handleError(th, mailJob.getId(), started);
                        break;
                    }
                }
            } finally {
                factory.finish(this);
                Iterator<MailJobResult> it = factory.filterResults(results).iterator();
                while (it.hasNext()) {
                    MailJobResult report = it.next();
                    String msg = report.getMessage();
                    // A non-empty message must be JSON object text. Its "additionalInfo" value
                    // becomes the log's row id; for example, {"additionalInfo":7} gives 7. An
                    // empty message, or one without the key, gives -1 and then null.
                    int additionalInfo = msg.isEmpty() ? -1 : new JSONObject(msg).optInt("additionalInfo", -1);
                    ServerJobLog errorLog3 = ServerJobLog.create(this.id.intValue(), report.getReport(), additionalInfo != -1 ? Integer.valueOf(additionalInfo) : null, started, msg, Instant.now());
                    sendReport(errorLog3);
                }
            }
        } catch (Throwable e4) {
            ErrorReporter.report("while handling " + getLoadedId() + "/" + factory.getKey(), e4, false, null, ServerJob.class);
            handleError(e4, null, started);
        } finally {
            if (!this.skipTimestamps) {
                this.lastCollect = started;
                this.nextCollect = factory.computeNextCollect(this);
            }
            this.skipTimestamps = false;
            setModified2();
            isClosed();
        }
    }

    /**
     * Returns the canceledby text of a canceled runningserverjobs row for this job. It returns
     * null when there is no such row or the query fails, so a database failure lets the job keep
     * running.
     */
    private String queryCanceledBy() {
        try {
            try (AbstractQuery query = Initializer.getDbmsConfig().prepareQuery("SELECT * FROM runningserverjobs WHERE jobid=? AND canceled=?")) {
                query.setIntParam(1, getLoadedId().intValue());
                query.setBoolean(2, true);
                ResultSetWrapper set = query.executeQuery();
                if (set.next()) {
                    return set.getString("canceledby");
                }
                return null;
            }
        } catch (Throwable err) {
            log.log(Level.SEVERE, "Could not query canceled state of server job " + getLoadedId(), err);
            return null;
        }
    }

    /**
     * Only updates an existing runningserverjobs row; a job without one is left unchanged. The
     * user's toString() text is what checkCanceled later places in JobCanceledException. Failures
     * are only logged.
     */
    public void markCanceled(User canceledBy) {
        try (AbstractQuery query = Initializer.getDbmsConfig().prepareQuery("UPDATE runningserverjobs SET canceled=?, canceledby=? WHERE jobid=?")) {
            query.setBoolean(1, true);
            query.setString(2, canceledBy.toString());
            query.setIntParam(3, getLoadedId().intValue());
            query.executeUpdate();
        } catch (Throwable err) {
            log.log(Level.SEVERE, "Could not set server job canceled " + getLoadedId(), err);
        }
    }

    private void handleCancellation(JobCanceledException e, Instant started) {
        log.log(Level.INFO, "Aufgabe manuell abgebrochen: " + getType().getName() + " (ID: " + getLoadedId() + ")");
        // Writes a CANCELED log entry whose extra text names the canceling user, then mails it
        // like any other result.
        ServerJobLog log2 = ServerJobLog.create(this.id.intValue(), JobState.CANCELED, null, started != null ? started : Instant.now(), ErrorReport.toJson3(e != null ? e : new AnswerRangeException("Aufgabe abgebrochen")), Instant.now(), "Abgebrochen von: " + e.canceledBy);
        sendReport(log2);
    }

    /**
     * The job type may make the job PROBLEMATIC at once, and the error count still rises. rowId is
     * the failing mail job's id, or null when the failure is not tied to one item.
     */
    private void handleError(Throwable e, Integer rowId, Instant started) {
        log.log(Level.SEVERE, "", e);
        checkProblematic(this);
        countError();
        ServerJobLog errorLog2 = ServerJobLog.create(this.id.intValue(), JobState.INTERNAL_ERROR, rowId, started != null ? started : Instant.now(), ErrorReport.toJson3(e), Instant.now());
        sendReport(errorLog2);
    }

    /**
     * Reads the type from the parameter but sets the state on this job; the only caller passes
     * this.
     */
    private void checkProblematic(@NotNull ServerJob job) {
        if (job.getType().isProblematic()) {
            setState(ServerJobState.PROBLEMATIC);
            setModified2();
        }
    }

    public String describe() {
        // The installation, incarnation, evaluation name and loaded id, each in angle brackets.
        return String.format("<%s> <%s> <%s> <%d>", ProductInfo.getInstallation(), ProductInfo.getIncarnation(), getEvaluation().getName(), getLoadedId());
    }

    public void setNextCollectTime(Instant time) {
        load();
        if (!Objects.equals(this.nextCollect, time)) {
            this.nextCollect = time;
            setModified2();
        }
    }

    public void setIntervalValue(Integer interval) {
        load();
        if (!Objects.equals(this.interval, interval)) {
            this.interval = interval;
            setModified2();
        }
    }

    /**
     * Setting the same state again does not mark the job modified.
     */
    public void setState(ServerJobState state) {
        load();
        if (!Objects.equals(this.state2, state)) {
            this.state2 = state;
            setModified2();
        }
    }

    public void setConfig(String config) {
        load();
        if (!Messages.equalsCollated(this.config, config)) {
            this.config = config;
            setModified2();
        }
    }

    public void setErrorCount(int errorCount) {
        load();
        if (this.errorCount != errorCount) {
            this.errorCount = errorCount;
            setModified2();
        }
    }

    private void sendReport(@Nullable ServerJobLog log2) {
        // Mail goes out only when the notification address has text; the server settings come from
        // the notify setting of the evaluation's area.
        if (getNotification() != null && Stuff.hasText(getNotification())) {
            MailSetting settings = MailSetting.findByNotifySetting(getEvaluation().getArea());
            if (settings == null) {
                log.log(Level.SEVERE, "Error while loading MailServerSetting.");
                return;
            }
            CancelableMailSendJob mail = new CancelableMailSendJob(settings, NullProgressMonitor.getInstance());
            mail.setSubject("Das Ergebnis der Aufgabe: " + getType().getName());
            // A log gives the body directly; null builds the fixed "nothing to do" text.
            if (log2 != null) {
                mail.setBody(log2.getReport());
            } else {
                StrBuilder body = new StrBuilder();
                String areaName = getEvaluation().getName();
                // The evaluation name is shown unless the area is hidden, in which case the area's
                // name is used. The root area is always shown as "Koordination", because that
                // check runs last.
                if (getEvaluation().isAreaHidden()) {
                    areaName = getEvaluation().getArea().getName6();
                }
                if (Area2.getRoot().equals(getEvaluation().getArea())) {
                    areaName = "Koordination";
                }
                // StrBuilder.append(format, args) fills the %s placeholders like String.format.
                body.append(Evaluation.getLabel() + ": %s\n", areaName);
                body.append("Aufgabe: %s\n", getType().getName());
                if (Objects.nonNull(getNote()) && !getNote().isEmpty()) {
                    body.append("Beschreibung: %s\n", getNote());
                }
                body.append("Ausführungszeit: %s\n\n", Stuff.formatDateTime(Stuff.toLocalDateTime(Instant.now())));
                body.append("Zustand: %s\n", JobState.NOTHING_TODO.getLabel());
                body.append("Ergebnis:\n\n" + "Für diese Aufgabe gab es nichts zu tun.");
                mail.setBody(body.toString());
            }
            mail.addRecipient(getNotification());
            try {
                // A send failure is reported and not thrown, so reporting never aborts the job
                // run.
                mail.execute();
            } catch (DataException e) {
                ErrorReporter.report("Error while sending result mail", e, false, mail, ServerJob.class);
            }
            // The mail setting is marked successful only when hasRecipients() is still true after
            // execute().
            if (mail.hasRecipients()) {
                settings.markSuccessful();
            }
        }
    }

    @Override
    public boolean canDelete() {
        // Delegates to the change tracker that wraps ServerJobLifecycle.
        return this.lifecycle.isChanged();
    }

    @Override
    public void delete() {
        // The owning evaluation is taken before the change tracker flushes the job's changes, and
        // released after.
        Evaluation owner = getEvaluation();
        this.lifecycle.flushChanges();
        owner.release();
    }

    public static List<ServerJob> getJobsOfOwner(Area2 owner) {
        // Collects jobs over the area's unpublished evaluations.
        return getJobsOf(owner.getUnpublishedEvaluations());
    }

    public static List<ServerJob> getJobsOf(Evaluation eval) {
        return eval.getServerJobs();
    }

    public static List<ServerJob> findScheduled() {
        List<ServerJob> ret = new LinkedList<>();
        // Only rows in state ACTIVE (code 1) that have a next collect time, latest first; each id
        // is resolved through the cache.
        try (AbstractQuery query = Initializer.getDbmsConfig().prepareQuery("SELECT id FROM serverjob WHERE nextcollect IS NOT NULL AND active=1 ORDER BY nextcollect DESC")) {
            ResultSetWrapper set = query.executeQuery();
            while (set.next()) {
                ret.add(loadFromDB2(Integer.valueOf(set.getInt("id"))));
            }
        }
        return ret;
    }

    public static List<ServerJob> getActiveJobs(Evaluation eval) {
        return StreamEx.of(getJobsOf(eval)).filter(job -> {
            return job.getState() == ServerJobState.ACTIVE;
        }).toCollection(LinkedList::new);
    }

    public static List<ServerJob> getJobsOfType(Evaluation eval, Class<? extends JobFactory> factoryClass) {
        // The evaluation is resolved by the factory as in create(). A job is kept only if it has a
        // next collect time and its factory's exact class equals factoryClass, so subclasses don't
        // match.
        return StreamEx.of(getJobsOf(JobFactoryRegistry.getInstance().getFactory(factoryClass).resolveEvaluation(eval))).filter(job2 -> {
            return job2.getNextCollect() != null && job2.getType().getClass().equals(factoryClass);
        }).toCollection(LinkedList::new);
    }

    public static List<ServerJob> getProblematicJobs(Evaluation eval) {
        return StreamEx.of(getJobsOf(eval)).filter(job -> {
            return job.getState() == ServerJobState.PROBLEMATIC;
        }).sorted((o1, o2) -> {
            // The comparison is negated, so the most recently collected jobs come first.
            return -o1.getLastCollect().compareTo(o2.getLastCollect());
        }).toCollection(LinkedList::new);
    }

    @Override
    public String toString() {
        // Reads fields without load(), so an unloaded job prints nulls.
        return this.className + " (dbId:" + this.id + " | eval:" + this.evalId + " | interval:" + this.interval + " lastcollect:" + this.lastCollect + " | nextcollect:" + this.nextCollect + ")";
    }

    private void countError() {
        // Counting past 2 sets PROBLEMATIC; for example, 2 becomes 3 and the state changes. The
        // job is marked modified in every case.
        this.errorCount++;
        if (this.errorCount > 2) {
            setState(ServerJobState.PROBLEMATIC);
        }
        setModified2();
    }

    @Override
    public void checkCanceled() {
        checkCanceled("Abgebrochen");
    }

    @Override
    @SneakyThrows
    public void checkCanceled(String message) {
        String canceledBy = queryCanceledBy();
        if (canceledBy != null) {
            throw new JobCanceledException(this, message, canceledBy);
        }
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public ProgressListener getProgressListener() {
        // Never returns null; installs a no-op listener on first use.
        if (this.progressListener == null) {
            // listener that ignores all progress
            this.progressListener = message -> {};
        }
        return this.progressListener;
    }

    @Override
    public Integer getKey() {
        // The cache key is the database id.
        return getId();
    }
}
