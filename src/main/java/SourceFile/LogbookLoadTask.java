/*
 * Cancelable first load for the logbook. It fetches the entries from the seven days before today's
 * UTC midnight and touches each entry's result, reporting progress and checking for cancellation.
 * In finally it then runs the wrapped init task, even when loading fails or is canceled.
 */
package SourceFile;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.List;

class LogbookLoadTask extends ActionTask {
	final ActionTask loader;
	final LogbookPanel panel;

	LogbookLoadTask(LogbookPanel panel2, ActionTask initTask) {
		super();
		panel = panel2;
		loader = initTask;
	}

	@Override
	public void execute() throws DataException {
		try {
			var end = LocalDate.now().atStartOfDay().toInstant(ZoneOffset.UTC);
			var start = end.minus(7, ChronoUnit.DAYS);

			List<ServerJobLog> logbookEntries = panel.loadEntries(start, end, this);
			double counter = 0;
			// max is twice the entry count, and the percent text uses counter after the increment.
			// With 4 entries, max is 8: the first step passes 0 with "12%", and the last passes 3
			// with "50%".
			double max = logbookEntries.size() * 2.0;

			for (ServerJobLog log : logbookEntries) {
				checkCanceled();
				fireProgress(counter++, max, "Lade",
						(int) (counter / max * 100d) + "%");
				log.getResult();
				checkCanceled();

			}

		} finally {
			loader.preExecute();
			loader.execute();

		}
	}

	@Override
	public String getName() {
		return "Lade Logbucheinträge";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public boolean cancelable() {
		return true;
	}

}
