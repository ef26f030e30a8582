/*
 * Handles backup copies of the complex online layout held in the resultparam table, each stored
 * under its original key with backupxxx in front. hasBackup finds whether an evaluation has backup
 * rows, and offerRestore then opens the LayoutBackupAction dialog. exportBackup writes an info
 * file plus one .bak file per stored key and language into a temporary folder, then zips them.
 * deleteBackups removes the rows.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;

public class LayoutBackup {

    @NonNls
    private static String headKey = "qpWebHead";
    @NonNls
    private static String evalCssKey = "webEvalCss";
    @NonNls
    private static String errorPageKey = "qpWebCustomLayoutErrorPage";
    @NonNls
    private static String questorConfirmKey = "qpWebCustomLayoutQuestorConfirm";
    @NonNls
    private static String questorLoginKey = "qpWebCustomLayoutQuestorLogin";
    /**
     * Only these five keys are exported; their backup rows are looked up through backupKeyFor.
     */
    @NonNls
    public static List<String> backupKeys = List.of(headKey, evalCssKey, errorPageKey, questorConfirmKey, questorLoginKey);

    @NonNls
    public static String backupKeyFor(String originalKey) {
        return "backupxxx" + originalKey;
    }

    private static boolean hasBackup(Evaluation evaluation) {
        try (AbstractQuery dbStatement = Initializer.getDbmsConfig()
                .prepare("SELECT keyrep FROM resultparam WHERE keyrep like 'backup%' AND evalid=?")) {
            dbStatement.setIntParam(1, evaluation.getId());
            var result = dbStatement.executeQuery();
            return result.next();
        }
    }

    static boolean deleteBackups(Evaluation evaluation) {
        try (AbstractQuery dbStatement = Initializer.getDbmsConfig()
                .prepare("DELETE FROM resultparam WHERE keyrep like 'backup%' AND evalid=?")) {
            dbStatement.setIntParam(1, evaluation.getId());
            // True when at least one row was removed, false when the evaluation had none.
            var deleted = dbStatement.executeUpdate() > 0;
            return deleted;
        }
    }

    static void exportBackup(File target, Evaluation evaluation) throws ImportException, IOException, DataException {
        List<File> files = new ArrayList<>();
        final File tempDir = TempFiles.createTempDir("customHtml");
        final File infoFile = new File(tempDir, "eval.info");
        Stuff.writeFile(buildInfoText(evaluation), infoFile);
        files.add(infoFile);
        // One prepared statement is reused for all five keys, with both parameters set again on
        // each pass.
        try (AbstractQuery dbStatement = Initializer.getDbmsConfig()
                .prepare("SELECT keyrep, lang, value FROM resultparam WHERE keyrep=? AND evalid=?")) {
            for (String backupKey : backupKeys) {
                dbStatement.setString(1, backupKeyFor(backupKey));
                dbStatement.setIntParam(2, evaluation.getId());
                ResultSetWrapper resultSet = dbStatement.executeQuery();
                while (resultSet.next()) {
                    // Strips the prefix and appends the language. For example, key
                    // backupxxxqpWebHead with lang de becomes the file qpWebHead_de.bak.
                    String resultKey = resultSet.getString("keyrep").replaceFirst("backupxxx", "")
                            + "_" + resultSet.getString("lang");
                    final File resultFile = new File(tempDir, resultKey + ".bak");
                    Stuff.writeFile(resultSet.getString("value"), resultFile);
                    files.add(resultFile);
                }
            }
        }
        // The info file is always in the zip, even when no backup rows were found.
        ZipUtil.zipFiles(target, files.toArray(new File[0]), null);
        tempDir.delete();
    }

    private static String buildInfoText(Evaluation evaluation) {
        // Four lines giving project name, id, subarea name and the comma-joined languages, for
        // example Sprachen: de,en.
        return StreamEx.of(
                "Projekt: " + evaluation.getName(),
                "ID: " + evaluation.getId(),
                "Teilbereich: " + evaluation.getFach().getName6(),
                "Sprachen: " + StreamEx.of(evaluation.getLanguages()).joining(",")
        ).joining("\n");
    }

    public static void offerRestore(Evaluation evaluation) {
        if (!Initializer.isQuestorPro()) {
            return;
        }
        final Object hasOpenedAlready = Main.getGlobalValue("q3layout.backup.found");
        // Because && short-circuits, the database is queried only when the global value
        // q3layout.backup.found is absent.
        if (hasOpenedAlready == null && hasBackup(evaluation)) {
            ActionRunner.showDialogWithValue(new LayoutBackupAction(), evaluation);
        }
    }
}
