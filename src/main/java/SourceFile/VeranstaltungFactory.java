/*
 * Creates Course objects and the veranstaltung SQL that the RecordInserter base uses. createWithId
 * builds a closed Course that carries only an id, and get uses it to turn an Integer key into an
 * entity. createInsertStatement casts its key to ScanKey and binds its fields to the insert's 22
 * parameters; parameter 1, the id, is not bound here. getTableName returns veranstaltungseq.
 */
package SourceFile;

import java.sql.Types;
import java.util.Objects;

/**
 * Factory for Veranstaltungen.
 */
class VeranstaltungFactory extends RecordInserter {
	public Course createWithId(final Integer id) {
		Course vat = new Course();
		vat.data.id = id;
		vat.close();
		return vat;
	}

	@Override
	String getTableName() {
		return "veranstaltungseq";
	}

	AbstractQuery buildInsertStatement(ScanKey key) {
		// Truncation runs first, so the shortened comment is what lands in NAME; label goes to
		// kvvid.
		key.truncateComment();
		AbstractQuery query = Course.database
				.createQuery("INSERT INTO veranstaltung"
						+ " (id, NAME, kvvid, categoryid, resultpublic, evalid, dozentid, webboxid, typ, onlinerunstatus, participants,"
						+ " free1, free2, free3, free4, free5,"
						+ "free6, free7, free8, free9, free10,"
						+ " pqsid)" + " VALUES (" + "?,?,?,?,?,"
						+ "?,?,?,?,?," + "?,"
						+ "?,?,?,?,"
						+ "?," + "?,?,?,?,"
						+ "?,"
						+ "?" + ")");

		query.setString(2, key.comment);
		query.setString(3, key.label);
		// Mapping: target fills categoryid, enabled fills resultpublic with null counted as false,
		// event fills evalid and sourceRecord fills dozentid.
		query.setIntParam(4, key.target.getId());
		query.setBoolean(5,
				Objects.requireNonNullElse(key.enabled, false));

		query.setIntParam(6, key.event.getId());
		query.setIntParam(7, key.sourceRecord.getId());
		// webboxid takes the category id or NULL when there is no category.
		if (key.category == null)
			query.setNull(8, Types.INTEGER);
		else
			query.setIntParam(8, key.category.getId());
		// CourseType.NONE is stored as a NULL typ; key.location must not be null, since equals is
		// called on it.
		if (!key.location.equals(CourseType.NONE))
			query.setIntParam(9, key.location.getId());
		else
			query.setNull(9, Types.INTEGER);
		EvaluationState state = null;
		if (key.kind != null)
			state = key.kind.getState();
		// onlinerunstatus is NULL when kind or its state is missing; otherwise it is the state's
		// order number.
		if (state == null)
			query.setNull(10, Types.SMALLINT);
		else
			query.setIntParam(10, state.getOrder());
		query.setIntParam(11, key.pageNumber);

		// free1..free10
		for (int i = 1; i <= 10; i++) {
			final String s = key.getFreeValue(i);
			query.setString(11 + i, s);
		}

		// pqsid
		if (key.type == null)
			query.setNull(22, Types.INTEGER);
		else
			query.setIntParam(22, key.type.getId());
		return query;
	}

	@Override
	AbstractQuery createSelectStatement(Area2 parent) {
		// Selects the ids of courses whose evaluation belongs to the parent's fachid, ordered by
		// NAME.
		AbstractQuery query = Course.database
				.createQuery("SELECT v.id FROM veranstaltung v,evaluation z "
						+ "WHERE v.evalid=z.id AND z.fachid=? ORDER BY NAME");
		query.setIntParam(1, parent.getId());
		return query;
	}

	@Override
	AbstractQuery createInsertStatement(Object key) {
		return buildInsertStatement((ScanKey) key);
	}

	@Override
	public KeyedEntity get(Object key) {
		return createWithId((Integer) key);
	}
}
