/*
 * Gives database-backed model objects a shared load/modify/save cycle keyed by an integer ID. A
 * LoadState field, guarded by synchronizing on the object, goes from NOT_LOADED to LOADED when a
 * row is read. That row comes either from load() querying the table named by getTableName(), or
 * from a caller passing a row into checkReload2. setModified2 sets MODIFIED, isClosed() runs the
 * save statements and returns it to LOADED, and close() sets NOT_LOADED again. Child
 * LoadableEntity lists are reset, saved and deleted in step with the owner. The static loadIds
 * helpers fill many objects from one query through a KeyedEntityStore.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Basis für Modellobjekte, die über ihre ID aus der Datenbank geladen und bei Änderungen gespeichert werden.
 */
public abstract class AbstractReloadable implements Switchable, KeyedEntity<Integer> {
	private static final Logger LOG = Logger.getLogger(AbstractReloadable.class.getName());
	/**
	 * Separate logger, so stack traces of null-key reload attempts can be switched on at FINE
	 * without enabling all FINE output of LOG.
	 */
	private static final Logger STACK_TRACE_LOG = Logger.getLogger("de.talvano.zensus.model.AbstractReloadable2");
	/**
	 * Read once when the class initializes; loadFromDB2 and noReferencingRows use it, while
	 * loadIdsWithHandler fetches the config again on each call.
	 */
	private static final Database DB = Initializer.getDbmsConfig();

	/**
	 * Writes each object's key, or 0 when the key is null; joinIds uses it.
	 */
	public static final Formatter FORMATTER = new IdFormatter();
	/**
	 * Guarded by the object's monitor: every read and write below happens inside synchronized
	 * (this), directly or through checkReload2.
	 */
	private LoadState state = LoadState.NOT_LOADED;
	/**
	 * Matches objects whose key is null; it does not look at LoadState.
	 */
	public static final CollectionPredicate<AbstractReloadable> NOT_LOADED_FILTER = new NotLoadedFilter();


	/**
	 * Marks the object NOT_LOADED so the next load() reads from the database again, then resets
	 * every primary and secondary child. A MODIFIED state is dropped here without saving.
	 */
	@Override
	public void close() {
		synchronized (this) {
			final LoadState state2 = LoadState.NOT_LOADED;
			LOG.log(Level.FINE, "reload() -- changing state from " + state + " to " + state2 + " (" + getClass() + "@" + getKey() + ")");

			state = state2;

			// Reset children
			for (LoadableEntity item : getPrimaryChildren()) {
				item.reset();
			}
			for (LoadableEntity item : getSecondaryChildren()) {
				item.reset();
			}
		}
	}

	/**
	 * After this, a later isClosed() runs the save statements; Main is also told that the document
	 * changed.
	 */
	public void setModified2() {
		synchronized (this) {
			final LoadState state2 = LoadState.MODIFIED;
			LOG.log(Level.FINE, "setModified() -- changing state from " + state + " to " + state2 + " (" + getClass() + "@" + getKey() + ")");

			state = state2;

			Main.markDocumentModified();
		}
	}

	/**
	 * Queries only when the state is NOT_LOADED; a LOADED or MODIFIED object returns true
	 * untouched, so pending edits are not overwritten.
	 */
	public boolean load() {
		return checkReload2((ResultSetWrapper) null);
	}

