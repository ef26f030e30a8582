/*
 * Maps QuestionBlock2 items onto the ElementTextHandler hooks, using the element's validity rule
 * as the handler's text; the Object-typed overrides cast to QuestionBlock2 and forward to the
 * typed helpers.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

/**
 * Handler for dropdown elements (QuestionBlock2). Their validity rules can be read and set, but nothing
 * is carried over to other languages.
 */
class ValidatingTextHandler extends ElementTextHandler
{

	String getDisplayText(QuestionBlock2 dropdownElement)
	{
		// Reads the rule without a language argument, while setDisplayText writes it for a given
		// language.
		return dropdownElement.getValidityRule();
	}


	void setDisplayText(QuestionBlock2 dropdownElement, Language language, String label)
	{
		dropdownElement.setValidityRule(language, label);
	}


	@Override
	boolean isValidValue(String value)
	{
		// A value counts as valid only when CodePlanExpression.containsWarnOrErrorCall returns
		// false for it.
		return !CodePlanExpression.containsWarnOrErrorCall(value);
	}


	QuestionBlock2 asDropdownElement(Item<?> element)
	{
		if (element.isDropdownElement())
		{
			return (QuestionBlock2) element;
		}
		// Items that are not dropdown elements yield null.
		return null;
	}


	void applyNothing(QuestionBlock2 dropdownElement, List<Language> targetLanguages, String sourceString)
	{

	}


	@Override
	void applyToLanguagesOfObject(Object element, List languages, String sourceString)
	{
		applyNothing((QuestionBlock2) element, languages, sourceString);
	}


	@Override
	Object asElement(Item element)
	{
		return asDropdownElement(element);
	}


	@Override
	void setTextForObject(Object element, Language language, String value)
	{
		setDisplayText((QuestionBlock2) element, language, value);
	}


	@Override
	String getTextOfObject(Object element)
	{
		return getDisplayText((QuestionBlock2) element);
	}

}
