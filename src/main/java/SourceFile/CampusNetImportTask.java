/*
 * Wraps a CampusNetImporter as an ActionTask. configure forwards the connection settings to the
 * importer, execute reports progress and then runs it, and getLog returns the text the importer
 * recorded during that run.
 */
package SourceFile;

import java.io.IOException;

public class CampusNetImportTask extends ActionTask {

    private CampusNetImporter importer = new CampusNetImporter();

    @Override
    public void execute() throws DetailedException {
        fireProgress(-1, "Lade Daten", "Lade Daten");
        try {
            importer.run();
        } catch (IOException e) {
            // The importer's IOException becomes a DetailedException whose detail is the original
            // exception message.
            throw new DetailedException("Konnte Daten nicht zwischenspeichern.", e.getMessage());
        }
    }

    public void configure(String url, AuthType authType, String user, String password, String ntlmHost, String ntlmDomain, String semester, boolean useNtlm) {
        importer.configure(url, authType, user, password, ntlmHost, ntlmDomain, semester, useNtlm);
    }

    @Override
    public String getName() {
        return "CampusNet-Import";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    public String getLog() {
        return importer.getLog();
    }
}
