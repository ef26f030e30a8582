/*
 * Runs server jobs from the database as a PeriodicTask named ServerJob-Runner, created with a
 * ten-second duration. Each tick collects job ids into a list: first the update-check job tracked
 * by RunningCheckTracker, then every active job whose nextcollect has passed, without duplicates.
 * It then inserts a runningserverjobs row for every collected id. Next it loads, reloads and
 * executes the jobs one after another, deleting each running row when its job ends. A
 * ProgressReporter3 writes progress text into the lastmessage column of that row and refreshes
 * lastRunTime.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

class ServerJobRunner extends PeriodicTask {
    /**
     * Written at start and by the progress reporter on every message; package-private so the
     * reporter can set it.
     */
    long lastRunTime;
    /**
     * Starts as MAX_AGE in milliseconds: 2 hours = 7,200,000 ms.
     */
    private long interval2 = JobFactoryRegistry.MAX_AGE.toMillis();
    private final ProgressReporter3 progressReporter;

    ServerJobRunner() {
        super("ServerJob-Runner", Duration.ofSeconds(10));
        this.progressReporter = new ProgressReporter3(this);
    }

    @Override
    public synchronized void start() {
        lastRunTime = System.currentTimeMillis();
        super.start();
    }

    @Override
    protected void tick() {
        if (isStopped()) {
            JobFactoryRegistry.LOG.log(Level.INFO, "Server Job Center stopped. Do not start working here...");
            return;
        }
        // Writes "Arbeite..." for the reporter's current job id and refreshes lastRunTime.
        progressReporter.onComplete();
        List<Integer> dbids = new ArrayList<>();

        RunningCheckTracker tracker = RunningCheckTracker.getInstance();
        // The tracked update check job is added ahead of due jobs regardless of nextcollect; a due
        // copy of it is not added again.
        if (tracker.findActiveCheckJob()) {
            dbids.add(tracker.getJobId());
        }

        try (AbstractQuery query = Initializer.getDbmsConfig().createQuery("SELECT id FROM serverjob WHERE nextcollect < ? AND active = ?")) {
            // Only rows with nextcollect strictly before the current instant are due.
            query.setTimestamp(1, Timestamp.from(Instant.now()));
            query.setIntParam(2, ServerJobState.ACTIVE.getCode());

            ResultSetWrapper results = query.executeQuery();
            while (results.next()) {
                // A stop during the scan clears the whole list, so nothing runs in this tick,
                // including the tracked job.
                if (isStopped()) {
                    JobFactoryRegistry.LOG.log(Level.INFO, "Server Job Center is stopped. Cancel search for jobs to run now.");
                    dbids.clear();
                    break;
                }
                int id = results.getInt("id");
                // Skips ids already in the list, such as the tracked update-check job when it is
                // also due.
                if (!dbids.contains(id)) {
                    dbids.add(id);
                }
            }
        } catch (Throwable e) {
            JobFactoryRegistry.LOG.log(Level.SEVERE, "Could not collect server jobs", e);
        }

        // mark all collected jobs as running before executing them
        for (Integer dbid : dbids) {
            insertRunningEntry(dbid);
        }

        progressReporter.onComplete();
        for (Integer dbid : dbids) {
            if (isStopped()) {
                // Ends the tick between jobs; the logged count is the size of the whole list, not
                // of the part still waiting.
                JobFactoryRegistry.LOG.log(Level.INFO, "Server Job Center stopped. Do not execute jobs anymore. In queue: " + dbids.size());
                return;
            }
            ServerJob job = ServerJob.loadFromDB2(dbid);
            // Ids that cannot be loaded are logged and skipped.
            if (job == null) {
                JobFactoryRegistry.LOG.log(Level.SEVERE, "Could not create server job with dbID:" + dbid);
                continue;
            }
            // The cached copy may be older than what a client program stored since.
            job.reload();
            try {
                JobFactoryRegistry.LOG.log(Level.INFO, "Starting the Job " + job.getNote() + " (ID: " + job.getLoadedId() + ")");
                progressReporter.setJobId(job.getLoadedId());
                progressReporter.progress(ProgressMessage.create(1, job.getType().getName(), "Aufgabe gestartet"));
                job.setProgressListener(progressReporter);
                // Only the tracked update-check job makes completeJob return true. That job gets
                // keepTimestamps before it executes.
                if (tracker.completeJob(dbid)) {
                    job.keepTimestamps();
                }
                job.execute();
            } catch (Throwable e) {
                JobFactoryRegistry.LOG.log(Level.SEVERE, "Could not run server job" + job, e);
            } finally {
                // Runs after success or failure alike: it removes the running row and points the
                // reporter at id 0.
                deleteRunningEntry(job.getLoadedId());
                progressReporter.setJobId(0);
            }
        }
    }

    private void insertRunningEntry(int dbid) {
        // A leftover row for the same id is deleted first and logged as already running. A fresh
        // row with canceled = false is then inserted.
        if (deleteRunningEntry(dbid)) {
            JobFactoryRegistry.LOG.log(Level.SEVERE, "Serverjob with ID" + dbid + " was already running");
        }

        try (AbstractQuery query = Initializer.getDbmsConfig()
                .createQuery("INSERT INTO " + "runningserverjobs" + " (jobid,canceled) VALUES (?,?)")) {
            query.setIntParam(1, dbid);
            query.setBoolean(2, false);
            query.executeUpdate();
        } catch (Throwable e) {
            JobFactoryRegistry.LOG.log(Level.SEVERE, "Could not insert running entry for serverjob " + dbid, e);
        }
    }

    void updateProgressMessage(int jobId, String message) {
        try (AbstractQuery query = Initializer.getDbmsConfig()
                .createQuery("UPDATE " + "runningserverjobs" + " SET lastmessage=? WHERE jobid=?")) {
            // Parameter indexes follow the SQL placeholders: 1 is lastmessage and 2 is jobid.
            query.setIntParam(2, jobId);
            query.setString(1, message);
            query.executeUpdate();
        } catch (Throwable e) {
            JobFactoryRegistry.LOG.log(Level.SEVERE, "Could not update running entry for serverjob " + jobId, e);
        }
    }

    private boolean deleteRunningEntry(int dbid) {
        try (AbstractQuery query = Initializer.getDbmsConfig()
                .createQuery("DELETE FROM " + "runningserverjobs" + " WHERE jobid=?")) {
            query.setIntParam(1, dbid);
            int count = query.executeUpdate();
            // True only when at least one row was removed. Database errors are logged and give
            // false.
            return count > 0;
        } catch (Throwable e) {
            JobFactoryRegistry.LOG.log(Level.SEVERE, "Could not delete running entry for serverjob " + dbid, e);
            return false;
        }
    }

}
