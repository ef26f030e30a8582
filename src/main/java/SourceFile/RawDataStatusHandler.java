/*
 * Turns each batch of raw-data rows into confirmed participation labels and merges them into the
 * shared status map via applyStatus. The row timestamp is passed as access time.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

class RawDataStatusHandler implements Worker {

	final Map<Participant, Map<Course, AccessDataStatus>> results;

	RawDataStatusHandler(Map<Participant, Map<Course, AccessDataStatus>> results) {
		this.results = results;
	}

	public void handleBatch(TimeRecordCollector batch) {
		for (int i = 0; i < batch.events.size(); ++i) {
			Timestamp ts = batch.timestamps.get(i);
			Date date = null;
			// A null timestamp leaves the label undated. applyStatus then gets no access time, so
			// the label replaces any existing one.
			if (ts != null) {
				date = new java.util.Date(ts.getTime());
			}
			String info;
			Integer duration = batch.durations.get(i);
			// Same duration coding as in ParticipantStatusCache.getStatus: -1 paper, -3 external,
			// any other value online.
			if (duration == -1) {
				info = Messages.getString("participant.participated.paper");
			} else if (duration == -3) {
				info = Messages.getString("participant.participated.extern");
			} else {
				info = Messages.getString("participant.participated.online");
			}
			DatedLabel label = new DatedLabel(info, true, false, date);
			ParticipantStatusCache.applyStatus(results, batch.participant,
					batch.events.get(i), label, null, ts);

		}

	}

	@Override
	public void work(RowCollector c) {
		handleBatch((TimeRecordCollector) c);
	}

}
