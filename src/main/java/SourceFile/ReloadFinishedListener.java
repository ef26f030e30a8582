/*
 * Runs when the creation task finishes and hands the task's target to the window behind the
 * submitting listener, which opens or refreshes it through onDatabaseChanged.
 */
package SourceFile;

class ReloadFinishedListener implements ActionFinishedListener
{
   final Task finishedDialog;
   final CreateEvalSubmitListener owner;

   ReloadFinishedListener(CreateEvalSubmitListener createEvalSubmitListener, Task action)
   {
      owner= createEvalSubmitListener;
      finishedDialog= action;
   }

   @Override
   public void actionFinished()
   {
      owner.owner.onDatabaseChanged(finishedDialog.getTarget());
   }
}
