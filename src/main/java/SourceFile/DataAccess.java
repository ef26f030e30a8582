/*
 * Caches the rows of the resultparam table for one setting in one evaluation, grouped by index and
 * then by language, and writes edits back. Instances come from a static cache keyed by evaluation
 * and setting, and every read calls ensureLoaded. ensureLoaded may first insert default rows and
 * then reads all rows for the key, retrying up to six times. Edits go into three maps: values for
 * rows already in the database, newValues for rows to insert, and removedLanguages for rows to
 * delete. isClosed then writes deletes, updates and inserts in one transaction. The static
 * loadValues reads many settings in one query, hands each its rows through reload, and then
 * inserts rows for missing languages.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Switchable reports whether the instance holds loaded data; KeyedEntity exposes the evaluation
 * and setting pair that the static cache uses as its key.
 */
public class DataAccess implements Switchable, KeyedEntity<ResultParamRef> {
	private static final Logger logger = Logger.getLogger(DataAccess.class.getName());
	/**
	 * Every query and connection in this class goes through this one configured database.
	 */
	static final Database database = Initializer.getDbmsConfig();
	/** the database, under the name that the parameter queries use */
	static final Database db = database;
	/**
	 * reload sets this to null after six failed attempts, after which getKeyName, getEvaluation
	 * and getFile return null and later loads stop early.
	 */
	ResultParamRef key;		// nicht immer gesetzt, z.B. nach mehrfach fehlgeschlagenem Laden
	/**
	 * Werte aus der Datenbank.
	 */
	private final ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>> values = new ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>>();
	/** Neueinträge, bei denen noch kein Objekt in der DB existiert */
	private final ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>> newValues = new ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>>();
	/**
	 * Per index, the languages whose rows isClosed deletes before it runs any update or insert.
	 */
	private final ConcurrentHashMap<Integer, ConcurrentSkipListSet<Language>> removedLanguages = new ConcurrentHashMap<Integer, ConcurrentSkipListSet<Language>>();
	/**
	 * NOT_LOADED until reload succeeds, LOADED after a load or a save, and MODIFIED after any
	 * edit. reload only acts in NOT_LOADED, and isClosed only writes in MODIFIED.
	 */
	LoadState state = LoadState.NOT_LOADED;
	/**
	 * Last-modified time of the evaluation as recorded by the previous close; null until the first
	 * close or after reset.
	 */
	private Timestamp timestamp;
	
	/**
	 * The maps are left as they are because the next reload clears them. With the timestamp null,
	 * the next close always counts as a change.
	 */
	public synchronized void reset () {
		state = LoadState.NOT_LOADED;
		timestamp = null;
	}
	
	/**
	 * Returns the raw key without loading, so it may be null after failed loads.
	 */
	public ResultParamRef getParamKey () {
		return key;
	}
	
	DataAccess () {
		// verhindert die Instanziierung
	}
	
	@Override
	public synchronized void close () {
		if (key == null || key.evaluation == null) {
			state = LoadState.NOT_LOADED;
		} else  {
			if (updateTimestamp (key.evaluation)) {
				state = LoadState.NOT_LOADED;
			}
		}
	}
	
	/**
	 * Always records the new time. Returns true when no time was recorded before or when the
	 * recorded time lies before the evaluation's current one.
	 */
	private boolean updateTimestamp (Evaluation evaluation) {
		final Timestamp last_modified = evaluation.getLastModified ();
		final boolean after_open = timestamp == null || timestamp.before (last_modified);
		timestamp = last_modified;
		return after_open;
	}
	
	@Override
	public synchronized boolean isSwitchedOn () {
		return state != LoadState.NOT_LOADED;
	}
	
	private synchronized void markModified () {
		state = LoadState.MODIFIED;
	}
	
	/**
	 * forParam, loadValues and insertMissing all obtain instances through cache.find, so rows that
	 * loadValues passes to reload reach the instance that forParam returns for the same key.
	 */
	private static KeyedStore<ResultParamRef, DataAccess> store = new ResultParamFactory ();
	private static KeyedEntityStore<ResultParamRef, DataAccess> cache = CacheFactory.create (store);
	
	/**
	 * getFile falls back to this when an entry's file is missing on disk.
	 */
	private static FileContentCache<ParamKey> fileCache = new ResultParamQuery ();
	
	/**
	 * Only builds the key and looks it up; nothing is read from the database until the first
	 * access that calls ensureLoaded.
	 */
	public static DataAccess forParam (Setting2 key, Evaluation evaluation) {
		final ResultParamRef primary_key = new ResultParamRef (evaluation, key);
		return cache.find (primary_key);
	}
	/**
	 * Same as {@link #forParam(Setting2, Evaluation)}.
	 */
	public static DataAccess of (Setting2 key, Evaluation evaluation) {
		return forParam (key, evaluation);
	}

	/**
	 * Same as {@link #hasEntry(Setting2, Evaluation)}.
	 */
	public static boolean exists (Setting2 setting, Evaluation evaluation) {
		return hasEntry (setting, evaluation);
	}

	/**
	 * Whether the evaluation stores its own value of the setting in the language, see
	 * {@link #hasEntry(Setting2, Evaluation, Language)}.
	 */
	public static boolean isOverridden (Setting2 setting, Evaluation evaluation, Language l) {
		return hasEntry (setting, evaluation, l);
	}

	/**
	 * Same as {@link #isOverridden(Setting2, Evaluation, Language)}.
	 */
	public static boolean isSet (Setting2 setting, Evaluation evaluation, Language l) {
		return hasEntry (setting, evaluation, l);
	}

