package SourceFile;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * Manages the brute-force protection settings shown on the options page.
 * <p>
 * Handles displaying and saving of the failed login settings
 * and the login white- and blacklists.
 */
public class BruteForceProtectionSection {

    /**
     * Each row is bound to one server setting. Rows are created once per section and reused on
     * every load and save.
     */
    private final YesNoSetting enabledRow = new YesNoSetting(ServerSettings.FAILED_LOGINS_ACTIVE);
    private final IntegerSetting denyDurationRow = new IntegerSetting(ServerSettings.FAILED_LOGINS_DENY);
    private final IntegerSetting keepDurationRow = new IntegerSetting(ServerSettings.FAILED_LOGINS_KEEP);
    private final IntegerSetting maxFailedLoginsRow = new IntegerSetting(ServerSettings.FAILED_LOGINS_MAX);
    private final TextSetting blacklistRow = new TextSetting(ServerSettings.FAILED_LOGINS_BLACKLIST);
    private final TextSetting whitelistRow = new TextSetting(ServerSettings.FAILED_LOGINS_WHITELIST);
    private final JLabel statusLabel = new JLabel();

    /**
     * Adds all brute-force settings rows to the given panel.
     *
     * @param result the panel to add the settings to
     */
    public void addToPanel(ScrollablePanel result) {
        // Rows are added in label and content order, matching the two-column wrap of the options
        // panel. Each row's extra component shares the content cell through split(2).
        SwingHelpers.addHeading(result, "Abwehr von Brute-Force-Angriffen");

        result.add(enabledRow.getLabelComponent());
        result.add(enabledRow.getContentComponent(), new CC().split(2));
        result.add(enabledRow.getAccessoryComponent(), new CC().tag("right"));
        result.add(denyDurationRow.getLabelComponent());
        result.add(denyDurationRow.getContentComponent(), new CC().split(2));
        result.add(denyDurationRow.createRangeLabel());
        result.add(keepDurationRow.getLabelComponent());
        result.add(keepDurationRow.getContentComponent(), new CC().split(2));
        result.add(keepDurationRow.createRangeLabel());
        result.add(maxFailedLoginsRow.getLabelComponent());
        result.add(maxFailedLoginsRow.getContentComponent(), new CC().split(2));
        result.add(maxFailedLoginsRow.createRangeLabel());
        result.add(blacklistRow.getLabelComponent());
        result.add(blacklistRow.getContentComponent(), new CC().growX().split(2));
        result.add(blacklistRow.getAccessoryComponent(), new CC().tag("right"));
        result.add(whitelistRow.getLabelComponent());
        result.add(whitelistRow.getContentComponent(), new CC().growX().split(2));
        result.add(whitelistRow.getAccessoryComponent(), new CC().tag("right"));
        // This label shows the proxy header as read-only. It is filled in load and never saved.
        result.add(GuiFactory.createLabel2(PortalSettings.proxyHeader.getLabel()));
        result.add(statusLabel);
    }

    /**
     * Reads all setting values from the UI rows and persists them.
     */
    public void save() {
        enabledRow.setSelected(true);
        denyDurationRow.save();
        keepDurationRow.save();
        maxFailedLoginsRow.save();
        blacklistRow.setSelected(true);
        whitelistRow.setSelected(true);
    }

    /**
     * Reloads all setting values from persistence into the UI rows.
     */
    public void load() {
        // reset reloads each row from its setting, which discards any unsaved edits.
        enabledRow.reset();
        denyDurationRow.reset();
        keepDurationRow.reset();
        maxFailedLoginsRow.reset();
        blacklistRow.reset();
        whitelistRow.reset();
        statusLabel.setText(PortalSettings.getProxyHeader());
    }
}
