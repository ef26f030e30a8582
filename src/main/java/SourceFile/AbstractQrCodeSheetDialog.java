/*
 * Collects the settings for a QR code sheet and saves them to the open evaluation. The settings
 * are three texts, each with a font size, plus the QR code size, a file-name pattern and a target
 * directory. createContent must run first, because it creates every field that doAction,
 * setEnabled, saveFields and saveSettings use. doAction fills the fields from the stored
 * QrTokenSheetType values, and saveSettings writes them back. When the internationalisation
 * feature is allowed, the three texts are kept per language. Switching languages first saves the
 * texts under the field `language` and then loads the texts of the newly picked language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Subclasses supply the languages offered in the combo box through getLanguages.
 */
public abstract class AbstractQrCodeSheetDialog<T> extends DataDialog<T>
{
	/**
	 * When targetHidden is true, createContent leaves out the target directory row.
	 */
	AbstractQrCodeSheetDialog(String title, boolean targetHidden)
	{
		super(title);

		this.targetHidden = targetHidden;
	}

	private LanguageComboBox languageBox;
	private ScanInputFileSetting targetDirChooser;
	/**
	 * The language whose texts the three text fields currently hold; saveFields writes under this
	 * language, so it may change only after those texts are saved.
	 */
	private Language language;
	private GenericTextField headingField;
	private SpinnerField headingSizeField;
	private GenericTextField subheadingField;
	private SpinnerField subheadingSizeField;
	private GenericTextField labelField;
	private SpinnerField labelSizeField;
	private SpinnerField qrSizeField;
	private GenericTextField fileNameField;
	/**
	 * Set to false while doAction selects the default language itself, so that selection does not
	 * trigger a save and load in the listener.
	 */
	private boolean languageListenerEnabled = true;
	private boolean targetHidden;

