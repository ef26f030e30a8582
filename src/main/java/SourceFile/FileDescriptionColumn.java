/*
 * Column that holds each image's title in the canonical language; every cell is editable, and an
 * edit is saved straight back through saveText.
 */
package SourceFile;

import de.talvano.common.Language;

public class FileDescriptionColumn extends TableColumn2 {
	final FileTableModel owner;

	protected FileDescriptionColumn(FileTableModel owner) {
		this.owner = owner;
	}

	public String getText(int row) {
		return owner.rowAt(row).getTitle(Language.CANONICAL_LANGUAGE);
	}

	@Override
	public String getName3() {
		return "Beschreibung";
	}

	@Override
	protected boolean isCellEditable(int row) {
		return true;
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public void setText(String value, int row) {
		owner.rowAt(row).saveText(Language.CANONICAL_LANGUAGE, value);
	}

	@Override
	public void setRowValue(Object value, int row) {
		// The value is cast to String, so the editor has to deliver text for this column.
		setText((String) value, row);
	}

	@Override
	public Object getValue(int i) {
		return getText(i);
	}
}
