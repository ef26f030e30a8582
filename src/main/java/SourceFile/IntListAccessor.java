/*
 * Returns the cache loader, which holds an integer list, of the Course that Course.idCache finds
 * for the key, or null.
 */
package SourceFile;

import java.util.List;

class IntListAccessor extends
		EntityProvider<Course, LoadableEntity<Course, List<Integer>>> {
	@Override
	public LoadableEntity<Course, List<Integer>> get(Integer key) {
		Course va = Course.idCache.find(key);
		return va == null ? null : va.cache;
	}
}
