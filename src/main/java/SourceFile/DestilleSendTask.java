/*
 * Runs one prepared Destille export and mails its result as a single attachment. send first fills
 * the file name pattern and runs the export task with the caller's progress listener. It then
 * attaches either the one file whose path the settings store holds or a zip of everything in the
 * temp directory, and sends the mail through CancelableMailSendJob. The temp directory handed in
 * by DestilleSendJob is deleted in the finally block whether sending succeeds or fails.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DestilleSendTask implements MailJob {
    private final Evaluation project;
    private final ReportSettings2 settings;
    private final MailSetting owner;
    private final String fileTitle;
    private final ActionTask exporter;
    private final TextStore settingsStore;
    private final List<Course> waves;
    private final File tempDir;

    public DestilleSendTask(Evaluation project, ReportSettings2 settings, MailSetting owner, String fileTitle, ActionTask exporter, TextStore settingsStore, List<Course> waves, File tempDir) {
        this.project = project;
        this.settings = settings;
        this.owner = owner;
        this.fileTitle = fileTitle;
        this.exporter = exporter;
        this.settingsStore = settingsStore;
        this.waves = waves;
        this.tempDir = tempDir;
    }

    @Override
    public @Nullable Integer getId() {
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 progressReporter) throws DataException {
        try {
            // Project placeholders are filled first. Survey placeholders are filled only when
            // exactly one course is included, since with several courses there is no single course
            // to take them from.
            String attachmentName = SettingSupport.fillProject(settings.filenamePattern, project);
            if (waves.size() == 1) {
                attachmentName = SettingSupport.fillSurveyFields(waves.get(0), null, attachmentName);
            }

            exporter.setProgressListener(progressReporter.getProgressListener());

            exporter.execute();

            MailAttachment attachment;
            String path = DestilleExportSettings.filePath.getString(settingsStore);

            // An empty filePath means createMails chose directory mode, so the exporter's files in
            // tempDir are zipped. A set path means single-file mode.
            if (Stuff.isEmpty(path)) {
                // Verzeichnis

                File file = TempFiles.createTempFile("qpsenddestillezip", "zip");

                ZipUtil.zipFilesWithBase(file, Stuff.listFiles(tempDir).toArray(new File[0]), tempDir, null, 0, 0);

                TempFiles.deleteTempDir(tempDir);

                attachment = new MailAttachment(file, Stuff.withExtension(attachmentName, "zip"));
            } else {
                // Datei

                File file = new File(path);
                // A missing file after the run counts as an export failure.
                if (!file.exists()) {
                    throw new DataException("Datei wurde nicht erzeugt");
                }

                attachment = new MailAttachment(file, Stuff.withExtension(attachmentName, "destil"));
            }

            CancelableMailSendJob sendJob = new CancelableMailSendJob(owner, progressReporter);

            sendJob.setProgressListener(progressReporter.getProgressListener());
            sendJob.formatAddress(fileTitle);
            sendJob.setCcs((Collection) settings.extraRecipients);
            sendJob.setRecipients(settings.emails);
            sendJob.setSubject(SettingSupport.fillProject(settings.title, project));
            sendJob.setBody(SettingSupport.fillProject(settings.folderName, project));
            sendJob.addAttachment(attachment);

            sendJob.execute();

            // The mail setting is marked successful only when the send job had recipients.
            if (sendJob.hasRecipients()) {
                owner.markSuccessful();
            }

            return new MailResult(sendJob);
        } catch (DataException | IOException e) {
            throw new DataException(e);
        } finally {
            if (tempDir != null) {
                TempFiles.deleteTempDir(tempDir);
            }
        }
    }
}
