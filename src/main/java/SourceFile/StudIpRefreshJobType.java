/*
 * Describes the Stud.IP refresh job to the job framework: its key, German display name and
 * description, toolbar id, editor panel, initial ACTIVE state, and how its log is summarized.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Contains metadata for the 'refresh from Stud.IP' job.
 */
public class StudIpRefreshJobType implements JobFactory {
    @Override
    public String getKey() {
        return "studip_refresh";
    }

    @Override
    public String getName() {
        return "Daten aus Stud.IP auffrischen";
    }

    @Override
    public String getDescription() {
        return "Ruft vom Stud.IP-Server die aktuellen Daten zu Veranstaltungen und Dozenten ab." +
                " Aktualisiert die in Zensus bereits vorhandenen Daten.";
    }

    @Override
    public String getToolbarId() {
        return "tb_refresh";
    }

    @Override
    @NotNull
    public List<MailJob> createMails(@NotNull ServerJob serverJob) {
        // Each run yields a single RefreshTask, whatever server job is passed in.
        return List.of(new RefreshTask());
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new ScheduleTaskConfig();
    }

    @Override
    public ServerJobState getInitialState() {
        return ServerJobState.ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(Evaluation evaluation) {
        // Ignores the given evaluation and always returns a default one.
        return Evaluation.createDefault();
    }

    @Override
    public String describeLog(ServerJobLog log) {
        // The log result is JSON for a RefreshResult, and its message becomes the log description.
        return new Json().fromJson(RefreshResult.class, log.getResult()).getMessage2();
    }
}
