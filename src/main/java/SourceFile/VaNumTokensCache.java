/*
 * Caches per-course token counts: a total, a count limited to domains linked to exactly one
 * course, the difference between those two, and a word-usage count. Values arrive in one of two
 * ways. The static fillAll runs a batched query and hands each entity a three-element list through
 * loadWith. Otherwise loadData runs the same query for a single course. Both paths use buildQuery,
 * whose UNION yields rows of course id, type and count, where type 0, 1 or 2 picks the counter.
 * getTotalTokens calls load before reading.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

class VaNumTokensCache extends LoadableEntity<Course, List<Integer>> {

	private int totalTokens;
	/**
	 * Filled from type 1 rows.
	 */
	private int domainTokens;
	/**
	 * Never queried; always derived as total minus domainTokens.
	 */
	private int otherTokens;
	/**
	 * Filled from type 2 rows, which come from wurdebenutzt rather than va2domain.
	 */
	private int wordTokens;

	public VaNumTokensCache(Course course) {
		super(course);
	}

	@Override
	protected boolean loadData(List<Integer> collectedValues) {
		// A course without a checked id yields false and leaves the counters unchanged.
		if (entity.getIdChecked() == null) {
			return false;
		}


		// Reset first so that a type with no result row reads as zero instead of an earlier value.
		totalTokens = 0;
		domainTokens = 0;
		otherTokens = 0;
		wordTokens = 0;

		// The list order is total, domain-only, word, matching type codes 0, 1 and 2; for example,
		// [10, 4, 7] gives otherTokens 6.
		if (collectedValues != null) {
			totalTokens = collectedValues.get(0);
			domainTokens = collectedValues.get(1);
			otherTokens = totalTokens - domainTokens;
			wordTokens = collectedValues.get(2);

			return true;
		}

		int id = entity.getId();


		// Built for one id, so each of the three subqueries has a single placeholder, bound three
		// times with the same id.
		try (AbstractQuery statement = loaderCache.prepareStatement(buildQuery(List.of(id)));) {
			statement.setInt(1, id);
			statement.setInt(2, id);
			statement.setInt(3, id);
			ResultSetWrapper wr = statement.executeQuery();
			// On failure the counters stay at zero and false is returned.
			if (statement.hasFailed()) {
				return false;
			}

			while (wr.next()) {
				int type = wr.getInt(2);
				int count = wr.getInt(3);
				switch (type) {
					case 0:
						totalTokens = count;
						break;
					case 1:
						domainTokens = count;
						break;
					case 2:
						wordTokens = count;
						break;
					default:
						// buildQuery only produces types 0 to 2.
						throw new IllegalStateException("unknown VaNumTokensCache-Type: " + type);
				}
			}

			// Derived after the loop because UNION rows may arrive in any order.
			otherTokens = totalTokens - domainTokens;
		}

		return true;
	}

	@Override
	protected boolean saveData() {
		// Nothing is persisted.
		return true;
	}

	public int getTotalTokens() {
		load();
		return totalTokens;
	}

	@Override
	protected void deleteRows(Connection connection) {

	}

	/**
	 * Splits the ids into blocks of a third of the dialect's IN-list limit, since each id is bound
	 * three times; with a limit of 1000 and 700 ids, the blocks are 0–333, 333–666 and 666–700.
	 */
	public static <V extends EntityProvider<Course, LoadableEntity<Course, List<Integer>>>> void fillAll(Collection<Integer> allVaIds, V entities, ProgressReporter2 progressReporter, int minProgress, int maxProgress, int minY, int maxY, String progressText) {
		if (allVaIds.isEmpty()) {
			return;
		}

		AbstractQuery statement = null;
		Database dbms = Initializer.getDbmsConfig();
		SqlDialect dbmsSettings = Initializer.getDbmsSettings();

		try {
			int countCourses = allVaIds.size();
			double delta = (maxProgress - minProgress) / (double) countCourses;

			int count = 0;
			List<Integer> allTokenizedVaIdsList = new ArrayList<>(allVaIds);
			int start = 0;
			int maxBlockSize = dbmsSettings.maxInListSize() / 3; // / 3, weil jede ID dreimal als Parameter gebraucht wird
			int end = Math.min(countCourses, maxBlockSize);
			int lastSize = 0;

			while (start < countCourses) {
				// The HashSet drops duplicate ids, so a block's set can be smaller than its slice.
				Set<Integer> allCoursesIds = new HashSet<>(allTokenizedVaIdsList.subList(start, end));
				// The prepared statement is reused only while the placeholder count matches; a
				// smaller final block forces a new one.
				if (statement == null || lastSize != allCoursesIds.size()) {
					lastSize = allCoursesIds.size();
					if (statement != null) {
						statement.close();
					}

					statement = dbms.prepareStatement(buildQuery(allCoursesIds));
				}

				// get all tokensInCourse for a big list of all courses altogether
				int argument = 1;

				for (int i = 0; i < 3; i++) {
					for (Integer id : allCoursesIds) {
						statement.setInt(argument++, id);
					}
				}

				Map<Integer, List<Integer>> idToTokenCount = new HashMap<>();
				ResultSetWrapper resultSet = statement.executeQuery();
				while (resultSet.next()) {
					int veranstaltungsId = resultSet.getInt("veranstaltungid");
					// Index equals type, and types without rows stay 0.
					List<Integer> list = idToTokenCount.computeIfAbsent(veranstaltungsId, id -> new ArrayList<>(Collections.nCopies(3, 0)));
					int type = resultSet.getInt("type");
					int value = resultSet.getInt("count");

					list.set(type, value);
				}

				for (Map.Entry<Integer, List<Integer>> entry : idToTokenCount.entrySet()) {
					Integer id = entry.getKey();
					// Removing each id that has rows leaves only courses without tokens for the
					// loop below.
					allCoursesIds.remove(id);

					if (progressReporter != null) {
						// count advances only when a reporter exists, and only for courses that
						// returned rows.
						progressReporter.fireProgress(minProgress + (count * delta), 100.0, minY, maxY, null, MessageFormat.format(progressText, count, countCourses));
						count++;
					}

					// Ids unknown to the provider are skipped.
					LoadableEntity<Course, List<Integer>> vva = entities.get(id);
					if (vva != null) {
						vva.loadWith(entry.getValue());
					}
				}

				// can only be courses without any tokensInCourse
				for (Integer id : allCoursesIds) {
					LoadableEntity<Course, List<Integer>> vva = entities.get(id);
					if (vva != null) {
						vva.loadWith(List.of(0, 0, 0));
					}
				}

				start = end;
				end = Math.min(countCourses, start + maxBlockSize);
			}

		} finally {
			// Closes the last statement even when a block throws.
			if (statement != null) {
				statement.close();
			}
		}
	}

	@NonNls
	private static String buildQuery(Collection<Integer> allCoursesIds) {
		// One placeholder per id; all three IN lists share this string.
		String collection = String.join(",", Collections.nCopies(allCoursesIds.size(), "?"));
		// Type 1 adds a restriction to type 0's filter, so its count never exceeds the total, and
		// otherTokens stays non-negative.
		return "SELECT veranstaltungid, type, count " +
				"FROM (SELECT veranstaltungid, 0 AS type, COUNT(*) AS count " +
				"  FROM token t, va2domain vd " +
				" WHERE t.authdomainid=vd.authdomainid " +
				"   AND tokentyp=" + TokenType2.STANDARD.getCode() +
				"    AND universal IS NULL " +
				"   AND veranstaltungid IN (" + collection + ") " +
				" GROUP BY veranstaltungid ) AS allVaTokens" +

				" UNION (SELECT veranstaltungid, 1 AS type, COUNT(*) AS count " +
				"  FROM token t, va2domain vd " +
				" WHERE t.authdomainid=vd.authdomainid " +
				"   AND tokentyp=" + TokenType2.STANDARD.getCode() +
				"    AND universal IS NULL " +
				"   AND veranstaltungid IN (" + collection + ") " +
				"   AND t.authdomainid IN (SELECT authdomainid " +
				"                            FROM va2domain " +
				"                           GROUP BY authdomainid HAVING COUNT(*) = 1) " +
				" GROUP BY veranstaltungid )" +

				" UNION (SELECT veranstaltungid, 2 AS type, COUNT(*) AS count " +
				"  FROM token t, wurdebenutzt w " +
				" WHERE t.textrep=w.token " +
				"   AND veranstaltungid IN (" + collection + ") " +
				" GROUP BY veranstaltungid )";

	}
}
