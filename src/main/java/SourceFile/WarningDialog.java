/*
 * Yes/No dialog that CatalogWarningChecker uses to show an HTML warning list with an optional
 * don't-ask-again checkbox. Confirming sets confirmed and cancelling clears it. Both store the
 * negated checkbox state under dontAskKey, so ticking the box turns that warning's config flag
 * off. The owner reads isConfirmed after setVisible returns.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class WarningDialog extends ZensusDialog {

    private String title;
    private String message;
    private String dontAskKey;
    private JCheckBox dontAskCheckBox;
    /**
     * Starts false, so a dialog closed without Yes reads as not confirmed.
     */
    private boolean confirmed;
    final CatalogWarningChecker owner;

    WarningDialog(CatalogWarningChecker thisBuild, String title, String message, String dontAskKey) {
        super(title);
        this.owner = thisBuild;
        this.title = title;
        this.message = message;
        this.dontAskKey = dontAskKey;
    }

    @Override
    public String createTitle() {
        return title;
    }

    @Override
    public boolean validateInput() {
        confirmed = true;
        if (dontAskKey != null) {
            // dontAskCheckBox exists only after createContent ran with a non-null key, so the
            // content must be built before the dialog is confirmed or cancelled.
            Config.setBoolean(dontAskKey, !dontAskCheckBox.isSelected());
        }
        return true;
    }

    @Override
    public void cancel() {
        confirmed = false;
        if (dontAskKey != null) {
            Config.setBoolean(dontAskKey, !dontAskCheckBox.isSelected());
        }
        super.cancel();
    }

    @Override
    public JComponent createContent() {
        // Limits the content to 500 by 500 with one component per row.
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1).maxWidth("500").maxHeight("500"));
        JEditorPane pane = SwingHelpers.createHtmlPane("<html></html>");
        pane.setEditable(false);
        pane.setText(message);
        panel.add(ComponentFactory.createScrollPane(pane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), new CC().grow());
        // The checker's title appears as a hint below the list.
        panel.add(ComponentFactory.createHintLabel(this.owner.title));

        if (dontAskKey != null) {
            dontAskCheckBox = new JCheckBox(Messages.getString("generic.cb.dont.ask.again"));
            panel.add(dontAskCheckBox);
        }

        return panel;
    }

    @Override
    public String getOkText() {
        return Messages.getString("generic.yes");
    }

    @Override
    public String getCancelText() {
        return Messages.getString("generic.no");
    }

    @Override
    public void onShow() {

    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }
}
