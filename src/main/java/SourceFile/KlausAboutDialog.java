/*
 * About dialog whose title, contact text and message are looked up as localized strings by key;
 * the icon is loaded by name.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class KlausAboutDialog extends AboutDialog {

    @Override
    public String createTitle() {
        return Messages.getString("klausabout.ti.slogan");
    }

    @Override
    ImageIcon getIcon() {
        return ImageLoader.loadIcon("klaus_about"); //$NON-NLS-1$
    }

    @Override
    String getContactText() {
        return Messages.getString("klausabout.in.inst.support"); //$NON-NLS-1$
    }
    
    @Override
    public String getMessage() {
        return Messages.getString("klaus.product.name");
    }
}
