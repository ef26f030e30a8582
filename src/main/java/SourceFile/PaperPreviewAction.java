/*
 * Builds a throwaway preview course from the chosen catalogs and all their languages, and saves
 * it. It then renders the course to a temporary PDF, deletes the course and any preview-only
 * catalogs, and opens the file. Input arrives either as ready catalogs with a setting (setInput)
 * or as a survey selection that execute reloads from the database; when a selection is set it
 * replaces the catalogs. Subclasses change the title, output mode, document, stamper and messages
 * through the protected hooks.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

/**
 * Renders the paper questionnaire of some catalogs with a paper setting into a temporary PDF and
 * opens it. The catalogs come from {@link #setInput} or {@link #withSelection}; the setting from
 * {@link #setInput} or, failing that, from the setting source the action was built with.
 */
public class PaperPreviewAction extends ActionTask {

	private static final Logger logger = Logger.getLogger(PaperPreviewAction.class.getName());

	private final PaperSettingSource settingSource;

	private PaperSettings2 setting;

	private List<FragenkatalogQuestionCatalog> catalogs = new ArrayList<>();

	private List<Survey> selection;

	public PaperPreviewAction() {
		this(null);
	}

	/**
	 * @param settingSource offers the paper setting of the preview; may be null, then the setting of
	 *            {@link #setInput} or the default of the preview course is used
	 */
	public PaperPreviewAction(PaperSettingSource settingSource) {
		this.settingSource = settingSource;
	}

	/**
	 * A toolbar button that previews the catalogs selected in the panel.
	 */
	public static IconButton2 createButton(QuestionCatalogPanel owner, String tooltip, PaperPreviewAction action) {
		IconButton2 button = new IconButton2(action.getImageIconName(), tooltip);
		button.addActionListener(e -> {
			// Queued behind a save of the catalogs, so the preview reads them with their edits stored.
			owner.setPendingTask(action.withSelection(owner.getCatalogs()));
			ActionRunner.enqueueAction(owner.createSaveTask(true));
		});
		return button;
	}

	/**
	 * Sets the setting and the catalogs of the next run.
	 */
	public void setInput(PaperSettings2 setting, List<FragenkatalogQuestionCatalog> catalogs) {
		this.setting = setting;
		// Copied, so later changes to the caller's list do not affect the run.
		this.catalogs = new ArrayList<>(catalogs);
	}

	/**
	 * Sets the catalogs of the next run, each read again from the database by its id when it runs.
	 */
	public PaperPreviewAction withSelection(List<Survey> selection) {
		// The selection is never cleared, so every later run reloads these surveys and replaces
		// catalogs given through setInput.
		this.selection = new ArrayList<>(selection);
		return this;
	}

