/*
 * Abstract base for rules that select questions for an output and shape how they print. Subclasses
 * decide visibility and which page-break scope they accept. The base supplies default range
 * building and comparison, value formatting, in-place reordering of a block's children, and
 * page-break and distance lookups taken straight from the question block. Four shared instances
 * serve the common cases.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;

import org.jetbrains.annotations.Nullable;

/**
 * Rule deciding which questions are included in an output and how their answer ranges are built.
 */
public abstract class QuestionRule {

	/**
	 * DEFAULT_RULE and ALT_RULE differ only in the match flag: the first hides tutor questions,
	 * the second hides all others. Both show sub-headings, hide explanations, report disabled and
	 * carry a null sub-rule array.
	 */
	public final static QuestionRule DEFAULT_RULE = new ProfileResultRule(true, false, true, false, null, null);
	public final static QuestionRule ALT_RULE = new ProfileResultRule(false, false, true, false, null, null);
	public final static QuestionRule NONE_RULE = new DozentRule(false);
	public final static QuestionRule EMPTY_RULE = new EmptyRule();

	public abstract boolean isVisible(Frage item, Person backgroundTemplate);

	/**
	 * @return null for unconstrained, else only questions offered in this channel
	 */
	@Nullable
	protected QuestionnaireChannel getMode() {
		return null;
	}

	public abstract boolean isFirstOnly();

	public abstract boolean isSingleton();

	public abstract boolean isFinal();

	public abstract boolean isPrintable();

	public abstract boolean isEnabled();

	public abstract boolean isHidden();

	public abstract boolean acceptsType(PageBreakScope type);

