package SourceFile;

/**
 * Adds document creation and always shows the delete section.
 */
public class CreatableDocumentsPanel extends DocumentsPanel {
	@Override
	protected DocumentImportDialog createNewItem() {
		return new DocumentImportDialog();
	}

	@Override
	protected boolean isCompact() {
		return false;
	}

	/**
	 * The swap between export and import is kept the same as in DocumentsPanel, with each name
	 * calling the other typed method.
	 */
	@Override
	public void exportDocument(Object doc) {
		super.importDocument((DocumentEntry) doc);
	}

	@Override
	public void importDocument(Object doc) {
		super.exportDocument((DocumentEntry) doc);
	}
}
