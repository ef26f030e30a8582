/*
 * Read-only checkbox column that marks a participant as blocked whenever the blocked attribute
 * holds any non-blank text.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class BlockedColumn extends TableColumn2 {

	final ParticipantsTableModel table;
	
	protected BlockedColumn(ParticipantsTableModel table) {
		super();
		this.table = table;
	}

	public Boolean getValue19(int row) {
		Course p = table.getRow(row);
		// Only blankness is tested, so any stored text counts as blocked, whatever it says.
		return !Stuff.isBlank(p.getExtAtt(EvaluationOption.KLAUS_PARTICIPANT_BLOCKED));
	}

	@Override
	public String getName3() {
		return "Gesperrt";
	}

	
	@Override
	protected int getWidth() {
		return 80;
	}

	@Override
	protected Class<Boolean> getType() {
		return Boolean.class;
	}
	
	@Override
	public Object getValue(int row) {
		return getValue19(row);
	}

}