	public boolean isDefault() {
		return true;
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isUnlimited() {
		return false;
	}

	@Deprecated
	public ArrayList<Frage> getQuestions(FragenkatalogQuestionCatalog survey) {
		// Copies every question in catalog order; isVisible is not applied.
		ArrayList<Frage> result = new ArrayList<Frage>(survey.getQuestionCount());

		for (int i = 0; i < survey.getQuestionCount(); i++) {
			result.add(survey.getQuestionAt(i));
		}
		return result;
	}

	public AnswerRange2 buildScale(Frage frage, Language language) {
		// Tests run in order: a scaled question returns its own range unchanged, then a
		// battery-layout block is used only if isCompatible accepts it, then an editable choice
		// question spans its first and last values. Because isCompatible is false here, battery
		// questions get null unless a subclass overrides it.
		if (frage == null || !hasScale(frage)) {
			return null;
		} else {
			AnswerRange2 scale;
			if (frage.isScaled()) {
				scale = frage.getScale().getAnswerRange();
			} else if (frage.getQuestionBlock().hasBatteryLayout()) {
				if (isCompatible(frage.getQuestionBlock())) {
					scale = frage.buildBatteryRange(language);
				} else {
					return null;
				}
			} else if (frage.isMcChoice() && frage.isEditableAnswer()) {
				List<String> valueList = frage.getValues(language);

				String mcMin = valueList.get(0);
				String mcMax = valueList.get(valueList.size() - 1);
				int position = valueList.size();

				AnswerRangeOptimum optimum;
				// LEFT when the first value's index is below the last one's, otherwise RIGHT,
				// equal indexes included.
				if (frage.getAnswerIndex(valueList.get(0)) < frage.getAnswerIndex(valueList.get(valueList.size() - 1))) {
					optimum = AnswerRangeOptimum.LEFT;
				} else {
					optimum = AnswerRangeOptimum.RIGHT;
				}

				scale = new AnswerRange2(0, AnswerRangeType.MCHOICE, language, mcMin, mcMax, null, position, 0, 0, optimum, new HashMap<>());
			} else {
				throw new IllegalStateException("programming error, frage has no range: " + frage);
			}

			return scale;
		}
	}

	public boolean hasScale(Frage frage) {
		// True for any question with a scale object, or a multiple-choice question inside a
		// battery-layout block.
		return frage.getScale() != null || (frage.isMcChoice() && frage.getQuestionBlock().hasBatteryLayout());
	}

	/**
	 * Compare two ranges over all available texts.
	 */
	public boolean sameScale(AnswerRange2 first, AnswerRange2 second, Language language) {
		if (first == null) {
			return second == null;
		} else if (second == null) {
			return false;
		}

		// Checks run cheapest-first: type, refuse width only when both ranges have refuse text,
		// title, refuse label, then the end labels or the per-position texts.
		if (first.getType() != second.getType()) {
			return false;
		}

		if (first.hasRefuseText() && second.hasRefuseText()
				&& first.getPaperRefuseWidth() != second.getPaperRefuseWidth()) {
			return false;
		}

		if (!Messages.equalsCollated(first.getTitle(language), second.getTitle(language))) {
			return false;
		}

		Map<ScaleAnswer, String> map = first.getAltTexts(language);
		if (map == null) {
			map = Collections.emptyMap();
		}

		Map<ScaleAnswer, String> map2 = second.getAltTexts(language);
		if (map2 == null) {
			map2 = Collections.emptyMap();
		}

		if (!Messages.equalsCollated(map.get(ScaleAnswer.REFUSE), map2.get(ScaleAnswer.REFUSE))) {
			return false;
		}

		if (first.getMin(language) != null) {
			return Messages.equalsCollated(first.getMin(language), second.getMin(language))
					&& Messages.equalsCollated(first.getMax(language), second.getMax(language));
		} else {
			// Position counts are compared only when labels come from per-position texts; ranges
			// with min/max labels match on those labels alone.
			if (first.getPosition() != second.getPosition()) {
				return false;
			}

			for (int i = 0; i < first.getPosition(); i++) {
				ScaleAnswer scaleOption = ScaleAnswer.fromScaleIndex(i);
				if (!Messages.equalsCollated(map.get(scaleOption), map2.get(scaleOption))) {
					return false;
				}
			}

			return true;
		}
	}

	protected String formatValue(Frage frage, String canonicalMin) {
		// A weight of exactly 1 prints the raw index, e.g. "3"; otherwise the index is divided as
		// a double, e.g. index 3 at weight 2 gives "1.5".
		double temp = frage.getWeightMult();
		Integer valueIndex = frage.getAnswerIndex(canonicalMin);
		if (temp == 1) {
			return String.valueOf(valueIndex);
		} else {
			return String.valueOf(valueIndex / temp);
		}
	}

	public PageBreakMode2 getStepMode() {
		return PageBreakMode2.NO_STEPS;
	}

	public Person getFilter() {
		return null;
	}

	/**
	 * Entry point to modify the question order.
	 */
	public void applyOrder(QuestionBlock3 me, List<QuestionBlockChild> base, Integer seed) {
		// Shuffles only when the rule is hidden and the block randomized. The special-question
		// move runs after the shuffle, so those questions still end up first.
		if (isHidden() && me.isRandomized()) {
			shuffleKeepingHeadings(base, seed);
		}

		if (Initializer.isKlops() && (me.isVignette() || me.isExamPart())) {
			ReorderingFilter.moveSpecialQuestionsFirst(base);
		}
	}

	/**
	 * Rebuilds the list in place, so it must be modifiable. Sub-headings come first, then
	 * explanations, each kept in their original order, and then the shuffled rest; items without a
	 * question count as open questions. A non-null seed makes the order repeatable for the same
	 * input.
	 */
	private static void shuffleKeepingHeadings(List<QuestionBlockChild> base, Integer seed) {
		List<QuestionBlockChild> openQuestions = new ArrayList<>();
		List<QuestionBlockChild> subHeadings = new ArrayList<>();
		List<QuestionBlockChild> explanations = new ArrayList<>();

		for (QuestionBlockChild item : base) {
			Frage frage = item.getQuestion();

			if (frage != null) {
				if (frage.getType() == QuestionType3.SUB_HEADING) {
					subHeadings.add(item);
					continue;
				} else if (frage.getType() == QuestionType3.EXPLANATION) {
					explanations.add(item);
					continue;
				}
			}

			openQuestions.add(item);
		}

		final Random random;
		if (seed != null) {
			random = new Random(seed);
		} else {
			random = new Random();
		}

		Collections.shuffle(openQuestions, random);

		base.clear();
		base.addAll(subHeadings);
		base.addAll(explanations);
		base.addAll(openQuestions);
	}

	public boolean isSeparate() {
		return false;
	}

	/**
	 * Indicate where to print.
	 *
	 * @return
	 */
	public QuestionPlacement getPlacement() {
		return QuestionPlacement.SEPARATE_QUESTIONS;
	}

	public boolean acceptsSurvey(FragenkatalogQuestionCatalog q) {
		return true;
	}

	public boolean isAvailable() {
		return false;
	}

	public boolean isValid() {
		return true;
	}

	public SortedMap<Integer, Set<Language>> getLevels(QuestionBlock3 me, PageBreakScope name) {
		return me.getPageBreaks(name);
	}

	public HashMap<Integer, Integer> getCountMap(QuestionBlock3 me) {
		return me.getPaperDistances();
	}

	/**
	 * False here, so the base buildScale gives battery questions no range.
	 */
	public boolean isCompatible(QuestionBlock3 row) {
		return false;
	}

	public boolean isStrict() {
		return false;
	}

	/**
	 * In locked mode a block keeps its page: no page break is inserted while the block stays the
	 * same. Only rules that override this lock.
	 */
	public boolean isLocked() {
		return false;
	}

}
