/*
 * Browser button for a MandatoryStatementPage that opens the URL shown in the page's read-only
 * link field.
 */
package SourceFile;

import javax.swing.ImageIcon;

class MandatoryStatementBrowserAction extends Button {

    final MandatoryStatementPage owner;

    MandatoryStatementBrowserAction(final MandatoryStatementPage owner, final ImageIcon icon) {
        super(icon);
        this.owner = owner;
    }

    @Override
    protected String getUrl() {
        return owner.urlFieldAlt.getText();
    }

    /**
     * owner.focusField() writes the page's current field values back before the URL is opened.
     * This method always returns true.
     */
    @Override
    protected boolean prepare() {
        owner.focusField();
        return true;
    }
}