	/**
	 * Same as {@link #findRow(Setting2, Evaluation, String)}.
	 */
	public static QueryRow findValue (@NotNull Setting2 key, @Nullable Evaluation evaluation, @NotNull String value) {
		return findRow (key, evaluation, value);
	}

	/**
	 * Whether the evaluation stores its own file of the image parameter, which can then be copied,
	 * see {@link #hasEntry(Setting2, Evaluation)}.
	 */
	public static boolean isApplicable (ImageParameter param, Evaluation evaluation) {
		return hasEntry (param, evaluation);
	}

	/**
	 * Asks the database directly, not the cache, so unsaved edits in newValues or removedLanguages
	 * are not seen. True as soon as any row exists, whatever its index or language.
	 */
	public static boolean hasEntry (Setting2 setting, Evaluation evaluation) {
		final String query = "SELECT keyrep FROM resultparam WHERE keyrep=? AND evalid=?";
		final AbstractQuery qf = database.prepareQuery(query);
		try {
			qf.setString (1, setting.getKey ());
			qf.setIntParam (2, evaluation.getId ());
			ResultSetWrapper rs = qf.executeQuery ();
			return rs.next ();
		}
		finally {
			qf.close ();
		}
	}
	public static boolean hasEntry (Setting2 setting, Evaluation evaluation, Language l) {
		final String query = "SELECT keyrep FROM resultparam WHERE keyrep=? AND evalid=? AND lang=?";
		final AbstractQuery qf = database.prepareQuery(query);
		try {
			qf.setString (1, setting.getKey ());
			qf.setIntParam (2, evaluation.getId ());
			// Rows store the language as its two-letter code.
			qf.setString (3, l.getTwoLetterCode ());
			ResultSetWrapper rs = qf.executeQuery ();
			return rs.next ();
		}
		finally {
			qf.close ();
		}
	}
	
	public static QueryRow findRow (@NotNull Setting2 key, @Nullable Evaluation evaluation, @NotNull String value) {
		// The evaluation filter is appended only for a non-null evaluation, so a null one searches
		// every evaluation. idx>-1 leaves out the count row kept at index -1.
		final String query = "SELECT idx, evalid FROM resultparam WHERE keyrep=? AND value=? AND idx>-1" + (evaluation == null ? "" : " AND evalid=?");
		final AbstractQuery qf = database.prepareQuery(query);
		try {
			qf.setString (1, key.getKey ());
			qf.setString (2, value);
			if (evaluation != null) {
				qf.setIntParam (3, evaluation.getId ());
			}
			ResultSetWrapper rs = qf.executeQuery ();
			final boolean next = rs.next ();
			if (!next) {
				return null;
			}
			final int idx = rs.getInt (1);
			final int evalid = rs.getInt (2);
			// A second matching row makes the match ambiguous, so zero matches and several matches
			// both give null. For example, the same value at indices 0 and 2 returns null.
			if (rs.next ()) {
				return null;
			}
			return new QueryRow (idx, evalid);
		}
		finally {
			qf.close ();
		}
	}
	
	/**
	 * Ordered by ascending index. There is no language filter, so an index with rows in two
	 * languages appears twice.
	 */
	public static List<IndexedValue> listValues (final Setting2 setting, final Evaluation evaluation) {
		final String query = "SELECT idx,value FROM resultparam WHERE keyrep=? AND evalid=? ORDER BY idx";
		final AbstractQuery qf = database.prepareQuery(query);
		try {
			qf.setString (1, setting.getKey ());
			qf.setIntParam (2, evaluation.getId ());
			ResultSetWrapper rs = qf.executeQuery ();
			final List<IndexedValue> result = new ArrayList<IndexedValue>();
			while (rs.next ()) {
				final int index = rs.getInt (1);
				// Negative indices such as the count row at -1 are left out.
				if (index >= 0) {
					result.add (new IndexedValue (rs));
				}
			}
			return result;
		}
		finally {
			qf.close ();
		}
	}
	
	/**
	 * A null argument makes reload read from the database instead of taking rows from loadValues.
	 */
	private synchronized void ensureLoaded () {
		reload ((ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>>)null);
	}
	
