/*
 * Lays out a two-column form: wrapAfter(2) makes each label and its field one row, and every
 * addRow overload ends in the three-argument version with Object constraints.
 */
package SourceFile;

import java.util.Objects;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Stellt Methoden bereit, um ein Label und eine Komponente einem Panel hinzuzufügen.
 * Das Label ist hinsichtlich der Breite an die übrigen Labels gebunden (sizeGroupX "labels").
 */
public class LabelFieldPanel extends ScrollablePanel {
    /**
     * The same two CC instances are reused for every row.
     */
    private final CC labelConstraints;
    private final CC fieldConstraints;

    public LabelFieldPanel() {
        super(new LC().wrapAfter(2).maxWidth("800"));

        labelConstraints = new CC().sizeGroupX("labels");
        fieldConstraints = new CC().pushX().grow();
    }

    protected void addRow(String label, JComponent component, Object componentConstraints) {
        add(GuiFactory.createLabel2(label), labelConstraints);
        // Null constraints fall back to the shared field constraints, which push and grow the
        // field horizontally.
        add(component, Objects.requireNonNullElse(componentConstraints, fieldConstraints));
    }

    public void addRow(String label, JComponent component) {
        // The cast selects the Object overload; a bare null would be ambiguous with the
        // HeaderFormatter overload.
        addRow(label, component, (Object) null);
    }

    protected void addRow(String label, JComponent component, HeaderFormatter formatter) {
        // split(2) lets the usage button share the field's cell, so the row still takes only two
        // cells.
        addRow(label, component, formatter, new CC().split(2));
    }

    protected void addRow(String label, JComponent component, HeaderFormatter formatter, Object componentConstraints) {
        addRow(label, component, componentConstraints);
        // Constraints that do not split the field's cell give the button a cell of its own, which
        // shifts the two-column wrapping.
        add(GuiFactory.createUsageButton(label, formatter));
    }

}
