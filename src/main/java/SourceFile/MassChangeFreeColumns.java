/*
 * Sets up to five free participant values in one pass. reset rebuilds the panel. Each slot from 1
 * to 5 whose label is set and differs from the database's no-value label gets a checkbox and a
 * field linked by FreeColumnListener, while other slots stay null. applyTo writes the field text
 * of each ticked slot. The arrays are filled in reset, so it must run before applyTo.
 */
package SourceFile;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class MassChangeFreeColumns implements MassChangeOperation<Participant> {

    private GenericTextField[] valueFields;
    private JCheckBox[] checkBoxes;
    private ScrollablePanel panel;

    public MassChangeFreeColumns() {
        panel = new ScrollablePanel(new LC().fillX().wrapAfter(1));
    }

    @Override
    public JComponent createComponent(ValueChangeListener changeListener) {
        return panel;
    }

    @Override
    public void applyTo(Participant p) {
        // Slot numbers 1 to 5 map to indexes 0 to 4, and the null check passes over unnamed slots.
        // Example: with only slots 2 and 4 named, only indexes 1 and 3 are read.
        for (int j = 1; j <= 5; j++) {
            if (checkBoxes[j - 1] != null && checkBoxes[j - 1].isSelected()) {
                // The text is written exactly as typed.
                p.setFreeValue(j, valueFields[j - 1].getText());
            }
        }
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public String getProgressTitle() {
        return "Setze werte...";
    }

    @Override
    public String getProgressMessage() {
        return null;
    }

    @Override
    public String getLabelText() {
        return null;
    }

    @Override
    public void reset() {
        // Rows from a previous reset are removed first, so the panel matches the current database.
        panel.removeAll();
        Evaluation db = Application.getDatabase();
        valueFields = new GenericTextField[5];
        checkBoxes = new JCheckBox[5];
        String hasNoValue = db.getNoValueLabel();
        boolean atLeastOne = false;
        for (int j = 1; j <= 5; j++) {
            String freeLabel = Participant.getFreeLabel(j, db);
            // The comparison is collated, so a label that collates equal to the no-value label
            // counts as unnamed.
            if (freeLabel != null && !Messages.equalsCollated(freeLabel, hasNoValue)) {
                JCheckBox checkBox = ComponentFactory.createCheckBox(freeLabel, false);
                // The box stays disabled until text is typed into its field.
                checkBox.setEnabled(false);
                GenericTextField field = ComponentFactory.createSizedField(20, 4000);
                FreeColumnListener listener = new FreeColumnListener(this, checkBox, field);
                checkBox.addActionListener(listener);
                field.getDocument().addDocumentListener(listener);
                checkBoxes[j - 1] = checkBox;
                valueFields[j - 1] = field;
                panel.add(checkBoxes[j - 1], new CC().minWidth("100").split(2));
                panel.add(valueFields[j - 1], new CC().growX());
                atLeastOne = true;
            }
        }
        if (!atLeastOne) {
            panel.add(new JLabel("Es sind keine frei benennbaren Spalten zum Bearbeiten vorhanden"));
        }
    }

    @Override
    public String getSelectionError(List<Participant> list) {
        return null;
    }

    @Override
    public boolean isApplicable(List<Participant> list) {
        return true;
    }

    @Override
    public CC getLayoutConstraints() {
        return null;
    }
}
