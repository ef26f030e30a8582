/*
 * Reads the runningserverjobs table. If there is a row, it passes that job, its last message, its
 * cancel flag and the canceling user to the panel's showJob; if the table is empty, it passes null
 * and empty values instead. Try-with-resources closes the query after use.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Level;

class RunningJobQuery extends ActionTask {
    final RunningJobPanel panel;

    RunningJobQuery(RunningJobPanel panel2) {
        super();
        panel = panel2;
    }

    @Override
    public void execute() {
        RunningJobPanel.LOG.log(Level.FINE, "Prüfe auf laufende Aufgabe");
        var sql = "SELECT * FROM runningserverjobs";

        try (AbstractQuery select = Initializer.getDbmsConfig().createQuery(sql)) {

            var result = select.executeQuery();
            // Only the first row is read; any further rows are ignored.
            if (result.next()) {
                var job = ServerJob.loadFromDB2(result.getInt("jobid"));
                panel.showJob(job, result.getString("lastmessage"), result.getBoolean("canceled"), result.getString("canceledby"));

            } else {
                panel.showJob(null, "", false, null);
            }

        }

    }

    @Override
    public String getName() {
        return "Prüfe auf laufende Aufgabe...";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
