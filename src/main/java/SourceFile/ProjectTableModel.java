package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabellenmodell für Auswertungen.
 *
 * 
 */
class ProjectTableModel extends AbstractDataTableModel {

	final ProjectSelectionDialog dialog;

	ProjectTableModel(ProjectSelectionDialog dialog) {
		// The columns read the dialog, so they are set up once it is there.
		super(false);
		this.dialog = dialog;
		applyConfiguration();
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		List<TableColumn2<?>> cols = new ArrayList<>();
		cols.add(new NameColumn(this));
		// The subarea column only appears with several subareas, matching the filter in
		// ProjectTable.
		if (dialog.projectList.hasMultipleSubAreas()) {
			cols.add(new SubAreaColumn(this));
		}
		cols.add(new OccupierColumn(this));
		// The product variant decides the remaining columns: project and respondent type, or
		// evaluation, end date and description.
		if (Initializer.isQuestorPro()) {
			cols.add(new SurveyModeColumn(this));
			cols.add(new RespondentTypeColumn(this));
		} else {
			cols.add(new EvaluationColumn(this));
			cols.add(new EndDateColumn(this));
			cols.add(new DescriptionColumn(this));
		}
		cols.add(new PortalStatusColumn(this));
		return cols.toArray(new TableColumn2[0]);
	}

	@Override
	protected String getConfigName() {
		// Column settings are stored under this name; changing it loses saved layouts.
		return "de.talvano.zensus.gui.TableModelProjectSelection";
	}

	/**
	 * Holt die {@link Evaluation Auswertung} mit dem angebenen Index.
	 *
	 * @param index Index der Auswertung.
	 * @return Auswertung
	 */
	public Evaluation getArea(int index) {
		// Rows come directly from the dialog's project list, so its index order is the model
		// order.
		return dialog.getAreaAt(index);
	}

	@Override
	public int getRowCount() {
		return dialog.projectList.getAreaCount();
	}

	@Override
	public Object getRowObject(int index) {
		return getArea(index);
	}
}
