/*
 * Column of the online exam status table that shows when each participant started the exam. The
 * time is looked up in the model's shared status using the participant's access token.
 */
package SourceFile;

import de.talvano.common.Stuff;

class StartedColumn extends TableColumn2 {
	StartedColumn(OnlineExamStatusTableModel table) {
		this.table = table;
	}

	final OnlineExamStatusTableModel table;

	@Override
	public String getName3() {
		return Messages.getString("participants.started", new Object[0]);
	}

	@Override
	public String getValue(int rowIndex) {
		// The cell stays empty until a status has been set on the model.
		if (table.status == null) {
			return "";
		}
		String time = table.status.getExamStartedTime(table.getParticipantAt(rowIndex).getExtAtt(EvaluationOption.KLOPS_TOKEN));
		return Stuff.isEmpty(time) ? "" : time;
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
