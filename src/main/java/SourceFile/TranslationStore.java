/*
 * Caches the attribute/value rows of one entity's translation table, keyed per language, and
 * tracks pending changes until save. stored mirrors the table after load. setValue records edits
 * in added and removals in deleted without touching the table, and getValue checks deleted, then
 * added, then stored. saveData turns the pending edits into UPDATE, INSERT or DELETE statements
 * and folds them into stored. The public mutators call load() first and call markModified() only
 * when a value actually changed.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;


public class TranslationStore<T extends DbEntity> extends LoadableEntity<T, TranslationRows>  {
	private static final Logger logger = Logger.getLogger(TranslationStore.class.getName());

	/**
	 * Values as last loaded or saved, keyed by language and then by attribute id.
	 */
	private final Map<Language, Map<String, String>> stored = Collections.synchronizedMap(new HashMap<Language, Map<String, String>>(8));

	/**
	 * Pending new or changed values; a key here shadows the same key in stored.
	 */
	private final Map<Language, Map<String, String>> added = Collections.synchronizedMap(new HashMap<Language, Map<String, String>>(8));
	/**
	 * Keys pending removal; a key here hides both added and stored. setValue never leaves one key
	 * in both added and deleted for the same language.
	 */
	private final Map<Language, Set<String>> deleted = Collections.synchronizedMap(new HashMap<Language, Set<String>>(8));

	private final String tableName;

	public TranslationStore(T type, @NonNls String table) {
		super(type);
		this.tableName = table;
	}

	public boolean isLanguageAware() {
		return false;
	}

	/**
	 * Creates and registers an empty map for a language on first use, so callers can put into the
	 * result directly. Even a plain read therefore adds the language, which makes it appear in
	 * getLanguages.
	 */
	private static Map<String, String> getLanguageMap(Map<Language, Map<String, String>> multiLanguage, Language language) {

		multiLanguage.computeIfAbsent(language, (k) -> new HashMap<>());

		return multiLanguage.get(language);
	}

	private static Set<String> getLanguageSet(Map<Language, Set<String>> multiLanguage, Language language) {

		multiLanguage.computeIfAbsent(language, (k) -> new HashSet<>());

		return multiLanguage.get(language);
	}

	@Override
	protected boolean loadData(TranslationRows translationRows) {

		if (entity.getKey() == null) {
			return true;
		}

		// When dialogs are suppressed, pending edits that this load is about to drop are logged
		// first.
		if (SwingHelpers.getSuppressDialogs()) {
			StringBuilder warn = new StringBuilder();
			for (Map.Entry<Language, Map<String, String>> langMapEntry : added.entrySet()) {
				if (!langMapEntry.getValue().isEmpty()) {
					warn.append("Still values for " + langMapEntry.getKey() + " in added while initializing. Somewhere a call to save() is missing...\n");
				}
			}
			for (Map.Entry<Language, Set<String>> langSetEntry : deleted.entrySet()) {
				if (!langSetEntry.getValue().isEmpty()) {
					warn.append("Still values for " + langSetEntry.getKey() + " in deleted while initializing. Somewhere a call to save() is missing...\n");
				}
			}

			if (warn.length() > 0) {
				logger.log(Level.SEVERE, "", warn);
			}
		}

		// Clearing all three maps makes a load a full reset: unsaved edits do not survive a
		// reload.
		stored.clear();
		added.clear();
		deleted.clear();

		if (translationRows != null) {
			// rows were already fetched in bulk
			for (int i = 0; i < translationRows.attributeIds.size(); i++) {
				Language language;
				// In the base class every row is filed under the canonical language, whatever its
				// lang column holds.
				if (isLanguageAware()) {
					language = Language.getLanguage(translationRows.languages.get(i));
				} else {
					language = Language.CANONICAL_LANGUAGE;
				}
				getLanguageMap(stored, language).put(translationRows.attributeIds.get(i), translationRows.values.get(i));
			}
		} else {
			try (AbstractQuery query = loaderCache.prepare("SELECT * FROM " + tableName + " WHERE id=? ")) {
				query.setIntParam(1, entity.getKey());
				ResultSetWrapper rs = query.executeQuery();

				// A query error returns false after stored has already been cleared.
				if (query.hasError()) {
					return false;
				}
				while (rs.next()) {
					String attId = rs.getString("attid");
					String val = rs.getString("att");
					Language language;
					if (isLanguageAware()) {
						language = Language.getLanguage(rs.getString("lang"));
					} else {
						language = Language.CANONICAL_LANGUAGE;
					}
					getLanguageMap(stored, language).put(attId, val);
				}
			}
		}


		return true;
	}

	@Override
	protected boolean saveData() {
		Map<Language, Set<String>> listCopy = new HashMap<>();
		for (Map.Entry<Language, Map<String, String>> entry : added.entrySet()) {
			Set<String> collCopy = new HashSet<>(entry.getValue().keySet());
			listCopy.put(entry.getKey(), collCopy);
		}

		AbstractQuery updateStatement = null;
		AbstractQuery addStatement = null;
		AbstractQuery deleteStatement = null;
		try {
			for (Map.Entry<Language, Set<String>> entry : listCopy.entrySet()) {
				for (String key : entry.getValue()) {
					Language language = entry.getKey();
					// added.get(language) is non-null here because the snapshot was built from
					// added's own entries, and only keys are removed inside the loop.
					String aValue = added.get(language).get(key);
					String sValue = getLanguageMap(stored, language).get(key);
					if (aValue == null) {
						getLanguageSet(deleted, language).add(key);
						getLanguageMap(added, language).remove(key);
						continue;
					}

					// Example: stored {title=Old} with added {title=New} issues an UPDATE and
					// leaves stored {title=New} with added empty. Added {title=Old} issues nothing
					// and only clears the pending entry.
					if (!Messages.equalsCollated(aValue, sValue)) {

						if (sValue != null) {
							if (updateStatement == null) {
								String str = "UPDATE " + tableName + " SET att=? WHERE id=? AND attid=?";
								if (isLanguageAware()) {
									str += " AND lang=?";
								}
								updateStatement = loaderCache.prepare(str);
							}
							updateStatement.setString(1, aValue);
							updateStatement.setIntParam(2, entity.getKey());
							updateStatement.setString(3, key);
							if (isLanguageAware()) {
								updateStatement.setString(4, language.getTwoLetterCode());
							}
							updateStatement.executeUpdate();
							if (updateStatement.hasError()) {
								return false;
							}
						} else {
							if (addStatement == null) {
								if (isLanguageAware()) {
									addStatement = loaderCache.prepare("INSERT INTO " + tableName + " (id, attid, att, lang) VALUES (?,?,?,?)");
								} else {
									addStatement = loaderCache.prepare("INSERT INTO " + tableName + " (id, attid, att) VALUES (?,?,?)");
								}
							}
							addStatement.setIntParam(1, entity.getKey());
							addStatement.setString(2, key);
							// Keys longer than 20 characters are only logged; the insert still
							// runs.
							if (key.length() > 20) {
								logger.log(Level.SEVERE, "key too long: " + key);
							}
							addStatement.setString(3, aValue);
							if (isLanguageAware()) {
								addStatement.setString(4, language.getTwoLetterCode());
							}
							addStatement.executeUpdate();
							if (addStatement.hasError()) {
								return false;
							}
						}
						getLanguageMap(added, language).remove(key);
						getLanguageMap(stored, language).put(key, aValue);
						continue;
					}

					getLanguageMap(added, language).remove(key);
				}


			}

			Map<Language, Set<String>> lCopy2 = new HashMap<>();
			for (Map.Entry<Language, Set<String>> entry : deleted.entrySet()) {
				Set<String> collCopy = new HashSet<>(entry.getValue());
				lCopy2.put(entry.getKey(), collCopy);
			}

			for (Map.Entry<Language, Set<String>> entry : lCopy2.entrySet()) {
				for (String key : entry.getValue()) {
					// A deleted key with no stored value has no row to remove, so it is just
					// dropped from deleted.
					if (getLanguageMap(stored, entry.getKey()).get(key) == null) {

						getLanguageSet(deleted, entry.getKey()).remove(key);

						continue;
					}

					if (deleteStatement == null) {
						String str = "DELETE FROM " + tableName + " WHERE id=? AND attid=?";
						if (isLanguageAware()) {
							str += " AND lang=?";
						}
						deleteStatement = loaderCache.prepare(str);
					}

					deleteStatement.setIntParam(1, entity.getKey());
					deleteStatement.setString(2, key);
					if (isLanguageAware()) {
						deleteStatement.setString(3, entry.getKey().getTwoLetterCode());
					}
					deleteStatement.executeUpdate();
					if (deleteStatement.hasError()) {
						return false;
					}

					getLanguageMap(stored, entry.getKey()).remove(key);
					getLanguageSet(deleted, entry.getKey()).remove(key);
				}
			}

		} finally {
			if (updateStatement != null) {
				updateStatement.close();
			}
			if (addStatement != null) {
				addStatement.close();
			}
			if (deleteStatement != null) {
				deleteStatement.close();
			}
		}

		return true;
	}

	/**
	 * Does not call load() itself. Because deleted is checked first, a key set to null through
	 * setValue reads as null even while stored still holds the old text.
	 */
	String getValue(String qmk, Language language) {
		if (getLanguageSet(deleted, language).contains(qmk)) {
			return null;
		}

		Map<String, String> addMap = getLanguageMap(added, language);

		if (addMap.containsKey(qmk)) {
			return addMap.get(qmk);
		}

		Map<String, String> simpleMap = getLanguageMap(stored, language);
		if (!simpleMap.containsKey(qmk)) {
			return null;
		}

		return simpleMap.get(qmk);
	}

	public String getCanonicalValue(String qmk) {
		load();

		return getValue(qmk, Language.CANONICAL_LANGUAGE);
	}


	/**
	 * Compares against the effective value from getValue, so setting the current value again
	 * records nothing and returns false. A true result tells the caller to call markModified, and
	 * a null value schedules a delete.
	 */
	boolean setValue(String qmk, Language language, String value) {
		String val = getValue(qmk, language);
		if (!Messages.equalsCollated(value, val)) {
			if (value == null) {
				getLanguageMap(added, language).remove(qmk);
				getLanguageSet(deleted, language).add(qmk);
			} else {
				getLanguageSet(deleted, language).remove(qmk);
				getLanguageMap(added, language).put(qmk, value);
			}
			return true;
		}
		return false;
	}

	public void removeValue(String qmk) {
		load();

		boolean deleted = false;
		// Language-aware stores clear the key in every language getLanguages currently knows. With
		// |= the setValue call runs for every language, not just until the first change.
		if (isLanguageAware()) {
			for (Language language : getLanguages()) {
				deleted |= setValue(qmk, language, null);
			}
		} else {
			deleted = setValue(qmk, Language.CANONICAL_LANGUAGE, null);
		}
		if (deleted) {
			markModified();
		}
	}

	public void setCanonicalValue(String qmk, String value) {
		load();
		if (setValue(qmk, Language.CANONICAL_LANGUAGE, value)) {
			markModified();
		}
	}

	/**
	 * A null value in the map deletes that language's entry; languages absent from the map are
	 * left untouched.
	 */
	public void setValues(String qmk, Map<Language, String> values) {
		load();

		boolean changes = false;
		for (Map.Entry<Language, String> singleEntry : values.entrySet()) {
			changes |= setValue(qmk, singleEntry.getKey(), singleEntry.getValue());
		}
		if (changes) {
			markModified();
		}
	}


	/**
	 * Copies only the source's stored values, so the source's unsaved edits are ignored, and keys
	 * rejected by QuestionMetaKey.isNotExternalId are skipped. Keys that exist here but not in the
	 * source are kept.
	 */
	public void importFrom(TranslationStore<T> source) {
		source.load();
		load();
		boolean changes = false;
		for (Map.Entry<Language, Map<String, String>> entry : source.stored.entrySet()) {
			for (String key : entry.getValue().keySet()) {
				if (QuestionMetaKey.isNotExternalId(key)) {
					changes |= setValue(key, entry.getKey(), entry.getValue().get(key));
				}
			}
		}
		if (changes) {
			markModified();
		}

	}

	/**
	 * Keys the result by the QuestionMetaKey meta key, starting from canonical stored values only.
	 * Other languages are added only when the keyword is enabled. Only stored is read, so unsaved
	 * edits do not show.
	 */
	public Map<String , Map<Language, String>> getNamedEntries() {
		load();
		HashMap<String, Map<Language, String>> result = new HashMap<>();

		Map<String, String> s = getLanguageMap(stored, Language.CANONICAL_LANGUAGE);
		SortedSet<Language> languages = getLanguages();

		for (Map.Entry<String, String> entry : s.entrySet()) {
			String qmk = entry.getKey();
			QuestionMetaKey keyword = QuestionMetaKey.fromAttId(qmk);
			if (keyword != null) {
				String metaKey = keyword.getMetaKey();
				if(metaKey == null){
					continue;
				}

				Map<Language, String> legalOptions = new HashMap<>();

				legalOptions.put(Language.CANONICAL_LANGUAGE, entry.getValue());

				if (keyword.isEnabled()) {
					for (Language language : languages) {
						if (language.equals(Language.CANONICAL_LANGUAGE)) {
							continue;
						}
						String lval = getLanguageMap(stored, language).get(qmk);
						if (lval != null) {
							legalOptions.put(language, lval);
						}
					}
				}

				result.put(metaKey, legalOptions);
			}
		}

		return result;
	}


	/**
	 * Same shape as getNamedEntries, but keyed by CatalogSetting meta keys, skipping blank ones.
	 * Other languages are added only for global settings.
	 */
	public Map<String, Map<Language, String>> getLabeledEntries() {
		load();
		HashMap<String, Map<Language, String>> result = new HashMap<>();

		Map<String, String> s = getLanguageMap(stored, Language.CANONICAL_LANGUAGE);
		SortedSet<Language> languages = getLanguages();

		for (Map.Entry<String, String> entry : s.entrySet()) {
			String qmk = entry.getKey();
			CatalogSetting catalogSetting = CatalogSetting.fromKey(qmk);

			if (catalogSetting != null && !Stuff.isBlank(catalogSetting.getMetaKey())) {

				String metaKey = catalogSetting.getMetaKey();

				Map<Language, String> legalOptions = new HashMap<>();

				legalOptions.put(Language.CANONICAL_LANGUAGE, entry.getValue());

				if (catalogSetting.isGlobal()) {
					for (Language language : languages) {
						if (language.equals(Language.CANONICAL_LANGUAGE)) {
							continue;
						}
						String lval = getLanguageMap(stored, language).get(qmk);
						if (lval != null) {
							legalOptions.put(language, lval);
						}
					}
				}

				result.put(metaKey, legalOptions);
			}
		}

		return result;
	}


	/**
	 * Same shape again for QuestionBlockAttribute meta keys, adding other languages only for
	 * required blocks.
	 */
	public Map<String, Map<Language, String>> getCodedEntries() {
		load();
		HashMap<String, Map<Language, String>> result = new HashMap<>();

		Map<String, String> s = getLanguageMap(stored, Language.CANONICAL_LANGUAGE);
		SortedSet<Language> languages = getLanguages();

		for (Map.Entry<String, String> entry : s.entrySet()) {
			String qmk = entry.getKey();
			QuestionBlockAttribute block = QuestionBlockAttribute.fromKey(qmk);

			if (block != null && !Stuff.isBlank(block.getMetaKey())) {

				Map<Language, String> legalOptions = new HashMap<>();

				legalOptions.put(Language.CANONICAL_LANGUAGE, entry.getValue());

				if (block.isRequired()) {
					for (Language language : languages) {
						if (language.equals(Language.CANONICAL_LANGUAGE)) {
							continue;
						}
						String lval = getLanguageMap(stored, language).get(qmk);
						if (lval != null) {
							legalOptions.put(language, lval);
						}
					}
				}


				result.put(block.getMetaKey(), legalOptions);
			}
		}

		return result;

	}

	// removes all rows of this entity from the table
	@Override
	protected void deleteRows(Connection con) throws SQLException {
		// An entity without a key has no rows to delete.
		if (entity.getKey() == null) {
			return;
		}
		con.createStatement().executeUpdate("DELETE FROM " + tableName + " WHERE id=" + entity.getKey());
	}

	/**
	 * Union of the languages present in stored and added, in Language's natural order. A language
	 * whose map is empty still counts, while a language present only in deleted does not.
	 */
	SortedSet<Language> getLanguages() {
		SortedSet<Language> allLanguages = new TreeSet<>();
		allLanguages.addAll(stored.keySet());
		allLanguages.addAll(added.keySet());
		return allLanguages;

	}


	/**
	 * Bulk-loads translation rows for the given keys by the id column, collecting them in a
	 * TranslationRows whose multiLanguage flag is strict. The table names and paging arguments go
	 * straight to loadIdsByColumn.
	 */
	public static <T extends DbEntity> void create(String tableName, boolean strict, Set<Integer> keys, EntityProvider<T, LoadableEntity<T, TranslationRows>> store,
											  ProgressReporter2 r, int start, int end, int span, int minLoadSize, String table) {
		loadIdsByColumn(tableName, "id", keys, null, store, new TranslationRows(strict), r, start, end, span, minLoadSize, table);
	}


}
