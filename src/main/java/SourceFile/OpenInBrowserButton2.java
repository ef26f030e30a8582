package SourceFile;

class OpenInBrowserButton2 extends Button {

    final DocumentationTab docTab;
    final ApiAccountsPage owner;

    /**
     * Creates a new button that opens the documentation URL in the systems default browser.
     *
     * @param docTab    tab whose documentation URL is opened
     * @param text      text displayed on the button
     * @param type      style of the button
     * @param owner     the owning page
     */
    OpenInBrowserButton2(DocumentationTab docTab, String text, ButtonStyle type, ApiAccountsPage owner) {
        super(text, type);
        this.docTab = docTab;
        this.owner = owner;
    }

    @Override
    protected String getUrl() {
        // This reads the tab's current field at click time, so it follows refresh.
        return this.docTab.documentationUrl;
    }
}
