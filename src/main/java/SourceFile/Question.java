/*
 * Models a scaled question whose answers come from a DAnswerRange, which may carry a secondary
 * range for a dual scale. It is built either from its parts or from a stored Frage, optionally
 * paired with a second Frage for the secondary scale; that second Frage's record id becomes
 * planNumber. getSecondaryQuestion builds the secondary-scale view lazily, caches it and links it
 * back through primary. Saving runs through createFrage, or createAnswerWith for dual scales, into
 * setValueIn2. setValueIn2 writes the primary answer and, when a secondary scale exists, the
 * secondary answer at the next position; writeToFrage itself refuses.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class Question extends AbstractQuestion<Question> {
	
	private static final Logger	LOGGER		= Logger.getLogger(Question.class.getName());

// Instance attributes
	private Question primary; // if non-null, this is the secondary scale
	                          // Question of that other one
	private Question secondary; // cache for the dummy Question
	/**
	 * Record id of the Frage holding the secondary scale. It feeds the default plan code fr_ plus
	 * the number, and that Frage is deleted on dispose or once the secondary scale is gone.
	 */
	private Integer planNumber;
	/**
	 * Explicit code plan value; null means the default from defaultPlanCode applies.
	 */
	private String planCode;
	/**
	 * Read from and written to the Frage as its marking size.
	 */
	private String comment = "";

	/**
	 * Per-language note text, written to the Frage as note paper for each language.
	 */
	private Text label;
	private boolean inverted;

// Constructors
	public Question(Language language, String text, DAnswerRange range, boolean inverted, boolean mandatory) {
		super(language, text, mandatory);
		// Scaled questions start with a single answer.
		maxAnswers = 1;
		this.planNumber = null;
		this.inverted = inverted;
		this.range = range;
		// Starts without text; with emptyAsBlank false, label reads return null until a text is
		// set.
		label = new Text(language, (String)null, false);
	}

	public Question(Language language, Text text, DAnswerRange range, boolean inverted, boolean mandatory, Text title, Text description, CatalogType spacing) {
		super(language, text, mandatory, title, description, spacing);
		maxAnswers = 1;
		this.planNumber = null;
		this.inverted = inverted;
		this.range = range;
		label = new Text(language, (String)null, false);
	}

	/**
	 * Reads a question back from a Frage; scf, when given, is the Frage holding the secondary
	 * scale. DUMMY_SECONDARY leaves the range unregistered in the importer; getSecondaryQuestion
	 * uses that mode for the view it builds from the stored secondary Frage.
	 */
	public Question(Frage f, Frage scf, Language language, Collection<Language> languages, Survey importer,
			Mode mode) {
		super(f, language, languages);

// Merker
		inverted = f.usesSlider();
		comment = f.getMarkingSizeRaw();

// Skalen
		if (scf == null) {
			DAnswerRange tempRange = new DAnswerRange(f.getScale(), null, importer);
			tempRange.ensureLanguage(language, false);
			if (mode == Mode.DUMMY_SECONDARY) {
				range = tempRange;
			} else {
				range = importer.registerRange(tempRange);
			}
		} else {
			planNumber = scf.getRecordId();
			DAnswerRange tempRange = new DAnswerRange(f.getScale(), scf.getScale(), importer);
			tempRange.ensureLanguage(language, false);
			range = importer.registerRange(tempRange);

// Codeplan
			String code = scf.getCodeplanValue();
			// Blank or default code plan values are kept as null, the same rule setPlanCode
			// applies, so only explicit codes are stored.
			if (Stuff.isBlank(code, true)
					|| Messages.equalsCollated(code.trim(), scf.getDefaultCodeplan())) {
				planCode = null;
			} else {
				planCode = code;
			}
		}
		// Sets the main language first, then each listed language, so the label holds a text for
		// all of them.
		label = new Text(language, f.getNotePaper(language), false);
		for (Language lang : languages) {
			label.setText(lang, f.getNotePaper(lang));
		}

	}

