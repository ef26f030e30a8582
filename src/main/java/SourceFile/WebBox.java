/*
 * Represents a web box: an entity with an id, the page it is placed on, and per-language title and
 * content held by WebBoxTranslations. Instances come from a static cache backed by WebBoxFactory,
 * and createFromData inserts a row and then fetches it through that cache. For display, the
 * language falls back from a requested one to course, evaluation and default languages. Page
 * placement uses pagetowebbox, and delete removes the box with its links and translations in one
 * transaction.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.jetbrains.annotations.Nullable;

public class WebBox
	extends DbEntity
	implements Deletable {
	final static Database database = Initializer.getDbmsConfig();
	/**
	 * Holds the id and the page: fillFromRow sets the page and onNotFound clears the id.
	 */
	final WebBoxData data = new WebBoxData();
	private final WebBoxTranslations translations = new WebBoxTranslations(this);

	private static RecordInserter<WebBox, WebBoxData> factory = new WebBoxFactory();

	private static KeyedEntityStore<Integer, WebBox> cache = CacheFactory.create( factory);



	@Override
	protected List<? extends LoadableEntity<WebBox, ?>> getPrimaryChildren() {
		return Arrays.asList( translations);
	}

	WebBox() {
	}

	/////////////////////////////////////////////////////////////////////////////
	//  load, insert and delete
	/////////////////////////////////////////////////////////////////////////////

	@Nullable
	public static WebBox loadFromDB2(Integer id) {
		// A null id yields null without consulting the cache; otherwise the cache supplies the
		// instance for that id.
		if (id == null) {
			return null;
		}

		return cache.find( id);
	}

	public static WebBox createFromData(WebBoxData data) {
		// The factory inserts the row and returns the new id, which is then resolved through the
		// cache like any other lookup.
		Integer id = factory.insert( data);
		return loadFromDB2( id);
	}

	@Nullable
	public static WebBox getById(int id) {
		return loadFromDB2( id);
	}


	/////////////////////////////////////////////////////////////////////////////
	//  other public methods
	/////////////////////////////////////////////////////////////////////////////

	public boolean hasTranslation(Language lang) {
		WebBoxTranslation trans = getTranslation( lang);
		if (trans == null) {
			return false;
		}

		// A stored translation counts only when its title or content is not blank.
		return !Stuff.isBlank( trans.getTitle()) || !Stuff.isBlank( trans.getContent());
	}

	public boolean hasAnyTranslation() {
		for (Language lang : getLanguages()) {
			if (hasTranslation( lang)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected AbstractQuery getSaveStatement() {
		throw new UnsupportedOperationException();
	}

	public static void addToPage(String page, Area2 area, WebBox webBox, boolean inactive) {
		// The new link goes after the highest existing reihenfolge for this area and page, so a
		// maximum of 3 gives position 4. active is stored as 0 for inactive and 1 otherwise, and
		// the area then reloads its documents.
		try (AbstractQuery selectMax = database.prepare( "SELECT MAX(reihenfolge) FROM pagetowebbox WHERE fachid=? AND page=?");
			 AbstractQuery insert = database.prepare( "INSERT INTO pagetowebbox (page,fachid,webboxid,reihenfolge,active) VALUES (?,?,?,?,?)")) {
			selectMax.setIntParam( 1, area.getId());
			selectMax.setString( 2, page);
			ResultSetWrapper rs = selectMax.executeQuery();
			rs.next();
			int max = rs.getInt( 1);

			insert.setString( 1, page);
			insert.setIntParam( 2, area.getId());
			insert.setIntParam( 3, webBox.getId());
			insert.setIntParam( 4, max + 1);
			insert.setIntParam( 5, inactive ? 0 : 1);
			insert.executeUpdate();
			area.reloadDocuments();
		}
	}


	public Integer loadId() {
		load();
		return data.getId();
	}

	public WebBoxTranslation getTranslation(Language lang) {
		return translations.getTranslation( lang);
	}

	/**
	 * A translation in the requested language wins. If lang is null or has no translation,
	 * resolveLanguage picks one, and the result is null only when the box has no translations.
	 */
	public WebBoxTranslation findTranslation(@Nullable Language lang, Course course, Evaluation evaluation) {
		if (lang != null) {
			WebBoxTranslation t = translations.getTranslation( lang);
			if (t != null) {
				return t;
			}
		}

		Language langToUse = resolveLanguage( course, evaluation);
		return (langToUse == null)
		       ? null // cannot determine reasonable language
		       : translations.getTranslation( langToUse);
	}

	public void setTranslation(Language lang, WebBoxTranslation trans) {
		translations.setTranslation( lang, trans);
	}

	@Override
	protected String getTableName() {
		return "webbox";
	}

	public Integer getId() {
		return data.id;
	}

	@Override
	protected void onNotFound() {
		data.id = null;
	}

	@Override
	protected void fillFromRow(ResultSetWrapper rs) {
		// The row contents are not read; only the page is looked up from the link tables, using
		// the id already set.
		data.page = findPage( data.id);
	}

	@Override
	public void delete() {
		Connection conn = null;
		SQLException ex = null;
		try {
			// Linked rows go first, then the webbox row itself, with a single commit at the end,
			// after which the id is cleared. Any SQLException is handed to database.release rather
			// than thrown.
			Integer idWebBox = loadId();

			conn = database.getConnection( getClass());

			try (PreparedStatement stmt = conn.prepareStatement( "DELETE FROM pagetowebbox WHERE webboxid=?")) {
				stmt.setInt( 1, idWebBox);
				stmt.executeUpdate();
			}
			try (PreparedStatement stmt = conn.prepareStatement( "DELETE FROM evalpagetowebbox WHERE webboxid=?")) {
				stmt.setInt( 1, idWebBox);
				stmt.executeUpdate();
			}
			try (PreparedStatement stmt = conn.prepareStatement( "DELETE FROM webboxi18n WHERE webboxid=?")) {
				stmt.setInt( 1, idWebBox);
				stmt.executeUpdate();
			}
			try (PreparedStatement stmt = conn.prepareStatement( "UPDATE veranstaltung SET webboxid=? WHERE webboxid=?")) {
				// Courses that pointed to this box keep their rows but lose the reference.
				stmt.setNull( 1, Types.INTEGER);
				stmt.setInt( 2, idWebBox);
				stmt.executeUpdate();
			}
			try (PreparedStatement stmt = conn.prepareStatement( "DELETE FROM webbox WHERE id=?")) {
				stmt.setInt( 1, idWebBox);
				stmt.executeUpdate();
			}
			conn.commit();

			onNotFound();
			close();
		}
		catch (SQLException e) {
			ex = e;
		}
		finally {
			database.release( conn, ex);
		}
	}

	@Override
	public boolean canDelete() {
		return true;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	/**
	 * Returns the first page found in pagetowebbox, falling back to evalpagetowebbox. Returns null
	 * when the box has no id or is linked in neither table.
	 */
	private String findPage(Integer webBoxId) {
		if (webBoxId == null) {
			return null;
		}

		// Search web box on pages
		try (AbstractQuery statement = database.prepare("SELECT page FROM pagetowebbox WHERE webboxid=?")) {
			statement.setIntParam( 1, webBoxId);
			ResultSetWrapper rs = statement.executeQuery();
			if (rs.next()) {
				return rs.getString( "page");
			}
		}

		// Search web box on evaluation pages
		try (AbstractQuery statement = database.prepare("SELECT page FROM evalpagetowebbox WHERE webboxid=?")) {
			statement.setIntParam( 1, webBoxId);
			ResultSetWrapper rs = statement.executeQuery();
			if (rs.next()) {
				return rs.getString( "page");
			}
		}

		return null;
	}

	public Set<Language> getLanguages() {
		return translations.getLanguages();
	}

	/**
	 * Empty when there are no translations; otherwise the content in the preferred language.
	 */
	public String getContent() {
		if (getPreferredLanguage() == null) {
			return "";
		}
		else {
			return translations.getTranslation( getPreferredLanguage()).getContent();
		}
	}

	public String getDisplayName() {
		Language lang = getPreferredLanguage();
		return (lang == null) ? "" : translations.getTranslation( lang).getTitle();
	}

	/**
	 * Order of preference: the first course language, in getLanguagesInGroups order, that has a
	 * translation; then the first such evaluation language; then the default language; then the
	 * smallest language in the sorted set.
	 */
	private Language resolveLanguage(Course course, Evaluation evaluation) {
		SortedSet<Language> languages = translations.getLanguages();
		if (languages.isEmpty()) {
			return null;
		}

		// Prefer a language of the course.
		if (course != null) {
			for (Language lang : course.getLanguagesInGroups()) {
				if (languages.contains( lang)) {
					return lang;
				}
			}
		}

		// Otherwise, prefer a language of the evaluation.
		if (evaluation != null) {
			for (Language lang : evaluation.getLanguages()) {
				if (languages.contains( lang)) {
					return lang;
				}
			}
		}

		// If no course or evaluation language can be used,
		// try to use the default language:
		if (languages.contains( Language.getDefaultLanguage())) {
			return Language.getDefaultLanguage();
		}

		// If no predefined language can be used, just use the first existing one:
		return languages.first();
	}

	/**
	 * Same fallback as resolveLanguage without course or evaluation: the default language if
	 * translated, else the first in sorted order, or null when none exist.
	 */
	private Language getPreferredLanguage() {
		SortedSet<Language> languages = translations.getLanguages();
		if (languages.isEmpty()) {
			return null;
		}

		// Use the default language, if it exists:
		if (languages.contains( Language.getDefaultLanguage())) {
			return Language.getDefaultLanguage();
		}

		// If the default language does not exist, just use the first existing one:
		return languages.first();
	}

	@Override
	public Integer getKey() {
		return getId();
	}
}
