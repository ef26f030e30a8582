/*
 * Deletes one Course in QuestionTask steps. hasNoReferences refuses when Course.getQueries finds
 * referencing rows. createDeleteStatements unlinks the course from its auth domains at once,
 * dropping any domain left empty. It then returns statements that detach the job log and delete
 * dependent rows before the veranstaltung row. cleanUp reads the catalog ids, evalid and typ
 * before calling owner.delete, and afterDelete uses them to refresh the evaluation, re-save the
 * course type and refresh each catalog.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class VeranstaltungDeleteOperation implements QuestionTask {
	final Course owner;
	/**
	 * Starts as an empty list so afterDelete has something to iterate; cleanUp replaces it with
	 * the collected catalog ids.
	 */
	private List<Integer> domainIds;
	private Integer evalId;
	private Integer typId;

	VeranstaltungDeleteOperation(final Course va) {
		this.owner = va;
		this.domainIds = new ArrayList<>();
	}

	@Override
	public boolean isUnsaved() {
		return (owner.getId() == null);
	}

	@Override
	public boolean hasNoReferences(Connection connection) {
		// Raw data, comments, image comments or questionnaires of the course block the delete.
		if (!owner.noReferencingRows(connection, Course.getQueries()))
			return false;

		return true;
	}

	@Override
	public PreparedStatement[] createDeleteStatements(Connection connection)
			throws SQLException {
		/* Authdomains */
		try (PreparedStatement stmt2 = connection
				.prepareStatement("SELECT authdomainid FROM va2domain WHERE veranstaltungid=?")) {
			// Unlinking and domain deletion run immediately on the connection, while the
			// statements below are only prepared and returned for the caller to execute.
			stmt2.setInt(1, owner.getId());

			try (ResultSet rs2 = stmt2.executeQuery()) {
				while (rs2.next()) {
					final int ad = rs2.getInt(1);
					AuthDomain.unlinkCourse(connection, ad, owner.getId());

					// Example: a domain still holding one evaluation and no course sums to 1 and
					// is kept.
					int evals = AuthDomain.loadEvalIds(connection,
							ad).size();
					int courses = AuthDomain.loadCourseIds(connection,
							ad).size();
					// the auth domain is empty, so delete it
					if ((evals + courses) == 0)
						AuthDomain.deleteDomain(connection, ad);
				}
			}
		}

		// The final entry removes the veranstaltung row itself, after the log reference is cleared
		// and the dependent rows are deleted.
		final String[] queries = {
				// log entry cannot refer to the entry to be deleted
				"UPDATE serverjoblog SET vaid=NULL WHERE vaid=?",
				"DELETE FROM wurdebenutzt WHERE veranstaltungid=?",
				"DELETE FROM personmaillog WHERE veranstaltungid=?",
				"DELETE FROM indikatorvalue WHERE veranstaltungid=?",
				"DELETE FROM participantsurveyparked WHERE surveyid=?",
				"DELETE FROM questionblockpermu WHERE veranstaltungid=?",
				"DELETE FROM answerpermu WHERE veranstaltungid=?",
				"DELETE FROM veranstaltung WHERE id=?" };
		PreparedStatement[] stmts = new PreparedStatement[queries.length];
		// Each statement binds the course id as its only parameter and is returned open.
		for (int i = 0; i < queries.length; i++) {
			stmts[i] = connection.prepareStatement(queries[i]);
			stmts[i].setInt(1, owner.getId());
		}
		return stmts;
	}

	/**
	 * Returns null when no veranstaltung row has this id.
	 */
	private Integer loadEvalId(Connection connection) throws SQLException {
		try (PreparedStatement stmt2 = connection
				.prepareStatement("SELECT evalid FROM veranstaltung WHERE id=?")) {
			stmt2.setInt(1, owner.getId());

			try (ResultSet rs2 = stmt2.executeQuery()) {
				if (rs2.next())
					return rs2.getInt(1);
			}
		}
		return null;
	}

	/**
	 * Returns null when no veranstaltung row has this id.
	 */
	private Integer loadTyp(Connection connection) throws SQLException {
		try (PreparedStatement stmt2 = connection
				.prepareStatement("SELECT typ FROM veranstaltung WHERE id=?")) {
			stmt2.setInt(1, owner.getId());

			try (ResultSet rs2 = stmt2.executeQuery()) {
				if (rs2.next())
					return rs2.getInt(1);
			}
		}
		return null;
	}

	/**
	 * Joins the catalogs linked through vatokatalog with the default catalogs of the course's
	 * type; a catalog found by both queries appears twice.
	 */
	private List<Integer> loadCatalogIds(Connection connection)
			throws SQLException {
		List<Integer> ret = new ArrayList<>();
		try (PreparedStatement stmt = connection
				.prepareStatement("SELECT fragenkatalog FROM vatokatalog WHERE veranstaltungid = ?")) {
			stmt.setInt(1, owner.getId());
			try (ResultSet rs1 = stmt.executeQuery()) {
				while (rs1.next())
					ret.add(rs1.getInt(1));
			}
		}

		try (PreparedStatement stmt2 = connection
				.prepareStatement("SELECT dc.fragenkatalog FROM defaultcatalog dc, veranstaltung v WHERE v.id = ? AND dc.vatyp=v.typ ")) {
			stmt2.setInt(1, owner.getId());
			try (ResultSet rs2 = stmt2.executeQuery()) {
				while (rs2.next())
					ret.add(rs2.getInt(1));
			}
		}

		return ret;
	}

	@Override
	public void cleanUp(Connection connection) throws SQLException {
		// typId receives the evalid and evalId the typ; afterDelete uses them in that crossed sense.
		// All values are read before owner.delete.
		domainIds = loadCatalogIds(connection);
		typId = loadEvalId(connection);
		evalId = loadTyp(connection);

		owner.delete(connection);
	}

	@Override
	public void afterDelete() {
		// The course is marked not found and closed before the related objects are reloaded.
		owner.onNotFound();
		owner.close();

		// The evaluation is touched only when it has a report section: its settings are cleared
		// and its state refreshed.
		if (typId != null) {
			Evaluation eval = Evaluation.loadFromDB2(typId);
			if (eval.getReportSection() != null) {
				eval.clearSettings();
				eval.refreshState();
			}
		}
		// The course type is saved again only when it has a pqs id.
		if (evalId != null) {
			CourseType eval = CourseType.loadFromDB2(evalId);
			if (eval.getPqsId() != null)
				eval.saveAll();
		}

		for (Integer id : domainIds) {
			FragenkatalogQuestionCatalog domain = FragenkatalogQuestionCatalog
					.loadFromDB2(id);
			domain.refresh();
		}
	}
}
