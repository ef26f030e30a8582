/*
 * Shows the outcome of a finished UploadAction, held in the inherited value field, and offers to
 * run that action again. doAction builds one HTML message from the files lacking TIFFs and the two
 * clustering reports, fills the controls that createContent made, and sets the OK state. On OK,
 * getAction turns off singleLevel, reapplies the stapel course, asks for confirmation before a
 * page-mode run when the no-pseudonym report has errors, and returns the same action with a
 * listener that refreshes the owner and shows a summary.
 */
package SourceFile;

import com.google.common.base.Joiner;

import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;

import net.miginfocom.layout.CC;

class BindingCheckDialog extends DataDialog {
	/**
	 * Shown only when the no-pseudonym report has errors; in that case its state decides whether
	 * OK is enabled.
	 */
	private JCheckBox partialCheckBox;

	private Component partialInfo;

	private JEditorPane messageArea;

	/**
	 * Set by doAction when a demo licence yields no message; from then on setVisible(true) is
	 * ignored, while hiding still passes through.
	 */
	private boolean skipDialog;

	final UploadTilePanel owner;

	BindingCheckDialog(UploadTilePanel owner) {
		super("Pr\u00fcfe Heftung", Application.getMainFrame());
		this.owner = owner;
	}

	@Override
	public void setVisible(boolean visible) {
		if (skipDialog && visible) {
			return;
		}
		super.setVisible(visible);
	}

