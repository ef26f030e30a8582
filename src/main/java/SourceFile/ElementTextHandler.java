/*
 * Adapts TranslationFiller's typed hooks to five differently named abstract methods that work on
 * plain Objects. Each override forwards one to one: getTarget to asElement, getText to
 * getTextOfObject, setText to setTextForObject, isLanguageNeutral to isValidValue and
 * setTextForAll to applyToLanguagesOfObject. A subclass implements only these five and inherits
 * the traversal.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

/**
 * Untyped form of {@link TranslationFiller} for the handlers that Survey uses to fill element texts
 * for its languages. Each handler picks its element kind in asElement and works on it through the
 * methods below; applyTranslations walks the elements and nested blocks as TranslationFiller does.
 */
abstract class ElementTextHandler extends TranslationFiller<Object>
{

	/**
	 * Whether the text is the same in every language, so it is copied unchanged.
	 */
	abstract boolean isValidValue(String text);


	abstract void applyToLanguagesOfObject(Object element, List languages, String sourceString);


	/**
	 * The element this handler works on, or null where the item is of another kind.
	 */
	abstract Object asElement(Item element);


	abstract void setTextForObject(Object element, Language language, String text);


	abstract String getTextOfObject(Object element);


	@Override
	String getText(Object textHolder)
	{
		return getTextOfObject(textHolder);
	}


	@Override
	void setText(Object textHolder, Language language, String text)
	{
		setTextForObject(textHolder, language, text);
	}


	@Override
	boolean isLanguageNeutral(String text)
	{
		return isValidValue(text);
	}


	@Override
	Object getTarget(Item<?> item)
	{
		return asElement(item);
	}


	/**
	 * The typed language list goes into a raw List parameter, so implementations receive it
	 * without generic checks.
	 */
	@Override
	void setTextForAll(Object textHolder, List<Language> languages, String text)
	{
		applyToLanguagesOfObject(textHolder, languages, text);
	}

}
