/*
 * Column of the online exam status table that shows each participant's access token, read from the
 * extended attribute keyed by EvaluationOption.KLOPS_TOKEN.
 */
package SourceFile;

class PasswordColumn extends TableColumn2 {
	PasswordColumn(OnlineExamStatusTableModel table) {
		this.table = table;
	}

	final OnlineExamStatusTableModel table;

	@Override
	public String getName3() {
		return "Zugangskennwort";
	}

	@Override
	public String getValue(int rowIndex) {
		return table.getParticipantAt(rowIndex).getExtAtt(EvaluationOption.KLOPS_TOKEN);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
