/*
 * Ends the change action by firing its finished event once the wizard is submitted.
 */
package SourceFile;

class ChangeQuestionnaireSubmitListener implements SubmitListener3 {

   final ChangeUserDesignedQuestionnaireAction action;
   
   ChangeQuestionnaireSubmitListener (ChangeUserDesignedQuestionnaireAction a) {
      super ();
      action = a;
   }

   @Override
   public void submitted () {
      action.fireFinishedEvent ();
   }

}
