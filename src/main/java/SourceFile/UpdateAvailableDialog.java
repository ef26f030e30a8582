/*
 * Dialog asking whether to download an available update: the release name, formatted size, a note
 * and the list of changes are shown as HTML in a scrolling pane, and a centred yes/Nein button row
 * gives the answer. The answer is stored in userChoice, and closing the window counts as cancel
 * through UpdateDialogWindowListener.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog thats shown if an update is available.
 * The new release notes are displayed.
 */
public class UpdateAvailableDialog extends ZensusDialog {

	/**
	 * Preferred size of the release-notes scroll pane, not of the whole dialog.
	 */
	private static final Dimension DEFAULT_SIZE = new Dimension(600, 350);

	private String releaseName;
	private int sizeBytes;
	private String[] changes;
	/**
	 * Stays -1 until answered; validateInput sets it to 0 and cancel sets it to 1.
	 */
	private int userChoice = -1;

	public UpdateAvailableDialog(Frame parent, String releaseName, int sizeBytes, String[] changes) {
		super("Update verfügbar", parent);

		this.releaseName = releaseName;

		this.sizeBytes = sizeBytes;
		this.changes = changes;
		// Makes closing the window call cancel, so it records 1 just like the Nein button.
		addWindowListener(new UpdateDialogWindowListener(this));
	}

	@Override
	public JComponent createContent() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		StringBuilder htmlSummary = new StringBuilder();
		htmlSummary.append("<html>Release: ");
		htmlSummary.append(releaseName);
		htmlSummary.append("<br>Gr&ouml;&szlig;e: ");
		htmlSummary.append(Stuff.formatFileSize(sizeBytes));
		htmlSummary.append("");
		htmlSummary.append(Messages.getString("updatedialog.nofurtherworking"));
		// With null changes, only the release, size and note appear; each change is appended
		// unescaped, so it can carry its own HTML.
		if (changes != null) {
			htmlSummary.append("<h2>Dieses Update enthält folgende &Auml;nderungen:</h2>");
			for (String description : changes) {
				htmlSummary.append(description);
			}
		}
		htmlSummary.append("</html>");

		JTextPane changesPane = new JTextPane();
		// The content type must be set before setText so that the markup is rendered rather than
		// shown as plain text.
		changesPane.setContentType("text/html");
		changesPane.setText(htmlSummary.toString());
		changesPane.setFont(UiConstants.TEXT_FONT);
		changesPane.setEditable(false);
		changesPane.setOpaque(true);
		changesPane.setBackground(Application.getConfig().getBackgroundColor());

		JScrollPane scroll = GuiFactory.createScrollPane((Component) changesPane);
		scroll.setBorder(GuiFactory.createTitledBorder("Information zum Update"));
		scroll.setBackground(Application.getConfig().getBackgroundColor());
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setPreferredSize(DEFAULT_SIZE);

		JLabel footLabel = new JLabel("Wollen Sie das Update herunterladen?");
		footLabel.setFont(UiConstants.PLAIN_FONT_12);

		mainPanel.add(Box.createVerticalStrut(5));
		mainPanel.add(scroll);
		mainPanel.add(Box.createVerticalStrut(5));
		mainPanel.add(footLabel);
		mainPanel.add(Box.createVerticalGlue());

		return mainPanel;
	}

	@Override
	public JComponent createButtonPanel() {
        // Eine Zeile für alle Buttons
        ScrollablePanel panel = new ScrollablePanel(new LC().alignX("center"));
		cancelButton = new JButton();
		cancelButton.setText("Nein");
		cancelButton.addActionListener(e -> cancel());

		okButton = new JButton();
		okButton.setText("");
		okButton.addActionListener(actionEvent -> submit());

		// Growing spacer labels on both sides keep the two buttons centred in the single row.
		panel.add(new JLabel(), new CC().growX().pushX());
        panel.add(okButton, new CC().tag("yes"));
		panel.add(cancelButton, new CC().tag(""));
		panel.add(new JLabel(), new CC().growX().pushX());
		return panel;
	}

	@Override
	public void onShow() {
		// do nothing
	}

	@Override
	public boolean validateInput() {
		// Submitting always passes validation and records the yes answer.
		userChoice = 0;
		return true;
	}

	@Override
	public void cancel() {
		// Set before super.cancel so the choice is already stored when the base dialog closes.
		userChoice = 1;
		super.cancel();

	}

	@Override
	public String createTitle() {
		return "Update verfügbar";
	}
}
