/*
 * A QuestionGroup holding texts keyed by an id, each with translations per language, plus the
 * Frage's other values when choicesByFrage has entries. Lookups resolve the language first, so
 * asking for the group's own language reads the canonical one. findKey works the other way, from a
 * canonical text back to its key.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class TranslatedResult extends QuestionGroup
{
	private Map<String, Map<Language, String>> translations;
	private Map<Frage, List<String>> choicesByFrage;

	@Override
	public List<String> getTexts(Language language)
	{
		language = resolveLanguage(language);
		List<String> result = getTextsIn(language);
		if (!choicesByFrage.isEmpty())
		{
			// Appends to the list just built by getTextsIn, so the other values follow the
			// translated texts.
			result.addAll(frage.getOtherValues(language));
		}
		return result;
	}

	public List<String> getTextsIn(Language language)
	{
		language = resolveLanguage(language);
		ArrayList<String> result = new ArrayList<>();
		for (Map.Entry<String, Map<Language, String>> entry : translations.entrySet())
		{
			// A key with no entry for the language adds null, so the result holds exactly one
			// entry per key.
			result.add(entry.getValue().get(language));
		}
		return result;
	}

	public boolean hasChoices()
	{
		return !choicesByFrage.isEmpty();
	}

	/**
	 * Returns null rather than an empty list when choicesByFrage is empty, and passes the language
	 * on without resolving it.
	 */
	public List<String> getChoicesFor(Language language)
	{
		if (!hasChoices())
		{
			return null;
		}
		return frage.getOtherValues(language);
	}


	/**
	 * The "other" texts, empty where there are no choices.
	 */
	public List<String> getOtherTexts(Language language)
	{
		List<String> choices = getChoicesFor(language);
		return choices == null ? new ArrayList<>() : choices;
	}

	public boolean hasNoAnswer()
	{
		return frage.hasRefuse();
	}

	/**
	 * The text of the no-answer option.
	 */
	public String getNoAnswerText(Language language)
	{
		return getText(resolveLanguage(language));
	}

	public String findKey(String text)
	{
		return findKeyIn(text, translations);
	}

	@Nullable
	private String findKeyIn(String text, Map<String, Map<Language, String>> translations)
	{
		for (Map.Entry<String, Map<Language, String>> entry : translations.entrySet())
		{
			if (Messages.equalsCollated(text, entry.getValue().get(Language.CANONICAL_LANGUAGE)))
			{
				return entry.getKey();
			}
		}
		return null;
	}


}
