/*
 * Returns the timestamps loader of the Course that Course.idCache finds for the key, or null.
 */
package SourceFile;

class TimestampsAccessor extends
		EntityProvider<Course, LoadableEntity<Course, StateSnapshot>> {
	@Override
	public LoadableEntity<Course, StateSnapshot> get(
			Integer key) {
		Course va = Course.idCache.find(key);
		return va == null ? null : va.timestamps;
	}
}
