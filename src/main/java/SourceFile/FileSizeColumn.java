/*
 * Column that shows the canonical-language value length of each image row as a FileSizeValue, so
 * sorting compares byte counts and not formatted text.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Comparator;

public class FileSizeColumn extends TableColumn2 {
	final FileTableModel owner;

	protected FileSizeColumn(FileTableModel owner) {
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
		return new FileSizeValue(owner.rowAt(row).getValueLength(Language.CANONICAL_LANGUAGE));
	}

	@Override
	public Comparator<FileSizeValue> getComparator() {
		// Natural order delegates to FileSizeValue.compareTo.
		return Comparator.naturalOrder();
	}

	@Override
	public Object getValue(int i) {
		return getSize(i);
	}
}