// Getters, setters
	public Question getSecondaryQuestion() {
		// Built once and cached. With a planNumber, the stored secondary Frage is reloaded as a
		// single-scale question; otherwise the view is built from the secondary range, copying
		// this question's settings and effective plan code. The comment is copied without marking
		// a change, and later edits here do not reach the cached view.
		if (secondary == null) {
			if (getPlanNumber() != null) {
				Frage frag = Frage.loadFromDB2(getPlanNumber());
				secondary = new Question(frag, null, getLanguage(), getLanguages(), getSurvey(), Mode.DUMMY_SECONDARY);
			} else {
				DAnswerRange secondRange = range.getSecondary();
				secondary = new Question(getLanguage(), this.text, secondRange, inverted, required, title, description,
						kind);
				secondary.setMaxAnswers(maxAnswers);
				secondary.setPlanValue(getEffectivePlanCode());
			}
			secondary.setCommentAndRefresh(getComment(),false);
			secondary.primary = this;
		}
		return secondary;
	}

	@Override
	public int getIndex() {
		// A secondary view reports the position of its primary.
		if (primary != null) {
			return getSurvey().indexOf((Item) primary);
		}
		return super.getIndex();
	}

	@Override
	public Survey getCatalog() {
		// A secondary question has no parent of its own; it belongs to its primary's catalog.
		return primary != null ? primary.getCatalog() : super.getCatalog();
	}

	@Override
	public String getDisplayName() {
		String dname = getDisplayText();
		// A secondary view is tagged with its range's scale label or a right-scale default; a
		// dual-scale primary is tagged with its label or a left-scale default.
		if (isSecondary()) {
			String rangename = range.getScaleLabel();
			if(rangename == null) rangename = "rechte Skala";
			dname = dname + " (" + rangename + ")";
		} else if (hasSecondaryScale()) {
			String rangename = range.getScaleLabel();
			if(rangename == null) rangename = "linke Skala";
			dname = dname + " (" + rangename + ")";
		}
		return dname;
	}

