/*
 * Edits the program-wide default web head and default CSS instead of one questionnaire's own
 * layout, so it swaps the base panel's OnlineSettings calls for their default variants
 * (getWebHeadDefault, getDefaultWebCss, setWebHeadTranslations). The defaults checkbox is shown
 * here, and saveLayout either stores the editor contents or, when the box is unchecked, clears
 * both defaults. Language state is kept in the coord HTML language settings rather than the
 * complex ones. Backup checks read the current backups from BackupSettings rather than the
 * questionnaire's.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.text.JTextComponent;

public class CoordinateLayoutPanel extends CustomLayoutPanel
{
	private static final Logger logger = Logger.getLogger(CoordinateLayoutPanel.class.getName());

	@Override
	public void refresh()
	{
		if(languageBox != null)
			loadLanguageSelection();

		// Clearing updatingFields makes the checkbox change listener from createContent return
		// early while the box is set programmatically, so onDefaultsToggled does not fire during a
		// refresh; updateEditableState is called explicitly instead.
		updatingFields = false;
		layoutEditor.setText(OnlineSettings.getWebHeadDefault(getSelectedLanguage()));
		cssEditor.setText(OnlineSettings.getDefaultWebCss());
		// The box is checked (custom defaults in use) when either a default CSS or a default head
		// exists; unchecked means isUsingDefaults returns true.
		defaultsCheckBox.setSelected(OnlineSettings.hasWebCss() || OnlineSettings.isWebHeadDefault());
		updateEditableState();
		updatingFields = true;

		showBackupNotes();
	}

	@Override
	protected String[] getVariableNames()
	{
		return logoVariableNames;
	}

	@Override
	protected void resetLayoutText()
	{
		// A one-entry map with a null text for the selected language is handed to
		// setWebHeadTranslations, and the editor is then reloaded from getWebHeadDefault for that
		// language.
		final Map<Language, String> head = new HashMap<>(1);
		final Language selectedLanguage = getSelectedLanguage();
		head.put(selectedLanguage, null);
		OnlineSettings.setWebHeadTranslations(head);
		layoutEditor.setText(OnlineSettings.getWebHeadDefault(selectedLanguage));
	}

	@Override
	protected boolean isDefaultsOptionVisible()
	{
		return true;
	}

	@Override
	protected void loadLanguageSelection()
	{
		final Evaluation questionnaire = getQuestionnaire();
		languageBox.initialize(questionnaire, OnlineSettings.getCoordHtmlLanguage(questionnaire), OnlineSettings.isCoordHtmlLanguageUsed(questionnaire));
	}

	@Override
	protected void resetState()
	{
		final Evaluation questionnaire = getQuestionnaire();
		OnlineSettings.setCoordHtmlLanguage(questionnaire, getSelectedLanguage());
		// The stored "used" flag is the inverse of isLanguageSpecific, so one shared head for all
		// languages sets it to true.
		OnlineSettings.setCoordHtmlLanguageUsed(questionnaire, !languageBox.isLanguageSpecific());
	}

	@Override
	protected void onLanguageChanged()
	{
		resetState();

		if(languageBox.isLanguageSpecific())
		{
			onLanguageSelected();
		}
		else
		{
			// The current editor text is stored under CANONICAL_LANGUAGE before the editor is
			// overwritten with the default head; reversing the order would lose the edits.
			applyLanguage(Language.CANONICAL_LANGUAGE);
			final Language selectedLanguage = getSelectedLanguage();
			layoutEditor.setText(OnlineSettings.getWebHeadDefault(selectedLanguage));
			showSavedMessage(Language.CANONICAL_LANGUAGE);
		}
	}

	@Override
	protected void onLanguageSelected()
	{
		resetState();

		// Text still in the editor belongs to the previously remembered language, so it is stored
		// under that language before the editor loads the newly selected one.
		final Language language = languageBox.rememberedLanguage;
		if(language != null)
		{
			applyLanguage(language);
		}
		layoutEditor.setText(OnlineSettings.getWebHeadDefault(getSelectedLanguage()));
	}

	@Override
	protected void saveLayout()
	{
		// The language is read before resetState, which writes the selection back to the settings.
		final Language selectedLanguage = getSelectedLanguage();
		if(languageBox != null)
			resetState();

		showSavedMessage(selectedLanguage);

		if(!isUsingDefaults())
		{
			OnlineSettings.setDefaultWebCss(cssEditor.getText());
			applyLanguage(selectedLanguage);
		}
		else
		{
			// When defaults are in use, both the default CSS and the head translations are set to
			// null instead of being written from the editors.
			OnlineSettings.setDefaultWebCss((String) null);
			OnlineSettings.setWebHeadTranslations((Map) null);
		}
	}

	@Override
	protected void applyLanguage(Language language)
	{
		final JTextComponent component = layoutEditor.getTextField();
		final Map<Language, String> head = new HashMap<>();
		head.put(language, component.getText());
		OnlineSettings.setWebHeadTranslations(head);
		showSavedMessage(language);
	}

	@Override
	protected boolean isCoordinateMode()
	{
		return true;
	}

	@Override
	protected String getCssResetTooltip()
	{
		return Messages.getString("questorpro.customlayout.coord.css.reset.tt");
	}

	@Override
	protected String getCssResetMessage()
	{
		return Messages.getString("questorpro.customlayout.coord.css.reset");
	}

	@Override
	protected String getLayoutResetTooltip()
	{
		return Messages.getString("questorpro.customlayout.coord.layout.reset.tt");
	}

	@Override
	protected String getLayoutResetMessage()
	{
		final Language selectedLanguage = getSelectedLanguage();
		String resetMsg;
		if(selectedLanguage.equals(Language.CANONICAL_LANGUAGE))
		{
			resetMsg = Messages.getString("questorpro.customlayout.coord.layout.reset.all");
		}
		else
		{
			resetMsg = Messages.getString("questorpro.customlayout.coord.layout.reset", selectedLanguage.getDisplayName());
		}
		return resetMsg;
	}

	@Override
	protected boolean hasHtmlBackup()
	{
		// A backup counts only when its flag is set and its text is not blank; either head or foot
		// is enough.
		return (BackupSettings.hasCurrentHeadBackup() && !Stuff.isBlank(BackupSettings.getCurrentHead()))
				|| (BackupSettings.hasCurrentFootBackup() && !Stuff.isBlank(BackupSettings.getCurrentFoot()));
	}

	@Override
	protected boolean hasCssBackup()
	{
		return BackupSettings.hasCurrentCssBackup() && !Stuff.isBlank(BackupSettings.getCurrentCss());
	}

	@Override
	protected String getBackupText()
	{
		// Head and foot backups are joined with a newline into one text for the backup dialog.
		return BackupSettings.getCurrentHead() + "\n" + BackupSettings.getCurrentFoot();
	}

	@Override
	protected String getBackupCss()
	{
		return BackupSettings.getCurrentCss();
	}
}
