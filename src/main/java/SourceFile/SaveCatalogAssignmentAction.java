/*
 * Gives every course the evaluation's single question catalog when that catalog has no assignment
 * yet, is writable, and the project runs with one questionnaire; otherwise nothing changes. It
 * runs as a task with a delayed progress dialog.
 */
package SourceFile;

import java.util.List;

class SaveCatalogAssignmentAction extends ActionTask {
   @Override
   public void execute() {
      Evaluation eval = Application.getDatabase();
      // With no catalog or with several, nothing is assigned here.
      if (eval.getCatalogCount() != 1) {
         return;
      }

      FragenkatalogQuestionCatalog cat = eval.getQuestionnaires().get(0);
      if (cat.getAssignment(eval) == null && !cat.isReadOnly()) {
         SurveyType mode = eval.getProjectMode();
         if (mode == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE || mode == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE) {
            // The one catalog goes to every course before its assignments are saved.
            List questions = List.of(cat);

            for (Course c : eval.getCourses()) {
               c.addGroups(questions);
               c.updateAssignments();
            }
         }

      }
   }

   @Override
   public String getName() {
      return "Katalogzuordnung sichern";
   }

   @Override
   public DuplexMode progressDialogLevel() {
      return DuplexMode.DELAYED;
   }
}
