/*
 * Models a numeric answer question: bounds, an optional layout rule, a column format, a
 * recognition class and, per language, label texts, choice lists and hint texts. It is built
 * fresh, through duplicate, or from a stored Frage, and writeToFrage writes the same fields back.
 * The Frage constructor and writeToFrage must stay in step when a field is added. Each setter
 * calls markChanged after storing its value.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.model.RecoDigitClass;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class NumberItem extends AbstractQuestion<NumberItem> {
	private long minValue;
	private long maxValue;
	private boolean multiLine;
	private NumberQuestionLayout styleRule;
	private NumberColumnFormat displayMode;
	private RecoDigitClass recognitionClass;
	private Text labelTexts;
	private ItemList choiceLists;
	private Text hintTexts;

	/**
	 * Finds any character that is neither '#' nor whitespace; isBlank relies on it.
	 */
	private static Pattern nonBlankPattern = Pattern.compile("[^#\\s]");

	/**
	 * The int bounds widen to long, and the label and hint texts start with null text. maxAnswers
	 * is set to 0 after super, as in the other constructor.
	 */
	public NumberItem(Language language, String text, boolean required, int minValue, int maxValue,
	                  boolean multiLine, List<String> choiceList) {
		super(language, text, required);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.multiLine = multiLine;
		this.choiceLists = new ItemList(language, choiceList);
		this.labelTexts = new Text(language, (String) null, false);
		this.hintTexts = new Text(language, (String) null, false);
		maxAnswers = 0;
	}

	public NumberItem(Language language, Text questionText, boolean required, long minValue, long maxValue,
	                  boolean multiLine, Text titleTexts, Text descTexts,
	                  ItemList choiceLists, CatalogType spacePadding) {
		super(language, questionText, required, titleTexts, descTexts, spacePadding);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.multiLine = multiLine;
		this.choiceLists = choiceLists;
		this.labelTexts = new Text(language, (String) null, false);
		this.hintTexts = new Text(language, (String) null, false);
		maxAnswers = 0;
	}

	/**
	 * Each per-language text starts from one language (canonical for label and choices, the
	 * current one for hints) and is then set for every language in allLanguages. multiLine is read
	 * from the Frage's startsWithOne flag, the counterpart of setStartsWithOne in writeToFrage.
	 */
	public NumberItem(Frage input, Language language, Collection<Language> allLanguages) {
		super(input, language, allLanguages);
		minValue = input.getMinValue();
		maxValue = input.getMaxValue();
		multiLine = input.isStartsWithOne();
		styleRule = input.getNumberLayout();
		displayMode = input.getRawdataStrategy();
		recognitionClass = input.getTrainingClass();
		labelTexts = new Text(language, input.getFormatString(Language.CANONICAL_LANGUAGE), false);
		choiceLists = new ItemList(language, input.getValueList(Language.CANONICAL_LANGUAGE));
		hintTexts = new Text(language, input.getNotePaper(language), false);
		for (Language lang : allLanguages) {
			labelTexts.setText(lang, input.getFormatString(lang));
			choiceLists.putItems(lang, input.getValueList(lang));
			hintTexts.setText(lang, input.getNotePaper(lang));
		}
	}

	/** A number question is complete once it has a question text. */
	@Override
	public boolean isComplete() {
		return !Stuff.isBlank(getQuestionText(), true);
	}

	@Override
	public NumberItem duplicate(String namePattern, QuestionBlock<?> parent) {
		// The new question text is derived from namePattern and the current text by Stuff.copyText with
		// 30000 as its third argument.
		namePattern = Stuff.copyText(namePattern, getQuestionText(), 30000);
		// Only the copy's question text is derived; title, description and choice lists come
		// through copy(). The other settings follow attachTo(parent), and copyFrom(this) runs
		// last.
		NumberItem copy = new NumberItem(getLanguage(), text.copyWithText(namePattern), required, minValue, maxValue, multiLine, title.copy(), description.copy(), choiceLists.copy(), kind);
		copy.attachTo(parent);
		copy.setStyleRule(styleRule);
		copy.setDisplayMode(displayMode);
		copy.setRecognitionClass(recognitionClass);
		copy.labelTexts = labelTexts.copy();
		copy.hintTexts = hintTexts.copy();
		copy.copyFrom(this);
		return copy;
	}

	@Override
	public void updateLanguage(Language language) {
		// The three per-language texts of this class get the same language as the base texts.
		super.updateLanguage(language);
		choiceLists.renameLanguage(language);
		labelTexts.renameLanguage(language);
		hintTexts.renameLanguage(language);
	}

	@Override
	public AnswerRangeType getAnswerRangeType() {
		return null;
	}

	public long getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		markChanged();
	}

	public long getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
		markChanged();
	}

	public NumberQuestionLayout resolveStyleRule() {
		// An explicit rule wins. With none set, NumberQuestionLayout.fromRecoFlag derives one from
		// whether any label text exists. getStyleRule instead returns the raw field, which may be
		// null.
		if (styleRule != null) return styleRule;
		return NumberQuestionLayout.fromRecoFlag(hasLabelTexts());
	}

	public NumberQuestionLayout getStyleRule() {
		return styleRule;
	}

	public void setStyleRule(NumberQuestionLayout styleRule) {
		this.styleRule = styleRule;
		markChanged();
	}

	public NumberColumnFormat getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(NumberColumnFormat displayMode) {
		this.displayMode = displayMode;
		markChanged();
	}

	public List<String> getChoices() {
		return getChoices(getLanguage());
	}

	public List<String> getChoices(Language language) {
		return choiceLists.getItemsFor(language);
	}

	public void setChoices(List<String> list) {
		setChoices(getLanguage(), list);
	}

	public void setChoices(Language language, List<String> list) {
		// Writes straight into the ItemList's map, replacing any list already stored under that
		// language.
		choiceLists.lists.put(language, list);
		markChanged();
	}

	public boolean isMultiLine() {
		return multiLine;
	}

	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
		markChanged();
	}

	public boolean hasLabelTexts() {
		return labelTexts.hasText();
	}

	public String getLabel() {
		return getLabel(getLanguage());
	}

	public String getLabel(Language language) {
		return labelTexts.getText(language);
	}

	public void setLabel(String label) {
		setLabel(getLanguage(), label);
	}

	public void setLabel(Language language, String label) {
		labelTexts.setText(language, label);
		markChanged();
	}

	@Override
	public boolean isEqualTo(Object other, boolean includeId) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		if (!super.isEqualTo(other, includeId)) return false;
		NumberItem item = (NumberItem) other;
		if (minValue != item.minValue) return false;
		if (maxValue != item.maxValue) return false;
		if (styleRule != item.styleRule) return false;
		if (displayMode != item.displayMode) return false;
		if (!choiceLists.equals(item.choiceLists)) return false;
		if (!hintTexts.equals(item.hintTexts)) return false;
		if (!labelTexts.equals(item.labelTexts)) return false;
		return multiLine == item.multiLine;
	}

	@Override
	public Frage createFrage(QuestionBlock3 block, int position) {
		Frage answer = Frage.createNumber(getQuestionText(), getMaxAnswers(), block, position,
				isLocked(), isRequired(), getMinValue(), getMaxValue());
		// The values are written through writeToFrage, so creating an answer and updating one fill the
		// same fields.
		writeToFrage(block, answer, position);
		return answer;
	}

	@Override
	public int writeToFrage(QuestionBlock3 block, Frage frage, int position) {
		// The base class writes the common fields first, and its position is passed through
		// unchanged. When the question is not writable, none of the number fields are touched.
		position = super.writeToFrage(block, frage, position);
		if (!isWritable()) return position;
		frage.setMinValue(minValue);
		frage.setMaxValue(maxValue);
		frage.setStartsWithOne(multiLine);
		frage.setNumberLayout(styleRule);
		frage.setRawdataStrategy(displayMode);
		frage.setTrainingClass(recognitionClass);

		Language language = getLanguage();
		Collection<Language> languages = getAllLanguages();

		// The canonical slot takes the current language's label, and then each language in
		// getAllLanguages gets its own.
		frage.setFormatString(Language.CANONICAL_LANGUAGE, labelTexts.getText(language));
		List<String> tableContent = getChoices(language);
		Map<Language, List<String>> valueMap = new HashMap<>();
		// Choices are written only when the current language has some. With an empty list there,
		// setValueMap receives an empty map even if other languages hold lists. With ["a","b"]
		// there, the map gets the canonical key plus one entry per language.
		boolean hasValues = !tableContent.isEmpty();
		if (hasValues) valueMap.put(Language.CANONICAL_LANGUAGE, tableContent);

		for (Language lang : languages) {
			frage.setFormatString(lang, labelTexts.getText(lang));
			if (hasValues) valueMap.put(lang, getChoices(lang));
		}
		frage.setValueMap(valueMap);
		// The hint is set for the current language, then for each language in the collection.
		frage.setNotePaper(language, hintTexts.getText(language));
		for (Language lang : languages) {
			frage.setNotePaper(lang, hintTexts.getText(lang));
		}
		return position;
	}

	@Override
	public QuestionType2 getType() {
		return QuestionType2.NUMBER;
	}

	public String getHint() {
		return getHint(getLanguage());
	}

	public String getHint(Language language) {
		return hintTexts.getText(language);
	}

	public void setHint(String hint) {
		setHint(getLanguage(), hint);
	}

	public void setHint(Language language, String hint) {
		hintTexts.setText(language, hint);
		markChanged();
	}

	/** The block that editors notify after a change of this question: its parent. */
	public QuestionBlock<?> getBinding() {
		return getParent();
	}

	@Override
	public NumberItem getNumberInfo() {
		return this;
	}

	public boolean isNumeric() {
		return true;
	}

	public RecoDigitClass getRecognitionClass() {
		return recognitionClass;
	}

	public void setRecognitionClass(RecoDigitClass recoDigitClass) {
		this.recognitionClass = recoDigitClass;
		markChanged();
	}

	@Override
	public boolean isEmptyIn(Language language) {
		// Beyond the base check, the language counts as empty in three cases. The first applies
		// only when label text exists and the language is not the current one:
		// Strings.getHashTokens gives different token lists for its label and the current label.
		// The other two are when isMissing or hasMissingItems reports a gap in label, choices or
		// hint.
		if (super.isEmptyIn(language)) return true;
		if (hasLabelTexts()) {
			if (!language.equals(getLanguage())) {
				List<String> labelTokens = Strings.getHashTokens(getLabel(language));
				List<String> canonTokens = Strings.getHashTokens(getLabel(getLanguage()));
				if (!labelTokens.equals(canonTokens)) return true;
			}
		}
		if (labelTexts.isMissing(language)) return true;
		if (choiceLists.hasMissingItems(language)) return true;
		return hintTexts.isMissing(language);
	}

	@Override
	public String getTypeName() {
		return "num";
	}

	/**
	 * True when s holds nothing but '#' and whitespace: "" and "# ##" are blank, "#1" is not.
	 * Pattern.matcher throws on null, so s must not be null.
	 */
	public static boolean isBlank(String s) {
		return !nonBlankPattern.matcher(s).find();
	}
}
