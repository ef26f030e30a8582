/*
 * Lists the archived subareas of the current project and offers one cleanup group of two
 * dialog-wrapped actions: a delete action and an unarchive confirmation checked by
 * NonEmptySelectionValidator. onLeave creates the table model once, using the editable flag from
 * the constructor. getHeaderText fills that model from the project's archived descendants, so
 * onLeave has to run before it.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel zum Verwalten der Teilgebiete im Archiv, also zum dauerhaften Löschen bzw. aus dem Archiv holen.
 *
 */
public class ArchiveSubareasPanel extends BasePanel {

	private ArchiveModel model;
	private boolean editable;
	private List<DataSection<List<Area2>>> actions2;

	public ArchiveSubareasPanel(boolean editable) {
		super(DetailLevel.FULL);
		this.editable = editable;
	}

	@Override
	public AbstractModelEditor<Area2> getTitle() {
		return null;
	}

	public void onAdd(Area2 element) {
	}

	public void onRemove(Area2 element) {
	}

	@Override
	public List<ObservableTab<Area2>> onEnter() {
		return null;
	}

	@Override
	protected List<DataSection<List<Area2>>> getExtraActions() {
		// Built on the first call and cached, so every later call returns the same list with the
		// same action instances.
		if (actions2 == null) {
			actions2 = new ArrayList<>();
			SectionGroup group = new SectionGroup(ActionType.CLEANUP, List.of(
				new ListDialog(new DeleteObjectAction("Teilbereich", "Dieser Teilbereich wird bereits benutzt."),
					"Folgende Teilbereiche wirklich löschen?",
					"Wirklich löschen?"),
				new ConfirmDialog(new NonEmptySelectionValidator(this), "Folgende Teilbereiche aus dem Archiv holen?", "Bestätigen")));
			actions2.add(group);
		}
		return actions2;
	}

	@Override
	public void refresh() {
		// Unused columns are removed before the inherited refresh runs, on every refresh.
		removeUnusedColumns();
		super.refresh();
	}

	@Override
	public AbstractDataTableModel<Area2> onLeave() {
		// Created lazily and only once; it shows every area that getHeaderText hands it.
		if (model == null) {
			model = new ArchiveModel(this.editable, true);
		}
		return model;
	}

	@Override
	public void getHeaderText() {
		// Reads the current project at call time, so after a project switch the next call shows
		// that project's archive; needs the model from onLeave.
		this.model.setItems(Area2.getArchivedDescendants(Application.getCurrentProject()));
	}

	@Override
	protected String isShowErrorDialog() {
		return "Teilbereiche im Archiv verwalten";
	}

	@Override
	public String getFinishError() {
		return "Teilbereiche";
	}

	@Override
	public String getAction() {
		return isShowErrorDialog();
	}

	@Override
	public void showItem(Object element) {
		onAdd((Area2) element);
	}

	@Override
	public void setData(Object element) {
		onRemove((Area2) element);
	}

	@Override
	public String getTitleKey() {
		return "Verwalten";
	}

	@Override
	public String getIconName() {
		return "subarea";
	}
}
