/*
 * Column that shows each document's insert date, formatted by Stuff.formatTimestamp and read from
 * the owner's document list by row index.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class DocumentStateColumn extends TableColumn2 {
	final DocumentsTableModel owner;

	protected DocumentStateColumn(DocumentsTableModel owner) {
		this.owner = owner;
	}

	public String getText(int row) {
		return Stuff.formatTimestamp(owner.documentAt(row).getInsertDate());
	}

	@Override
	public String getName3() {
		return "Stand";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int i) {
		return getText(i);
	}
}
