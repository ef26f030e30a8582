/*
 * Holds the ordered lecturers of one course as Person options in an AnswerOptionList. They are
 * loaded lazily from a batch IntegerColumnCollector or from istdozent sorted by place.
 * setLecturers and removeLecturer call load, change the list and mark the entity modified.
 * saveData then deletes this course's istdozent rows and reinserts the list in order.
 * saveAssignments loads many courses at once through loadIdsByColumn reading personid.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Veranstaltung -> personids
 */
class LecturerAssignment extends LoadableEntity<Course, IntegerColumnCollector> {
	/**
	 * saveData casts each option to Person, so only Person objects may be added.
	 */
	private AnswerOptionList lecturers; // person objects

	public LecturerAssignment(Course ownerEntity) {
		super(ownerEntity);
		lecturers = new AnswerOptionList();
	}

	/**
	 * Returns the held list itself, not a read-only view. Only setLecturers and removeLecturer
	 * mark the entity modified.
	 */
	AnswerOptionList getLecturers() {
		load();
		return lecturers;
	}

	@Override
	protected boolean loadData(IntegerColumnCollector snapshot) {
		// Clearing first keeps a reload from appending to earlier entries.
		lecturers.clearOptions();
		if (snapshot != null)
		{
			lecturers.clearOptions();
			for (Integer personId : snapshot.values)
				lecturers.addOption(Person.getById(personId));
			return true;
		}
		boolean success = false;
		// Per-course fallback. On a query error false is returned and the list stays cleared.
		try (AbstractQuery statement = loaderCache.prepare("SELECT personid FROM istdozent WHERE veranstaltungid=? ORDER BY place")) {
			statement.setIntParam(1, entity.getId());
			ResultSetWrapper rs = statement.executeQuery();
			if (!statement.hasError()) {
				lecturers.clearOptions();
				while (rs.next())
					lecturers.addOption(Person.getById(rs.getInt(1)));
				success = true;
			}
		}
		return success;
	}

	@Override
	public boolean saveData() {
		// Saving replaces all of this course's rows. A failed delete returns false before anything
		// is inserted.
		try (AbstractQuery statement = loaderCache.prepare("DELETE FROM istdozent WHERE veranstaltungid=?")) {
			statement.setIntParam(1, entity.getId());
			statement.executeUpdate();
			if (statement.hasError())
				return false;
		}

		try (AbstractQuery statement = loaderCache.prepare("INSERT INTO istdozent (veranstaltungid, personid, place) VALUES (?,?,?)")) {
			statement.setIntParam(1, entity.getId());
			// Places start at 0 here, not at 1 as in DegreeAssignment. Loading sorts by place, so
			// the order comes back unchanged either way.
			int place = 0;
			Iterator i = lecturers.optionIterator();
			while (i.hasNext()) {
				statement.setIntParam(2, ((Person)i.next()).getId());
				statement.setIntParam(3, place++);
				statement.executeUpdate();
				if (statement.hasError())
					return false;
			}
		}
		return true;
	}

	public void setLecturers(List<Person> lecturerList) {
		load();
		// The current options are compared with the new list in order, so a reordering counts as a
		// change.
		List<Person> temp = lecturers.copyOptions();
		if (!temp.equals(lecturerList)) {
			lecturers.clearOptions();
			for (Person p : lecturerList)
				lecturers.addOption(p);
			markModified();
		}
	}

	/**
	 * The entity is marked modified even when the person was not in the list, so the next save
	 * rewrites the rows anyway.
	 */
	public void removeLecturer(Person lecturer) {
		load();
		lecturers.removeOption(lecturer);
		markModified();
	}

	@Override
	protected void deleteRows(Connection conn) throws SQLException {
		// Only deletes this course's rows.
		try (PreparedStatement statement = conn.prepareStatement("DELETE FROM istdozent WHERE veranstaltungid=?")) {
			statement.setInt(1, entity.getId());
			statement.executeUpdate();
		}
	}
	
	public static <V extends EntityProvider<Course, LoadableEntity<Course, IntegerColumnCollector>>>
	void saveAssignments(Collection<Integer> courseIds, V provider,
											 ProgressReporter2 pl, int progFrom, int progTo, int level1, int level2, String text) {
		// An empty id collection returns without calling loadIdsByColumn.
		if (courseIds.isEmpty())
			return;
		loadIdsByColumn("istdozent", "veranstaltungid", courseIds, "place", provider,
						new IntegerColumnCollector("personid"), pl, progFrom, progTo, level1, level2, text);
	}
}
