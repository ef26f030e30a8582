/*
 * Combo box listing every TextEncoding value, preselected with the one loadFromSettings returns.
 */
package SourceFile;

import javax.swing.JComboBox;

public class ValueComboBox2 extends JComboBox<TextEncoding> {
    public ValueComboBox2() {
        super(TextEncoding.values());
        setSelectedItem(TextEncoding.loadFromSettings());
    }

    public TextEncoding getSelectedValue() {
        return (TextEncoding)getSelectedItem();
    }
}
