/*
 * Collects survey-event rows into three parallel lists, adding one entry to each list per row, so
 * index i of all three describes the same row. clear empties all three together, which keeps the
 * indexes aligned.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ParticipantEventRows implements RowCollector {
		List<Integer> participantIds = new ArrayList<Integer>();
		List<ProcessFlag> eventTypes = new ArrayList<ProcessFlag>();
		List<Timestamp> eventDates = new ArrayList<Timestamp>();

		protected ParticipantEventRows() {
		}

		@Override
		public void clear() {
			participantIds.clear();
			eventTypes.clear();
			eventDates.clear();
			
		}
		@Override
		public void addRow(ResultSetWrapper rs) {
			participantIds.add(rs.getInt("participantid"));
			eventTypes.add(ProcessFlag.fromDbId(rs.getInt("eventtype")));
			eventDates.add(rs.getTimestamp("eventdate"));
		}
		
		
	}
