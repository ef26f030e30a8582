/*
 * Collects the last update time and source from rawdatavl rows of one course during
 * loadStatesBatch. Each addRow overwrites both fields, so after several rows the last one read
 * wins. clear resets both to null between courses.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.Date;

public class StateSnapshot implements RowCollector {
	Date lastUpdate;
	ResponseCountType source;

	@Override
	public void clear() {
		lastUpdate = null;
		source = null;
	}

	@Override
	public void addRow(ResultSetWrapper rs) {
		// Uses the same durationseconds mapping as CourseStateCache.loadData: -1 gives PAPER, -3
		// gives EXTERN, and anything else gives ONLINE.
		Timestamp timestamp = rs.getTimestamp("timerep");
		if (timestamp != null) {
			lastUpdate = new Date(timestamp.getTime());
			// bei mehreren Zeilen zählt die zuletzt gelesene
			int durationSeconds = rs.getInt("durationseconds");
			if (durationSeconds == -1)
				source = ResponseCountType.PAPER;
			else if (durationSeconds == -3)
				source = ResponseCountType.EXTERN;
			else
				source = ResponseCountType.ONLINE;
		} else {
			// A later row with a null timerep wipes both fields, even if an earlier row had set
			// them.
			lastUpdate = null;
			source = null;
		}
	}
}
