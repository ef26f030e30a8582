/*
 * Text column titled E-Mail-Status that shows the note of the row's log entry from the owner's
 * shared entries list.
 */
package SourceFile;

class EmailStatusColumn extends TableColumn2 {
	final AnonymousParticipantEmailLogModel owner;

	public EmailStatusColumn(AnonymousParticipantEmailLogModel owner) {
		this.owner = owner;
	}

	public String getEmailStatus(int row) {
		return owner.entries.get(row).getNote();
	}

	@Override
	public String getName3() {
		return "E-Mail-Status";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int row) {
		return getEmailStatus(row);
	}
}
