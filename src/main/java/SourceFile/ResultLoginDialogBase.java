/*
 * Base for dialogs that create a portal account from a UserEditPanel. create first fails with the
 * model's error message if there is one, then creates the account from the model's data, lets the
 * model react and returns the display name or login. The extra panel is a two-column form, with
 * right-aligned labels and left-aligned fields, that subclasses fill through addFields.
 */
package SourceFile;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

public abstract class ResultLoginDialogBase extends BaseCreateDialog<PortalAccount, UserEditPanel> {
    protected ResultLoginDialogBase(UserEditPanel editPanel) {
        super(Messages.getString("resultdocument.new.resultlogin"), editPanel);
        // Only this constructor forwards the panel's action events to onChanged; the titled
        // constructor registers no listener.
        editPanel.addActionListener(event -> {
            onChanged();
        });
    }

    public ResultLoginDialogBase(String title, UserEditPanel editPanel) {
        super(title, editPanel);
    }

    void onChanged() {

    }

    @Override
    protected final String create(ProgressReporter2 pl) {
        String errorMessage = getErrorMessage();
        if (errorMessage != null) {
            throw new ImportException(errorMessage);
        }
        PortalAccount resultDocument = createResultDocument();

        // A null id means the account was not stored.
        if (resultDocument.getIdObject() == null) {
            throw new ImportException(String.format("Konnte %s nicht anlegen.", Messages.getString("resultdocument.resultlogin.name.singular")));
        }
        return resultDocument.getDisplayNameOrLogin();
    }

    PortalAccount createResultDocument() {
        PortalAccount document = PortalAccount.create(model.createAccountData());
        model.onSaved(document);
        return document;
    }

    @Override
    protected final JComponent createExtraPanel() {

        MigPanel panel = new MigPanel(
                new LC().wrapAfter(2).hideMode(3),
                new AC()
                        .align("right")
                        .gap().align("left"));

        addFields(panel);
        return panel;
    }

    /**
     * hook for subclasses to add more fields to this panel
     *
     * @param panel target panel
     */
    void addFields(MigPanel panel) {

    }

}
