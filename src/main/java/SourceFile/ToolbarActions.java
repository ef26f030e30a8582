/*
 * Builds the viewer's toolbar. Each IconButton2 gets a German tooltip with the shortcut text that
 * KeyBindings renders for a named action, plus a click listener that calls into the
 * NavigationPanel. The buttons go into one FormPanel in a fixed order, with small gaps between
 * groups. The other methods let the caller enable or disable buttons for the current page state.
 * They also swap tooltips, restoring the stored labels after disableInserts replaced them with a
 * reason.
 */
package SourceFile;

public class ToolbarActions {
    private final FormPanel toolbar;
    private IconButton2 blankPageButton;
    private IconButton2 finishButton;

    private IconButton2 zoomInButton;
    private IconButton2 zoomOutButton;
    private IconButton2 prevPageButton;
    private IconButton2 nextPageButton;
    private IconButton2 ignorePageButton;
    private IconButton2 ignorePreviousButton;

    /**
     * These four labels are kept because the tooltips that use them are replaced at runtime and
     * must be restored later.
     */
    private final String blankPageLabel;
    private final String finishLabel;
    private final String ignoreLabel;
    private final String unignoreLabel;

    public ToolbarActions(NavigationPanel navigationPanel, KeyBindings shortcuts) {
        // These lookups need the action names already registered in KeyBindings, which its
        // constructor does; an unregistered name fails with a NullPointerException inside
        // getShortcutText.
        blankPageLabel = withShortcut("Unausgefüllte Seite einfügen", shortcuts.getShortcutText("activityInsertOneAll"));
        finishLabel = withShortcut("Bogen abschließen", shortcuts.getShortcutText("activityInsertAll"));
        ignoreLabel = withShortcut("Gewählte Seite ignorieren", shortcuts.getShortcutText("activityIgnorePage"));
        unignoreLabel = withShortcut("Gewählte Seite nicht mehr ignorieren", shortcuts.getShortcutText("activityIgnorePage"));

        prevPageButton = new IconButton2("tb_previouspage", withShortcut("Vorherige Seite", shortcuts.getShortcutText("navPrevPage")));
        prevPageButton.addActionListener((e) -> navigationPanel.goPrevious());

        nextPageButton = new IconButton2("tb_nextpage", withShortcut("Nächste Seite", shortcuts.getShortcutText("navNextPage")));
        nextPageButton.addActionListener((e) -> navigationPanel.goNext());

        zoomInButton = new IconButton2("tb_zoomin", withShortcut("Ansicht vergrößern", shortcuts.getShortcutText("viewZoomIn")));
        zoomInButton.addActionListener(e -> navigationPanel.rotateLeft());

        zoomOutButton = new IconButton2("tb_zoomout", withShortcut("Ansicht verkleinern", shortcuts.getShortcutText("viewZoomOut")));
        zoomOutButton.addActionListener((e) -> navigationPanel.rotateRight());

        blankPageButton = new IconButton2("tb_blankpage", blankPageLabel);
        blankPageButton.addActionListener((e) -> navigationPanel.zoomIn());

        finishButton = new IconButton2("tb_finishsheets", finishLabel);
        finishButton.addActionListener((e) -> navigationPanel.zoomOut());

        ignorePageButton = new IconButton2("tb_ignorepage", ignoreLabel);
        ignorePageButton.addActionListener((e) -> navigationPanel.autoFill());

        ignorePreviousButton = new IconButton2("tb_ignoreprevious", withShortcut("Alle vorherigen Seiten ignorieren", shortcuts.getShortcutText("activityIgnoreAll")));
        ignorePreviousButton.addActionListener((e) -> navigationPanel.split());

        IconButton2 fitWidthButton = new IconButton2("tb_movetoid", withShortcut("In die Sicht \"Ecken und IDs\" verschieben", shortcuts.getShortcutText("activitySendToCorner")));
        fitWidthButton.addActionListener((e) -> navigationPanel.fitWidth());

        IconButton2 unclusteredPagesButton = new IconButton2("tb_skipstaple", withShortcut("Ungeheftete Seiten als Einzelseiten erfassen", null));
        unclusteredPagesButton.addActionListener((e) -> navigationPanel.addCluster());

        // The array order is the display order, and each FormField.SMALL_GAP entry separates two
        // groups of buttons.
        toolbar = new FormPanel(new FormField[]{
                prevPageButton,
                nextPageButton,
                FormField.SMALL_GAP,
                zoomInButton,
                zoomOutButton,
                FormField.SMALL_GAP,
                blankPageButton,
                finishButton,
                ignorePageButton,
                ignorePreviousButton,
                FormField.SMALL_GAP,
                fitWidthButton,
                FormField.SMALL_GAP,
                unclusteredPagesButton
        });

        // Not opaque, so the parent's background shows through between the buttons.
        toolbar.setOpaque(false);
    }

    private String withShortcut(String label, String shortcutLabel) {
        // For example, ("Bogen abschließen", "Umschalt + L") gives "Bogen abschließen (Umschalt +
        // L)".
        return String.format("%s (%s)", label, shortcutLabel);
    }

    /**
     * Undoes disableInserts: both insert buttons are enabled again and get their shortcut labels
     * back as tooltips.
     */
    public void resetInsertActions() {
        blankPageButton.setEnabled2(true);
        blankPageButton.setToolTip(blankPageLabel);

        finishButton.setEnabled2(true);
        finishButton.setToolTip(finishLabel);
    }

    /**
     * Disables both insert buttons and shows the reason as their tooltip until resetInsertActions
     * runs.
     */
    public void disableInserts(String reason) {
        blankPageButton.setEnabled2(false);
        finishButton.setEnabled2(false);
        blankPageButton.setToolTip(reason);
        finishButton.setToolTip(reason);
    }

    /**
     * Each zoom button is switched on its own, so one can stay active when the other is at its
     * limit.
     */
    public void setZoomEnabled(boolean zoomInEnabled, boolean zoomOutEnabled) {
        zoomInButton.setEnabled2(zoomInEnabled);
        zoomOutButton.setEnabled2(zoomOutEnabled);
    }

    public void setNavigationEnabled(boolean previousEnabled, boolean nextEnabled) {
        prevPageButton.setEnabled2(previousEnabled);
        nextPageButton.setEnabled2(nextEnabled);
    }

    /**
     * enabled governs clicking, while ignored picks the tooltip, so an already ignored page offers
     * the unignore text.
     */
    public void setIgnoreState(boolean enabled, boolean ignored) {
        ignorePageButton.setEnabled2(enabled);
        ignorePageButton.setToolTip(ignored ? unignoreLabel : ignoreLabel);
    }

    public void setIgnorePreviousEnabled(boolean enabled) {
        ignorePreviousButton.setEnabled2(enabled);
    }

    public FormPanel getToolbar() {
        return toolbar;
    }
}
