/*
 * Returns the evaluationResults loader of the Course that Course.idCache finds for the key, or
 * null.
 */
package SourceFile;

class EvaluationResultsAccessor extends
		EntityProvider<Course, LoadableEntity<Course, QuestionnaireRows>> {
	@Override
	public LoadableEntity<Course, QuestionnaireRows> get(
			Integer key) {
		Course va = Course.idCache.find(key);
		return va == null ? null : va.evaluationResults;
	}
}