	private void reload (ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>> long_texts) {
		synchronized (this) {
			// A MODIFIED instance is never reloaded here, so unsaved edits are kept, and rows
			// offered by loadValues are ignored for it.
			if (state != LoadState.NOT_LOADED)
				return;	// bereits geladen (ggf. von einem anderen Thread)
			
			// Reached on every call after six failed loads have cleared the key.
			if (key == null) {
				logger.log(Level.SEVERE, "attempt to reload null");
				return;
			}
			// Rows read by loadValues replace the cache wholesale, with no database access, and
			// discard any pending inserts or deletes.
			if (long_texts != null) {
				values.clear ();
				newValues.clear ();
				removedLanguages.clear();
				values.putAll (long_texts);
				state = LoadState.LOADED;
				return;
			}
			
			final Evaluation evaluation = key.evaluation;
			final Setting2 setting = key.setting;
			
			if (logger.isLoggable (Level.FINE))
				logger.log(Level.FINE, setting.getKey() +"," +evaluation +"/" +toString() +": (re)loading");
			
			final List<Language> supported_languages = evaluation.getLanguages ();
			final Language default_language = Language.getDefaultLanguage ();
			final Map<Language, BinaryParam> default_values = new ConcurrentHashMap<Language, BinaryParam>();
			// A published evaluation gets no default values and thus no inserted rows. The default
			// evaluation itself is also never given initial rows.
			final boolean readonly = isPublishedEvaluation();
			final boolean last_fs = evaluation.equals(Evaluation.getDefault ());
			
			// An internationalized setting gets one default per language of the evaluation; any
			// other setting gets only the default language. A file and its mime type are attached
			// only when the setting supplies a file.
			if (!readonly) {
				if (setting.isInternationalized ()) {
					for (Language language : supported_languages) {
						final BinaryParam binary_param = new BinaryParam (setting.getText (evaluation, language));
						final File long_text_file = setting.lookupFile (evaluation, language);
						if (long_text_file != null) {
							binary_param.file = long_text_file;
							binary_param.mimeType = setting.lookupText (evaluation, language);
						}
						default_values.put (language, binary_param);
					}
				} else {
					final BinaryParam binary_param = new BinaryParam (setting.getText (evaluation, default_language));
					final File long_text_file = setting.lookupFile (evaluation, default_language);
					if (long_text_file != null) {
						binary_param.file = long_text_file;
						binary_param.mimeType = setting.lookupText (evaluation, default_language);
					}
					default_values.put (default_language, binary_param);
				}
			}
			
			// Six attempts. Each failure releases the connection together with the exception and
			// pauses for a random 50 to 200 ms before the next attempt.
			int tries = 6;
			while (tries > 0) {
				Connection connection = null;
				SQLException se = null;
				try {
					connection = database.getConnection (getClass ());

					if (!readonly) {
						// Default rows are written only when the key has no row at all in this
						// evaluation. A single existing row in any language or index suppresses
						// all of them.
						if (!last_fs) {
							// fehlen die Zeilen noch, werden die Vorgabewerte in die Datenbank geschrieben:
							boolean has_initial_values = false;
							PreparedStatement q1 = connection.prepareStatement ("SELECT keyrep FROM resultparam WHERE keyrep=? AND evalid=?");
							try {
								q1.setString (1, setting.getKey ());
								q1.setInt (2, evaluation.getId ());
								ResultSet rs = q1.executeQuery ();
								try {
									if (rs.next ()) {
										has_initial_values = true;
									}
								}
								finally {
									rs.close ();
								}
							}
							finally {
								q1.close ();
							}
							if (!has_initial_values) {
								final String insert_psql = "INSERT INTO resultparam (keyrep,evalid,lang,idx,value,mimetype,binaryvalue,lastmodified) VALUES (?,?,?,0,?,?,?,?)";
								PreparedStatement psi = connection.prepareStatement (insert_psql);
								try {
									writeInitialRows (connection, setting, supported_languages, default_values, psi, evaluation.getId());
								}
								finally {
									psi.close ();
								}
							}
						}
					}
					
					// und nun die richtigen Abfragen:
					final ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>> text_values = new ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>>();
					{
						String query = "SELECT lang,idx,value,mimetype,lastmodified FROM resultparam WHERE keyrep=? AND evalid=?";
						PreparedStatement q = connection.prepareStatement (query);
						try {
							q.setString (1, setting.getKey ());
							q.setInt (2, evaluation.getId ());
							ResultSet rs = q.executeQuery ();
							try {
								while (rs.next ()) {
									// Groups rows by index first and language second, matching the
									// layout of values.
									ConcurrentHashMap<Language, BinaryParam> language_values = text_values.computeIfAbsent(rs.getInt ("idx"), idx -> new ConcurrentHashMap<Language, BinaryParam>());
									final String language_code = rs.getString ("lang");
									final Language language = Language.getLanguage (language_code);
									language_values.put (language, new BinaryParam (rs));
								}
							}
							finally {
								rs.close ();
							}
						}
						finally {
							q.close ();
						}
					}
					// The maps are replaced only after the read has fully succeeded and been
					// committed, so a failed attempt leaves the earlier contents untouched.
					connection.commit ();
					values.clear ();
					newValues.clear ();
					removedLanguages.clear();
					values.putAll (text_values);
					state = LoadState.LOADED;
					return;
				}
				catch (SQLException exc) {
					se = exc;
				}
				finally {
					database.releaseConnection (connection, se);
				}
				tries--;
				try {
					int sleep = RandomUtil.randomBetween (50, 200);
					if (logger.isLoggable (Level.WARNING))
						logger.log (Level.WARNING, "Loading dbparam (" +setting.getKey () +") failed. Sleeping " +sleep +"ms; tries left: " +tries +": " +se.getMessage ());
					// An interrupt only cuts the pause short; the attempts still go on.
					Thread.sleep (sleep);
				}
				catch (InterruptedException exc2) {
					logger.log(Level.WARNING, "while sleeping for new try", exc2);
				}
			}
			// Reached only after all six attempts failed; state stays NOT_LOADED, and the null key
			// makes later loads return early.
			this.key = null;
		}
	}
	
