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
		// Loads the stored review mode and then writes it straight back, so the submit button's
		// visibility matches the mode every time.
		super.refresh();
		ReviewPageMode moderef = PortalSettings.questConfirm.read(getEvaluation());
		choice.setSelectedOption(moderef);
		saveSelection();
	}

	@Override
	protected void addExtraControls(JPanel panel) {
		panel.add(GuiFactory.createLabel2(PortalSettings.questConfirm.getLabel()), new CC().spanX().split(4).gapY("10", "0"));
		// Changing the combo box saves at once; there is no separate save step for this choice.
		choice = new OptionComboBox(this::saveSelection);
		panel.add(choice);
		JButton button = GuiFactory.createButton(PortalSettings.questConfirm.getLabel(), PortalSettings.questConfirm.getTooltip());
		panel.add(button, new CC().gapY("15", "10"));
		EmailValidationDialog dialog = new EmailValidationDialog();
		JButton validationButton = dialog.createValidationButton(getValidationField(), getEvaluation());
		panel.add(validationButton, new CC().gapX("10", "0"));
	}

	private void saveSelection() {
		// This call returns the selected ReviewPageMode.
		ReviewPageMode mode = choice.getSelectedOption();
		PortalSettings.questConfirm.write(getEvaluation(), mode);
		// Submit is shown only when a review page mode other than NONE is set.
		setSubmitVisible(!ReviewPageMode.NONE.equals(mode));
	}

	@Override
	protected boolean isNextEnabled() {
		return false;
	}

	@Override
	protected boolean isBackEnabled() {
		return false;
	}

	@Override
	protected String getValidationError() {
		return null;
	}

	@Override
	protected void onEnter() {
		// nichts
	}

	@Override
	protected String buildText(String text) {
		Language language = getLanguage();
		// Replaces the summaryMessage variable with the summary message for the page language.
		return Stuff.replaceVariable(text, "summaryMessage", OnlineSettings.getSummaryMessage(getEvaluation(), language));
	}

	@Override
	protected boolean isSaveEnabled() {
		return false;
	}

	@Override
	protected String getWarning() {
		return null;
	}

	@Override
	protected void setValues(Evaluation data, boolean enabled) {
		editor.setValues(data, OnlineSettings.getComplexSummaryHtmlLanguage(data), OnlineSettings.getComplexUseSummaryHtmlLanguage(data));
		editor.setEnabled(enabled);
	}

	@Override
	protected void save() {
		Evaluation evaluation = getEvaluation();
		OnlineSettings.setComplexSummaryHtmlLanguage(evaluation, editor.getValue());
		// Stored as a custom text only when the editor content differs from the default.
		OnlineSettings.setComplexUseSummaryHtmlLanguage(evaluation, !editor.isDefault());
		// The summary texts are written before the base save runs.
		super.save();
	}

	@Override
	protected String getDefaultText(Language language) {
		return PageTemplates.getSummaryBody();
	}
}
