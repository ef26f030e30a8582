/*
 * After a successful export, clears the participant cache; the wizard passed in is not kept.
 */
package SourceFile;

class ChangeQuestionnaireFinishListener implements ActionFinishedListener {

   ChangeQuestionnaireFinishListener (ChangeQuestionnaireWizard w) {
      super ();
   }

   @Override
   public void actionFinished () {
      Participant.clearCache ();
   }

}