// All methods
	public Question duplicate(String namePattern, QuestionBlock<?> newParent) {
		// The range is registered in the new parent's survey, the text is copied through
		// namePattern with the limit 30000, and only an explicit plan code is carried over.
		DAnswerRange rg = this.range;
		DAnswerRange range = newParent.getSurvey().registerRange(rg);
		String qtext = Stuff.copyText(namePattern, this.getQuestionText(), 30000);
		Question nfrage = new Question(this.getLanguage(), text.copyWithText(qtext), range, this.isInverted(),
				this.isRequired(), title.copy(), description.copy(), kind);
		nfrage.attachTo(newParent);
		nfrage.copyFrom(this);
		nfrage.setComment(comment);
		nfrage.label = this.label.copy();

		if (!this.hasNoPlanCode()) {
			nfrage.setPlanCode(this.getEffectivePlanCode());
		}
		return nfrage;
	}

	/**
	 * Also moves the label's main-language text to the new language key.
	 */
	@Override
	public void updateLanguage(Language newLanguage) {
		super.updateLanguage(newLanguage);
// Merker
		label.renameLanguage(newLanguage);
	}

	@Override
	public AnswerRangeType getAnswerRangeType() {
		return AnswerRangeType.SCALED;
	}

	@Override
	public boolean isSameAs(Object other, boolean allowDifferentId) {
		if (this == other) {
			return true;
		}
		if ((other == null) || (getClass() != other.getClass())) {
			return false;
		}
		if (!super.isSameAs(other, allowDifferentId)) {
			return false;
		}
		Question otherQuestion = (Question) other;
		if (!Objects.equals(primary, otherQuestion.primary)) {
			return false;
		}
		if (!Objects.equals(planNumber, otherQuestion.planNumber)) {
			return false;
		}
		if (!Messages.equalsCollated(planCode, otherQuestion.planCode)) {
			return false;
		}
		if (!range.isEquivalentTo(otherQuestion.range,allowDifferentId)) {
			return false;
		}
		if (!label.equals(otherQuestion.label)) {
			return false;
		}
		if (inverted != otherQuestion.inverted) {
			return false;
		}
		if (!comment.equals(otherQuestion.comment)) {
			return false;
		}
		return true;
	}

	/**
	 * For a single scale the values are written at once, starting at the position after this one.
	 * For a dual scale, writing waits for createAnswerWith, which creates the secondary Frage and
	 * writes both. A missing range is logged and passed on as null.
	 */
	@Override
	public Frage createFrage(QuestionBlock3 target, int position) {
		DAnswerRange questionRange = getRange();
		AnswerRange range1 = null;
		if (questionRange == null) {
			LOGGER.log(Level.SEVERE, "Question #" + getId() + " does not have a range.");
		} else {
			range1 = questionRange.toAnswerRange(getSurvey().getId());
		}
		Frage ret = Frage.createScaled(getQuestionText(), range1, target, Integer.valueOf(position), isLocked(), isRequired(),
				inverted, getMaxAnswers());
		if (!this.hasSecondaryScale()) {
			setValueIn3(target, ret, null, position + 1);
		}
		return ret;
	}

	/**
	 * Creates the Frage for the secondary range at firstPosition, then writes existingAnswer and
	 * the new Frage through setValueIn3.
	 */
	public Frage createAnswerWith(Frage existingAnswer, QuestionBlock3 target, int firstPosition) {
		DAnswerRange questionRange = getRange().getSecondary();
		AnswerRange range1 = null;
		if (questionRange == null) {
			LOGGER.log(Level.SEVERE, "Question #" + getId() + " does not have a range.");
		} else {
			range1 = questionRange.toAnswerRange(getSurvey().getId());
		}
		Frage ret = Frage.createScaled(getQuestionText(), range1, target, Integer.valueOf(firstPosition), isLocked(),
				isRequired(), inverted, getMaxAnswers());
		setValueIn3(target, existingAnswer, ret, firstPosition);
		return ret;
	}

	@Override
	public int writeToFrage(QuestionBlock3 target, Frage existingAnswer, int position) {
		throw new UnsupportedOperationException("use setValueIn(Frage, Frage)");
	}

	/**
	 * Sets the value for a given existing Frage.
	 *
	 * @param primaryAnswer
	 *	to set the value for
	 * @param secondaryAnswer
	 *	to set the value for; ignored if {@link #hasSecondaryScale()} is
	 *	false
	 * @param position
	 *	the next free position
	 *
	 * @return the next free position
	 */
	public int setValueIn3(QuestionBlock3 target, Frage primaryAnswer, Frage secondaryAnswer, int position) {
		return setValueIn2(target, primaryAnswer, secondaryAnswer, position, true);
	}

	/**
	 * Sets the value for a given existing Frage.
	 *
	 * @param primaryAnswer
	 *	to set the value for
	 * @param secondaryAnswer
	 *	to set the value for; ignored if {@link #hasSecondaryScale()} is
	 *	false
	 * @param position
	 *	the next free position
	 * @param apply
	 *	pass false if you already applied the range in
	 *	{@link #createAnswer(QuestionBlock3, int)}.
	 *	{@link #createAnswer(QuestionBlock3, int)} applies the range if
	 *	{@link #hasSecondaryScale()} is false.
	 *
	 * @return the next free position
	 */
	public int setValueIn2(QuestionBlock3 target, Frage primaryAnswer, Frage secondaryAnswer, int position, boolean apply) {
		// Returns the next free position from the superclass write, plus one when a secondary
		// scale exists. Example: at position 5 the primary answer goes to 5 and the secondary to
		// 6, and the result is one past what the primary write returned. Field values are written
		// only while isWritable holds.
		int next = super.writeToFrage(target, primaryAnswer, position);

		if (isWritable()) {
			if (apply) {
				applyRange(range, primaryAnswer);
			}

			primaryAnswer.setUseSlider2(inverted);
			// primaryAnswer doesn't have any code plan

			primaryAnswer.setMarkingSize(comment);
			Language lg = getLanguage();
			List<Language> lgs = getLanguages();
			primaryAnswer.setNotePaper(lg, label.getText(lg));
			for (Language l : lgs) {
				primaryAnswer.setNotePaper(l, label.getText(l));
			}
		}

// Another scale follows?
		if (hasSecondaryScale()) {
			super.writeToFrage(target, secondaryAnswer, position + 1);

			if (isWritable()) {
				secondaryAnswer.setCodeplanValue(this.planCode);
				if (apply) {
					applyRange(range.getSecondary(), secondaryAnswer);
				}
				secondaryAnswer.setUseSlider2(inverted);

				secondaryAnswer.setMarkingSize(comment);
				// The dual markers tell the two stored answers apart as first and second scale.
				secondaryAnswer.setDualMarker(ItemOrder.SECOND);
				primaryAnswer.setDualMarker(ItemOrder.FIRST);
			}
			next++;
		} else {
			if(isWritable()) {
				primaryAnswer.setDualMarker(null);
				// With no secondary scale left, a stored secondary Frage is deleted and planNumber
				// cleared, which also changes the default plan code.
				if (this.planNumber != null) {
					Frage secondaryAnswer2 = Frage.loadFromDB2(this.planNumber);
					secondaryAnswer2.delete();
					this.planNumber = null;
				}
			}
		}
		return next;
	}

	@Override
	protected void onCatalogChanged(Survey oldContext, Survey newContext) {
		super.onCatalogChanged(oldContext, newContext);
		// Registers the range in the new catalog, then refreshes the old catalog and reloads the
		// range combo box.
		setRangeIn(range, newContext);
		if (oldContext != null) {
			oldContext.refresh();
		}
		AnswerRangeComboBox.reload();
	}

	@Override
	public void refreshSurvey() {
		// An unattached question falls back to the current catalog; the context is read before
		// super.refreshSurvey runs.
		Survey context = this.getSurvey();
		if (context == null) {
			context = CatalogPerspective.getCurrentCatalog();
		}
		super.refreshSurvey();
		context.refresh();
		AnswerRangeComboBox.reload();
	}

	@Override
	public boolean isLinked() {
		return !locked;
	}

	@Override
	public QuestionType2 getType() {
		return QuestionType2.SCALED;
	}

	@Override
	public boolean isHidden() {
		return Initializer.isFeatureAllowed(Feature.RANKING);
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
		markChanged();
	}

	@Override
	public int getRowCount() {
		// Counts only the primary range's steps, while getValuesFor also appends the secondary
		// range's labels.
		return range.getSteps();
	}

	@Override
	public List<String> getValuesFor(Language lang) {
		List<String> ret = buildLabels(range.textsFor(lang), range.getSteps(), range.isScaleBased(),
				range.getStartLabel(lang), range.getEndLabel(lang), false);

		if (range.hasSecondary()) {
			DAnswerRange secondaryRange = range.getSecondary();
			ret.addAll(buildLabels(secondaryRange.textsFor(lang), secondaryRange.getSteps(),
					secondaryRange.isScaleBased(), secondaryRange.getStartLabel(lang),
					secondaryRange.getEndLabel(lang), false));
		}
		return ret;
	}

	public List<String> getLabelsForEdit() {
		Language lang = getLanguage();
		return buildLabels(range.textsFor(lang), range.getSteps(), range.isScaleBased(), range.getStartLabel(lang),
				range.getEndLabel(lang), true);
	}

	public List<String> getSecondaryLabelsForEdit() {
		if (range.hasSecondary()) {
			Language lang = getLanguage();
			DAnswerRange secondaryRange = range.getSecondary();
			return buildLabels(secondaryRange.textsFor(lang), secondaryRange.getSteps(),
					secondaryRange.isScaleBased(), secondaryRange.getStartLabel(lang), secondaryRange.getEndLabel(lang),
					true);
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Scale-based ranges give one stored text per step. Other ranges give the start label,
	 * numbered placeholders and the end label; for example, 5 steps give [start, (2), (3), (4),
	 * end]. When editing, a REFUSE text adds one final row.
	 */
	public static List<String> buildLabels(Map<ScaleAnswer, String> texts, int steps,
			boolean isScaleBased, String startLabel, String endLabel, boolean forEdit) {
		boolean hasExtraRow = forEdit && texts.get(ScaleAnswer.REFUSE) != null;
		List<String> ret = new ArrayList<>(steps + (hasExtraRow ? 1 : 0));
		if (isScaleBased) {
			for (int i = 0; i < steps; i++) {
				ScaleAnswer scaleAnswer = ScaleAnswer.fromScaleIndex(i);
				String i18nText = texts.get(scaleAnswer);
				ret.add(i18nText);
			}
		} else {
			ret.add(startLabel);
			for (int i = 2; i < steps; i++) {
				ret.add("(" + i + ")");
			}
			ret.add(endLabel);
		}
		if (hasExtraRow) {
			String i18nText = texts.get(ScaleAnswer.REFUSE);
			ret.add(i18nText);
		}
		return ret;
	}

	public String getLabel() {
		return getLabelFor(getLanguage());
	}

	public String getLabelFor(Language language) {
		return label.getText(language);
	}

	public void setLabel(String label) {
		setLabelFor(getLanguage(), label);
	}

	public void setLabelFor(Language language, String label) {
		this.label.setText(language, label);
		markChanged();
	}

	@Override
	public Question getScaledInfo() {
		return this;
	}

	@Override
	public boolean isScaled() {
		return true;
	}

	/**
	 * Sets the comment and marks the question as changed.
	 *
	 * @param comment
	 */
	public void setComment(@NotNull String comment) {
		setCommentAndRefresh(comment, true);
	}

	/**
	 * Sets the comment; marks the question as changed only if
	 * {@code isUserEdit} is set.
	 *
	 * @param comment
	 * @param isUserEdit
	 */
	public void setCommentAndRefresh(@NotNull String comment, boolean isUserEdit) {
		// An unchanged comment is ignored, so no change is marked for it.
		if (!this.comment.equals(comment)) {
			this.comment = comment;
			if (isUserEdit) {
				markChanged();
			}
		}
	}

	/**
	 * @return the comment
	 */
	@NotNull
	public String getComment() {
		return comment;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The stored secondary-scale Frage is deleted together with the question.
		if (planNumber != null) {
			Frage.loadFromDB2(planNumber).delete();
		}
	}

	public boolean hasSecondaryScale() {
		return range.hasSecondary();
	}

	public boolean isSecondary() {
		return primary != null;
	}

	public Question getPrimary() {
		return primary;
	}

	public void setPlanNumber(Integer planNumber) {
		this.planNumber = planNumber;
	}

	public Integer getPlanNumber() {
		return planNumber;
	}

	@Override
	public String getDescription(boolean withIndex) {
		String ret = super.getDescription(withIndex);
		if (this.planNumber != null) {
			// Appends the plan number after every db match; for example, db: 12 becomes db: 12 /
			// 34 for plan number 34.
			ret = ret.replaceAll("db: \\d+", "$0 / " + this.planNumber);
		}
		return ret;
	}

	/**
	 * Sets the code plan value; a blank or default value is stored as null.
	 *
	 * @param code
	 */
	public void setPlanCode(String code) {
		// Example: with planNumber 7 the default is fr_7, so setPlanCode with fr_7 plus
		// surrounding spaces stores null, and getEffectivePlanCode still returns fr_7. A change is
		// marked even when the value stays the same.
		if (Stuff.isBlank(code, true)
				|| Messages.equalsCollated(code.trim(), defaultPlanCode())) {
			this.planCode = null;
		} else {
			this.planCode = code;
		}
		markChanged();
	}

	public boolean hasNoPlanCode() {
		return this.planCode == null;
	}

	public String getPlanCode() {
		return this.planCode;
	}

	public String getEffectivePlanCode() {
		if (this.hasNoPlanCode()) {
			return this.defaultPlanCode();
		} else {
			return this.planCode;
		}
	}

	/**
	 * Without a planNumber, the default is a message text instead of a code.
	 */
	private String defaultPlanCode() {
		if (planNumber == null) {
			return Messages.getString("dquestion.nocodeplanvalueyet");
		}
		return "fr_" + planNumber;
	}

	@Override
	public boolean isEmptyIn(Language language) {
		// Also counts as empty when the label's translation is missing, as Text.isMissing decides.
		if (super.isEmptyIn(language)) {
			return true;
		}
		return label.isMissing(language);
	}

	@Override
	public boolean isComplete() {
		return range != null && !Stuff.isBlank(getQuestionText(), true);
	}

	@Override
	public String getTypeName() {
		return "sc";
	}

}
