/*
 * Holds output options as two exclusive radio choices. The combined choice uses a directory and a
 * filename pattern; the separate choice uses one file from fileChooser, a duplex option and, for
 * participant types with groups, sort columns. updateEnabledState enables only the selected
 * choice's controls, and enabledFlag from setEnabledAll disables them all. getFile and
 * getLocalizedFile return null under the combined choice, and getPatternText and getDirectoryFile
 * return null under the separate one.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NonNls;

public class PrintOptionsPanel implements SettingItem {
	private final ListenedCheckBox duplexCheckBox;
	private final JButton duplexButton;
	private final RadioOption separateCheckBox;
	private final RadioOption combinedCheckBox;
	private final ScanInputFileSetting fileChooser;
	private final DirectoryChooserPanel directoryPanel;
	private final VariableTextPanel filenamePatternPanel;
	private SortColumnPanel extraPanel;
	private boolean duplexDisabled;
	private boolean enabledFlag = true;

	public PrintOptionsPanel(String separateLabel, String combinedLabel, @NonNls String localeKey,
			Setting2 fileSetting, NameListProvider nameListProvider, @NonNls String prefBase,
			String varBase, String keyBase, JDialog parent, String duplexLabel,
			ParticipantType participantType) {
		directoryPanel = new DirectoryChooserPanel("Verzeichnis",
				localeKey, parent);
		// Passing true makes the combined choice selected at start. Its item listener re-runs
		// updateEnabledState on every switch, which also covers the separate option, since both
		// are in one group.
		combinedCheckBox = GuiFactory.createOptionField(combinedLabel, (ValueChangeListener) null, true);
		combinedCheckBox.addItemListener(arg0 -> updateEnabledState());
		fileChooser = new ScanInputFileSetting(FileDialogMode.SAVE_FILE, varBase, prefBase, keyBase);
		separateCheckBox = GuiFactory.createOptionField(separateLabel, (ValueChangeListener) null, false);
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(combinedCheckBox);
		modeGroup.add(separateCheckBox);
		filenamePatternPanel = new VariableTextPanel("Muster f\u00fcr Dateinamen", nameListProvider, true,
				"Hilfe zum Dateinamensmuster",
				fileSetting.getUsageText(), null, fileSetting);
		duplexCheckBox = GuiFactory.createOptionBox("F\u00fcr Duplex-Druck anpassen");
		duplexButton = GuiFactory.createInfoButton("Duplex-Druck", duplexLabel);
		if ((participantType != null) && (participantType.supportsGroups())) {
			extraPanel = new SortColumnPanel();
		}
		// Run once now, so the controls match the initial choice.
		updateEnabledState();
	}

	/**
	 * A control is enabled only if the panel is enabled and its choice is selected: combined
	 * enables the directory and pattern, separate enables duplex and sort columns.
	 */
	private void updateEnabledState() {
		boolean combinedMode = combinedCheckBox.isSelected();
		filenamePatternPanel.setEnabledWithLabel(enabledFlag && combinedMode);
		directoryPanel.setAllEnabled(enabledFlag && combinedMode);
		duplexCheckBox.setEnabled(enabledFlag && !combinedMode);
		duplexButton.setEnabled(enabledFlag && !combinedMode);
		if (extraPanel != null) {
			extraPanel.setControlsEnabled(enabledFlag && !combinedMode);
		}
	}

	@Override
	public void addToPanel(JPanel panel) {
		panel.add(combinedCheckBox, new CC().spanX());
		directoryPanel.addContents(panel, "30"); //$NON-NLS-1$
		filenamePatternPanel.addWithIndent(panel, "30"); //$NON-NLS-1$
		panel.add(separateCheckBox, new CC().spanX());
		// The file of the one-file output, chosen with its button.
		panel.add(fileChooser.getLabel(), new CC().newline().gapX("30", "rel").spanX().split(2).growX());
		panel.add(fileChooser.getChooseButton());
		panel.add(duplexCheckBox, new CC().gapX("30", "rel").spanX().split(2)); //$NON-NLS-1$
		panel.add(duplexButton, new CC().tag("right")); //$NON-NLS-1$
		if (extraPanel != null) {
			extraPanel.addToPanel(panel);
		}
	}

	@Override
	public String validateItem() {
		// A disabled panel or the separate choice needs no checks; otherwise the directory is
		// checked before the pattern and the first message wins.
		if (!enabledFlag) {
			return null;
		}
		if (separateCheckBox.isSelected()) {
			return null;
		}
		String dtStat = directoryPanel.validateItem();
		if (dtStat != null) {
			return dtStat;
		}
		String nameStat = filenamePatternPanel.validateItem();
		if (nameStat != null) {
			return nameStat;
		}
		return null;
	}

	public void setVisibleAll(boolean value) {
		combinedCheckBox.setVisible(value);
		directoryPanel.setVisibleAll(value);
		filenamePatternPanel.setFieldVisible(value);
		separateCheckBox.setVisible(value);
		duplexCheckBox.setVisible(value);
		duplexButton.setVisible(value);
		if (extraPanel != null) {
			extraPanel.setSectionVisible(value);
		}
	}

	/**
	 * Shows the file chooser of the one-file output, while this panel's output is the one chosen.
	 */
	public void setFileVisible(boolean value) {
		fileChooser.setControlsVisible(value);
	}

	public void setEnabledAll(boolean value) {
		enabledFlag = value;
		combinedCheckBox.setEnabled(value);
		directoryPanel.setAllEnabled(value);
		filenamePatternPanel.setEnabledWithLabel(value);
		separateCheckBox.setEnabled(value);
		if (extraPanel != null) {
			extraPanel.setControlsEnabled(value);
		}
		// Run last so the mode rules override the blanket setting above; enabling all while
		// separate is selected still disables the directory and pattern.
		updateEnabledState();
	}

	public void selectMode(boolean combine) {
		combinedCheckBox.setSelected(!combine);
		separateCheckBox.setSelected(combine);
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	public void setDuplexMode(boolean value) {
		// Turning duplex off forces the separate choice, makes isDuplexSelected false and hides
		// the option controls; turning it on shows them again.
		duplexDisabled = !value;
		if (!value) {
			separateCheckBox.setSelected(true);
		}
		updateEnabledState();
		setVisibleAll(value);
	}

	@Override
	public void load() {
		fileChooser.initDialog();
		directoryPanel.load();
		filenamePatternPanel.load();
		if (extraPanel != null) {
			extraPanel.load();
		}
		updateEnabledState();
	}

	@Override
	public void save() {
		directoryPanel.save();
		filenamePatternPanel.save();
		if (extraPanel != null) {
			extraPanel.save();
		}
	}

	public File getLocalizedFile(Language lang) {
		if (combinedCheckBox.isSelected()) {
			return null;
		}
		String origPath = fileChooser.getPath();
		// Localizes only when there is a language, the feature is allowed and the path is
		// non-empty. A path containing the marker from Messages.getDdValue is filled by
		// fillLanguageInfo; otherwise the two-letter code goes before the last dot, so
		// /out/list.pdf with de becomes /out/list_de.pdf. With no dot, or a dot only at the start,
		// the code is appended at the end.
		if ((lang != null) && (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) && (!Stuff.isEmpty(origPath))) {
			String localized;
			if (origPath.contains(Messages.getDdValue("language"))) { //$NON-NLS-1$
				localized = SettingSupport.fillLanguageInfo(origPath, lang);
			} else {
				int pos = origPath.lastIndexOf("."); //$NON-NLS-1$
				if (pos < 1) {
					pos = origPath.length();
				}
				localized = origPath.substring(0, pos) + "_" + lang.getTwoLetterCode() //$NON-NLS-1$
						+ origPath.substring(pos);
			}
			fileChooser.setPath(new File(localized).getAbsolutePath());
		}

		// The chooser's path was changed only for this call and is restored below, so it keeps the
		// unlocalized path for the next language.
		fileChooser.applyPath();
		File result = fileChooser.getSelectedFile();
		if (!Stuff.isEmpty(origPath)) {
			fileChooser.setPath(origPath);
		}
		return result;
	}

	public File getFile() {
		if (combinedCheckBox.isSelected()) {
			return null;
		}
		// A chosen directory replaces the chooser's directory before the path is applied and the
		// file is read.
		File newDirectory = directoryPanel.getSelectedDirectory();
		if (newDirectory != null) {
			fileChooser.setDirectory(newDirectory.getAbsolutePath());
		}
		fileChooser.applyPath();
		return fileChooser.getSelectedFile();
	}

	public String getPatternText() {
		if (separateCheckBox.isSelected()) {
			return null;
		}
		return filenamePatternPanel.getValue();
	}

	public File getDirectoryFile() {
		if (separateCheckBox.isSelected()) {
			return null;
		}
		return directoryPanel.getSelectedDirectory();
	}

	public boolean isDuplexSelected() {
		return (!duplexDisabled) && (duplexCheckBox.isSelected());
	}

	/**
	 * Null when no sort panel was created, which happens for a null participant type or one
	 * without groups.
	 */
	public List<ParticipantField> getDuplexOptions() {
		if (extraPanel != null) {
			return extraPanel.getSelectedColumns();
		}
		return null;
	}
}
