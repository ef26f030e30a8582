package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

public class FrageResultIndex
{
	private Language language;
	private LinkedHashMap<String, QuestionGroup> resultsByName;
	private LinkedHashMap<Integer, QuestionGroup> resultsById;


	@NotNull
	private Integer hashKey(Frage f)
	{
		return normalizedText(f).hashCode();
	}

	@NotNull
	private String normalizedText(Frage f)
	{
		return normalize(f.getLabel(language),language);
	}

	@NotNull
	public static String normalize(String string, Language language)
	{
		// Drops markup and every char that is not a digit or letter, then lowercases, e.g.
		// "<b>Age?</b>" becomes "age".
		return MarkupFormatter.stripAllMarkup(string).replaceAll("[^\\d\\p{L}]", "").toLowerCase(language.getLocale());
	}

	public QuestionGroup findResult(Frage f)
	{
		// The codeplan value is tried by name first, only when emptyToNull accepts it; otherwise or
		// on a miss the label hash is used.
		if (Stuff.emptyToNull(f.getCodeplanValue(), true) != null )
		{
			QuestionGroup result = resultsByName.get(f.getCodeplanValue());
			if (result != null)
			{
				return result;
			}
		}

		// Keys are hashes of normalized text, so different labels with equal hashes share one
		// entry.
		return resultsById.get(hashKey(f));
	}

}
