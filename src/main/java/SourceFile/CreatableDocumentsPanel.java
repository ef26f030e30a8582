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
	 * The selection hooks as in DocumentsPanel: setData loads the document into the editor, and
	 * showItem writes the editor back.
	 */
	@Override
	public void setData(Object doc) {
		super.importDocument((DocumentEntry) doc);
	}

	@Override
	public void showItem(Object doc) {
		super.exportDocument((DocumentEntry) doc);
	}
}
