/*
 * Column of the online exam status table that shows the first name of each participant's lecturer,
 * under a header looked up in the message bundle.
 */
package SourceFile;

class FirstNameColumn6 extends TableColumn2 {
	FirstNameColumn6(OnlineExamStatusTableModel table) {
		this.table = table;
	}

	final OnlineExamStatusTableModel table;

	@Override
	public String getName3() {
		return Messages.getString("participants.first.name", new Object[0]);
	}

	@Override
	public String getValue(int rowIndex) {
		return table.getParticipantAt(rowIndex).getLecturer().getFirstName();
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
