/*
 * Lets the user pick which paper questionnaire setting to use from a chooser filled with the list
 * given to setPaperList, next to a button that opens the editor. validateItem checks the selection
 * against the paper and language lists, so both setters need to be called before load and
 * validation.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class PaperSettingsPanel2 implements SettingItem {
	private ResultPicker paperSettingsChooser = new ResultPicker();
	private JButton paperSettingsToggle;
	private JLabel paperLabel;
	private List<Course> paperList;
	private List<Language> languageList;

	{
		// reloads the choices after editing and restores the previous selection
		paperSettingsToggle = GuiFactory.createActionButton(ResultEditorFactory.createEditAction(QuestionnaireKind.NORMAL, () -> {
			PaperSettings2 paperSetting = paperSettingsChooser.getSelectedSetting();
			// The kind is set before the papers, in the same order load uses.
			paperSettingsChooser.setKind(QuestionnaireKind.NORMAL);
			paperSettingsChooser.setPapers(getPaperList(), QuestionnaireKind.NORMAL);
			paperSettingsChooser.selectSetting(paperSetting);
		}));
	}

	@Override
	public void addToPanel(JPanel panel) {
		paperLabel = SwingHelpers.addHeading(panel, "Zu verwendende Papierfragebogeneinstellung");
		panel.add(paperSettingsChooser, new CC().growX().spanX().split(2));
		panel.add(paperSettingsToggle);
	}

	@Override
	public String validateItem() {
		return PaperSettings2.validateAll(
				getPaperSetting(), getPaperList(),
				languageList);
	}

	@Override
	public void load() {
		// Fills the chooser from the stored paper list, so setPaperList must have been called
		// first.
		paperSettingsChooser.setKind(QuestionnaireKind.NORMAL);
		paperSettingsChooser.setPapers(getPaperList(), QuestionnaireKind.NORMAL);
	}

	@Override
	public void save() {
	}

	public PaperSettings2 getPaperSetting() {
		return paperSettingsChooser.getSelectedSetting();
	}

	/**
	 * This and setEnabledAll touch paperLabel, which only addToPanel assigns, so that call must
	 * come first.
	 */
	public void setVisibleAll(boolean value) {
		paperSettingsChooser.setVisible(value);
		paperSettingsToggle.setVisible(value);
		paperLabel.setVisible(value);
	}

	public void setEnabledAll(boolean value) {
		paperSettingsChooser.setEnabled(value);
		paperSettingsToggle.setEnabled(value);
		paperLabel.setEnabled(value);
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	public void setPaperList(List<Course> paperList) {
		this.paperList = paperList;
	}

	public List<Course> getPaperList() {
		return paperList;
	}

	public void setLanguageList(List<Language> languages) {
		languageList = languages;
	}
}
