/*
 * A QuestionRule for the ONLINE channel whose answers depend on the given Course. Page breaks come
 * from the portal settings of the course evaluation. Availability needs iterate mode, voters
 * choosing iteration and a non-empty list of additional lecturers. Most of the other flags are
 * fixed constants.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import org.jetbrains.annotations.Nullable;

public class OnlineSurveyRule extends QuestionRule
{

	private Course survey;

	public OnlineSurveyRule(Course survey)
	{
		this.survey = survey;

	}

	@Override
	public PageBreakMode2 getStepMode()
	{
		return PortalSettings.getQuestionnaireDisplay(survey.getEvaluation());
	}

	@Override
	public boolean isSeparate()
	{
		return true;
	}

	@Override
	public QuestionPlacement getPlacement()
	{
		return QuestionPlacement.IGNORE;
	}

	@Nullable
	@Override
	protected QuestionnaireChannel getMode()
	{
		return QuestionnaireChannel.ONLINE;
	}

	/**
	 * The result depends on the running variant. Under Klops a question is hidden only if it is an
	 * explanation and Stuff.isEmpty accepts its default-language label. Under QuestorPro the
	 * question's media types must contain the channel. Otherwise tutor questions show only when
	 * the course has additional lecturers.
	 */
	@Override
	public boolean isVisible(Frage f, Person target)
	{
		if (Initializer.isKlops())
		{
			return (!f.isExplanation() || !Stuff.isEmpty(f.getLabel(Language.getDefaultLanguage()), true));
		}
		if (Initializer.isQuestorPro())
		{

			QuestionnaireChannel mode = getMode(); //may be null. In this case everything is allowed.
			return (mode == null || f.getMediaTypes().contains(mode));
		}
		return survey.hasAdditionalLecturers() || !f.isTutor();

	}

	/**
	 * True once there are two or more additional lecturers.
	 */
	@Override
	public boolean isFirstOnly()
	{
		return survey.getAdditionalLecturers().size() > 1;
	}

	@Override
	public boolean isPrintable()
	{
		return true;
	}

	@Override
	public boolean isSingleton()
	{
		return true;
	}

	@Override
	public boolean isAvailable()
	{
		return ParallelModes.isIterateMode(survey) && survey.isVotersChooseIterating() && !survey.getAdditionalLecturersList().isEmpty();
	}

	@Override
	public boolean isFinal()
	{
		return false;
	}

	@Override
	public boolean isEnabled()
	{
		return !Initializer.isKlops();
	}

	@Override
	public boolean isHidden()
	{
		return true;
	}

	@Override
	public boolean acceptsType(PageBreakScope newType)
	{
		return false;
	}

	@Override
	public boolean isDefault()
	{
		return false;
	}

	@Override
	public boolean isLocked()
	{
		return true;
	}

	@Override
	public boolean isCompatible(QuestionBlock3 part)
	{
		return part.getBatteryLayout() == ColumnLayout.ANSWERS_IN_COLUMNS;
	}

}
