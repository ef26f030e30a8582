/*
 * Read-only HTML viewer for an EvaluationExporter's result. It loads the text when shown and
 * follows in-page anchor links.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import net.miginfocom.layout.CC;

class EvaluationViewDialog extends ZensusDialog {
	private JEditorPane editorPane;
	/**
	 * The exporter whose result field is displayed.
	 */
	final EvaluationExporter owner;

	EvaluationViewDialog(EvaluationExporter owner) {
		super();
		this.owner = owner;
	}

    @Override
	public String createTitle() {
		return "Bewertungen ansehen";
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
		ScrollablePanel content = new ScrollablePanel();

		editorPane = new JEditorPane("text/html", "");
		editorPane.setEditable(false);
		editorPane.setMaximumSize(UiConstants.MAX_SIZE);
		editorPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // Links are written as "#name"; substring(1) drops the "#" so scrollToReference
                // matches the anchor name the exporter wrote.
                editorPane.scrollToReference(e.getDescription().substring(1));
            }
        });

		content.add(GuiFactory.createScrollPane((Component) editorPane), new CC().grow().push().width("500:1000").height("300:700"));

		return content;
	}

	@Override
	public void onShow() {
		// result is read at show time, so it reflects the exporter's last execute.
		editorPane.setText(owner.result);
		// Caret 0 makes the view open at the top of the report.
		editorPane.setCaretPosition(0);
		pack();
	}


}
