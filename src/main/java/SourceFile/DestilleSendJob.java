/*
 * Defines a scheduled server job type that exports a project's data as a Destille file and mails
 * it. createMails reads the job's stored ReportSettings2 and picks the courses to include. It then
 * points the exporter's output at a fresh temp directory through a LanguageOverlayStore and wraps
 * the prepared export task in one DestilleSendTask, which later runs the export and sends the
 * mail. createEditorPanel supplies DestilleSendSettingsPanel for editing that config, and
 * describeLog turns a stored MailResult back into log text.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * The class that defines the type DestilleSendJob
 * <p>
 * The jobtype defines an sendable Destille-Datei-report.
 */
public class DestilleSendJob implements JobFactory {
    @Override
    public String getKey() {
        return "send_qp_destille";
    }

    @Override
    public String getName() {
        return "Daten-Destille-Datei versenden";
    }

    @Override
    public String getToolbarId() {
        return "tb_export_destille_data";
    }

    @Override
    public String getDescription() {
        return "Versendet eine Daten-Destille-Datei für das Projekt";
    }

    public boolean isBackground() {
        return false;
    }

    @Override
    @SneakyThrows
    public @NotNull List<MailJob> createMails(@NotNull ServerJob serverJob) {
        Evaluation project = serverJob.getEvaluation();
        ReportSettings2 reportSettings = ReportSettings2.fromJson(serverJob.getConfig());
        // Wraps the saved exporter parameters so the output location can be set on them below. The
        // same store instance goes to the export task and to DestilleSendTask, which reads
        // filePath back from it.
        LanguageOverlayStore overlayStore = new LanguageOverlayStore(new JsonParamStore(reportSettings.jsonData, project));

        List<Course> waves;
        // A null or empty surveyIds list means every course of the project. Otherwise each stored
        // id is loaded and courses whose getIdChecked is null are dropped: ids [4, 9], where 9
        // loads to a course with a null id, yield a one-course list.
        if (reportSettings.surveyIds == null || reportSettings.surveyIds.isEmpty()) {
            waves = project.getCourses();
        } else {
            waves = StreamEx.of(reportSettings.surveyIds)
                    .map(Course::loadFromDB2)
                    .remove(t -> t.getIdChecked() == null)
                    .toList();
        }

        // The job fails instead of producing an empty export when no course is left after
        // filtering.
        if (waves.isEmpty()) {
            throw new DataException("Keine " + Course.getTermNamePlural(project) + " gefunden");
        }

        try {
            File tempDir = TempFiles.createTempDir("qpsenddestille");

            // One course, or merge mode ONE_FILE, gives a single file out.destil inside the temp
            // dir, recorded as filePath. Otherwise the exporter writes into the directory.
            // DestilleSendTask later tells the two cases apart by whether filePath is empty.
            if (waves.size() == 1 || DestilleExportSettings.mergeMode.get(overlayStore) == ExportFileMode.ONE_FILE) {
                File outfile = new File(tempDir, "out.destil");
                DestilleExportSettings.filePath.set(overlayStore, outfile.getAbsolutePath());
            } else {
                DestilleExportSettings.outputDirectory.set(overlayStore, tempDir.getAbsolutePath());
            }

            ProjectContext projectContext = ProjectContext.create(project, null, null);
            ActionTask task = DestilleDataExporter.getInstance().createTask(projectContext, waves, overlayStore);
            // A null task means there is nothing to export. The temp dir is removed here because
            // no send task will own it, and the job yields no mails.
            if (task == null) {
                TempFiles.deleteTempDir(tempDir);
                return List.of();
            }

            // From here the send task owns tempDir and deletes it once sending ends.
            return List.of(new DestilleSendTask(project, reportSettings, serverJob.getMailSetting(), serverJob.describe(), task, overlayStore, waves, tempDir));
        } catch (IOException e) {
            throw new DataException(e);
        }
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new DestilleSendSettingsPanel();
    }

    @Override
    public ServerJobState getInitialState() {
        return ServerJobState.ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(Evaluation evaluation) {
        return evaluation;
    }

    @Override
    public String describeLog(ServerJobLog serverJobLog) {
        // The log's result holds a MailResult serialized as JSON. The text lists the event info
        // first, then failures, then successes.
        MailResult report = new Json().fromJson(MailResult.class, serverJobLog.getResult());
        final StringBuilder sb = new StringBuilder();
        serverJobLog.appendEventInfo(sb);
        report.appendFailures(sb);
        report.appendSuccesses(sb);
        return sb.toString();
    }
}
