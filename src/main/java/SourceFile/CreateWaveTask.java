/*
 * Creates a wave (Course) from a SurveyTablePanel with the project's languages; in the multi-wave
 * single-questionnaire mode it also copies the main course's additional groups, which
 * commonCategories in ChooseSurveyModeDialog requires to match across courses.
 */
package SourceFile;

import lombok.SneakyThrows;

public class CreateWaveTask extends BaseCreateDialog<Course,SurveyTablePanel>
{
  public CreateWaveTask()
  {
    super("Welle anlegen", new SurveyTablePanel());
  }

  @Override
  @SneakyThrows
  protected String create(ProgressReporter2 progress)
  {
    String error = model.getErrorMessage();
    if (error != null)
    {
      throw new DataException(error);
    }

    Course mainCourse = null;
    Evaluation project = Application.getDatabase();
    if (project.getMode() == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE)
    {
      mainCourse = project.getMainCourse();
    }

    Course course = Course.createOffline(project, model.getNameText());
    model.writeRows(course);
    course.setCodeplanPrefix(model.getCodePlanText());
    course.setLanguages(project.getLanguages());
    if (mainCourse != null)
    {
      course.addGroups(mainCourse.getAdditionalGroups());
    }
    course.save();

    return course.getName15();
  }
}
