package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Ranking z.B. die für den Lehrer nützlichsten Fortbildnsinhalte.
 *
 */
public class RankingQuestion extends AbstractQuestion<RankingQuestion>
{

	/**
	 * Liste der auswählbaren Antwortoptionen
	 */
	private ItemList options;

	/**
	 * z. B. keine Angabe wird in Liste optional angezeigt
	 */
	private Text label;

	/**
	 * Optional eine Zusatzerkärung zum Ranking
	 */
	private Text description2;

	/**
	 * Antwortcode je Antwortoption
	 */
	private HashMap<String, String> answerTexts;

	private int minValue;

	private int maxValue;

	private AnswerOrder randomization;

	/**
	 * Konstruktor für das Einlesen der Fragen aus der Entities Frage.
	 */
	public RankingQuestion(Frage frage, Language language, Collection languages)
	{
		super(frage, language, languages);

		options = new ItemList(language, new ArrayList());

		answerTexts = new HashMap<String, String>();

		minValue = frage.getMinRankingCount();
		maxValue = frage.getMaxRankingCount();
		String ref = null;

		if (frage.hasRefuse())
		{
			ref = frage.getRefuseValue(language);
			String antwort = frage.getAttribute(ref);
			answerTexts.put(ref, antwort);

		}
		// label holds the optional refusal text ("keine Angabe"). It is null when the question has
		// none.
		label = new Text(language, ref, true);

		description2 = new Text(language, frage.getNotePaper(language), false);
		for (Language lang : (Collection<Language>) languages)
		{
			options.putItems(lang, frage.getValues(lang));

			String refuseValue = frage.getRefuseValue(lang);
			label.setText(lang, refuseValue);
			description2.setText(lang, frage.getNotePaper(lang));
		}
		// Answer codes are keyed by source-language option text. A missing attribute falls back to
		// the computed position code.
		for (String feld : frage.getValues(language))
		{
			options.addItem(feld);
			String antwort = frage.getAttribute(feld);
			if (antwort != null)
			{
				answerTexts.put(feld, antwort);
			}
			else
			{
				answerTexts.put(feld, computeAnswerCode(feld, language));
			}
		}

		randomization = frage.getAnswerSorting();
	}

	public RankingQuestion(String title, Language language, List<String> values, String description,
			boolean required, int minValue, int maxValue,
			AnswerOrder randomization)
	{
		super(language, title, required);
		options = new ItemList(language, values);
		label = new Text(language, description, true);
		answerTexts = new HashMap<String, String>();

		this.description2 = new Text(language, (String) null, false);
		this.minValue = minValue;
		this.maxValue = maxValue;

		this.randomization = randomization;
	}

	public RankingQuestion(Language language, Text questionText, ItemList options, HashMap<String, String> answerTexts,
			Text label,
			boolean required, Text title, Text description2, CatalogType spacePadding, AnswerOrder randomization)
	{
		super(language, questionText, required, title, description2, spacePadding);
		this.options = options;
		this.label = label;
		// The map is copied so the new question does not share the caller's map.
		this.answerTexts = new HashMap<String, String>(answerTexts);
		// maxAnswers is reset to null for rankings.
		maxAnswers = null;
		this.randomization = randomization;
	}

	public RankingQuestion duplicate(String namePattern, QuestionBlock<?> parent)
	{
		// -- nun Kopie mit Schrittnummer dieses Objekts erzeugen ...

		HashMap<String, String> newAnswerTexts = new HashMap<String, String>(answerTexts);
		// The copy's question text is built from the step number and the source text, using 30000
		// as given.
		String fortlaufendeNummer = Stuff.copyText(namePattern, getTextFor(getDefaultLanguage()), 30000);

		RankingQuestion result = new RankingQuestion(getDefaultLanguage(), text.copyWithText(fortlaufendeNummer), options.copy(),
				newAnswerTexts, label.copy(),
				isRequired(),
				title.copy(),
				description.copy(),
				kind,
				randomization);

		result.attachTo(parent);
		// description2 is copied separately; the constructor hands the description to super.
		result.description2 = this.description2.copy();
		result.copyFrom(this);

		// Min and max are set after copyPropertiesFrom so they end as this question's values, and
		// markChanged fires.
		result.setMinValue(minValue);
		result.setMaxValue(maxValue);

		return result;
	}
	
	@Override
	public AnswerRangeType getAnswerRangeType()
	{
		return null;
	}


	@Override
	public void setLanguage(Language sourceLang)
	{
		super.setLanguage(sourceLang);
		options.renameLanguage(sourceLang);
		label.renameLanguage(sourceLang);
		description2.renameLanguage(sourceLang);
	}

	@Override
	public boolean hasContentIn(Language language)
	{
		if (super.hasContentIn(language))
		{
			return true;
		}
		// Also returns true when any option, the label or the description is missing in that
		// language.
		return options.hasMissingItems(language) ||
				label.isMissing(language) ||
				description2.isMissing(language);
	}

