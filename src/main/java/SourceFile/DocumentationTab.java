/*
 * Shows the API documentation URL for the current database in a read-only field, with a button
 * whose getUrl returns documentationUrl. The URL is computed when the tab is built and again on
 * each refresh, so the button uses whatever the last refresh stored. The selected account plays no
 * part.
 */
package SourceFile;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Tab that displays the API documentation URL and allows opening it in the browser.
 */
class DocumentationTab extends ObservableTab<PortalAccount> {

    private GenericTextField docField;
    private Button openButton;
    private ScrollablePanel panel;
    /**
     * Field initializers run before the constructor body, so the URL is ready when the field and
     * button are set up.
     */
    String documentationUrl = loadDocumentationUrl();

    public DocumentationTab(ApiAccountsPage owner) {
        docField = GuiFactory.createSizedField(40, 1000);
        docField.setText(documentationUrl);
        docField.setEditable(false);

        openButton = new OpenInBrowserButton2(this, "Im Browser öffnen", ButtonStyle.NONE, owner);
        // The open button is enabled only while the built URL is not null.
        openButton.setEnabled(documentationUrl != null);

        this.panel = new ScrollablePanel(new LC().wrapAfter(2).insetsAll("10"));

        panel.add(docField);
        panel.add(openButton);
    }

    @Override
    public JComponent getComponent() {
        return this.panel;
    }

    @Override
    public String getTabName() {
        return "Dokumentation";
    }

    @Override
    public void refresh() {
        this.documentationUrl = loadDocumentationUrl();
        docField.setText(documentationUrl);
        openButton.setEnabled(documentationUrl != null);
    }

    private static String loadDocumentationUrl() {
        String action = resolveDocUrl(Application.getDatabase());
        return PortalUrls.APIDOC_LOGIN.build(null, action);
    }

    @Override
    public void setData(@Nullable PortalAccount data) {
        // no data to set
    }

    @Override
    public String getTooltip() {
        return "Selbstdokumentation";
    }

    private static String resolveDocUrl(Evaluation evaluation) {
        // Takes the part after the last slash of the database's login URL. If the database has no
        // password, the result of PasswordUtils.newPasswordEntry is passed to getLoginUrl.
        // Example: a URL ending in "/login/x7" yields "x7", and a URL with no slash yields "".
        return StringUtils.substringAfterLast(PasswordUtils.getLoginUrl(evaluation,
                PasswordUtils.hasNoPassword(evaluation) ? PasswordUtils.newPasswordEntry(evaluation) : null), "/");
    }
}
