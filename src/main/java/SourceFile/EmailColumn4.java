/*
 * Editable, fixed-width column for the email address of each participant's person; an edit is
 * checked before it is stored.
 */
package SourceFile;

import de.talvano.common.Stuff;

class EmailColumn4 extends TableColumn2 {

	final ParticipantsTableModel table;

	EmailColumn4(ParticipantsTableModel table) {
		super();
		this.table = table;
	}

	public String getValue21(final int row) {
		return table.getRow(row).getLecturer().getEmail();
	}

	@Override
	public String getName3() {
		return "E-Mail";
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
	protected boolean isResizable() {
		return false;
	}



	/**
	 * A non-blank invalid address shows a dialog and changes nothing; blank clears the address.
	 * Like the name setters, this saves the person at once.
	 */
	protected void setEmail(final String email, final int row) {
		// The dialog is the only feedback. setRowValue still returns normally, so the cell goes on
		// showing the unchanged address that it reads back from the person.
		if (!Stuff.isBlank(email) && !Stuff.isValidEmail(email)) {
			GuiFactory.showTitledDialog("Ungültige E-Mail-Adresse",
					"Der Eintrag \"" + email + "\" ist ungültig. In dieses Feld darf nur eine gültige E-Mail-Adresse eingetragen werden oder es muss leer bleiben.");
		} else {
			Person person = table.getRow(row).getLecturer();
			
			person.setEmail(email);
			person.save();
		}
	}
	
	@Override
	protected void setRowValue(Object v, int row) {
		// The cast expects the cell editor to pass a String.
		setEmail((String) v, row);
	}


	@Override
	public Object getValue(int row) {
		return getValue21(row);
	}

}
