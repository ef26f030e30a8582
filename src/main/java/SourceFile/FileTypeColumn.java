/*
 * Column that shows each row's content in the canonical language, read from the file table model,
 * as the file type.
 */
package SourceFile;

import de.talvano.common.Language;

/**
 * Column showing an image's file type, the mime type stored with it in the canonical language.
 */
public class FileTypeColumn extends TableColumn2 {
	final FileTableModel owner;

	protected FileTypeColumn(FileTableModel owner) {
		this.owner = owner;
	}

	public String getMimeType(int row) {
		return owner.rowAt(row).getContent(Language.CANONICAL_LANGUAGE);
	}

	@Override
	public String getName3() {
		return "Dateityp";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int i) {
		// The value is looked up through the model on every read, so it follows the model's
		// current row.
		return getMimeType(i);
	}
}
