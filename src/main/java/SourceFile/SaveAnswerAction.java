/*
 * Action task behind FreeTextPointsDialog that stores the free-text result through the dialog's
 * editor via saveResult.
 */
package SourceFile;

class SaveAnswerAction extends ActionTask {
   final FreeTextPointsDialog dialog;

   SaveAnswerAction(final FreeTextPointsDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void execute() {
      dialog.editor.saveResult();

   }

   @Override
   public String getName() {
      return "Antwort speichern";
   }

   @Override
   public DuplexMode progressDialogLevel() {
      return DuplexMode.DELAYED;
   }
}
