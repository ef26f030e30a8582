/*
 * Static facade over Updater's cache methods for a data source type. refreshSums computes the
 * pending sums, while invalidate and updateSums both delete the cache state on the caller's
 * connection, so the next refresh recomputes.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Result source over the stored sums (table bewertung) without filters; the sums themselves are
 * built by {@link Updater}.
 */
public class SumDataStore extends Updater {

	public SumDataStore(DataSourceType data) {
		// The data source type is handed to Updater unchanged.
		super(data);
	}

	/**
	 * Same as {@link Updater#refreshCache(Integer, DataSourceType)}: sums up the raw data not yet
	 * calculated, for all outdated evaluations when evalID is null.
	 */
	public static boolean refreshSums(Integer evalID, DataSourceType data) {
		return refreshCache(evalID, data);
	}

	/**
	 * Same as {@link Updater#deleteCacheState(Connection, Integer, DataSourceType)}: the next refresh
	 * rebuilds the sums of the evaluation completely.
	 */
	public static void invalidate(Connection con, Integer evalID, DataSourceType data) throws SQLException {
		deleteCacheState(con, evalID, data);
	}

	/**
	 * Marks the sums of the evaluation outdated after its raw data changed, on the caller's
	 * connection so that it commits or rolls back with the change; the next refresh
	 * ({@link #refreshSums(Integer, DataSourceType)}) rebuilds them from the changed raw data.
	 */
	public static void updateSums(Connection con, Integer evalID, DataSourceType data) throws SQLException {
		// Does exactly what invalidate does; the two names differ only in the situation the caller
		// is in.
		deleteCacheState(con, evalID, data);
	}
}