	/**
	 * With a null row it queries the table itself; with a row it fills the fields from that row
	 * without a query. Returns false for a null key and true when the object is already loaded.
	 */
	boolean checkReload2(ResultSetWrapper resultSet) {
		synchronized (this) {
			if (isSwitchedOn()) {
				return true;
			}
			Integer key = getKey();

			if (key == null) {
				LOG.log(Level.SEVERE, "attempt to reload null in " + getClass().getName());

				if (STACK_TRACE_LOG.isLoggable(Level.FINE)) {
					STACK_TRACE_LOG.log(Level.FINE, "attempt stack trace", new Exception());
				}

				return false;
			}

			if (LOG.isLoggable(Level.FINE)) {
				LOG.log(Level.FINE, "(re)loading " + getClass().getName() + " (" + key + ")");
			}


			if (resultSet == null) {
				// Strict subclasses must be filled from a bulk row first; a plain load() throws
				// instead of querying.
				if (isStrict()) {
					throw new NotPreloadedException(getClass(), key);
				}

				// One attempt plus up to six retries: attempts runs 0 to 5 into pauseBeforeRetry,
				// so a table that keeps answering RETRYABLE is queried seven times before false is
				// returned.
				int attempts = 0;
				LoadResult result = loadFromDB2(key);
				while (result == LoadResult.RETRYABLE && attempts < 6) {
					Database.pauseBeforeRetry(attempts++);
					result = loadFromDB2(key);
				}
				if (result != LoadResult.SUCCESS) {
				}
				return result == LoadResult.SUCCESS;
			}
			else {
				// Precondition: resultSet is positioned on this object's row; its id column is not
				// compared with the key.
				fillFromRow(resultSet);

				final LoadState state2 = LoadState.LOADED;
				LOG.log(Level.FINE, "checkReload() -- changing state from " + state + " to " + state2 + " (" + getClass() + "@" + getKey() + ")");

				state = state2;
				return true;
			}
		}
	}

	protected boolean isStrict() {
		return false;
	}

	/**
	 * MODIFIED counts as switched on, just like LOADED.
	 */
	@Override
	public boolean isSwitchedOn() {
		synchronized (this) {
			return state != LoadState.NOT_LOADED;
		}
	}

	/**
	 * Returns RETRYABLE only when no row came back and the statement error has a retryable SQL
	 * state; any other missing row gives FAIL, after onNotFound and close() have run.
	 */
	private LoadResult loadFromDB2(Integer key) {
		try (AbstractQuery statement = DB.createStatement("SELECT * FROM " + getTableName() + " WHERE id=?")) {
			statement.setIntParam(1, key);
			ResultSetWrapper resultSet = statement.executeQuery();
			if (!resultSet.next()) {
				onNotFound();
				// close() takes this monitor again while checkReload2 holds it, which Java's
				// reentrant monitors allow.
				close();
				if (statement.hasError()) {
					if (Database.isRetryableSqlState(statement.getError().getSQLState())) {
						return LoadResult.RETRYABLE;
					}
				}
				return LoadResult.FAIL;
			}
			else {
				fillFromRow(resultSet);

				final LoadState state2 = LoadState.LOADED;
				LOG.log(Level.FINE, "loadFromDB() -- changing state from " + state + " to " + state2 + " (" + getClass() + "@" + getKey() + ")");

				state = state2;
				return LoadResult.SUCCESS;
			}
		}
	}

	/**
	 * @noinspection StringConcatenation
	 */
	@Override
	public boolean isClosed() {
		// Despite the name, this saves. It calls save2 on every child first; the |= operator does
		// not short-circuit, so each child is called. If the state is MODIFIED, it then runs this
		// object's statements. Otherwise it returns true when any child changed, or when the key
		// is set and there are no children. For example, key 5, LOADED and no children gives true;
		// a null key gives false.
		synchronized (this) {
			boolean changed = false;
			if (getKey() != null) {
				for (LoadableEntity item : getPrimaryChildren()) {
					changed |= item.save2();
				}
				for (LoadableEntity item : getSecondaryChildren()) {
					changed |= item.save2();
				}
			}

			if (state != LoadState.MODIFIED) {
				return changed || ((getKey() != null) && (getPrimaryChildren().size() + getSecondaryChildren().size() == 0));
			}
			else if (getKey() != null) {
				// Raw list, so addSaveStatements overrides can append further queries; each one is
				// executed in order and closed in finally, even after an earlier one failed.
				List statements = new ArrayList(3);

				addSaveStatements(statements);

				int affected = 0;
				boolean failed = false;
				for (AbstractQuery statement : ((List<AbstractQuery>) statements)) {
					try {
						affected += statement.executeUpdate();
						if (statement.hasError()) {
							LOG.log(Level.SEVERE, "While executing " + statement, statement.getError());
							failed = true;
						}
					} finally {
						statement.close();
					}
				}

				// A save statement that reported an error leaves the state MODIFIED.
				if (failed) {
					return false;
				}

				// Zero affected rows across all statements also leaves the state MODIFIED, so a
				// later call tries again.
				if (affected == 0) {
					LOG.log(
							Level.SEVERE,
								"nothing updated");

					return false;
				}

				final LoadState state2 = LoadState.LOADED;

				state = state2;
				return true;
			}
			else {
				LOG.log(
						Level.SEVERE,
							"internal error. trying to save invalid object. Ignoring.");

				return false;
			}
		}
	}

