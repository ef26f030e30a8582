package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

/**
 * Toolbar action that runs the indicator overview wizard without a progress dialog.
 */
public class IndicatorOverviewAction extends ParameterizedAction {
	@Override
	public String getDescription() {
		return "Indikatorübersicht erzeugen";
	}
	
	@Override
	public String getName() {
		return "Indikatorübersicht erzeugen";
	}
	
	@Override
	public String getImageIconName() {
		return "tb_indicator_overview";
	}
	
	@Override
	public void execute() {
		// The wizard runs through ActionRunner; this method itself produces no report.
		ActionRunner.execute(new IndicatorOverviewWizard());
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
	
	/**
	 * Returns null when the database reports a result type, and the "no results" text otherwise;
	 * the course list is ignored.
	 */
	public String buildNoResultsMessage(List<Course> courses) {
		if(Application.getDatabase().getResultType())
			return null;
		else
			return Messages.getString("resultsdialog.er.noresults");
	}

	@Override
	public String check(Object params) {
		// Unchecked cast: params must be a List of Course or a ClassCastException may follow.
		return buildNoResultsMessage((List<Course>)params);
	}
}
