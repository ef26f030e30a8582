/*
 * Editable column that holds each document's title in the canonical language; an edit is written
 * back through saveText.
 */
package SourceFile;

import de.talvano.common.Language;

public class DocumentDescriptionColumn extends TableColumn2 {
	final DocumentsTableModel owner;

	protected DocumentDescriptionColumn(DocumentsTableModel owner) {
		this.owner = owner;
	}

	public String getText(int row) {
		return owner.documentAt(row).getTitle(Language.CANONICAL_LANGUAGE);
	}

	@Override
	public String getName3() {
		return "Beschreibung";
	}

	@Override
	protected boolean isCellEditable(int row) {
		// Only documents whose area equals the current project can be edited, so rows that come
		// from other areas stay read-only.
		return owner.documentAt(row).getArea().equals(Application.getProject());
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public void setText(String txt, int row) {
		owner.documentAt(row).saveText(Language.CANONICAL_LANGUAGE, txt);
	}

	@Override
	public void setRowValue(Object value, int row) {
		setText((String) value, row);
	}

	@Override
	public Object getValue(int i) {
		return getText(i);
	}
}
