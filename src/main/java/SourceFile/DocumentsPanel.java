/*
 * Backs a document list view. A lazily created table model supplies the entries, a lazily created
 * edit panel shows one entry, and the selection hooks copy data between them. getExtraActions
 * builds the action sections once: it adds import only when createNewItem yields a dialog, and
 * delete only outside compact mode. importDocument and exportDocument use the edit panel and
 * reload uses the table model, so getTitle and onLeave must have run first.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentsPanel extends BasePanel {
	protected DocumentsTableModel documentSource;
	protected DocumentEditPanel documentModel;

	private List<DataSection<List<DocumentEntry>>> actions4;

	public DocumentsPanel(DetailLevel level) {
		super(level, true);
	}

	public DocumentsPanel() {
		super();
	}

	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Created on the first call and reused afterwards; importDocument and exportDocument need it
	 * to exist.
	 */
	@Override
	public AbstractModelEditor<DocumentEntry> getTitle() {
		if (documentModel == null) {
			documentModel = new DocumentEditPanel(false, false);
		}
		return documentModel;
	}

	@Override
	public List<ObservableTab<DocumentEntry>> onEnter() {
		return null;
	}

	/**
	 * Created on the first call with the project and the read-only flag as they are then; neither
	 * is read again.
	 */
	@Override
	public AbstractDataTableModel<DocumentEntry> onLeave() {
		if (documentSource == null) {
			documentSource = new DocumentsTableModel(Application.getProject(), isReadOnly());
		}
		return documentSource;
	}

	/**
	 * Built once and cached, so overrides of createNewItem and isCompact are consulted only on the
	 * first call.
	 */
	@Override
	protected List<DataSection<List<DocumentEntry>>> getExtraActions() {
		if (actions4 == null) {
			actions4 = new ArrayList<>();
			DocumentImportDialog importDialog = createNewItem();
			if (importDialog != null) {
				List<DataDialog<List<DocumentEntry>>> actions2 = new ArrayList<>(2);

				actions2.add(importDialog);
				actions4.add(new SectionGroup(ActionType.CREATE, actions2));
			}
			List<DataDialog<List<DocumentEntry>>> actions3 = new ArrayList<>(2);
			actions3.add(
					new SingleSelectionItem(this, new DocumentExportDialog<>(
							new ExportFileTask(getDocumentName()))));
			actions4.add(new SectionGroup(ActionType.EXPORT, actions3));
			if (!isCompact()) {
				List<DataDialog<List<DocumentEntry>>> actions5 = new ArrayList<>(2);
				actions5.add(
						new ListDialog(
								new DeleteObjectAction<DocumentEntry>(getDocumentName(), getDocumentName() + " wird noch benutzt.",
										() -> {
							// Remembers the first selected row index, reloads, then selects the
							// same index again; after a delete this points at whichever row moved
							// into that position.
							int selectedIndex = getFirstSelectedIndex();
							reload2();
							selectRow(selectedIndex);
						}) {
							@Override
							protected boolean isDeletable(DocumentEntry t) {
								return DocumentsPanel.this.isDeletable(t);
							}
						}, "Wirklich löschen?", "Bestätigen"));
				actions4.add(new SectionGroup(ActionType.CLEANUP, actions5));
			}
		}
		return actions4;
	}

	protected String getDocumentName() {
		return "Dokument";
	}

	protected DocumentImportDialog createNewItem() {
		return null;
	}

	/**
	 * The file is stored only when the editor holds one, with its MIME type derived from that
	 * file. The description and the insert date are always written.
	 */
	public void exportDocument(DocumentEntry document) {
		File file = documentModel.getFile();
		document.saveText(Language.CANONICAL_LANGUAGE, documentModel.getDescription());
		if (file != null) {
			document.saveFile(Language.CANONICAL_LANGUAGE, file, MimeTypes.getMimeType(file));
		}
		document.setInsertDate(documentModel.getDate().getTime());
		document.isClosed();
	}

	public void importDocument(DocumentEntry document) {
		documentModel.applyValue(document);
	}

	@Override
	public void reload() {
		documentSource.reload();
	}

	/**
	 * Loads the documents into the table model before the table is told that the data changed,
	 * through reload, which a panel with a table model of its own overrides.
	 */
	@Override
	protected void getHeaderText() {
		reload();
	}

	@Override
	protected String isShowErrorDialog() {
		return "Dokumente";
	}

	@Override
	public String getIconName() {
		return "documents";
	}

	@Override
	public String getFinishError() {
		return "Dokumente";
	}

	@Override
	public String getAction() {
		return "Dokumente anzeigen und verwalten";
	}

	/**
	 * True outside the default project, which leaves out the delete section.
	 */
	@Override
	protected boolean isCompact() {
		return !Application.isDefaultProject();
	}

	/**
	 * Used by the delete action: documents are deleted only in the default project.
	 */
	protected boolean isDeletable(DocumentEntry t) {
		return Application.isDefaultProject() && t.canDelete();
	}

	protected boolean isDeletable(Object t) {
		return isDeletable((DocumentEntry) t);
	}

	/**
	 * The selection hooks call the other-named typed method: importDocument loads the entity into
	 * the editor, and exportDocument writes the editor back.
	 */
	@Override
	public void setData(Object doc) {
		importDocument((DocumentEntry) doc);
	}

	@Override
	public void showItem(Object doc) {
		exportDocument((DocumentEntry) doc);
	}

}
