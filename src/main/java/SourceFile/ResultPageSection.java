/*
 * Settings view for the immediate-result page: a read-only shortlink with an edit dialog, a
 * preview button, an optional language selector and a free text for that page. createContent
 * builds the widgets once and must run before refresh or reload, which use them. refresh shows the
 * stored shortlink, the language choice and the text, and reload stores the per-language checkbox
 * and the text. The text is read and written under the selected language only while that checkbox
 * is ticked, and under the canonical language otherwise.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

class ResultPageSection extends AbstractView {

	private ScrollablePanel contentPanel;

	/**
	 * Filled by updateShortlink; the shortlink can be changed only through the dialog.
	 */
	JTextField shortlinkField;
	private ShortlinkEditDialog shortlinkDialog;
	private ZensusDialog previewDialog;
	private ActionButton previewButton;
	private TextArea helpTextArea;
	/**
	 * Null unless the questionnaire i18n feature is allowed; each use here checks for null, and
	 * ResultPageCallbacks is created only when it is set.
	 */
	@Nullable
	LanguageSelectionPanel languageSelector;

	@Override
	protected String isShowErrorDialog() {
		return "Auswertungsseite";
	}

	@Override
	protected JComponent createContent() {
		if (contentPanel == null) {
			contentPanel = new ScrollablePanel(new LC().wrapAfter(1));
			// split(4) keeps the label, the field and both buttons on one row.
			contentPanel.add(ComponentFactory.createLabel("Kurzlink"),new CC().split(4));
			shortlinkField = ComponentFactory.createTextField(80);
			shortlinkField.setEditable(false);
			contentPanel.add(shortlinkField);
			shortlinkDialog = new ShortlinkEditDialog(ShortlinkMode.IMMEDIATE_RESULT);
			// An edited shortlink refreshes the field, the dialog text and the preview button.
			shortlinkDialog.setOnChange(this::updateShortlink);
			contentPanel.add(ComponentFactory.createDialogButton("Kurzlink bearbeiten", shortlinkDialog));

			previewDialog = new PreviewDialog3(this);
			previewButton = ComponentFactory.createDialogButton("Vorschau öffnen", previewDialog);
			updatePreviewButton(previewButton);
			// Rechecks the enabled state on each click, because a shortlink can appear after the
			// widgets are built.
			previewButton.addActionListener(e -> {
				updatePreviewButton(previewButton);
			});
			contentPanel.add(previewButton);
			if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
				languageSelector = new LanguageSelectionPanel(new ResultPageCallbacks(this), "", false, false);
				contentPanel.add(languageSelector, new CC().split(2));
				// currentLanguage and saveLanguageChoice look up this checkbox by the same key.
				ListenedCheckBox perLanguageBox = languageSelector.addCheckBox(OnlineSettings.getSimpleLayoutIrLanguage(), "Unterschiedlicher Text pro Sprache");
				contentPanel.add(perLanguageBox);

			}

			ScrollablePanel textPanel = new ScrollablePanel();
			helpTextArea = ComponentFactory.createTextArea(20, 80, null);
			helpTextArea.setLineWrap(true);
			helpTextArea.setWrapStyleWord(true);
			textPanel.add(ComponentFactory.createScrollPane(helpTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),new CC().grow().push());
			ScrollablePanel buttonPanel = new ScrollablePanel(new LC().wrapAfter(1));
			// The help HTML is built once here, so its chart list reflects the chart configs
			// present when the content is first created.
			buttonPanel.add(ComponentFactory.createHelpButton("Hilfe zur Auswertungsseite", buildHelpHtml()), new CC().tag("right").wrap());
			buttonPanel.add(ComponentFactory.createLinkEditor(helpTextArea),new CC().tag("right").wrap());
			textPanel.add(buttonPanel, "east");
			contentPanel.add(textPanel, new CC().grow().push());
		}
		return contentPanel;
	}

	private static void updatePreviewButton(ActionButton button) {
		// The button is enabled only when a shortlink URL exists for this evaluation's immediate
		// result.
		boolean hasShortlink = !Stuff.isNullOrEmpty(ShortlinkService.shortlinkUrlFor(null, ShortlinkTarget.IMMEDIATE_RESULT, currentEvaluation().getId()));
		button.setEnabled(hasShortlink);
		button.setToolTipText(hasShortlink? "Vorschau der Auswertungsseite öffnen" : "Sie müssen zuerst einen Kurzlink erzeugen.");
	}

	private String buildHelpHtml() {
		StringBuilder sb = new StringBuilder("""
				<p>Geben Sie hier einen Text ein, der auf der Auswertungsseite angezeigt werden soll.</p>
				<p>Die Standard-Überschrift zu dem Text lautet "Auswertung". Wenn Sie eine andere Überschrift wünschen,
				 dann konfigurieren Sie diese in der Sicht "Portaltexte" unter dem Schlüssel
				 "Sofortauswertungen → Seitentitel".</p>
				""");
		sb
				.append(HtmlTags.wrapH2("Formatierungsanweisungen"))
				.append(HelpPages.getLinkSyntaxHint(true))
				.append(HtmlTags.wrapH2("Variablen")).append(Messages.getString("generic.usablevariables"))
				.append("<ul>");
		// Adds one variable per chart config, numbered from 1; with three charts the list has
		// entries 1, 2 and 3, each showing formatAuswertung of its number.
		for (int i = 1; i <= currentEvaluation().getChartConfigs().size(); i++) {
			sb.append("<li>").append(SettingSupport.formatAuswertung(i)).append(" - Diagramm #").append(i).append("</li>");
		}
		sb.append("</ul>");
		sb.append("<p>Die jeweiligen Diagramme können im Reiter \"Diagramme\" konfiguriert werden.</p>");
		return HtmlTags.wrapHtml(sb.toString());
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getAction() {
		return "Auswertungsseite konfigurieren";
	}

	@Override
	public String getFinishError() {
		return "Auswertungsseite";
	}

	@Override
	public String getTitleKey() {
		return "Auswertungsseite";
	}

	@Override
	public void refresh() {
		updateShortlink();
		refreshLanguageSelector();
		loadHelpText();
	}

	@Override
	public void reload() {
		// Stores the checkbox state, then saves the text under the language that currentLanguage
		// gives.
		saveLanguageChoice();
		saveHelpText(currentLanguage());
	}

	private Language currentLanguage() {
		// Reads the live checkbox rather than the stored setting, so an unsaved tick already
		// changes which language is used.
		if (languageSelector != null && languageSelector.isCheckBoxSelected(OnlineSettings.getSimpleLayoutIrLanguage())) {
			return languageSelector.getSelectedLanguage();
		}
		return Language.CANONICAL_LANGUAGE;
	}

	static Evaluation currentEvaluation() {
		return Application.getDatabase();
	}

	private void refreshLanguageSelector() {
		if (languageSelector == null) {
			return;
		}
		// Starts on the evaluation's first language, which requires at least one language, and
		// sets the checkbox from the stored setting.
		languageSelector.initialize(currentEvaluation(), currentEvaluation().getLanguages().get(0).getTwoLetterCode(), OnlineSettings.isSimpleLayoutUseIrLanguage(currentEvaluation()));
	}

	void saveLanguageChoice() {
		if (languageSelector == null) {
			return;
		}
		boolean checked = languageSelector.isCheckBoxSelected(OnlineSettings.getSimpleLayoutIrLanguage());
		OnlineSettings.setSimpleLayoutUseIrLanguage(currentEvaluation(), checked);
	}

	void loadHelpText() {
		// Requires helpTextArea, which createContent builds.
		helpTextArea.setText(OnlineSettings.getIrText(currentEvaluation(), currentLanguage()));
	}

	void saveHelpText(Language language) {
		OnlineSettings.setIrText(helpTextArea.getText(), language, currentEvaluation());
	}

	private void updateShortlink() {
		String url = ShortlinkService.shortlinkUrlFor(null, ShortlinkTarget.IMMEDIATE_RESULT, Application.getDatabase().getId());
		shortlinkField.setText(url);
		// The dialog gets an empty string when no shortlink exists, and the preview button is
		// updated from the same lookup.
		shortlinkDialog.setPendingText(url != null ? url : "");
		updatePreviewButton(previewButton);
	}

}
