/*
 * Result dialog for an e-mail address import. It shows the addresses that were read successfully
 * and the rejected lines in two scrollable, read-only text areas, one entry per line. The two
 * vectors are held as passed in and are only read when createContent builds the view.
 * validateInput accepts unconditionally, and setCallback registers the submit listener.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * dialog to show after importing email addresses
 */
public class EmailImportResultDialog extends ZensusDialog {

    /**
     * Held as given by the caller and rendered when createContent runs.
     */
    private Vector<String> successAddresses;
    private Vector<String> errorLines;

    public EmailImportResultDialog(Vector<String> successVector, Vector<String> errorVector) {
        super("Import von E-Mail-Adressen");
        successAddresses = successVector;
        errorLines = errorVector;
    }

    /**
     * Sets what runs once the dialog was confirmed.
     */
    public void setCallback(SubmitListener3 callback) {
        setSubmitListener(callback);
    }

    @Override
    public boolean validateInput() {
        return true;
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public JComponent createContent() {
        JScrollPane successPane = createListPane(successAddresses);
        JScrollPane errorPane = createListPane(errorLines);

        Box box = Box.createVerticalBox();
        box.add(new JLabel("Erfolgreich gelesene Adressen:"));
        box.add(successPane);
        box.add(new JLabel("Fehlerhafte Zeilen:"));
        box.add(errorPane);

        return box;
    }

    /**
     * Appends a newline after each entry, so the lines a and b give "a\nb\n" and an empty vector
     * gives an empty area. The text area is sized to 10 rows and 60 columns, and scroll bars
     * appear only as needed.
     */
    private JScrollPane createListPane(Vector<String> lines) {
        JTextArea textArea = new JTextArea(10, 60);
        JScrollPane resultPane = GuiFactory.createScrollPane((Component) textArea);
        resultPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        resultPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Not editable, so the listing is display-only.
        textArea.setEditable(false);
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append(line);
            builder.append("\n");
        }
        textArea.setText(builder.toString());
        return resultPane;
    }

    @Override
    public void onShow() {
    }

    @Override
    public String createTitle() {
        return "Import von E-Mail-Adressen";
    }

}
