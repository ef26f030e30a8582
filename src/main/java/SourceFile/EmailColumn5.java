/*
 * Column of the online exam status table that shows the email address of each participant's
 * lecturer, under a localized header.
 */
package SourceFile;

class EmailColumn5 extends TableColumn2 {
	EmailColumn5(OnlineExamStatusTableModel table) {
		this.table = table;
	}

	final OnlineExamStatusTableModel table;

	@Override
	public String getName3() {
		return Messages.getString("participants.email", new Object[0]);
	}

	@Override
	public String getValue(int rowIndex) {
		return table.getParticipantAt(rowIndex).getLecturer().getEmail();
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
