package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Tracks translations in three layers: loaded from the database, pending changes, and languages
 * marked for removal.
 */
public class WebBoxTranslations
	extends LoadableEntity<WebBox, Object> {
	private HashMap<Language, WebBoxTranslation> loadedTranslations = new HashMap<>();
	private HashMap<Language, WebBoxTranslation> pendingTranslations = new HashMap<>();
	private HashSet<Language> removedLanguages = new HashSet<>();


	public WebBoxTranslations(WebBox entity) {
		super(entity);
	}



	/////////////////////////////////////////////////////////////////////////////
	//  Methods for accessing and modifying data
	/////////////////////////////////////////////////////////////////////////////

	@Override
	protected boolean loadData(Object data) {
		// Clear state from any previous database query.
		loadedTranslations.clear();
		pendingTranslations.clear();
		removedLanguages.clear();

		if (entity == null || entity.getId() == null) {
			return true; // No data to load, but no error either.
		}

		try (AbstractQuery sel = loaderCache.prepare( "SELECT * FROM webboxi18n WHERE webboxid=?")) {
			sel.setIntParam( 1, entity.getId());

			ResultSetWrapper rs = sel.executeQuery();
			if (sel.hasError()) {
				return false;
			}

			while (rs.next()) {
				Language lang = Language.getLanguage( rs.getString( "lang"));
				String title = rs.getString( "title");
				String content = rs.getString( "content");
				loadedTranslations.put( lang, new WebBoxTranslation( title, content));
			}
		}

		return true;
	}

	@Override
	protected boolean saveData() {
		AbstractQuery upd = null;
		AbstractQuery ins = null;
		AbstractQuery del = null;

		try {
			// Update and insert translations:
			HashSet<Language> languagesToUpdate = new HashSet<>();
			// Iterates a copy because entries are removed from pendingTranslations inside the
			// loop.
			languagesToUpdate.addAll( pendingTranslations.keySet());
			for (Language lang : languagesToUpdate) {
				WebBoxTranslation pendingTranslation = pendingTranslations.get( lang);
				WebBoxTranslation loadedTranslation = loadedTranslations.get( lang);

				// A null pending entry is turned into a removal and handled in the delete pass
				// below.
				if (pendingTranslation == null) { // Translation shall be removed
					removedLanguages.add( lang);
					pendingTranslations.remove( lang);
					continue;
				}

				// Unchanged translations cause no database write.
				if (!pendingTranslation.equals( loadedTranslation)) {
					if (loadedTranslation != null) { // Translation needs to be updated
						if (upd == null) {
							upd = loaderCache.prepare(
								"UPDATE webboxi18n SET title=?,content=? "
									+ "WHERE webboxid=? AND lang=?");
						}

						upd.setString( 1, pendingTranslation.getTitle());
						upd.setString( 2, pendingTranslation.getContent());
						upd.setIntParam( 3, entity.getId());
						upd.setString( 4, lang.getTwoLetterCode());
						upd.executeUpdate();
						if (upd.hasError()) {
							return false;
						}
					}
					else { // Translation is new
						if (ins == null) {
							ins = loaderCache.prepare(
								"INSERT INTO webboxi18n "
									+ "(webboxid,lang,title,content) "
									+ "VALUES (?,?,?,?)");
						}

						ins.setIntParam( 1, entity.getId());
						ins.setString( 2, lang.getTwoLetterCode());
						ins.setString( 3, pendingTranslation.getTitle());
						ins.setString( 4, pendingTranslation.getContent());
						ins.executeUpdate();
						if (ins.hasError()) {
							return false;
						}
					}

					pendingTranslations.remove( lang);
					// After a successful write the pending value becomes the loaded one, so later
					// saves compare against it.
					loadedTranslations.put( lang, pendingTranslation);
				}
				else {
					// All pending changes have been saved to the database for this specific translation.
					// The pending translation object is not needed anymore:
					pendingTranslations.remove( lang);
				}
			}

			// Delete translations that shall be deleted.
			HashSet<Language> languagesToDelete = new HashSet<>();
			// Copy, since removedLanguages shrinks during the loop.
			languagesToDelete.addAll( removedLanguages);
			for (Language lang : languagesToDelete) {
				// A language never stored in the database needs no DELETE.
				if (loadedTranslations.get( lang) == null) {
					// The translation is not loaded, so just remove the language from the remove-set:
					removedLanguages.remove( lang);
					continue;
				}

				// The translation is loaded, so delete it from the database:
				if (del == null) {
					del = loaderCache.prepare( "DELETE FROM webboxi18n WHERE webboxid=? AND lang=?");
				}

				del.setIntParam( 1, entity.getId());
				del.setString( 2, lang.getTwoLetterCode());
				del.executeUpdate(); // Execute it!
				if (del.hasError()) {
					return false;
				}

				// The deletion was successfull, so update the state:
				loadedTranslations.remove( lang);
				removedLanguages.remove( lang);
			}
		}
		finally {
			// Close all used statements
			if (upd != null) {
				upd.close();
			}
			if (ins != null) {
				ins.close();
			}
			if (del != null) {
				del.close();
			}
		}

		return true;
	}

	public WebBoxTranslation getTranslation(Language lang) {
		load();
		// Removal overrides pending and loaded entries; pending overrides loaded.
		if (removedLanguages.contains( lang)) {
			return null;
		}
		else if (pendingTranslations.containsKey( lang)) {
			return pendingTranslations.get( lang);
		}
		else if (!loadedTranslations.containsKey( lang)) {
			return null;
		}
		else {
			return loadedTranslations.get( lang);
		}
	}

	public void setTranslation(Language lang, WebBoxTranslation trans) {
		load();
		if (trans == null) {
			pendingTranslations.remove( lang);
			removedLanguages.add( lang);
		}
		else {
			// Add pending translation.
			// The 'save'-method decides wheter it is an insert or an update afterwards:
			removedLanguages.remove( lang);
			pendingTranslations.put( lang, trans);
		}
		markModified();
	}


	@Override
	protected void deleteRows(Connection con)
		throws SQLException {
		if (entity.getId() == null) {
			return;
		}

		Statement stmt = con.createStatement();
		// Deletes every translation row of this box on the given connection.
		stmt.executeUpdate( "DELETE FROM webboxi18n WHERE webboxid=" + entity.getId());
	}

	/**
	 * Current view: loaded and pending languages minus removed ones, in sorted order.
	 */
	public SortedSet<Language> getLanguages() {
		load();
		SortedSet<Language> languages = new TreeSet<>();
		languages.addAll( loadedTranslations.keySet());
		languages.addAll( pendingTranslations.keySet());
		languages.removeAll( removedLanguages);
		return languages;
	}
}
