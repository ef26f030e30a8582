/*
 * Read-only column that shows each document's base path as its name, taken from the owner's
 * document list by row index.
 */
package SourceFile;

public class DocumentNameColumn extends TableColumn2 {
	final DocumentsTableModel owner;

	protected DocumentNameColumn(DocumentsTableModel owner) {
		this.owner = owner;
	}

	public String getText(int row) {
		return owner.documentAt(row).getBasePath();
	}

	@Override
	public String getName3() {
		return "Name";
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