	/**
	 * Writes one row per language, always at index 0, which the SQL text fixes. Key, evaluation
	 * and one database timestamp are bound once for all rows. defaults must hold an entry for each
	 * language processed, otherwise binary_param is null.
	 */
	private static void writeInitialRows (Connection connection, Setting2 setting, Collection<Language> collection, Map<Language, BinaryParam> defaults, PreparedStatement psi, Integer evid) throws SQLException {
		// Bei internationalisierten Parametern eine Zeile pro Sprache, sonst nur fuer die Standardsprache
		FileInputStream long_text_input_stream = null;
		try {
			final Timestamp now = database.currentTimestamp (connection);
			psi.setString (1, setting.getKey ());
			psi.setInt (2, evid);
			psi.setTimestamp (7, now);

			final Set<Language> languages_to_process = new HashSet<Language> ();
			// For a setting that is not internationalized the given languages are ignored and only
			// the default language is written.
			if (setting.isInternationalized ()) {
				languages_to_process.addAll (collection);
			}
			else {
				languages_to_process.add (Language.getDefaultLanguage ());
			}
			for (Language supported_language : languages_to_process) {
				final BinaryParam binary_param = defaults.get (supported_language);
				psi.setString (3, supported_language.getTwoLetterCode ());
				psi.setString (4, binary_param.value);

				File long_text_file = binary_param.file;
				if (long_text_file == null) {
					// A BINARY setting without a file stores an empty string as its value instead
					// of the default text.
					if (setting.getGroup ().equals (ParamType.BINARY)) {
						psi.setString (4, "");
					}
					psi.setNull (5, Types.VARCHAR);
					psi.setNull (6, Types.BINARY);
				}
				else {
					psi.setString (5, binary_param.mimeType);
					long_text_input_stream = new FileInputStream (long_text_file);
					// The file length is cast to int for the stream binding.
					psi.setBinaryStream (6, long_text_input_stream, (int) long_text_file.length ());
				}
				psi.executeUpdate ();
			}
		}
		catch (FileNotFoundException exc) {
			logger.log(Level.SEVERE, "fnf", exc);
		}
		finally {
			if (long_text_input_stream != null) {
				try {
					long_text_input_stream.close ();
				}
				catch (IOException e) {
					logger.log(Level.SEVERE, "", e);
				}
			}
		}
	}
	
	/**
	 * Same as {@link #loadValues(Evaluation, ProgressReporter2, int, int, int, int, Setting2...)}.
	 */
	public static void applySettings (final Evaluation evaluation, final ProgressReporter2 reporter, final int start, final int end, final int minor_start, final int minor_end, final Setting2... entries) {
		loadValues (evaluation, reporter, start, end, minor_start, minor_end, entries);
	}

	/**
	 * Same as {@link #loadValues(Evaluation, Evaluation, Collection, ProgressReporter2, int, int, int, int)}.
	 */
	public static void reportProgress (final Evaluation evaluation, final Evaluation fallback, final Collection<Setting2> entries, final ProgressReporter2 reporter, final int start, final int end, final int minor_start, final int minor_end) {
		loadValues (evaluation, fallback, entries, reporter, start, end, minor_start, minor_end);
	}

	public static void loadValues (final Evaluation evaluation, final ProgressReporter2 reporter, final int start, final int end, final int minor_start, final int minor_end, final Setting2... entries) {
		loadValues (evaluation, null, reporter, start, end, minor_start, minor_end, entries);
	}
	
	/**
	 * Null or empty settings return before any database access.
	 */
	public static void loadValues (final Evaluation evaluation, final Evaluation fallback, final ProgressReporter2 reporter, final int start, final int end, final int minor_start, final int minor_end, final Setting2... entries) {
		if(entries == null || entries.length == 0)
			return;
		
		loadValues (evaluation, fallback, Arrays.asList (entries), reporter, start, end, minor_start, minor_end);
	}
	
	/**
	 * Static and synchronized, so only one bulk load runs at a time. Settings whose cached
	 * instance already holds data are skipped, and the rest are read in one query.
	 */
	public static synchronized void loadValues (final Evaluation evaluation, final Evaluation fallback, final Collection<Setting2> entries, final ProgressReporter2 reporter, final int start, final int end, final int minor_start, final int minor_end) {
		if (entries == null || entries.isEmpty()) {
			return;
		}
		
		// Filled per setting by recordLanguages and used by insertMissing only after the
		// connection has been released.
		final Map<ResultParamRef, Set<Language>> entries_with_missing_languages = new HashMap<ResultParamRef, Set<Language>>();
		Connection connection = null;
		SQLException se = null;
		try {
			final Map<String, ResultParamRef> keynames_to_load = new ConcurrentHashMap<String, ResultParamRef>();
			for (Setting2 setting : entries) {
				final String keyname = setting.getKey ();
				final ResultParamRef primary_key = new ResultParamRef (evaluation, setting);
				if (cache.find (primary_key).isSwitchedOn ()) {
					continue;
				}
				keynames_to_load.put (keyname, primary_key);
			}
			if (keynames_to_load.isEmpty ()) {
				return;
			}
			// A list fixes the order in which the key names are bound to the IN placeholders.
			final List<String> keynames = new LinkedList<String> (keynames_to_load.keySet ());
			
			// Progress per setting. For example, start 0, end 100 and four settings to load give
			// 25, and progress is reported as 25, 50 and 75.
			final double keyname_weight = (end - start) / (double) keynames.size ();
			
			// Nun geht es eigentlich los:
			final Evaluation long_text_evaluation = Objects.requireNonNullElse(fallback, evaluation);
			final Integer evid = evaluation.getId();
			final Set<Language> active_language_set = new HashSet<>(long_text_evaluation.getLanguages());
			
			connection = database.getConnection (DataAccess.class);
			// One placeholder per key name, for example "?,?,?" for three. Sorting by keyrep puts
			// each setting's rows together so a single pass can split them.
			final String query = "SELECT keyrep,lang,idx,value,mimetype,lastmodified FROM resultparam WHERE evalid=? AND keyrep IN (" + StringUtils.repeat("?", ",", keynames.size()) + ") ORDER BY keyrep";
			PreparedStatement psall = connection.prepareStatement(query);
			try {
				psall.setInt (1, evid);
				int parameter_index = 2;
				for (String keyname : keynames) {
					psall.setString (parameter_index++, keyname);
				}
				ResultSet rsall = psall.executeQuery();
				try {
					final ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>> long_texts = new ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>>();
					String last_key = null;
					int long_texts_count = 0;
					while (rsall.next ()) {
						final String current_key = rsall.getString(1);
						// A new key name closes the previous group. Its rows go to reload and
						// progress is reported, but only when a reporter is given.
						if (!Messages.equalsCollated(current_key, last_key)) {
							if (last_key != null) {
								if (reporter != null) {
									reporter.checkCanceled ();
									long_texts_count++;
									reporter.fireProgress (keyname_weight * long_texts_count, minor_start, minor_end, "Lade Daten", "Lade Daten"); //$NON-NLS-1$ //$NON-NLS-2$
								}
								final ResultParamRef last_primary_key = keynames_to_load.get (last_key);
								final DataAccess dbparam = cache.find (last_primary_key);
								recordLanguages(last_primary_key, long_texts, active_language_set, entries_with_missing_languages);
								dbparam.reload (long_texts);
							}
							last_key = current_key;
							// The map is emptied for the next group after reload has copied its
							// entries. The next group's computeIfAbsent creates fresh inner maps,
							// so the handed-over rows are not changed.
							long_texts.clear ();
						}
						ConcurrentHashMap<Language, BinaryParam> values = long_texts.computeIfAbsent (rsall.getInt ("idx"), idx -> new ConcurrentHashMap<Language, BinaryParam>());
						final String language_code = rsall.getString("lang");
						final Language language = Language.getLanguage (language_code);
						values.put (language, new BinaryParam (rsall));
					}
					// The last group has no following key to close it, so it is handed over here
					// without a progress report. Settings with no rows at all are never reloaded
					// and load on their own later.
					if (last_key != null) {
						final ResultParamRef last_primary_key = keynames_to_load.get (last_key);
						final DataAccess dbparam = cache.find (last_primary_key);
						recordLanguages(last_primary_key, long_texts, active_language_set, entries_with_missing_languages);
						dbparam.reload (long_texts);
					}
				}
				finally {
					rsall.close ();
				}
			}
			finally {
				psall.close ();
			}
			connection.commit ();
		}
		catch (SQLException exc) {
			se = exc;
		}
		finally {
			database.releaseConnection (connection, se);
		}
		// Runs even after an SQLException, using whatever was collected up to the failure.
		insertMissing(entries_with_missing_languages, evaluation);
	}
	
