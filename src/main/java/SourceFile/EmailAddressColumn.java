/*
 * Text column whose header comes from the message bundle and whose cell is the primary key of the
 * row's log entry, shown as the e-mail address.
 */
package SourceFile;

class EmailAddressColumn extends TableColumn2 {
	final AnonymousParticipantEmailLogModel owner;

	EmailAddressColumn(AnonymousParticipantEmailLogModel owner) {
		this.owner = owner;
	}

	public String getEmailAddress(int row) {
		return owner.entries.get(row).getPrimaryKey();
	}

	@Override
	public String getName3() {
		return Messages.getString("tablemodelparticipant.colname.emailaddress");
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int row) {
		return getEmailAddress(row);
	}
}
