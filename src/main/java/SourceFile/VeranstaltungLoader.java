/*
 * Lists the courses whose typ is the given CourseType. loadData selects their ids and resolves
 * each one with Course.loadById; getVeranstaltungen calls load() and returns a read-only view. The
 * loader only reads: saveData reports false and deleteRows does nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class VeranstaltungLoader extends
		LoadableEntity<CourseType, Object> {

	private List<Course> veranstaltungen = new ArrayList<>();

	VeranstaltungLoader(final CourseType vatyp) {
		super(vatyp);
	}

	@Override
	protected boolean saveData() {
		return false;
	}

	@Override
	protected boolean loadData(Object param) {
		// Cleared before querying, so a query error returns false with an empty list.
		veranstaltungen.clear();

		try (AbstractQuery query = loaderCache.createQuery("SELECT id FROM veranstaltung WHERE typ=?")) {
			query.setIntParam(1, entity.getId());

			ResultSetWrapper rs = query.executeQuery();
			if (query.hasError())
				return false;

			while (rs.next())
				veranstaltungen.add(Course.loadById(rs.getInt(1)));

			return true;
		}
	}

	@Override
	protected void deleteRows(Connection connection) {

	}

	List<Course> getVeranstaltungen() {
		load();
		// The view wraps the same list, so it reflects later reloads but cannot be modified by
		// callers.
		return Collections.unmodifiableList(veranstaltungen);
	}
}
