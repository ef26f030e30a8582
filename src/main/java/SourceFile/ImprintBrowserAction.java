/*
 * Browser button for an ImprintPage that opens the URL shown in the page's read-only link field.
 */
package SourceFile;

import javax.swing.ImageIcon;

class ImprintBrowserAction extends Button {

    final ImprintPage owner;

    ImprintBrowserAction(final ImprintPage owner, final ImageIcon icon) {
        super(icon);
        this.owner = owner;
    }

    @Override
    protected String getUrl() {
        return owner.urlFieldAlt.getText();
    }

    /**
     * Commits the page's pending edits before opening, and always returns true.
     */
    @Override
    protected boolean prepare() {
        owner.getFormatErrorTitle();
        return true;
    }
}
