/*
 * Adapts an import step to ActionTask. Executing runs the step through ActionRunner, the name
 * comes from the step, and no progress dialog level is requested.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

class ActionWrapper2 extends ActionTask
{
   final ImportStepBase action;

   ActionWrapper2(ImportStepBase action)
   {
      this.action= action;
   }

   @Override
   public void execute()
   {
      ActionRunner.execute(action);
   }

   @Override
   public String getName()
   {
      return action.getName();
   }

   @Override
   public DuplexMode progressDialogLevel()
   {
      return DuplexMode.NONE;
   }
}
