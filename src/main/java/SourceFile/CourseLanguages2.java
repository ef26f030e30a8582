/*
 * Holds the ordered language list of one course. The list is loaded lazily, either from a batch
 * LanguageRowCollector or by a per-course query on veranstaltunglanguages sorted by place. Reads
 * and writes go through getLanguages and setLanguages, and both call load first. A real change
 * marks the entity modified, so saveData later rewrites every row of the course. saveAllLanguages
 * passes a batch of course ids to loadIdsByColumn with a fresh LanguageRowCollector, ordered by
 * place.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Language codes for a Course, stored in order.
 */
class CourseLanguages2 extends LoadableEntity<Course, LanguageRowCollector> {
	private List<Language> languages;

	public CourseLanguages2(Course entity) {
		super(entity);
		languages = new ArrayList<>(2);
	}

	/**
	 * Callers get a read-only view, so every change has to go through setLanguages to be marked
	 * modified.
	 */
	List<Language> getLanguages() {
		load();
		return Collections.unmodifiableList(languages);
	}

	@Override
	protected boolean loadData(LanguageRowCollector rows) {
		// Clearing first keeps a reload from appending to entries left by an earlier load.
		languages.clear();
		// A non-null collector comes from a batch load. Its codes are converted in collected order
		// and no query runs.
		if (rows != null) {
			for (String code : rows.codes)
				languages.add(Language.getLanguage(code));
			return true;
		}
		boolean success = false;
		// Per-course fallback. On a query error the list stays empty and false is returned.
		try (AbstractQuery statement = loaderCache.prepare("SELECT lang FROM veranstaltunglanguages WHERE veranstaltungid=? ORDER BY place")) {
			statement.setIntParam(1, entity.getId());
			ResultSetWrapper rs = statement.executeQuery();
			if (!statement.hasError()) {
				while (rs.next())
					languages.add(Language.getLanguage(rs.getString("lang")));
				success = true;
			}
		}
		return success;
	}

	@Override
	public boolean saveData() {
		// Saving replaces all rows of this course: delete them, then insert the current list. A
		// failed delete returns false before anything is inserted.
		try (AbstractQuery statement = loaderCache.prepare("DELETE FROM veranstaltunglanguages WHERE veranstaltungid=?")) {
			statement.setIntParam(1, entity.getId());
			statement.executeUpdate();
			if (statement.hasError())
				return false;
		}

		try (AbstractQuery statement = loaderCache.prepare(
				"INSERT INTO veranstaltunglanguages (veranstaltungid, lang, place) VALUES (?,?,?)")) {
			statement.setIntParam(1, entity.getId());
			// Places start at 1 and follow list order, matching ORDER BY place on load; for
			// example [de, en] is stored as de at place 1 and en at place 2. The first failing
			// insert returns false.
			int place = 1;
			for (Language language : languages) {
				statement.setString(2, language.getTwoLetterCode());
				statement.setIntParam(3, place++);
				statement.executeUpdate();
				if (statement.hasError())
					return false;
			}
		}
		return true;
	}

	public void setLanguages(List<Language> languages2) {
		load();
		// List.equals compares in order, so a reordering counts as a change and is saved.
		// languages2 must not be null, because addAll would then fail.
		if (!languages.equals(languages2))
		{
			languages.clear();
			languages.addAll(languages2);
			markModified();
		}
	}

	@Override
	protected void deleteRows(Connection conn) throws SQLException {
		// Works on the JDBC connection handed in rather than on loaderCache.
		try (PreparedStatement statement = conn.prepareStatement("DELETE FROM veranstaltunglanguages WHERE veranstaltungid=?")) {
			statement.setInt(1, entity.getId());
			statement.executeUpdate();
		}
	}

	public static <V extends EntityProvider<Course, LoadableEntity<Course, LanguageRowCollector>>>
	void saveAllLanguages(Collection<Integer> courseIds, V provider,
											 ProgressReporter2 pl, int progFrom, int progTo, int level1, int level2, String text) {
		// No empty check here, unlike saveAllDegrees and saveAssignments, so an empty id
		// collection still reaches loadIdsByColumn.
		loadIdsByColumn("veranstaltunglanguages", "veranstaltungid", courseIds, "place",
							provider, new LanguageRowCollector(), pl, progFrom, progTo, level1, level2, text);
	}
}
