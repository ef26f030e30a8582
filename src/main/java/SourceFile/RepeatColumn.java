/*
 * Table column describing how often a job repeats. No interval gives an empty cell, an interval
 * matching a RepeatInterval shows that label, and any other minute count is formatted as a
 * duration.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Duration;

/**
 * Displays the wait time of periodically run {@link ServerJob}s.
 */
class RepeatColumn extends TableColumnBase<String> {
	RepeatColumn(JobsTableModel model) {
		super(model);
	}

	/** {@inheritDoc} */
	@Override
	protected String convert(ServerJob task) {
		Integer interval = task.getInterval();
		if (interval == null) {
			return ""; //$NON-NLS-1$
		}
		RepeatInterval rep = RepeatInterval.fromMinutes(interval);
		if (rep != null) {
			return rep.getLabel();
		}
		// Minutes are converted to seconds first, e.g. 90 minutes become 5400 seconds.
		return Stuff.formatDuration(Duration.ofMinutes(interval).toSeconds()); 
	}

	/** {@inheritDoc} */
	@Override
	public String getName3() {
		return "Wiederholung";
	}

	/** {@inheritDoc} */
	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
