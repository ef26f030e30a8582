/*
 * Turns each parked-record batch into a dated "parked" label per course and merges it into the
 * shared result map through ParticipantStatusCache.applyStatus. The park time is passed as access
 * time and decides whether the label replaces an existing one.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.Map;

class ParkedStatusHandler implements Worker {

	final Map<Participant, Map<Course, AccessDataStatus>> results;

	ParkedStatusHandler(Map<Participant, Map<Course, AccessDataStatus>> results) {
		this.results = results;
	}

	public void handleBatch(ParkedRecordBatch batch) {
		// Index i pairs parkTimes and participants, which addRow always fills together.
		for (int i = 0; i < batch.participants.size(); ++i) {
			Timestamp ts = batch.parkTimes.get(i);
			java.util.Date date = new java.util.Date(ts.getTime());
			DatedLabel label =
				new DatedLabel(Messages.getString("participant.participated.paper.parked"), false, false, date);
			ParticipantStatusCache.applyStatus(results, batch.event, batch.participants.get(i), label, null, ts);
		}

	}

	@Override
	public void work(RowCollector c) {
		handleBatch((ParkedRecordBatch) c);
	}

}
