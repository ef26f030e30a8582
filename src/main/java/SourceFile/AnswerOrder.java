package SourceFile;

import de.talvano.common.Language;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

/**
 * Information zur Sortierung von Antworten.
 */
public enum AnswerOrder
	{
	AS_DISPLAYED(null, "Wie angezeigt", """
			Die Antworten werden in der Reihenfolge angezeigt, die in der Struktursicht festgelegt ist."""),
	ALPHABETICAL("alphabetical", "Alphabetisch", """
			Die Antworten werden alphabetisch sortiert angezeigt, gegebenenfalls je Sprache unterschiedlich."""),
	NUMERICAL("numerical", "Numerisch", """
			Es wird bei jeder Antwort versucht, eine Zahl am Anfang der Antwort zu finden, nach der sortiert wird. Antworten ohne \
			Zahl werden am Anfang alphabetisch einsortiert. Wenn "Mehrsprachige Fragebögen" aktiv ist, wird in jeder Sprache einzeln sortiert."""
			),
	RANDOMIZED("randomized", "Zufällig", """
			Die Antworten werden zufällig sortiert angezeigt, für jede Person neu verwürfelt. In den Auswertungen wird die Reihenfolge \
			der Struktursicht verwendet.""");
	private static final Logger LOGGER = Logger.getLogger(AnswerOrder.class.getName());
	/**
	 * Formatierer für Anzeige in der Auswahlliste in den Umfrageeigenschaften
	 */
	public static final Formatter FORMATTER = new AnswerOrderFormatter();

	/**
	 * Pattern splitting a string into a leading number (group 1) and the remaining text (group 2)
	 */
	static final Pattern NUMBER_PATTERN = Pattern.compile("");

	/**
	 * Comparator to sort strings by numeric prefix
	 */
	private static final NumericPrefixComparator NUMERICAL_COMPARATOR = new NumericPrefixComparator();

	/**
	 * relevanter Code für die Antwortreihenfolge
	 */
	@NonNls
	private final String key;

	/**
	 * Bezeichnung
	 */
	private final String label;

	/**
	 * Beschreibung
	 */
	private final String description;


	/**
	 * Antwort-Reihenfolge mit Parametern besetzen.
	 * @param key relevanter Code für die Antwortreihenfolge
	 * @param label Textbezeichnung
	 * @param description Beschreibung
	 */
	AnswerOrder(@NonNls String key, String label, String description)
		{
		this.key = key;
		this.label = label;
		this.description = description;
		}


	/**
	 * @return relevanter Code für die Antwortreihenfolge
	 */
	public String getKey()
		{
		return this.key;
		}

	/**
	 * @return Textbezeichnung
	 */
	public String getLabel()
		{
		return this.label;
		}

	/**
	 * @return Beschreibung
	 */
	public String getDescription()
		{
		return this.description;
		}

	/*
	 * Antwortsortierung aus Text aus der Datenbank herleiten, nicht erkannte Werte werden als Standard interpretiert
	 * @param key relevanter Code für die Antwortreihenfolge
	 * @return entsprechende Antwortsortierung
	 */
	public static AnswerOrder fromKey(String key)
		{
		if (key == null)
			{
			return AnswerOrder.AS_DISPLAYED;
			}
		for (AnswerOrder order : values())
			{
			if (key.equals(order.key))
				{
				return order;
				}
			}
		return AnswerOrder.AS_DISPLAYED;
		}

	/**
	 * Magic number to create a single seed number for shuffling at the combination of a person ID and a question ID
	 * <br>Changing any of them changes the shuffled order for the same person and question.
	 */
	private static final int GOLDEN = 18181, GOLDEN_BIG = 110059;

	/**
	 * Consistently combine the two primary keys into a single random seed number for shuffling
	 * @param person Primary key of person, null to return null seed
	 * @param multipleChoice Primary key of multi-select question, null to return null seed
	 * @return containing seed value, or null if one ID is null
	 */
	public static Long combineSeed(Integer person, Integer multipleChoice)
		{
		if (person == null || multipleChoice == null)
			{
			return null;  // Because null will make AnswerOrder use default shuffling
			}
		return (long) GOLDEN * person + (long) GOLDEN_BIG * (long) multipleChoice;
		}

	/**
	 * Sort strings according to the selected sort order.
	 * @param strings list to sort
	 * @param language default language for clauses
	 * @param seed Optional long value (may be null) to seed shuffling for reproducibility
	 */
	public synchronized void sort(List<String> strings, Language language, Long seed)
		{
		if (this == AnswerOrder.AS_DISPLAYED)
			{
			return;
			}
		if (this == AnswerOrder.RANDOMIZED)
			{
			if (seed == null)
				{
				Collections.shuffle(strings);
				}
			else
				{
				Collections.shuffle(strings, new Random(seed));
				}
			return;
			}

		Comparator<? super String> comparator = null;
		if (this == AnswerOrder.ALPHABETICAL)
			{
			comparator = Collator.getInstance(language.getLocale());
			}
		else if (this == AnswerOrder.NUMERICAL)
			{
			NUMERICAL_COMPARATOR.language = language;
			comparator = NUMERICAL_COMPARATOR;
			}
		if (comparator != null)
			{
			strings.sort(comparator);
			}
		}

	/**
	 * Help text for the answer order options.
	 * @return HTML
	 */
	public static String buildHelpText()
		{
		StringBuilder output = new StringBuilder();
		output.append("<html>");
		output.append(HtmlTags.wrapH2(""));
		output.append(HtmlTags.wrapParagraph("Im Katalogdesigner wird immer die in der Struktursicht festgelegte Reihenfolge verwendet. "
				+ "Die Änderung der Antwortreihenfolge erfolgt erst im Fragebogen."));
		output.append(HtmlTags.wrapParagraph("Wenn die Frage keine Antwortgewichte verwendet, wird diese Reihenfolge auch in Auswertungen sortiert."));
		for (AnswerOrder order : AnswerOrder.values())
			{
			output.append(HtmlTags.wrapH3(order.getLabel()));
			output.append(order.getDescription());
			}
		return output.toString();
		}
	}
