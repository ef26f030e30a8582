/*
 * Column that describes each document's kind: the canonical-language content is passed to
 * MimeTypes.getDescription, and the resulting text is shown as a string.
 */
package SourceFile;

import de.talvano.common.Language;

public class DocumentKindColumn extends TableColumn2 {
	final DocumentsTableModel owner;

	protected DocumentKindColumn(DocumentsTableModel owner) {
		this.owner = owner;
	}

	@Override
	public String getName3() {
		return "Art";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getText(int row) {
		return MimeTypes.getDescription(owner.documentAt(row).getContent(Language.CANONICAL_LANGUAGE));
	}

	@Override
	public Object getValue(int i) {
		return getText(i);
	}
}