	public String getPartialMessage(UploadAction value) {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public ActionTask getAction() {
		((UploadAction) value).setSingleLevel(false);
		// Stops when stapel mode is on but no course is chosen; applyStapelEvent has already shown
		// the error, and returning null hands back no task.
		if (!owner.applyStapelEvent((UploadAction) value)) {
			return null;
		}

		// The confirmation is asked only when the no-pseudonym report has errors; declining
		// returns null.
		if (hasMissingTiffs() && !confirmProceed()) {
			return null;
		}

		((UploadAction) value).setPageMode(hasMissingTiffs());
		((UploadAction) value).setFinishedListener(() -> {
			owner.updateLabels();
			if (owner.listener != null) {
				owner.listener.actionFinished();
			}
			String message = HtmlTags.wrapH2(owner.getDoneText()) + Joiner.on("<br/>").join(((UploadAction) value).getMessages());
			GuiFactory.showSizedDialog(owner.getDoneText(), message, UiConstants.XLARGE_DIALOG_SIZE);
		});

		return (ActionTask) value;
	}

	@Override
	public String getOkText() {
		return owner.getUploadButtonText();
	}

	@Override
	public String getName() {
		return "Ergebnis der Heften-Pr\u00fcfung";
	}

	@Override
	public void doAction() {
		StringBuilder message = new StringBuilder();
		ArrayList<File> missingTiffs = ((UploadAction) value).getFiles();
		if (!missingTiffs.isEmpty()) {
			List<String> fileNames = new ArrayList<>(missingTiffs.size());
			for (File tiffFile : missingTiffs) {
				fileNames.add(tiffFile.getName());
			}
			message.append(HtmlTags.bulletList("Zu folgenden Dateien fehlen die korrespondierenden TIFF-Dateien", fileNames));
		}

		MatchReport noPseudonyms = ((UploadAction) value).getNoPseudonymGroups();
		WarningReport pseudonyms = ((UploadAction) value).getPseudonymGroups();

		// Problems mean errors in the no-pseudonym report or warnings in the pseudonym report;
		// either report may be null.
		boolean problemsOccured = (noPseudonyms != null && noPseudonyms.hasErrors()) || (pseudonyms != null && pseudonyms.hasWarnings());
		if (problemsOccured) {
			String errText = buildClusteringError(noPseudonyms, pseudonyms);
			if (Application.isSpecialModeActive()) {
				message.append(Messages.getString("filedb.uploadmany.er.clusteringerror.intro", new Object[] { errText }));
			} else {
				message.append(Messages.getString("uploadmany.er.clusteringerror.intro", new Object[] { errText }));
			}

			message.append(Messages.getString("uploadmany.er.clusteringerror.options1", new Object[] {}));
			// This option text appears only for no-pseudonym errors, the same case that shows the
			// partial-upload checkbox.
			if (noPseudonyms != null && noPseudonyms.hasErrors()) {
				message.append(Messages.getString("uploadmany.er.clusteringerror.options2", new Object[] {}));
			}
			message.append(Messages.getString("uploadmany.er.clusteringerror.example", new Object[] {}));
		}

		// Each non-null report adds at least a line break here, so the message is empty only when
		// both reports are null and no file lacks its TIFF.
		appendMessages(message, noPseudonyms, pseudonyms);

		// An empty message is tolerated only under a demo licence, where the dialog is skipped;
		// otherwise it is an illegal state.
		if (message.length() == 0) {
			if (Initializer.isDemoLicence()) {
				skipDialog = true;
				return;
			} else {
				throw new IllegalStateException("programming error: no message in Upload dialog");
			}
		}

		messageArea.setText(HtmlTags.wrapHtml(message.toString()));

		partialCheckBox.setVisible(hasMissingTiffs());
		partialInfo.setVisible(hasMissingTiffs());
		// OK starts disabled unless isPartialChecked holds; the checkbox listener re-evaluates it
		// on every change.
		okButton.setEnabled(isPartialChecked());

		packDialog();
		setVerticalScrollPolicy(true);
		pack();
		SwingHelpers.resetCaretAndScroll(messageArea);
	}

	/**
	 * Collects only error and warning texts, each followed by a line break; section headings
	 * appear when both reports exist and the Initializer edition check passes, even for a report
	 * with nothing to add. Example: both reports present, pseudonym warnings only, gives heading,
	 * heading, warning text.
	 */
	private String buildClusteringError(MatchReport noPseudonyms, WarningReport pseudonyms) {
		StringBuilder text = new StringBuilder();
		boolean both = (noPseudonyms != null && pseudonyms != null && Initializer.isQuestorPro());
		if (noPseudonyms != null) {
			if (both) {
				text.append(HtmlTags.wrapH1("B\u00f6gen ohne Pseudonym"));
			}
			if (noPseudonyms.hasErrors()) {
				text.append(noPseudonyms.getErrorText());
				text.append("<br/>");
			}
		}
		if (pseudonyms != null) {
			if (both) {
				text.append(HtmlTags.wrapH1("B\u00f6gen mit Pseudonym"));
			}
			if (pseudonyms.hasWarnings()) {
				text.append(pseudonyms.getWarningText());
				text.append("<br/>");
			}
		}
		return text.toString();
	}

	/**
	 * Unlike buildClusteringError, appends each non-null report's complete HTML whether or not it
	 * has errors, with the same heading rule.
	 */
	private void appendMessages(StringBuilder plan, MatchReport noPseudonyms, WarningReport pseudonyms) {
		boolean both = (noPseudonyms != null && pseudonyms != null && Initializer.isQuestorPro());
		if (noPseudonyms != null) {
			if (both) {
				plan.append(HtmlTags.wrapH1("B\u00f6gen ohne Pseudonym"));
			}
			plan.append(noPseudonyms.toHtml());
			plan.append("<br/>");
		}
		if (pseudonyms != null) {
			if (both) {
				plan.append(HtmlTags.wrapH1("B\u00f6gen mit Pseudonym"));
			}
			plan.append(pseudonyms.toHtml());
			plan.append("<br/>");
		}
	}

	/**
	 * A null value gives false. With no-pseudonym errors, OK follows the checkbox; otherwise it
	 * needs the action to report results.
	 */
	private boolean isPartialChecked() {
		if (value == null) {
			return false;
		}
		if (hasMissingTiffs()) {
			return partialCheckBox.isSelected();
		} else {
			return ((UploadAction) value).hasResults();
		}
	}

	private boolean hasMissingTiffs() {
		return (((UploadAction) value).getNoPseudonymGroups() != null && ((UploadAction) value).getNoPseudonymGroups().hasErrors());
	}

	@Override
	public String getActionText() {
		return "Pr\u00fcfe Heftung";
	}

	@Override
	public JComponent createContent() {
		ScrollablePanel panel = new ScrollablePanel();

		messageArea = SwingHelpers.createHtmlPane("");
		messageArea.setEditable(false);
		panel.add(GuiFactory.createScrollPane((Component) messageArea), new CC().grow().push().width("500:700").height("300:500").wrap());

		partialCheckBox = GuiFactory.createOptionBox(owner.getSingleSheetText());
		partialCheckBox.addChangeListener(event -> okButton.setEnabled(isPartialChecked()));
		panel.add(partialCheckBox, new CC().split(2));
		// Help text is built at click time from the current value: the partial-upload text for the
		// current mode, a pseudonym note if that report exists, then the example text.
		partialInfo = GuiFactory.createUsageButton(owner.getSingleSheetText(), (evaluation) -> {
			StringBuilder message = new StringBuilder(getPartialUploadMessage());
			if (((UploadAction) value).getPseudonymGroups() != null) {
				message.append(Messages.getString("uploadpersp.he.partialupload.pseudonyms", new Object[] {}));
			}
			message.append(Messages.getString("uploadmany.er.clusteringerror.example", new Object[] {}));
			return HtmlTags.wrapHtml(message.toString());
		});
		panel.add(partialInfo);
		return panel;
	}

	private String getPartialUploadMessage() {
		if (Application.isSpecialModeActive()) {
			return Messages.getString("filedb.uploadpersp.he.partialupload", new Object[] {});
		} else {
			return Messages.getString("uploadpersp.he.partialupload", new Object[] {});
		}
	}

	/**
	 * Asks whether to continue, explaining that missing pages scanned later can no longer be
	 * attached to their sheet; returns true to proceed.
	 */
	private boolean confirmProceed() {
		return GuiFactory.askConfirmation(owner.getSingleSheetText(), "<p>Wenn Sie jetzt fortfahren, k\u00f6nnen die fehlenden Seiten sp\u00e4ter<br/>" + "zwar noch nachgescannt und hochgeladen werden, aber nicht mehr dem richtigen<br/>" + "Bogen zugeordnet werden.<br/>" + "<br/>" + "Das bedeutet, dass Sie keine Auswertungsformen verwenden k\u00f6nnen, die auf<br/>" + "Fragebogenebene arbeiten. Unter anderem l\u00e4sst sich die Daten-Destille dann nicht<br/>" + "mehr sinnvoll einsetzen.<br/>" + "<br/>" + "Brechen Sie ab, und ignorieren Sie alle Seiten unvollst\u00e4ndiger<br/>" + "B\u00f6gen, um sp\u00e4ter diese B\u00f6gen am St\u00fcck komplett hochzuladen.<br/>" + "<br/>" + "Wollen Sie mit dem Hochladen fortfahren?");
	}

	/**
	 * @see SourceFile.DataDialog#formatValue(java.lang.Object)
	 */
	@Override
	public String check(Object data) {
		return getPartialMessage((UploadAction) data);
	}
}
