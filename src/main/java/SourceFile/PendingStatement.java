/*
 * Placeholder statement shown while findings are not yet computed. It has priority -1, no
 * component and no show action. Its button, labelled to start the computation, gets a
 * ComputeListener.
 */
package SourceFile;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/** Verweis darauf, dass die Auffälligkeiten noch nicht berechnet wurden. */
public class PendingStatement extends Statement2 {

    public PendingStatement() {
    super("Aufgrund der Menge an Fragen wurde darauf verzichtet, "
        + "Auffälligkeiten zu berechnen. Die Berechnung kann auf Wunsch manuell"
        + " ausgelöst werden.");
    }

    @Override
    public void showQuestion(MainWindow2 handler) {
    }

    @Override
    public JComponent createComponent(Questionnaire2 survey) {
    return null;
    }

    @Override
    public String getTitle() {
    return "Auffälligkeiten wurden noch nicht berechnet";
    }

    /**
     * Replaces the default show-question listener with one that reacts to the compute button.
     */
    @Override
    public ActionListener createListener(MainWindow2 handler) {
    return new ComputeListener(this, handler);
    }

    @Override
    public String getActionLabel() {
    return "Auffälligkeiten berechnen";
    }
}
