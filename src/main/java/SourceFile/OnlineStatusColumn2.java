/*
 * Fixed-width text column that summarises, per project, how many of its courses are in any
 * evaluation state other than OFFLINE.
 */
package SourceFile;

import java.util.Collection;

class OnlineStatusColumn2 extends TableColumn2<String> {
	final ProjectsTableModel model;

	OnlineStatusColumn2(ProjectsTableModel model) {
		this.model = model;
	}

	public String getOnlineStatus(int row) {
		Evaluation project = model.projectAt(row);
		Collection<Course> surveys = project.getCourses();
		int onlineCount = 0;
		for (Course survey : surveys) {
			if (survey.getEvaluationState() != EvaluationState.OFFLINE) {
				onlineCount++;
			}
		}
		// The count picks the wording. 0 gives "keine" plus the singular term name, 1 gives "1"
		// plus the singular, and 3 gives "3" plus the plural term name, each followed by "
		// online".
		switch (onlineCount) {
		case 0:
			return "keine " + Course.getTermName(project) + " online";
		case 1:
			return "1 " + Course.getTermName(project) + " online";
		default:
			return onlineCount + " " + Course.getTermNamePlural(project) + " online";
		}
	}

	@Override
	public String getName3() {
		return "Online-Status";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 50;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	public String getValue(int rowIndex) {
		return getOnlineStatus(rowIndex);
	}
}