	@Override
	public void execute() throws DataException {
		if (selection != null) {
			// Each survey is loaded again by its database id, so the run sees edits that were
			// saved just before it.
			catalogs = StreamEx.of(selection)
					.map(Survey::getDbId)
					.map(FragenkatalogQuestionCatalog::loadFromDB2)
					.toList();
		}
		PaperSettings2 paperSetting = setting;
		// A setting from setInput takes precedence. The source is asked only when none was given,
		// and the setting may still end up null.
		if (paperSetting == null && settingSource != null) {
			paperSetting = settingSource.getSetting();
		}
		// Checked after loading, so an empty selection also stops here, before any file or course
		// is created.
		if (catalogs.isEmpty()) {
			throw new DetailedException("Für die Vorschau ist kein Fragenkatalog gewählt.");
		}
		// The languages of all catalogs in first-seen order, without duplicates; catalogs with
		// [de, en] and [en, fr] give [de, en, fr].
		List<Language> languages = StreamEx.of(catalogs)
				.flatMap(catalog -> catalog.getLanguages().stream())
				.distinct()
				.toList();
		File file;
		try {
			// The file is created before the course, so a failure here leaves nothing in the
			// database to remove.
			file = TempFiles.createTempFile(getFilePrefix(), ".pdf");
		} catch (IOException e) {
			logger.log(Level.SEVERE, "", e);
			throw new DetailedException(getCreateErrorMessage(), e);
		}
		// The catalogs are printed through a preview course that exists only for this run.
		Course paper = Course.createOffline(Application.getDatabase(), getTitle(Language.getDefaultLanguage()));
		paper.markAsPreview();
		paper.addGroups(catalogs);
		paper.setLanguages(languages);
		prepareCourse(paper);
		paper.saveChanges();
		// Everything after the save runs inside try, so the course and the preview catalogs are
		// deleted even when PDF generation throws.
		try {
			BasePdfDocument writer = createDefaultStore();
			// With the default isPdfOutput of false, the document is written in PREVIEW mode.
			writer.setOutputMode(isPdfOutput() ? OutputMode.NORMAL : OutputMode.PREVIEW);
			FormFieldStamper stamper = createSource(paperSetting);
			// A subclass may return null here; then no layout settings are given to the writer.
			if (stamper != null) {
				writer.setSettings(new LayoutItem(1, false, false, 0, 0, DuplexAdjustment.NO_DUPLEX, stamper, null));
			}
			PdfGenerationTask generation = new PdfGenerationTask(writer);
			generation.setCalibrate(false);
			generation.setNameBuilder(new FixedLanguageProvider(languages));
			generation.setQuestionnaires(List.of(paper), paperSetting);
			// The PDF goes to the temporary file's path with print option NONE.
			generation.setDuplexDir(file.getAbsolutePath(), new PdfEncryptionSettings(PrintOption.NONE));
			generation.execute();
		} finally {
			paper.delete();
			// Catalogs saved only for this preview are removed again, as the preview dialog does.
			for (FragenkatalogQuestionCatalog catalog : catalogs) {
				// Only catalogs whose IS_PREVIEW setting is the text "true" are deleted; all other
				// catalogs are kept.
				if (Boolean.toString(true).equals(catalog.getSetting(CatalogSetting.IS_PREVIEW))) {
					catalog.delete();
				}
			}
		}
		// The file is opened only after cleanup has finished; if it cannot be opened, the error
		// message includes its path.
		if (!Stuff.openFile(file.getAbsolutePath())) {
			throw new DetailedException(getNoFileErrorMessage(file));
		}
	}

	/**
	 * Completes the preview course before it is saved; the plain preview prints it as created.
	 */
	protected void prepareCourse(Course paper) {
		// the catalogs and languages set by execute are all the plain preview needs
	}

	/**
	 * The name of the course that the catalogs are printed through, in the given language.
	 */
	protected String getTitle(Language language) {
		return "Vorschaubogen";
	}

	/**
	 * Whether the document is written as finished output rather than as a preview that shows the
	 * fill-in frames.
	 */
	protected boolean isPdfOutput() {
		return false;
	}

	/**
	 * The document that writes the preview.
	 */
	protected BasePdfDocument createDefaultStore() {
		return new BasePdfDocument();
	}

	/**
	 * Stamps the variable fields onto the written pages; null stamps nothing.
	 */
	FormFieldStamper createSource(PaperSettings2 paperSettings) {
		// The default builds a stamper even when paperSettings is null, so the null check in
		// execute matters only for subclasses.
		return new FormFieldStamper(Application.getDatabase(), paperSettings);
	}

	/**
	 * The start of the temporary file's name.
	 */
	protected String getFilePrefix() {
		return Messages.getString("paperview.preview.fileprefix");
	}

	/**
	 * The message shown when no file for the preview could be created.
	 */
	protected String getCreateErrorMessage() {
		return Messages.getString("paperview.er.couldnotcreatepreviewnofile");
	}

	/**
	 * The message shown when the written file could not be opened.
	 */
	protected String getNoFileErrorMessage(File file) {
		return Messages.getString("paperview.er.couldnotshowpreview", file.getAbsolutePath());
	}

	@Override
	public String getName() {
		return Messages.getString("paperview.preview");
	}

	@Override
	public String getImageIconName() {
		return "tb_preview_questionnaire";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.INDETERM;
	}
}
