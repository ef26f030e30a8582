/*
 * Registers the fetch-update job type: it supplies the key, label, toolbar id and description, and
 * builds the editor panel. createMails parses the stored config as an UpdateRequest and returns
 * exactly one FetchUpdateRunnable. New jobs start ACTIVE. The evaluation passed in is ignored and
 * replaced by Evaluation.current(). Log entries are shown by reading their stored JSON back into
 * an UpdateResult and returning its text.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FetchUpdateAction implements JobFactory {
    public static String getKeyName() {
        return "fetch_update";
    }

    /**
     * The key under which the jobs of this type are stored (column classname).
     */
    public static String getClassName() {
        return getKeyName();
    }

    @Override
    public String getKey() {
        return getKeyName();
    }

    @Override
    public String getName() {
        return "Auf Update prüfen";
    }

    @Override
    public String getToolbarId() {
        return "tb_download";
    }

    @Override
    public String getDescription() {
        return "Prüft, ob ein Update vorhanden ist und holt es vom Acmetec-Server";
    }

    @Override
    public @NotNull List<MailJob> createMails(@NotNull ServerJob desc) {
        UpdateRequest conf = UpdateRequest.fromJson(desc.getConfig());
        return List.of(new FetchUpdateRunnable(conf, desc.getMailSetting()));
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new FetchUpdateTaskConfig();
    }

    @Override
    public ServerJobState getInitialState() {
        return ServerJobState.ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(Evaluation eval) {
        return Evaluation.current();
    }

    @Override
    public String describeLog(ServerJobLog result) {
        UpdateResult run = new Json().fromJson(UpdateResult.class, result.getResult());
        return run.getText();
    }
}
