/*
 * Reacts to the submission of the new-evaluation dialog. It builds the task from the dialog,
 * attaches a ReloadFinishedListener that opens the task's target in the owning window, and queues
 * the task.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

class CreateEvalSubmitListener implements SubmitListener3
{
   final NewEvaluationDialog dialog;
   final EvaluationWindow owner;

   CreateEvalSubmitListener(EvaluationWindow evaluationWindow, NewEvaluationDialog dialog)
   {
      owner= evaluationWindow;

      this.dialog= dialog;
   }

   @Override
   public void submitted()
   {
      Task action= this.dialog.createTask();

      // The listener is attached before enqueueing, so it is already in place when the runner
      // picks up the task.
      action.setFinishedListener(new ReloadFinishedListener(this, action));
      ActionRunner.enqueueAction(action);
   }
}
