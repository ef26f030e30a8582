/*
 * Fixed-width text column that shows how many participants a project has, counted by
 * Participant.countParticipants.
 */
package SourceFile;

class RespondentCountColumn extends TableColumn2<String> {

	final ProjectsTableModel model;

	RespondentCountColumn(ProjectsTableModel model) {
		this.model = model;
	}

	@Override
	public String getName3() {
		return "Anzahl der Befragten";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getRespondentCount(int row) {
		// Projects whose participant type is ANONYMOUS_NOGROUPS show "n/a" instead of a count. The
		// String column type lets that text and the numbers share one column.
		if (model.projectAt(row).getParticipantType() == ParticipantType.ANONYMOUS_NOGROUPS) {
			return "n/a";
		} else {
			return String.valueOf(Participant.countParticipants(model.projectAt(row)));
		}
	}

	@Override
	public int getDefaultWidth() {
		return 20;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	public String getValue(int rowIndex) {
		return getRespondentCount(rowIndex);
	}
}
