/*
 * Template editor whose factory for the system default button returns null instead of a button.
 */
package SourceFile;

import javax.swing.JButton;

class EmailTemplatePanel extends EmailTemplateEditor {


    @Override
    protected JButton createSystemDefaultButton() {
        return null;
    }

}
