/*
 * Report title text setting that in the Pro variant shows the evaluation's own title instead of
 * the stored text.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

class ReportTitleField extends TextSetting2
{


	ReportTitleField(String key, String displayName, DefaultValueProvider defaultValue, String helpText, RowCondition condition)
	{
		super(key, displayName, defaultValue, helpText, condition);
	}

	@Override
	public String readValue(TextStore textStore)
	{
		if (Initializer.isQuestorPro())
		{
			return textStore.getEvaluation().getTitle(false);
		}
		else
		{
			return super.readValue(textStore);
		}
	}

	@Override
	public boolean isReadOnly()
	{
		// Read-only in both variants, so users can never edit the title here.
		return true;
	}
}