	@Override
	public List<String> getValuesFor(Language language)
	{
		List<String> result = options.getItemsFor(language);

		return result;
	}

	public void setItems(Language sprache, List<String> returnValues)
	{
		options.lists.put(sprache, returnValues);
		markChanged();
	}

	public void renameOption(Language oriLang, String orString, String newText)
	{
		if (Messages.equalsCollated(orString, newText))
		{
			return;
		}
		// The index is taken before removal, so the new text lands at the same position.
		int idx = options.getItemsFor(oriLang).indexOf(orString);

		// Text bleibt bei Answer Text!
		String answerText = answerTexts.get(orString);

		options.getItemsFor(oriLang).remove(orString);
		answerTexts.remove(orString);

		options.getItemsFor(oriLang).add(idx, newText);
		answerTexts.put(newText, answerText);

		markChanged();

	}

	@Override
	public boolean isComplete()
	{
		return !Stuff.isBlank(getQuestionText(), true) && options.getItemCount() > 0;
	}

	@Override
	public int getRowCount()
	{
		return options.getItemCount();
	}

	@Override
	public boolean isEqualTo(Object obj, boolean ignoreId)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		if (!super.isEqualTo(obj, ignoreId))
		{
			return false;
		}
		final RankingQuestion other = (RankingQuestion) obj;
		if (!Objects.equals(this.options, other.options))
		{
			return false;
		}
		if (!this.label.equals(other.label))
		{
			return false;
		}
		if (!this.description2.equals(other.description2))
		{
			return false;
		}
		if (!Objects.equals(this.answerTexts, other.answerTexts))
		{
			return false;
		}
		if (this.minValue != other.minValue)
		{
			return false;
		}
		if (this.maxValue != other.maxValue)
		{
			return false;
		}
		return true;
	}

	@Override
	public Frage createFrage(QuestionBlock3 block, int position)
	{
		Language sourceLang = getDefaultLanguage();
		List<String> items = options.getItemsFor(sourceLang);

		List<String> dispItems = new ArrayList<String>(items.size());
		dispItems.addAll(items);
		List<Language> allValues = getLanguages();
		// One extra slot for the canonical entry.
		Map<Language, StringTriple> fragenmap = new HashMap<Language, StringTriple>(allValues.size() + 1);
		fragenmap.put(Language.CANONICAL_LANGUAGE, new StringTriple(getTextFor(sourceLang)));
		for (Language language : allValues)
		{
			fragenmap.put(language, new StringTriple(getTextFor(language)));
		}

		Map<Language, String> refuseValues = null;
		if (label.hasText())
		{
			refuseValues = label.getTextsFor(allValues);
		}

		Map<Language, List<String>> values = options.getItemsByLanguage(allValues, true);
		// The canonical entry is a copy of the source-language options.
		values.put(Language.CANONICAL_LANGUAGE, dispItems);
		Frage result = Frage.createRanking(fragenmap,
				block,
				position,
				isLocked(),
				isRequired(),
				values,
				refuseValues);

		result.setMinRankingCount(minValue);
		result.setMaxRankingCount(maxValue);

		// false skips updateAnswers, because the answers were already passed to createRanking.
		updateFrage(block, result, position, false);

		return result;
	}

	@Override
	public int writeToFrage(QuestionBlock3 block, Frage frage, int position)
	{
		return updateFrage(block, frage, position, true);
	}

	public int updateFrage(QuestionBlock3 block, Frage frage, int position, boolean b)
	{
		int result = super.writeToFrage(block, frage, position);

		// Unmodified questions leave the Frage untouched apart from the super update.
		if (!isModified())
		{
			return result;

		}

		Language refLang = getDefaultLanguage();
		List<Language> langs = getLanguages();
		List<String> listItems = options.getItemsFor(refLang);
		// Antworten setzen
		if (b)
		{
			updateAnswers(frage, refLang, langs, listItems);
		}

		for (String item : listItems)
		{
			String answerText = getAnswerText(item);
			frage.setAnswerPair(item, answerText);
		}
		String refuseValue = label.getText(refLang);
		if (!Stuff.isEmpty(refuseValue, true))
		{
			frage.setAnswerPair(refuseValue,
					getAnswerText(refuseValue));
		}

		frage.setNotePaper(refLang, description2.getText(refLang));
		for (Language lang : langs)
		{
			frage.setNotePaper(lang, description2.getText(lang));
		}
		frage.setMinRankingCount(minValue);
		frage.setMaxRankingCount(maxValue);

		frage.setAnswerSorting(randomization);

		return result;

	}

	private void updateAnswers(Frage frage, Language refLang, List<Language> langs, List<String> listItems)
	{
		Map<Language, List<String>> map = new HashMap<Language, List<String>>();
		Map<Language, List<String>> values = options.getItemsByLanguage(langs, false);
		putCopy(listItems, Language.CANONICAL_LANGUAGE, map);
		for (Language lang : langs)
		{
			putCopy(values.get(lang), lang, map);
		}

		if (!isNew())
		{
			Map<Language, List<String>> oldValues = new HashMap<Language, List<String>>();
			oldValues.put(Language.CANONICAL_LANGUAGE, frage.getValues(Language.CANONICAL_LANGUAGE));
			for (Language lang : langs)
			{
				oldValues.put(lang, frage.getValues(lang));
			}
			List<String> newCan = map.get(Language.CANONICAL_LANGUAGE);
			List<String> oldCan = oldValues.get(Language.CANONICAL_LANGUAGE);
			// Old and new answers are paired by position. Each old list needs at least
			// newCan.size() entries.
			for (int i = 0; i < newCan.size(); i++)
			{
				String neu = newCan.get(i);
				frage.replaceAnswer(refLang, oldCan.get(i), neu);
				for (Language lang : langs)
				{
					// New languages are skipped here and filled in full below.
					if (isNewLanguage(lang))
					{
						continue;
					}
					frage.replaceAnswer(lang, oldValues.get(lang).get(i), map.get(lang).get(i));
				}
			}
			frage.replaceAnswer(refLang, frage.getRefuseValue(refLang), label.getText(refLang));
			// Für neue Sprachen alle Werte neu setzen, sonst nur den Verweigerungswert ersetzen
			for (Language lang : langs)
			{
				if (isNewLanguage(lang))
				{
					frage.setAnswersFor(lang, map.get(lang), langs);
					frage.setOtherValue(lang, label.getText(lang), langs);
				}
				else
				{
					frage.replaceAnswer(lang, frage.getRefuseValue(lang), label.getText(lang));
				}

			}

		}

		else
		{
			// The canonical list is removed first, so the map passed on holds only real languages.
			frage.setAnswers(
					map.remove(Language.CANONICAL_LANGUAGE),
					map,
					null);

			frage.setRefuseMap(label.getTextsFor(langs));
		}

	}

	/**
	 * A question that was never stored has no database id, so its Frage holds no answers to
	 * rename yet.
	 */
	private boolean isNew()
	{
		return getId() == null;
	}

	/**
	 * True if the options, the refusal label or the description lack their translation into the
	 * language, i.e. the language was added since the question was stored.
	 */
	private boolean isNewLanguage(Language language)
	{
		return options.hasMissingItems(language) ||
				label.isMissing(language) ||
				description2.isMissing(language);
	}

	/**
	 * Stores a copy, so later edits to the options do not change the map.
	 */
	private void putCopy(List<String> listItems, Language canonical, Map<Language, List<String>> map)
	{
		map.put(canonical, new ArrayList<String>(listItems));
	}

	@Override
	public QuestionType2 getType()
	{
		return QuestionType2.RANKING;
	}

	@Override
	public RankingQuestion getRangeInfo()
	{
		return this;
	}

	@Override
	public boolean isRanking()
	{
		return true;
	}

	@Override
	protected void adoptParent(QuestionBlock<?> context)
	{
		super.adoptParent(context);

		// Spezialbehandlung für den neuen Kontext

		CatalogPerspective.notifyChange(this, context);

	}

	public String getDescription(Language lang2)
	{
		return description2.getText(lang2);
	}

	public void setDescription(Language refLang, String beshreibung)
	{
		this.description2.setText(refLang, beshreibung);
		markChanged();
	}

	public String getAnswerText(String options2)
	{
		String string = answerTexts.get(options2);
		if (string == null)
		{
			return computeAnswerCode(options2, getDefaultLanguage());
		}
		return string;
	}

	public String getDefaultLabel()
	{
		return getLabelFor(getDefaultLanguage());
	}

	/**
	 * The refusal label gives "-99". Any other option gets its 1-based position, e.g. the third
	 * gives "3". An unknown text gives "0".
	 */
	private String computeAnswerCode(String options2, Language language)
	{
		String result;
		if (Messages.equalsCollated(options2, getLabelFor(language)))
		{
			result = "-99";
		}
		else
		{
			result = getValuesFor(language).indexOf(options2) + 1 + "";
		}
		return result;
	}

	public String getLabelFor(Language language)
	{
		return label.getText(language);
	}

	public void setLabel(String string)
	{
		setLabel(getDefaultLanguage(), string);
	}

	public void setLabel(Language language, String string)
	{
		this.label.setText(language, string);
		markChanged();
	}

	public int getMinValue()
	{
		return minValue;
	}

	public int getMaxValue()
	{
		return maxValue;
	}
	public void setMinValue(int minValue)
	{
		this.minValue = minValue;
		markChanged();
	}

	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
		markChanged();
	}

	@Override
	public String getTypeName()
	{
		return "ran";
	}

	public AnswerOrder getRandomization()
	{
		return randomization;
	}

	public void setRandomization(AnswerOrder randomization)
	{
		this.randomization = randomization;
		markChanged();
	}


	public boolean isRandomized()
	{
		return randomization == AnswerOrder.RANDOMIZED;
	}

}
