/*
 * File step for importing course data from CSV. The prompt lists the expected columns, and leaving
 * the step sets the chosen file on the import model before clearing its added entries.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

public class ImportSurveysStep extends AbstractFileChooseStep<CsvImportModel>
{
	private static final Logger logger = Logger.getLogger(ImportSurveysStep.class.getName());

	protected ImportSurveysStep(List<ImportColumn<Course, DateRangeSettings>> columns)
	{
		// Joins the column names with commas and a localized final separator. The prompt states
		// that any column order works but the listed one is preferred.
		super("Bitte w\u00e4hlen Sie die Datei, aus der die " +
				Course.getTermNamePlural() + "daten importiert werden sollen.\nDiese muss im CSV-Format vorliegen und sollte folgende Spalten enthalten:"
				+ "\n\n" + Stuff.joinItems(columns, 0, "{0}", ", "
				, Messages.getString("generic.enum.seperator.and"), true) + ".\n\n" +
				"Die Reihenfolge der Spalten ist beliebig, aber die hier angegebene ist die bevorzugte.");

	}

	@Override
	protected FileDialogMode getChooserType()
	{
		return FileDialogMode.OPEN_FILE;
	}

	@Override
	protected String getDialogTitle()
	{
		return "qp.import.surveys.file";
	}

	@Override
	protected String getDescription()
	{
		return null;
	}

	@Override
	protected String getFilterName()
	{
		return null;
	}

	@Override
	public ActionTask getAction()
	{
		File file = getSelectedFile();
		data.setFile(file);

		data.clearAdded();
		return null;
	}
}
