/*
 * Holds the ordered list of degrees assigned to one course. The list is loaded lazily, either from
 * a batch IntegerColumnCollector or by querying va2degree sorted by place, with each id resolved
 * through Degree.findById. getDegrees and setDegrees both call load first, and a real change marks
 * the entity modified. saveData then deletes the course's rows and inserts the list again with
 * places from 1. saveAllDegrees fills many courses at once through loadIdsByColumn reading the
 * degreeid column.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Veranstaltung -> degreeids
 */
class DegreeAssignment extends LoadableEntity<Course, IntegerColumnCollector> {
	/**
	 * Holds the Degree objects resolved by id, in place order.
	 */
	private List<Degree> degrees;

	public DegreeAssignment(Course ownerEntity) {
		super(ownerEntity);
		degrees = new ArrayList<>(2);
	}

	/**
	 * Returns a read-only view, so changes must go through setDegrees.
	 */
	List<Degree> getDegrees() {
		load();
		return Collections.unmodifiableList(degrees);
	}

	@Override
	protected boolean loadData(IntegerColumnCollector snapshot) {
		// Clearing first keeps a reload from appending to earlier entries.
		degrees.clear();
		// A batch snapshot supplies the ids already in place order, so no query runs.
		if (snapshot != null)
		{
			for (Integer degreeid : snapshot.values)
				degrees.add(Degree.findById(degreeid));
			return true;
		}

		boolean success = false;
		// Per-course fallback. On a query error the list stays empty and false is returned.
		try (AbstractQuery statement = loaderCache.prepare("SELECT degreeid FROM va2degree WHERE veranstaltungid=? ORDER BY place")) {
			statement.setIntParam(1, entity.getId());
			ResultSetWrapper rs = statement.executeQuery();
			if (!statement.hasError()) {
				while (rs.next())
					degrees.add(Degree.findById(rs.getInt("degreeid")));
				success = true;
			}
		}
		return success;
	}

	@Override
	public boolean saveData() {
		// Saving replaces all of this course's rows. A failed delete returns false before anything
		// is inserted.
		try (AbstractQuery statement = loaderCache.prepare("DELETE FROM va2degree WHERE veranstaltungid=?")) {
			statement.setIntParam(1, entity.getId());
			statement.executeUpdate();
			if (statement.hasError())
				return false;
		}

		try (AbstractQuery statement = loaderCache.prepare("INSERT INTO va2degree (veranstaltungid, degreeid, place) VALUES (?,?,?)")) {
			statement.setIntParam(1, entity.getId());
			// Places start at 1 in list order; for example degrees [A, B] are stored as A at place
			// 1 and B at place 2. The first failing insert returns false.
			int place = 1;
			for (Degree degree : degrees) {
				statement.setIntParam(2, degree.getId());
				statement.setIntParam(3, place++);
				statement.executeUpdate();
				if (statement.hasError())
					return false;
			}
		}
		return true;
	}

	public void setDegrees(Collection<Degree> degrees2) {
		load();
		// Compares element by element in order, so reordering and duplicates are detected
		// and saved.
		if (!degrees.equals(new ArrayList<>(degrees2)))
		{
			degrees.clear();
			degrees.addAll(degrees2);
			markModified();
		}
	}

	@Override
	protected void deleteRows(Connection conn) throws SQLException {
		try (PreparedStatement statement = conn.prepareStatement("DELETE FROM va2degree WHERE veranstaltungid=?")) {
			statement.setInt(1, entity.getId());
			statement.executeUpdate();
		}
	}
	
	public static <V extends EntityProvider<Course, LoadableEntity<Course, IntegerColumnCollector>>>
	void saveAllDegrees(Collection<Integer> courseIds, V provider, ProgressReporter2 pl, int progFrom, int progTo, int level1, int level2, String text) {
		// An empty id collection returns without calling loadIdsByColumn.
		if (courseIds.isEmpty())
			return;
		loadIdsByColumn("va2degree", "veranstaltungid", courseIds, "place", provider,
						new IntegerColumnCollector("degreeid"), pl, progFrom, progTo, level1, level2, text);
	}

}
