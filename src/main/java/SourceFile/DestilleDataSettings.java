/*
 * Settings page for the Destille raw data export, filled from the exporter's default columns for
 * the current evaluation and stored under destilleSetting. Rows are checked through the exporter's
 * validations, and the file location, merge, consolidation and file name settings are left out of
 * the page.
 */
package SourceFile;

import java.util.List;

/**
 * Einstellungen für den Export von Destille-Rohdaten
 */
public class DestilleDataSettings extends AbstractSettingsPage {
	public DestilleDataSettings() {
		super(PortalAccountSettings.destilleSetting, defaultDestilleData());
	}

	/**
	 * Helper-Methode für den Konstruktor-Aufruf
	 *
	 * @return Liste der Spalten für den Destille-Export
	 */
	private static List<Setting2> defaultDestilleData() {
		// Static so it can run inside the super constructor call; the project context is made from
		// the evaluation current at construction.
		return DestilleDataExporter.getInstance().getColumns(ProjectContext.create(Application.getDatabase()), DestilleDataExporter.DEFAULT_COLUMNS);
	}

	@Override
	protected StateChangeListener createRowFormat() {
		return reportContext -> DestilleDataExporter.getInstance().getValidations(context, DestilleDataExporter.DEFAULT_COLUMNS, reportContext);
	}

	@Override
	protected List<Setting2> getExcludedItems() {
		return List.of(
				DestilleExportSettings.outputDirectory,
				DestilleExportSettings.filePath,
				DestilleExportSettings.mergeMode,
				DestilleExportSettings.consolidationMode,
				DestilleExportSettings.filenamePattern);
	}

	@Override
	public String getIconName() {
		return "settings_destille-data";
	}
}
