/*
 * Checked for during a job run; carries the canceled job and the text naming who canceled it.
 */
package SourceFile;

class JobCanceledException extends AnswerRangeException {
    String canceledBy;
    final ServerJob job;

    public JobCanceledException(ServerJob job, String message, String canceledBy) {
        super(message);
        this.job = job;
        this.canceledBy = canceledBy;
    }
}