	@Override
	public JComponent createContent()
	{
		headingField = GuiFactory.createSizedField(50, 300);
		// The spinner starts at the type's default size and is bounded by its min and max;
		// doAction later replaces the value with the stored size.
		headingSizeField = GuiFactory.createNumberSpinner(QrTokenSheetType.titleFontSize.getDefaultSize(null), QrTokenSheetType.titleFontSize.getMinSize(),
				QrTokenSheetType.titleFontSize.getMaxSize(), null);

		subheadingField = GuiFactory.createSizedField(50, 300);
		subheadingSizeField = GuiFactory.createNumberSpinner(QrTokenSheetType.textFontSize.getDefaultSize(null), QrTokenSheetType.textFontSize.getMinSize(),
				QrTokenSheetType.textFontSize.getMaxSize(), null);

		labelField = GuiFactory.createSizedField(50, 300);
		labelSizeField = GuiFactory.createNumberSpinner(QrTokenSheetType.linkFontSize.getDefaultSize(null), QrTokenSheetType.linkFontSize.getMinSize(),
				QrTokenSheetType.linkFontSize.getMaxSize(), null);

		qrSizeField = GuiFactory.createNumberSpinner(QrTokenSheetType.qrCodeSize.getDefaultSize(null), QrTokenSheetType.qrCodeSize.getMinSize(),
				QrTokenSheetType.qrCodeSize.getMaxSize(), null);

		fileNameField = GuiFactory.createSizedField(50, 300);

		targetDirChooser = new ScanInputFileSetting(FileDialogMode.SAVE_DIR, "unitokensheet.dir");

		// Without the feature, languageBox stays null, and every later use of it checks for null
		// first.
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
		{
			languageBox = new LanguageComboBox(List.of(), null);
			languageBox.addActionListener(e ->
			{
				// While doAction selects the default language, the listener does nothing.
				if (!languageListenerEnabled)
					return;

				Language language = languageBox.getSelectedLanguage();
				if (language == null)
					return;

				// Saving must come before loading; otherwise the new language's texts would
				// overwrite the edits before they are stored under the old language.
				saveFields();
				loadFields(language);
			});
		}

		// Two columns: labels are right-aligned in the first, and inputs are left-aligned in the
		// second, with a wrap after every two cells.
		ScrollablePanel panel = new ScrollablePanel(new LC().fill().wrapAfter(2), new AC().align("right").gap().align("left"));
		SwingHelpers.addHeading(panel, getName());

		panel.add(GuiFactory.createLabel2(Messages.getString("unitokensheet.qr.title")), new CC().alignX("left").spanX());

		if (languageBox != null)
		{
			panel.add(GuiFactory.createLabel2("Sprache"));
			panel.add(languageBox);
		}

		panel.add(GuiFactory.createLabel2(QrTokenSheetType.title.getLabelText()));
		// split(5) puts the text field, size label, spinner, unit label and format field into the
		// one cell of the second column.
		panel.add(headingField, new CC().growX().pushX().split(5));
		panel.add(GuiFactory.createLabel2("Schriftgröße"), new CC().gapLeft("unrel"));
		panel.add(headingSizeField.getSpinner());
		panel.add(GuiFactory.createLabel2("pt"));
		panel.add(GuiFactory.createFormatField(QrTokenSheetType.title));

		panel.add(GuiFactory.createLabel2(QrTokenSheetType.text.getLabelText()));
		panel.add(subheadingField, new CC().growX().pushX().split(5));
		panel.add(GuiFactory.createLabel2("Schriftgröße"), new CC().gapLeft("unrel"));
		panel.add(subheadingSizeField.getSpinner());
		panel.add(GuiFactory.createLabel2("pt"));
		panel.add(GuiFactory.createFormatField(QrTokenSheetType.text));

		panel.add(GuiFactory.createLabel2(QrTokenSheetType.belowText.getLabelText()));
		panel.add(labelField, new CC().growX().pushX().split(5));
		panel.add(GuiFactory.createLabel2("Schriftgröße"), new CC().gapLeft("unrel"));
		panel.add(labelSizeField.getSpinner());
		panel.add(GuiFactory.createLabel2("pt"));
		panel.add(GuiFactory.createFormatField(QrTokenSheetType.belowText));

		panel.add(GuiFactory.createLabel2("Größe des QR-Codes"));
		panel.add(qrSizeField.getSpinner(), new CC().split(2));
		panel.add(GuiFactory.createLabel2("mm"));

		panel.add(GuiFactory.createLabel2(getSheetLayout().getLabelText()));
		panel.add(fileNameField, new CC().growX().pushX().split(2));
		panel.add(GuiFactory.createFormatField(getSheetLayout()));

		if (!isTargetHidden())
		{
			panel.add(GuiFactory.createLabel2("Zielverzeichnis"));
			panel.add(targetDirChooser.getPathField(), new CC().split(2));
			panel.add(targetDirChooser.chooseWithSwingChooser());
		}

		return panel;
	}

	/**
	 * Enables or disables the input fields.
	 */
	@SuppressWarnings("MethodDoesntCallSuperMethod")
	@Override
	public void setEnabled(boolean enabled)
	{
		// The text fields are made read-only rather than disabled, while the spinners and the
		// combo box are disabled.
		if (languageBox != null)
			languageBox.setEnabled(enabled);

		headingField.setEditable(enabled);
		headingSizeField.setEnabled(enabled);
		subheadingField.setEditable(enabled);
		subheadingSizeField.setEnabled(enabled);
		labelField.setEditable(enabled);
		labelSizeField.setEnabled(enabled);
		qrSizeField.setEnabled(enabled);
		fileNameField.setEditable(enabled);
	}

	/**
	 * Only the three texts are written here, under the current `language`; the sizes and the file
	 * name are saved in saveSettings.
	 */
	protected void saveFields()
	{
		Evaluation evaluation = Application.getDatabase();
		QrTokenSheetType.title.writeText(evaluation, language, headingField.getText());
		QrTokenSheetType.text.writeText(evaluation, language, subheadingField.getText());
		QrTokenSheetType.belowText.writeText(evaluation, language, labelField.getText());
	}

	protected void loadFields(Language language)
	{
		Evaluation evaluation = Application.getDatabase();
		headingField.setText(QrTokenSheetType.title.readText(evaluation, language));
		subheadingField.setText(QrTokenSheetType.text.readText(evaluation, language));
		labelField.setText(QrTokenSheetType.belowText.readText(evaluation, language));
		// The language is set last, so a later saveFields stores the loaded texts back under the
		// same language.
		this.language = language;
	}

