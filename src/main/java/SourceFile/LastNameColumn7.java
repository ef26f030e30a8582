/*
 * Column of the online exam status table that shows the last name of each participant's lecturer,
 * under a header looked up in the message bundle.
 */
package SourceFile;

class LastNameColumn7 extends TableColumn2 {
	LastNameColumn7(OnlineExamStatusTableModel table) {
		this.table = table;
	}

	final OnlineExamStatusTableModel table;

	@Override
	public String getName3() {
		return Messages.getString("participants.last.name", new Object[0]);
	}

	@Override
	public String getValue(int rowIndex) {
		return table.getParticipantAt(rowIndex).getLecturer().getLastName();
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
