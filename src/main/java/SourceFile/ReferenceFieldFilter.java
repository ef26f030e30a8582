/*
 * Yes/no setting whose read can redirect to the default evaluation's value.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

/**
 * Ja/Nein-Einstellung, die bei {@link Initializer#isKlops()} immer den Wert der Standardauswertung liefert.
 */
class ReferenceFieldFilter extends YesNoSetting2
{


	ReferenceFieldFilter(String key, String displayName, boolean defaultValue, String helpText, RowCondition condition)
	{
		super(key, displayName, defaultValue, helpText, condition);
	}

	@Override
	public boolean getBoolean(TextStore textStore)
	{
		// The check compares the default evaluation with the given store. For any other store, the
		// value is read from the default evaluation instead, so all evaluations mirror it.
		if (Initializer.isKlops() && !Evaluation.getDefaultEvaluation().equals(textStore))
		{
			return super.getBoolean((TextStore) Evaluation.getDefaultEvaluation());
		}
		return super.getBoolean(textStore);
	}
}
