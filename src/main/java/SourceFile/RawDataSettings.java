/*
 * Settings page for the raw data export, listing the exporter's columns with none preselected plus
 * the browser file name pattern, stored under rawDataSetting. File location, merge, consolidation
 * and subdirectory naming settings are left out of the page.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Einstellungen für den Export von Rohdaten
 */
public class RawDataSettings extends AbstractSettingsPage {
	public RawDataSettings() {
		super(PortalAccountSettings.rawDataSetting, defaultRawData());
	}

	/**
	 * Helper-Methode für den Konstruktor-Aufruf
	 *
	 * @return Liste der Spalten für den RawData-Export
	 */
	private static List<Setting2> defaultRawData() {
		// Static for use in the super constructor call; the file name pattern is inserted at index
		// 0 so it is listed first.
		List<Setting2> result = RawDataExporter.getInstance().getColumns(ProjectContext.create(Application.getDatabase()), RawDataExporter.NONE_SELECTION);
		result.add(0, RawDataExportSettings.BROWSER_FILENAME_PATTERN);
		return result;
	}

	@Override
	protected StateChangeListener createRowFormat() {
		return reportContext -> RawDataExporter.getInstance().getValidations(context, RawDataExporter.NONE_SELECTION, reportContext);
	}

	@Nullable
	@Override
	protected List<Setting2> getExcludedItems() {
		return List.of(
				RawDataExportSettings.OUTPUT_DIRECTORY,
				RawDataExportSettings.ABSOLUTE_PATH,
				RawDataExportSettings.MERGE_MODE,
				RawDataExportSettings.CONSOLIDATION_MODE,
				RawDataExportSettings.SUBDIR_FILENAME_PATTERN
				);
	}

	@Override
	public String getIconName() {
		return "settings_rawdata";
	}

}