	protected abstract AbstractQuery getSaveStatement();

	/**
	 * Package-private hook; overrides may add statements besides getSaveStatement().
	 */
	void addSaveStatements(List<AbstractQuery> statements) {
		statements.add(getSaveStatement());
	}

	@NonNls
	protected abstract String getTableName();

	/**
	 * Called by loadFromDB2 when no row has the key, before close() resets the state.
	 */
	protected abstract void onNotFound();

	/**
	 * Retrieves data from the given ResultSet and sets it to the fields of this object.
	 *
	 * @param resultSet the ResultSet to get data from
	 */
	protected abstract void fillFromRow(ResultSetWrapper resultSet);

	/**
	 * Both child lists default to empty; with both empty, isClosed treats an unmodified keyed
	 * object as saved.
	 */
	protected List<? extends LoadableEntity<?, ?>> getPrimaryChildren() {
		return List.of();
	}

	List<? extends LoadableEntity<?, ?>> getSecondaryChildren() {
		return List.of();
	}

	/**
	 * Checks if there are no rows referencing this object.
	 *
	 * @param sqls The queries to check.
	 * @return Whether none of the queries matched a row; <code>false</code> if this object has no ID.
	 */
	protected boolean noReferencingRows(@NonNls String... sqls) {
		// A null key gives false here but true in the Connection overload.
		if (getKey() == null) {
			return false;
		}

		for (String sql : sqls) {
			try (AbstractQuery statement = DB.createStatement(sql)) {
				// Only the first placeholder is bound, and only when the SQL contains '?'. The
				// first query that returns a row ends the check with false; an empty sqls array
				// gives true.
				if (sql.contains("?")) {
					statement.setIntParam(1, getKey());
				}

				if (statement.executeQuery().next()) {
					return false;
				}
			}
		}
		return true;
	}

