package SourceFile;

import de.talvano.common.actions.ActionRunner;

class CloseAfterRunAction extends ActionTask {
   final QuestionPerspectivePage controller;

   CloseAfterRunAction(QuestionPerspectivePage controller) {
      this.controller = controller;
   }

   @Override
   public void execute() {
      // The catalogs are saved before the view is deactivated, so the save is already scheduled
      // when deactivation queues the assignment check.
      ActionRunner.enqueueAction(this.controller.createSaveAction());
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
