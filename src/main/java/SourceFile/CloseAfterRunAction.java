package SourceFile;

import de.talvano.common.actions.ActionRunner;

class CloseAfterRunAction extends ActionTask {
   final QuestionPerspectivePage controller;

   CloseAfterRunAction(QuestionPerspectivePage controller) {
      this.controller = controller;
   }

   @Override
   public void execute() {
      // The task is enqueued before the view is deactivated, so it is already scheduled when
      // deactivation runs.
      ActionRunner.enqueueAction(QuestionPerspectivePage.access$000(this.controller));
      this.controller.deactivateView();
   }

   @Override
   public String getName() {
      // Empty name: this task has no label of its own.
      return "";
   }

   @Override
   public DuplexMode progressDialogLevel() {
      // No progress dialog is shown for this task.
      return DuplexMode.NONE;
   }
}
