/*
 * Returns the responseCounts loader of the Course that Course.idCache finds for the id, or null.
 */
package SourceFile;

class ResponseCountsAccessor extends
		EntityProvider<Course, LoadableEntity<Course, StatsRows>> {
	@Override
	public LoadableEntity<Course, StatsRows> get(
			Integer integer) {
		Course va = Course.idCache.find(integer);
		return va == null ? null : va.responseCounts;
	}
}
