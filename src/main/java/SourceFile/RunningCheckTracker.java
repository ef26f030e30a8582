/*
 * Tracks at most one active update-check job, looked up once. The first findActiveCheckJob call
 * queries serverjob for an active FetchUpdateAction row and keeps its id. Every later call returns
 * false without querying. completeJob returns true once, for the matching id, and then clears it.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Level;

/**
 * Tracks the active update check job, which is picked up once on the first collection regardless of its schedule.
 */
class RunningCheckTracker {
    private static RunningCheckTracker instance;

    public static RunningCheckTracker getInstance() {
        if (instance == null) instance = new RunningCheckTracker();
        return instance;
    }

    private boolean started = false;
    private int jobId;

    private RunningCheckTracker() {
    }

    boolean findActiveCheckJob() {
        if (started) return false;
        // The flag is set before the query, so a query that fails or finds nothing is never
        // retried.
        started = true;

        try (AbstractQuery runningQuery = Initializer.getDbmsConfig().createQuery(
                "SELECT id FROM serverjob WHERE classname = ? AND active = ?")) {
            runningQuery.setString(1, FetchUpdateAction.getClassName());
            runningQuery.setIntParam(2, ServerJobState.ACTIVE.getCode());

            ResultSetWrapper runningJobRS = runningQuery.executeQuery();
            if (runningJobRS.next()) {
                jobId = runningJobRS.getInt("id");
                return true;
            }
        } catch (Throwable throwable) {
            JobFactoryRegistry.LOG.log(Level.SEVERE, "Could not collect active running check server update job", throwable);
        }
        // Reached when no row matched or the query failed; 0 means no job is tracked.
        jobId = 0;
        return false;
    }

    int getJobId() {
        return jobId;
    }

    boolean completeJob(Integer jobId) {
        if (this.jobId == 0) return false;
        // For example, with 42 tracked, completeJob(42) returns true and sets the id to 0, so a
        // second completeJob(42) returns false.
        if (jobId == this.jobId) {
            this.jobId = 0;
            return true;
        }
        return false;
    }
}
