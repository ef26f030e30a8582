/*
 * Collects indikatorvalue result rows column by column into parallel lists, which
 * IndicatorValueCache.loadData reads back by index. addRow and clear each touch all six lists,
 * keeping their lengths equal.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class IndicatorValueRows implements RowCollector {
	List<Integer> eventIds = new ArrayList<>();
	List<Integer> lecturerIds = new ArrayList<>();
	List<Double> values = new ArrayList<>();
	List<Double> stdDevs = new ArrayList<>();
	List<Timestamp> timestamps = new ArrayList<>();
	List<IndicatorCalculation> avgTypes = new ArrayList<>();

	protected IndicatorValueRows() {
	}

	@Override
	public void clear() {
		eventIds.clear();
		lecturerIds.clear();
		timestamps.clear();
		values.clear();
		stdDevs.clear();
		avgTypes.clear();
	}

	@Override
	public void addRow(ResultSetWrapper rs) {
		eventIds.add(rs.getInt("veranstaltungid"));
		lecturerIds.add(rs.getInt("dozentid"));
		timestamps.add(rs.getTimestamp("timerep"));
		values.add(rs.getDouble("indivalue"));
		stdDevs.add(rs.getDouble("indistddev"));
		// The avgtype text is converted through IndicatorCalculation.fromDbId, as in the direct
		// query path.
		avgTypes.add(IndicatorCalculation.fromDbId(rs.getString("avgtype")));
	}
}
