/*
 * Creates a category (Course) from the values entered in a FreeValueCategoryEditor, adds its
 * groups, project languages and display name, saves it and returns its short name.
 */
package SourceFile;

import lombok.SneakyThrows;

public class CreateCategoryTask extends BaseCreateDialog<Course,FreeValueCategoryEditor>
{
  public CreateCategoryTask()
  {
    super("Kategorie anlegen", new FreeValueCategoryEditor());
  }

  @Override
  @SneakyThrows
  protected String create(ProgressReporter2 progress)
  {
    // An editor error is thrown as DataException before anything is created.
    String error = model.getErrorMessage();
    if (error != null)
    {
      throw new DataException(error);
    }

    Evaluation project = Application.getDatabase();

    Course course = Course.createOffline(project, model.getNameText());
    model.writeRows(course);
    course.setCodeplanPrefix(model.getCodePlanText());

    course.addGroups(model.getGroups());
    course.setLanguages(project.getLanguages());
    course.setName(model.getDisplayName());
    course.save();
    return course.getName15();
  }
}
