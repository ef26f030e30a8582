/*
 * Column that shows each document's canonical-language size as a FileSizeValue, which displays
 * grouped digits but keeps the byte count for comparing.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Comparator;

public class DocumentSizeColumn extends TableColumn2 {
	final DocumentsTableModel owner;

	protected DocumentSizeColumn(DocumentsTableModel owner) {
		this.owner = owner;
	}

	@Override
	public String getName3() {
		return "Dateigröße";
	}

	@Override
	protected Class<FileSizeValue> getType() {
		return FileSizeValue.class;
	}

	public FileSizeValue getSize(int row) {
		return new FileSizeValue(owner.documentAt(row).getSize(Language.CANONICAL_LANGUAGE));
	}

	@Override
	public Comparator<FileSizeValue> getComparator() {
		// Natural order uses FileSizeValue.compareTo, so rows are compared by bytes and not by the
		// formatted strings.
		return Comparator.naturalOrder();
	}

	@Override
	public Object getValue(int i) {
		return getSize(i);
	}
}
