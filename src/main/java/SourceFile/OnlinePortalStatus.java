/*
 * Status tile that describes where the current exam stands online. It reads the exam phase and the
 * start, end and fetch dates from the evaluation. It checks whether the shared exam list loaded by
 * ServerStatus contains this evaluation, and picks two lines of text from that. Nothing is fetched
 * here: the upload check relies on StatusPanel.onlineExams, which stays null until the server list
 * has arrived.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.configweb.OnlineExamMetadata;
import de.talvano.zensus.gui.KlausMain;

import java.util.Date;

import javax.swing.JComponent;

class OnlinePortalStatus extends ActivatableView {
    private InfoPanel infoPanel;

    public OnlinePortalStatus(LayoutMode mode) {
        infoPanel = new InfoPanel("Online", mode);
    }

    @Override
    public JComponent createComponent() {
        return infoPanel;
    }

    @Override
    protected void onUpdate() {
        String commitTxt = "", secondLine = "";
        Evaluation eval = KlausMain.getKlausEvaluation();
        ExamPhase mode = KlausApplication.getExamState();
        Date from = ExamSettings.getStartDate(eval);
        Date to = ExamSettings.getEndDate(eval);
        Date now = new Date();

        if (mode == ExamPhase.NEW) {
            commitTxt = "nicht veröffentlicht";
        } else if (mode == ExamPhase.EDITING) {
            commitTxt = "!! Änderungsmodus !!";
        } else {
            boolean uploaded = false;
            // A null list, before the first server answer, counts as not uploaded.
            if (StatusPanel.onlineExams != null) {
                // Ids are compared as absolute values, so a negative id still matches the positive
                // id of its server entry.
                int evalId = Math.abs(ExamSettings.evalId.getEvalIdFor(eval));
                for (OnlineExamMetadata averageExam : StatusPanel.onlineExams) {
                    if (averageExam.getEvalId() == evalId) {
                        uploaded = true;
                        break;
                    }
                }
            }
            // The exam counts as proctored only when the Proctorio state is TRUE and at least one
            // setting is selected for this evaluation.
            boolean proctored = ProctorioSettings.getProctorioState() == Boolean.TRUE && ProctorioSettings.countSelected(eval) > 0;
            // Phases are tested in time order. A null start skips to the end test, and when both
            // dates are null the exam counts as finished.
            if (from != null && now.before(from)) {
                if (!uploaded) {
                    commitTxt = "Prüfung ist nicht";
                    secondLine = "mehr auf dem Server!";
                } else {
                    commitTxt = proctored ? "Start (überwacht):" : "Prüfungsstart:";
                    secondLine = Stuff.formatDateTime(from);
                }
            } else if (to != null && now.before(to)) {
                if (!uploaded) {
                    commitTxt = "Prüfung ist nicht";
                    secondLine = "mehr auf dem Server!";
                } else {
                    commitTxt = proctored ? "Läuft (überwacht) bis:" : "Läuft, Prüfungsende:";
                    secondLine = Stuff.formatDateTime(to);
                }
            } else {
                Date fetched = ExamSettings.getFetchedDate(eval);
                if (fetched == null) {
                    commitTxt = proctored ? "Überwacht, beendet" : "Prüfung beendet";
                    if (!uploaded) secondLine = "!! Nicht auf Server !!";
                    else secondLine = "Nicht abgerufen";
                } else {
                    commitTxt = proctored ? "Überwacht, abgerufen:" : "Beendet, abgerufen:";
                    secondLine = Stuff.formatDateTime(fetched);
                }
            }
        }
        infoPanel.setLabels(commitTxt, secondLine, null);
    }
}
