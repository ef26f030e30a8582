/*
 * Exports and imports portal texts as properties files. The export button names the file from the
 * selected page scope and language, configures one shared exporter with language, file, scope and,
 * when present, the defaults flag, and queues it on ActionRunner. The import button queues one
 * shared importer, whose finish listener shows its result HTML in a dialog. Changing the scope, or
 * refreshing the view, reloads the language list for that scope.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PortalTextsPanel extends AbstractView {
	static final Logger LOGGER = Logger.getLogger(PortalTextsPanel.class.getName());
	private LanguageComboBox languageSelector;
	private AutoSizeComboBox typeSelector;
	private ListenedCheckBox emptyValuesCheckBox;

	@Override
	protected String isShowErrorDialog() {
		return "Im- und Export von Portaltexten";
	}

	@Override
	protected JComponent createContent() {

		// Without this feature there is no language selector, and getSelectedLanguage falls back
		// to the default language.
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			languageSelector = new LanguageComboBox(new ArrayList<>(), null);
		}
		final FileChooserField importChooser = new FileChooserField(FileDialogMode.OPEN_FILE, "properties",
				"exwebmessage.load");
		final FileChooserField exportChooser = new FileChooserField(FileDialogMode.SAVE_FILE, "properties",
				"exwebmessage.save");
		final PortalTextExporter exporter = new PortalTextExporter();
		typeSelector = new AutoSizeComboBox();
		// Items that are not a PageScope render as empty text.
		typeSelector.setItemFormatter(v -> {
			if (v instanceof PageScope) {
				return ((PageScope) v).getDescription();
			}
			return "";
		});
		// The root project offers only the global scope; any other project offers the eval and
		// area scopes.
		if (Application.getProject().equals(Area2.getRoot())) {
			typeSelector.addItem(PageScope.GLOBAL);
		} else {
			typeSelector.addItem(PageScope.EVAL);
			typeSelector.addItem(PageScope.AREA);
		}

		// The option to export unchanged values as empty exists only when getSuppressDialogs
		// returns true; otherwise the exporter's defaults flag is never set here.
		if (SwingHelpers.getSuppressDialogs()) {
			emptyValuesCheckBox = GuiFactory.createOptionBox("unveränderte Werte leer exportieren");
		}
		typeSelector.addActionListener((evt) -> {
			updateLanguages();
		});
		IconButton exportButton = GuiFactory.createButton("Exportieren");
		exportButton.addActionListener((evt) -> {
			Language language = getSelectedLanguage();
			PageScope type = getSelectedType();
			// The suggested name joins the scope adjective, a fixed middle part and the lowercased
			// display name of the language.
			exportChooser.setFileName(type.getAdjective() + "_portaltexte_"
					+ Messages.toLowerCaseLocale(language.getDisplayName()));
			exportChooser.runSelection();
			File file = exportChooser.getSelectedFile();
			// With no file selected nothing is queued.
			if (file != null) {
				exporter.setLanguage(language);
				exporter.setExportFile(file);
				exporter.setType(type);
				if (emptyValuesCheckBox != null) {
					exporter.setWithDefaults(emptyValuesCheckBox.isSelected());
				}
				// The same exporter instance is reused, and each click overwrites its settings
				// before queuing it.
				ActionRunner.enqueueAction(exporter);
			}
		});

		PortalTextImporter importer = new PortalTextImporter();
		// The listener reads the result from the same importer instance, so it shows the run that
		// just finished.
		importer.setFinishedListener(() -> GuiFactory.showTitledDialog("Ergebnis", importer.getResultHtml()));

		IconButton importButton = GuiFactory.createButton("Importieren");
		importButton.addActionListener((evt) -> {
			importChooser.runSelection();
			File file = importChooser.getSelectedFile();
			if (file != null) {
				importer.setImportFile(file);
				ActionRunner.enqueueAction(importer);
			}
		});
		ScrollablePanel panel = new ScrollablePanel(new LC().insetsAll("0").fill().wrapAfter(2),
				new AC().align("right").gap().align("left"));

		SwingHelpers.addHeading(panel, "Im- und Export von Portaltexten");

		panel.add(GuiFactory.createLabel3(
				"Hier können Sie die von Ihnen veränderten Portaltexte exportieren und wieder importieren."),
				new CC().alignX("left").spanX());

		SwingHelpers.addHeading(panel, "Export");

		if (languageSelector != null) {
			panel.add(GuiFactory.createLabel2("Zu exportierende Sprache"));
			panel.add(languageSelector);
		}

		panel.add(GuiFactory.createLabel2("Typ der Portaltexte"));
		panel.add(typeSelector);
		if (emptyValuesCheckBox != null) {
			panel.add(emptyValuesCheckBox, new CC().skip(1));
		}
		panel.add(exportButton, new CC().alignX("left"));

		panel.add(GuiFactory.createLabel(), new CC().growX());

		SwingHelpers.addHeading(panel, "Import");

		panel.add(importButton, new CC().alignX("left"));
		panel.add(GuiFactory.createLabel(), new CC().growX());

		// Bottom-right corner for glue.
		panel.add(GuiFactory.createLabel(), new CC().skip(1).pushX().pushY());

		return panel;
	}

	private Language getSelectedLanguage() {
		Language language;
		if (languageSelector != null) {
			language = languageSelector.getSelectedLanguage();
		} else {
			language = Language.getDefaultLanguage();
		}
		return language;
	}

	private PageScope getSelectedType() {
		return (PageScope) typeSelector.getSelectedItem();
	}

	@Override
	public String getFinishError() {
		return "Im- und Export";
	}

	@Override
	public String getTitleKey() {
		return "Portaltexte im- und exportieren";
	}

	@Override
	public String getIconName() {
		return "specifications";
	}

	@Override
	public String getAction() {
		return "Portaltexte im- und exportieren";
	}

	@Override
	public void refresh() {
		updateLanguages();
	}

	/**
	 * Replaces the selector's entries with PageMessages.getLanguages for the selected scope; it
	 * does nothing when there is no selector.
	 */
	private void updateLanguages() {
		if (languageSelector != null) {
			ArrayList<Language> languages = new ArrayList<>(PageMessages.getLanguages(getSelectedType()));
			languageSelector.setLanguages(languages, null);
		}
	}

	@Override
	public void reload() {
	}
}
