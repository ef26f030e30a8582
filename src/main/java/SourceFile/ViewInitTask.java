/*
 * Background task that builds its view through initView, firing a progress message and requesting
 * an indeterminate progress dialog.
 */
package SourceFile;

class ViewInitTask extends ActionTask {
   final AbstractView view;

   ViewInitTask(AbstractView view) {
      this.view = view;
   }

   @Override
   public String getName() {
      return "Initialisieren";
   }

   @Override
   public void execute() {
      // Skips the build if the view was built between the task's creation and its run.
      if (!this.view.initialized) {
         this.fireProgress(
               0.0, 100.0, "Initialisiere Sicht", "Initialisiere Sicht"
         );
         this.view.initView();
      }
   }

   @Override
   public DuplexMode progressDialogLevel() {
      return DuplexMode.INDETERM;
   }
}
