package SourceFile;

/**
 * Ja/Nein-Einstellung, die für ausgeschlossene Auswertungen immer falsch liefert.
 */
class ExcludingFieldFilter extends YesNoSetting2
{
	ExcludingFieldFilter(String key, String displayName, boolean defaultValue, String helpText, RowCondition condition)
	{
		super(key, displayName, defaultValue, helpText, condition);
	}

	@Override
	public boolean getBoolean(TextStore textStore)
	{
		// An excluded evaluation returns false without reading the stored value.
		return !isExcluded(textStore.getEvaluation()) && super.getBoolean(textStore);
	}

	/**
	 * An evaluation is excluded when the row condition does not hold for it, see
	 * {@link #matchesCondition(Evaluation)}.
	 */
	private boolean isExcluded(Evaluation evaluation)
	{
		return !matchesCondition(evaluation);
	}
}
