package de.talvano.zensus.model;

public enum VerifyDigitMarkValue
{
	CORRECT,
	WRONG,
	SVM_CLASSIFIED,
	SVM_COULD_NOT_CLASSIFY,
	MANUALLY_CORRECTED,
	NN_CLASSIFIED,
	NN_COULD_NOT_CLASSIFY;

	/**
	 * Liefert die jewils im Wechsel nachfolgenden Zustaende CORRECT <-> WRONG
	 *
	 * @return der Wechselzustand
	 */
	public VerifyDigitMarkValue nextValue()
	{
		// Every "ok" state toggles to WRONG; all other states, including MANUALLY_CORRECTED, go to
		// CORRECT.
		if (this == SVM_CLASSIFIED || this == CORRECT || this == NN_CLASSIFIED)
		{
			return WRONG;
		}
		return CORRECT;
	}

	public boolean needsCorrection()
	{
		return this == WRONG || this == SVM_COULD_NOT_CLASSIFY || this == NN_COULD_NOT_CLASSIFY;
	}
}
