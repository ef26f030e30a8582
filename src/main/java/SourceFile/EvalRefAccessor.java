/*
 * Returns the extAttributes loader of the Course that Course.idCache finds for the key, else null.
 */
package SourceFile;

class EvalRefAccessor extends
		EntityProvider<Course, LoadableEntity<Course, TranslationRows>> {
	@Override
	public LoadableEntity<Course, TranslationRows> get(
			Integer key) {
		Course va = Course.idCache.find(key);
		return va == null ? null : va.extAttributes;
	}
}
