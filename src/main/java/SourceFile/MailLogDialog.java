/*
 * Shows the outcome of a mail send: a line naming the operation, a read-only list of addresses the
 * mail reached, and a list of failed addresses, each with an optional reason. createContent fills
 * both text areas and lays them out in a single-column panel. It also assembles the same report as
 * plain text and hands it, with the panel, to appendDetails, which subclasses may override. The
 * dialog offers no cancel button and accepts its input unconditionally.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.AbstractDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class MailLogDialog extends AbstractDialog {

	private String operation;

	/**
	 * Both collections are held by reference and read only when createContent runs.
	 */
	private Vector<String> successRecipients;

	private HashMap<String, String> failedRecipients;

	public MailLogDialog(String operation, Vector<String> successRecipients, HashMap<String, String> failedRecipients) {
		super("Protokoll des E-Mail-Versands", AppFrame.getFrame());
		this.operation = operation;
		this.successRecipients = successRecipients;
		this.failedRecipients = failedRecipients;
	}

	@Override
	public boolean validateInput() {
		return true;
	}

	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public JComponent createContent() {
		JTextArea successArea = new JTextArea(10, 60);
		JScrollPane successScroll = GuiUtil.wrapInScrollPane(successArea);
		successScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		successScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		successArea.setEditable(false);
		// One address per line, in the vector's order.
		StringBuffer successBf = new StringBuffer();
		for (String recipient : successRecipients) {
			successBf.append(recipient);
			successBf.append("\n");
		}
		successArea.setText(successBf.toString());

		JTextArea failedArea = new JTextArea(10, 60);
		JScrollPane failedScroll = GuiUtil.wrapInScrollPane(failedArea);
		failedScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		failedScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		failedArea.setEditable(false);
		StringBuffer failedBf = new StringBuffer();
		// HashMap order is unspecified, so failures may appear in any order. Entries with a blank
		// address are dropped. For example, "a@x" with reason "550" renders as "a@x\n  Grund:
		// 550\n\n", and without a reason as "a@x\n".
		for (Map.Entry<String, String> entry : failedRecipients.entrySet()) {
			if (!Stuff.isBlank(entry.getKey())) {
				failedBf.append(entry.getKey());
				if (!Stuff.isBlank(entry.getValue())) {
					failedBf.append("\n  Grund: ");
					failedBf.append(entry.getValue());
					failedBf.append("\n");
				}
				failedBf.append("\n");
			}
		}
		failedArea.setText(failedBf.toString());

		// One column whose width ranges from 400 up to 80% of the screen, with 700 preferred.
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1).fill().width("400:700:80sp"));

		panel.add(new JLabel(operation + " ausgef\u00fchrt."), new CC().gapBottom("unrel"));
		panel.add(new JLabel("Erfolgreich versandt an:"));
		panel.add(successScroll, new CC().gapBottom("unrel").growX());
		panel.add(new JLabel("Senden fehlgeschlagen an:"));
		panel.add(failedScroll, new CC().growX());

		// Plain-text copy of the report. The failed section is left out when no failure text was
		// produced, though the panel always shows that heading.
		StringBuilder sb = new StringBuilder();
		sb.append(operation);
		sb.append(" ausgef\u00fchrt.\n\n");
		sb.append("Erfolgreich versandt an:\n");
		sb.append(successArea.getText());
		String failed = failedArea.getText();
		if (!failed.isEmpty()) {
			sb.append("\nSenden fehlgeschlagen an:\n");
			sb.append(failed);
		}
		appendDetails(panel, sb);

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return panel;
	}

	/**
	 * Hook called with the finished panel and text. The base version does nothing, so the text is
	 * discarded unless a subclass uses it.
	 */
	protected void appendDetails(ScrollablePanel panel, StringBuilder sb) {
	}

	@Override
	public void onShow() {
	}

	@Override
	public boolean hasCancelButton() {
		return false;
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

}
