/*
 * Moves custom web layout settings to backup keys in resultparam and prints a report of which
 * projects had them. migrate renames three resultparam keys to qpBak… names. It copies
 * custom.html.* rows from evalproperties into resultparam under qpBakWebCustomLayout… keys and
 * deletes the originals. collectKeyIds then gathers the backup keys per evalid, and writeLog
 * groups those evalids by their fach area, tries to save the report to a file and prints it. The
 * keysByEvalId field is the state passed between collecting and reporting, so collectKeyIds has to
 * run after the renames and moves.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BackupAndDeleteCustomHtml extends Migration {

    @Override
    public String getName() {
        return "backup_and_delete_custom_html";
    }

    @Override
    public Date getDate() {
        Calendar cal = new GregorianCalendar(2015, Calendar.MAY, 29, 10, 25);
        return cal.getTime();
    }

    /**
     * Filled by collectKeyIds and read by writeLog; migrate replaces it with a fresh map on each
     * run. It maps an evalid to its backup keys in query order, e.g. an evaluation with a
     * backed-up head and foot maps to [qpBakWebHead, qpBakWebFoot].
     */
    private HashMap<Integer, List<String>> keysByEvalId;
    /**
     * Used as the suffix of both the old evalproperties keys custom.html.<name> and the new
     * resultparam keys qpBakWebCustomLayout<name>; moveCustomLayouts and collectKeyIds both loop
     * over it, so one added name covers both steps.
     */
    private final String[] customLayoutNames = {"ErrorPage", "QuestorConfirm", "QuestorLogin"};
    /**
     * Static, so the timestamp is taken once when the class is initialised, and every run in the
     * same JVM uses the same file name.
     */
    private static final String logFileName = "customHtml" + System.currentTimeMillis() + ".log";

    @Override
    public void migrate( Connection c, SqlDialect d, MigrationContext migrationContext)
            throws SQLException {

        // Returns without touching the database when Initializer rejects the connection.
        if (!Initializer.isSupportedConnection(c)) return;

        keysByEvalId = new HashMap<>();

        // The renames must come before collectKeyIds, which searches only for the new qpBak…
        // names.
        renameEvalCss(c, d);
        renameWebHead(c, d);
        renameWebFoot(c, d);

        moveCustomLayouts(c, d);

        collectKeyIds(c, d);
    }

    /**
     * Renames every resultparam row with key webEvalCss, across all evaluations, to
     * qpBakWebEvalCss; evalid, lang, idx and value stay as they are. renameWebHead and
     * renameWebFoot do the same for qpWebHead and qpWebFoot.
     */
    public void renameEvalCss( Connection c, SqlDialect d ) throws SQLException {

        PreparedStatement ps = prepare(c, d, "UPDATE resultparam SET keyrep=? WHERE keyrep=?");
        ps.setString(1, "qpBakWebEvalCss");
        ps.setString(2, "webEvalCss");

        ps.executeUpdate();
    }

    public void renameWebHead( Connection c, SqlDialect d ) throws SQLException {

        PreparedStatement ps = prepare(c, d, "UPDATE resultparam SET keyrep=? WHERE keyrep=?");
        ps.setString(1, "qpBakWebHead");
        ps.setString(2, "qpWebHead");

        ps.executeUpdate();
    }

    public void renameWebFoot( Connection c, SqlDialect d ) throws SQLException {

        PreparedStatement ps = prepare(c, d, "UPDATE resultparam SET keyrep=? WHERE keyrep=?");
        ps.setString(1, "qpBakWebFoot");
        ps.setString(2, "qpWebFoot");

        ps.executeUpdate();
    }

    /**
     * For each layout name, copies the evalproperties values of custom.html.<name> into
     * resultparam and then deletes every old row for that key. For example, custom.html.ErrorPage
     * for evaluation 12 becomes the row (qpBakWebCustomLayoutErrorPage, "de", 0, value, 12).
     */
    public void moveCustomLayouts( Connection c, SqlDialect d ) throws SQLException {

        for (String sCurLayout : customLayoutNames) {

            String oldKey = "custom.html." + sCurLayout;

            ResultSet rsOldKeys = executeQuery3(c, d, "SELECT evalid, value FROM evalproperties WHERE keyrep='"
                    + oldKey + "'");
            PreparedStatement psNew = prepare(c, d, "INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES " +
                    "(?,?,?,?,?)");
            while (rsOldKeys.next()) {
                int evalId = rsOldKeys.getInt(1);
                String value = rsOldKeys.getString(2);

                // Null or empty values get no copy, but the DELETE below still removes their rows.
                if (Stuff.isNullOrEmpty(value)) continue;

                String newKey = "qpBakWebCustomLayout" + sCurLayout;
                // Each copy is written with lang "de" and idx 0.
                int idx = 0;

                psNew.setString(1, newKey);
                psNew.setString(2, "de");
                psNew.setInt(3, idx);
                psNew.setString(4, value);
                psNew.setInt(5, evalId);

                psNew.executeUpdate();
            }

            // Runs only after the loop has read all old rows, so the copies exist before the
            // originals are deleted.
            PreparedStatement ps = prepare(c, d, "DELETE FROM evalproperties WHERE keyrep='" + oldKey + "'");
            ps.executeUpdate();
        }
    }

    /**
     * Rebuilds keysByEvalId from the backup keys now stored in resultparam, then calls writeLog.
     * An evalid with several rows for one key, for example in two languages, gets that key listed
     * once per row.
     */
    private void collectKeyIds( Connection c, SqlDialect d ) throws SQLException {
        ResultSet rs = executeQuery3(c, d, "SELECT evalid FROM resultparam WHERE keyrep='qpBakWebEvalCss'");
        while (rs.next()) {
            Integer evalId = rs.getInt(1);
            if (!keysByEvalId.containsKey(evalId)) {
                List<String> keys = new ArrayList<>();
                keys.add("qpBakWebEvalCss");
                keysByEvalId.put(evalId, keys);
            } else {
                keysByEvalId.get(evalId).add("qpBakWebEvalCss");
            }
        }

        rs = executeQuery3(c, d, "SELECT evalid FROM resultparam WHERE keyrep='qpBakWebHead'");
        while (rs.next()) {
            Integer evalId = rs.getInt(1);
            if (!keysByEvalId.containsKey(evalId)) {
                List<String> keys = new ArrayList<>();
                keys.add("qpBakWebHead");
                keysByEvalId.put(evalId, keys);
            } else {
                keysByEvalId.get(evalId).add("qpBakWebHead");
            }
        }

        rs = executeQuery3(c, d, "SELECT evalid FROM resultparam WHERE keyrep='qpBakWebFoot'");
        while (rs.next()) {
            Integer evalId = rs.getInt(1);
            if (!keysByEvalId.containsKey(evalId)) {
                List<String> keys = new ArrayList<>();
                keys.add("qpBakWebFoot");
                keysByEvalId.put(evalId, keys);
            } else {
                keysByEvalId.get(evalId).add("qpBakWebFoot");
            }
        }

        for (String sCurLayout : customLayoutNames) {
            String sKey = "qpBakWebCustomLayout" + sCurLayout;
            rs = executeQuery3(c, d, "SELECT evalid FROM resultparam WHERE keyrep='" + sKey + "'");
            while (rs.next()) {
                Integer evalId = rs.getInt(1);
                if (!keysByEvalId.containsKey(evalId)) {
                    List<String> keys = new ArrayList<>();
                    keys.add(sKey);
                    keysByEvalId.put(evalId, keys);
                } else {
                    keysByEvalId.get(evalId).add(sKey);
                }
            }
        }

        writeLog(c, d);
    }

    /**
     * Builds the report in sbLog, tries to save it as a file and prints it to standard output.
     * With an empty map, only the header and a one-line note are produced and no file is created.
     */
    private void writeLog( Connection c, SqlDialect d ) throws SQLException {
        StringBuilder sbLog = new StringBuilder();

        System.out.println("################ Custom HTML/CSS log ################");
        sbLog.append("Backup log for custom HTML/CSS, created ").append(new Date()).append("\n\n");

        if (keysByEvalId.isEmpty()) {
            sbLog.append("No custom layout was used, no backup necessary.\n");
        } else {
            // These maps hold the project name by evalid, the evalids by fachid, and the area name
            // by fachid; the report loop below walks areaNameById.
            HashMap<Integer, String> projectNameById = new HashMap<>();
            HashMap<Integer, List<Integer>> projectIdsByAreaId = new HashMap<>();
            HashMap<Integer, String> areaNameById = new HashMap<>();

            for (Iterator<Integer> it = keysByEvalId.keySet().iterator(); it.hasNext();) {
                Integer curEvalId = it.next();
                String sName;
                if (!projectNameById.containsKey(curEvalId)) {
                    ResultSet rs = executeQuery3(c, d, "SELECT name FROM evaluation WHERE id=" + curEvalId);
                    if (rs.next()) {
                        sName = rs.getString(1);
                        projectNameById.put(curEvalId, sName);
                    }
                }

                // An evalid with no evaluation row joins no area and is therefore left out of the
                // report.
                ResultSet rs = executeQuery3(c, d, "SELECT fachid FROM evaluation WHERE id=" + curEvalId);
                if (rs.next()) {
                    int areaId = rs.getInt(1);

                    if (!projectIdsByAreaId.containsKey(areaId)) {
                        List<Integer> projIds = new ArrayList<>();
                        projIds.add(curEvalId);
                        projectIdsByAreaId.put(areaId, projIds);

                        // The area name is looked up only the first time that area is seen. If
                        // fach has no row for it, the area never enters areaNameById, and its
                        // projects are not listed.
                        rs = executeQuery3(c, d, "SELECT name FROM fach WHERE id=" + areaId);
                        if (rs.next()) {
                            areaNameById.put(areaId, rs.getString(1));
                        }
                    } else {
                        projectIdsByAreaId.get(areaId).add(curEvalId);
                    }
                }
            }

            // The file is created eagerly in the user.dir directory. If that directory is missing
            // or createNewFile returns false (for example, because the file already exists), a new
            // temp directory is used instead, and the file in it is not yet created. An
            // IOException from either step aborts the migration with IllegalStateException instead
            // of falling back.
            File f = new File(System.getProperty("user.dir"));
            File fTmp = new File(f, logFileName);

            try {
                if (!f.exists() || !fTmp.createNewFile()) {
                    // fall back to a temporary folder if the log file cannot be created in the working directory
                    final Path path = Files.createTempDirectory("backup");
                    fTmp = new File(path.toFile(), logFileName);
                }
            } catch (IOException e) {
                throw new IllegalStateException("could not create backup", e);
            }

            sbLog.append("Backup of custom HTML/CSS for following projects created:\n");
            for (Iterator<Integer> it = areaNameById.keySet().iterator(); it.hasNext();) {
                Integer areaId = it.next();
                sbLog.append("\nIn area (Teilbereich) \"").append(areaNameById.get(areaId)).append("\" with ID ")
                        .append(areaId).append(":\n");

                List<Integer> projIds = projectIdsByAreaId.get(areaId);

                for (Iterator<Integer> it2 = projIds.iterator(); it2.hasNext();) {
                    Integer projectId = it2.next();
                    sbLog.append(" ## Project \"").append(projectNameById.get(projectId)).append("\" with ID ")
                            .append(projectId).append(": \n");
                    List<String> keys = keysByEvalId.get(projectId);
                    for (String sKey : keys) {
                        sbLog.append("  ").append(sKey).append("\n");
                    }
                }
            }
            sbLog.append("\n");

            // In the temp-directory case the file does not exist yet, so canWrite is false and the
            // file is created here. If creation fails or the new file is still not writable, a
            // note asking for a manual copy is added to the report.
            if (!fTmp.canWrite()) {
                try {
                    if (!fTmp.createNewFile()) {
                        sbLog.append(
                                "Could not write log file, no writing permission, please copy and save log manually from this console.\n");
                    } else if (!fTmp.canWrite()) {
                        sbLog.append(
                                "Could not write log file, no writing permission, please copy and save log manually from this console.\n");
                    }
                } catch (IOException e) {
                    sbLog.append(
                            "Could not write log file, no writing permission, please copy and save log manually from this console.\n");
                }
            }

            // The file receives the report as built so far; the "Log file saved in" line is
            // appended afterwards, so it appears only on the console.
            if (fTmp.canWrite()) {
                BufferedWriter writer = null;
                try {
                    writer = new BufferedWriter(new FileWriter(fTmp.getPath()));
                    writer.write(sbLog.toString());

                    sbLog.append("Log file saved in: ").append(fTmp.getAbsolutePath()).append("\n\n");
                } catch (IOException e) {
                    sbLog.append(
                            "\nError while writing log file, please copy and save log manually from this console.\n");
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (IOException e) {
                        sbLog.append(
                                "\nError while writing log file, please copy and save log manually from this console.\n");
                    }
                }
            }
        }
        // Printed whether or not a file was written, including any notes about failed writes.
        System.out.print(sbLog.toString());
        System.out.println("################ End custom HTML/CSS log ################");
    }

}
