/*
 * Settings page for the DetailSummary export, filled from the overall evaluation exporter's
 * columns with no column preselected and stored under detailSummarySetting. Only the output
 * directory is left out of the page.
 */
package SourceFile;

import java.util.List;

/**
 * Einstellungen für den Export der "DetailSummary"
 */
public class DetailSummarySettings extends AbstractSettingsPage {

	public DetailSummarySettings() {
		super(PortalAccountSettings.detailSummarySetting, defaultSummaryData());
	}

	/**
	 * Helper-Methode für den Konstruktor-Aufruf
	 *
	 * @return Liste der Spalten für den DetailSummary-Export
	 */
	private static List<Setting2> defaultSummaryData() {
		// Static so it can run in the super constructor call, using the evaluation current at
		// construction.
		return OverallEvaluationExporter.getInstance().getColumns(ProjectContext.create(Application.getDatabase()), List.of());
	}

	@Override
	protected StateChangeListener createRowFormat() {
		return reportContext -> OverallEvaluationExporter.getInstance().getValidations(context, List.of(), reportContext);
	}

	@Override
	protected List<Setting2> getExcludedItems() {
		return List.of(OverallEvaluationSettings.outputDirectory);
	}

	@Override
	public String getIconName() {
		return "settings_detail_summary";
	}

}
