/*
 * Adds one checkbox per offered report document to the account edit panel and maps between those
 * checkboxes and the options stored on a PortalAccount. The checkbox map is built on first use.
 * buildContent lays the boxes out, applyValue ticks those found in ReportOption.getOptions, init
 * clears them all, and onSaved writes the ticked set back. Login names are trimmed and given the
 * current database's prefix.
 */
package SourceFile;

import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PortalAccountEditor extends UserEditPanel {
    /**
     * Map.of has no defined iteration order, so buildContent sorts the entries by enum ordinal to
     * get a stable layout.
     */
    private @Nullable Map<ReportOption, ListenedCheckBox> checkBoxes;

    @NotNull
    private Map<ReportOption, ListenedCheckBox> getCheckBoxes() {
        if (checkBoxes == null)
            checkBoxes = Map.of(
                    ReportOption.DETAILS, ComponentFactory.createCheckBox(ReportOption.DETAILS.getLabel()),
                    ReportOption.RAW_DATA, ComponentFactory.createCheckBox(ReportOption.RAW_DATA.getLabel()),
                    ReportOption.DESTILLE, ComponentFactory.createCheckBox(ReportOption.DESTILLE.getLabel()),
                    ReportOption.DETAIL_SUMMARY, ComponentFactory.createCheckBox(ReportOption.DETAIL_SUMMARY.getLabel())
            );
        return checkBoxes;
    }

    public PortalAccountEditor(final boolean duringCreation) {
        super(duringCreation);
    }

    @Override
    public String getTitle() {
        return "Portal-Konto";
    }

    @Override
    protected void buildContent(final JPanel panel) {
        super.buildContent(panel);

        // alignY("top") keeps the label level with the first checkbox instead of centred beside
        // the whole column.
        panel.add(ComponentFactory.createLabel("Verfügbare Dokumente"), new CC().alignY("top"));

        // wrapAfter(1) gives each checkbox its own row.
        final ScrollablePanel optionsPanel = new ScrollablePanel(new LC().wrapAfter(1));
        optionsPanel.setOpaque(false);
        EntryStream.of(getCheckBoxes())
                .sortedByInt(entry -> entry.getKey().ordinal())
                .values()
                .forEach(optionsPanel::add);
        panel.add(optionsPanel);
    }

    @Override
    public void applyValue(final PortalAccount account) {
        super.applyValue(account);

        final Set<ReportOption> reports = ReportOption.getOptions(account);
        // Only the four checkbox options are shown. A stored option without a checkbox is not
        // displayed, and onSaved builds its set from the four checkboxes alone.
        getCheckBoxes().forEach((option, checkBox) -> checkBox.setSelected(reports.contains(option)));
    }

    @Override
    public void init() {
        super.init();

        // just default state
        getCheckBoxes().values().forEach(checkBox -> checkBox.setSelected(false));
    }

    @Override
    public void onSaved(final PortalAccount account) {
        // With nothing ticked, an empty set is passed to setOptions.
        ReportOption.setOptions(account, EntryStream.of(getCheckBoxes())
                // just selected, represented by keys
                .filterValues(AbstractButton::isSelected)
                .keys()
                .toSet());
    }

    @Override
    protected @NotNull String normalizeLogin(final @NotNull String login) {
        // The login is trimmed before the prefix of the current database is added, as in
        // ApiAccountSettings.
        return PortalAccount.withPrefix(login.trim(), Application.getCurrentDatabase());
    }
}
