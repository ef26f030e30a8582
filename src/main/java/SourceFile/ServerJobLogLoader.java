/*
 * Loads the logbook entries for the panel's current period into panel.entries. The end instant is
 * UTC midnight of periodEnd plus one day, so entries from the end date itself are included.
 * Entries in state NOTHING_TODO are then closed through DbEntity.close but stay in the list.
 */
package SourceFile;

import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import one.util.streamex.StreamEx;

class ServerJobLogLoader extends ActionTask {

    final LogbookPanel panel;

    ServerJobLogLoader(LogbookPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void execute() {
        var start = panel.periodStart.atStartOfDay().toInstant(ZoneOffset.UTC);
        var end = panel.periodEnd.atStartOfDay().toInstant(ZoneOffset.UTC).plus(1, ChronoUnit.DAYS);
        panel.entries = panel.loadEntries(start, end, this);

        StreamEx.of(panel.entries).filterBy(ServerJobLog::getState, JobState.NOTHING_TODO).forEach(DbEntity::close);

    }

    @Override
    public String getName() {
        return "Lade Serverjob-Logbuch";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
