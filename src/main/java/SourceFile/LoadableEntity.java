/*
 * Wraps a database entity with a load and save state machine. loadWith fetches data through the
 * subclass's loadData only while NOT_LOADED, markModified flags local changes, and save2 writes
 * them through saveData only when MODIFIED. Every state change synchronizes on the wrapped entity,
 * so all wrappers of the same entity object share one lock. The static batch loaders run one
 * IN-list query per chunk of ids and group the id-sorted rows in a RowCollector. Each group goes
 * to the provider's wrapper through loadWith, and ids without rows get an empty collector.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public abstract class LoadableEntity<T extends DbEntity, U> {

	static Database loaderCache = Initializer.getDatabase();

	private static final Logger logger = Logger.getLogger( LoadableEntity.class.getName());

	protected final T entity;

	private LoadState state;

	protected LoadableEntity( final T entity) {
		this.entity = entity;
		synchronized ( this.entity) {
			state = LoadState.NOT_LOADED;
		}
	}

	public void reset() {
		synchronized ( entity) {
			state = LoadState.NOT_LOADED;
		}
	}

	protected void load() {
		loadWith( null);
	}

	/**
	 * With null data, loadData must fetch by itself and failures are retried; with preloaded data
	 * there is exactly one attempt. A null key returns before any loading and leaves the state
	 * unchanged, although autoRefresh may already have reloaded the entity.
	 */
	protected void loadWith( final U data) {
		synchronized ( entity) {
			if ( autoRefresh())
				entity.load();
			if ( entity.getKey() == null)
				return;

			if ( state == LoadState.NOT_LOADED) {
				// A subclass that overrides failOnMissing to return true requires preloaded data,
				// so a lazy load throws NotPreloadedException instead.
				if ( data == null && failOnMissing())
					throw new NotPreloadedException( entity.getClass(), getClass(), entity.getKey());

				/*
				 * Retry up to six times, backing off between attempts
				 */
				boolean result = loadData( data);
				int attempt = 0;
				// Example: the first loadData fails, then backOff(0) through backOff(5) each
				// precede a retry, giving at most seven loadData calls before the failure is
				// logged.
				while ( data == null && !result && attempt < 6) {
					Database.backOff( attempt++);
					result = loadData( null);
				}

				// On failure the state stays NOT_LOADED, so the next loadWith tries again; the new
				// Throwable only records the calling stack in the log.
				if ( result)
					state = LoadState.LOADED;
				else
					logger.log( Level.SEVERE, "error while loading " + this, new Throwable());
			}
		}
	}

	protected boolean failOnMissing() {
		return false;
	}

	protected boolean autoRefresh() {
		return true;
	}

	/**
	 * Also notifies Main that the document has changed.
	 */
	protected void markModified() {
		synchronized ( entity) {
			state = LoadState.MODIFIED;
			Main.markDocumentModified();
		}
	}

	protected abstract boolean loadData( final U data);

	/**
	 * Returns true only when a key exists, the state is MODIFIED and saveData succeeds. A failed
	 * save keeps MODIFIED, so a later call tries again.
	 */
	public boolean save2() {
		synchronized ( entity) {
			if ( entity.getKey() == null)
				return false;
			if ( state != LoadState.MODIFIED)
				return false;
			if ( saveData()) {
				state = LoadState.LOADED;
				return true;
			}
			logger.log( Level.SEVERE, "error while saving " + toString());
			return false;
		}
	}

	protected abstract boolean saveData();

	protected void deleteRows( final Connection conn) throws SQLException {
		throw new UnsupportedOperationException();
	}

	protected static <T extends DbEntity, U extends RowCollector, V extends EntityProvider<T, LoadableEntity<T, U>>> void loadIdsByColumn( @NonNls final String tablename,
																						  @NonNls final String idColumn, final Collection<Integer> ids, @NonNls final String orderColumn, final V provider,
																						  final U collector, final ProgressReporter2 progress, final int startPercent, final int endPercent, final int startStep,
																						  final int endStep, final String recordLabel) {
		// The statement becomes the IN prefix, the placeholders and then an ORDER BY on the id
		// column and the optional extra column. Ordering by id lets the batch loader treat each
		// run of equal ids as one entity's rows.
		LoadableEntity.loadIdsInBatches( idColumn, ids, provider, collector, progress, startPercent, endPercent, startStep, endStep, recordLabel,
				"SELECT * FROM " + tablename + " WHERE " + idColumn + " IN (", ") ORDER BY " + idColumn + (orderColumn == null ? "" : ", " + orderColumn));
	}

	protected static <T extends DbEntity, U extends RowCollector, V extends EntityProvider<T, LoadableEntity<T, U>>> void loadIdsInBatches( @NonNls final String idColumn,
																									final Collection<Integer> ids, final V provider, final U collector, final ProgressReporter2 progress, final int startPercent,
																									final int endPercent, final int startStep, final int endStep, final String recordLabel, final String sqlPre, final String sqlPost) {
		AbstractQuery sltStmt = null;
		final Database db = Initializer.getDatabase();
		final SqlDialect dialect = Initializer.getSqlDialect();
		try {
			int count = 0;
			final int size = ids.size();

			// nichts zu laden
			if ( size == 0)
				return;
			// Progress share per id, e.g. 10 to 50 percent over 200 ids gives 0.2 percent each.
			final double step = ((double)(endPercent - startPercent)) / size;

			int start = 0;
			final List<Integer> idList = new ArrayList<>( ids);
			// Chunks stay within the dialect's IN-list limit, e.g. 2500 ids with limit 1000 give
			// index ranges 0 to 1000, 1000 to 2000 and 2000 to 2500.
			int end = Math.min( size, dialect.maxInListSize());

			while ( start < size) {
				// As a set, duplicate ids in a chunk get one placeholder. Removing ids as their
				// rows arrive leaves exactly the ids that returned no rows.
				final Set<Integer> batch = new HashSet<>( idList.subList( start, end));

				final StringBuilder str = new StringBuilder( sqlPre);
				for ( @SuppressWarnings( "unused") final Integer n: batch)
					str.append( "?,");

				// Removes the trailing comma left after the last placeholder.
				str.setLength( str.length() - 1);
				str.append( sqlPost);

				// Closes the previous chunk's statement before preparing the next one; the finally
				// block closes the last.
				if ( sltStmt != null) {
					sltStmt.close();
				}
				sltStmt = db.prepareStatement( str.toString());

				int pos = 1;
				for ( final Integer i: batch)
					sltStmt.setIntParam( pos++, i);

				final ResultSetWrapper sltRes = sltStmt.executeQuery();

				// Rows come sorted by id, so a change of id means the previous id's rows are
				// complete in the collector and can be handed over; -1 means no id seen yet in
				// this chunk.
				int lastId = -1;
				while ( sltRes.next()) {
					final int curId = sltRes.getInt( idColumn);
					batch.remove( curId);
					if ( curId != lastId) {

						if ( lastId != -1) {
							if ( progress != null) {
								progress.checkCanceled();
								// count advances only when an earlier group is handed over, so a
								// chunk with three ids that have rows fires progress twice.
								progress.fireProgress( startPercent + count * step, 100, startStep, endStep, null, MessageFormat.format( recordLabel, ++count, size));
							}

							final LoadableEntity<T, U> e = provider.get( lastId);
							if ( e != null)
								e.loadWith( collector);
						}
						lastId = curId;
						collector.clear();
					}
					collector.addRow( sltRes);
				}
				// Hands over the last group of the chunk, which no later id change would flush.
				if ( lastId != -1) {
					final LoadableEntity<T, U> e = provider.get( lastId);
					if ( e != null)
						e.loadWith( collector);
				}

				// Ids still in batch had no rows. Each of their wrappers gets the cleared
				// collector, so its loadData still runs, with no rows and without retries.
				collector.clear();
				for ( final Integer item: batch) {
					final LoadableEntity<T, U> e = provider.get( item);
					if ( e != null)
						e.loadWith( collector);
				}

				start = end;
				end = Math.min( size, start + dialect.maxInListSize());
			}
		} finally {

			if ( sltStmt != null)
				sltStmt.close();
		}
	}

}
