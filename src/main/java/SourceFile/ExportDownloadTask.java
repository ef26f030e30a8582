/*
 * Downloads Stud.IP export data over HTTP and merges the parsed results into an ImportTarget.
 * execute first replaces every result collection on the target, then handles each URL in order: it
 * appends the auth code, streams the response into a temporary XML file, points the shared
 * StudIpImportTask at that file, runs it, and appends the importer's users, hashes, records,
 * duplicates, matched records and matches to the target. Errors from the download or from the
 * import are rethrown as ImportException with the 1-based position of the URL. buildExportUrl
 * produces URLs in the form this task expects.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Importiert Daten von Stud.IP
 */
class ExportDownloadTask extends ActionTask {
    private static final Logger LOG = Logger.getLogger(ExportDownloadTask.class.getName());
    private ArrayList<String> urls;
    private ImportTarget target;
    private StudIpImportTask importer;
    private String authCode;
    private static final Formatter formatter = new ExportErrorFormatter();

    /**
     * Erzeugt einen Task, der eine einzelne URL aufruft
     *
     * @param url      die URL
     * @param target   das Tartet, wohin geladen werden soll
     * @param importer der gleich aufrufende Task
     */
    public ExportDownloadTask(String url, ImportTarget target, StudIpImportTask importer, String authCode) {
        // The single URL is wrapped in a one-element list, so execute runs its loop exactly once.
        ArrayList<String> urls = new ArrayList<>(1);
        urls.add(url);

        configure(target, importer, urls, authCode);

    }

    /**
     * All four fields must be set before execute runs, because it reads each of them without null
     * checks.
     */
    private void configure(ImportTarget target, StudIpImportTask importer, ArrayList<String> urls, String authCode) {
        this.target = target;
        this.importer = importer;
        this.urls = urls;
        this.authCode = authCode;
    }

