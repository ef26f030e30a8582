/*
 * Models a free-text answer question and moves its settings between the in-memory question and the
 * stored Frage record. The Frage constructor reads each setting from the record. createFrage
 * builds a new record and hands it to writeToFrage, which writes the settings back when the
 * question is writable and then places the category sub-questions directly after the question.
 * duplicate copies the settings and categories onto a new question attached to another block. Many
 * setters call markChanged, but those for prefix, scoring, validation, alignment, image, range
 * values and points only assign the field.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.BarcodeType;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

public class FreeTextQuestion extends AbstractQuestion<FreeTextQuestion> {

	private final static Logger logger = Logger.getLogger(FreeTextQuestion.class.getName());
	private boolean multiLine;
	/**
	 * Read from the record's max range, 0 when that is null, and written back through setMaxValue.
	 */
	private long maxLength;
	private String defaultText;
	private LayoutMode2 textStyle;
	private ChoiceStyle layout;
	private BackgroundType background;
	private BackgroundScale alignmentOption;
	private ExamCourse scoring;
	/**
	 * Points restriction values from the record; duplicate hands this same list object to the
	 * copy.
	 */
	private List<Integer> rangeValues = new ArrayList<>();
	/**
	 * minValue and maxValue hold the record's barcode height and width, read with index 0, and
	 * isSameAs compares them only when a barcode type is set.
	 */
	private double minValue;
	private double maxValue;
	private BarcodeType barcodeType;
	/**
	 * prefix and suffix hold the record's barcode validation and barcode field text.
	 */
	private String prefix;
	private String suffix;
	/**
	 * Filled only when Initializer.isKlaus() is true, from ScoreCache.maxNumericAnswer;
	 * writeToFrage does not write it back.
	 */
	private Integer pointsValue;
	private boolean required2;
	private boolean randomized;
	/**
	 * Category sub-questions owned by this question; writeToFrage drops entries whose apply
	 * returns false, and delete deletes each one.
	 */
	private List<QuestionCategory> subQuestions = new ArrayList<>();
	/**
	 * The record's prefill answer, kept as read and normalized with Stuff.normalizeText only when
	 * written back.
	 */
	private String pattern;
	private File imageFile;

	public FreeTextQuestion(Language language, String questionText, boolean multiLine, boolean isRequired, int maxLength) {
		super(language, questionText, multiLine);
		this.multiLine = isRequired;
		this.maxLength = maxLength;
	}

	public FreeTextQuestion(Language newLanguage, Text newVarName, boolean multiLine, boolean isRequired, long maxLength, Text newQuestionText, Text comment, CatalogType space) {
		super(newLanguage, newVarName, multiLine, newQuestionText, comment, space);
		this.multiLine = isRequired;
		this.maxLength = maxLength;
	}

	public FreeTextQuestion(Frage f, Language language, Collection<Language> otherLanguages) {
		super(f, language, otherLanguages);

		this.multiLine = f.isPublicRep();

		// A null max range leaves the length at 0.
		long max = 0;
		if (f.getMaxRange() != null) max = f.getMaxRange();
		this.maxLength = max;


		this.textStyle = f.getFreetextPlacement();
		this.layout = f.getOwnFreetextPlacement();

		this.background = f.getKlausBackground();
		this.alignmentOption = f.getKlausBackgroundRepeat();

		this.imageFile = f.getImageFile(Language.CANONICAL_LANGUAGE);
		this.minValue = f.getBarcodeHeight(0);
		this.maxValue = f.getBarcodeWidth(0);
		this.barcodeType = f.getBarcodeType();
		this.prefix = f.getBarcodeValidation();
		this.suffix = f.getBarcodeFieldText();
		this.scoring = f.getPointsInterval();
		this.required2 = f.isResultEmail();
		setDefaultText(f.getSampleSolution());
		// The writing flag is true whenever the record has any textfield writing value, and false
		// only when it is null.
		this.randomized = f.getTextfieldWriting() != null;
		this.rangeValues = f.getPointsRestriction();

		this.pattern = f.getPrefillAnswer();

		if (Initializer.isKlaus()) {
			pointsValue = ScoreCache.maxNumericAnswer(f);
			this.imageFile = f.getImageFile(Language.CANONICAL_LANGUAGE);
		}
	}

	@Override public AnswerRangeType getAnswerRangeType() {
		return null;
	}

	@Override public void attachTo(QuestionBlock<?> data) {
		super.attachTo(data);
	}

	@Override public void setParent(QuestionBlock<?> data, boolean showWarnings) {
		super.setParent(data, showWarnings);
	}

	/**
	 * The question text is derived from namePattern by Stuff.copyText with a limit of 30000. The
	 * settings are copied by setter calls before copyFrom(this), so anything copyFrom sets
	 * overrides them; required2 and the writing flag are assigned after copyFrom, so they end up
	 * equal to this question's values.
	 */
	public FreeTextQuestion duplicate(String namePattern, QuestionBlock<?> data) {
		String newQuestionText = Stuff.copyText(namePattern, this.getQuestionText(), 30000);

		FreeTextQuestion result = new FreeTextQuestion(this.getLanguage(), this.text.copyWithText(newQuestionText), isRequired(), multiLine, maxLength, title.copy(), description.copy(), kind);
		// The max-answers value, which setMinValueScaled fills on a thousandths scale, is set
		// before attachTo.
		result.setMaxAnswers(maxAnswers);
		result.attachTo(data);
		result.setDefaultText(defaultText);
		result.setTextStyle(textStyle);
		result.setLayout(layout);
		result.setValidation(background);
		result.setAlignmentOption(alignmentOption);
		result.setImageFile(imageFile);
		result.setMinValue(minValue);
		result.setMaxValue(maxValue);
		result.setBarcodeType(barcodeType);
		// prefix and suffix are assigned directly, without the markChanged that setSuffix would
		// add.
		result.prefix = prefix;
		result.suffix = suffix;
		result.setScoring(scoring);
		result.copyFrom(this);
		result.setRequired2(required2);
		result.randomized = randomized;

		// Each category is recreated through copyFor with the new question as argument, not added
		// as the same object.
		for (QuestionCategory q : subQuestions) {
			result.subQuestions.add(q.copyFor(result));
		}

		// The list object itself is handed over, so both questions share one points-restriction
		// list.
		result.setRangeValues(rangeValues);
		result.setPattern(pattern);

		return result;
	}

	/**
	 * Checks super.isSameAs first, then compares field by field; the category sub-questions, the
	 * writing flag and pointsValue are not compared.
	 */
	@Override public boolean isSameAs(Object o, boolean strict) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.isSameAs(o, strict)) return false;
		FreeTextQuestion that = (FreeTextQuestion) o;
		if (multiLine != that.multiLine) return false;
		if (maxLength != that.maxLength) return false;
		if (!Objects.equals(defaultText, that.defaultText)) return false;
		if (textStyle != that.textStyle) return false;
		if (this.layout != that.layout) return false;
		if (this.background != that.background) return false;
		if (this.alignmentOption != that.alignmentOption) return false;
		// Image files count as equal when both are null or both have the same file name, whatever
		// their directories.
		if (this.imageFile != null && that.imageFile == null) return false;
		if (this.imageFile == null && that.imageFile != null) return false;
		if (this.imageFile != null && !this.imageFile.getName().equals(that.imageFile.getName())) return false;
		if (this.scoring != that.scoring) return false;
		if (!this.rangeValues.equals(that.rangeValues)) return false;
		if (this.barcodeType != that.barcodeType) return false;
		// Barcode size, validation and field text count only when a barcode type is set; with no
		// type, two questions that differ only there are equal.
		if (this.barcodeType != null) {
			if (Double.compare(that.minValue, minValue) != 0) return false;
			if (Double.compare(that.maxValue, maxValue) != 0) return false;
			if (!Objects.equals(prefix, that.prefix)) return false;
			if (!Objects.equals(suffix, that.suffix)) return false;
		}
		if (required2 != that.required2) return false;
		if (!Objects.equals(pattern, that.getPattern())) return false;

		return true;
	}

	public boolean isRandomized() {
		return randomized;
	}

	public void setRandomized(boolean randomized) {
		this.randomized = randomized;
		markChanged();
	}

	public boolean isMultiLine() {
		return multiLine;
	}

	public void setMultiLine(boolean multiline) {
		this.multiLine = multiline;
		markChanged();
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		markChanged();
	}

	/**
	 * Whether the answers may be published; the flag is kept in the slot that {@link #isMultiLine()}
	 * reads and that is stored as the question's public flag (see {@link #writeToFrage}).
	 */
	public boolean isPublished() {
		return isMultiLine();
	}

	public void setPublished(boolean published) {
		setMultiLine(published);
	}

	/**
	 * Whether the paper text field shows a hand symbol; the flag is kept in the slot that
	 * {@link #isRandomized()} reads and that is stored as the question's text field writing flag.
	 */
	public boolean hasWritingIcon() {
		return isRandomized();
	}

	public void setWritingIcon(boolean writingIcon) {
		setRandomized(writingIcon);
	}

	/**
	 * Whether the answer is the address that confirmations and results are mailed to; the flag is
	 * kept in the slot that {@link #isRequired2()} reads and that is stored as the question's result
	 * e-mail flag.
	 */
	public boolean isConfirmationAddress() {
		return isRequired2();
	}

	public void setConfirmationAddress(boolean confirmationAddress) {
		setRequired2(confirmationAddress);
	}

	/**
	 * Passes the core values to Frage.createFreetext, then lets writeToFrage write the rest,
	 * including the categories, to the new record.
	 */
	@Override public Frage createFrage(QuestionBlock3 block, int pos) {
		Frage newFrage = Frage.createFreetext(getQuestionText(), getMaxAnswers(), block, pos, isLocked(), isRequired(), isMultiLine(), getMaxLength());

		writeToFrage(block, newFrage, pos);

		return newFrage;
	}

	/**
	 * Returns how many extra positions the question used: the count from the superclass plus one
	 * for each category that applied.
	 */
	@Override public int writeToFrage(QuestionBlock3 block, Frage newFrage, int pos) {
		int count = super.writeToFrage(block, newFrage, pos);

		if (isWritable()) {
			newFrage.setPublicRep(multiLine);
			newFrage.setMaxValue(maxLength);
			newFrage.setSampleSolution(defaultText);
			newFrage.setFreetextPlacement(textStyle);
			newFrage.setPaperquestPlacement(layout);
			newFrage.setKlausBackground(background);
			newFrage.setKlausBackgroundRepeat(alignmentOption);
			newFrage.setBarcodeHeight(minValue);
			newFrage.setBarcodeWidth(maxValue);
			newFrage.setBarcodeType(barcodeType);
			newFrage.setBarcodeValidation(prefix);
			newFrage.setBarcodeFieldText(suffix);
			newFrage.setResultEmail(required2);
			if (Initializer.isKlaus()) {
				// Needs a non-null scoring in this mode, since enumName is called on it directly.
				newFrage.setAttr(QuestionMetaKey.POINTS_INTERVAL, getScoring().enumName());
				newFrage.setPointsRestriction(rangeValues);
				// An unchanged image is not written again, so the cache keeps the file held here.
				if (!Objects.equals(imageFile, newFrage.getImageFile(Language.CANONICAL_LANGUAGE)))
					newFrage.setImageFile(Language.CANONICAL_LANGUAGE, imageFile);
			}
			newFrage.setTextfieldWriting(randomized);
			newFrage.setPrefillAnswer(Stuff.normalizeText(pattern, true));
		}

		// Categories take the positions right after this question. With pos 5 and a superclass
		// count of 0, the first category gets 6, count becomes 1, and the next gets 7. A category
		// whose apply returns false takes no position and is removed through the iterator, even
		// when the question is not writable.
		boolean hasCategoryQ = false;
		Iterator<QuestionCategory> iterator = subQuestions.iterator();
		while (iterator.hasNext() ) {
			QuestionCategory categoryQuestion = iterator.next();
			if (categoryQuestion.apply(pos + count + 1, block, newFrage, isWritable())) {
				count++;
				hasCategoryQ = true;
			} else {
				iterator.remove();
			}
		}

		// The has-categories flag is written only for a writable question; it is true when at
		// least one category applied.
		if (isWritable()) {
			newFrage.setHasCategoryQuestions(hasCategoryQ);
		}

		return count;
	}

	/**
	 * Deletes the question first, then each category through deleteQuestion.
	 */
	@Override public void delete() {
		super.delete();

		for (QuestionCategory q : subQuestions) {
			q.deleteQuestion();
		}
	}

	@Override public void markChanged() {
		super.markChanged();
	}

	@Override public QuestionType2 getType() {
		return QuestionType2.FREETEXT;
	}

	/** A free text question is complete once it has a question text. */
	@Override public boolean isComplete() {
		return !Stuff.isBlank(getQuestionText(), true);
	}

	public long getMaxLength() {
		return maxLength;
	}

	@Override public FreeTextQuestion getFreeTextInfo() {
		return this;
	}

	@Override public boolean isInputQuestion() {
		return true;
	}

	public String getDefaultText() {
		return defaultText;
	}

	/**
	 * The sample solution shown below the question in the preview, see {@link #getDefaultText()}.
	 */
	public String getNote() {
		return getDefaultText();
	}

	public void setDefaultText(String s) {
		// Text is normalized before comparing, and markChanged fires only when the collated
		// value actually changes.
		String normalizedText = Stuff.normalizeText(s, true);

		if (!Messages.equalsCollated(defaultText, normalizedText)) {
			defaultText = normalizedText;
			markChanged();
		}
	}

	public LayoutMode2 getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(LayoutMode2 s) {
		this.textStyle = s;
		markChanged();
	}

	/**
	 * Multiplies by 1000 and truncates toward zero: 2.5 becomes 2500, 0.0015 becomes 1, and the
	 * cast clamps values beyond the int range to Integer.MAX_VALUE or MIN_VALUE.
	 */
	public void setMinValueScaled(double idx) {
		setMaxAnswers((int) (idx * 1000));
	}

	/**
	 * The points of the question, stored in thousandths, see {@link #setMinValueScaled(double)}.
	 */
	public void setWeight(double points) {
		setMinValueScaled(points);
	}

	/**
	 * The points of the question in thousandths as {@link #setMinValueScaled(double)} stores them,
	 * the same scale as {@link #getPointsValue()}; 0 when none are set.
	 */
	public int getTotalPoints() {
		Integer points = getMaxAnswers();
		return points != null ? points : 0;
	}

	/**
	 * The value that {@link #setMinValueScaled(double)} stores, scaled back.
	 */
	public Double getMinValueScaled() {
		return getMaxAnswersAsDouble();
	}

	/**
	 * Same as {@link #getLayout()}.
	 */
	public ChoiceStyle getAnswerPosition() {
		return getLayout();
	}

	/**
	 * Same as {@link #setLayout(ChoiceStyle)}.
	 */
	public void setAnswerPosition(ChoiceStyle position) {
		setLayout(position);
	}

	/**
	 * Same as {@link #getDefaultLayout()}.
	 */
	public ChoiceStyle getDefaultAnswerPosition() {
		return getDefaultLayout();
	}

	public ChoiceStyle getLayout() {
		return layout;
	}

	public void setLayout(ChoiceStyle layout) {
		this.layout = layout;
		markChanged();
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
		markChanged();
	}

	public BarcodeType getBarcodeType() {
		return barcodeType;
	}

	public void setBarcodeType(BarcodeType barcodeType) {
		this.barcodeType = barcodeType;
		markChanged();
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
		markChanged();
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
		markChanged();
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public ChoiceStyle getDefaultLayout() {
		return getParentBlock().getDefaultChoiceStyle();
	}

	/**
	 * Uses the question's own layout when one is set, else the parent block's default;
	 * getDefaultLayout needs a parent block.
	 */
	private ChoiceStyle resolveLayout() {
		if (layout != null) return layout;
		return getDefaultLayout();
	}

	/**
	 * A BESIDE layout, whether its own or inherited, gives RIGHT; any other layout defers to the
	 * superclass.
	 */
	@Override public TextAlignment getDataSource() {
		ChoiceStyle s = resolveLayout();

		if (s == ChoiceStyle.BESIDE) return TextAlignment.RIGHT;

		return super.getDataSource();
	}

	@Override public String getTypeName() {
		return "ft";
	}

	/**
	 * Assigns without markChanged; writeToFrage reads it only in the isKlaus mode.
	 */
	public void setScoring(ExamCourse scoring) {
		this.scoring = scoring;
	}

	public ExamCourse getScoring() {
		return scoring;
	}

	/** The question's own points interval, see {@link #getScoring()}. */
	public ExamCourse getPointsInterval() {
		return getScoring();
	}

	public void setRequired2(boolean required) {
		this.required2 = required;
		markChanged();
	}

	public boolean isRequired2() {
		return required2;
	}

	public void addSubQuestion(Frage frage, Language language) {
		QuestionCategory q = new QuestionCategory(frage, language, this);
		subQuestions.add(q);
	}

	/**
	 * Returns the live list, so callers that add or remove entries change this question without
	 * markChanged.
	 */
	public List<QuestionCategory> getSubQuestions() {
		return subQuestions;
	}

	/**
	 * Same as {@link #getSubQuestions()}: the categories of the answers.
	 */
	/**
	 * The categories whose code plan values the category code plan lists, see
	 * {@link #getCategories()}.
	 */
	public List<QuestionCategory> getCodePlanCategories() {
		return getCategories();
	}

	public List<QuestionCategory> getCategories() {
		return getSubQuestions();
	}

	public boolean hasCategories() {
		return !subQuestions.isEmpty();
	}

	/**
	 * Returns true as soon as one category's isDetached is false; an empty list gives false.
	 */
	public boolean hasIncompleteSubQuestion() {
		for (QuestionCategory category : subQuestions) {
			if (!category.isDetached()) return true;
		}

		return false;
	}

	/**
	 * Adds the given category objects themselves, without copyFor, then marks the question
	 * changed.
	 */
	public void addSubQuestions(List<QuestionCategory> categoryQuestions) {
		subQuestions.addAll(categoryQuestions);
		markChanged();
	}

	public List<Integer> getRangeValues() {
		return rangeValues;
	}

	public void setRangeValues(List<Integer> rangeValues) {
		this.rangeValues = rangeValues;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
		this.markChanged();
	}

	public String getPattern() {
		return pattern;
	}

	public Integer getPointsValue() {
		return pointsValue;
	}

	public void setPointsValue(Integer pointsValue) {
		this.pointsValue = pointsValue;
	}

	/**
	 * Puts the points back to the given value, see {@link #setPointsValue(Integer)}.
	 */
	public void resetPointsValue(Integer pointsValue) {
		setPointsValue(pointsValue);
	}

	public BackgroundType getValidation() {
		return background;
	}

	public void setValidation(BackgroundType background) {
		this.background = background;
	}

	public BackgroundScale getAlignmentOption() {
		return alignmentOption;
	}

	public void setAlignmentOption(BackgroundScale alignmentOption) {
		this.alignmentOption = alignmentOption;
	}

	public File getImageFile() {
		return imageFile;
	}

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}
}
