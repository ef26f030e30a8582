/*
 * Yes/no setting that has a side effect when written.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Map;

/**
 * Ja/Nein-Einstellung, die beim Speichern die Caches aller Kurse der Auswertung verwirft.
 */
class ReportFieldWriter extends YesNoSetting2
{


	ReportFieldWriter(String key, String displayName, boolean defaultValue, String helpText, RowCondition condition)
	{
		super(key, displayName, defaultValue, helpText, condition);
	}

	@Override
	public void setStringValues(TextStore textStore, int row, Map<Language, String> categories)
	{
		// Every course of the evaluation has its caches invalidated before the parent stores the
		// values. This happens even when the value is unchanged.
		textStore.getEvaluation().getCourses().forEach(Course::invalidateCaches);
		super.setStringValues(textStore, row, categories);
	}
}
