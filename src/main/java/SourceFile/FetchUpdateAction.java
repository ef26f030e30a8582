package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FetchUpdateAction implements JobFactory {
    public static String getKeyName() {
        return "fetch_update";
    }

    @Override
    public String getKey() {
        return getKeyName();
    }

    @Override
    public String getTitle() {
        return "Auf Update prüfen";
    }

    @Override
    public String getIconName() {
        return "tb_download";
    }

    @Override
    public String getDescription() {
        return "Prüft, ob ein Update vorhanden ist und holt es vom Acmetec-Server";
    }

    @Override
    public @NotNull List<MailJob> createActions(@NotNull ServerJob desc) {
        UpdateRequest conf = UpdateRequest.fromJson(desc.getConfig());
        return List.of(new FetchUpdateRunnable(conf, desc.getMailSetting()));
    }

    @Override
    public JobEditorPanel createEditor() {
        return new FetchUpdateTaskConfig();
    }

    @Override
    public ServerJobState getDefaultStatus() {
        return ServerJobState.ACTIVE;
    }

    @Override
    public Evaluation configure(Evaluation eval) {
        return Evaluation.current();
    }

    @Override
    public String getOutput(ServerJobLog result) {
        UpdateResult run = new Json().fromJson(UpdateResult.class, result.getResult());
        return run.getText();
    }
}
