/*
 * Keeps one list of strings per Language, where item i of each other language's list translates
 * item i of the main language's list. All methods share the lists map and the main language.
 * setItems compares a new main list with the old one and reorders, shrinks or pads the other lists
 * so their indexes stay matched. getItemsByLanguage resizes them to the main list's length for
 * export.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemList {
// Instance attributes
	HashMap<Language, List<String>> lists;
	Language language;

// Constructors
	public ItemList(Language language, List<String> list) {
		this.language = language;
		lists = new HashMap<>();
		lists.put(language, list);
	}

	/**
	 * Uses the given map itself as state, so later changes through either reference are shared.
	 */
	public ItemList(Language language, HashMap<Language, List<String>> lists) {
		this.language = language;
		this.lists = lists;
	}

	/**
	 * Moves the main list to the new key; any list already stored under newLanguage is replaced by
	 * it.
	 */
	public void renameLanguage(Language newLanguage) {
		List<String> oldList = lists.get(language);
		lists.remove(language);
		lists.put(newLanguage, oldList);
		this.language = newLanguage;
	}

	/** Same as {@link #renameLanguage(Language)}. */
	public void refreshLanguage(Language newLanguage) {
		renameLanguage(newLanguage);
	}

// Getters, setters
	public void addItem(String item) {
		lists.get(language).add(item);
	}

	public String getItem(Language lang, int i) {
		List<String> list = lists.get(lang);
		if ((list == null) || (list.size() <= i)) {
			return "";
		}
		return list.get(i);
	}

	/**
	 * Each language gets a fresh ArrayList with the same strings, so adding or removing items on
	 * the copy leaves this instance's lists alone; a null list becomes an empty one.
	 */
	public ItemList copy() {
// Items are copied via shallow copy
		HashMap<Language, List<String>> nlists = new HashMap<>(lists.size());
		for (Map.Entry<Language, List<String>> entry : lists.entrySet()) {
			List<String> olist = entry.getValue();
			List<String> nlist = new ArrayList<>();
			if (olist != null) {
				nlist.addAll(olist);
			}
			nlists.put(entry.getKey(), nlist);
		}
		return new ItemList(language, nlists);
	}

	public List<String> getItems() {
		return getItemsFor(language);
	}

	/**
	 * A missing language gets a new empty list that is also stored, so this call can add a key
	 * that equals and getItemsByLanguage then see.
	 */
	public List<String> getItemsFor(Language lang) {
		List<String> ret = lists.get(lang);
		if (ret == null) {
			ret = new ArrayList<>();
			lists.put(lang, ret);
		}
		return ret;
	}

