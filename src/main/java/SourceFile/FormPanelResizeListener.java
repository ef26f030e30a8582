/*
 * Revalidates the FormPanel on each resize so WrapFlowLayout recomputes how many rows the new
 * width needs.
 */
package SourceFile;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FormPanelResizeListener extends ComponentAdapter {

	final FormPanel panel;

	FormPanelResizeListener(FormPanel panel) {
		this.panel = panel;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		panel.revalidate();
	}
}
