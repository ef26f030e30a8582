/*
 * Licence dialog that shows details of the installed licence when one is active and not a demo,
 * and otherwise shows whatever the parent LicenceInputDialog shows there. Its notice text is a
 * fixed licence text, and it supplies an empty list of licence info rows. The constructor calls
 * build() itself.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Vector;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public class LicenceInfoDialog extends LicenceInputDialog {
    /**
     * Because this field is static, it has its value before any instance exists, so an override
     * that reads it during build() in the constructor sees the text.
     */
    private static final String licenceText = Messages.getString("klauslicdia.licencetext"); //$NON-NLS-1$

    public LicenceInfoDialog() {
        build();
    }

    @Override
    public String getActionText() {
        return Messages.getString("klauslicdia.ti"); //$NON-NLS-1$
    }

    @Override
    public String getName() {
        return Messages.getString("klauslicdia.ti"); //$NON-NLS-1$
    }

    @Override
    protected String getNoticeText() {
        return licenceText;
    }

    @Override
    protected Vector<String[]> getLicenceInfo() {
        // A new empty Vector on each call, so no licence info rows are given.
        return new Vector<>();
    }

    @Override
    protected void addRequirement(ScrollablePanel scrollablePanel) {
        // Both conditions must hold; a demo licence or no active licence takes the parent's
        // content.
        if (Initializer.isLicenceActive() && !Initializer.isDemoLicence()) {
            Licence licence = Initializer.getLicence();

            // split(2) puts this label and the help link from addHelpLink into the same cell.
            scrollablePanel.add(new JLabel(Messages.getString("klauslicence.la.current.licence")), new CC().split(2));
            addHelpLink(scrollablePanel);

            scrollablePanel.add(GuiFactory.createLabel(Messages.getString("aboutdia.licence.type", licence.getProduct()), UiConstants.PLAIN_FONT_12)); //$NON-NLS-1$
            scrollablePanel.add(GuiFactory.createLabel(Messages.getString("aboutdia.licenced.for", licence.getLicensee()), UiConstants.PLAIN_FONT_12)); //$NON-NLS-1$
            // The last detail row spans the row and gets an unrelated-size gap below it,
            // separating the block from what follows.
            scrollablePanel.add(GuiFactory.createLabel(Messages.getString("aboutdia.valid.until", licence.getExpiryText()), UiConstants.PLAIN_FONT_12), new CC().spanX().gapBottom("unrel")); //$NON-NLS-1$
        } else {
            super.addRequirement(scrollablePanel);
        }
    }

}
