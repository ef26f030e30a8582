/*
 * Logbook panel for jobs across the whole system: its table model is the system-wide job log
 * model, it adds no extra action sections, and it loads the job log entries between the two given
 * instants.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SystemwideJoblogPanel extends LogbookPanel {

	@Override
	public String getFinishError() {
		return "Logbuch systemweit";
	}

	@Override
	public String getAction() {
		return "Ergebnisse systemweiter Aufgaben";
	}

	@Override
	protected List<DataSection<List<ServerJobLog>>> getExtraActions() {
		return null;
	}

	@Override
	@NotNull
	protected JobLogTableModel updateCorner() {
		return new SystemwideJoblogTableModel();
	}

	@NotNull
	@Override
	protected List<ServerJobLog> loadEntries(Instant after, Instant before, ProgressReporter2 owner) {
		return ServerJobLog.findBetween(after, before, owner);
	}

}
