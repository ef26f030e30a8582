/*
 * Models one row of a polarity profile: a left label (labelTexts), a right label (hintTexts), an
 * extra note (extraTexts), a comment and an answer range. It writes a scaled Frage whose text is
 * both labels joined by a newline. The Frage constructor reads them back with the first-line and
 * remaining-lines accessors, so both sides must keep that shape. On a catalog change the range
 * moves to the new survey and the range combo box reloads.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class PolarityItem extends AbstractQuestion<PolarityItem> {

	private static final Logger logger = Logger.getLogger(PolarityItem.class.getName());

	private String comment = "";
	private Text labelTexts;
	private Text hintTexts;
	private Text extraTexts;

	public PolarityItem(Language language, String label, String hint, DAnswerRange range, boolean required) {
		super(language, "", required);
		// The question text is empty and maxAnswers is fixed at 1; the range is stored as given,
		// without addRange.
		maxAnswers = 1;
		this.range = range;
		this.labelTexts = new Text(language, label, true);
		this.hintTexts = new Text(language, hint, true);
		this.extraTexts = new Text(language, (String) null, false);
	}

	public PolarityItem(Language language, Text label, Text hint, DAnswerRange range, boolean required, Text titleText, Text description, CatalogType spacePadding) {
		super(language, (Text) null, required, titleText, description, spacePadding);
		maxAnswers = 1;
		this.range = range;
		this.labelTexts = label;
		this.hintTexts = hint;
		this.extraTexts = new Text(language, (String) null, false);
	}

	public PolarityItem(Frage input, Language language, Collection<Language> allLanguages, Survey survey) {
		super(input, language, allLanguages);
		this.text = new Text(language, "", true);
		// The comment comes from the raw marking size, which setValue writes back with
		// setMarkingSize.
		this.comment = input.getMarkingSizeRaw();
		AnswerRange answerRange = input.getScale();
		DAnswerRange range = new DAnswerRange(answerRange, null, survey);
		range.setDefaults(language, false);
		// The field keeps whatever survey.addRange returns, not the DAnswerRange built above.
		this.range = survey.addRange(range);
		labelTexts = new Text(language, input.getFirstLineLocalized(language, false), true);
		hintTexts = new Text(language, input.getRemainingLinesLocalized(language, false), true);
		extraTexts = new Text(language, input.getNotePaper(language), false);
		for (Language lang : allLanguages) {
			labelTexts.setText(lang, input.getFirstLineLocalized(lang, false));
			hintTexts.setText(lang, input.getRemainingLinesLocalized(lang, false));
			extraTexts.setText(lang, input.getNotePaper(lang));
		}
	}

	@Override
	public String getDisplayName() {
		// Take a prefixed block "Climate", scale label "1-5" and labels cold and hot: this gives
		// "Climate: (1-5) cold – hot". A block name already ending in ':' gets no second colon.
		String namePrefix = "";
		if (getBlock().isPrefixed()) {
			String blockName = getBlock().getDisplayText();
			if (!Stuff.isNullOrEmpty(blockName)){
				namePrefix += blockName + (blockName.endsWith(":") ? "" : ":") + " ";
			}
		}
		String rangeLabel = range.getScaleLabel();
		if (!Stuff.isNullOrEmpty(rangeLabel)) {
			namePrefix += "(" + rangeLabel + ") ";
		}
		return namePrefix + getDisplayText();
	}

	@Override
	public PolarityItem duplicate(String namePattern, QuestionBlock<?> parent) {
		DAnswerRange newRange = range;
		// The copy's range is what the parent's survey returns from addRange for this same range
		// object. Comment, base fields and extra texts are set after attaching.
		newRange = parent.getSurvey().addRange(newRange);
		PolarityItem copy = new PolarityItem(getLanguage(), labelTexts.copy(), hintTexts.copy(), newRange, isRequired(),
				title.copy(), description.copy(), kind);
		copy.attachTo(parent);
		copy.setComment(comment);
		copy.copyFrom(this);
		copy.extraTexts = extraTexts.copy();
		return copy;
	}

	@Override
	public void updateLanguage(Language language) {
		super.updateLanguage(language);
		labelTexts.renameLanguage(language);
		hintTexts.renameLanguage(language);
		extraTexts.renameLanguage(language);
	}

	@Override
	public AnswerRangeType getAnswerRangeType() {
		return AnswerRangeType.POLARITY;
	}

	@Override
	public boolean isEqualTo(Object other, boolean includeId) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		if (!super.isEqualTo(other, includeId)) return false;
		PolarityItem item = (PolarityItem) other;
		if (!range.isEqualTo(item.range, includeId)) return false;
		if (!labelTexts.equals(item.labelTexts)) return false;
		if (!hintTexts.equals(item.hintTexts)) return false;
		if (!extraTexts.equals(item.extraTexts)) return false;
		if (!comment.equals(item.comment)) return false;
		return true;
	}

	@Override
	public Frage createFrage(QuestionBlock3 block, int position) {
		DAnswerRange range = getRange();
		AnswerRange answerRange = null;
		// A null range is logged as severe and creation goes on with a null answer range.
		if (range == null) {
			logger.log(Level.SEVERE, "Question #" + getId() + " does not have a range.");
		} else {
			answerRange = range.toAnswerRange(getSurvey().getId());
		}
		Frage answer = Frage.createScaled("", answerRange, block, position, isLocked(), isRequired(), false, getMaxAnswers());
		// createScaled already got the range, so storeRange is false here; writeToFrage passes
		// true, and an existing Frage then gets the range through applyRange.
		setValue(block, answer, position, false);
		return answer;
	}

	@Override
	public int writeToFrage(QuestionBlock3 block, Frage frage, int position) {
		return setValue(block, frage, position, true);
	}

	public int setValue(QuestionBlock3 block, Frage answer, int linesRead, boolean storeRange) {
		linesRead = super.writeToFrage(block, answer, linesRead);
		// A question that is not included gets only the base fields.
		if (!isIncluded()) return linesRead;

		if (storeRange) applyRange(range, answer);

		Language language = getLanguage();
		Collection<Language> languages = getAllLanguages();
		// "cold" and "hot" become "cold\nhot". Each language also gets a StringTriple of its
		// joined labels, its title and its description.
		answer.setTextRep(labelTexts.getText(language) + "\n" + hintTexts.getText(language));
		Map<Language, StringTriple> texts = new HashMap<>();
		for (Language lang : languages) {
			texts.put(lang, new StringTriple(labelTexts.getText(lang) + "\n" + hintTexts.getText(lang),
			                                title.getText(lang), description.getText(lang)));
		}
		answer.setTexts(texts);
		answer.setNotePaper(language, extraTexts.getText(language));
		for (Language lang : languages) {
			answer.setNotePaper(lang, extraTexts.getText(lang));
		}
		// The polarity flag, the comment as marking size and a null dual marker are set on every
		// write that gets past the isIncluded check.
		answer.setPolarityUse(true);
		answer.setMarkingSize(comment);
		answer.setDualMarker((ItemOrder) null);

		return linesRead;
	}

	@Override
	protected void onCatalogChanged(Survey oldContext, Survey newContext) {
		super.onCatalogChanged(oldContext, newContext);
		// The range moves into the new survey before the old survey refreshes its catalog; the
		// combo box reloads after both.
		setRangeIn(range, newContext);
		if (oldContext != null) oldContext.refreshCatalog();
		AnswerRangeComboBox.reload();
	}

	@Override
	public void refreshSurvey() {
		Survey survey = getSurvey();
		// The survey is taken before super.refreshSurvey, falling back to the current catalog;
		// that survey is refreshed afterwards.
		if (survey == null) survey = SurveyContext.getCurrentCatalog();
		super.refreshSurvey();
		survey.refreshCatalog();
		AnswerRangeComboBox.reload();
	}

	@Override
	public boolean isLinked() {
		return true;
	}

	@Override
	public QuestionType2 getType() {
		return QuestionType2.POLARITY_PROFILE;
	}

	public boolean isRankingAllowed() {
		return Initializer.isFeatureAllowed(Feature.RANKING);
	}

	@Override
	public int getRowCount() {
		return range.getSteps();
	}

	public String getExtraText() {
		return getText(getLanguage());
	}

	public String getText(Language language) {
		// Returns the extra note text; setText likewise writes extraTexts.
		return extraTexts.getText(language);
	}

	public void setText(String text) {
		setText(getLanguage(), text);
	}

	public void setText(Language language, String text) {
		extraTexts.setText(language, text);
		markChanged();
	}

	@Override
	public boolean isPolarity() {
		return true;
	}

	public void setComment(@NotNull String comment) {
		setComment(comment, true);
	}

	public void setComment(@NotNull String comment, boolean notify) {
		// An unchanged value is neither stored nor marked. With notify false, a real change is
		// stored without markChanged.
		if (!this.comment.equals(comment)) {
			this.comment = comment;
			if (notify) markChanged();
		}
	}

	@NotNull
	public String getComment() {
		return comment;
	}

	/** Same as {@link #setComment(String)}: the inherit code the editor reads back from the comment. */
	public void setInheritCode(@NotNull String code) {
		setComment(code);
	}

	/** Same as {@link #setPlanValue(String)}. */
	public void setText4(String planValue) {
		setPlanValue(planValue);
	}

	public String getLeftLabel() {
		return getLeftLabel(getLanguage());
	}

	public String getLeftLabel(Language language) {
		return labelTexts.getText(language);
	}

	public void setLeftLabel(Language language, String leftLabel) {
		labelTexts.setText(language, leftLabel);
		markChanged();
	}

	public void setLeftLabel(String leftLabel) {
		setLeftLabel(getLanguage(), leftLabel);
	}

	public String getRightLabel() {
		return getRightLabel(getLanguage());
	}

	public String getRightLabel(Language language) {
		return hintTexts.getText(language);
	}

	public void setRightLabel(String rightLabel) {
		setRightLabel(getLanguage(), rightLabel);
	}

	public void setRightLabel(Language language, String rightLabel) {
		hintTexts.setText(language, rightLabel);
		markChanged();
	}

	@Override
	public String getTextFor(Language language) {
		// Joins both labels with an en dash, e.g. "cold – hot".
		return getLeftLabel(language) + " \u2013 " + getRightLabel(language);
	}

	@Override
	public String getDisplayText() {
		return Stuff.defaultIfEmpty(getLeftLabel(), "<leer>") + " \u2013 " + Stuff.defaultIfEmpty(getRightLabel(), "<leer>");
	}

	@Override
	public boolean isEmptyIn(Language language) {
		if (super.isEmptyIn(language)) return true;
		if (labelTexts.isMissing(language)) return true;
		if (hintTexts.isMissing(language)) return true;
		if (extraTexts.isMissing(language)) return true;
		return false;
	}

	/** The row is shown through its two labels, so it is complete when both labels and the range are set. */
	@Override
	public boolean isComplete() {
		return range != null && !Stuff.isBlank(getLeftLabel(), true) && !Stuff.isBlank(getRightLabel(), true);
	}

	@Override
	public String getTypeName() {
		return "sc";
	}

	@Override
	public List<String> getValues() {
		Language language = getLanguage();
		DAnswerRange r = range;
		// The labels come from the range's texts for the current language, its steps, its scale
		// flag, and its start and end labels.
		return Question.buildLabels(r.textsFor(language), r.getSteps(),
		                   r.isScaleBased(), r.getStartLabel(language), r.getEndLabel(language), true);
	}
}
