/*
 * Base dialog for receiving paper forms with a hand-held barcode scanner. Each Enter in the
 * barcode field queues a ScanBarcodeTask, which reads the shared respondent, scanned and completed
 * sets and reports back through showStatus. Subclasses supply the questionnaire id for a
 * participant and the work done after scanning. The status label shows the latest result, the log
 * lists all results newest first, and a counter tracks successful scans. The first scan opens the
 * database connection, and cancelling the dialog closes it.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class ScannerIntakePanel extends DataDialog {

	final Logger logger35 = Logger.getLogger(ScannerIntakePanel.class.getName());

	final Database dbSession = Initializer.getDbmsConfig();
	private ScrollablePanel languagePanel;
	EmptyAwareComboBox<Language> languageCombo;
	private GenericTextField barcodeField;
	private JLabel statusLabel;
	private JLabel countLabel;
	private JEditorPane logPane;
	/**
	 * Counts successful scans since doAction last ran; it drives the count label and decides
	 * whether saveAll runs on cancel.
	 */
	private int countScanned;

	Set<Language> languages;
	Map<Integer, Respondent> respondents;
	Set<Integer> scannedIds;
	Set<String> completedIds;

	/**
	 * Shared with ScanBarcodeTask, which opens it on demand and clears it after a database error.
	 */
	Connection connection;

	ScannerIntakePanel(Set<Language> languages, Map<Integer, Respondent> respondents, Set<Integer> scannedIds,
										 Set<String> completedIds) {
		super("Bögen mit Handscanner eingangserfassen");
		this.languages = languages;
		this.respondents = respondents;
		this.scannedIds = scannedIds;
		this.completedIds = completedIds;
	}

	/**
	 * Called from cancel only when at least one scan succeeded.
	 */
	protected abstract void saveAll();

	/**
	 * Gives the questionnaire id stored with the parked entry for a scanned participant.
	 */
	protected abstract int findQuestionnaireId(int participantId);

	@Override
	public String getName() {
		return "Bögen mit Handscanner eingangserfassen";
	}

	@Override
	public String getSubtitle() {
		return "tb_gather_with_hand_held_scanner";
	}

	@Override
	public String getActionText() {
		return "Bögen mit Handscanner eingangserfassen";
	}

	@Override
	public String getCancelText() {
		return "beenden";
	}

	@Override
	public boolean hasOkButton() {
		return false;
	}

	@Override
	public JComponent getFocusComponent() {
		return barcodeField;
	}

	@Override
	public void cancel() {
		// Closed without an error, unlike the error path in ScanBarcodeTask.
		if (connection != null) {
			dbSession.closeConnection(connection, (SQLException) null);
		}
		if (countScanned > 0) {
			saveAll();
		}
		super.cancel();
	}

	/**
	 * Updates the label for every status. NONE only clears the label colours and the count text;
	 * any other status also adds a log entry, and OK also increments the counter.
	 */
	void showStatus(ScanStatus status, String text) {
		statusLabel.setBackground(status.background);
		statusLabel.setForeground(status.foreground);
		statusLabel.setText(HtmlTags.wrapHtml(text));
		if (status != ScanStatus.NONE) {
			// Inserts the entry right after the opening body tag, so the newest message appears at
			// the top of the log.
			logPane.setText(logPane.getText().replaceFirst("<body>", "<body><font style=\"background-color:" +
					Stuff.toHex(status.background) + "; color:" + Stuff.toHex(status.foreground) + ";\">" + text +
					"</font><br/>"));
		}
		if (status == ScanStatus.OK) {
			countScanned++;
			countLabel.setText("Anzahl erfasster Bögen: " + countScanned);
		} else if (status == ScanStatus.NONE) {
			countLabel.setText(null);
		}
	}

	@Override
	public JComponent createContent() {

		// The text is captured before the field is emptied. The status is cleared and focus
		// returned before the task is queued, so the field is ready for the next scan.
		ActionListener listener = event -> {
			String text = barcodeField.getText();
			showStatus(ScanStatus.NONE, "");
			barcodeField.setText(null);
			barcodeField.requestFocusInWindow();
			ActionRunner.enqueueAction(new ScanBarcodeTask(this, text));
		};

		// Each row has five cells: spacer, label, field, the two buttons sharing one split cell,
		// and spacer; the growing spacers centre the rest.
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(5).fillX(), new AC().align("right").gap().
				align("left").align("left"));
		barcodeField = GuiFactory.createSizedField(BarcodeUtil.CODE_LENGTH);
		barcodeField.addActionListener(listener);
		JButton button = GuiFactory.createButton("Barcode", HtmlTags.wrapHtml(
				"Setzen Sie den Cursor in dieses Feld und scannen Sie einen Barcode," +
						"zur Eingangserfassung eines Bogens.<br/>Sie erhalten sofortige Rückmeldung über den Status der Erfassung."));
		IconButton testButton = GuiFactory.createDialogButton("Test", new BarcodeScannerDialog());
		panel.add(new JLabel(), new CC().growX().pushX());
		panel.add(GuiFactory.createLabel2("Barcode"));
		panel.add(barcodeField);
		panel.add(button, new CC().split(2));
		panel.add(testButton);
		panel.add(new JLabel(), new CC().growX().pushX());

		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			languageCombo = new EmptyAwareComboBox<>(null, "<keine Sprache gewählt>", null);
			JButton languageButton = GuiFactory.createButton("Sprachauswahl",
					"Es wurden im aktuellen Projekt Papierbögen in verschiedenen Sprachen gedruckt.\n" +
							"Hier können Sie die Sprache wählen, die den erfassten Bögen zugeordnet werden soll.\n" +
							"Wenn Sie hier keine Sprache wählen, dann ist später nicht ersichtlich in welcher\n" +
							"Sprache eingangserfasste Bögen vorliegen.");
			languagePanel = new ScrollablePanel(new LC().wrapAfter(5).fillX(), new AC().align("right").gap().
					align("left").align("left"));
			languagePanel.add(new JLabel(), new CC().growX().pushX());
			languagePanel.add(GuiFactory.createLabel2("Sprache"));
			languagePanel.add(languageCombo);
			languagePanel.add(languageButton);
			languagePanel.add(new JLabel(), new CC().growX().pushX());
			// hideMode 3 makes the language row take no space when doAction hides it.
			panel.add(languagePanel, new CC().spanX().growX().pushX().hideMode(3));
		}

		statusLabel = new JLabel();
		statusLabel.setFont(GuiUtil.SMALL_FONT.deriveFont(Font.BOLD, 16));
		statusLabel.setOpaque(true);

		countLabel = new JLabel();
		panel.add(statusLabel, new CC().spanX().alignX("center"));
		panel.add(countLabel,  new CC().spanX().gapTop("unrel").alignX("center"));
		panel.add(createLogPanel(), new CC().spanX().grow().push().gapTop("unrel").alignX("center"));

		return panel;
	}

	private ScrollablePanel createLogPanel() {
		// The log pane starts empty; showStatus inserts entries into its HTML body.
		ScrollablePanel logPanel = new ScrollablePanel(new LC().fill());
		logPane = GuiUtil.createHtmlPane("");
		logPane.setEditable(false);
		logPane.setOpaque(false);
		JScrollPane pane = GuiFactory.createScrollPane((Component) logPane);
		pane.setBorder(null);
		pane.setMinimumSize(new Dimension(600, 150));
		logPanel.add(pane, new CC().grow().push());
		return logPanel;
	}

	@Override
	public void doAction() {
		// Resets the counter and clears the label before any scan.
		countScanned = 0;
		barcodeField.setText(null);
		showStatus(ScanStatus.NONE, "");
		if (languagePanel != null) {
			// The language row is shown only for two or more languages. With one language,
			// ScanBarcodeTask uses it directly; with none, the unfilled combo yields null and the
			// canonical language is used.
			if (languages.size() > 1) {
				languageCombo.setItemsList(languages, true);
				languagePanel.setVisible(true);
			} else {
				languagePanel.setVisible(false);
			}
		}
	}

	@Override
	public ActionTask getAction() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	/**
	 * Always allows the dialog.
	 */
	public String checkPreconditions(List<Course> selectedItems) {
		return null;
	}

	@Override
	public String check(Object value) {
		return checkPreconditions((List) value);
	}
}
