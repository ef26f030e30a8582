/*
 * Shows one button that opens a PDF dialog for building access-data documents for the current
 * database's participants. getAction builds the label from the account type and from whether
 * Participant.getAll returns anything. That label becomes the dialog title and the button tooltip.
 * refresh enables the button only while participants exist, so createContent must have run before
 * refresh.
 */
package SourceFile;

import javax.swing.JButton;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public class AccessSheetPage extends AbstractView {
    ResultDocumentPdfDialog pdfDialog;
    JButton sheetButton;

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("questorpro.accessview.ti");
    }

    @Override
    protected JComponent createContent() {
        ScrollablePanel scrollablePanel = new ScrollablePanel();

        // getAction is read only here, so the dialog title and tooltip keep the wording from
        // creation time. Example: a PSEUDONYMOUS database with participants gives "Dokumente mit
        // den individuellen Zugangsdaten für alle Pseudonyme erstellen". Later calls to refresh
        // change only the enabled state.
        pdfDialog = new ResultDocumentPdfDialog(getAction(), false);
        sheetButton = ComponentFactory.createActionButton(pdfDialog, "tb_create_qr_code_sheet");
        sheetButton.setToolTipText(getAction());
        scrollablePanel.add(sheetButton, new CC().wrap());

        return scrollablePanel;
    }

    @Override
    public String getFinishError() {
        return isShowErrorDialog();
    }

    @Override
    public String getTitleKey() {
        return isShowErrorDialog();
    }

    @Override
    public String getIconName() {
        return "login";
    }

    @Override
    public String getAction() {
        String tn = Application.getCurrentDatabase().getAccountType() == ParticipantType.PSEUDONYMOUS ? "Pseudonyme" : "Befragtengruppen";
        if (hasParticipants())
            return "Dokumente mit den individuellen Zugangsdaten für alle " + tn + " erstellen";
        return "Es sind noch keine " + tn + " vorhanden";
    }

    @Override
    public void refresh() {
        sheetButton.setEnabled(hasParticipants());
    }

    @Override
    public void reload() {
    }

    private boolean hasParticipants() {
        return !Participant.getAll(Application.getCurrentDatabase()).isEmpty();
    }
}
