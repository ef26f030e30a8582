/*
 * Caches the stored values of one indicator, keyed by course, lecturer and calculation type, and
 * writes changes back to the indikatorvalue table. Values read from the database sit in one nested
 * map, and values passed to storeValue sit in a second, pending map; lookups prefer the pending
 * one. Reads, storeValue and clearAll first call load(), which fills the loaded map either from
 * prefetched IndicatorValueRows or by querying by indicator id. saveData inserts or updates each
 * pending value that differs from the loaded one, moves pending values into the loaded map and
 * commits. After clearAll it first deletes all of the indicator's rows.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class IndicatorValueCache extends LoadableEntity<Indicator, IndicatorValueRows> {

	// Either info on Indi-value from db or new info to be added on next save
	private final Map<Course, Map<Person, Map<IndicatorCalculation, List<Number>>>> values = new HashMap<>();
	/**
	 * Holds values given to storeValue since the last successful save. It uses the same nesting as
	 * values, and each leaf list is [time in ms, mean, stddev].
	 */
	private final Map<Course, Map<Person, Map<IndicatorCalculation, List<Number>>>> pendingValues = new HashMap<>();
	/**
	 * Set by clearAll; the next save deletes every stored row of this indicator before writing
	 * pending values.
	 */
	private boolean clearRequested;

	public IndicatorValueCache(Indicator indi) {
		super(indi);
	}

	@Override
	protected boolean loadData(IndicatorValueRows data) {
		// Without a saved indicator there are no rows to read, so loading counts as successful and
		// both maps are left untouched.
		if(entity == null || entity.getId() == null)
			return true;

		// Reloading discards both maps, including pending values not yet saved.
		values.clear();
		pendingValues.clear();

		// Prefetched rows come as parallel lists, so index i in each list describes the same row.
		if(data != null) {
			for (int i = 0; i < data.eventIds.size(); i++) {
				putLoaded(
						data.eventIds.get(i), data.lecturerIds.get(i),
						data.timestamps.get(i), data.values.get(i), data.stdDevs.get(i),
						data.avgTypes.get(i));
			}
			return true;
		}

		// Otherwise the rows are queried directly. If the statement reports an error, the load
		// fails with both maps left empty.
		try (var stm = loaderCache.prepareStatement("SELECT * FROM indikatorvalue WHERE indikatorid=?")) {
			stm.setIntParam(1, entity.getId());
			var rs = stm.executeQuery();
			if (stm.hasError())
				return false;

			while (rs.next()) {
				putLoaded(
						rs.getInt("veranstaltungid"), rs.getInt("dozentid"), rs.getTimestamp("timerep"),
						rs.getDouble("indivalue"), rs.getDouble("indistddev"),
						IndicatorCalculation.fromDbId(rs.getString("avgtype")));
			}
		}
		return true;
	}

	/**
	 * Resolves the ids to Course and Person objects and files the row under them, so later
	 * hash-map lookups match only keys equal to these objects. A second row with the same course,
	 * lecturer and type replaces the first.
	 */
	private void putLoaded(int eventId, int lecturerId, Timestamp timeRep, double avgValue, double stddev, IndicatorCalculation calculationType) {
		// Load course and lecturer objects now
		var course = Course.loadById(eventId);
		values.computeIfAbsent(course, v -> new HashMap<>())
				.computeIfAbsent(Person.getById(lecturerId), v -> new HashMap<>())
				.put(calculationType, toValueList(timeRep.getTime(), avgValue, stddev));
	}

	/**
	 * Packs one value as an immutable three-element list: index 0 is the creation time in ms, 1
	 * the mean and 2 the standard deviation. getMean, getStdDev and toTimestamp read these
	 * positions, and saveData compares whole lists with equals.
	 */
	@NotNull
	private List<Number> toValueList(Long createTime, double avgValue, double stddev) {
		return List.of(createTime, avgValue, stddev);
	}

	/**
	 * Writes pending values in one transaction and returns true after commit. On SQLException the
	 * error is passed to loaderCache.close and false is returned. Pending values move into the
	 * loaded map only after every write has run, so an exception during the writes leaves them
	 * pending.
	 */
	@Override
	protected boolean saveData() {

		Connection conn = null;
		SQLException ex = null;
		try{

			conn = Initializer.getDbmsConfig().getConnection(getClass());

			// The clear path deletes and empties the loaded map; anything stored after
			// clearAll and before this save is then written below.
			if (clearRequested) {
				deleteRows(conn);

				clearRequested = false;
				values.clear();

			}

			{

				var stmInsert = (PreparedStatement) null;
				var stmUpdate = (PreparedStatement) null;

				// One lookup statement is reused. Parameter 1 is bound once, 2 per course, 3 per
				// lecturer and 4 per calculation type, and each binding holds through the inner
				// loops.
				try(var stmLookup = conn.prepareStatement(
						"SELECT * FROM indikatorvalue WHERE indikatorid=? AND veranstaltungid=? AND dozentid=? AND avgtype=?")) {

					var indikatorId = entity.getId();
					stmLookup.setInt(1, indikatorId);

					for (var courseListEntry : pendingValues.entrySet()) {
						var course = courseListEntry.getKey();
						var veranstaltungId = course.getId();
						stmLookup.setInt(2, veranstaltungId);

						for (var lecturerAvgTypeEntry : courseListEntry.getValue().entrySet()) {
							var lecturer = lecturerAvgTypeEntry.getKey();
							var dozentId = lecturer.getId();
							stmLookup.setInt(3, dozentId);

							for (var avgTypeValueEntry : lecturerAvgTypeEntry.getValue().entrySet()) {
								var avgType = avgTypeValueEntry.getKey();
								stmLookup.setString(4, avgType.getDbId());
								boolean exists;
								// exists says whether a row with this key is already in the table,
								// regardless of what was loaded.
								try (var rs = stmLookup.executeQuery()) {
									exists = rs.next();
								}
								// Changed?
								var newValue = avgTypeValueEntry.getValue();
								// prevValue is the loaded value for the same key, or null if none
								// was loaded.
								List<Number> prevValue = null;
								var tempLecturerList = values.get(course);
								if (tempLecturerList != null) {
									var tempAvgtypeMap = tempLecturerList.get(lecturer);
									if (tempAvgtypeMap != null) {
										prevValue = tempAvgtypeMap.get(avgType);
									}
								}
								var createTime = (Long) newValue.get(0);
								if (createTime == null)
									continue;
								var timeRep = new Timestamp(createTime);
								// Unchanged values cause no SQL. For example, a pending [1000,
								// 2.5, 0.3] equal to the loaded list is skipped, while a differing
								// mean with a loaded entry leads to an update.
								if (!newValue.equals(prevValue)) {
									var avgValue = getMean(newValue);
									var stddev = getStdDev(newValue);
									// A row is inserted only when neither the cache nor the table
									// has the key. After clearAll the rows were just deleted on
									// this connection, so every pending value is inserted.
									if (prevValue == null && !exists) {
										if (stmInsert == null) {
											// Insert and update statements are prepared on first
											// need and closed in the finally block below.
											stmInsert = conn.prepareStatement(
													"INSERT INTO indikatorvalue (indikatorid,veranstaltungid,dozentid,timerep,indivalue,indistddev,avgtype,layer) VALUES (?,?,?,?,?,?,?,?)");
										}
										stmInsert.setInt(1, indikatorId);
										stmInsert.setInt(2, veranstaltungId);
										stmInsert.setInt(3, dozentId);
										stmInsert.setTimestamp(4, timeRep);
										stmInsert.setDouble(5, avgValue);
										stmInsert.setDouble(6, stddev);
										stmInsert.setString(7, avgType.getDbId());
										// New rows go to the NORMAL layer, and the update also
										// matches only that layer.
										stmInsert.setInt(8, DataSourceType.NORMAL.getWeight());
										stmInsert.executeUpdate();
									} else {
										if (stmUpdate == null) {
											stmUpdate = conn
													.prepareStatement(
															"UPDATE indikatorvalue SET timerep=?,indivalue=?,indistddev=? WHERE indikatorid=? AND veranstaltungid=? AND dozentid=? AND avgtype=? AND layer=?");
										}
										stmUpdate.setTimestamp(1, timeRep);
										stmUpdate.setDouble(2, avgValue);
										stmUpdate.setDouble(3, stddev);
										stmUpdate.setInt(4, indikatorId);
										stmUpdate.setInt(5, veranstaltungId);
										stmUpdate.setInt(6, dozentId);
										stmUpdate.setString(7, avgType.getDbId());
										stmUpdate.setInt(8, DataSourceType.NORMAL.getWeight());
										stmUpdate.executeUpdate();
									}
								}
							}
						}
					}

				} finally {
					if(stmInsert != null)
						stmInsert.close();
					if(stmUpdate != null)
						stmUpdate.close();
				}

				// Transfer changed items into data
				for (var entrySemester : pendingValues.entrySet()) {
					var courseValues = values.computeIfAbsent(entrySemester.getKey(), course -> new HashMap<>());
					for (var entryLecturer : entrySemester.getValue().entrySet()) {
						// putAll merges per lecturer, so loaded entries for other calculation
						// types stay in place.
						var avgValues = courseValues.computeIfAbsent(entryLecturer.getKey(), dozent -> new HashMap<>());
						avgValues.putAll(entryLecturer.getValue());
					}
				}
				pendingValues.clear();

			}

			// Writes become durable only with this commit.
			conn.commit();

			return true;

		}catch (SQLException e) {

			ex = e;

		} finally {
			loaderCache.close(conn, ex);
		}

		return false;
	}

	/**
	 * Looks in the pending map first, so an unsaved store shadows the loaded entry, then applies
	 * the maxTimeRep filter. It returns the raw three-element list or null. For example, a value
	 * created at 1000 ms is kept for maxTimeRep 1000 or 500 but dropped for 2000.
	 */
	private List<Number> findValue(Course course, Person lecturer, Timestamp maxTimeRep, IndicatorCalculation calculationType) {
		load();

		List<Number> value = null;

		// First check pending list of values, then the loaded ones
		if(pendingValues.containsKey(course)) {
			var tempLecturerList = pendingValues.get(course);
			var tempAvgtypeMap = tempLecturerList.get(lecturer);
			if (tempAvgtypeMap != null) {
				value = tempAvgtypeMap.get(calculationType);
			}
		}

		if(value == null && values.containsKey(course)) {
			var tempLecturerList = values.get(course);
			var tempAvgtypeMap = tempLecturerList.get(lecturer);
			if (tempAvgtypeMap != null) {
				value = tempAvgtypeMap.get(calculationType);
			}
		}

		// A found value is discarded on unset maxTimeRep or if maxTimeRep lies after it
		if(value != null && (maxTimeRep == null || maxTimeRep.after(toTimestamp(value))))
			value = null;

		return value;
	}

	/**
	 * Turns index 0 back into a Timestamp. Values from storeValue carry 0 when no time was given.
	 */
	private static Timestamp toTimestamp(List<Number> value) {
		var createTime = value.get(0);
		if (createTime == null)
			return null;
		return new Timestamp((long)createTime);
	}

	private static double getMean(List<Number> value) {
		return value.get(1).doubleValue();
	}

	private static double getStdDev(List<Number> value) {
		return value.get(2).doubleValue();
	}


	/**
	 * Stores a value as pending, to be written on next save.
	 * @param timeRep null treated like getTime==0
	 */
	public void storeValue(Course course, Person lecturer, Timestamp timeRep, int digits, int multiplier, double value, double stddev, IndicatorCalculation calculationType) {

		load();

		// Next value
		var tempLecturerList = pendingValues.computeIfAbsent(course, c -> new HashMap<>());
		var tempAvgtypeMap = tempLecturerList.computeIfAbsent(lecturer, avgtypeList -> new HashMap<>());
		// Value and deviation are stored normalized. getValue and getStdDevValue reverse this with
		// denormalize, so callers must pass the same digits and multiplier.
		value = Indicator.normalize(value, digits, multiplier);
		stddev = Indicator.normalize(stddev, digits, multiplier);

		// A later store for the same course, lecturer and type replaces this pending entry.
		tempAvgtypeMap.put(calculationType, toValueList(timeRep==null ? 0L : timeRep.getTime(), value, stddev));

		markModified();
	}

	/**
	 * Removes every row of this indicator and does nothing for an unsaved one. It runs on the
	 * connection passed in, which in saveData is the one committed afterwards.
	 */
	@Override
	protected void deleteRows(Connection connection) throws SQLException {
		if(entity.getId() == null)
			return;

		var stm = connection.createStatement();
		stm.executeUpdate("DELETE FROM indikatorvalue WHERE indikatorid=" + entity.getId());
	}

	/**
	 * Get the latest valid value of an indicator.
	 */
	public Double getValue(Course course, Person lecturer, Timestamp maxTimerep, int digits, int multiplier, IndicatorCalculation avgtype) {
		// Returns the denormalized mean of the value findValue accepts, or null when nothing
		// qualifies.
		var value = findValue(course, lecturer, maxTimerep, avgtype);
		if(value == null)
			return null;
		var ret = getMean(value);
		return Indicator.denormalize(ret, digits, multiplier);
	}

	public Double getStdDevValue(Course course, Person lecturer, Timestamp maxTimerep, int digits, int multiplier, IndicatorCalculation avgType) {
		// Does the same lookup as getValue but returns the denormalized standard deviation.
		var value = findValue(course, lecturer, maxTimerep, avgType);
		if(value == null)
			return null;
		var ret = getStdDev(value);
		return Indicator.denormalize(ret, digits, multiplier);
	}

	/**
	 * Empties both maps at once, so reads find nothing until new values are stored, and flags a
	 * full delete for the next save; values stored afterwards are inserted by that save.
	 */
	public void clearAll() {
		// Overwrite all data with empty list
		load();
		pendingValues.clear();
		values.clear();
		clearRequested = true;
		markModified();
	}
}