	@Override
	public String getErrorMessage()
	{
		// A blank file-name pattern is reported before a missing directory, so only the first
		// problem is shown.
		if (Stuff.isBlank(fileNameField.getText()))
			return "Bitte geben Sie ein Dateinamensmuster an.";

		if (targetDirChooser.getSelectedFile() == null)
			return "Bitte wählen Sie ein gültiges Zielverzeichnis.";

		return null;
	}

	@Override
	public String getName()
	{
		return "QR-Code-Blatt erzeugen";
	}

	@Override
	public String getSubtitle()
	{
		return "tb_create_qr_code_sheet";
	}

	@Override
	public void doAction()
	{
		Evaluation evaluation = Application.getDatabase();

		if(languageBox!=null)
		{
			List<Language> languages = getLanguages();
			// The callback does the same save and load as the combo listener.
			languageBox.setLanguages(languages, () ->
			{
				Language language = languageBox.getSelectedLanguage();
				if (language == null)
					return;

				saveFields();
				loadFields(language);
			});

			// The evaluation's first language is the default. If it is null or not offered by
			// getLanguages, the first offered language is used instead, and if none is offered,
			// the application default is used. Example: evaluation languages de, en with offered
			// languages en gives en.
			Language defaultLanguage = evaluation.getLanguages().get(0);
			if (defaultLanguage == null || !languages.contains(defaultLanguage))
			{
				if (!languages.isEmpty())
				{
					// use first available if default language not available
					defaultLanguage = languages.get(0);
				}
				else
				{
					defaultLanguage = Language.getDefaultLanguage();
				}
			}

			// The listener is switched off so that selecting the default does not save the
			// still-empty fields under a language that is not set yet.
			languageListenerEnabled = false;
			languageBox.setSelectedItem(defaultLanguage);
			languageListenerEnabled = true;

			this.language = defaultLanguage;
		}
		else
		{
			this.language = Language.getDefaultLanguage();
		}

		// Texts are loaded for the language chosen above; the sizes and the file name below do not
		// depend on language.
		loadFields(language);

		fileNameField.setText(getSheetLayout().readValue(evaluation));

		headingSizeField.setValue(QrTokenSheetType.titleFontSize.readSize(evaluation));
		subheadingSizeField.setValue(QrTokenSheetType.textFontSize.readSize(evaluation));
		labelSizeField.setValue(QrTokenSheetType.linkFontSize.readSize(evaluation));
		qrSizeField.setValue(QrTokenSheetType.qrCodeSize.readSize(evaluation));
	}

	abstract List<Language> getLanguages();

	@Override
	public String getActionText()
	{
		return getName();
	}

	public void saveSettings()
	{
		Evaluation evaluation = Application.getDatabase();

		String template = fileNameField.getText();
		// Only a lower-case ".pdf" suffix is removed, so a pattern typed as report.pdf is stored
		// as report.
		if (template.endsWith(".pdf"))
		{
			template = FileNameParts.removeExtension(template);
		}
		String fileName = template;
		getSheetLayout().writeValue(evaluation, fileName);

		QrTokenSheetType.titleFontSize.writeSize(evaluation, headingSizeField.getInt());
		QrTokenSheetType.textFontSize.writeSize(evaluation, subheadingSizeField.getInt());
		QrTokenSheetType.linkFontSize.writeSize(evaluation, labelSizeField.getInt());
		QrTokenSheetType.qrCodeSize.writeSize(evaluation, qrSizeField.getInt());

		// The texts go last, under the language that is currently selected.
		saveFields();
	}

	public Language getLanguage()
	{
		return language;
	}

	public File getTargetDirectory()
	{
		return targetDirChooser.getSelectedFile();
	}

	public boolean isTargetHidden()
	{
		return targetHidden;
	}

	/**
	 * Public, so a subclass can override it to store the file-name pattern under a different
	 * setting.
	 */
	public TextSetting2 getSheetLayout()
	{
		return QrTokenSheetType.fileNamePattern;
	}
}
