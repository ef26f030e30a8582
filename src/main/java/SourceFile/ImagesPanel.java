/*
 * Document view for images: it reuses DocumentsPanel with an images table model, a document edit
 * panel and an image import dialog as its new-item action.
 */
package SourceFile;

public class ImagesPanel extends DocumentsPanel {

	private ImagesTableModel documentsModel;

	@Override
	public AbstractDataTableModel<DocumentEntry> onLeave() {
		if (documentsModel == null) {
			// Built once, from the project and the read-only state at the time of the first call.
			documentsModel = new ImagesTableModel(Application.getProject(), isReadOnly());
		}
		return documentsModel;
	}

	@Override
	public AbstractModelEditor<DocumentEntry> getTitle() {
		if (documentModel == null) {
			documentModel = new DocumentEditPanel(true, false);
		}
		return documentModel;
	}

	@Override
	public String getFinishError() {
		return "Bilder";
	}

	@Override
	public String getAction() {
		return "Bilder";
	}

	@Override
	protected String isShowErrorDialog() {
		return "Bilder verwalten";
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	protected boolean isCompact() {
		return false;
	}

	@Override
	public void getHeaderText() {
		// Requires documentsModel, which onLeave creates.
		documentsModel.reload();
	}

	@Override
	protected DocumentImportDialog createNewItem() {
		return new ImageImportDialog();
	}

}