    @Override
    public void execute() throws ImportException {

        // Fresh collections are created so that a repeated execute does not keep results from an
        // earlier run; each URL's results are then appended to them.
        target.usersByName = new HashMap<>();
        target.hashesByName = new HashMap<>();
        target.records = new Vector<>();
        target.duplicates = new Vector<>();
        target.matched = new Vector<>();
        target.matches = new HashMap<>();

        for (int i = 0; i < urls.size(); i++) {
            fireProgress(i, urls.size(), 5, 90, "Lade Daten", "Stelle Anfrage an Stud.IP-Server");
            // The range 5..95 is split evenly with integer division: with 3 URLs each gets 30, so
            // the second URL (i = 1) reports from 35 to 65; with 7 URLs the share is 12 and the
            // last URL ends at 89.
            int start = 5 + i * (90 / urls.size());
            int end = 5 + (i + 1) * (90 / urls.size());
            String url = urls.get(i);
            try {


                try {


                    // The parameter is joined with "&", so the URL must already contain a query
                    // string, as the URLs from buildExportUrl do.
                    if (!Stuff.isNullOrEmpty(authCode)) {
                        url += "&authcode=" + Stuff.urlEncode(authCode);
                    }
                    File f = TempFiles.createTempFile("StudIpImport", ".xml");
                    LOG.log(Level.FINE, "loading to: " + f.getAbsolutePath());

                    OutputStream out = new FileOutputStream(f, false);

                    // The formatter passed here is an ExportErrorFormatter, which pulls the text
                    // of a studip_export_error_msg element out of a response.
                    HttpURLConnection uc = (HttpURLConnection) TlsConnectionHelper.openConfiguredConnection(new URL(url), false, formatter, null,null,true);

                    InputStream in = uc.getInputStream();

                    byte[] buf = new byte[8192];
                    long srb = 0;
                    int len = in.read(buf);
                    // The loop stops on the first read that returns 0 or -1.
                    while (len > 0) {
                        srb += len;
                        long kb = srb / 1024;
                        // The total is at least 1500, so the bar assumes about 1500 KB: after 300
                        // KB it stands at 300/1500 of the range start..end-2, and past 1500 KB it
                        // stays full.
                        fireProgress(kb, (int) Math.max(1500, kb), start, end - 2, "Lade Daten", kb + " KB");
                        out.write(buf, 0, len);
                        len = in.read(buf);
                    }
                    in.close();
                    out.close();
                    target.filePath = f.getAbsolutePath();
                    // The importer parses this file on the next execute call and receives the
                    // target's course.
                    importer.configure(target.filePath, target.course);

                } catch (MalformedURLException e) {
                    LOG.log(Level.SEVERE, "", e);
                    throw new ImportException("URL konnte nicht geladen werden:" + url, e);
                } catch (FileNotFoundException e) {
                    LOG.log(Level.SEVERE, "", e);

                    throw new ImportException("URL nicht gefunden: " + url);
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, url, e);
                    String msg = e.getMessage();

                    // The exception message is compared with exact server texts and turned into
                    // German user messages; any other message ending in "404" becomes a not-found
                    // message.
                    if ("authorization failed".equals(msg)) {
                        throw new ImportException("Laden nicht möglich:\nGeheimnisse stimmen nicht überein. Bitte prüfen Sie die Einstellungen der Plugins in Zensus und Stud.IP.");
                    } else if ("missing authcode".equals(msg)) {
                        throw new ImportException("Laden nicht möglich:\nEs ist ein Autorisierungskode nötig.\nBitte erzeugen Sie sich in der Lehrevaluations-Administration in Stud.IP einen.");
                    } else if ("wrong authcode".equals(msg)) {
                        throw new ImportException("Laden nicht möglich:\nDer Autorisierungskode ist nicht gültig.\nBitte erzeugen Sie sich in der Lehrevaluations-Administration in Stud.IP einen neuen.");
                    } else if (msg.endsWith("404")) {
                        throw new ImportException("Adresse konnte nicht gefunden werden");
                    }
                    throw new ImportException("Konnte nicht auf Adresse zugreifen: " + msg);
                }
                fireProgress(end, "Lade Daten", "Verarbeite Stud.IP-Export");

                importer.execute();
            } catch (ImportException e) {
                // The 1-based index tells the user which URL failed, for example "Zeile 2: ..."
                // for the second.
                throw new ImportException("Zeile " + (i + 1) + ": " + e.getMessage(), e);
            }
            HashMap<String, PersonData> users = importer.getUsers();
            if (users != null) {
                target.usersByName.putAll(users);
            }
            target.hashesByName.putAll(importer.getHashes());
            target.records.addAll(importer.getRecords());
            target.duplicates.addAll(importer.getDuplicates());
            target.matched.addAll(importer.getMatched());
            target.matches.putAll(importer.getMatches());
            // The session hash is overwritten on each pass, so the value from the last URL
            // remains.
            target.sessionHash = importer.getSessionHash();
        }


    }

    @Override
    public String getName() {
        return "Lade Daten";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }


    /**
     * Erzeugt eine Export-URL aus einer Server-URL und einer RangeID
     *
     * @param serverUrl Server-URL
     * @param rangeId   ID des Fachs
     * @return Export-URL
     */
    static String buildExportUrl(String serverUrl, String rangeId) {
        StringBuilder url = new StringBuilder();
        if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://")) {
            url.append("http://");
        }
        url.append(serverUrl);
        if (!serverUrl.contains(".php")) {
            url.append("/export.php");
        }
        url.append("?range_id=");
        // The range id is appended exactly as given, with no URL encoding.
        url.append(rangeId);
        url.append("&o_mode=direct&");
        url.append("ex_type=veranstaltung");
        url.append("&ex_sem=current");
        url.append("&ex_person_details=1&ex_tstamp=");
        String timestamp = ExportUtil.timestampFormat.format(new Date());
        url.append(timestamp);
        url.append("&ex_hash=");
        // The server gets both the current timestamp and a salted hash of that same string, so the
        // two must come from the same value.
        url.append(HashUtils.saltedHash(timestamp));

        return url.toString();
    }

}
