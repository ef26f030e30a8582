/*
 * On a failed export, puts the questionnaire description saved before the export back into the
 * answer store and refreshes the wizard, which closes its store.
 */
package SourceFile;

class ChangeQuestionnaireErrorListener implements ErrorListener {

   final String originalName;
   final ChangeQuestionnaireWizard wizard;

   ChangeQuestionnaireErrorListener (ChangeQuestionnaireWizard w, String o) {
      wizard = w;
      originalName = o;

   }

   @Override
   public void actionError (String message, Throwable error) {
      ((QuestionnaireDocument) wizard.model).answerStore.setXml (originalName);
      ((QuestionnaireDocument) wizard.model).answerStore.isClosed ();
      wizard.refresh ();
   }
}