	/**
	 * Only internationalized settings with rows at index 0 are considered. Missing languages are
	 * the active ones without a row there. For example, active {de, en, fr} with only de at index
	 * 0 records {en, fr}. An empty set can be recorded and later inserts nothing.
	 */
	private static void recordLanguages (ResultParamRef last_primary_key, ConcurrentHashMap<Integer, ConcurrentHashMap<Language, BinaryParam>> new_long_texts, Set<Language> active_language_set, Map<ResultParamRef, Set<Language>> entries_with_missing_languages) {
		if (last_primary_key == null || last_primary_key.setting == null) {
			logger.log(Level.SEVERE, "dubious DbParamPrimaryKey: key=" + last_primary_key + ", def=" + (last_primary_key == null ? "--" : last_primary_key.setting));
			return;
		}
		if (!last_primary_key.setting.isInternationalized ()) {
			return;
		}
		final ConcurrentHashMap<Language, BinaryParam> default_language_texts = new_long_texts.get (0);
		if (default_language_texts == null) {
			return;
		}
		Set<Language> missing_languages = new HashSet<Language> (active_language_set);
		missing_languages.removeAll (default_language_texts.keySet ());
		entries_with_missing_languages.put (last_primary_key, missing_languages);
	}
	
	/**
	 * Builds a default value for each missing language from the setting and opens a connection
	 * only when there is something to insert. The rows go into the database at index 0 and are
	 * then added to the cached instance's values, so reads see them without a reload.
	 */
	private static void insertMissing(Map<ResultParamRef, Set<Language>> entries_with_missing_languages, Evaluation evaluation) {
		final String insert_psql = "INSERT INTO resultparam (keyrep,evalid,lang,idx,value,mimetype,binaryvalue,lastmodified) VALUES (?,?,?,0,?,?,?,?)";
		Map<ResultParamRef, Map<Language, BinaryParam>> insert_todo = new ConcurrentHashMap<ResultParamRef, Map<Language, BinaryParam>>();
		for (Entry<ResultParamRef, Set<Language>> nklpair : entries_with_missing_languages.entrySet()) {
			final ResultParamRef primary_key = nklpair.getKey();
			for (Language missing_language : nklpair.getValue()) {
				final Setting2 def = primary_key.setting;	// key -> definition
				BinaryParam binary_param = new BinaryParam(def.getText(evaluation, missing_language));
				binary_param.file = def.lookupFile(evaluation, missing_language);
				binary_param.mimeType = def.lookupText(evaluation, missing_language);
				insert_todo.computeIfAbsent(primary_key, key -> new ConcurrentHashMap<Language, BinaryParam>()).put(missing_language, binary_param);
			}
		}
		if (insert_todo.isEmpty()) {
			return;
		}

		SQLException se = null;
		Connection connection = null;
		try {
			connection = database.getConnection (DataAccess.class);
			PreparedStatement psi = connection.prepareStatement (insert_psql);

			try {
				for (Entry<ResultParamRef, Map<Language, BinaryParam>> fl : insert_todo.entrySet()) {
					final ResultParamRef primary_key = fl.getKey();
					final Map<Language, BinaryParam> defaults = fl.getValue();
					writeInitialRows (connection, primary_key.setting, defaults.keySet(), defaults, psi, evaluation.getId());
					DataAccess da = cache.find (primary_key);
					da.values.computeIfAbsent(0, index -> new ConcurrentHashMap<Language, BinaryParam>()).putAll(defaults);
				}
			}
			finally {
				psi.close ();
			}
			connection.commit ();
		}
		catch (SQLException exc) {
			se = exc;
		}
		finally {
			database.releaseConnection (connection, se);
		}
	}
	
