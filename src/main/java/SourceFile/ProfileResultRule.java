/*
 * Question rule for profile-result output that picks the questions to show and builds the labelled
 * answer ranges printed beside them. isVisible lets any non-null sub-rule veto a question, then
 * requires the result filters to match, then decides by question kind. buildScale derives a range
 * from either a scaled question or an editable multiple-choice question, tagging the end labels
 * with their numeric values. sameScale compares ranges by position count and labels only. The rule
 * accepts only the PROFILE_RESULT scope and catalogs whose target group is DOZENT.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * zeigt die Ergebnisse zu allem an was einen Mittelwert gehabt haette.
 *
 *
 */
public class ProfileResultRule extends QuestionRule {

	/**
	 * Questions whose isTutor value equals this flag are hidden; together with ignoreFilter it
	 * also clears the person filter.
	 */
	private boolean matchFlag;

	/**
	 * Returned as-is by isEnabled.
	 */
	private boolean allowDirect;
	/**
	 * Visibility of sub-headings, except the first sub-heading of a block repeated per DOZENT,
	 * which always shows.
	 */
	private boolean allowUnit;
	/**
	 * Visibility of explanation texts.
	 */
	private boolean allowVariable;
	private Person filter;
	private boolean ignoreFilter;

	/**
	 * May be null, and may contain null entries; both cases are skipped.
	 */
	private QuestionRule[] subRules;

	private Course groupFilter;

	/**
	 * Checked together with groupFilter by ResultFilters.matchesForQuestion for every question.
	 */
	private List<ResultFilter> filterList;

	/**
	 * Leaves ignoreFilter false and sets no group filter or filter list. A lone null passed as the
	 * last argument arrives as a null subRules array.
	 */
	public ProfileResultRule(boolean matchFlag, boolean allowDirect, boolean allowUnit, boolean allowVariable, Person filter, QuestionRule... subRules) {
		this(matchFlag, allowDirect, allowUnit, allowVariable, filter, false, subRules, null, null);
	}

	public ProfileResultRule(boolean matchFlag, boolean allowDirect, boolean allowUnit, boolean allowVariable, Person filter, boolean ignoreFilter, QuestionRule[] subRules, Course groupFilter, List<ResultFilter> filterList) {
		this.matchFlag = matchFlag;
		this.allowDirect = allowDirect;
		this.allowUnit = allowUnit;
		this.allowVariable = allowVariable;
		this.filter = filter;
		this.ignoreFilter = ignoreFilter;
		this.subRules = subRules;
		this.groupFilter = groupFilter;
		this.filterList = filterList;
	}

