/*
 * Always supplies the default time resolution, ignoring evaluation and language.
 */
package SourceFile;

import de.talvano.common.Language;

/**
 * EnumDefaultProvider, der die Standardauflösung liefert.
 */
class DefaultResultSource extends EnumDefaultProvider
{

	protected TimeResolution getDefaultResolution(Evaluation evaluation,  Language language)
	{
		return TimeResolution.defaultResolution();
	}

	@Override
	protected Identifiable resolveValue(Evaluation evaluation,  Language language)
	{
		// Goes through getDefaultResolution, so overriding that method changes this value.
		return getDefaultResolution(evaluation,  language);
	}
}
