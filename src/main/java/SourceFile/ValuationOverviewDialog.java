/*
 * Overview for exactly one participant: doAction fills the model with that participant's selected
 * surveys when the evaluation runs per participant, otherwise with all courses, and then refreshes
 * the table. The dialog has no action task and cannot be cancelled.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;

/**
 * Dieser Dialog ist eine Ausnahme, denn er braucht nur eine Person
 */
public class ValuationOverviewDialog extends SelectItemsDialog {

	/**
	 * Assigned by ValuationOverviewPanel's constructor during createContent, so it is null before
	 * that.
	 */
	ValuationDetailModel model;

	public ValuationOverviewDialog() {
		super("Bewertungen im Überblick");
	}

	@Override
	public JComponent createContent() {
		return new ValuationOverviewPanel(this);
	}

	@Override
	public ActionTask getAction() {
		return null;
	}

	@Override
	public String getName() {
		return "Bewertungen im Überblick";
	}

	@Override
	public String getSubtitle() {
		return "tb_overview_valuations";
	}

	@Override
	public void doAction() {
		Evaluation task = Application.getDatabase();
		if (task.getOptions().isPerParticipant())
			model.setRows(getSelected().getSelectedSurveys());
		else
			model.setRows(task.getCourses());
		model.fireTableDataChanged();
	}

	Participant getSelected() {
		// Relies on check allowing exactly one item.
		return value.get(0);
	}

	@Override
	public String getActionText() {
		return "Bewertungen im Überblick";
	}

	public String check(List<Participant> items) {
		String supr = super.checkMappingNotice(items, false);

		if (supr != null)
			return supr;

		// Zero or several participants give an empty string instead of null.
		if (items.size() != 1) {
			return "";
		}
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public boolean isCancelable() {
		return false;
	}
}
