/*
 * Lets a caller add its own components to the parameter panel.
 */
package SourceFile;

import javax.swing.JPanel;

public interface PanelLayoutHost {
	void layoutPanel(JPanel panel);
}
