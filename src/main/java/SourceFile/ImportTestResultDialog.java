/*
 * Shows the log of an import test as read-only, wrapped text and offers to send it on. The dialog
 * cannot be cancelled, and validateInput accepts it without checks. The send button writes the
 * text to a temp file and opens a send-files dialog for that file.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class ImportTestResultDialog extends ZensusDialog {

	private String resultText;

	public ImportTestResultDialog(String resultText) {
		this.resultText = resultText;
	}

	@Override
	public String createTitle() {
		return "CampusNet-Importtest - Ergebnis";
	}

	@Override
	public boolean validateInput() {
		return true;
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public JComponent createContent() {
		// Zero rows lets the height follow the text, while 100 columns sets the preferred width,
		// capped by the panel's maxWidth of 900. A null background makes the text area use its
		// parent's background.
		JTextArea textArea = new JTextArea(resultText, 0, 100);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setBackground(null);
		ActionButton sendButton = GuiFactory.createButton("An Musterfirma senden");
		sendButton.addActionListener(e -> {
			File out;
			try {
				// If the temp file cannot be created or written, an error is shown and no send
				// dialog opens.
				out = TempFiles.createTempFile("cnimport", "txt");
				Stuff.writeToFile(resultText, out);
			} catch (IOException e2) {
				GuiFactory.showErrorDialog("Konnte temporäre Datei nicht anlegen.");
				return;
			}
			SendFilesDialog dialog = new SendFilesDialog(true, true);
			dialog.setData("cnimport", out.getParentFile(), List.of(out), "cnimport", "In diesem Dialog können Sie das Ergebnis des Importtests an den Support von Musterfirma senden, um diesem die Diagnose des Problems zu ermöglichen.");
			ActionRunner.execute(dialog);
		});
		ScrollablePanel panel = new ScrollablePanel(new LC().fill().maxWidth("900"));
		// Only a vertical scrollbar is shown; with line wrapping, long lines break instead of
		// scrolling sideways. Because isScrollable returns false, scrolling is left to this pane.
		panel.add(GuiFactory.createScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), new CC().wrap());
		panel.add(sendButton, new CC().tag("right"));
		return panel;
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

	@Override
	public void onShow() {

	}

}
