/*
 * Editor for one ImageComment at a time: it shows the scanned image with zoom toggles, the
 * question's type, label preview and format, the status, and a text area where the image's content
 * is typed. init creates the components, buildContent lays them out, setItem swaps the item and
 * refreshView copies it into the components. Four actions, reachable by button or Ctrl shortcut,
 * keep the image, delete it, replace it with the typed text or apply the state's choice, then drop
 * the item and notify listeners. When PortalSettings.hasNoAnonymPass is true, editing needs an
 * explicit start and a lock on the item; otherwise it starts as soon as an item is set.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.text.StringEscapeUtils;

public class ImageCommentPanel extends AbstractModelEditor<ImageComment> {

	private JLabel statusLabel;

	private JLabel hintLabel;

	private JLabel formatLabel;

	private JLabel previewLabel;
	private JLabel typeLabel;
	private JLabel formatTitleLabel;
	private JLabel formatValueLabel;

	private ImagePreview imagePanel;
	private JScrollPane scrollPane;

	private JTextArea commentArea;

	private JButton deleteButton;
	private JButton keepButton;
	private JButton commitButton;
	private JButton approveButton;

	/**
	 * Null when nothing is shown; set by setItem and cleared after each of the four actions.
	 */
	private ImageComment currentItem;
	private TextAreaPanel2 textEditor;

	/**
	 * Created last in init; refreshSlider checks it for null.
	 */
	private ScanPreviewPanel sizePanel;

	private JToggleButton fullPageButton;
	private JToggleButton fitWidthButton;
	private JToggleButton originalSizeButton;

	/**
	 * The action buttons, text area and zoom toggles are usable only while editing; keep is also
	 * disabled for barcode questions, with a tooltip saying why.
	 */
	@Override
	protected void setEditingInProgress(boolean editing) {

		super.setEditingInProgress(editing);

		deleteButton.setEnabled(editing);

		boolean barcode = false;

		if (editing) {

			if (currentItem != null) {

				Frage question = currentItem.getQuestion();

				if (question != null) {

					barcode = question.isBarcode();
				}
			}
		}

		keepButton.setEnabled(editing && !barcode);

		if (barcode) {

			keepButton.setToolTipText("Barcodefragen können nicht als Bild behalten werden.");
		}
		else {

			keepButton.setToolTipText(Messages.getString("imagecomment.he.keep"));
		}

		commitButton.setEnabled(editing);
		commentArea.setEditable(editing);

		fullPageButton.setEnabled(editing);
		fitWidthButton.setEnabled(editing);
		originalSizeButton.setEnabled(editing);
	}

	/**
	 * Rebuilds every label from currentItem; with no item it clears them, disables approve and
	 * ends editing, which also disables the action buttons.
	 */
	private void refreshView() {

		hintLabel.setVisible(isSessionActive());
		formatLabel.setVisible(isSessionActive());

		hintLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapBold(Course.getTermName())));

		if (currentItem == null) {

			sizePanel.reset();

			typeLabel.setText(" ");
			previewLabel.setText(" ");
			formatValueLabel.setText(null);
			formatValueLabel.setVisible(false);
			formatTitleLabel.setVisible(false);

			commentArea.setText(null);
			approveButton.setEnabled(false);
			statusLabel.setText(null);
			imagePanel.setFile((File) null);
			formatLabel.setText(null);
			setEditingInProgress(false);
		}
		else {

			File file = currentItem.getImageFile();

			imagePanel.setFile(file);
			formatLabel.setText(ImageComment.describeEvent(currentItem.getEvent()));

			Frage frage = currentItem.getQuestion();

			// The question label in the canonical language without markup. When Stuff.truncate
			// shortens it at 110 characters, the full text is shown wrapped at 100 characters with
			// the same text as tooltip; otherwise the text is XML-escaped and shown whole.
			String preview = MarkupFormatter.stripMarkup(frage.getLabel(Language.CANONICAL_LANGUAGE), false);
			String cutPreview = Stuff.truncate(preview, 110);

			typeLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapBold(frage.getTypeLabel())));

			if (preview.length() != cutPreview.length()) {

				previewLabel.setText(Stuff.wrapLines(preview, 100, true));
				previewLabel.setToolTipText(Stuff.wrapLines(preview, 100, true));
			}
			else {

				previewLabel.setText(HtmlTags.wrapHtml(StringEscapeUtils.escapeXml11(cutPreview)));
				previewLabel.setToolTipText(null);
			}

			String formatText = null;

			// Only number and wildcard questions get a format; the title and value labels hide
			// when it is null or empty.
			if (frage.isNumber() || frage.isWildcard()) {

				formatText = frage.getFormatString(Language.CANONICAL_LANGUAGE);
			}

			formatValueLabel.setText(formatText);

			boolean visible = !Stuff.isNullOrEmpty(formatText);

			formatValueLabel.setVisible(visible);
			formatTitleLabel.setVisible(visible);

			commentArea.setText(currentItem.getTranscription());

			// The item's state decides whether approve is enabled and what the status label says.
			Filter2 state = currentItem.getState();
			approveButton.setEnabled(state.isEnabled());
			statusLabel.setText(state.getText());

			sizePanel.showResult(currentItem);
		}
	}

	@Override
	protected boolean canEdit() {

		return true;
	}

	/**
	 * In single mode the item must be claimed first; a failed claim shows an error and leaves
	 * editing off. Approve stays disabled while editing in single mode and follows the item's
	 * state otherwise.
	 */
	@Override
	protected void startEditing() {

		if (currentItem == null) {

			return;
		}

		Evaluation db = Application.getDatabase();

		boolean single = PortalSettings.hasNoAnonymPass(db);

		if (single) {

			if (!currentItem.claim()) {

				MessageBus.error("Kommentar konnte nicht zum Bearbeiten gesperrt werden.");
				return;
			}
		}

		onEditStart();

		if (single) {

			editButton.setText("Bearbeiten beenden");
		}

		setApproveEnabled(!single && currentItem.getState().isEnabled());
		inEditMode = true;
		setEditingInProgress(true);
	}

	@Override
	protected void finishEditing(boolean suppressException) {

		finishEditing(suppressException, true);
	}

	/**
	 * Returns at once unless single mode is on, so in the other mode editing is not ended here.
	 * closeCurrentImage is false after an action, when currentItem is already null, so nothing is
	 * unlocked.
	 */
	private void finishEditing(boolean suppressException, boolean closeCurrentImage) {

		Evaluation db = Application.getDatabase();

		boolean single = PortalSettings.hasNoAnonymPass(db);

		if (!single) {

			return;
		}

		// A non-null getErrorMessage shows a dialog and keeps the editor in edit mode.
		if (!suppressException) {

			String errors = getErrorMessage();

			if (errors != null) {

				GuiFactory.showErrorDialog(errors);
				return;
			}
		}

		if (closeCurrentImage && currentItem != null) {

			currentItem.unlockTranscription();
		}

		// Listeners hear of the end only when editing was under way.
		if (inEditMode) {

			notifyListeners();
			editButton.requestFocusInWindow();
		}

		setApproveEnabled(currentItem != null && currentItem.getState().isEnabled());
		editButton.setText("Bearbeiten");

		inEditMode = false;
		setEditingInProgress(false);
	}

	/**
	 * The tooltip reads the state's description from currentItem; every caller passes true only
	 * when currentItem is non-null.
	 */
	private void setApproveEnabled(boolean enabled) {

		approveButton.setEnabled(enabled);

		if (enabled) {

			approveButton
					.setToolTipText("Die im verteilten Anonymisierer gewählte Aktion durchführen: " + currentItem.getState().getDescription());
		}
		else {

			approveButton.setToolTipText(null);
		}
	}

	/**
	 * Top row: status, hint, format, type, scrollable preview and format labels beside the view
	 * button and zoom toggles; then the image scroll pane, the text editor and the action buttons.
	 * The shortcut listener is added through the whole panel so the Ctrl keys work wherever focus
	 * is.
	 */
	@Override
	protected void buildContent(final JPanel panel) {

		ScrollablePanel scrollablePanel = new ScrollablePanel(new LC().insetsAll("0"));
		scrollablePanel.add(GuiFactory.createLabel3(""), new CC().gapTop("unrel").spanX().split(5).growX());
		scrollablePanel.add(sizePanel.getViewButton(), new CC().gapRight("2*unrel").gapTop("unrel"));
		scrollablePanel.add(fullPageButton, new CC().gapTop("unrel"));
		scrollablePanel.add(fitWidthButton, new CC().gapTop("unrel"));
		scrollablePanel.add(originalSizeButton, new CC().gapTop("unrel"));

		ScrollablePanel scrollablePanel_1 = new ScrollablePanel(new LC().insetsAll("0").wrapAfter(2), new AC().align("right").gap().align("left")
				.grow());
		scrollablePanel_1.add(GuiFactory.createLabel3(HtmlTags.wrapBold("Status")));
		scrollablePanel_1.add(statusLabel);
		// hideMode(3) makes hidden labels take no space.
		scrollablePanel_1.add(hintLabel, new CC().hideMode(3));
		scrollablePanel_1.add(formatLabel, new CC().hideMode(3));
		scrollablePanel_1.add(typeLabel);
		scrollablePanel_1.add(GuiFactory.createScrollPane(previewLabel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), new CC().growX()
				.minHeight("20px").maxHeight("200px"));
		scrollablePanel_1.add(formatTitleLabel, new CC().hideMode(3));
		scrollablePanel_1.add(formatValueLabel, new CC().hideMode(3));
		panel.add(scrollablePanel_1, new CC().spanX().split(2).growX());

		panel.add(scrollablePanel, new CC().alignY("bottom"));

		panel.add(scrollPane, new CC().spanX().grow().push().minHeight("100"));

		panel.add(GuiFactory.createLabel3(HtmlTags.wrapBold("Text")), new CC().spanX().alignX("left").gapTop("5"));
		panel.add(textEditor.getScrollPane(), new CC().spanX().grow().push().minHeight("50"));

		panel.add(commitButton, new CC().alignX("left").gapAfter("2").gapTop("2").spanX().split(5));
		panel.add(keepButton, new CC().gapAfter("2"));
		panel.add(deleteButton, new CC().gapAfter("2"));
		panel.add(approveButton);

		KeyListener kl = new ShortcutKeyListener(this);

		SwingHelpers.addKeyListenerRecursive(panel, kl);
	}

	@Override
	public void initComponents() {

		currentItem = null;
		refreshView();
	}

	/**
	 * Ends editing of the previous item first, unlocking it only if it was being edited, then
	 * shows the new one. Without single mode the edit button is hidden and editing starts straight
	 * away.
	 */
	public void setItem(final ImageComment item) {

		finishEditing(false, inEditMode);
		currentItem = item;

		refreshView();

		Evaluation db = Application.getDatabase();

		boolean single = PortalSettings.hasNoAnonymPass(db);

		editButton.setVisible(single);

		if (!single) {

			startEditing();
		}

	}

	/**
	 * Name of the shortcut modifier put into the button labels: "Cmd" on a Mac, "Strg" elsewhere.
	 */
	public static String stopTimer() {

		return DesktopIntegration.isMac() ? "Cmd" : "Strg";
	}

	/**
	 * Creates every component that buildContent, refreshView and setEditingInProgress use, so it
	 * must run before them.
	 */
	@Override
	public void init() {

		statusLabel = GuiFactory.createLabel();
		hintLabel = GuiFactory.createLabel();

		formatLabel = GuiFactory.createLabel();
		typeLabel = GuiFactory.createLabel();

		previewLabel = GuiFactory.createLabel();

		formatTitleLabel = GuiFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapBold("Format")));
		formatValueLabel = GuiFactory.createLabel();

		scrollPane = GuiFactory.createScrollPane();

		imagePanel = new ImagePreview(null, scrollPane, true, true, false, false);

		scrollPane.setViewportView(imagePanel);

		textEditor = new TextAreaPanel2("", true);
		commentArea = textEditor.getTextArea();

		commentArea.setFont(commentArea.getFont().deriveFont((float) (commentArea.getFont().getSize() + 3)));

		keepButton = new JButton(Messages.getString("imagecomment.bt.keep", stopTimer()));
		keepButton.setToolTipText(Messages.getString("imagecomment.he.keep"));
		keepButton.addActionListener(e -> keepImage());

		deleteButton = GuiFactory.createButton(Messages.getString("imagecomment.bt.delete", stopTimer()));
		deleteButton.setToolTipText(Messages.getString("imagecomment.he.delete"));
		deleteButton.addActionListener(e -> deleteImage());

		commitButton = GuiFactory.createButton(Messages.getString("imagecomment.bt.commit", stopTimer()));
		commitButton.setToolTipText(Messages.getString("imagecomment.he.commit"));
		commitButton.addActionListener(e -> commitComment());

		approveButton = GuiFactory.createButton(Messages.getString("imagecomment.bt.approve", stopTimer()));
		approveButton.addActionListener(e -> approveImage());

		// Each zoom toggle saves the typed text and puts it back after refreshView, which would
		// otherwise reset the text area to the stored transcription.
		fullPageButton = GuiFactory.createToggleButton("tb_zoom_fullpage_ft", "Vollständiges Bild", e -> {

			String typed = commentArea.getText();
			refreshView();
			commentArea.setText(typed);
			imagePanel.setActualSize();
			imagePanel.invalidate();
			imagePanel.repaint();
		}, true);

		fitWidthButton = GuiFactory.createToggleButton("tb_zoom_fitwidth_ft", "Auf Breite skaliert", e -> {

			String typed = commentArea.getText();
			refreshView();
			commentArea.setText(typed);
			imagePanel.setFitWidth();
			imagePanel.invalidate();
			imagePanel.repaint();
		}, false);

		originalSizeButton = GuiFactory.createToggleButton("tb_zoom_1_1", "Originalgr\u00F6ße", e -> {

			String typed = commentArea.getText();
			refreshView();
			commentArea.setText(typed);
			imagePanel.setFitHeight();
			imagePanel.invalidate();
			imagePanel.repaint();
		}, false);

		// Grouped so only one zoom mode is selected at a time.
		GuiFactory.createButtonGroup(fullPageButton,
				fitWidthButton,
				originalSizeButton);

		sizePanel = new ScanPreviewPanel(true);
	}

	/**
	 * Checks its own button because Ctrl+B calls it directly. A false result from keepOrQuarantine
	 * is reported as the image no longer existing; afterwards the item is dropped without
	 * unlocking and listeners are told through valueChanged.
	 */
	protected void keepImage() {

		if (!keepButton.isEnabled()) {

			return;
		}

		if (currentItem.keepOrQuarantine(null)) {

			MessageBus.info("Der Kommentar/ Text wurde dauerhaft als Bild gespeichert.");
		}
		else {

			MessageBus.info("Das Bild konnte nicht gespeichert werden, da es nicht mehr existiert.");
		}

		currentItem = null;
		finishEditing(false, false);
		valueChanged();
	}

	/**
	 * The handler runs after an image was kept, deleted, approved or replaced by its text, see
	 * {@link #addListener(EditorDataListener2)}.
	 */
	public void setFinishHandler(EditorDataListener2 handler) {
		addListener(handler);
	}

	/**
	 * Guarded like keepImage since Ctrl+Delete calls it directly; false from releaseOrDelete is
	 * reported as the image being gone.
	 */
	protected void deleteImage() {

		if (!deleteButton.isEnabled()) {

			return;
		}

		if (currentItem.releaseOrDelete((Evaluation) null)) {

			MessageBus.info("Das Bild wurde gelöscht.");
		}
		else {

			MessageBus.info("Das Bild konnte nicht gelöscht werden, da es nicht mehr existiert.");
		}

		currentItem = null;
		finishEditing(false, false);
		valueChanged();
	}

	/**
	 * Applies whatever the item's state chose, with no message, then drops the item like the other
	 * actions.
	 */
	protected void approveImage() {

		if (!approveButton.isEnabled()) {

			return;
		}

		currentItem.applyQuarantineChoice();

		currentItem = null;
		finishEditing(false, false);
		valueChanged();
	}

	/**
	 * Rejects blank text. Wildcard answers are trimmed, must be a German IBAN when the question
	 * asks for one, and must match the question's format string; geo questions need a coordinate.
	 * Only then is the image replaced by the text.
	 */
	protected void commitComment() {

		if (!commitButton.isEnabled()) {

			return;
		}

		String text = commentArea.getText();

		if (text.trim().isEmpty()) {

			GuiFactory.showErrorDialog("Bitte geben Sie einen Text ein.");
			return;
		}

		Frage frage = currentItem.getQuestion();

		if (frage.isWildcard()) {

			text = text.trim();

			if (frage.isIbanDe() && !InputMaskFormatter.isGermanIban(text)) {

				GuiFactory.showErrorDialog(Messages.getString("reco.er.wildcard.question.format.iban"));
				return;
			}

			String format = currentItem.getQuestion().getFormatString(Language.CANONICAL_LANGUAGE);

			if (!InputMaskFormatter.matchesFormat(text, format)) {

				GuiFactory.showErrorDialog(Messages.getString("reco.er.wildcard.question.format", format));
				return;
			}
		}

		if (frage.hasGeoLocalization()) {

			text = text.trim();

			if (!Stuff.isNullOrEmpty(text) && !CoordinateUtil.isCoordinate(text)) {

				GuiFactory.showErrorDialog(Messages.getString("reco.er.geo.bad.location"));
				return;
			}
		}

		if (currentItem.finishTranscription((Evaluation) null, text)) {

			MessageBus.info("Das Bild wurde ersetzt durch: " + text);
		}
		else {

			MessageBus.info("Das Bild konnte nicht ersetzt werden, da es nicht mehr existiert.");
		}

		currentItem = null;
		finishEditing(false, false);
		valueChanged();
	}

	@Override
	public String getErrorMessage() {

		return null;
	}

	@Override
	public JComponent getFocusComponent() {

		return null;
	}

	/**
	 * An anonymizing session (distributed typing of handwritten comments) is active while the
	 * anonymizers' access password is set.
	 */
	public static boolean isSessionActive() {

		return !Stuff.isNullOrEmpty(PortalSettings.anonymPass.getValue(Application.getDatabase()));
	}

	@Override
	public String getTitle() {

		return "Bearbeiten";
	}

	/**
	 * sizePanel is null until init has run.
	 */
	public void refreshSlider() {

		if (sizePanel != null) {

			sizePanel.hideViewer();
		}
	}
}
