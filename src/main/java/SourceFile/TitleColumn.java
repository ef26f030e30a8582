/*
 * Editable title column of a participant table, at most 20 wide. It reads from and writes to the
 * participant at the given row, with the header taken from the messages.
 */
package SourceFile;

public class TitleColumn extends TableColumn2<String> {

	final ParticipantTableModel2 model;

	protected TitleColumn(ParticipantTableModel2 model) {
		this.model = model;
	}

	public String getTitle(int row) {
		return model.participantAt(row).getTitle();
	}

	/**
	 * The value is passed on as given, without trimming or replacing null, and no save is called
	 * here.
	 */
	protected void setTitle(String value, int row) {
		Participant p = model.participantAt(row);
		p.setTitle(value);
	}

	@Override
	public String getName3() {
		return Messages.getString("tablemodelparticipant.colname.title");
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	protected int getMaxWidth() {
		return 20;
	}

	@Override
	protected void setValueAt(Object aValue, int rowIndex) {
		setTitle((String)aValue, rowIndex);
	}

	@Override
	public String getValue(int rowIndex) {
		return getTitle(rowIndex);
	}
}
