/*
 * Table column that shows, for each participant row, a localized yes or no for the AA-clause
 * referee attribute; edits to it are ignored.
 */
package SourceFile;

class AaClauseRefereeColumn extends TableColumn2 {

	final ParticipantsTableModel table;
	
	AaClauseRefereeColumn(ParticipantsTableModel table) {
		super();
		this.table = table;
	}
	

	public String getValue16(final int row) {
		Course p = table.getRow(row);
		// Boolean.parseBoolean accepts only "true" in any letter case, so a missing or null
		// attribute, or any other text, shows no.
		String s = p.getExtAtt(EvaluationOption.AA_CLAUSE_REFEREE);
	
		if (Boolean.parseBoolean(s))
			return Messages.getString("generic.yes");
		else
			return Messages.getString("generic.no");
	}

	@Override
	public void setValue(Object newValue, int row) {
	
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.aaclause.name");
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}



	@Override
	public Object getValue(int row) {
		return getValue16(row);
	}
}
