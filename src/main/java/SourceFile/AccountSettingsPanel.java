/*
 * Mass-change operation for portal accounts. createComponent builds a panel with one combo box
 * listing the access types offered by the installed extensions. applyTo later reads the chosen
 * type for each target account and saves it. The combo box field is shared by these calls, so
 * createComponent must run before applyTo or reset. No note, selection error or layout constraints
 * are given, and every target list is accepted.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

/**
 * Mass change of the account settings of portal accounts: the access type ("Zugangsart") that the
 * account editor offers, set on every selected account and saved.
 */
class AccountSettingsPanel implements MassChangeOperation<PortalAccount> {

    private ScrollablePanel panel;
    private EmptyAwareComboBox<AccessType> accessTypeBox;

    @Override
    public JComponent createComponent(ValueChangeListener changeListener) {
        // The panel is built once, like the other mass changes.
        if (panel == null) {
            panel = new ScrollablePanel();
            accessTypeBox = new EmptyAwareComboBox<>(changeListener, null, null);
            // Items that are not access types, such as the empty entry, are shown by their string
            // form.
            accessTypeBox.setItemFormatter((Formatter) value ->
                    value instanceof AccessType ? ((AccessType) value).getLabel() : String.valueOf(value));
            accessTypeBox.setItemArray(Initializer.getExtensions().getAccessTypes(), false);
            panel.add(GuiFactory.createLabel2("Zugangsart"));
            panel.add(accessTypeBox);
        }
        return panel;
    }

    /**
     * Without a chosen access type the account keeps its own.
     */
    @Override
    public void applyTo(PortalAccount account) {
        AccessType accessType = accessTypeBox.getSelectedValue();
        if (accessType != null) {
            account.setAccountType(accessType);
            // Each account is saved right after its type is set, one save per target.
            account.save();
        }
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public String getProgressTitle() {
        // Title and message are the same text, built from the label, so both change together.
        return "Setze " + getLabelText();
    }

    @Override
    public String getProgressMessage() {
        return getProgressTitle();
    }

    @Override
    public String getLabelText() {
        return "Zugangsart";
    }

    @Override
    public void reset() {
        // Requires createComponent to have run.
        accessTypeBox.setSelectedItem(null);
    }

    @Override
    public String getSelectionError(List<PortalAccount> targets) {
        return null;
    }

    @Override
    public boolean isApplicable(List<PortalAccount> targets) {
        return true;
    }

    @Override
    public CC getLayoutConstraints() {
        return null;
    }
}
