/*
 * Runs one fetch-update pass. It checks that the updates folder exists, asks the update server for
 * the latest version, downloads the archive and changelog into that folder, mails the configured
 * recipients and returns an HTML UpdateResult. If the server reports no newer version, it may
 * report instead. This happens when the recorded update status is success or failed and
 * UpdateStatus.isUpdateNewer holds for the request's stored version. It then mails that status and
 * appends recent log lines to the latest release-job log. A DataException or IOException ends the
 * run as CANCELED with its message. saveSettings later writes newVersion into the job config.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.KlausMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.Nullable;

class FetchUpdateRunnable implements MailJob {
    private static final Logger logger = Logger.getLogger(FetchUpdateRunnable.class.getName());
    private final MailSetting mailSetting;
    private final UpdateRequest request;
    /**
     * Assigned only in the status-report branch of send; saveSettings writes nothing while it is
     * still null.
     */
    private String newVersion;

    public FetchUpdateRunnable(UpdateRequest request, MailSetting mailSetting) {
        this.mailSetting = mailSetting;
        this.request = request;
    }

    /**
     * Im Normalfall ist Job-ids immer ein <code>Count</code>-Wert.
     * Aktuell noch nicht implementiert.
     *
     * @return ID des Mailings
     */
    @Override
    public @Nullable Integer getId() {
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 listener) {
        String runResult = null;
        try {

            // A relative path, so it resolves against the process working directory.
            File updates = new File("updates");
            if (!Stuff.exists(updates)) {
                // MAINTENANCE Constants für Pfad-Namen
                throw new DataException("Ihre Serverinstallation ist für automatisches Update noch nicht konfiguriert. "
                        + "Wenden Sie sich bitte an den Server-Administrator, damit Sie diese Funktion nutzen können.");
            }
            if (!Stuff.isDirectory(updates)) {
                throw new DataException("Update kann nicht geholt werden, weil der dafür notwendige Ordner "
                        + "auf dem Server nicht gültig ist: " + updates.getAbsolutePath() +
                        ". Wenden Sie sich bitte an den Server-Administrator, damit Sie diese Funktion nutzen können.");
            }
            // A missing archive for the running version is only logged and does not stop the run.
            File currentVersionArchive = new File(updates, "maintenance-" + ProductInfo.getVersion() + ".zip");
            if (!Stuff.isFile(currentVersionArchive)) {
                logger.log(Level.SEVERE,
                        "Im Updates-Ordner fehlt das Archiv der derzeit laufenden Version: "
                                + currentVersionArchive.getAbsolutePath());
            }

            // Aufgabe ans Mailsystem delegieren
            listener.fireProgress(10, "Update erfragen", "Stelle Anfrage nach neuer Version");
            // isUpToDate, getLatestVersion, getError, getDetails and getWarnings are all read
            // after execute returns.
            UpdateChecker checker = new UpdateChecker(KlausMain.UPDATE_URLS);
            checker.execute();
            // Built before the branch so both paths share the subject and recipients; the status
            // branch later overrides the subject.
            CancelableMailSendJob appJob =
                    new CancelableMailSendJob(mailSetting, listener);
            appJob.setSubject(request.title);
            appJob.setRecipients(request.recipients);
            appJob.setProgressListener(listener.getProgressListener());
            if (!checker.isUpToDate()) {
                String newVersion = checker.getLatestVersion();
                // The run fails here only when no version came back and the checker recorded an
                // error.
                if (newVersion == null && checker.getError() != null) {
                    throw new DataException("Update-Abfrage fehlgeschlagen. Grund: " + checker.getError());
                }
                // requireInside rejects a version string whose path segments would resolve outside
                // the updates folder.
                File archive = requireInside(updates, new File("updates/maintenance-" + newVersion + ".zip"));
                String note = null;
                // An archive already present is not fetched again; the note is added both to the
                // mail body and to the HTML result.
                if (archive.exists()) {
                    note = archive + " wurde nicht neu geladen, da sie bereits vorlag.";
                } else {
                    listener.fireProgress(20, "Update abholen", "Lade neue Version: " + newVersion);
                    // Copies from checker.getDetails() into the archive file, forwarding each
                    // progress event's percent and message to the listener.
                    BufferedDataReader reader = new BufferedDataReader(checker.getDetails(), archive);
                    reader.setProgressListener(evt -> listener.fireProgress(
                            evt.getPercent(), "Update holen", evt.getMessage()));
                    reader.execute();
                }
                // The changelog is taken from the checker's warnings and written to
                // changelog-<version>.txt, replacing any earlier file. getBytes uses the platform
                // default charset.
                String changes = formatLines(checker.getWarnings());
                OutputStream fw = new FileOutputStream(
                        requireInside(updates, new File("updates/changelog-" + newVersion + ".txt")));
                fw.write(changes.getBytes());
                fw.close();
                JobState jobResult = JobState.OK;
                // request.folderName holds the mail body template; its version and changelog
                // placeholders are filled here, matching the placeholders offered by
                // FetchUpdateTaskConfig.
                String text = Stuff.replacePlaceholder(request.folderName, "version", newVersion);
                text = Stuff.replacePlaceholder(text, "changelog", changes);
                if (note != null) {
                    text += "\n\nHinweis:\n" + note;
                }
                text = SettingSupport.appendSignature(text, mailSetting);
                appJob.setBody(text);
                appJob.execute();
                // The mail setting is marked successful only when the mail job reports recipients.
                if (appJob.hasRecipients()) {
                    mailSetting.markSuccessful();
                }
                Set<String> problems = appJob.getFailedRecipients().keySet();
                // The new version is marked as available first; with autoUnlock it is then
                // released right away, with the current time.
                UpdateStatus.setUpdateAvailable(newVersion);
                if (request.autoUnlock) {
                    ReleaseUpdateTask.releaseUpdate(newVersion, Instant.now(), "Update-Aufgabe");
                }

                // The result is an HTML page with a heading, the optional note, the changelog in a
                // pre block, and a list of recipients the mail could not reach.
                StringBuilder buf = new StringBuilder();
                buf.append("<html>").append(HtmlTags.wrapH4("Update erfolgreich geladen"));
                if (note != null) {
                    buf.append(HtmlTags.wrapParagraph(note));
                }
                buf.append("<pre>").append(changes).append("</pre>");
                if (!problems.isEmpty()) {
                    buf.append("<p>Benachrichtigung nicht versand an:</p>");
                    buf.append("<ul>");
                    problems.forEach(item -> buf.append(HtmlTags.wrapListItem(item)));
                    buf.append("</ul>");
                }
                buf.append("</html>");
                runResult = buf.toString();
                return new UpdateResult(runResult, jobResult);
            } else if ((UpdateStatus.isUpdateFailed(UpdateStatus.currentStatus())
                    || UpdateStatus.isUpdateSuccess(UpdateStatus.currentStatus()))
                    && UpdateStatus.isUpdateNewer(request.version)) {

                // Server Status abfragen, opt. benachrichtigung
                String version = UpdateStatus.statusDetail();
                // The success flag picks the subject and the body wording; the recent log is put
                // into the mail body only on failure.
                boolean success = UpdateStatus.isUpdateSuccess(UpdateStatus.currentStatus());
                appJob.setSubject("Update " + (success ? "erfolgreich: " : "fehlgeschlagen: ") + version);
                StringBuilder buf = new StringBuilder();
                buf.append("Das Update auf die neue Version " + version + " ist ");
                buf.append(success ? "erfolgt.\n" : "fehlgeschlagen.\n");
                String content = UpdateStatus.readRecentLogs(1);
                // update the server job log
                ServerJobLog log = ServerJobLog.findLatestByClassName(ReleaseUpdateTask.key());
                if (log != null) {
                    UpdatePayload payload = new Json().fromJson(UpdatePayload.class, log.getResult());
                    payload.text += "\n" + content;
                    log.setResult(payload.getMessage());
                    log.save();
                }
                if (!success) {
                    buf.append("\n Update-Verlauf:\n");
                    buf.append(content);
                }
                appJob.setBody(buf.toString());
                appJob.execute();
                // Recording the version here lets saveSettings store it in the job config after
                // the run.
                newVersion = version;
                return new UpdateResult("Server-Status mitgeteilt", JobState.NOTHING_TODO);
            }
            // Reached when the server reports no newer version and there is no status to report.
            runResult = "Keine neue Version vorhanden";
            return new UpdateResult(runResult, JobState.NOTHING_TODO);
        } catch (DataException | IOException e) {
            return new UpdateResult(e.getMessage(), JobState.CANCELED);
        }
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links. Path.startsWith
     * compares whole name segments, so "updates2/x" does not count as inside "updates".
     * Canonicalization can throw IOException.
     */
    private static File requireInside(File baseDir, File file) throws DataException, IOException {
        if (!file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath())) {
            throw new DataException("Ungültiger Dateiname für das Update: " + file.getPath());
        }
        return file;
    }

    /**
     * Each line is normalized, then HTML entities are unescaped, and every line ends with "\n". An
     * empty list gives "".
     */
    private String formatLines(List<String> javaStrings) {
        StringBuilder buf = new StringBuilder();
        for (final String line : javaStrings) {
            buf.append(StringEscapeUtils.unescapeHtml4(Stuff.normalize(line)));
            buf.append("\n");
        }
        return buf.toString();
    }

    @Override
    public void saveSettings(ServerJob desc) {
        // Versionsnr ins desc-flag übernehmen
        if (newVersion != null) {
            // Rereads the config stored on desc at call time, sets only its version and saves
            // desc.
            UpdateRequest record = UpdateRequest.fromJson(desc.getConfig());
            record.version = newVersion;
            desc.setConfig(UpdateRequest.toJson(record));
            desc.save();
        }
    }
}
