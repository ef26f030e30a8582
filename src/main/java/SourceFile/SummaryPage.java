/*
 * Extends the base page editor with a combo box for the review page mode, which decides whether
 * the page text can be edited, and with a language choice stored in OnlineSettings. addExtraBottom
 * creates the combo box and must run before refresh, which loads the stored mode into it and
 * writes it back through saveSelection. The page has no online URL and no backup handling, and its
 * text gets the summary message inserted for the current language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

/**
 * Seite des Portals die dem Benutzer die angewählten Optionen nochmal zur Kontrolle anzeigt
 *
 */
@SuppressWarnings("JavaDoc")
public class SummaryPage extends CustomPageEditor {
	/**
	 * Shared title returned by the three title methods.
	 */
	private static String pageTitle = "Prüfseite";
	protected OptionComboBox choice;

	@Override
	protected String isShowErrorDialog() {
		return pageTitle;
	}

	@Override
	public String getFinishError() {
		return pageTitle;
	}

	@Override
	public String getAction() {
		return pageTitle;
	}

	@Override
	public String getIconName() {
		return "summary";
	}

	@Override
	protected String getPageKey() {
		return "QuestionnaireSummary";
	}

	@Override
	protected String getHelpText() {
		// The help lists the three template variables usable on this page, then notes where the
		// page title is set.
		StringBuilder b = new StringBuilder();
		b.append(HtmlTags.wrapH4(Messages.getString("generic.usablevariables")));
		List<String> tags = new ArrayList<>();
		tags.add("htmlsummary");
		tags.add("receiptdownloadlink");
		tags.add("emailvalidation");
		b.append(SettingSupport.buildHtml(tags));
		b.append(HtmlTags.wrapH2("Seitentitel"));
		b.append("Der Titel ist einstellbar in der Sicht \"Portaltexte\"");
		return b.toString();
	}

	@Override
	public void refresh() {
		super.refresh();
		// saveSelection writes the same mode back, but also makes the text editable or not to
		// match it.
		ReviewPageMode moderef = PortalSettings.questConfirm.read(getEvaluation());
		choice.setSelectedOption(moderef);
		saveSelection();
	}

	@Override
	protected void addExtraBottom(JPanel panel) {
		// split(4) keeps the label, combo box, button and validation button on one row spanning
		// all columns.
		panel.add(GuiFactory.createLabel2(PortalSettings.questConfirm.getLabel()), new CC().spanX().split(4).gapY("10", "0"));
		// Each change of the selection is written at once through saveSelection.
		choice = new OptionComboBox(this::saveSelection);
		panel.add(choice);
		JButton button = GuiFactory.createButton(PortalSettings.questConfirm.getLabel(), PortalSettings.questConfirm.getTooltip());
		panel.add(button, new CC().gapY("15", "10"));
		EmailValidationDialog dialog = new EmailValidationDialog();
		// The validation button works on this page's text component and evaluation.
		JButton validationButton = dialog.createValidationButton(getTextComponent(), getEvaluation());
		panel.add(validationButton, new CC().gapX("10", "0"));
	}

	private void saveSelection() {
		ReviewPageMode mode = choice.getSelectedOption();
		PortalSettings.questConfirm.write(getEvaluation(), mode);
		// The page can be edited only when a review page mode other than NONE is set.
		setInputEnabled(!ReviewPageMode.NONE.equals(mode));
	}

	@Override
	protected boolean isBackupPending() {
		return false;
	}

	@Override
	protected boolean isBackupDetected() {
		return false;
	}

	@Override
	protected String getBackupText() {
		return "";
	}

	@Override
	protected void onBackupDismissed() {
		// nichts
	}

	@Override
	protected String processText(String text) {
		Language language = getCurrentLanguage();
		// The summaryMessage variable is filled with the summary message for the language
		// currently being edited.
		return Stuff.replaceVariable(text, "summaryMessage", OnlineSettings.getSummaryMessage(getEvaluation(), language));
	}

	@Override
	protected boolean isOnlineUrlEnabled() {
		// The summary page has no online URL of its own.
		return false;
	}

	@Override
	protected String getOnlineUrl() {
		return null;
	}

	@Override
	protected void onStateChanged(Evaluation data, boolean enabled) {
		// The selector starts from the stored summary language and the stored flag for using it,
		// and follows the page's enabled state.
		languageSelector.initialize(data, OnlineSettings.getComplexSummaryHtmlLanguage(data), OnlineSettings.getComplexUseSummaryHtmlLanguage(data));
		languageSelector.setEnabled(enabled);
	}

	@Override
	protected void onLanguageSetChanged() {
		Evaluation evaluation = getEvaluation();
		OnlineSettings.setComplexSummaryHtmlLanguage(evaluation, languageSelector.getSelectedLanguage());
		OnlineSettings.setComplexUseSummaryHtmlLanguage(evaluation, !languageSelector.isNoLanguageSelected());
		// The language settings are written before the base save runs.
		super.onLanguageSetChanged();
	}

	@Override
	protected String getDefaultText(Language language) {
		return DefaultTexts.getSummaryBody();
	}
}
