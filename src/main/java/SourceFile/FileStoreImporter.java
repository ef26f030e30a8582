/*
 * Row reader whose default store comes from createFileStore, an OnlinePreview, and whose
 * createSource yields null.
 */
package SourceFile;

public class FileStoreImporter extends RowReader {

	@Override
	FormFieldStamper createSource(PaperSettings2 paperSettings) {
		return null;
	}

	protected PlaceholderFiller createFileStore() {
		return new OnlinePreview();
	}

	@Override
	protected BasePdfDocument createDefaultStore() {
		return createFileStore();
	}
}