	/**
	 * Needs a non-null key; callers reach it only after the key check in reload or after a value
	 * lookup.
	 */
	private boolean isPublishedEvaluation () {
		Evaluation evaluation_of_data_access = this.key.evaluation;
		return GlobalEvaluation.published ().equals (evaluation_of_data_access.getStatus());
	}
	
	public String getKeyName () {
		ensureLoaded ();
		return key == null || key.setting == null ? null : key.setting.getKey ();
	}
	
	public Evaluation getEvaluation () {
		ensureLoaded ();
		return key == null ? null : key.evaluation;
	}
	
	/**
	 * Looks in values, then in newValues. With no entry, the count index -1 reads as "0" without
	 * storing anything, and a published evaluation reads as an empty string. Otherwise the
	 * setting's default text is stored through setText and saved at once through isClosed.
	 */
	public String getText (Language lang, int idx) {
		ensureLoaded ();
		String result = null;
		final BinaryParam binary_param = findEntry(lang, idx);
		if (binary_param != null)
			result = binary_param.value;
		if (result != null)
			return result;

		if (idx == -1) {
			return "0";
		}
		if (isPublishedEvaluation ()) {
			return "";
		}
		Evaluation evaluation_of_data_access = this.key.evaluation;
		final String default_text = this.key.setting.getText (evaluation_of_data_access, lang);
		setText (lang, idx, default_text);
		isClosed ();
		return default_text;
	}
	
	/**
	 * values wins over newValues, so a row known to the database takes precedence over a pending
	 * insert for the same index and language.
	 */
	private BinaryParam findEntry (Language lang, int idx) {
		final Map<Language, BinaryParam> language_values = values.get (idx);
		if (language_values != null && language_values.containsKey (lang)) {
			return language_values.get (lang);
		}
		final Map<Language, BinaryParam> new_language_values = newValues.get (idx);
		if (new_language_values != null && new_language_values.containsKey (lang)) {
			return new_language_values.get (lang);
		}
		return null;
	}
	
	/**
	 * An entry in newValues overwrites one from values for the same language. Values in the
	 * returned map may be null.
	 */
	public synchronized Map<Language, String> getTexts (int idx) {
		ensureLoaded ();
		// A HashMap, as a setting without a value (no default, nothing chosen yet) reads as null.
		final Map<Language, String> result_map = new HashMap<Language, String> ();
		Map<Language, BinaryParam> language_values = values.get (idx);
		if (language_values != null) {
			for (Entry<Language, BinaryParam> lkv : language_values.entrySet ()) {
				result_map.put (lkv.getKey (), lkv.getValue().value);
			}
		}
		language_values = newValues.get (idx);
		if (language_values != null) {
			for (Entry<Language, BinaryParam> lkv : language_values.entrySet ()) {
				result_map.put (lkv.getKey (), lkv.getValue().value);
			}
		}
		return Collections.unmodifiableMap (result_map);
	}
	
	public synchronized void setText (Language language, int index, String new_value) {
		ensureLoaded ();
		// For multiple settings the count at index -1 grows when writing past the end; e.g. count
		// 3 and index 5 sets it to 6. Clearing the value at the last index (count - 1) lowers it to index.
		if (key.setting.isMultiple () && index != -1) {
			// The count is kept per language as text and must parse as a number. A missing count
			// row reads as "0". The recursive calls use index -1 and so skip this block.
			int count = Integer.parseInt (getText (language, -1));
			final boolean clearing = new_value == null || "".equals (new_value);
			if (index > count - 1 && !clearing) {
				setText (language, -1, "" + (index + 1)); //$NON-NLS-1$
			}
			if (index == count - 1 && clearing) {
				setText (language, -1, "" + index); //$NON-NLS-1$
			}
		}
		final BinaryParam current_binary_param = findEntry(language, index);
		// Setting null where nothing exists changes nothing and leaves the state as it is.
		if (current_binary_param == null && new_value == null) {
			return;
		}
		if (current_binary_param == null) {
			// A value not cached yet becomes a new row to insert; a pending delete for that
			// language still runs first when saving.
			Map<Language, BinaryParam> binary_params = newValues.computeIfAbsent(index, idx -> new ConcurrentHashMap<Language, BinaryParam>());
			binary_params.put(language, new BinaryParam(new_value));
			markModified ();
		} else if (!Messages.equalsCollated (current_binary_param.value, new_value)) {
			// ungleich!
			if (new_value == null) {
				// remove:
				Map<Language, BinaryParam> binary_params = values.get (index);
				// The entry is taken out of values if present, otherwise out of newValues. The
				// language is always queued for deletion at this index, even when the row only
				// existed in newValues.
				if (binary_params != null && binary_params.containsKey(language)) {
					binary_params.remove (language);
				}
				else {
					binary_params = newValues.get (index);
					if (binary_params != null) {
						binary_params.remove(language);
					}
				}
				final Set<Language> language_set_of_removal = removedLanguages.computeIfAbsent(index, idx -> new ConcurrentSkipListSet<Language> ());
				language_set_of_removal.add (language);
			}
			else {
				current_binary_param.value = new_value;	// ggf. long_text_file haengt nun nicht mehr sinnvoll
			}
			markModified ();
		}
	}
	
