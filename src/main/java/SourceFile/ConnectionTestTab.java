/*
 * Shows a button that starts a server connection test and a read-only area for the result. When
 * SwingHelpers.suppressDialogs() is true, a second button runs a variant test labelled as
 * producing an error. Both tests receive this tab. The selected account plays no part, so refresh
 * and setData do nothing.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Tab for trying out whether the API access works.
 * <p>
 * Contains a start button, optionally a button that produces an error,
 * and a text area for the result.
 */
class ConnectionTestTab extends ObservableTab<PortalAccount> {

    /**
     * Package-visible, unlike the panel, and not editable by the user.
     */
    TextArea resultArea;
    private ScrollablePanel panel;
    final ApiAccountsPage owner;

    public ConnectionTestTab(ApiAccountsPage owner) {
        super();
        this.panel = new ScrollablePanel(new LC().wrapAfter(1));
        this.owner = owner;
        // The label cell is split into three when the extra error button is added and into two
        // otherwise, so all buttons sit on the label's row.
        panel.add(GuiFactory.createLabel2("Verbindungstest"), new CC().split(SwingHelpers.suppressDialogs() ? 3 : 2));
        ServerConnectionTest connectionTest = new ServerConnectionTest(this);
        panel.add(GuiFactory.createCommandButton2(connectionTest, "Start"));
        if (SwingHelpers.suppressDialogs()) {
            panel.add(GuiFactory.createCommandButton2(new ServerConnectionTestWithKey
                    (this), "Fehler erzeugen"));
        }
        this.resultArea = new ReadOnlyTextArea();
        JScrollPane scrollPane = GuiFactory.createScrollPane(resultArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The result area takes the remaining space below the buttons, with a gap of 20 above it.
        panel.add(scrollPane, new CC().gapTop("20").grow().push());
    }

    @Override
    public JComponent getComponent() {
        return this.panel;
    }

    @Override
    public String getTabName() {
        return "Test";
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setData(@Nullable PortalAccount data) {

    }

    @Override
    public String getTooltip() {
        return "Ausprobieren, ob Zugriff funktioniert";
    }
}
