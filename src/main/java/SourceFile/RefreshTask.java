/*
 * A mail job that refreshes all non-archived areas from Stud.IP. It reads the server URL and auth
 * code from the settings and downloads the root export once through ExportDownloadTask, which runs
 * a StudIpImportTask. It then wraps that importer's users, hashes and matches as read-only maps
 * and applies them to each area that no account occupies, using PersonEventFilter. Each refreshed
 * area gets a history entry, and the result carries an HTML report listing refreshed and skipped
 * areas and evaluations.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jetbrains.annotations.Nullable;

public class RefreshTask implements MailJob {
    @Override
    public MailJobResult send(ProgressReporter2 progressReporter) throws ImportException, DataException {
        StudIpImportTask task = new StudIpImportTask();
        task.setProgressListener(progressReporter.getProgressListener());
        String url = Stuff.trimToNull(StudIpSettings.studIpSource.getValue(Evaluation.getGlobalScope()), true);

        String authCode = Stuff.trimToNull(StudIpSettings.studIpAuthcode.getValue(Area2.getRoot().getUnpublishedEvaluations()), true);
        // A missing URL yields an ERROR result instead of an exception.
        if (url == null) {
            return new RefreshResult("Die URL zum Stud.IP-Server ist nicht gesetzt. Auffrischen ist daher nicht möglich.", JobState.ERROR);
        }
        ExportDownloadTask task2 = new ExportDownloadTask(ExportDownloadTask.buildExportUrl(url, "root"), new ImportTarget(), task, authCode);
        task2.setProgressListener(progressReporter.getProgressListener());
        task2.execute();

        // The maps come from the importer rather than the target; with a single URL they hold the
        // same data. Read-only wrappers keep the per-area filters from changing data shared by all
        // areas.
        Map<String, PersonData> userByName = Collections.unmodifiableMap(task.getUsers());
        Map<String, String> hashByName = Collections.unmodifiableMap(task.getHashes());
        Map<ImportRecord2, Course> matches = Collections.unmodifiableMap(task.getMatches());

        StringBuilder result = new StringBuilder();

        int i = 0;
        Vector<Area2> courses = Area2.getDescendants(Area2.getRoot(), true, ArchiveFilterMode.NON_ARCHIVED);
        for (Area2 cntr : courses) {
            i++;
            progressReporter.fireProgress(i, courses.size(), "Daten auffrischen", cntr.getName6());
            User owner = cntr.getOwner();

            // Areas occupied by an account are skipped and reported, and they get no history
            // entry.
            if (owner != null) {
                // belegte Teilbereiche werden nicht aufgefrischt
                result.append("<p>Teilbereich ").append(cntr.getName6()).append(" übersprungen, da er derzeit belegt ist von Konto ").append(owner.getName13()).append(".</p>");
            } else {
                StringBuilder courseResult = new StringBuilder();
                courseResult.append("<p>Teilbereich ").append(cntr.getName6()).append(": aufgefrischt.");
                PersonEventFilter task3 = new PersonEventFilter(cntr);
                task3.importData(userByName, hashByName, matches);
                task3.execute();
                progressReporter.getProgressListener().reset();

                final Set<Evaluation> skipped = task3.collectUnmatched();
                // The list tags are written only when evaluations were skipped, so the HTML holds
                // no empty list.
                if (!skipped.isEmpty()) {
                    courseResult.append("<ul>");
                }
                skipped.stream().map(p -> "<li>Evaluation " + p.getDisplayName(false) + " übersprungen.</li>").forEach(courseResult::append);
                if (!skipped.isEmpty()) {
                    courseResult.append("</ul>");
                }

                RefreshHistoryEntry.addEntry(cntr, task3.getPersonsChanged(), task3.getEventsChanged());

                courseResult.append("</p>");
                result.append(courseResult);
            }
        }

        // The status is OK even when areas or evaluations were skipped.
        return new RefreshResult(result.toString(), JobState.OK);
    }

    @Nullable
    @Override
    public Integer getId() {
        return null;
    }


}