	@Override
	public synchronized boolean isClosed () {
		if (state != LoadState.MODIFIED)
			return false;
		SQLException se = null;
		Connection connection = null;
		int tries = 6;
		// Up to six attempts on SQLException with the same random pause as reload. A missing file
		// ends the attempts at once.
		tryes: while (tries > 0) {
			try {
				// getEvaluation and getKeyName call ensureLoaded, which does nothing here because
				// the state is MODIFIED.
				final Integer evid = getEvaluation().getId();
				
				connection = database.getConnection (getClass ());
				PreparedStatement ps;
				
				// Deletes run first, so a language removed and then set again at the same index
				// ends up as a freshly inserted row.
				if (!removedLanguages.isEmpty()) {
					final String delete_query = "DELETE FROM resultparam WHERE keyrep=? AND evalid=? AND lang=? AND idx=?";
					ps = connection.prepareStatement (delete_query);
					try {
						ps.setString (1, getKeyName ());
						ps.setInt (2, evid);
						for (Entry<Integer, ConcurrentSkipListSet<Language>> index_language_keys_pair : removedLanguages.entrySet()) {
							ps.setInt (4, index_language_keys_pair.getKey());
							for (Language lang : index_language_keys_pair.getValue()) {
								ps.setString (3, lang.getTwoLetterCode ());
								ps.executeUpdate ();
							}
						}
					}
					finally {
						ps.close ();
					}
				}
				
				final Timestamp now = database.currentTimestamp (connection);
				
				String update_query = "UPDATE resultparam SET value=?,mimetype=?,binaryvalue=?,lastmodified=? WHERE keyrep=? AND evalid=? AND lang=? AND idx=?";
				ps = connection.prepareStatement (update_query);
				try {
					ps.setTimestamp (4, now);
					ps.setString (5, getKeyName ());
					ps.setInt (6, evid);

					// Every row in values is rewritten, not only changed ones, and each gets the
					// same new timestamp.
					for (Entry<Integer, ConcurrentHashMap<Language, BinaryParam>> indexed_value_pair : values.entrySet ()) {
						ps.setInt (8, indexed_value_pair.getKey());
						final ConcurrentHashMap<Language, BinaryParam> language_values_pair = indexed_value_pair.getValue();
						for (Entry<Language, BinaryParam> language_value_pair : language_values_pair.entrySet()) {
							final BinaryParam binary_param = language_value_pair.getValue();
							binary_param.lastModified = now;
							// A BINARY setting's rows without a file are skipped, leaving their
							// stored value and binary content untouched. Other rows without a file
							// get null mime type and content.
							if (binary_param.file == null) {
								if (key.setting.getGroup ().equals (ParamType.BINARY)) {
									continue;
								}
								ps.setNull (2, Types.VARCHAR);
								ps.setNull (3, Types.BINARY);
							}
							else {
								ps.setString (2, binary_param.mimeType);
								ps.setBinaryStream (3, new FileInputStream (binary_param.file), (int) binary_param.file.length ());
							}
							ps.setString (1, Stuff.toDbValue (binary_param.value));
							ps.setString (7, language_value_pair.getKey ().getTwoLetterCode ());
							ps.executeUpdate ();
						}
					}
				}
				finally {
					ps.close ();
				}
				if (!newValues.isEmpty()) {
					final String insert_query = "INSERT INTO resultparam (keyrep,evalid,lang,idx,value,mimetype,binaryvalue,lastmodified) VALUES (?,?,?,?,?,?,?,?)";
					ps = connection.prepareStatement (insert_query);
					try {
						ps.setString (1, getKeyName ());
						ps.setInt (2, evid);
						ps.setTimestamp (8, now);
						for (Entry<Integer, ConcurrentHashMap<Language, BinaryParam>> indexed_value_pair : newValues.entrySet ()) {
							ps.setInt (4, indexed_value_pair.getKey());
							final ConcurrentHashMap<Language, BinaryParam> language_values_pair = indexed_value_pair.getValue();
							for (Entry<Language, BinaryParam> language_value_pair : language_values_pair.entrySet()) {
								ps.setString (3, language_value_pair.getKey ().getTwoLetterCode ());
								final BinaryParam binary_param = language_value_pair.getValue();
								binary_param.lastModified = now;
								if (binary_param.file == null) {
									// A BINARY setting without a file stores an empty value,
									// except at index -1, where the count must remain readable.
									if (key.setting.getGroup ().equals (ParamType.BINARY) && indexed_value_pair.getKey() != -1) {
										ps.setString(5, "");
									}
									else {									
										ps.setString (5, Stuff.toDbValue (binary_param.value));
									}
									ps.setNull (6, Types.VARCHAR);
									ps.setNull (7, Types.BINARY);
								} else {
									ps.setString (5, Stuff.toDbValue (binary_param.value));
									ps.setString (6, binary_param.mimeType);
									ps.setBinaryStream (7, new FileInputStream (binary_param.file), (int) binary_param.file.length ());
								}
								ps.executeUpdate ();
							}
						}
					} finally {
						ps.close ();
					}
				}
				connection.commit ();
				// Pending inserts move into values only after the commit, so the in-memory maps
				// change only once the database has accepted everything.
				for (Entry<Integer, ConcurrentHashMap<Language, BinaryParam>> indexed_value_pair : newValues.entrySet ()) {
					ConcurrentHashMap<Language, BinaryParam> language_values_pair = values.get (indexed_value_pair.getKey());
					if (language_values_pair == null) {
						values.put (indexed_value_pair.getKey(), indexed_value_pair.getValue());
					}
					else {
						language_values_pair.putAll (indexed_value_pair.getValue ());
					}
				}
				newValues.clear();
				removedLanguages.clear();
				state = LoadState.LOADED;
				Main.markDocumentModified ();
				return true;
			}
			catch (SQLException exc) {
				logger.log(Level.SEVERE, "while saving", exc);
				se = exc;
			}
			catch (FileNotFoundException exc) {
				logger.log(Level.SEVERE, "while saving", exc);
				break tryes;
			}
			finally {
				database.releaseConnection (connection, se);
			}
			tries--;
			try {
				int sleep = RandomUtil.randomBetween (50, 200);
				if (logger.isLoggable (Level.WARNING))
					logger.log (Level.WARNING, "Saving dbparam (" +key.setting.getKey () +") failed. Sleeping " +sleep +"ms; tries left: " +tries +": " +se.getMessage ());
				Thread.sleep (sleep);
			}
			catch (InterruptedException exc2) {
				logger.log(Level.WARNING, "while sleeping for new try", exc2);
			}
		}
		return false;
	}
	
