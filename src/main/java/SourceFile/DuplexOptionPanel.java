/*
 * Settings row that shows one duplex choice as a label and a combo box, and stores that choice as
 * two boolean parameters in the application database. load combines the two stored flags into one
 * DuplexAdjustment for the combo. save splits the selection back into the two flags. getValue and
 * getSelectedDuplex return the current selection, which may not be saved yet.
 */
package SourceFile;

import javax.swing.JPanel;

class DuplexOptionPanel extends Setting {

    private final DuplexComboBox duplexCombo;

    public DuplexOptionPanel() {
        this.duplexCombo = new DuplexComboBox();
    }

    @Override
    public void addTo(JPanel panel) {
        panel.add( GuiFactory.createLabel2( Messages.getString( "klo.duplex.la" ) ) );
        panel.add( duplexCombo );
    }

    @Override
    public void load() {
        boolean duplex = KlausApplicationParams.duplexParam.readBoolean((TextStore) Application.getDatabase());
        boolean a3Duplex = KlausApplicationParams.a3DuplexParam.readBoolean((TextStore) Application.getDatabase());
        DuplexAdjustment duplexMode;
        // The A3 flag only counts when duplex is on, so stored duplex=false with a3=true still
        // selects NO_DUPLEX.
        if (duplex) {
            if (a3Duplex) {
                duplexMode = DuplexAdjustment.A3_DUPLEX;
            } else {
                duplexMode = DuplexAdjustment.A4_DUPLEX;
            }
        } else {
            duplexMode = DuplexAdjustment.NO_DUPLEX;
        }
        duplexCombo.setSelectedItem(duplexMode);
    }

    @Override
    public void save() {
        // This reverses load: A3_DUPLEX writes true/true, A4_DUPLEX writes true/false and
        // NO_DUPLEX writes false/false.
        KlausApplicationParams.duplexParam.writeBoolean((TextStore) Application.getDatabase(),
                duplexCombo.getSelectedValue() != DuplexAdjustment.NO_DUPLEX);
        KlausApplicationParams.a3DuplexParam.writeBoolean((TextStore) Application.getDatabase(),
                duplexCombo.getSelectedValue() == DuplexAdjustment.A3_DUPLEX);
    }

    public DuplexAdjustment getSelectedDuplex() {
        return duplexCombo.getSelectedValue();
    }

    @Override
    public void setEnabledState( boolean enabled ) {
        duplexCombo.setEnabled( enabled );
    }

    @Override
    public Object getValue() {
        return getSelectedDuplex();
    }

}
