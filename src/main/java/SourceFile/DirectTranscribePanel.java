/*
 * Runs a loop over stored free-text images that are waiting to be transcribed. Each round reserves
 * one image comment and shows its image, question and format, and the user can commit typed text,
 * keep the image, delete it or defer it. Each action handler validates, updates the reserved
 * comment, then calls loadNextImage. That method reserves the next comment or, when none remain,
 * clears the view and notifies the finish listener. The current comment and the running total
 * drive the progress bar and the button states; widgets come from createContent, which refresh
 * reaches through initView on first use.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import ognl.OgnlException;

import org.apache.commons.text.StringEscapeUtils;

public class DirectTranscribePanel extends AbstractView {
	private static final Logger LOGGER = Logger.getLogger(DirectTranscribePanel.class.getName());
	private JLabel positionLabel;
	private ImagePreview imageView;
	private JTextArea textArea;
	private JButton deleteButton;
	private JButton keepButton;
	private JButton commitButton;
	private JButton deferButton;
	private ScanPreviewPanel previewPanel;
	/**
	 * The comment reserved by loadNextImage and shown now, or null when nothing is loaded.
	 * updateView enables the action buttons only while it is non-null, and the action handlers
	 * rely on that.
	 */
	private ImageComment currentComment;
	/**
	 * Protected so a subclass can replace it after construction. It is called when no images
	 * remain or the close button is pressed, and may be null.
	 */
	protected ActionFinishedListener finishListener;
	private ActionListener changeListener;
	private JProgressBar progressBar;
	/**
	 * Largest remaining count seen since the last reload. It serves as the progress bar maximum so
	 * that finished images move the bar forward instead of shrinking the scale.
	 */
	private int totalCount;
	private JLabel idLabel;
	private JLabel fileLabel, sizeLabel, timeLabel, questionLabel, textLabel, format, formatTitle;

	public DirectTranscribePanel(ActionFinishedListener finishListener, ActionListener changeListener) {
		super();
		this.finishListener = finishListener;
		this.changeListener = changeListener;
	}

	/**
	 * Shows progress as a position within the largest remaining count seen so far. Example: the
	 * first call finds 5 remaining, so totalCount is 5 and the bar shows 1 of 5; after one action
	 * 4 remain and it shows 2 of 5. If new images raise the count to 7, totalCount becomes 7 and
	 * the bar shows 1 of 7.
	 */
	private void loadNextImage() {
		int count = ImageComment.countForRawData(Application.getDatabase().getId(), null, false);
		if (count > 0) {
			if (count > totalCount) {
				totalCount = count;
				progressBar.setMaximum(totalCount);
			}
			int current = totalCount - count + 1;

			progressBar.setValue(current);
			progressBar.setToolTipText(current + ". von " + totalCount + " Bildern");

			// The reservation made here is released by clearCurrent through unlockTranscription.
			currentComment = ImageComment.reserveForEvaluation(Application.getDatabase(), (Course) null);
			updateView();
		} else {
			// With nothing left, clearCurrent releases any held comment and empties the view
			// before the finish listener is told.
			clearCurrent();
			currentComment = null;

			if (finishListener != null) {
				finishListener.actionFinished();
			}
		}
	}

	/**
	 * Resetting totalCount makes the next load start the progress scale afresh; clearCurrent
	 * releases the current reservation before the viewer is hidden and the database cache is
	 * cleared.
	 */
	@Override
	public void reload() {
		totalCount = 0;
		clearCurrent();
		previewPanel.hideViewer();
		Application.getDatabase().clearCache();
	}

	/**
	 * The id and file labels follow the session state, and the time and size labels follow the
	 * mapping mode. Every refresh then calls loadNextImage, which reserves a comment when any
	 * remain.
	 */
	@Override
	public void refresh() {
		if (!initialized) {
			initView();
		}
		idLabel.setVisible(ImageCommentPanel.isSessionActive());
		fileLabel.setVisible(ImageCommentPanel.isSessionActive());
		timeLabel.setVisible(Participant.isMappingModeCurrent());
		sizeLabel.setVisible(Participant.isMappingModeCurrent());
		loadNextImage();
	}

	/**
	 * Delete, defer, commit and text editing simply follow the flag. Keep is also disabled for
	 * barcode questions, and its tooltip then says that barcode questions cannot be kept as an
	 * image.
	 */
	private void setButtonsEnabled(boolean enabled) {
		deleteButton.setEnabled(enabled);
		deferButton.setEnabled(enabled);
		boolean choice = false;
		if (enabled && currentComment != null) {
			Frage question = currentComment.getQuestion();
			if (question != null) {
				choice = question.isBarcode();
			}
		}
		keepButton.setEnabled(enabled && !choice);
		if (choice) {
			keepButton.setToolTipText("Barcodefragen können nicht als Bild behalten werden.");
		} else {
			keepButton.setToolTipText(Messages.getString("imagecomment.he.keep"));
		}
		commitButton.setEnabled(enabled);
		textArea.setEditable(enabled);
	}

	/**
	 * Fills every label from the current comment, or blanks them when it is null. It then repaints
	 * and notifies the change listener with a null event, so that listener must accept null.
	 */
	private void updateView() {
		if (currentComment == null) {
			idLabel.setText(null);
			questionLabel.setText(null);
			textLabel.setText(null);
			format.setText(null);
			fileLabel.setText(null);
			sizeLabel.setText(null);
			positionLabel.setText(null);

			setButtonsEnabled(false);
			textArea.setText(null);
			previewPanel.reset();
		} else {
			idLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapBold(Course.getTermName())));
			imageView.setFile(currentComment.getImageFile());
			positionLabel.setText(currentComment.requireId() + "/" + currentComment.getState());

			setButtonsEnabled(true);

			fileLabel.setText(ImageComment.describeEvent(currentComment.getEvent()));
			timeLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapBold(Participant.getSingularName())));
			sizeLabel.setText(Participant.getFreeValueLabel(currentComment.getEvent(), currentComment.getRawDataId()));

			Frage question = currentComment.getQuestion();
			// The question label is stripped of markup in the canonical language. Without a
			// question it is the empty string, so the text label receives empty HTML.
			String label = question != null ? MarkupFormatter.stripMarkup(question.getLabel(Language.CANONICAL_LANGUAGE), false) : "";
			String maxText = Stuff.abbreviate(label, 110);
			questionLabel.setText(question != null ? HtmlTags.wrapHtml(HtmlTags.wrapBold(question.getTypeLabel())) : null);

			// When abbreviating to 110 changes the length, the full label goes through wrapLines
			// with width 100 and also becomes the tooltip. Otherwise the label is XML-escaped
			// before being wrapped in HTML, so markup characters in it show literally.
			if (label.length() != maxText.length()) {
				textLabel.setText(Stuff.wrapLines(label, 100, true));
				textLabel.setToolTipText(Stuff.wrapLines(label, 100, true));
			} else {
				textLabel.setText(HtmlTags.wrapHtml(StringEscapeUtils.escapeXml11(maxText)));
				textLabel.setToolTipText(null);
			}

			// A format is shown only for number and wildcard questions. With hideMode(3) the title
			// and value take no space when the string is null or empty.
			String str = null;
			if (question != null && (question.isNumber() || question.isWildcard())) {
				str = question.getFormatString(Language.CANONICAL_LANGUAGE);
			}

			format.setText(str);
			boolean visible = !Stuff.isEmpty(str);
			format.setVisible(visible);
			formatTitle.setVisible(visible);

			textArea.setText(currentComment.getTranscription());
			previewPanel.showResult(currentComment);
		}
		repaint();
		if (changeListener != null) {
			changeListener.actionPerformed(null);
		}
		if (currentComment != null) {
			// Focus is requested later on the event queue, so it lands in the text area after the
			// event that triggered this update has been handled.
			EventQueue.invokeLater(() -> textArea.requestFocusInWindow());
		}
	}

	@Override
	public String getFinishError() {
		return "Direkt";
	}

	/**
	 * Builds a two-column MigLayout form with right-aligned titles and growing values, followed by
	 * progress, the zoom toggles, the image scroll pane, the text editor and the action row. Every
	 * field used by the other methods is assigned here.
	 */
	@Override
	protected JComponent createContent() {
		progressBar = new JProgressBar(SwingConstants.HORIZONTAL, 0, 10);
		textLabel = GuiFactory.createLabel();
		format = GuiFactory.createLabel();
		positionLabel = GuiFactory.createLabel();
		fileLabel = GuiFactory.createLabel();
		timeLabel = GuiFactory.createLabel();
		sizeLabel = GuiFactory.createLabel();
		JScrollPane scroll = GuiFactory.createScrollPane();
		imageView = new ImagePreview(null, scroll, true, true, false, false);
		scroll.setViewportView(imageView);
		previewPanel = new ScanPreviewPanel(true);
		TextAreaPanel2 textPanel = new TextAreaPanel2("", true);
		textArea = textPanel.getTextArea();
		textArea.setFont(textArea.getFont().deriveFont(textArea.getFont().getSize() + 3f));

		JButton close = GuiFactory.createButton(Messages.getString("imagecomment.bt.quit"));
		close.setFont(close.getFont().deriveFont(10f));
		// Closing releases the reservation through clearCurrent before the finish listener is
		// notified.
		close.addActionListener((evt) -> {
			clearCurrent();
			if (finishListener != null) {
				finishListener.actionFinished();
			}
		});

		keepButton = new JButton(Messages.getString("imagecomment.bt.keep", ImageCommentPanel.stopTimer()));
		keepButton.setFont(keepButton.getFont().deriveFont(10f));
		keepButton.setToolTipText(Messages.getString("imagecomment.he.keep"));
		keepButton.addActionListener((evt) -> {
			keepImage();
		});

		deleteButton = GuiFactory.createButton(Messages.getString("imagecomment.bt.delete", ImageCommentPanel.stopTimer()));
		deleteButton.setFont(deleteButton.getFont().deriveFont(10f));
		deleteButton.setToolTipText(Messages.getString("imagecomment.he.delete"));
		deleteButton.addActionListener((evt) -> {
			deleteImage();
		});

		commitButton = GuiFactory.createButton(Messages.getString("imagecomment.bt.commit", ImageCommentPanel.stopTimer()));
		commitButton.setFont(commitButton.getFont().deriveFont(10f));
		commitButton.setToolTipText(Messages.getString("imagecomment.he.commit"));
		commitButton.addActionListener((evt) -> {
			commitText();
		});

		deferButton = GuiFactory.createButton(Messages.getString("imagecomment.bt.defer", ImageCommentPanel.stopTimer()));
		deferButton.setFont(deferButton.getFont().deriveFont(10f));
		deferButton.setToolTipText(Messages.getString("imagecomment.he.defer"));
		deferButton.addActionListener((evt) -> {
			deferImage();
		});

		// The three zoom toggles share one button group, so only one is selected. Each one
		// rescales the image view, then invalidates and repaints.
		JToggleButton fullpage = GuiFactory.createToggleButton("tb_zoom_fullpage_ft", "Vollständiges Bild", (evt) -> {
			imageView.setActualSize();
			invalidate();
			repaint();
		}, true);
		JToggleButton fitWidth = GuiFactory.createToggleButton("tb_zoom_fitwidth_ft", "Auf Breite skaliert", (evt) -> {
			imageView.setFitWidth();
			invalidate();
			repaint();
		}, false);
		JToggleButton originalSize = GuiFactory.createToggleButton("tb_zoom_1_1", "Originalgröße", (evt) -> {
			imageView.setFitHeight();
			invalidate();
			repaint();
		}, false);
		GuiFactory.createButtonGroup(fullpage, fitWidth, originalSize);
		// Added recursively to every child at the end, so the Ctrl shortcuts work whichever
		// component holds focus.
		ShortcutListener kl = new ShortcutListener(this);
		ScrollablePanel geometryPanel = new ScrollablePanel(new LC().wrapAfter(2).hideMode(3), new AC().grow(0).gap().grow(100));
		// The ID/state row is added only when getSuppressDialogs returns true; otherwise
		// positionLabel is filled but never shown.
		if (SwingHelpers.getSuppressDialogs()) {
			geometryPanel.add(GuiFactory.createLabel3(HtmlTags.wrapBold("ID/state")), new CC().alignX("right"));
			geometryPanel.add(positionLabel);
		}
		Color color = Application.getConfig().getBackgroundColor();
		geometryPanel.setBackground(color);
		idLabel = GuiFactory.createLabel();
		geometryPanel.add(idLabel, new CC().alignX("right").hideMode(3));
		geometryPanel.add(fileLabel, new CC().growX().pushX().hideMode(3));
		geometryPanel.add(GuiFactory.createLabel3(HtmlTags.wrapBold("Datei")), new CC().alignX("right"));
		geometryPanel.add(previewPanel.getStatusLabel(), new CC().growX().pushX());
		geometryPanel.add(timeLabel, new CC().alignX("right").gapTop("unrel"));
		geometryPanel.add(sizeLabel, new CC().gapTop("unrel").growX().pushX());
		questionLabel = GuiFactory.createLabel();
		geometryPanel.add(questionLabel, new CC().alignX("right").gapTop("unrel"));
		JScrollPane textScroller = GuiFactory.createScrollPane(
				textLabel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		geometryPanel.add(textScroller, new CC().maxHeight("200px").growX().pushX().gapTop("unrel"));
		formatTitle = GuiFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapBold("Format")));
		geometryPanel.add(formatTitle, new CC().alignX("right").gapTop("unrel").hideMode(3));
		geometryPanel.add(format, new CC().growX().pushX().gapTop("unrel").hideMode(3));
		// An empty growing label at the start of each split row pushes the rest of that row to the
		// right.
		geometryPanel.add(GuiFactory.createLabel3(""), new CC().gapTop("rel").spanX().split(3).growX());
		geometryPanel.add(GuiFactory.createLabel3("Fortschritt:"), new CC().gapTop("rel"));
		geometryPanel.add(progressBar, new CC().width("150px").gapTop("rel"));
		geometryPanel.add(GuiFactory.createLabel3(""), new CC().gapTop("2px").spanX().split(5).growX());
		geometryPanel.add(previewPanel.getViewButton(), new CC().gapRight("2*unrel").gapTop("2px"));
		geometryPanel.add(fullpage, new CC().gapTop("2px"));
		geometryPanel.add(fitWidth, new CC().gapTop("2px"));
		geometryPanel.add(originalSize, new CC().gapTop("2px"));
		geometryPanel.add(scroll, new CC().spanX().grow().push().minHeight("100"));
		geometryPanel.add(GuiFactory.createLabel3(HtmlTags.wrapBold("Text")), new CC().gapTop("2px"));
		geometryPanel.add(GuiFactory.createButton("Hilfe zu den Freitext-Funktionen", getHelpText()), new CC().tag("right").gapTop("2px"));
		geometryPanel.add(textPanel.getScrollPane(), new CC().spanX().grow(100, 50).push(100f, 50f).minHeight("50"));
		// All action buttons share one size group, so they get equal width. Keep and defer are
		// added only when allowed, and the close button is tagged to sit at the right.
		geometryPanel.add(commitButton, new CC().spanX().alignX("left").gapAfter("rel").gapTop("unrel").split(5).sizeGroupX("buttons"));
		if (isKeepAllowed()) {
			geometryPanel.add(keepButton, new CC().gapAfter("rel").sizeGroupX("buttons"));
		}
		geometryPanel.add(deleteButton, new CC().gapAfter("rel").sizeGroupX("buttons"));
		if (isDeferAllowed()) {
			geometryPanel.add(deferButton, new CC().sizeGroupX("buttons"));
		}
		geometryPanel.add(close, new CC().tag("right"));
		SwingHelpers.addKeyListenerRecursive(geometryPanel, kl);
		SwingHelpers.applyToggleBackground(geometryPanel, color);
		return geometryPanel;
	}

	private String getHelpText() {
		return "<html>"
				+ "<p>Für das Abtippen der Antwort, klicken Sie in das Textfeld und schreiben die Antwort ab.</p>"

				+ "<br/><b>Übernehmen [Strg + Enter]</b>"
				+ "<p>Mit dem  Knopf  \"Übernehmen\" löschen Sie das Bild aus der Datenbank, "
				+ "nur der abgetippte Text bleibt.</p>"

				+ "<br/><b>Behalten [Strg + B]</b>"
				+ "<p>Um sowohl das Bild als auch den abgetippten Text zu behalten, klicken Sie auf \"Behalten\". Die "
				+ "Antwort\n  wird  als  Bild  in  der Datenbank gespeichert, um sie zu einem späteren Zeitpunkt\n"
				+ " in eine Textform umzuwandeln.</p>"

				+ "<br/><b>Löschen [Strg + Entf]</b>"
				+ "<p>Wenn  Sie  ein  Bild  direkt  und  ohne vorheriges  Abtippen \"Löschen\", "
				+ "wird es aus der Datenbank\nentfernt, so dass kein Antworttext gespeichert wird.</p>"

				+ "<br/><b>Zurückstellen [Strg + U]</b>"
				+ "<p>Mit dem Knopf \"zurückstellen\" wird Ihnen das Bild in der Sicht \"Kommentare\" angezeigt.\n"
				+ "Dort können Sie zu einem späteren Zeitpunkt entscheiden, wie Sie damit verfahren wollen.</p>"
				+ "</html>";
	}

	/**
	 * Package-private hooks that return true here. Each decides both whether its button is added
	 * and whether its handler acts.
	 */
	boolean isDeferAllowed() {
		return true;
	}

	boolean isKeepAllowed() {
		return true;
	}

	/**
	 * Each handler checks its button's enabled state because ShortcutListener calls these methods
	 * directly. The buttons are disabled whenever updateView finds no current comment, so
	 * currentComment is set past the check.
	 */
	void deferImage() {
		if (isDeferAllowed() && deferButton.isEnabled()) {
			// The typed text is stored with the deferred comment, and the next image is loaded.
			currentComment.deferWithText(textArea.getText());
			loadNextImage();
		}
	}

	void deleteImage() {
		if (!deleteButton.isEnabled()) {
			return;
		}
		// A false result means the image no longer exists. Either way the next image is loaded.
		if (currentComment.releaseOrDelete(null)) {
			MessageBus.info("Das Bild wurde gelöscht.");
		} else {
			MessageBus.info("Das Bild konnte nicht gelöscht werden, da es nicht mehr existiert.");
		}
		loadNextImage();
	}

	void keepImage() {
		if (isKeepAllowed() && keepButton.isEnabled()) {
			// A false result means the image no longer exists; the next image is loaded in both
			// cases.
			if (currentComment.keepOrQuarantine(null)) {
				MessageBus.info("Der Freitext wurde dauerhaft als Bild gespeichert.");
			} else {
				MessageBus.info("Das Bild konnte nicht gespeichert werden, da es nicht mehr existiert.");
			}
			loadNextImage();
		}
	}

	/**
	 * Validation runs in this order: non-blank text, then for wildcard questions the German IBAN
	 * rule and the format mask, then geo coordinates, then the barcode condition. The first
	 * failure shows an error and keeps the current image reserved.
	 */
	void commitText() {
		if (!commitButton.isEnabled()) {
			return;
		}
		String text = textArea.getText();
		if (text.trim().isEmpty()) {
			GuiFactory.showErrorDialog("Bitte geben Sie einen Text ein.");
			return;
		}
		Frage question = currentComment.getQuestion();

		if (question != null) {
			if (question.isWildcard()) {
				// Wildcard and geo answers are trimmed and stored trimmed. Other answers, barcode
				// ones included, keep their surrounding whitespace unless one of these branches
				// ran first.
				text = text.trim();
				if (question.isIbanDe() && !InputMaskFormatter.isGermanIban(text)) {
					GuiFactory.showErrorDialog(Messages.getString("reco.er.wildcard.question.format.iban"));
					return;
				}
				String format = question.getFormatString(Language.CANONICAL_LANGUAGE);
				if (!InputMaskFormatter.matchesFormat(text, format)) {
					GuiFactory.showErrorDialog(Messages.getString("reco.er.wildcard.question.format", format));
					return;
				}
			}
			if (question.hasGeoLocalization()) {
				text = text.trim();
				if (!Stuff.isEmpty(text) && !CoordinateUtil.isCoordinate(text)) {
					GuiFactory.showErrorDialog(Messages.getString("reco.er.geo.bad.location"));
					return;
				}
			}
			if (question.isBarcode()) {
				String condition = question.getBarcodeValidation();
				// An OgnlException from evaluating the condition is logged and reported, and
				// nothing is stored.
				try {
					if (!Frage.isValidBarcode(text, condition)) {
						GuiFactory.showErrorDialog("Text erfüllt nicht die Barcodebedingung: '" + condition + "'");
						return;
					}
				} catch (OgnlException e) {
					LOGGER.log(Level.SEVERE, "while validating barcode", e);
					GuiFactory.showErrorDialog("Fehler beim Prüfen der Barcodebedingung.");
					return;
				}
			}
		}
		// finishTranscription returns false when the image no longer exists; the next image is
		// loaded in both cases.
		if (currentComment.finishTranscription(null, text)) {
			MessageBus.info("Das Bild wurde ersetzt durch: " + text);
		} else {
			MessageBus.info("Das Bild konnte nicht ersetzt werden, da es nicht mehr existiert.");
		}
		loadNextImage();
	}

	@Override
	protected String isShowErrorDialog() {
		return "Handschrifttexte im Programm abtippen";
	}

	@Override
	public String getTitleKey() {
		return "Starten";
	}

	/**
	 * Returns the same text as isShowErrorDialog.
	 */
	@Override
	public String getAction() {
		return isShowErrorDialog();
	}

	/**
	 * Releases the reservation and drops the reference so that updateView takes its empty branch,
	 * then clears the image and the text.
	 */
	private void clearCurrent() {
		if (currentComment != null) {
			currentComment.unlockTranscription();
		}
		currentComment = null;
		imageView.setFile((File) null);
		textArea.setText("");
		updateView();
	}

	@Override
	public String getIconName() {
		return "direct_anonymize";
	}
}
