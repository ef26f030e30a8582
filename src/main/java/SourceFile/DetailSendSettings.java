package SourceFile;

import com.github.openjson.JSONObject;

import java.util.List;

/**
 * Recipient addresses are stored in columns and the course id in limit.
 */
public class DetailSendSettings extends JobConfig {
    /**
     * Veraltet. Wird beim Laden in das Ausgabeformat umgewandelt.
     */
    public Integer normalMode;

    /**
     * Veraltet. Wird beim Laden in die Einstellung für Originaldaten umgewandelt.
     */
    public Integer mode;

    public List<String> columns;
    public Integer limit;

    /**
     * The CC addresses of the mail.
     */
    public List<String> extraRecipients;

    /**
     * The subject of the mail.
     */
    public String title;

    /**
     * The body of the mail.
     */
    public String folderName;

    /**
     * The pattern of the attached file's name.
     */
    public String filenamePattern;

    /**
     * ISO language-Code, i.e. "de".
     */
    public String language;

    public JSONObject data;

    /**
     * Reads the data representation for a server Job and converts legacy fields.
     *
     * @param data the JSON up in the config field
     *
     * @return a fresh DetailSendSettings instance.
     */
    public static DetailSendSettings fromJson(String data) {
        final var settings = JobConfigJson.fromJson2(DetailSendSettings.class, data);

        // Guarantees that data is non-null for callers and for the conversions below.
        if (settings.data == null) {
            settings.data = new JSONObject();
        }

        if (settings.mode != null) {
            JsonParamStore paramStore = new JsonParamStore(settings.data, null);
            // originalData is true only when the legacy mode equals the NORMAL weight.
            DetailEvaluationSettings.originalData.set(paramStore, (settings.mode == DataSourceType.NORMAL.getWeight()));

            settings.mode = null;
        }

        if (settings.normalMode != null) {
            JsonParamStore paramStore = new JsonParamStore(settings.data, null);
            DetailEvaluationSettings.outputFormat.set(paramStore, ResultFormat.fromCode(settings.normalMode));

            settings.normalMode = null;
        }

        return settings;
    }

    public static String toJson(DetailSendSettings settings) {
        return JobConfigJson.toJson2(settings, DetailSendSettings.class);
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
