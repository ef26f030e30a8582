/*
 * Counts the rawdatavl rows of all courses whose typ is the given CourseType. getCount calls
 * load() before returning the field, and the entity never saves or deletes anything.
 */
package SourceFile;

import java.sql.Connection;

class RawDataCounter extends LoadableEntity<CourseType, Object> {

	private int count;

	public RawDataCounter(final CourseType vatyp) {
		super(vatyp);
	}

	public int getCount() {
		load();
		return count;
	}

	@Override
	protected boolean saveData() {
		return false;
	}

	@Override
	protected boolean loadData(Object param) {
		// Reset first, so a query error leaves 0 rather than an earlier count.
		this.count = 0;
		try (AbstractQuery query = loaderCache.createQuery("SELECT COUNT(rawdatavl.id) FROM rawdatavl, veranstaltung WHERE veranstaltung.typ=? AND veranstaltung.id=rawdatavl.veranstaltungid")) {
			query.setIntParam(1, entity.getId());
			ResultSetWrapper rs = query.executeQuery();
			if (query.hasError())
				return false;
			// COUNT always returns one row, so the result of next() is not checked.
			rs.next();
			this.count = rs.getInt(1);
			return true;
		}
	}

	@Override
	protected void deleteRows(Connection connection) {

	}

}
