/*
 * Adapts QuestionTextElement question texts to the generic ElementTextHandler hooks: asElement
 * picks out list elements, and the Object-typed overrides cast to QuestionTextElement and forward
 * to the typed helpers, so they expect only elements that asElement accepted.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.List;

class EmptyTextHandler extends ElementTextHandler
{

	String getText(QuestionTextElement question)
	{
		return question.getQuestionText();
	}


	String getTextFor(QuestionTextElement question, Language language)
	{
		return question.getQuestionText(language);
	}


	void setTextFor(QuestionTextElement question, Language targetLang, String newText)
	{
		question.setQuestionText(targetLang, newText);
	}


	@Override
	boolean isValidValue(String text)
	{
		return QuestionTextElement.isOnlySpecialCharacters(text);
	}


	/**
	 * Returns null for items that are not list elements, so callers must check the result before
	 * handing it to the casting hooks.
	 */
	QuestionTextElement asListElement(Item<?> element)
	{
		if (element.isListElement())
		{
			return (QuestionTextElement) element;
		}
		return null;
	}


	void fillEmptyTexts(QuestionTextElement fillTarget, List<Language> targetLanguages, String sourceString)
	{
		for (Language targetLang : targetLanguages)
		{
			// Existing translations are kept; only a blank text in a target language receives the
			// source string, so running the fill again changes nothing already filled.
			String existing = getTextFor(fillTarget, targetLang);

			if (Stuff.isBlank(existing))
			{
				setTextFor(fillTarget, targetLang, sourceString);
			}
		}

	}


	@Override
	void applyToLanguagesOfObject(Object element, List languages, String sourceString)
	{
		fillEmptyTexts((QuestionTextElement) element, languages, sourceString);
	}


	@Override
	Object asElement(Item element)
	{
		return asListElement(element);
	}


	@Override
	void setTextForObject(Object element, Language language, String textToCheck)
	{
		setTextFor((QuestionTextElement) element, language, textToCheck);
	}


	@Override
	String getTextOfObject(Object element)
	{
		return getText((QuestionTextElement) element);
	}

}
