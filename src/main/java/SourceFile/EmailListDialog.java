/*
 * An abstract dialog for editing a list of e-mail addresses in a text area, with import and
 * clear-all buttons unless it is read-only. Addresses are parsed from the text on every call by
 * splitting it at newlines, commas, semicolons and spaces. The dialog's action runs a check task
 * over the parsed addresses using checks supplied by the subclass. When that task finishes, the
 * text is replaced with only the valid addresses. refreshState keeps the count label and the
 * separate send button in step after each clear or append.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import one.util.streamex.StreamEx;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EmailListDialog extends ActionDialog {

    private final TextArea addressArea = ComponentFactory.createTextArea(10, 60, null);
    /**
     * Created with this dialog as its owner so that imported addresses are appended here.
     */
    private final EmailImportDialog importAction = new EmailImportDialog(this);
    private final JLabel countLabel;
    private IconButton sendButton;

    protected abstract boolean isReadOnly();

    protected EmailListDialog() {
        super("Liste der E-Mail-Adressen");
        countLabel = ComponentFactory.createLabel2("keine");
    }

    /**
     * Created lazily; clicking it runs this dialog through the action runner. refreshState only
     * touches the button once it exists.
     */
    public IconButton getActionButton() {
        if (sendButton == null) {
            sendButton = ComponentFactory.createButton(getActionText2());
            sendButton.addActionListener(e -> ActionRunner.execute(this));
        }

        return sendButton;
    }

    @Override
    public String getActionText() {
        return "Liste der E-Mail-Adressen";
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public JComponent createContent() {

        JPanel rootPanel = new JPanel(new BorderLayout());

        JScrollPane scrollPane = ComponentFactory.createScrollPane((Component) addressArea);

        addressArea.setEditable(!isReadOnly());

        rootPanel.add(ComponentFactory.createLabel2("Pro Zeile eine Person:"), BorderLayout.NORTH);
        rootPanel.add(createButtonPanel2(), BorderLayout.NORTH);
        rootPanel.add(scrollPane, BorderLayout.CENTER);

        return rootPanel;
    }

    @NotNull
    protected JPanel createButtonPanel2() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // Read-only dialogs get an empty panel with no import or clear buttons.
        if ( isReadOnly() ) {
            return panel;
        }

        panel.add( createImportButton() );
        panel.add( createClearAllButton() );

        return panel;
    }

    @NotNull
    protected IconButton createClearAllButton() {
        IconButton clearButton = ComponentFactory.createButton("Alle löschen");
        clearButton.addActionListener(e -> {
            clearAll();
            refreshState();
        });
        return clearButton;
    }

    @NotNull
    protected JButton createImportButton() {
        return ComponentFactory.createActionButton(importAction);
    }

    public void clearAll() {
        addressArea.setText("");
        refreshState();
    }

    /**
     * The count is updated first, even when there is no send button. The button is then disabled
     * with the validation error as its tooltip, or enabled with no tooltip.
     */
    private void refreshState() {
        final int addressCount = getAddressCount();
        updateCount( addressCount );

        if ( sendButton == null ) {
            return;
        }

        String validationError = getValidationError();

        if ( validationError != null ) {
            sendButton.setEnabled( false );

            sendButton.setToolTipText( validationError );
        }
        else {
            sendButton.setEnabled( true );
            sendButton.setToolTipText( null );
            addressArea.setEditable( !isReadOnly() );
        }
    }

    /**
     * Liefert einen Fehler, der die Aktionsschaltfläche deaktiviert.
     *
     * @return ein Fehler oder null
     */
    @Nullable
    protected String getValidationError() {
        return null;
    }

    private void updateCount(int count) {
        // Zero addresses show "keine" rather than 0; for example, a count of 3 shows "3".
        final String s = count > 0 ? String.format("%d", count) : "keine";

        countLabel.setText(s);
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        // Read-only dialogs have no action.
        if ( isReadOnly() ) {
            return null;
        }

        EmailCheckTask importTask = new EmailCheckTask(getAddressArray(), getEmailChecks() );

        // When the check finishes, the area is cleared and refilled with only the addresses the
        // check accepted, so invalid ones disappear.
        importTask.setFinishedListener( () -> {
            importTask.hasErrors();

            clearAll();

            appendAddresses( List.of(importTask.getValidAddresses()) );
        } );

        return importTask;
    }

    protected abstract List<EmailCheck> getEmailChecks();

    @Override
    public String getName() {
        return getActionText();
    }

    @Override
    public void doAction() {
    }

    @NotNull
    public String[] getAddressArray() {
        return getAddresses().toArray(new String[0]);
    }

    @NotNull
    public List<String> getAddresses() {
        return StreamEx.split(addressArea.getText(), "[\n,; ]")
                .map(String::trim)
                .filter(Stuff::hasText)
                .toList();
    }

    public int getAddressCount() {
        return getAddresses().size();
    }

    /**
     * Same as {@link #getAddressCount()}.
     */
    public int getRecipientCount() {
        return getAddressCount();
    }

    public void setAddresses(String[] addresses) {
        addressArea.setText("");

        appendAddresses(List.of(addresses));
    }

    /**
     * Appends each address on its own line, skipping any that are already present. A null
     * collection leaves the text unchanged but still refreshes the state.
     */
    public void appendAddresses(Collection<String> addresses) {
        final StringBuilder sb = new StringBuilder(addressArea.getText());

        // lastIndexOf equals length-1 only when the text ends in a newline. For empty text both
        // values are -1, so no leading newline is added.
        if ( sb.lastIndexOf("\n") != sb.length()-1) {
            sb.append("\n");
        }

        if (addresses != null) {

            for (String address : addresses) {
                // Checks only against the text already in the area, not against addresses appended
                // earlier in this loop, because the area is updated only after the loop.
                if (!containsAddress(address)) {
                    sb.append(address);
                    sb.append("\n");
                }
            }

            addressArea.setText(sb.toString());
        }

        refreshState();
    }

    /**
     * Compares the normalized address with the normalized form of each non-blank line. A line
     * holding several comma-separated addresses is compared as a whole.
     */
    private boolean containsAddress(String address) {
        address = Stuff.normalize(address);

        StringTokenizer st = new StringTokenizer(addressArea.getText(), "\n");

        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();

            if (Stuff.hasText(token) && address.equals(Stuff.normalize(token))) {
                return true;
            }
        }

        return false;
    }

    public String getActionText2() {
        if ( isReadOnly() ) {
            return "Ansehen";
        }
        else {
            return Messages.getString("sendmaileditor.edit");
        }
    }

    public JLabel getCountLabel() {
        return countLabel;
    }

    /**
     * A null list clears the area, since it becomes an empty array.
     */
    public void setAddressList(@Nullable List<String> toList) {
        setAddresses(CollectionUtils.emptyIfNull(toList).toArray(new String[0]));
    }

}
