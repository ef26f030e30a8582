/*
 * Forwards job progress text to the owning runner, which stores it for the current job id. Every
 * message also stamps the runner's lastRunTime.
 */
package SourceFile;

class ProgressReporter3 implements ProgressListener {
    Integer jobId;
    final ServerJobRunner owner;

    ProgressReporter3(ServerJobRunner owner) {
        this.owner = owner;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    @Override
    public void progress(ProgressMessage message) {
        reportMessage(message.toString());
    }

    @Override
    public void onComplete() {
        reportMessage("Arbeite...");
    }

    private void reportMessage(String message) {
        // jobId is null until setJobId is first called. After that it is whatever id was set last,
        // including 0.
        if (jobId != null) {
            owner.updateProgressMessage(jobId, message);
        }
        owner.lastRunTime = System.currentTimeMillis();
    }
}
