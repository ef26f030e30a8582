package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

/**
 * Bedingung, die bei Umfragen mit einer Welle und einem Fragebogen für bekannte oder pseudonyme Teilnehmer
 * nicht erfüllt ist.
 */
class ReportVisibilityCondition implements RowCondition
{

	@Override
	public boolean matches(@Nullable Evaluation evaluation)
	{
		// When extensions are disabled, the row is always visible.
		if (!Initializer.getExtensions().isEnabled())
		{
			return true;
		}
		if (evaluation != null && evaluation.getSurveyType() == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE)
		{
			ParticipantType participantType = evaluation.getParticipantType();
			// Only these two participant types hide the row; all other types and survey types show
			// it.
			if (participantType == ParticipantType.KNOWN_W_MAPPING || participantType == ParticipantType.PSEUDONYMOUS)
			{
				return false;
			}
			return true;
		}
		return true;
	}
}
