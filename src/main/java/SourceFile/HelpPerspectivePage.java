/*
 * Help perspective whose title and description come from the message bundle and whose only view is
 * a HelpPanel; the short title is the full title.
 */
package SourceFile;

public class HelpPerspectivePage
extends ViewPerspective {
    protected AbstractView[][] pages;

    @Override
    public String getShortTitle() {
        return this.getTitle();
    }

    @Override
    public String getDescription() {
        return Messages.getString("helpperspective.tt.text", new Object[0]);
    }

    @Override
    public String getTitle() {
        return Messages.getString("helpperspective.bt.name", new Object[0]);
    }

    @Override
    protected AbstractView[][] getViewGroups() {
        // The view groups are built once and kept in pages for later calls.
        if (this.pages == null) {
            this.pages = this.asViewGroups(new AbstractView[][]{this.asViewArray(new AbstractView[]{new HelpPanel()})});
        }
        return this.pages;
    }

    @Override
    public String getKey() {
        return "np_help";
    }
}
