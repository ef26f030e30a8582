/*
 * Update check that asks the exam server for the client version it supports. isUpdateAvailable
 * returns true when the installed version is not above that version. When the app is offline, the
 * portal base URL is empty or no API key is set, it returns true without contacting the server.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.KlausMain;

import java.util.Map;

import lombok.SneakyThrows;

import net.minidev.json.JSONObject;

import org.jetbrains.annotations.NotNull;

public class VersionRequirementCheck extends UpdateChecker {
    public VersionRequirementCheck() {
        super(KlausMain.UPDATE_URLS);
    }

    @Override
    @SneakyThrows
    protected boolean isUpdateAvailable(@NotNull String installedVersion) {
        if (!KlausMain.isOnline()) {
            return true;
        }
        if (Stuff.isEmpty(PortalUrls.getBaseUrl())) {
            return true;
        }
        if (Stuff.isEmpty(OnlineServerSettingsPage.getApiKey())) {
            return true;
        }
        try {
            JSONObject response = JsonFields.call(ExamType.CAPABILITIES, Map.of());
            // A response without a "version" key gives false.
            if (!response.containsKey("version")) {
                return false;
            }
            String supported = JsonFields.getString("version", response);
            // Versions are compared as parsed numbers; for example, installed 2 against supported
            // 3 gives true, and equal versions also give true.
            return Stuff.parseVersion(installedVersion) <= Stuff.parseVersion(supported);
        } catch (DataException dataException) {
            // Lombok's @SneakyThrows lets these wrapped failures leave the method without a throws
            // clause.
            throw new DetailedException("Prüfungsserver nicht erreichbar", dataException);
        } catch (JsonFieldException serverException) {
            throw new DetailedException("Fehler bei Kommunikation mit Prüfungsserver", serverException);
        }
    }
}
