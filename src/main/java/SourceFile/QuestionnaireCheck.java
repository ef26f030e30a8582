/*
 * Finds out whether any course of the given CourseType has a questionnaire. It joins vatyp,
 * veranstaltung and questionnare and lets the dialect's limitOne cap the result at one row.
 * Nothing is written: saveData reports false and deleteRows does nothing.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;

class QuestionnaireCheck extends
		LoadableEntity<CourseType, Object> {

	private boolean hasQuestionnaire;

	public QuestionnaireCheck(final CourseType vatyp) {
		super(vatyp);
	}

	@Override
	protected boolean saveData() {
		return false;
	}

	@Override
	protected boolean loadData(Object param) {
		// Reset first, so a failed query leaves false rather than a stale true.
		this.hasQuestionnaire = false;

		SqlDialect dialect = Initializer.getDbmsSettings();
		String sql = dialect
				.limitOne("SELECT questionnare.id " +
						" FROM vatyp, veranstaltung, questionnare " +
						" WHERE vatyp.id=? " +
						" AND veranstaltung.typ=vatyp.id " +
						" AND veranstaltung.id=questionnare.veranstaltungid");

		try (AbstractQuery query = loaderCache.createQuery(sql)) {
			query.setIntParam(1, entity.getId());
			ResultSetWrapper rs = query.executeQuery();
			if (query.hasError())
				return false;
			// One row is enough, so the flag is simply whether next() finds a row.
			this.hasQuestionnaire = rs.next();
			return true;
		}
	}

	@Override
	protected void deleteRows(Connection connection) {

	}

}
