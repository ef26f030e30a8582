/*
 * Non-opaque panel with a single grey label that shows the description of a contingency strength.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * A text panel to display the description of a contingency strength.
 */
public class InfoLabelPanel extends MigPanel {
    private JLabel textLabel = WidgetFactory.getInstance().createPlainLabel();
    
    public InfoLabelPanel() {
	super(new LC());
	
	textLabel.setForeground(new Color(0x666666));
	add(textLabel, new CC());
	setOpaque(false);
    }
    
    public void setInfo(ContingencyStrength contingencyStrength) {
	String description = "";
	// A null strength clears the label by setting empty text.
	if (contingencyStrength != null) {
	    description = contingencyStrength.getDescription();
	}
	textLabel.setText(description);
    }
}
