/*
 * Edits the api_call_allowlist attribute of the account selected on the owning page. The attribute
 * holds "__all__" for every call, an empty or missing value for none, or a comma-separated list of
 * command names. refresh maps the attribute to a mode in the combo, and a change of mode runs
 * applyPermissionSelection to set the checkboxes. setData turns the mode and checkboxes back into
 * the attribute and saves the account.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Tab for configuring which API calls an API account is allowed to execute.
 * <p>
 * Provides a mode selector (No Access / All / Specific) and per-call
 * checkboxes that are only editable in Specific mode.
 */
class ApiCallPermissionsTab extends ObservableTab<PortalAccount> {

    final ApiAccountsPage owner;
    private JComboBox<ApiCallPermission> permissionCombo;
    /**
     * Holds one checkbox per command in owner.accounts, filled in the constructor. Every later
     * lookup relies on those keys.
     */
    private HashMap<CommandDescriptor, ListenedCheckBox> checkBoxes = new HashMap<>();
    private JScrollPane scrollPane;

    /**
     * Creates a new API call permissions tab.
     *
     * @param owner the owning page
     */
    public ApiCallPermissionsTab(ApiAccountsPage owner) {
        super();
        this.owner = owner;

        // Each row has four columns: name label, checkbox, description and help button.
        // wrapAfter(4) starts a new row after each command.
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(4), new AC()
                .align("right").gap("rel").align("left").gap("rel").align("left").gap("rel"));

        permissionCombo = new JComboBox<>();
        for (ApiCallPermission permission : ApiCallPermission.values()) {
            permissionCombo.addItem(permission);
        }

        // Any selection change in the combo, including those made by refresh, re-applies the
        // checkbox states.
        permissionCombo.addActionListener(e -> applyPermissionSelection());

        panel.add(GuiFactory.createLabel2("Erlaubte Aufrufe"));
        // skip(1) leaves the checkbox column empty so the combo lines up with the checkboxes, and
        // wrap ends the mode row.
        panel.add(permissionCombo, new CC().skip(1).wrap());

        for (CommandDescriptor account : owner.accounts) {
            panel.add(GuiFactory.createLabel2(account.getName()));
            ListenedCheckBox checkBox = GuiFactory.createOptionBox();
            checkBoxes.put(account, checkBox);
            panel.add(checkBox);

            panel.add(GuiFactory.createLabel2(account.getDescription()));
            panel.add(GuiFactory.createButton(account.getDescription(), account.getHelpText()));
        }

        this.scrollPane = GuiFactory.createScrollPane(panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    @Override
    public JComponent getComponent() {
        return this.scrollPane;
    }

    @Override
    public String getTabName() {
        return "Rechte";
    }

    @Override
    public void refresh() {
        PortalAccount item = (PortalAccount) this.owner.getSelected();

        // With no selected account the mode falls back to NONE.
        if (item == null) {
            permissionCombo.setSelectedItem(ApiCallPermission.NONE);
            return;
        }

        String allowlist = item.getAttribute("api_call_allowlist");

        // Example: "__all__" gives ALL, null or "" gives NONE, and "a,b" gives SPECIFIC.
        if ("__all__".equals(allowlist)) {
            permissionCombo.setSelectedItem(ApiCallPermission.ALL);
        } else if (allowlist == null || allowlist.isEmpty()) {
            permissionCombo.setSelectedItem(ApiCallPermission.NONE);
        } else {
            permissionCombo.setSelectedItem(ApiCallPermission.SPECIFIC);
        }
    }

    private void applyPermissionSelection() {
        Object selected = permissionCombo.getSelectedItem();

        boolean setAll;
        boolean enabled;
        // NONE clears and locks every box, ALL ticks and locks every box, and SPECIFIC unlocks
        // them for editing.
        if (selected == ApiCallPermission.NONE) {
            setAll = false;
            enabled = false;
        } else if (selected == ApiCallPermission.ALL) {
            setAll = true;
            enabled = false;
        } else {
            setAll = false;
            enabled = true;
        }

        for (CommandDescriptor account : owner.accounts) {
            checkBoxes.get(account).setSelected(setAll);
            checkBoxes.get(account).setEnabled(enabled);
        }

        // In SPECIFIC mode the boxes are reloaded from the saved allowlist. Names must match
        // exactly because split does not trim, so for "a,b" only commands named a and b are
        // ticked. A stored "__all__" is split as well and ticks no box unless a command has that
        // name.
        if (selected == ApiCallPermission.SPECIFIC) {
            PortalAccount item = (PortalAccount) this.owner.getSelected();
            if (item != null) {
                String allowlist = item.getAttribute("api_call_allowlist");
                List<String> current = allowlist == null
                        ? new LinkedList<>()
                        : List.of(allowlist.split(","));

                for (CommandDescriptor account : owner.accounts) {
                    checkBoxes.get(account).setSelected(current.contains(account.getName()));
                }
            }
        }
    }

    @Override
    public void setData(@Nullable PortalAccount data) {
        // A null account is ignored and nothing is saved.
        if (data == null) {
            return;
        }
        Object selected = this.permissionCombo.getSelectedItem();

        String saved;
        // The stored form mirrors refresh: NONE saves "", ALL saves "__all__", and SPECIFIC saves
        // the ticked names in owner.accounts order, passed to Stuff.join with a comma separator.
        if (selected == ApiCallPermission.NONE) {
            saved = "";
        } else if (selected == ApiCallPermission.ALL) {
            saved = "__all__";
        } else {
            List<String> enabledAccounts = new ArrayList<>();
            for (CommandDescriptor account : owner.accounts) {
                if (checkBoxes.get(account).isSelected()) {
                    enabledAccounts.add(account.getName());
                }
            }

            saved = Stuff.join(enabledAccounts, ",", Object::toString);
        }

        data.setAttribute("api_call_allowlist", saved);
        // The account is saved immediately, then the page is repainted.
        data.save();

        owner.repaint();
    }

    @Override
    public String getTooltip() {
        return "Welche Aufrufe dieses Konto machen darf";
    }

}
