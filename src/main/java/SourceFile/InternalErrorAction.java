/*
 * Test action that throws IllegalArgumentException every time it runs. It is named after the menu
 * entry that triggers it and requests no progress dialog.
 */
package SourceFile;

class InternalErrorAction extends ActionTask
{
   InternalErrorAction(InternalErrorListener internalErrorListener)
   {
   }

   @Override
   public void execute()
   {
      throw new IllegalArgumentException();
   }

   @Override
   public String getName()
   {
      return "Internen Fehler verursachen";
   }

   @Override
   public DuplexMode progressDialogLevel()
   {
      return DuplexMode.NONE;
   }
}
