/*
 * Table view of Javascript files, each held as an EvalImage. The table model and the
 * JavascriptFileType editor are created lazily. setData shows a file in the editor, and showItem
 * copies the editor's description and name back into the item. Extra actions group create, export
 * and delete entries.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JavascriptFilesView extends BasePanel {

	private JavascriptDocumentsTableModel tableModel;
	private JavascriptFileType editor;
	private List<DataSection<List<EvalImage>>> extraActions;

	@Override
	public AbstractDataTableModel<EvalImage> onLeave() {
		if (tableModel == null) {
			// Created once from the database present at the first call; getHeaderText refreshes it
			// and needs this to have run.
			tableModel = new JavascriptDocumentsTableModel(Application.getDatabase());
		}
		return tableModel;
	}

	protected void saveDocument(@NotNull EvalImage data) {
		// Stores the description as the canonical-language text and the name through setNewKeyrep;
		// needs the editor that getTitle creates.
		data.saveText(Language.CANONICAL_LANGUAGE, editor.getDescription());
		data.setNewKeyrep(editor.getName());
		data.isClosed();
	}

	protected void showFile(@NotNull EvalImage file) {
		editor.applyValue(file);
	}

	@Override
	protected List<ObservableTab<EvalImage>> onEnter() {
		return null;
	}

	@Override
	public AbstractModelEditor<EvalImage> getTitle() {
		if (editor == null) {
			editor = new JavascriptFileType();
		}
		return editor;
	}

	@Override
	protected List<DataSection<List<EvalImage>>> getExtraActions() {
		if (extraActions == null) {
			extraActions = new ArrayList<>();
			List actions = new ArrayList<>();
			actions.add(new JavaScriptEditor());
			actions.add(new SingleItemJavaScriptEditor());
			extraActions.add(new SectionGroup<>(ActionType.CREATE, actions));
			List list = new ArrayList<>();
			// Export acts on a single selected file.
			list.add(new SingleSelectionItem(this, new DocumentExportDialog<>(new ExportFileTask("Javascript-Datei"))));
			extraActions.add(new SectionGroup<>(ActionType.EXPORT, list));
			List cleanup = new ArrayList<>();
			// Deletion goes through a confirmation dialog first.
			cleanup.add(new ConfirmDialog(new MultiItemAction(new DeleteObjectAction("Javascript-Datei", "Diese Javascript-Dateien werden noch benutzt")), "Wirklich löschen?", "Javascript-Datei löschen"));
			extraActions.add(new SectionGroup<>(ActionType.CLEANUP, cleanup));
		}
		return extraActions;
	}

	@Override
	protected String isShowErrorDialog() {
		return "Javascript-Dateien";
	}

	@Override
	public String getFinishError() {
		return "Javascript-Dateien";
	}

	@Override
	public String getAction() {
		return "Javascript-Dateien verwalten";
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
		tableModel.refresh();
	}

	@Override
	protected void setData(@NotNull Object data) {
		showFile((EvalImage) data);
	}

	@Override
	protected void showItem(@NotNull Object data) {
		// This path saves the editor's values into the item instead of displaying it.
		saveDocument(((EvalImage) data));
	}

}
