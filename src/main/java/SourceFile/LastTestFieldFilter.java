/*
 * Yes/no setting that reads true only if the inherited value is true and the evaluation name
 * contains "Lasttest", checked case-sensitively.
 */
package SourceFile;

class LastTestFieldFilter extends YesNoSetting2
{


	LastTestFieldFilter(String key, String displayName, boolean defaultValue, UsageProvider usageProvider, RowCondition condition)
	{
		super(key, displayName, defaultValue, usageProvider, condition);
	}

	@Override
	public boolean getBoolean(TextStore textStore)
	{
		return super.getBoolean(textStore) && textStore.getEvaluation().getName().contains("Lasttest");
	}
}
