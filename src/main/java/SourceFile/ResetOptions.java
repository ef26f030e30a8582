/*
 * Flags choosing what single-course and multi-course reset actions remove.
 */
package SourceFile;

public interface ResetOptions  {

	void setResetQuestionnaires(boolean resetQuestionnaires);
	
	void setDeleteOptions(boolean deleteResults, boolean deleteAnswers);
	
}
