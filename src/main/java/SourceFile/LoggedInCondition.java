package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

/**
 * Bedingung, die immer erfüllt ist, wenn {@link Initializer#isQuestorPro()} gilt, und sonst nur, wenn ein Benutzer
 * angemeldet ist.
 */
class LoggedInCondition implements RowCondition
{

	@Override
	public boolean matches(@Nullable Evaluation evaluation)
	{
		if (Initializer.isQuestorPro())
		{
			return true;
		}
		// Checks for a current user without naming a course.
		return Initializer.getExtensions().getCurrentUser((Course) null) != null;
	}
}
