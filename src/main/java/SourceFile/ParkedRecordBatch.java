/*
 * Collects the rows of one parked-record batch. The participant is loaded once, from the first row
 * after clear. Park times and courses are appended to two parallel lists, one entry per row.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Batch rückgemeldeter Teilnahmen
 */
class ParkedRecordBatch implements RowCollector {
	Participant event;
	List<Timestamp> parkTimes = new ArrayList<>();
	List<Course> participants = new ArrayList<>();

	@Override
	public void clear() {
		event = null;
		parkTimes.clear();
		participants.clear();
	}

	@Override
	public void addRow(ResultSetWrapper rs) {
		if (event == null) {
			event = Participant.loadFromDB2(rs.getInt("participantid"));
		}
		parkTimes.add(rs.getTimestamp("parktime"));
		participants.add(Course.loadById(rs.getInt("surveyid")));
	}

}
