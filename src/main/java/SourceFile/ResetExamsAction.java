/*
 * Resets a list of courses with one shared ResetExamAction2. Before the loop it copies this
 * action's flags and provider into the shared resetter, then applies and executes it for each
 * course in list order. Each course commits in its own transaction, so an exception stops the loop
 * with the earlier courses already reset. The modified-rate mark is set only after every course
 * has succeeded.
 */
package SourceFile;

import de.talvano.zensus.gui.Main;

import java.util.List;

public class ResetExamsAction extends ParameterizedAction<Object> implements ResetOptions {

	private final ResetExamAction2 resetter = new ResetExamAction2();

	private boolean resetQuestionnaires;
	private boolean deleteResults;
	private boolean deleteAnswers;
	private LanguageProvider permutation;
	
	@Override
	public void execute() throws ImportException {
		int size = ((List<Course>)value).size();
		// A null provider becomes the resetter's default through its setPermutation.
		resetter.setPermutation(permutation);
		resetter.setResetQuestionnaires(resetQuestionnaires);
		resetter.setDeleteOptions(deleteResults, deleteAnswers);
		int i = 0;
		for (Course course : (List<Course>)value) {
			resetter.validateExam(course);
			fireProgress(i++, size, getName(), course.getDisplayName());
			// The resetter is handed each course in turn.
			resetter.apply(course);
			resetter.execute();
		}
		Main.markRateModified();
	}
	
	@Override
	public String getName() {
		return Course.getTermNamePlural(Application.getDatabase())+" zurücksetzen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public String getDescription() {
		return getName();
	}
	
	public void setPermutation(LanguageProvider permutation) {
		this.permutation = permutation;
	}
	
	@Override
	public void setResetQuestionnaires(boolean resetQuestionnaires) {
		this.resetQuestionnaires = resetQuestionnaires;
	}
	
	@Override
	public void setDeleteOptions(boolean deleteResults, boolean deleteAnswers) {
		this.deleteResults = deleteResults;
		this.deleteAnswers = deleteAnswers;
	}
	
	/**
	 * Returns the first non-null message in list order, or null when every course passes or the
	 * list is empty.
	 */
	public String validateExams(List<Course> courses) {
		for (Course course : courses) {
			String msg = resetter.validateExam(course);
			if (msg!=null) {
				return msg;
			}
		}
		return null;
	}
	
	@Override
	public String check(Object o) {
		return validateExams((List<Course>) o);
	}
}
