/*
 * Gathers a participant's time records row by row into parallel lists of timestamp, duration in
 * seconds and course; clear resets all of them before reuse.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

class TimeRecordCollector implements RowCollector {
	Participant participant;
	List<Timestamp> timestamps = new ArrayList<Timestamp>();
	List<Integer> durations = new ArrayList<Integer>();
	List<Course> events = new ArrayList<Course>();

	@Override
	public void clear() {
		participant = null;
		timestamps.clear(); durations.clear(); events.clear();
	}

	@Override
	public void addRow(ResultSetWrapper dataset) {
		// The participant comes from the first row only; later rows' participantid is not read.
		if(participant == null) {
			participant = Participant.loadFromDB2(dataset.getInt("participantid"));
		}
		timestamps.add(dataset.getTimestamp("timerep"));
		durations.add(dataset.getInt("durationseconds"));
		events.add(Course.loadById(dataset.getInt("veranstaltungid")));
	}
}
