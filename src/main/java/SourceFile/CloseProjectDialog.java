/*
 * Yes/No confirmation dialog for closing the current project, showing two stacked explanatory
 * labels; there is no input to check.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public class CloseProjectDialog extends AbstractDialog {
	public CloseProjectDialog() {
		super("Projekt schließen", Application.getMainFrame());
	}

	@Override
	public String getName() {
		return "Projekt schließen";
	}

	@Override
	public boolean validateInput() {
		// No input fields exist, so validation always succeeds.
		return true;
	}
	@Override
	public String getOkText() {
		return "Ja";
	}

	@Override
	public String getCancelText() {
		return "Nein";
	}

	@Override
	public JComponent createContent() {
		ScrollablePanel panel = new ScrollablePanel();
		// wrap() puts each label on its own line.
		panel.add(GuiFactory.createLabel2("Möchten Sie dieses Projekt jetzt schließen?"), new CC().wrap());
		panel.add(GuiFactory.createLabel2("Sie können im Anschluss ein anderes Projekt öffnen oder ein neues Projekt anlegen."), new CC().wrap());
		
		return panel;
	}

	@Override
	public void onShow() {
	}

	
}
