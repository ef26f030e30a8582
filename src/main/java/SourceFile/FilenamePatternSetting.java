/*
 * Extends the merge-mode choice with a file-name pattern field and a help button listing the
 * variables the pattern may use. Field and button are enabled only in the individual-PDF mode. The
 * setting that stores the pattern is supplied through refreshModes, which must run before load or
 * save, since both read or write that setting.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

/**
 * Creates a setting with a filename pattern. This setting should be refreshed
 * using a text setting which contains a pattern.
 */
@SuppressWarnings("serial")
public class FilenamePatternSetting extends MergeModeSetting {

	protected JTextField patternField = new JTextField(30);

	/**
	 * The lambda builds the help HTML from the integrated text followed by a bulleted list of the
	 * currently available variables.
	 */
	protected JButton helpButton = GuiFactory.createUsageButton(Messages.getString("klausformattinghelp.tt"),
			x -> {
				return HtmlUtils.wrapHtml(getIntegratedText()
						+ HtmlUtils.wrapUnorderedList(SettingSupport.buildHtml(availableVariables(), new String[0])));
			});

	protected FilenamePatternSetting() {
		this.helpButton.setToolTipText(Messages.getString("klausformattinghelp.tt"));
	}

	@Override
	public void addTo(JPanel controlPanel) {
		super.addTo(controlPanel);
		controlPanel.add(GuiFactory.createLabel2(Messages.getString("klauspdfcomposition.pattern.information")));
		controlPanel.add(this.patternField, new CC().split(2).growX());
		controlPanel.add(this.helpButton, new CC().alignY("top"));
	}

	@Override
	public String getPatternError() {
		// A read-only or disabled field is never checked, so an error is reported only while the
		// pattern is in use.
		if (this.patternField.isEditable() && this.patternField.isEnabled()) {
			return Stuff.checkVariables(patternField.getText(), Messages.getString("klo.invalid.variable"),
					availableVariables());
		}
		return null;
	}

	/**
	 * The list always starts with exam id, title and permutation and ends with filename;
	 * questionnaire id and alias are added only outside online mode, and the name, id-number and
	 * free fields only when also outside two-sheet print.
	 */
	private static List<String> availableVariables() {
		List<String> availableVars = new LinkedList<>();
		availableVars.add("examid");
		availableVars.add("examtitle");
		availableVars.add("permutation");
		if (!KlausApplication.isOnlineMode()) {
			// Questionnaire ID and alias not offered in online mode
			availableVars.add("questionnaireid");
			availableVars.add("participantAlias");
			if (!KlausApplication.isTwoSheetPrint()) {
				// Further participant fields only outside two-sheet print
				availableVars.add("participantName");
				availableVars.add("participantForeName");
				availableVars.add("participantLastName");
				availableVars.add("participantIdNumber");
				// Allow 10 other participant fields
				for (int i = 1; i <= 10; ++i) {
					// Free field names have all whitespace removed, so a field named "Room Nr" is
					// offered as RoomNr; blank names are skipped.
					final String p_id = ParticipantForm.getFreeDbParam(i).getString(Application.getDatabase())
							.trim().replaceAll("\\s+", "");
					if (!Stuff.isBlank(p_id)) {
						availableVars.add(p_id);
					}
				}
			}
		}
		availableVars.add("filename");
		return availableVars;
	}

	/**
	 * The setting which holds the filename pattern.
	 */
	private TextSetting2 fileSetting;

	@Override
	public void refreshModes(TextSetting2 filenameSetting) {
		this.fileSetting = filenameSetting;
		super.refreshModes(filenameSetting);
	}

	@Override
	public void load() {
		super.load();
		this.patternField.setText(this.fileSetting.getString(Application.getDatabase()));
	}

	@Override
	public void save() {
		super.save();
		this.fileSetting.setString(Application.getDatabase(), this.patternField.getText());
	}

	@Override
	protected void onModeChanged(PdfCompositionMode mode) {
		super.onModeChanged(mode);
		boolean enable = mode == PdfCompositionMode.INDIVIDUAL;
		this.patternField.setEnabled(enable);
		this.helpButton.setEnabled(enable);
	}

	@Override
	public void setEnabledState(boolean vb) {
		super.setEnabledState(vb);
		// Both the mode and the overall enabled state must allow editing before field and button
		// are enabled.
		this.patternField.setEnabled(getSelectedMode() == PdfCompositionMode.INDIVIDUAL && vb);
		this.helpButton.setEnabled(getSelectedMode() == PdfCompositionMode.INDIVIDUAL && vb);
	}

	public String getPatternText() {
		String pattern = this.patternField.getText();
		if (pattern.endsWith(".pdf")) {
			// Strips a lowercase .pdf suffix: "exam.pdf" becomes "exam" by removing four
			// characters, while "exam.PDF" is returned unchanged.
			pattern = pattern.substring(0, pattern.length() - ("pdf".length() + 1));
		}
		return pattern;
	}

	protected String getIntegratedText() {
		return Messages.getString("klauspdfcomposition.he.integrated.text");
	}
} // End Class FilenamePatternSetting
