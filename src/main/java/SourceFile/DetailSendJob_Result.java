/*
 * Defines a server job type that exports a detail evaluation for one course and mails it.
 * createMails reads DetailSendSettings, loads the course from the stored limit id and directs the
 * exporter's output to a fresh temp directory. It then wraps the task in an OverallEvaluationJob
 * together with the output format read before the run. isAllowed ties the job to that same course,
 * and createEditorPanel supplies DetailSettingsPanel.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.common.Language;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The class that defines the type DetailSendJob.
 *
 * <p>
 * The jobtype defines an sendable detail report.
 * </p>
 */
public class DetailSendJob_Result implements JobFactory {
    @Override
    public String getKey() {
        return "send_qp_detail_result";
    }

    @Override
    public String getName() {
        return "Detailauswertung versenden";
    }

    @Override
    public String getToolbarId() {
        return "tb_send_detail_evaluation";
    }

    @Override
    public String getDescription() {
        return "Versendet eine Detailauswertung für eine Welle oder Kategorie";
    }

    public boolean isBackground() {
        return true;
    }

    @Override
    public @NotNull List<MailJob> createMails(@NotNull ServerJob serverJob) throws DataException {
        Evaluation project = serverJob.getEvaluation();
        DetailSendSettings settings = DetailSendSettings.fromJson(serverJob.getConfig());

        LanguageOverlayStore overlayStore = new LanguageOverlayStore(new JsonParamStore(settings.data, project));
        // The stored two-letter code selects the language of the export context.
        Language language = Language.getLanguage(settings.language);

        // limit holds the id of the one course the report covers.
        Course wave = Course.loadFromDB2(settings.limit);

        var resultFormat = DetailEvaluationSettings.outputFormat.get(overlayStore);

        try {
            File tempDir = TempFiles.createTempDir("qpsendresult");
            // Output always goes to the temp dir, replacing any stored directory. The editors
            // remove that column from their settings.
            DetailEvaluationSettings.outputDirectory.set(overlayStore, tempDir.getAbsolutePath());

            ActionTask task = DetailEvaluationExporter.getInstance().createTask(ProjectContext.create(project, null, language), List.of(wave), overlayStore);
            // No task means nothing to send. The temp dir is removed here because no job will own
            // it.
            if (task == null) {
                TempFiles.deleteTempDir(tempDir);
                return List.of();
            }

            return List.of(new OverallEvaluationJob(serverJob.getEvaluation(), wave, settings, serverJob.getMailSetting(), serverJob.describe(), task, tempDir, resultFormat));
        } catch (IOException e) {
            throw new DataException(e);
        }
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new DetailSettingsPanel();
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
        // The stored result is a MailResult in JSON, rendered as event info, then failures, then
        // successes.
        MailResult report = new Json().fromJson(MailResult.class, serverJobLog.getResult());
        final StringBuilder sb = new StringBuilder();
        serverJobLog.appendEventInfo(sb);
        report.appendFailures(sb);
        report.appendSuccesses(sb);
        return sb.toString();
    }

    @Override
    public boolean isAllowed(String config, Course event) {
        // Allows the job only for the course whose id is stored in its config's limit field.
        return event.equals(Course.loadFromDB2(DetailSendSettings.fromJson(config).limit));
    }
}
