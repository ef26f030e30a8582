/*
 * Groups free texts first by code plan, then by the key n1+n2; for example, 3 and null give
 * "3+null".
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Map { Codeplan -> Map { "n1+n2" -> List(Freitexte) } }
class GroupedValueMap extends HashMap<Integer, Map<String, List<String>>> {
	GroupedValueMap(int capacity) {
		super(capacity);
	}

	/**
	 * Returns true only when the code plan was new. Both the key and the text are interned through
	 * the cache.
	 */
	boolean addValue(StringsCache cache, int codeplan, Integer n1, Integer n2, String value) {
		boolean newKey = false;
		Map<String, List<String>> map = get(codeplan);
		if (map == null) {
			map = new HashMap<>();
			put(codeplan, map);
			newKey = true;
		}
		String key = cache.internString(n1 + "+" + n2);
		map.computeIfAbsent(key, k -> new ArrayList<>())
				.add(cache.internString(value));
		return newKey;
	}
}