	protected boolean noReferencingRows(Connection con, @NonNls String... sqls) {
		try {
			if (getKey() == null) {
				return true;
			}

			for (String sql : sqls) {
				try (PreparedStatement stmt = con.prepareStatement(sql)) {
					if (sql.contains("?")) {
						stmt.setInt(1, getKey());
					}

					try (ResultSet resultSet = stmt.executeQuery()) {
						if (resultSet.next()) {
							return false;
						}
					}
				}
			}
			return true;
		} catch (Throwable e) {
			// rethrowUnchecked lets SQLException escape without a throws clause; the call itself
			// throws, and the throw keyword only satisfies the compiler.
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Despite the name, this only passes the connection to each child's deleteRows; rows
	 * of this object itself are not touched here.
	 */
	protected void delete(Connection con) throws SQLException {
		// Holds the monitor while the children delete, so a concurrent close() or save on this
		// object waits.
		synchronized (this) {
			if (getKey() == null) {
				return;
			}

			for (LoadableEntity item2 : getPrimaryChildren()) {
				LOG.log(Level.FINE, "Deleting from " + item2);
				item2.deleteRows(con);
			}
			for (LoadableEntity item : getSecondaryChildren()) {
				item.deleteRows(con);
			}
		}
	}

	/**
	 * Lädt alle Ids, die in "valueColumnName" den Wert "value" besitzen
	 *
	 * @return die geladenen Ids
	 */

	protected static <T extends AbstractReloadable>
	Set<Integer> loadIdsForValue(
			KeyedEntityStore<Integer, T> store,
			@NonNls String tableName,
			@NonNls String valueColumnName,
			int value) {
		// progress is null, so the loop never checks for cancellation; the AbortException catch
		// only logs and returns an empty set.
		try {
			return loadIds(
					store,
					tableName,
					valueColumnName,
					Arrays.asList(value), null, 0, 0, 0, 0, null);
		} catch (AbortException ex) {
			LOG.log(Level.SEVERE, "Cannot happen", ex);
			return Collections.emptySet();
		}

	}

	/**
	 * Lädt alle Ids, deren Spalte "idColumnName" einen der Werte aus "ids" besitzt
	 *
	 * @return die geladenen Ids
	 */

	public static <T extends AbstractReloadable>
	Set<Integer> loadIds(
			KeyedEntityStore<Integer, T> store,

			@NonNls String tableName,
			@NonNls String idColumnName,
			Collection<Integer> ids,
			ProgressReporter2 progress,
			int startPercent, int endPercent,
			int major, int minor,
			String progressText
	) throws AbortException {
		return loadIdsWithHandler(
				store,
				tableName,
				null, idColumnName,
				ids,
				progress,
				startPercent, endPercent, major, minor,
				progressText);
	}


	protected static <T extends AbstractReloadable>
	Set<Integer> loadIdsWithHandler(
			KeyedEntityStore<Integer, T> store,

			@NonNls String tableName,
			RowHandler rowHandler,
			@NonNls String idColumnName,
			Collection<Integer> ids,
			ProgressReporter2 progress,
			int startPercent, int endPercent,
			int major, int minor,
			String progressText
	) throws AbortException {
		// An empty non-null collection returns at once; a null collection means the whole table.
		if ((ids != null) && ids.isEmpty()) {
			return new HashSet<Integer>();
		}

		final Database db = Initializer.getDbmsConfig();

		int rows;
		// The count comes first so progress can be scaled. The IN list is the ids joined with
		// commas, e.g. [4, 9] gives IN (4,9).
		String stmnt = ((idColumnName == null) || (ids == null)) ?
				"SELECT COUNT(*) FROM " + tableName
				:
				"SELECT COUNT(*) FROM " + tableName + " WHERE " + idColumnName + " IN (" + StringUtils.join(ids, ",") + ")";

		try (AbstractQuery statement = db.createStatement(stmnt)) {
			final ResultSetWrapper resultSet = statement.executeQuery();

			resultSet.next();
			rows = resultSet.getInt(1);
		}

		// A zero count skips the second query.
		if (rows == 0) {
			return new HashSet<Integer>();
		}

		stmnt = ((idColumnName == null) || (ids == null)) ?
				"SELECT * FROM " + tableName
				:
				"SELECT * FROM " + tableName + " WHERE " + idColumnName + " IN (" + StringUtils.join(ids, ",") + ")";

		try (AbstractQuery statement2 = db.createStatement(stmnt)) {
			final ResultSetWrapper resultSet2 = statement2.executeQuery();
			final Set<Integer> ret = new HashSet<>();

			// Example: startPercent 10, endPercent 50 and 4 rows give a step of 10. The rows then
			// report 10, 20, 30 and 40, with row numbers 1 to 4 of 4 in the message.
			final double percentStep = (double) (endPercent - startPercent) / rows;
			int row = 0;

			while (resultSet2.next()) {
				if (progress != null) {
					progress.checkCanceled();

					double progressPercent = startPercent + row * percentStep;
					row++;

					progress.fireProgress(
							progressPercent, endPercent,
							major, minor,
							null,
							MessageFormat.format(
									progressText,
									row, rows));
				}
				final int id = resultSet2.getInt("id");

				// Fills the stored object from this row and marks it LOADED. An object already
				// LOADED or MODIFIED keeps its fields. The handler then sees the same row.
				store.find(id).checkReload2(resultSet2);
				if (rowHandler != null) {
					rowHandler.handleRow(resultSet2);
				}
				ret.add(id);
			}

			return ret;

		}
	}

	/**
	 * Example: keys 3, null and 7 give "3,0,7" through FORMATTER.
	 */
	public static String joinIds(Collection<? extends AbstractReloadable> collection) {
		if ((collection != null) && !collection.isEmpty()) {
			return Stuff.join(collection, ",", FORMATTER);
		}
		else {
			// leere Liste nie wirklich leer.
			return "-1";
		}
	}

	/**
	 * T is inferred as RuntimeException at the call site, so checked exceptions pass through
	 * undeclared; the method never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
