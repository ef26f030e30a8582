package SourceFile;

import java.util.List;

/**
 * Settings der Update Server-Job-Aufgabe. In <code>ServerJob.getConfig()</code>
 * gespeichert.
 */
public class UpdateRequest extends JobConfig {
    /**
     * Liste der Emails Adressen, die eine Benachrichtigung bekommen sollten,
     * wenn das Update erfolgreich geladen wurde.
     */
    public List<String> recipients;
    public String version;

    /**
     * True wenn das Update sofort eingespielt werden soll.
     */
    public boolean autoUnlock;

    public static UpdateRequest fromJson(String json) {
        return JobConfigJson.fromJson2(UpdateRequest.class, json);
    }

    public static String toJson(UpdateRequest settings) {
        return JobConfigJson.toJson2(settings, UpdateRequest.class);
    }
}
