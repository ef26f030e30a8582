/*
 * Supplies the cache and the inserter for ServerJobLog: it builds the parameterized INSERT for
 * serverjoblog from an entry's fields, and it creates empty entries for a given key, whose other
 * fields stay unset until the entity is loaded. Selecting by area is not supported.
 */
package SourceFile;

import java.sql.Timestamp;
import java.sql.Types;

class ServerJobLogFactory extends RecordInserter {

	AbstractQuery createInsertStatement(ServerJobLog slj) {

		AbstractQuery st = ServerJobLog.database.prepareStatement("INSERT INTO serverjoblog " +
				"(id, jobid, state, vaid, executed, result, note, durationmillis) " +
				"VALUES(?,?,?,?,?,?,?,?)");

		st.setIntParam(2, slj.jobId);
		st.setIntParam(3, slj.state3.getCode());
		st.setNullableInt(4, slj.eventId);
		st.setTimestamp(5, Timestamp.from(slj.executed));
		st.setString(6, slj.result);
		// A null note is written as SQL NULL of type VARCHAR.
		if(slj.note != null) {
			st.setString(7, slj.note);
		} else {
			st.setNull(7, Types.VARCHAR);
		}
		st.setIntParam(8, slj.durationMillis);

		return st;
	}

	@Override
	AbstractQuery createSelectStatement(Area2 area) {
		// Always throws, so this factory cannot be used to select rows by area.
		throw new UnsupportedOperationException();
	}

	@Override
	String getTableName() {
		return "serverjoblogseq";
	}

	public ServerJobLog newWithId(Integer key) {
		ServerJobLog slj = new ServerJobLog();
		slj.id = key;
		slj.close();
		return slj;
	}

	@Override
	AbstractQuery createInsertStatement(Object record) {
		return createInsertStatement((ServerJobLog) record);
	}

	@Override
	public KeyedEntity get(Object k) {
		// The cache calls this for a key; only the id is set on the new entry.
		return newWithId((Integer) k);
	}
}
