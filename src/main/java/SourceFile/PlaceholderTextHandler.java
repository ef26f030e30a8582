/*
 * Keeps the '#' placeholders of NumberItem labels in step across languages: asElement selects text
 * elements, and applyToLanguagesOfObject copies the source label into blank languages and adjusts
 * the '#' run in others whose hash count differs from the source.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class PlaceholderTextHandler extends ElementTextHandler
{

	String getText(NumberItem zahlenFrage)
	{
		return zahlenFrage.getLabel();
	}


	String getTextFor(NumberItem zahlenFrage, Language language)
	{
		return zahlenFrage.getLabel(language);
	}


	void setTextFor(NumberItem zahlenFrage, Language sourceLang, String newText)
	{
		zahlenFrage.setLabel(sourceLang, newText);
	}


	@Override
	boolean isValidValue(String text)
	{
		return NumberItem.isBlank(text);
	}


	NumberItem asTextElement(Item<?> element)
	{
		if (element.isTextElement())
		{
			return (NumberItem) element;
		}
		return null;
	}


	void applyPlaceholders(NumberItem zahlenFrage, List<Language> targetLanguages, String sourceString)
	{
		// The source count is taken once and compared against each target label.
		int refHashCount = Strings.countHashes(sourceString);

		for (Language language : targetLanguages)
		{
			String label = getTextFor(zahlenFrage, language);
			if (Stuff.isBlank(label))
			{
				setTextFor(zahlenFrage, language, sourceString);
			}
			else if (Strings.countHashes(label) != refHashCount)
			{
				List<String> sourcePlaceholders = Strings.getHashTokens(sourceString);
				List<String> targetPlaceholders = Strings.getHashTokens(label);
				// Only a single placeholder on both sides is adjusted; with several or none, a
				// mismatching label is left as it is.
				if (targetPlaceholders.size() == 1 && sourcePlaceholders.size() == 1)
				{
					// Anzahl der # an den Quelltext anpassen

					String ersatz = StringUtils.repeat("#", Strings.countHashes(label));
					String neu = StringUtils.repeat("#", refHashCount);

					// StringUtils.replace swaps every occurrence of the old run: if countHashes
					// gives 1 for the label and 3 for the source, each "#" in the label becomes
					// "###".
					label = StringUtils.replace(label, ersatz, neu);
					setTextFor(zahlenFrage, language, label);
				}
			}

		}

	}


	@Override
	void applyToLanguagesOfObject(Object element, List languages, String sourceString)
	{
		applyPlaceholders((NumberItem) element, languages, sourceString);
	}


	@Override
	Object asElement(Item element)
	{
		return asTextElement(element);
	}


	@Override
	void setTextForObject(Object element, Language language, String textToCheck)
	{
		setTextFor((NumberItem) element, language, textToCheck);
	}


	@Override
	String getTextOfObject(Object element)
	{
		return getText((NumberItem) element);
	}

}
