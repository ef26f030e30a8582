/*
 * Lets the user enter a best and a worst integer value that only feed the designer's preview
 * scale. The entries are kept in IndicatorPanel's static lastScaleMin and lastScaleMax, so they
 * outlive the dialog and prefill later dialogs; until the first save, the designer's own scaleMin
 * and scaleMax are shown. createContent builds the fields, so it has to run before onShow and
 * validateInput use them.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog zum Auswählen eines Referenzwertes
 */
class ReferenceValuesDialog extends ZensusDialog {

    private MigPanel panel;
    private NumberField bestValueField;
    private NumberField worstValueField;

    final IndicatorPanel designer;

    public ReferenceValuesDialog(IndicatorPanel designer) {
        super();
        this.designer = designer;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public String createTitle() {
        return "Besten/schlechtesten Wert wählen";
    }

    @Override
    public boolean validateInput() {
        // Validation never rejects input; the designer updates its reference range only after the
        // statics are written, so it sees the new values.
        saveValues();
        designer.updateReferenceRange();
        return true;
    }

    @Override
    public JComponent createContent() {
        // Later calls return the cached panel, so the same field instances are reused each time
        // the dialog is shown.
        if (panel != null) {
            return panel;
        }
        bestValueField = ComponentFactory.createIntegerField(5);
        worstValueField = ComponentFactory.createIntegerField(5);
        panel = new MigPanel(new LC().fill().wrapAfter(2), new AC().align("right").gap().align("left"));
        panel.add(ComponentFactory.createLabel2(
                "Die Werte, die Sie hier eingeben, dienen nur der Voransicht hier im Katalogdesigner. So können " +
                        "Sie besser einschätzen, welche Auswirkungen diese Referenzwerte in den Auswertungen haben.\n" +
                        "Auf die Auswertungen selbst wirken sich diese Angaben hier nicht aus."), new CC().spanX().alignX("left"));
        panel.add(ComponentFactory.createLabel2("Bester Wert"));
        panel.add(bestValueField);
        panel.add(ComponentFactory.createLabel2("Schlechtester Wert"));
        panel.add(worstValueField);
        return panel;
    }

    private void loadValues() {
        bestValueField.setInt(IndicatorPanel.lastScaleMin == null ? designer.scaleMin : IndicatorPanel.lastScaleMin);
        worstValueField.setInt(IndicatorPanel.lastScaleMax == null ? designer.scaleMax : IndicatorPanel.lastScaleMax);
    }

    private void saveValues() {
        // The best value is stored as the scale minimum and the worst value as the maximum.
        IndicatorPanel.lastScaleMin = bestValueField.getInt();
        IndicatorPanel.lastScaleMax = worstValueField.getInt();
    }

    @Override
    public void onShow() {
        loadValues();
    }
}
