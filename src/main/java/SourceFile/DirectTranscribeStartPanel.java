package SourceFile;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Puts a start card in front of the transcription view. Finishing or quitting always returns to
 * the start card.
 */
public class DirectTranscribeStartPanel extends DirectTranscribePanel {
	private IconButton startButton;
	private JLabel countLabel;
	private JPanel cardPanel;
	private CardLayout cardLayout;

	public DirectTranscribeStartPanel() {
		super(null, null);
		// Set after super() because a lambda using this cannot be passed to the superclass
		// constructor.
		finishListener = () -> showStartCard();
	}

	@Override
	protected JComponent createContent() {
		JComponent fp = super.createContent();

		JPanel panel = new ScrollablePanel(
				new LC().wrapAfter(2),
				new AC().grow(0).align("right").gap("rel").grow(100).align("left"));
		SwingHelpers.addHeading(panel, "Direktes Abtippen starten");
		panel.add(GuiFactory.createLabel2("Anzahl der vorhandenen Bilder"));

		countLabel = GuiFactory.createLabel2("");
		panel.add(countLabel);
		startButton = GuiFactory.createButton("Start");
		panel.add(startButton, new CC().skip(1).gapTop("unrel"));
		startButton.addActionListener((evt) -> {
			cardLayout.show(cardPanel, "direct");
		});

		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.add(fp, "direct");
		cardPanel.add(panel, "start");
		return cardPanel;
	}

	@Override
	public void refresh() {
		// Updates the start card before super.refresh(), which then reserves the first image in
		// the background view.
		showStartCard();
		super.refresh();
	}

	/**
	 * Shows the start card with the count of the images left, also when the last one was just
	 * finished; Start is enabled only while there are any.
	 */
	private void showStartCard() {
		int count = ImageComment.countForEvaluationFlag(Application.getDatabase(), true);

		countLabel.setText(String.valueOf(count));
		cardLayout.show(cardPanel, "start");
		if (count == 0) {
			startButton.setEnabled(false);
			startButton.setToolTipText("Keine hochgeladenen Freitextbilder zum Abtippen vorhanden");
		} else {
			// Transcribing here is blocked while distributed typing is active (its password is
			// set), even when images are available.
			if (PortalSettings.hasAnonymPass(Application.getDatabase())) {
				startButton.setEnabled(false);
				startButton.setToolTipText("Das verteilte Abtippen ist aktiv, daher kann nicht hier abgetippt werden");
			} else {
				startButton.setEnabled(true);
				startButton.setToolTipText(null);
			}
		}
	}
}