	/**
	 * Only index 0 is consulted, from both maps. Removed languages are already gone from the maps.
	 */
	public Set<Language> getLanguages () {
		ensureLoaded ();
		Set<Language> result = new HashSet<Language>();
		final Map<Language, BinaryParam> text_values_language_values = values.get (0);
		if (text_values_language_values != null) {
			result.addAll (text_values_language_values.keySet ());
		}
		final Map<Language, BinaryParam> new_text_values_language_values = newValues.get (0);
		if (new_text_values_language_values != null) {
			result.addAll (new_text_values_language_values.keySet ());
		}
		return Collections.unmodifiableSet(result);
	}
	
	/**
	 * Counts distinct indices across both maps, including -1 when a count row exists. For example,
	 * indices {-1, 0, 1} give 3.
	 */
	int getEntryCount () {
		ensureLoaded ();
		return getIndices().size();
	}

	/**
	 * Same as {@link #getEntryCount()}.
	 */
	public int getCount () {
		return getEntryCount ();
	}

	/**
	 * Loads the values from the database, unless they are loaded already.
	 */
	public void load () {
		ensureLoaded ();
	}

	/**
	 * Same as {@link #getText(Language, int)}.
	 */
	public String getValue (Language lang, int idx) {
		return getText (lang, idx);
	}

	/**
	 * Saves the changed values, see {@link #isClosed()}.
	 *
	 * @return whether anything was saved
	 */
	public boolean save () {
		return isClosed ();
	}

	/**
	 * Same as {@link #save()}.
	 */
	public boolean persist () {
		return isClosed ();
	}
	
	/**
	 * A missing entry or a missing mime type means no binary content and returns null. A cached
	 * file is returned only if it still exists on disk. Otherwise it is fetched by key, language
	 * and index together with the row's last-modified time, and then remembered.
	 */
	public File getFile (Language lang, int idx) {
		ensureLoaded ();
		if (key == null) {
			if (logger.isLoggable (Level.FINE))
				logger.log(Level.FINE, "attempt to get value of null primary key");
			else
				logger.log(Level.WARNING, "attempt to get value of null");
			return null;
		}
		final BinaryParam binary_param = findEntry(lang, idx);
		if (binary_param == null || binary_param.mimeType == null) {
			return null;
		}
		if (binary_param.file != null && binary_param.file.exists ()) {
			return binary_param.file;
		}
		File result = fileCache.getFile (new ParamKey (key, lang, idx), binary_param.lastModified);
		binary_param.file = result;
		return result;
	}
	
	/**
	 * A null text deletes an existing entry and does nothing when there is none. Without an entry,
	 * setText with an empty string first creates a pending insert, which is then filled with the
	 * text, file and mime type.
	 */
	public void setFile (Language lang, int idx, File file, String mime_type, String text) {
		ensureLoaded ();
		BinaryParam binary_param = findEntry(lang, idx);
		if (binary_param == null) {
			if (text == null) {
				return;
			}
			setText (lang, idx, "");
			binary_param = findEntry(lang, idx);
			Objects.requireNonNull(binary_param
					, MessageFormat.format("getVMBV({0},{1}) returned null after setValue({0},{1},\"\") for {3}"
							, String.valueOf (lang)
							, Integer.valueOf (idx)
							, getKeyName ()));
		}
		else if(text == null) {
			setText (lang, idx, null);
			return;	// der Wert wurde soeben geloescht
		}
		binary_param.value = text;
		binary_param.file = file;
		binary_param.mimeType = mime_type;
		markModified ();
	}
	
	public String getMimeType(Language lang, int idx) {
		ensureLoaded ();
		final BinaryParam binary_param = findEntry(lang, idx);
		if (binary_param != null) {
			return binary_param.mimeType;
		}
		return null;
	}
	
	/**
	 * Returns -1 for no indices, and also when only the count row at -1 exists. For example,
	 * indices {-1, 0, 4} give 4.
	 */
	public int getMaxIndex() {
		ensureLoaded ();
		final Set<Integer> indices = getIndices();
		if (indices.isEmpty()) {
			return -1;
		}
		return Collections.max(indices);
	}
	
	private Set<Integer> getIndices () {
		Set<Integer> result = new HashSet<Integer>();
		result.addAll(values.keySet());
		result.addAll(newValues.keySet());
		return result;
	}

	@Override
	public ResultParamRef getKey() {
		return getParamKey();
	}
}
