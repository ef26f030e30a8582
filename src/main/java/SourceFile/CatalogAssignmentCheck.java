package SourceFile;

import java.util.List;

/**
 * Assigns all catalogs to every course without explicit groups, only when the evaluation holds
 * exactly one catalog (as {@link SaveCatalogAssignmentAction} checks) and for single-questionnaire
 * survey types.
 */
class CatalogAssignmentCheck extends ActionTask
{
   @Override
   public void execute()
   {
      Evaluation db = Application.getDatabase();
      if (db.getCatalogCount() != 1)
      {
         return;
      }
      SurveyType stype = db.getSurveyType();
      if (stype == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE || stype == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE)
      {
         List<FragenkatalogQuestionCatalog> catalogs = db.getQuestionnaires();
         List<Course> courses = db.getCourses();
         for (Course course : courses)
         {
            List<FragenkatalogQuestionCatalog> groups2 = course.getAdditionalGroups();
            if (groups2.isEmpty()) // nur wenn nicht schon explizit zugeordnet wurde
            {
               // Each course is saved right after its groups change.
               course.addGroups(catalogs);
               course.save();
            }
            
         }
      }
   
   }

   @Override
   public String getName()
   {
      return "Katalogzuordnung prüfen";
   }

   @Override
   public DuplexMode progressDialogLevel()
   {
      return DuplexMode.DELAYED;
   }
}
