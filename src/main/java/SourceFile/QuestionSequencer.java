/*
 * Merges the page break positions of every PageBreakScope of one stored block into the element
 * sequence being built. The constructor keeps per scope the sorted position map, an iterator and
 * its current position, plus the smallest pending position overall. advance is called before each
 * child with the running position and inserts the page break due there, and flush appends what
 * remains after the last child. QUESTIONNAIRE breaks stored for the canonical language are
 * remapped to the block's default language.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;

/**
 * Hilfsklasse, um Seitenumbrüche an der richtigen Stelle auf das Blatt (im
 * Fragenbaum) einzufügen.
 */
class QuestionSequencer {
	/**
	 * Per scope: the position iterator, its current key (null once exhausted) and the
	 * position-to-languages map.
	 */
	HashMap<PageBreakScope, Iterator<Integer>> iterators = new HashMap<>();

	HashMap<PageBreakScope, Integer> current = new HashMap<>();

	HashMap<PageBreakScope, SortedMap<Integer, Set<Language>>> sorted = new HashMap<>();

	/**
	 * Smallest current position over all scopes, null when every scope is exhausted.
	 */
	Integer nextPosition;

	QuestionSequencer(QuestionBlock3 qb) {
		for (PageBreakScope swk : PageBreakScope.values()) {
			SortedMap<Integer, Set<Language>> inner = qb.getMapForKind(swk);
			sorted.put(swk, inner);
			Iterator<Integer> iterator = inner.keySet()
				.iterator();
			iterators.put(swk, iterator);
			Integer next = nextKey(iterator);
			current.put(swk, next);
			if (nextPosition == null) {
				nextPosition = next;
			} else if (next != null) {
				nextPosition = Math.min(nextPosition.intValue(), next.intValue());
			}
		}
	}

	/**
	 * Returns the position after the inserted breaks; after each insertion the minimum over all
	 * scopes is recomputed. Example: breaks at 3 and 7 with index 3 insert one break and return 4,
	 * leaving 7 pending.
	 */
	int advance(QuestionBlock<?> ctx, int index) {
		while (nextPosition != null && index == nextPosition.intValue()) {
			for (PageBreakScope type : PageBreakScope.values()) {
				Integer position = current.get(type);
				if (position != null && position.intValue() == index) {
					Iterator<Integer> iterator = iterators.get(type);
					Set<Language> languages = sorted.get(type)
						.get(position);
					if (type == PageBreakScope.QUESTIONNAIRE && languages.remove(Language.CANONICAL_LANGUAGE)) {
						languages.add(ctx.getDefaultLanguage());
					}
					ctx.addElement(new PageBreakItem(type, languages));
					index++;
					current.put(type, nextKey(iterator));
					nextPosition = null;
					for (PageBreakScope type2 : PageBreakScope.values()) {
						Integer position2 = current.get(type2);
						if (nextPosition == null) {
							nextPosition = position2;
						} else if (position2 != null) {
							nextPosition = Math.min(nextPosition.intValue(), position2.intValue());
						}
					}
					break;
				}
			}
		}
		return index;
	}

	private static Integer nextKey(Iterator<Integer> iterator) {
		if (!iterator.hasNext()) {
			return null;
		}
		return iterator.next();
	}

	/**
	 * Called once after the last child; also updates the block's default language for remapped
	 * QUESTIONNAIRE breaks.
	 */
	void flush(QuestionBlock<?> ctx) {
		for (PageBreakScope type : PageBreakScope.values()) {
			Integer position = current.get(type);
			if (position != null) {
				Iterator<Integer> iterator = iterators.get(type);
				for (; position != null; position = nextKey(iterator)) {
					Set<Language> languages = sorted.get(type)
						.get(position);
					if (type == PageBreakScope.QUESTIONNAIRE && languages.remove(Language.CANONICAL_LANGUAGE)) {
						languages.add(ctx.getDefaultLanguage());
						ctx.updateLanguage(ctx.getDefaultLanguage(), false);
					}
					ctx.addElement(new PageBreakItem(type, languages));
				}
				current.put(type, null);
			}
		}
	}
}
