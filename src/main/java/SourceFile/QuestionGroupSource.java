/*
 * Supplies courses grouped under string keys, the same shape SheetExporter.collectFiles takes.
 */
package SourceFile;

import java.util.List;
import java.util.Map;

public interface QuestionGroupSource {

	Map<String, List<Course>> getQuestionGroups();
}
