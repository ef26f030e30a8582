/*
 * Strategy that decides which courses of an evaluation are counted.
 */
package SourceFile;

import java.util.List;

public interface SurveyProvider2 {
List<Course> getSurveys( Evaluation p );
}
