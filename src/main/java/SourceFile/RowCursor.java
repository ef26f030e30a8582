package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

/**
 * QuestionItem2 iterator state storage utility.
 */
class RowCursor {

	/**
	 * One break-index iterator and current head per scope; a null head means that scope is used
	 * up.
	 */
	HashMap<PageBreakScope, Iterator<Integer>> iterators;
	HashMap<PageBreakScope, Integer> currentValues;

	HashMap<PageBreakScope, SortedMap<Integer, Set<Language>>> levelMaps;
	List<PageBreakScope> typeList;
	Integer minValue;

	Language language;

	RowCursor(QuestionBlock3 context, QuestionRule method, Language language) {
		this.language = language;
		this.iterators = new HashMap<>();
		// current break index per type
		this.currentValues = new HashMap<>();

		levelMaps = new HashMap<>();
		typeList = new ArrayList<>();

		// Every scope is tracked so indexes advance for all of them, but only scopes the rule
		// accepts emit breaks.
		for (PageBreakScope toExpandType : PageBreakScope.values()) {
			if (method.acceptsType(toExpandType)) {
				typeList.add(toExpandType);
			}

			/*
			 * Each type has its own iterator over its break indexes.
			 */
			SortedMap<Integer, Set<Language>> innerList = method.getLevels(context, toExpandType);
			levelMaps.put(toExpandType, innerList);

			Iterator<Integer> myIterator = innerList.keySet().iterator();
			iterators.put(toExpandType, myIterator);

			Integer nextVal = nextOrNull(myIterator);
			currentValues.put(toExpandType, nextVal);

			// minValue is the smallest head over all scopes, or null once all are used up.
			if (minValue == null) {
				// first value
				minValue = nextVal;
			} else if (nextVal != null) {
				minValue = Math.min(minValue, nextVal);
			}
		}
	}

	/*
	 * Adds manual page breaks for all break entries at the given index and returns the advanced index.
	 */
	int drain(ArrayList<AnswerGroup> parts, int indx) {
		// Repeats until the smallest pending break is past indx; each pass handles one scope and
		// then rescans.
		while (minValue != null && indx == minValue) {
			for (PageBreakScope toExpandType : PageBreakScope.values()) {
				Integer currentValue = currentValues.get(toExpandType);
				// iterator can be exhausted
				if (currentValue != null && currentValue == indx) {
					Iterator<Integer> innerIterator = iterators.get(toExpandType);

					Set<Language> contextList = levelMaps.get(toExpandType).get(currentValue);

					if (typeList.contains(toExpandType)) {
						// A break marked for the canonical language applies to every language.
						if (contextList.contains(Language.CANONICAL_LANGUAGE) || contextList.contains(language)) {
							QuestionnaireModel.getLastPage(parts).add(QuestionItem2.createManualPageBreak());
						}
					}

					// Each consumed entry moves the index on by one, so back-to-back breaks take
					// consecutive index values.
					indx++;
					// don't test wether there are multiple entries at the same position.
					currentValues.put(toExpandType, nextOrNull(innerIterator));

					minValue = null;

					for (PageBreakScope toExpandType2 : PageBreakScope.values()) {
						// finds the (new) smallest index.
						Integer myValue = currentValues.get(toExpandType2);
						if (minValue == null) {
							minValue = myValue;
						} else if (myValue != null) {
							minValue = Math.min(minValue, myValue);
						}
					}
					// check again
					break;
				}
			}
		}

		return indx;
	}

	private static Integer nextOrNull(Iterator<Integer> iterator) {
		if (!iterator.hasNext()) {
			return null;
		} else {
			return iterator.next();
		}
	}

}
