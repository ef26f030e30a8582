/*
 * Developer dialog that asks for a course count. Its action returns a new task that passes the
 * spinner's count to the course generator. It does no input validation.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.Box;
import javax.swing.JComponent;

public class ZensusCheatDialog extends ActionDialog {
    /**
     * Read by RateFillTask when it executes, not when the task is created, so the spinner value at
     * run time is the one used.
     */
    SpinnerField countField = GuiFactory.createNumberSpinner(20, 200, null);


    public ZensusCheatDialog() {
        super("Cheat");
    }

    @Override
    public String getActionText() {
        return "Zensus Cheats";
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        return new RateFillTask(this);
    }

    @Override
    public String getName() {
        return "Zensus Cheats";
    }

    @Override
    public void doAction() {

    }

    @Override
    public JComponent createContent() {
        Box box = SwingHelpers.createPaddedColumn();
        box.add(GuiFactory.createLabel("Kurse anlegen", UiConstants.BODY_BOLD_FONT));

        Box hbox = Box.createHorizontalBox();

        hbox.add(GuiFactory.createLabel2("Anzahl"));
        hbox.add(countField.getSpinner());

        box.add(hbox);
        // Glue under the row takes the spare height, so the content stays at the top.
        box.add(Box.createVerticalGlue());
        return box;
    }
}
