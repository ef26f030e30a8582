/*
 * Read-only integer column for the projects table that shows, for each row, the answered-question
 * count reported by that row's project.
 */
package SourceFile;

class AnsweredQuestionsColumn extends TableColumn2<Integer> {

	final ProjectsTableModel model;

	AnsweredQuestionsColumn(ProjectsTableModel model) {
		this.model = model;
	}

	@Override
	public String getName3() {
		return "Beantwortete Fragen";
	}

	@Override
	protected Class<Integer> getType() {
		return Integer.class;
	}

	/**
	 * Nothing is cached here; each call asks the project at that row again through
	 * countAnsweredQuestions.
	 */
	public Integer getAnsweredCount(int row) {
		Evaluation database = model.projectAt(row);
		return database.countAnsweredQuestions();
	}

	@Override
	public int getDefaultWidth() {
		return 20;
	}

	@Override
	public Integer getValue(int rowIndex) {
		return getAnsweredCount(rowIndex);
	}
}
