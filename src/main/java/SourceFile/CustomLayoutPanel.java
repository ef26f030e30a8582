/*
 * Builds and drives a settings panel with a CSS editor and an HTML layout editor for the online
 * survey, stored per questionnaire through OnlineSettings. createContent wires the editors, revert
 * buttons, image insertion and optional backup buttons; refresh loads text for the selected
 * language; saveLayout, applyLanguage and resetState write it back. Edits reach storage by CSS
 * focus loss, revert buttons, markValid on the layout field and the Executable calls execute and
 * reload. Subclasses override the hook methods to change the data source, as CoordinateLayoutPanel
 * does for defaults.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class CustomLayoutPanel extends TextFieldValidator implements Executable
{
	ExpandableTextPanel cssEditor;
	ExpandableTextPanel layoutEditor;
	/**
	 * Checked means custom settings are edited; isUsingDefaults returns the inverse.
	 */
	ListenedCheckBox defaultsCheckBox;
	/**
	 * Stays null unless QUESTIONNAIRE_I18N is allowed; getSelectedLanguage then falls back to
	 * CANONICAL_LANGUAGE.
	 */
	LanguageSelectionPanel languageBox;
	/**
	 * The defaults checkbox listener acts only while this is true; CoordinateLayoutPanel.refresh
	 * sets it, the base class never does.
	 */
	boolean updatingFields;
	private IconButton cssRevertButton;
	private IconButton layoutRevertButton;
	private PortalLayoutDialog backupDialog;
	/**
	 * Variable names listed in the layout help text; getVariableNames returns this unless
	 * overridden.
	 */
	private static final String[] variableNames = {"aboutqp", "aboutqpurl", "legalnoticeurl", "version", "customhtmlcontent",
			"languagebox", "legalnotice", "onlinetitle", "logoimage", "privacypolicy", "privacypolicyurl", "accessibility", "accessibilityurl"};
	/**
	 * Smaller variable set returned by CoordinateLayoutPanel.getVariableNames.
	 */
	static final String[] logoVariableNames = new String[]{"logoimage", "homeurl", "onlinetitle"};

	@Override
	protected String isShowErrorDialog()
	{
		return "Layout";
	}

	protected Evaluation getQuestionnaire()
	{
		return Application.getDatabase();
	}

	@Override
	protected JComponent createContent()
	{
		defaultsCheckBox = GuiFactory.createOptionBox("Vorgaben festlegen");

		defaultsCheckBox.setSelected(true);
		defaultsCheckBox.setVisible(isDefaultsOptionVisible());
		// A change recomputes which editors are editable, then notifies subclasses through
		// onDefaultsToggled.
		defaultsCheckBox.addChangeListener(e ->
		{
			if(!updatingFields)
				return;

			updateEditableState();
			onDefaultsToggled(defaultsCheckBox.isSelected());
		});

		final JButton button = GuiFactory.createButton("Hilfe zu Vorgaben festlegen", "Wenn Sie dieses Kästchen nicht ankreuzen, werden die Programmvorgaben als Standardwert für Befragungsprojekte verwendet.");
		button.setVisible(isDefaultsOptionVisible());

		// resetState and onLanguageChanged use languageBox without a null check; they are reached
		// only through its LanguageChangeListener2 or after a null check, as in saveLayout.
		if(Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
			languageBox = new LanguageSelectionPanel(new LanguageChangeListener2(this), Messages.getString("questorpro.customlayout.layout.all.languages"), true, isCoordinateMode());

		// Only the CSS editor saves on focus loss; the layout editor is written through markValid
		// after validation.
		final SaveOnFocusLostListener listener = new SaveOnFocusLostListener(this);
		cssEditor = new ExpandableTextPanel(UiConstants.MONOSPACED_FONT, null);
		cssEditor.getTextField().addFocusListener(listener);

		final JLabel layoutLabel = new JLabel(Messages.getString("questorpro.customlayout.layout"));
		layoutEditor = createSimpleField(layoutLabel.getText());

		cssRevertButton = new IconButton(IconLoader.loadIconSized("tb_revert", SwingHelpers.TINY_ICON_SIZE), true);
		cssRevertButton.setToolTipText(getCssResetTooltip());
		// After confirmation the CSS is reset and the whole layout saved at once, so the reset is
		// persisted without a further edit.
		cssRevertButton.addActionListener(e ->
		{
			if(GuiFactory.confirm("Zurücksetzen?", getCssResetMessage()))
			{
				resetCss();
				saveLayout();
			}
		});

		layoutRevertButton = new IconButton(IconLoader.loadIconSized("tb_revert", SwingHelpers.TINY_ICON_SIZE), true);
		layoutRevertButton.setToolTipText(getLayoutResetTooltip());
		layoutRevertButton.addActionListener(e ->
		{
			if(GuiFactory.confirm("Zurücksetzen?", getLayoutResetMessage()))
			{
				// resetLayoutText only refills the editor; the following saveLayout stores it.
				resetLayoutText();
				saveLayout();
			}
		});

		// hideMode 3 makes invisible components, such as the hidden defaults checkbox and help
		// button, take no space or gaps.
		final ScrollablePanel panel = new ScrollablePanel(new LC().hideMode(3));
		panel.add(defaultsCheckBox, new CC().spanX().split(2));
		panel.add(button);

		addExtraControls(panel);

		panel.add(new JLabel(Messages.getString("questorpro.customlayout.css")), new CC().split(4));
		panel.add(cssRevertButton, new CC().tag("right"));
		panel.add(cssEditor.getEnlargeButton(), new CC().tag("right"));
		panel.add(GuiFactory.createUsageButton("Hilfe zur CSS-Konfiguration", "Passen Sie hier die CSS-Eigenschaften (Cascading Style Sheet) der Online-Befragung an.\n" + "Ändern Sie z.B. die Schriftart, Hintergrundfarben, Abstände und Schriftgrößen.\n" + "Sie dürfen dabei alle gültigen CSS-Angaben verwenden, siehe auch: http://www.w3.org/Style/CSS/"),
				new CC().tag("right").wrap());
		panel.add(cssEditor.getComponent(), new CC().grow().push().gapY("rel", "unrel").wrap());

		// The backup button exists only if a backup was found when the content was built; later
		// backups need a rebuild to get a button.
		if(hasCssBackup())
		{
			final IconButton backupButton = new IconButton(Messages.getString("questorpro.customportalpageview.css.bt"));
			final ActionListener backupAction = e ->
			{
				BackupSettings.backupCss(getQuestionnaire());
				// Hiding the button after backing up prevents repeating the action from this
				// panel.
				backupButton.setVisible(false);
			};

			// The dialog is shared by the CSS and HTML backup buttons and created once;
			// showBackupDialog sets the callback on each opening, so the dialog runs the action of
			// whichever button opened it.
			if(backupDialog == null)
				backupDialog = new PortalLayoutDialog(backupAction);

			backupButton.addActionListener(e ->
			{
				final String text = getBackupCss();

				if(!Stuff.isBlank(text))
				{
					backupDialog.setTitle(Messages.getString("questorpro.customportalpageview.css.bt"));
					showBackupDialog(text, backupAction);
				}
			});
			panel.add(backupButton, new CC().wrap());
		}

		final InsertImageDialog simpleChooser = new InsertImageDialog();
		final IconButton imageButton = GuiFactory.createDialogButton(simpleChooser, IconLoader.loadIconSized("tb_new_image", SwingHelpers.TINY_ICON_SIZE), Messages.getString("qponlinelayoutview.customlayoutimagebutton.disabled.tt"));
		// The image button starts disabled; the ButtonFocusListener added below receives it
		// together with the layout field.
		imageButton.setEnabled(false);
		simpleChooser.setSubmitListener((SubmitListener3) () ->
		{
			// The chosen image HTML replaces the current selection or is inserted at the caret,
			// and focus returns to the editor.
			layoutEditor.getTextField().replaceSelection(simpleChooser.getImageHtml());
			layoutEditor.getTextField().requestFocusInWindow();
		});

		layoutEditor.getTextField().addFocusListener(new ButtonFocusListener(this, imageButton));
		// split 6 puts label, optional language box, revert, image, enlarge and help buttons in
		// one row; the right tags align the buttons to the right.
		panel.add(layoutLabel, new CC().split(6));
		if(languageBox != null)
			panel.add(languageBox);
		panel.add(layoutRevertButton, new CC().tag("right"));
		panel.add(imageButton, new CC().tag("right"));

		String varDoc = "";
		// Variable and formatting help is appended only when the panel has variables to document.
		if(getVariableNames().length > 0)
		{
			varDoc = HtmlTags.wrapH2("Variablen") + HtmlTags.wrapH4(Messages.getString("generic.usablevariables")) + SettingSupport.buildHtml(getVariableNames()) + "<br/>" + HtmlTags.wrapH2("Formatierung") + HtmlTags.wrapH4(Messages.getString("questorpro.customlayout.he.note.rules"))
					+ Messages.getString("questorpro.customlayout.he.formatting", Messages.getDdValueFormatted("customhtmlcontent", true), Messages.getDdValueFormatted("languagebox", true), Messages.getDdValueFormatted("homeurl", true)) + HtmlTags.wrapH4(Messages.getString("generic.in.formatting.options")) + PdfDocumentUtils.paragraphAndTextFormatting;
		}

		panel.add(layoutEditor.getEnlargeButton(), new CC().tag("right"));
		panel.add(GuiFactory.createUsageButton(Messages.getString("questorpro.customlayout.layout.he"), "<html>" + HtmlTags.wrapH2("Hinweis") + Messages.getString("questorpro.customportalpageview.custom.he") + varDoc + "</html>"), new CC().tag("right").wrap());
		panel.add(layoutEditor.getComponent(), new CC().grow().push().gapY("rel", "unrel").wrap());

		if(hasHtmlBackup())
		{
			final IconButton backupButton = new IconButton(Messages.getString("questorpro.customportalpageview.tapestry.bt"));
			final ActionListener backupAction = e ->
			{
				final Evaluation evaluation = getQuestionnaire();
				BackupSettings.backupHead(evaluation);
				BackupSettings.backupFoot(evaluation);
				backupButton.setVisible(false);
			};

			if(backupDialog == null)
				backupDialog = new PortalLayoutDialog(backupAction);

			backupButton.addActionListener(e ->
			{
				final String text = getBackupText();

				if(!Stuff.isBlank(text))
				{
					backupDialog.setTitle(Messages.getString("questorpro.customportalpageview.tapestry.bt"));
					showBackupDialog(text, backupAction);
				}
			});
			panel.add(backupButton, new CC().wrap());
		}

		return panel;
	}

	protected void addExtraControls(final ScrollablePanel panel)
	{
		//override this with stuff to add
	}

	protected void onDefaultsToggled(final boolean defaultsChecked)
	{
		//override this with stuff to do when the defaults options get toggled
	}

	protected boolean isCoordinateMode()
	{
		return false;
	}

	void updateEditableState()
	{
		// Both editors and both revert buttons are editable only when custom settings are chosen.
		final boolean isEditable = !isUsingDefaults();

		cssEditor.getTextField().setEditable(isEditable);
		layoutEditor.getTextField().setEditable(isEditable);
		cssRevertButton.setEnabled(isEditable);
		layoutRevertButton.setEnabled(isEditable);
		if(languageBox != null)
			languageBox.setEnabled(!isUsingDefaults());
	}

	protected boolean isUsingDefaults()
	{
		return !defaultsCheckBox.isSelected();
	}

	protected String getCssResetTooltip()
	{
		return Messages.getString("questorpro.customlayout.css.reset.tt");
	}

	protected String getCssResetMessage()
	{
		return Messages.getString("questorpro.customlayout.css.reset");
	}

	protected String getLayoutResetTooltip()
	{
		return Messages.getString("questorpro.customlayout.layout.reset.tt");
	}

	protected String getLayoutResetMessage()
	{
		final Language selectedLanguage = getSelectedLanguage();
		String resetMsg;
		if(selectedLanguage.equals(Language.CANONICAL_LANGUAGE))
		{
			resetMsg = Messages.getString("questorpro.customlayout.layout.reset.all");
		}
		else
		{
			resetMsg = Messages.getString("questorpro.customlayout.layout.reset", selectedLanguage.getDisplayName());
		}
		return resetMsg;
	}

	protected String[] getVariableNames()
	{
		return variableNames;
	}

	protected boolean isDefaultsOptionVisible()
	{
		return false;
	}

	private void resetCss()
	{
		// With an application database the fallback CSS is built without an evaluation; otherwise
		// the project evaluation resolved from the root area supplies it.
		if(Application.isAvailable())
		{
			final String s = WebStylesQuestor.getInstance().applyFallbacks((Evaluation) null);
			cssEditor.setText(s);
		}
		else
		{
			final Evaluation projEval = EvalResolver.resolveProjectEval(Area2.getRoot());
			final String s = WebStylesQuestor.getInstance().applyFallbacks(projEval);
			cssEditor.setText(s);
		}
	}

	protected void resetLayoutText()
	{
		final Evaluation questionnaire = getQuestionnaire();
		// Loads the raw stored head for the current questionnaire and language into the editor
		// without saving it.
		layoutEditor.setText(OnlineSettings.getRawWebHead(questionnaire, getSelectedLanguage()));
	}

	protected Language getSelectedLanguage()
	{
		return languageBox != null ? languageBox.getSelectedLanguage() : Language.CANONICAL_LANGUAGE;
	}

	@Override
	public String getFinishError()
	{
		return isShowErrorDialog();
	}

	@Override
	public String getAction()
	{
		return isShowErrorDialog();
	}

	@Override
	public String getIconName()
	{
		return "layout";
	}

	@Override
	public String getTitleKey()
	{
		return isShowErrorDialog();
	}

	@Override
	public void refresh()
	{
		if(languageBox != null)
			loadLanguageSelection();

		final Evaluation questionnaire = getQuestionnaire();

		// Layout text is loaded after loadLanguageSelection so getSelectedLanguage reflects the
		// stored selection.
		layoutEditor.setText(getLayoutText(getSelectedLanguage()));
		cssEditor.setText(OnlineSettings.getWebCss(questionnaire));
		showBackupNotes();
	}

	protected void onLanguageChanged()
	{
		resetState();

		if(languageBox.isLanguageSpecific())
		{
			onLanguageSelected();
		}
		else
		{
			// The editor text is first stored for all languages; the editor is refilled only when
			// the head is overridden for the selected language, otherwise the typed text stays.
			applyLanguage(Language.CANONICAL_LANGUAGE);
			final Language selectedLanguage = getSelectedLanguage();
			if(OnlineSettings.isWebHeadOverridden(getQuestionnaire(), selectedLanguage))
				layoutEditor.setText(getLayoutText(selectedLanguage));
			showSavedMessage(Language.CANONICAL_LANGUAGE);
		}
	}

	protected void onLanguageSelected()
	{
		resetState();

		// Text in the editor still belongs to the remembered language and is stored there before
		// the editor may switch.
		if(languageBox.rememberedLanguage != null)
			applyLanguage(languageBox.rememberedLanguage);

		//load new text for selected language
		final Language selectedLanguage = getSelectedLanguage();
		if(OnlineSettings.isWebHeadOverridden(getQuestionnaire(), selectedLanguage))
			layoutEditor.setText(getLayoutText(selectedLanguage));
	}

	@Override
	public void reload()
	{
		saveLayout();
	}

	@Override
	public void execute()
	{
		saveLayout();
	}

	@Override
	public String getErrorMessage()
	{
		// Errors from the base validator win; the layout variable rules are checked only if it
		// reports none.
		final String err = super.getErrorMessage();
		if(err != null)
			return err;
		return validateLayoutText(layoutEditor.getText());
	}

	protected void showBackupNotes()
	{
		if(hasHtmlBackup())
		{
			GuiFactory.showTitledDialog(Messages.getString("generic.note"), Messages.getString("questorpro.customportalpageview.html.backup.detected", Messages.getString("questorpro.customportalpageview.tapestry.bt")));
		}
		if(hasCssBackup())
		{
			GuiFactory.showTitledDialog(Messages.getString("generic.note"), Messages.getString("questorpro.customportalpageview.css.backup.detected", Messages.getString("questorpro.customportalpageview.css.bt")));
		}
	}

	protected boolean hasHtmlBackup()
	{
		final Evaluation evaluation = getQuestionnaire();
		return (BackupSettings.hasHeadBackup(evaluation) && !Stuff.isBlank(BackupSettings.getHead(evaluation))) || (BackupSettings.hasFootBackup(evaluation) && !Stuff.isBlank(BackupSettings.getFoot(evaluation)));
	}

	protected boolean hasCssBackup()
	{
		final Evaluation evaluation = getQuestionnaire();
		return BackupSettings.hasCssBackup(evaluation) && !Stuff.isBlank(BackupSettings.getCss(evaluation));
	}

	protected String getBackupText()
	{
		final Evaluation evaluation = getQuestionnaire();
		return BackupSettings.getHead(evaluation) + "\n" + BackupSettings.getFoot(evaluation);
	}

	protected String getBackupCss()
	{
		return BackupSettings.getCss(getQuestionnaire());
	}

	private void showBackupDialog(final String layoutText, final ActionListener backupAction)
	{
		// A blank backup opens no dialog.
		if(Stuff.isBlank(layoutText))
			return;

		backupDialog.setLayoutText(layoutText);
		backupDialog.setCallback(backupAction);
		backupDialog.setVisible(true);
	}

	protected void loadLanguageSelection()
	{
		final Evaluation questionnaire = getQuestionnaire();
		languageBox.initialize(questionnaire, OnlineSettings.getComplexHtmlLanguage(questionnaire), OnlineSettings.isComplexUseHtmlLanguage(questionnaire));
		// Enabled unconditionally here, though updateEditableState may disable it again when
		// defaults are in use.
		languageBox.setEnabled(true);
	}

	protected String getLayoutText(final Language language)
	{
		return OnlineSettings.getWebHead(getQuestionnaire(), language);
	}

	@Override
	protected void resetState()
	{
		final Evaluation questionnaire = getQuestionnaire();
		OnlineSettings.setComplexHtmlLanguage(questionnaire, languageBox.getSelectedLanguage());
		OnlineSettings.setComplexUseHtmlLanguage(questionnaire, !languageBox.isLanguageSpecific());
	}

	protected void showSavedMessage(final Language language)
	{
		String savedMsg;
		if(language.equals(Language.CANONICAL_LANGUAGE))
		{
			savedMsg = Messages.getString("questorpro.customlayout.saved.all");
		}
		else
		{
			// The language object is passed as the message argument; the canonical language gets
			// its own all-languages message.
			savedMsg = Messages.getString("questorpro.customlayout.saved", language);
		}
		MessageBus.info(savedMsg);
	}

	protected void saveLayout()
	{
		final Evaluation questionnaire = getQuestionnaire();
		// CSS is written first, then the head under the selected language, then the language
		// selection state when a language box exists.
		OnlineSettings.setWebCss(cssEditor.getText(), questionnaire);
		applyLanguage(getSelectedLanguage());
		if(languageBox != null)
		{
			resetState();
		}
	}

	protected void applyLanguage(final Language language)
	{
		// Writes to the evaluation from getQuestionnaire, which subclasses may
		// override.
		OnlineSettings.setWebHead(layoutEditor.getText(), language, getQuestionnaire());
		showSavedMessage(language);
	}

	@Override
	protected boolean hasCustomError(final TextInput field)
	{
		if(layoutEditor.getTextField().equals(field))
		{
			final Language selectedLanguage = getSelectedLanguage();
			// Returns the result of isWebHeadMatching for the layout field's text; other fields
			// never report a custom error.
			return OnlineSettings.isWebHeadMatching(field.getText(), selectedLanguage, getQuestionnaire());
		}
		return false;
	}

	@Override
	public void markValid(final TextInput field)
	{
		if(layoutEditor.getTextField().equals(field))
		{
			// A valid layout field is written immediately under the selected language.
			applyLanguage(getSelectedLanguage());
		}
	}

	/**
	 * Returns the message for the first broken rule or null: customhtmlcontent and languagebox
	 * must appear, and customhtmlcontent at most once, so a layout holding it twice gets the
	 * duplicate message.
	 */
	private String validateLayoutText(final String layout)
	{
		if(!Stuff.containsVariable(layout, "customhtmlcontent"))
		{
			return Messages.getString("questorpro.customlayout.er.var.missing", Messages.getDdValueFormatted("customhtmlcontent", true));
		}
		if(!Stuff.containsVariable(layout, "languagebox"))
		{
			return Messages.getString("questorpro.customlayout.er.var.missing", Messages.getDdValueFormatted("languagebox", true));
		}

		if(!Stuff.occursAtMost(layout, "customhtmlcontent", 1))
		{
			return Messages.getString("questorpro.customlayout.er.var.duplicate", Messages.getDdValueFormatted("customhtmlcontent", true));
		}
		return null;
	}

	@Override
	protected String preprocess(String layout)
	{
		// Each of the five variables is replaced by an empty list item, so a layout containing
		// legalnotice has "<li></li>" in its place after preprocessing.
		for(String var : List.of("footprint", "legalnotice", "privacypolicy", "accessibility", "aboutqp"))
		{
			layout = Stuff.replaceVariable(layout, var, "<li></li>");
		}
		return layout;
	}
}
