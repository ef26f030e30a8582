/*
 * Column that shows the EvaluationOption.KLOPS_TOKEN attribute of each email-log entry's course,
 * headed by AccessToken's singular label.
 */
package SourceFile;

class KlopsTokenColumn extends TableColumn2 {
	final EmailLogTableModel owner;

	KlopsTokenColumn(EmailLogTableModel owner) {
		this.owner = owner;
	}

	public String getText(int row) {
		Course course = owner.entries.get(row).getEventId();

		// Entries with no course show a dash.
		if (course == null) {
			return "-";
		}

		return course.getExtAtt(EvaluationOption.KLOPS_TOKEN);
	}

	@Override
	public String getName3() {
		return AccessToken.getSingularLabel();
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int i) {
		return getText(i);
	}
}
