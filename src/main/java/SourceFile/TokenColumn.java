/*
 * Read-only narrow column showing each participant's access token attribute under the label from
 * AccessToken; ParticipantsTableModel.getDisplayName uses the same attribute.
 */
package SourceFile;

public class TokenColumn extends TableColumn2 {

	final ParticipantsTableModel table;
	
	protected TokenColumn(ParticipantsTableModel table) {
		super();
		this.table = table;
	}

	public String getValue31(int row) {
		return table.getRow(row).getExtAtt(EvaluationOption.KLOPS_TOKEN);
	}

	@Override
	public String getName3() {
		return AccessToken.getSingularLabel();
	}

	
	@Override
	protected int getWidth() {
		return 60;
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
	
	@Override
	public Object getValue(int row) {
		return getValue31(row);
	}

}
