/*
 * Supplies the courses that an implementing class treats as surveys.
 */
package SourceFile;

import java.util.List;

interface SurveyProvider {
  public List<Course> getSurveys();
}
