/*
 * A dialog that lets the user pick a text file and an encoding, then builds an import task that
 * reads e-mail addresses from that file. When the task finishes, a result dialog shows the
 * addresses found and the error lines. Confirming that dialog appends the imported addresses to
 * the owning address-list dialog. getErrorMessage and getAction both depend on a path having been
 * chosen.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.io.File;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class EmailImportDialog extends ActionDialog {

    private final FileChooserField fileSelector = new FileChooserField( FileMode.OPEN_FILE, null, "importaddressfile" );

    private final ValueComboBox2 formatChooser = new ValueComboBox2();

    final EmailListDialog owner;

    public EmailImportDialog(EmailListDialog owner) {
        super( "E-Mail-Adressen importieren" );

        this.owner = owner;
    }

    @Override
    public JComponent createContent() {

        // Two columns: right-aligned labels that do not grow, and left-aligned fields that take
        // the extra width; wrapAfter(2) starts a new row after each pair.
        final MigPanel migPanel = new MigPanel( new LC().wrapAfter(2).fill(), new AC().align("right").grow(0f).gap().align("left").grow(100f));

        migPanel.add( ComponentFactory.createLabel3 ( "Bitte eine Textdatei wählen, in der pro Zeile eine E-Mail-Adresse steht." ), new CC().spanX().growX());

        migPanel.add( ComponentFactory.createLabel("Quelldatei:", "Die Datei, in der die E-Mail-Adressen gespeichert sind." ));
        migPanel.add( fileSelector.getFieldComponent(), new CC().width(":275:275"));
        // skip leaves the label column empty, so the detail component sits under the file field.
        migPanel.add( fileSelector.getDetailComponent() , new CC().skip().grow() );

        migPanel.add( ComponentFactory.createLabel2( "Dateiformat:" ), new CC());
        migPanel.add( formatChooser, new CC().grow() );

        return migPanel;
    }

    @Override
    public String getActionText() {
        return "E-Mail-Adressen importieren";
    }

    @Override
    public String getErrorMessage() {
        // A null path means no file was chosen; returning null instead signals that there is no
        // error.
        String file = fileSelector.getSelectedPath();
        if (file == null) {
            return "Bitte eine gültige Datei wählen";
        }

        return null;
    }

    @Override
    public ActionTask getAction() {
        final String importFile = fileSelector.getSelectedPath();
        if (importFile == null) {
            return null;
        }

        final EmailAddressImportTask importTask = new EmailAddressImportTask( new File(importFile) );
        // The value picked under the file-format label is passed to the task as its encoding.
        importTask.setEncoding(formatChooser.getSelectedValue());

        // The callbacks are nested: the result dialog opens only after the import task finishes,
        // and the addresses reach the owner only after that dialog's callback runs, where
        // appendAddresses skips any already listed.
        importTask.setFinishedListener( () -> {
            EmailImportResultDialog resultDialog = new EmailImportResultDialog( importTask.getEmailList(), importTask.getErrorLines() );
            resultDialog.setCallback( () -> {
                List<String> emailAddresses = List.of( importTask.getEmailAddresses() );

                owner.appendAddresses( emailAddresses );
            } );

            ActionRunner.execute( resultDialog );
        } );

        return importTask;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void doAction() {
    }
}
