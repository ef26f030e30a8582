/*
 * Configures the area panel by supplying the editor, the grouped dialog actions and the archive
 * table model, each built once on first request, and fills the model with the project's descendant
 * areas. Outside the isKlops variant it adds a users tab whose data-change listener commits the
 * user selection to the currently shown area. showItem and setData route the selected area to the
 * editor, either by loading it or by writing the editor into it and saving. getHeaderText,
 * deleteArea and archiveArea use fields that exist only once onLeave or getTitle has run.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Displays evaluation areas in a table.
 * <p>
 * Allows deleting an area, archiving areas and assigning users to an area.
 *
 */
public class AreaView extends BasePanel {
	private AreaEditor table3;
	private ArchiveModel model;
	private List<DataSection<List<Area2>>> groups;
	private final boolean readOnly;
	private AreaUsersTab tab;

	/**
	 * Initializes area model.
	 * 
	 * @param readOnly whether the area table is read-only
	 */
	public AreaView(boolean readOnly) {
		super(DetailLevel.FULL);
		this.readOnly = readOnly;

	}

	@Override
	protected String isShowErrorDialog() {
		return Messages.getString("areaview.ti", new Object[0]);
	}

	/**
	 * Always true here; the users tab passes it to its list panel and to findByFach.
	 */
	protected boolean allowsEditing() {
		return true;
	}

	@Override
	public AbstractModelEditor<Area2> getTitle() {
		// Which editor is built depends on the product variant reported by Initializer, checked in
		// this order, and the choice is kept for later calls.
		if(table3 == null) {
			if(Initializer.isQuestorPro()) {
				table3 = new TokenMailAreaEditor();
			} else if(Initializer.isKlops()) {
				table3 = new ApiKeyAreaEditor();
			} else {
				table3 = new AreaEditor();
			}
		}
		return table3;
	}

	@Override
	protected List<DataSection<List<Area2>>> getExtraActions() {
		if(groups == null) {
			groups = new ArrayList<>();
			List<DataDialog> create = new ArrayList<>();
			create.add(new CreateAreaDialog());
			List<DataDialog> cleanup = new ArrayList<>();
			cleanup.add(new ListDialog(new DeleteObjectAction(Messages.getString("areaview.delete.name", new Object[0]), Messages.getString("areaview.delete.er.used", new Object[0])),
					Messages.getString("areaview.delete.text", new Object[0]), Messages.getString("areaview.delete.title", new Object[0])));
			// The subarea archive action is left out for the isKlops variant, so its cleanup group
			// holds only the delete dialog.
			if(!Initializer.isKlops()) {
				cleanup.add(new ConfirmDialog(new ArchiveSubareasAction(), Messages.getString("areaview.archive.text", new Object[0]), Messages.getString("areaview.archive.title", new Object[0])));
			}
			List<DataDialog> trainingActions = new ArrayList<>();
			trainingActions.add(new CreateTrainingAccountsDialog());
			trainingActions.add(new DeleteTrainingsDialog());
			groups.add(new SectionGroup(ActionType.CREATE, create));
			groups.add(new SectionGroup(ActionType.CLEANUP, cleanup));
			groups.add(new SectionGroup(ActionType.SPECIAL, trainingActions));
		}
		return groups;
	}

	@Override
	public AbstractDataTableModel<Area2> onLeave() {
		if(model == null) {
			model = new ArchiveModel(readOnly, false);
		}
		return model;
	}

	public void deleteArea(@NotNull Area2 selected) {
		table3.saveTo(selected);
		selected.save();
	}
	public void archiveArea(@NotNull Area2 area) {
		table3.loadArea(area);
	}
	@Override
	public void refresh() {
		super.refresh();
		// tab is set only by onEnter, so no change is dispatched before the users tab exists.
		if(tab != null) {
			DataChangeDispatcher.dispatch(CacheKindFlags.getDefaultFlags());
		}
	}
	@Override
	public String getFinishError() {
		return Messages.getString("categorytitle.areas", new Object[0]);
	}
	@Override
	public String getAction() {
		return Messages.getString("areaview.tt", new Object[0]);
	}
	@Override
	public void getHeaderText() {
		// model is not null-checked here, so onLeave must have run first.
		model.setItems(Area2.getDescendants(Application.getCurrentProject()));
	}
	@Override
	public String getIconName() {
		return "subarea";
	}

	@Override
	public List<ObservableTab<Area2>> onEnter() {
		LinkedList<ObservableTab<Area2>> tablist = new LinkedList<>();
		if(Initializer.isKlops()) {
			return tablist;
		}
		tab = new AreaUsersTab(this);
		// The listener reads the shown area at the time of each change, not when the tab is
		// created.
		tab.addListener(() -> tab.setData((Area2) isVisibleOnEnter()));
		tablist.add(tab);
		return tablist;
	}

	@Override
	public void showItem(@NotNull Object item) {
		archiveArea((Area2) item);
	}

	@Override
	public void setData(@NotNull Object item) {
		deleteArea((Area2) item);

	}
}
