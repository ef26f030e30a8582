/*
 * Builds an EvaluationSummary from the entity's getSurveys() whenever loadData runs. getSummary
 * calls load() before returning it. loadData and saveData always report success, and deleteRows
 * does nothing.
 */
package SourceFile;

import java.sql.Connection;

public class SummaryLoader<T extends DbEntity & SurveyProvider> extends
		LoadableEntity<T, Object> {
	private EvaluationSummary summary;

	SummaryLoader(final T fachbereich) {
		super(fachbereich);
	}

	@Override
	protected boolean loadData(Object param) {
		summary = new EvaluationSummary(entity.getSurveys());
		return true;
	}

	@Override
	protected void deleteRows(Connection connection) {

	}

	@Override
	protected boolean saveData() {
		return true;
	}

	public EvaluationSummary getSummary() {
		load();
		return summary;
	}
}
