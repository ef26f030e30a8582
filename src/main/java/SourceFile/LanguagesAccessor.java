/*
 * Returns the languages loader of the Course that Course.idCache finds for the key, or null.
 */
package SourceFile;

class LanguagesAccessor extends
		EntityProvider<Course, LoadableEntity<Course, LanguageRowCollector>> {
	@Override
	public LoadableEntity<Course, LanguageRowCollector> get(Integer key) {
		Course va = Course.idCache.find(key);
		return va == null ? null : va.languages;
	}
}
