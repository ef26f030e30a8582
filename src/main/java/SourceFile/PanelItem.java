/*
 * Groups the five values of one choice in final fields that the constructor sets once. No argument
 * is checked, so form, icon or label can be any value the caller passes, null included.
 */
package SourceFile;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * One selectable item of a {@link ChoicePanel}: the component it shows, an optional form below it,
 * the icon and label of its button, and the key reported to the selection listener.
 */
public class PanelItem {

    final JComponent component;
    final FormPanel form;
    final ImageIcon icon;
    final String label;
    final String key;

    public PanelItem(JComponent component, FormPanel form, ImageIcon icon, String label, String key) {
        this.component = component;
        this.form = form;
        this.icon = icon;
        this.label = label;
        this.key = key;
    }
}
