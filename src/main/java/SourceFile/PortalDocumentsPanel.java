/*
 * Bulk-change panel that sets which report documents each selected PortalAccount offers for
 * download. applyTo combines the list selection with the account's current options according to
 * the selected radio button. It reports no note and no selection error, and it applies to any
 * account list.
 */
package SourceFile;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;

class PortalDocumentsPanel extends AssignmentPanel<ReportOption, PortalAccount> {
    @Override
    protected List<ReportOption> getAllItems() {
        return Arrays.asList(ReportOption.values());
    }

    @Override
    public AssignmentPanel2<ReportOption> createSelector(final ValueChangeListener listener) {
        return new DocumentSelectionList();
    }

    @Override
    protected JButton createHelpButton() {
        return ComponentFactory.createButton(
                "Verfügbare Dokumente",
                "<html><p>Hier können Sie einstellen, welche Dokumente im Portal für jede sichtbare " + Course.getLabel() +
                        " zum Herunterladen angeboten werden.</p></html>");
    }

    @Override
    public void applyTo(final PortalAccount account) {
        // The LinkedHashSet drops duplicates and keeps insertion order. Example: account
        // {DETAILS}, selection {DETAILS, RAW_DATA}: add gives {DETAILS, RAW_DATA}, remove gives
        // {}, and set gives {DETAILS, RAW_DATA}.
        final Set<ReportOption> groups = new LinkedHashSet<>();
        if (addRadio.isSelected()) {
            // add new to existing
            groups.addAll(ReportOption.getOptions(account));
            groups.addAll(selectionList.getSelectedItems());

        } else if (removeRadio.isSelected()) {
            // remove
            groups.addAll(ReportOption.getOptions(account));
            selectionList.getSelectedItems().forEach(groups::remove);

        } else {
            // simply set all
            groups.addAll(selectionList.getSelectedItems());
        }
        ReportOption.setOptions(account, groups);
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public String getLabelText() {
        return "Verfügbare Dokumente";
    }

    @Override
    public String getSelectionError(final List<PortalAccount> list1) {
        return null;
    }

    @Override
    public boolean isApplicable(final List<PortalAccount> list2) {
        return true;
    }
}
