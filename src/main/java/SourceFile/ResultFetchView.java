/*
 * Fetches exam results from the online server and can reset the online exam. fetchResults() checks
 * the server settings, loads the raw result data for the exam id, and asks before it overwrites
 * existing results or fetches while the exam is still running. It then queues a ResultFetchTask
 * with the raw data, whose finished listener reports errors and a summary, refreshes the view and
 * records the fetch time. refresh() shows the last fetch time and enables both buttons only when
 * the exam is in the LINKED phase.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.KlausMain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.lang3.StringUtils;

public class ResultFetchView
        extends AbstractView {
    private static final Logger logger = Logger.getLogger(ResultFetchView.class.getName());
    private JLabel lastFetchLabel;
    private ActionButton fetchButton;
    private ActionButton deleteButton;

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("klausgetresults.title");
    }


    @Override
    protected JComponent createContent() {
        ScrollablePanel cp2 = new ScrollablePanel(new LC().wrapAfter(1));

        // The label and the timestamp share a row through split(2), and the fetch button ends that
        // row.
        cp2.add(new JLabel("Letzer Ergebnisabruf:"), new CC().split(2));
        this.lastFetchLabel = new JLabel();
        cp2.add(this.lastFetchLabel);
        this.fetchButton = GuiFactory.createButton("Ergebnisse abrufen",
                (ActionListener) this::fetchResults);
        cp2.add(this.fetchButton, new CC().wrap());

        // Reset runs a ResetExamDialog through ActionRunner.
        this.deleteButton = GuiFactory.createButton(
                Messages.getString("klausreset.rb.delete.online.exam"),
                event -> ActionRunner.execute(new ResetExamDialog()));
        cp2.add(this.deleteButton, new CC().wrap());

        return cp2;
    }

    private void fetchResults(ActionEvent event) {
        final Evaluation evaluation = KlausMain.getKlausEvaluation();

        // A non-null result is the error message; it is computed a second time for the dialog.
        if (OnlineServerSettingsPage.validateServerSettings() != null) {
            GuiFactory.showErrorDialog(OnlineServerSettingsPage.validateServerSettings());
            return;
        }
        try {
            // Math.abs turns the stored id into a non-negative value before it is sent as
            // "evalid", so −42 becomes 42.
            int evalId = Math.abs(ExamSettings.evalId.getValue((TextStore) evaluation));
            // The server is queried before any confirmation, so a server failure reaches the catch
            // block even if the user would have cancelled.
            String responseStr = JsonFields.getString("rawdata",
                    JsonFields.call(ExamType.LOAD_RESULTS, Map.of("evalid", evalId)));

            // Checked participants count as already having results; with 3 checked the prompt
            // reads "Es sind bereits für 3 Prüflinge Ergebnisse vorhanden."
            List<Course> selected = KlausApplication.getCheckedParticipants();
            if (selected.size() > 0) {
                String noun = selected.size() == 1 ? "Prüfling" : "Prüflinge";
                String ist = selected.size() == 1 ? "ist" : "sind";

                String headline = "Es " + ist + " bereits für " + selected.size() + " " + noun + " Ergebnisse vorhanden.\n"
                        + "Beim Abruf werden diese komplett ersetzt.\n"
                        + "Dabei gehen alle bereits vergebenen Punkte für Freitextfragen und etwaige manuelle Änderungen in der Ergebnistabelle verloren.\n"
                        + "Wie wollen Sie nun vorgehen?";

                String title = "Vorhandende Ergebnisse behandeln";
                String fetchNow = "Bestehende Daten komplett ersetzen";

                String[] actions = new String[]{fetchNow, "Nichts tun"};

                // "Nichts tun" is the preselected option, so pressing Enter at once aborts.
                int rc = JOptionPane.showOptionDialog(
                        Application.getMainFrame(),
                        headline,
                        title,
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        actions,
                        "Nichts tun"
                );
                // Index 0 is the replace option. Anything else, including closing the dialog (-1),
                // aborts the fetch.
                if (rc != 0) {
                    return;
                }
            }

            Date endDate = ExamSettings.getEndDate(evaluation);
            // Without an end date no early-fetch warning appears.
            if (endDate != null) {
                if (endDate.after(new Date())) {
                    int answer = JOptionPane.showOptionDialog(
                            Application.getMainFrame(),
                            "Die Prüfung läuft derzeit noch.\n\n"
                                    + "Wenn Sie möchten, dann können Sie durchaus auch jetzt schon den Zwischenstand der Antworten der Prüflinge abrufen.\n\n"
                                    + "Ein späterer Ergebnisabruf wird jedoch die Ergebnisse komplett ersetzen.\n"
                                    + "Dann werden eventuell bereits gegebene Punkte für Freitextfragen und manuelle Änderungen in der Ergebnistabelle verloren gehen.\n"
                                    + "Wie wollen Sie nun vorgehen?",
                            "Ergebnisse abrufen vor Ende der Prüfung",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            new String[]{"Daten trotzdem jetzt schon abrufen", "Nichts tun"},
                            "Nichts tun"
                    );
                    // Only an explicit "Nichts tun" aborts.
                    if (answer == 1) {
                        return;
                    }
                }
            }
            // The filtered list is captured here, and the finished listener reuses it to count
            // participants who have not taken part.
            List<Course> participants = KlausApplication.getFilteredParticipants();
            final ResultFetchTask task = new ResultFetchTask(participants);
            task.setRawData(responseStr);
            task.setFinishedListener(
                    () -> {
                        // Errors are logged and shown, but the result summary below still follows.
                        if (task.getErrorCount() > 0) {
                            String errorsAsString = StringUtils.join(task.getErrors(), "\n");
                            logger.log(Level.SEVERE, "errors while fetching result:\n" + errorsAsString);
                            SwingHelpers.showErrorDialog("Fehler beim Ergebnisabruf", errorsAsString);
                        }

                        Map results = task.getResults();
                        // An empty result map only shows a notice and skips refresh().
                        if (results.isEmpty()) {
                            SwingHelpers.showFrameDialog(
                                    "Ergebnisse abgerufen",
                                    "Es waren keine Ergebnisse verfügbar.", false, AppFrame.getFrame());
                        } else {
                            refresh();

                            int p = results.size();
                            // Filtered participants minus those checked after the fetch: 10
                            // filtered, 7 checked and 7 results give "Ergebnisse für 7 Prüflinge"
                            // plus "3 Prüflinge haben noch nicht teilgenommen"; with nobody
                            // missing and 7 results the text says "alle 7", while a single result
                            // never gets "alle".
                            int notVisited = participants.size() - KlausApplication.getCheckedParticipants().size();
                            SwingHelpers.showFrameDialog(
                                    "Ergebnisse abgerufen",
                                    "Es wurden Ergebnisse für "
                                            + ((notVisited == 0) && (p > 1) ? "alle " : "") + p + " Prüfling" + (p == 1 ? "" : "e") + " abgerufen."
                                            + (notVisited == 0 ? "" : "\n"
                                            + notVisited + " Prüfling" + (notVisited == 1 ? " hat" : "e haben") + " noch nicht teilgenommen."),
                                    false, AppFrame.getFrame()

                            );

                        }

                        // These two steps run after every finished fetch, also with errors or no
                        // results.
                        Application.runAfterPerspectiveClose(QuestionnaireStorageType.ONLINE_RESULTS_FETCHED);
                        ExamSettings.updateFetchedDate(evaluation);
                    }
            );
            ActionRunner.enqueueAction(task);
        } catch (JsonFieldException | DataException e) {
            logger.log(Level.SEVERE, "while fetching result", e);
            SwingHelpers.showErrorDialog("Fehler beim Ergebnisabruf", e.getLocalizedMessage());
        }
    }


    @Override
    public String getFinishError() {
        return Messages.getString("klausgetresults.title");
    }


    @Override
    public String getTitleKey() {
        return Messages.getString("klausgetresults.title");
    }


    @Override
    public String getIconName() {
        return "view_retrieve_results";
    }


    @Override
    public String getAction() {
        return null;
    }


    @Override
    public void reload() {
    }


    @Override
    public void refresh() {
        Evaluation evaluation = Application.getDatabase();
        Date lastFetchTime = ExamSettings.getFetchedDate(evaluation);
        if (lastFetchTime == null) {
            // Shown while no fetch time has been recorded.
            this.lastFetchLabel.setText("<noch nicht abgerufen>");
        } else {
            this.lastFetchLabel.setText(Stuff.formatTimestamp(lastFetchTime));
        }
        // Fetching and resetting are possible only while the exam is LINKED.
        if (KlausApplication.getExamState() == ExamPhase.LINKED) {
            this.fetchButton.setEnabled(true);
            this.deleteButton.setEnabled(true);
        } else {
            this.fetchButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
        }
    }
}
