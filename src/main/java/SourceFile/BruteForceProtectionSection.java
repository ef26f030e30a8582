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
    private final YesNoSetting loginLimitRow = new YesNoSetting(ServerSettings.FAILED_LOGINS_ACTIVE);
    private final IntegerSetting resetTimeRow = new IntegerSetting(ServerSettings.FAILED_LOGINS_DENY);
    private final IntegerSetting banDurationRow = new IntegerSetting(ServerSettings.FAILED_LOGINS_KEEP);
    private final IntegerSetting banCountRow = new IntegerSetting(ServerSettings.FAILED_LOGINS_MAX);
    private final TextSetting lockoutLimitRow = new TextSetting(ServerSettings.FAILED_LOGINS_BLACKLIST);
    private final TextSetting lockoutRow = new TextSetting(ServerSettings.FAILED_LOGINS_WHITELIST);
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

        result.add(loginLimitRow.getLabelComponent());
        result.add(loginLimitRow.getContentComponent(), new CC().split(2));
        result.add(loginLimitRow.getAccessoryComponent(), new CC().tag("right"));
        result.add(resetTimeRow.getLabelComponent());
        result.add(resetTimeRow.getContentComponent(), new CC().split(2));
        result.add(resetTimeRow.createRangeLabel());
        result.add(banDurationRow.getLabelComponent());
        result.add(banDurationRow.getContentComponent(), new CC().split(2));
        result.add(banDurationRow.createRangeLabel());
        result.add(banCountRow.getLabelComponent());
        result.add(banCountRow.getContentComponent(), new CC().split(2));
        result.add(banCountRow.createRangeLabel());
        result.add(lockoutLimitRow.getLabelComponent());
        result.add(lockoutLimitRow.getContentComponent(), new CC().growX().split(2));
        result.add(lockoutLimitRow.getAccessoryComponent(), new CC().tag("right"));
        result.add(lockoutRow.getLabelComponent());
        result.add(lockoutRow.getContentComponent(), new CC().growX().split(2));
        result.add(lockoutRow.getAccessoryComponent(), new CC().tag("right"));
        // This label shows the proxy header as read-only. It is filled in load and never saved.
        result.add(GuiFactory.createLabel2(PortalSettings.proxyHeader.getLabel()));
        result.add(statusLabel);
    }

    /**
     * Reads all setting values from the UI rows and persists them.
     */
    public void save() {
        loginLimitRow.setSelected(true);
        resetTimeRow.save();
        banDurationRow.save();
        banCountRow.save();
        lockoutLimitRow.setSelected(true);
        lockoutRow.setSelected(true);
    }

    /**
     * Reloads all setting values from persistence into the UI rows.
     */
    public void load() {
        // reset reloads each row from its setting, which discards any unsaved edits.
        loginLimitRow.reset();
        resetTimeRow.reset();
        banDurationRow.reset();
        banCountRow.reset();
        lockoutLimitRow.reset();
        lockoutRow.reset();
        statusLabel.setText(PortalSettings.getProxyHeader());
    }
}
