/*
 * Dialog for filling the database with generated data: five radio buttons pick one of five ways to
 * call AutoFillTask, each with its own spinners. Confirming builds that task from the selected
 * group's values and queues it with ActionRunner. The buttons are joined into one ButtonGroup only
 * in createContent, which must therefore run before validateInput. The randomness option is shown
 * only when SwingHelpers reports that dialogs are suppressed; otherwise it is forced off. The
 * second-to-last boolean passed to every task is always false.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;

public class FillDatabaseDialog extends ZensusDialog {

    /**
     * Holds the five scope buttons once createContent has added them; the initially selected
     * whole-evaluation button keeps the group from starting without a selection.
     */
    private ButtonGroup scopeGroup = new ButtonGroup();
    private JRadioButton wholeEvaluationButton = new JRadioButton("Ganze Evaluationen (inkl. Vls u. Bew.)", true);
    private JRadioButton questionnaireButton = new JRadioButton("Fragenkataloge", false);
    private JRadioButton fillEvaluationButton = new JRadioButton("Evaluation füllen", false);
    private JRadioButton fillThisEvaluationButton = new JRadioButton("Diese Evaluation füllen", false);
    private JRadioButton inventoryButton = new JRadioButton("Inventar hinzufügen", false);

    /**
     * Placed on the panel only when dialogs are suppressed; see createContent.
     */
    private ListenedCheckBox randomCheckBox = GuiFactory.createOptionBox("absolut zufällig");

    /**
     * Each scope has its own spinners, so values entered for one scope are kept when another scope
     * is selected.
     */
    private SpinnerField thisEvalStudentsSpinner = GuiFactory.createNumberSpinner(100, 100000, null);
    private SpinnerField thisEvalCoursesSpinner = GuiFactory.createNumberSpinner(1, 10000, null);
    private SpinnerField evalStudentsSpinner = GuiFactory.createNumberSpinner(100, 100000, null);
    private SpinnerField evalYearsSpinner = GuiFactory.createNumberSpinner(1, 5, null);
    private SpinnerField wholeStudentsSpinner = GuiFactory.createNumberSpinner(100, 100000, null);
    private SpinnerField wholeYearsSpinner = GuiFactory.createNumberSpinner(1, 5, null);
    private SpinnerField catalogsSpinner = GuiFactory.createNumberSpinner(2, 10, null);
    private SpinnerField groupsSpinner = GuiFactory.createNumberSpinner(2, 10, null);
    private SpinnerField questionsPerGroupSpinner = GuiFactory.createNumberSpinner(8, 20, null);

    /**
     * Raw combo, filled from InventoryRegistry when the content is built.
     */
    private JComboBox inventoryCombo = new JComboBox();

    
    public FillDatabaseDialog(Frame owner) {
        super("Füllen der Datenbank", owner);
    }


    @Override
    public String createTitle() {
        return "Füllen der Datenbank";
    }


    @Override
    public boolean validateInput() {
        AutoFillTask task;
        // The selected button model is compared by identity with each button's model to decide
        // which AutoFillTask constructor to call.
        if (this.scopeGroup.getSelection() == this.wholeEvaluationButton.getModel()) {
            task = new AutoFillTask(this.wholeStudentsSpinner.getInt(), this.wholeYearsSpinner.getInt(), false, this.randomCheckBox.isSelected());
        } else if (this.scopeGroup.getSelection() == this.questionnaireButton.getModel()) {
            task = new AutoFillTask(this.catalogsSpinner.getInt(), this.groupsSpinner.getInt(), this.questionsPerGroupSpinner.getInt(), false,
                    this.randomCheckBox.isSelected());
        } else if (this.scopeGroup.getSelection() == this.fillEvaluationButton.getModel()) {
            task = new AutoFillTask(Application.getProject(), this.evalStudentsSpinner.getInt(), this.evalYearsSpinner.getInt(), false, this.randomCheckBox.isSelected());
        } else if (this.scopeGroup.getSelection() == this.fillThisEvaluationButton.getModel()) {
            // Takes courses before students, the reverse of the order shown in the dialog, and
            // passes the current database where the previous branch passes the project.
            task = new AutoFillTask(Application.getDatabase(), this.thisEvalCoursesSpinner.getInt(), this.thisEvalStudentsSpinner.getInt(), false, this.randomCheckBox.isSelected());
        } else if (this.scopeGroup.getSelection() == this.inventoryButton.getModel()) {
            // An empty inventory list leaves the combo without a selection, in which case null is
            // passed.
            task = new AutoFillTask((Inventory) this.inventoryCombo.getSelectedItem(), false, this.randomCheckBox.isSelected());
        } else {
            // Reached only if no button is selected, which the initial selection prevents once the
            // group is set up.
            throw new IllegalArgumentException("Programming error.");
        }
        ActionRunner.enqueueAction(task);
        return true;
    }


    @Override
    public JComponent createContent() {
        this.scopeGroup.add(this.wholeEvaluationButton);
        this.scopeGroup.add(this.questionnaireButton);
        this.scopeGroup.add(this.fillEvaluationButton);
        this.scopeGroup.add(this.fillThisEvaluationButton);
        this.scopeGroup.add(this.inventoryButton);
        addInventoryItems();
        MigPanel panel = new MigPanel();
        // The checkbox sits in the second column via skip(1), above a full-width separator.
        if (SwingHelpers.getSuppressDialogs()) {
            panel.add(this.randomCheckBox, new CC().skip(1));
            panel.add(new JSeparator(SwingConstants.HORIZONTAL), new CC().spanX().growX().wrap());
        } else {
            // Forced off so that a hidden checkbox cannot send true to the task.
            this.randomCheckBox.setSelected(false);
        }
        panel.add(this.wholeEvaluationButton, new CC().spanX().wrap());
        // The panel uses two columns: each label fills the first, its spinner fills the second,
        // and wrap ends the row.
        panel.add(GuiFactory.createLabel2("Anzahl Studis"));
        panel.add(this.wholeStudentsSpinner.getSpinner(), new CC().growX().wrap());
        panel.add(GuiFactory.createLabel2("Anzahl Jahre"));
        panel.add(this.wholeYearsSpinner.getSpinner(), new CC().growX().wrap());
        panel.add(new JSeparator(SwingConstants.HORIZONTAL), new CC().spanX().growX().wrap());
        panel.add(this.fillEvaluationButton, new CC().spanX().wrap());
        panel.add(GuiFactory.createLabel2("Anzahl Studis"));
        panel.add(this.evalStudentsSpinner.getSpinner(), new CC().growX().wrap());
        panel.add(GuiFactory.createLabel2("Anzahl Jahre"));
        panel.add(this.evalYearsSpinner.getSpinner(), new CC().growX().wrap());
        panel.add(new JSeparator(SwingConstants.HORIZONTAL), new CC().spanX().growX().wrap());
        panel.add(this.fillThisEvaluationButton, new CC().spanX().wrap());
        panel.add(GuiFactory.createLabel2("Anzahl Studis"));
        panel.add(this.thisEvalStudentsSpinner.getSpinner(), new CC().growX().wrap());
        panel.add(GuiFactory.createLabel2("Anzahl Veranstaltungen"));
        panel.add(this.thisEvalCoursesSpinner.getSpinner(), new CC().growX().wrap());
        panel.add(new JSeparator(SwingConstants.HORIZONTAL), new CC().spanX().growX().wrap());
        panel.add(this.questionnaireButton, new CC().spanX().wrap());
        panel.add(GuiFactory.createLabel2("Anzahl Kataloge"));
        panel.add(this.catalogsSpinner.getSpinner(), new CC().growX().wrap());
        panel.add(GuiFactory.createLabel2("Anzahl Fragengruppen"));
        panel.add(this.groupsSpinner.getSpinner(), new CC().growX().wrap());
        panel.add(GuiFactory.createLabel2("Anzahl Fragen pro Gruppe"));
        panel.add(this.questionsPerGroupSpinner.getSpinner(), new CC().growX().wrap());
        panel.add(new JSeparator(SwingConstants.HORIZONTAL), new CC().spanX().growX().wrap());
        panel.add(this.inventoryButton, new CC().spanX().wrap());
        panel.add(GuiFactory.createLabel2("Inventar"));
        panel.add(this.inventoryCombo);
        return panel;
    }


    private void addInventoryItems() {
        for (Inventory inventory : InventoryRegistry.getInventories()) {
            inventoryCombo.addItem(inventory);
        }
    }


    /**
     * Nothing is reset on show, so field values persist between openings.
     */
    @Override
    public void onShow() {
        // leer
    }
}
