/*
 * Dialog that configures WriteExamsAction: a checkbox for creating an exam and a spinner for how
 * many exams to fill. doAction enables and ticks the checkbox only while there are no active
 * questions. getErrorMessage blocks the action in online mode until answers exist. The action
 * reads both controls straight from this dialog when it runs.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class CheatDialog extends ActionDialog {

    /**
     * 20 and 2000 are passed as the spinner's first two arguments; WriteExamsAction reads the
     * value through getInt.
     */
    SpinnerField amountField = GuiFactory.createNumberSpinner(20, 2000, null);
    JCheckBox createNewCheckBox = new JCheckBox("neu anlegen", false);

    public CheatDialog() {
        super("Cheat");
    }

    @Override
    public String getActionText() {
        return "Klaus Cheats";
    }

    @Override
    public JComponent createContent() {
        Box box = SwingHelpers.createPaddedColumn();
        
        box.add(GuiFactory.createLabel("Klausur anlegen", UiConstants.BODY_BOLD_FONT));
        box.add(createNewCheckBox);
        // doAction sets both the selection and the enabled state again from the active questions.
        createNewCheckBox.setSelected(true);
        
        box.add(new JSeparator(SwingConstants.HORIZONTAL));
        
        box.add(GuiFactory.createLabel("Klausuren ausfüllen", UiConstants.BODY_BOLD_FONT));
        
        Box horizontalBox = Box.createHorizontalBox();
        horizontalBox.add(GuiFactory.createLabel2("Anzahl"));
        horizontalBox.add(amountField.getSpinner());
        box.add(horizontalBox);
        
        box.add(Box.createVerticalGlue());
        
        return box;
    }

    @Override
    public String getErrorMessage() {
        // Refuses to run only in online mode and only when AnswerDao reports that no answers exist
        // at all.
        if (KlausApplication.isOnlineMode() && 
                !AnswerDao.anyExist()) {
            return "Zum Ausfüllen von Prüfungen mit ungebundener Kopiervorlage muss " +
                "zuerst der Bogen erzeugt werden.";
        }
        return null;
    }

    @Override
    public ActionTask getAction() {
        return new WriteExamsAction(this);
    }

    @Override
    public String getName() {
        return "Klausurdaten füllen";
    }

    @Override
    public void doAction() {

        // With no active questions the box is enabled and ticked; with any active questions it is
        // disabled and cleared, so WriteExamsAction skips creating an exam.
        createNewCheckBox.setEnabled(
            KlausApplication.getActiveQuestions().isEmpty()
        );
        createNewCheckBox.setSelected(
            KlausApplication.getActiveQuestions().isEmpty()
        );
    
    }

}
