/*
 * Dialog that asks for the name of a new paper questionnaire setting and creates that setting.
 * setContext must be called before validateInput or createSetting, because both read the
 * questionnaire kind. The list controller sets it in its new-setting listener and calls
 * createSetting from its submit listener. onShow empties the name field on every showing.
 * validateInput rejects text that fails validateText and names already used for the kind and its
 * default.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog to create a new paper questionnaire setting.
 */
public class NewPaperSettingDialog extends ZensusDialog {
	private static final Logger logger = Logger.getLogger(NewPaperSettingDialog.class.getName());

	private GenericTextField nameField;

	/**
	 * Questionnaire kind the new setting belongs to; it is null until setContext is called.
	 */
	private QuestionnaireKind context;

	public NewPaperSettingDialog() {
		super("Neue Papierfragebogeneinstellung");
	}

	public void setContext(QuestionnaireKind context) {
		this.context = context;
	}

	@Override
	public JComponent createContent() {
		nameField = GuiFactory.createSizedField(30, 1000, null);

		ScrollablePanel ret = new ScrollablePanel(new LC().fill().wrapAfter(2), new AC().align(
				"right").gap().align("left"));

		ret.add(GuiFactory.createLabel2("Name"));
		ret.add(nameField, new CC().growX());

		return ret;
	}

	@Override
	public boolean validateInput() {
		String name = nameField.getText();
		// A non-null result is the error text, which is shown, and false is returned.
		String invalid = Stuff.validateText(name, "Name");
		if (invalid != null) {
			GuiFactory.showErrorDialog(invalid);
			return false;
		}

		if (PaperSettings2.hasDuplicateName(name, context.resolveDefault(), context, null)) {

			GuiFactory.showErrorDialog("Der Name \"" + name + "\" ist bereits vergeben.");
			return false;
		}

		return true;
	}

	@Override
	public JComponent getFocusComponent() {
		return nameField;
	}

	@Override
	public String createTitle() {
		return "Neue Papierfragebogeneinstellung";
	}

	@Override
	public void onShow() {
		nameField.setText(null);

	}

	/**
	 * The new setting gets the language list stored in the kind's default setting under the
	 * default language, so it starts with the same languages as that default.
	 */
	public PaperSettings2 createSetting() {
		// use the language selection of the default setting
		String langSelectionOfDefaultSetting = PaperQuestionnaireSettings.languagesSetting.getText(context
				.resolveDefault(), Language.getDefaultLanguage());

		return PaperSettings2.create(context.resolveDefault(), nameField.getText(), context,
				Language.createLanguageList(langSelectionOfDefaultSetting));
	}
}
