/*
 * Queued task that builds an AssessmentUploadTask and enqueues it as its own action. Text answers
 * are included only when the view supports them and its box is ticked, and the view supplies the
 * finish listener.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

class StartUploadTask extends ActionTask {
    final UploadClickListener listener;

    StartUploadTask(UploadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute() {
        AssessmentUploadTask uploadTask = new AssessmentUploadTask();
        uploadTask.setUploadFlag(listener.view.isTextAnswersEnabled() && listener.view.textAnswersBox.isSelected());
        uploadTask.setFinishedListener(listener.view.createUploadTask(uploadTask));
        ActionRunner.enqueueAction(uploadTask);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }
}