// All methods
	public void setItems(List<String> newItems) {
		// Adjusts the other languages' lists to the new main list: a pure reorder permutes them, a
		// subset drops the removed indexes, a superset inserts blanks, and any other change leaves
		// them as they are. The given list itself becomes the main list at the end.
		List<String> oldItems = getItems();
		if ((oldItems.size() >= newItems.size()) && oldItems.containsAll(newItems)) {
			// Same size and same content means a reorder. Example: old [a,b,c] and new [c,a,b]
			// give places [2,0,1], so another list [A,B,C] becomes [C,A,B].
			if (oldItems.size() == newItems.size()) {
				int[] places = new int[newItems.size()];
				for (int i = 0, size = oldItems.size(); i < size; i++) {
					String s = oldItems.get(i);
					places[newItems.indexOf(s)] = i;
				}
				reorder(places);
			} else {
				List<String> kickit = new ArrayList<>(oldItems);
				kickit.removeAll(newItems);

				int[] places = new int[kickit.size()];
				int place = 0;
				// Scanning backwards fills places in descending order, so removing one index never
				// shifts an index still to be removed. Example: old [a,b,c,d] and new [a,c] give
				// places [3,1], turning [A,B,C,D] into [A,C].
				for (int i = oldItems.size() - 1; i >= 0; i--) {
					String s = oldItems.get(i);
					if (kickit.contains(s)) {
						places[place++] = i;
						// The kick-itting follows
					}
				}
				for (Map.Entry<Language, List<String>> e : lists.entrySet()) {
					if (e.getKey().equals(language)) {
						continue;
					}
					List<String> olist = e.getValue();
					for (int place2 : places) {
						if (olist.size() > place2) {
							olist.remove(place2);
						}
					}
				}
			}
		} else if ((oldItems.size() < newItems.size()) && newItems.containsAll(oldItems)) {
			List<Integer> places = new ArrayList<>();
			int place = 0;
			int i = 0;
			// Records, for each new item, the old index it is inserted before. Example: old [a,c]
			// and new [a,b,c,d] record [1]; the trailing d is not recorded because the loop stops
			// once the old items run out.
			while ((i < oldItems.size()) && ((i + place) < newItems.size())) {
				if (Messages.equalsCollated(oldItems.get(i), newItems.get(i + place))) {
					i++;
					continue;
				}
				// Insert before the next item ...
				places.add(i);
				place++;
			}
			// Inserting from the highest index down keeps the earlier recorded indexes valid.
			Collections.reverse(places);
			for (Map.Entry<Language, List<String>> e : lists.entrySet()) {
				if (e.getKey().equals(language)) {
					continue;
				}
				for (Integer insertAt : places) {
					e.getValue().add(insertAt, "");
				}
			}
		}
		lists.put(language, newItems);
	}

	/**
	 * places[k] is the old index of the item that now sits at k. Shorter lists are first padded
	 * with blanks so every index can be read, then each is replaced by its permuted copy.
	 */
	private void reorder(int[] places) {
		for (Map.Entry<Language, List<String>> e : lists.entrySet()) {
			if (e.getKey().equals(language)) {
				continue;
			}
			List<String> olist = e.getValue();
			while (places.length > olist.size()) {
				olist.add("");
			}
			List<String> nlist = new ArrayList<>(places.length);
			for (int place : places) {
				nlist.add(olist.get(place));
			}
			e.setValue(nlist);
		}
	}

	public int size3() {
		return lists.get(language).size();
	}

	public int size() {
		return size3();
	}

	public int getItemCount() {
		return size3();
	}

	public void add(String item) {
		addItem(item);
	}

	public String get(Language lang, int i) {
		return getItem(lang, i);
	}

	public List<String> getValues() {
		return getItems();
	}

	public void setValues(List<String> newItems) {
		setItems(newItems);
	}

	public List<String> getIn(Language lang) {
		return getItemsFor(lang);
	}

	public void setIn(Language lang, List<String> items) {
		putItems(lang, items);
	}

	public Map<Language, List<String>> toLanguageMap(List<Language> languages, boolean withCanonical) {
		return getItemsByLanguage(languages, withCanonical);
	}

	/**
	 * Whether any item has a non-blank text in the given language.
	 */
	public boolean hasContentIn(Language lang) {
		List<String> list = lists.get(lang);
		if (list == null) {
			return false;
		}
		for (String item : list) {
			if (!Stuff.isBlank(item, true)) {
				return true;
			}
		}
		return false;
	}

	public void putItems(Language lang, List<String> items) {
		lists.put(lang, new ArrayList<>(items));
	}

	/**
	 * True when some non-blank main item at index i has no non-blank counterpart at i in
	 * targetLanguage. Example: main [x, blank, z] against [X] gives true, since index 2 lies past
	 * the target's end.
	 */
	public boolean hasMissingItems(Language targetLanguage) {
		List<String> source = lists.get(language);
		for (int i = 0, size = source.size(); i < size; i++) {
			if (!Stuff.isBlank(source.get(i), true)) {
				List<String> target = lists.get(targetLanguage);
				if (target == null) {
					return true;
				}
				if (target.size() < (i + 1)) {
					return true;
				}
				if (Stuff.isBlank(target.get(i), true)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The canonical entry is the main list itself, and other stored lists are resized in place, so
	 * the result shares lists with this object. Stored languages that were not requested are
	 * included too, and requested languages without a list get a fresh list of blanks.
	 */
	public Map<Language, List<String>> getItemsByLanguage(List<Language> languages, boolean withCanonical) {
		Set<Language> set = new HashSet<>(languages);
		List<String> speci = lists.get(language);
		Map<Language, List<String>> ret = new HashMap<>();
		if (withCanonical) {
			ret.put(Language.CANONICAL_LANGUAGE, speci);
		}

		int size = speci.size();

		for (Map.Entry<Language, List<String>> e : lists.entrySet()) {
			set.remove(e.getKey()); // Little hack to determine the languages
			// not represented
			if (e.getKey().equals(language)) {
				continue;
			}
			ret.put(e.getKey(), resize(e.getValue(), size));
		}

		// the rest is empty
		for (Language lang : set) {
			ret.put(lang, resize(new ArrayList<>(), size));
		}
		return ret;
	}

	/**
	 * Makes sure that list has exactly the given size, padding with "" or
	 * dropping items at the end.
	 *
	 * @param list
	 * @param size
	 * the wanted final size of list
	 *
	 * @return list with exactly the given size
	 */
	private static List<String> resize(List<String> list, int size) {
		while (list.size() < size) {
			list.add("");
		}
		while (list.size() > size) {
			list.remove(list.size() - 1);
		}
		return list;
	}

// Standard overrides
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		ItemList other = (ItemList) obj;
		if (!this.language.equals(other.language)) {
			return false;
		}
		if (!this.lists.equals(other.lists)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		hash = 31 * hash + this.lists.hashCode();
		hash = 31 * hash + this.language.hashCode();
		return hash;
	}
}