	@Override
	public boolean acceptsType(PageBreakScope type) {
		return type == PageBreakScope.PROFILE_RESULT;
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public boolean isVisible(Frage item, Person p) {
		if (subRules != null) {
			for (QuestionRule subRule : subRules) {
				if (subRule == null) {
					continue;
				}
				if (!subRule.isVisible(item, p)) {
					return false;
				}
			}
		}

		if (!ResultFilters.matchesForQuestion(filterList, groupFilter, p, item)) {
			return false;
		}

		// Order matters: the tutor check wins over every kind test. With matchFlag true, as in
		// DEFAULT_RULE, tutor questions are hidden; with false, as in ALT_RULE, only tutor
		// questions can pass. Among the rest, editable single-select choice questions always show.
		if (item.isTutor() == matchFlag) {
			return false;
		} else if (item.isMcChoice() && !item.hasMultiSelect() && item.isEditableAnswer()) {
			return true;
		} else if (item.isSubHeading()) {
			// A sub-heading with order 1 in a block repeated per DOZENT is shown even when
			// allowUnit is false.
			if (item.getOrder() == 1) {
				if (item.getQuestionBlock().getRepeatScope() == RepeatScope.DOZENT) {
					return true;
				}
			}

			return allowUnit;
		} else if (item.isExplanation()) {
			return allowVariable;
		} else {
			// Questions of any other kind are shown only when they are scaled.
			if (!item.isScaled()) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public boolean isFirstOnly() {
		return false;
	}

	@Override
	public boolean isPrintable() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return allowDirect;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public boolean hasScale(Frage frage) {
		// Multiple-choice questions count here only when their answer is editable; whether they
		// allow multi-select is not checked.
		return frage.isScaled() || (frage.isMcChoice() && frage.isEditableAnswer());
	}

	@Override
	public boolean sameScale(AnswerRange2 scale, AnswerRange2 scale2, Language language) {
		// Unlike the base comparison, type, title and refuse text are ignored; a mismatch in
		// position count alone rejects the pair.
		if (scale == null) {
			return scale2 == null;
		} else if (scale2 == null) {
			return false;
		}

		if (scale.getPosition() != scale2.getPosition()) {
			return false;
		}

		if (scale.getMin(language) != null) {
			return Messages.equalsCollated(scale.getMin(language), scale2.getMin(language))
					&& Messages.equalsCollated(scale.getMax(language), scale2.getMax(language));
		} else {
			// Ranges without min/max labels are compared by their per-position texts over the
			// first getPosition indexes, with a missing map treated as empty.
			Map<ScaleAnswer, String> map = scale.getAltTexts(language);
			if (map == null) {
				map = Collections.emptyMap();
			}

			Map<ScaleAnswer, String> map2 = scale2.getAltTexts(language);
			if (map2 == null) {
				map2 = Collections.emptyMap();
			}

			for (int i = 0; i < scale.getPosition(); i++) {
				ScaleAnswer scaleOption = ScaleAnswer.fromScaleIndex(i);
				if (!Messages.equalsCollated(map.get(scaleOption), map2.get(scaleOption))) {
					return false;
				}
			}

			return true;
		}
	}

	@Override
	public Person getFilter() {
		// The person filter is dropped only when both matchFlag and ignoreFilter are set.
		if (matchFlag && ignoreFilter) {
			return null;
		} else {
			return filter;
		}
	}

	@Override
	public AnswerRange2 buildScale(Frage frage, Language language) {
		// Returns null for a null question or one hasScale rejects; a scaled question takes the
		// first branch even if it is also multiple choice.
		if (frage == null || !hasScale(frage)) {
			return null;
		} else {
			AnswerRange2 scale;
			if (frage.isScaled()) {
				AnswerRange2 baseScale = frage.getScale().getAnswerRange();

				String scaleMin;
				String scaleMax;
				// Example: min "poor", max "good" and 5 positions become "(1) poor" and "good
				// (5)"; ranges without min/max labels keep null ends.
				if (baseScale.getMin(language) != null) {
					scaleMin = "(1) " + baseScale.getMin(language);
					scaleMax = baseScale.getMax(language) + " (" + baseScale.getPosition() + ")";
				} else {
					scaleMin = null;
					scaleMax = null;
				}

				Map<ScaleAnswer, String> altTextMap = frage.getScale().getAnswerTexts(language);
				Map<ScaleAnswer, String> prunedTextMap = new HashMap<>();
				if (altTextMap != null) {
					// Copies only the non-null texts, so the labels added below cannot turn a
					// missing text into "null".
					for (ScaleAnswer s : ScaleAnswer.values()) {
						String text = altTextMap.get(s);
						if (text != null) {
							prunedTextMap.put(s, text);
						}
					}
				}
				ScaleAnswer first = ScaleAnswer.fromScaleIndex(0);
				if (prunedTextMap.containsKey(first)) {
					prunedTextMap.put(first, "(1) " + prunedTextMap.get(first));
				}
				// The last position's text gets the count appended, e.g. with 5 positions the text
				// at index 4 becomes "very good (5)".
				ScaleAnswer last = ScaleAnswer.fromScaleIndex(baseScale.getPosition() - 1);
				if (prunedTextMap.containsKey(last)) {
					prunedTextMap.put(last, prunedTextMap.get(last) + " (" + baseScale.getPosition() + ")");
				}

				final AnswerRangeType type;
				if (frage.hasPolarityProfile()) {
					type = AnswerRangeType.POLARITY;
				} else {
					type = AnswerRangeType.SCALED;
				}

				// Like the catalog modules, the derived range is keyed by its catalog's id.
				Integer catalogId = frage.getForm().getId();
				scale = new AnswerRange2(catalogId, type, language, scaleMin, scaleMax, baseScale.getTitle(language), baseScale.getPosition(), baseScale.getPaperRefuseWidth(), baseScale.getPaperRefuseWidth(), baseScale.getOptimum(), prunedTextMap);
			} else if (frage.isMcChoice() && frage.isEditableAnswer()) {
				// The list must be non-empty, since get(0) is read unguarded. Indexes are looked
				// up from the canonical-language values, so they do not depend on the display
				// language.
				List<String> valueList = frage.getValues(language);
				List<String> canonicalValuesList = frage.getValues(Language.CANONICAL_LANGUAGE);

				String mcMin = valueList.get(0);
				String canonicalMin = canonicalValuesList.get(0);
				String mcMax = valueList.get(valueList.size() - 1);
				String canonicalMax = canonicalValuesList.get(canonicalValuesList.size() - 1);
				int position = valueList.size();

				Integer minValue = frage.getAnswerIndex(canonicalMin);
				Integer maxValue = frage.getAnswerIndex(canonicalMax);

				String modifiedMin;
				String modifiedMax;
				// Both end values must have an answer index, or unboxing throws. With equal
				// indexes the labels fall back to position numbers; otherwise they show
				// formatValue, e.g. indexes 1 and 5 at weight 1 give "yes (1)" and "no (5)".
				if (minValue.intValue() == maxValue.intValue()) {
					modifiedMin = "(1) " + mcMin;
					modifiedMax = mcMax + " (" + position + ")";
				} else {
					modifiedMin = mcMin + " (" + formatValue(frage, canonicalMin) + ")";
					modifiedMax = mcMax + " (" + formatValue(frage, canonicalMax) + ")";
				}

				AnswerRangeOptimum optimum;

				// Weight optimum 1 with ascending indexes gives RIGHT and with descending gives
				// LEFT; any other optimum value swaps these. Equal indexes give MIDDLE.
				int order = frage.getWeightOptimum();
				if (minValue < maxValue) {
					if (order == 1) {
						optimum = AnswerRangeOptimum.RIGHT;
					} else {
						optimum = AnswerRangeOptimum.LEFT;
					}
				} else if (minValue > maxValue) {
					if (order == 1) {
						optimum = AnswerRangeOptimum.LEFT;
					} else {
						optimum = AnswerRangeOptimum.RIGHT;
					}
				} else {
					optimum = AnswerRangeOptimum.MIDDLE;
				}

				// The choice range carries catalog id 0, no title, zero refuse widths and no
				// per-position texts.
				scale = new AnswerRange2(0, AnswerRangeType.MCHOICE, language, modifiedMin, modifiedMax, null, position, 0, 0, optimum, new HashMap<ScaleAnswer, String>());
			} else {
				throw new IllegalStateException("programming error, frage has no range: " + frage);
			}

			return scale;
		}
	}

	@Override
	public boolean acceptsSurvey(FragenkatalogQuestionCatalog q) {
		return q.getTargetGroup() == TargetGroup.DOZENT;
	}

}
