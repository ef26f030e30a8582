/*
 * Asks for the export file name pattern, offering the database's survey keys as variables and help
 * text built from the same database.
 */
package SourceFile;

import java.util.List;

public class FileNamePatternStep extends FileNamePatternStep2<ExportData>
{
	protected FileNamePatternStep()
	{
		super("qppro.exportwiz.filenamepattern");
	}

	@Override
	protected List<String> getVariableNames()
	{
		return SettingSupport.surveyKeysWithFlags(Application.getDatabase(), false, true);
	}

	@Override
	protected String getHelpText()
	{
		return FileNameBuilder.buildObjectHelp(Application.getDatabase(), false);
	}

	@Override
	protected UsageProvider getHelpComponent()
	{
		return null;
	}
}
