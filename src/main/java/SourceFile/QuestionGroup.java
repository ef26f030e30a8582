/*
 * Base for result groups tied to one Frage and one language, with a static check of whether a
 * Frage's type is choice-based. Subclasses override getTexts, which throws here, and use
 * resolveLanguage to swap the group's own language for the canonical one.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class QuestionGroup
{
	Frage frage;
	Language language;
	private List<Frage> relatedFrages;
	private Map<Frage, String> texts;

	public static boolean isChoiceBased(Frage f)
	{
		QuestionType3 type = f.getType();
		return type == QuestionType3.MCHOICE || type == QuestionType3.SCALED || type == QuestionType3.NUMBER || type == QuestionType3.FREETEXT;
	}

	public List<Frage> getRelatedFrages()
	{
		return relatedFrages;
	}

	/**
	 * Throws unless a subclass overrides it.
	 */
	public List<String> getTexts(Language language)
	{
		throw new UnsupportedOperationException();
	}

	public final boolean hasTexts()
	{
		return texts != null && !texts.isEmpty();
	}

	/**
	 * Returns the Frage's refuse value for the given language.
	 */
	public final String getText(Language language)
	{
		return frage.getRefuseValue(language);
	}

	/**
	 * Asking for the group's own language returns CANONICAL_LANGUAGE, and any other language
	 * passes through unchanged; a null argument throws NullPointerException.
	 */
	@NotNull
	Language resolveLanguage(Language language)
	{
		if (language.equals(this.language))
		{ //if we want a translation of this language...

			language = Language.CANONICAL_LANGUAGE; //...use the canonical language instead
		}
		return language;
	}
}
