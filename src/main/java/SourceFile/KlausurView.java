/*
 * Drives the exam structure designer as one shared view. getInstance creates it lazily, the
 * constructor builds the multi editor and an import wizard whose finish queues a scoring-rules
 * import and then a catalog reload, and attachRepository sets up the tree panel only once.
 * getChangeListeners builds the toolbar buttons on its first call, together with the question
 * dialogs and the delete and duplicate handlers they use, so getDataSources needs it to have run
 * first. A static formula preview dialog is shared through static setters. New elements enter the
 * catalog through setCurrentItem, which picks block and position from the selection and tree
 * expansion.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

/**
 * Anzeige der Fragen einer Umfrage. Diese Anzeige kann verändert werden.
 */
public class KlausurView extends ElementController<ExamStructurePerspective> {

	final static Logger logger= Logger.getLogger(KlausurView.class.getName());

	/**
	 * Single view returned by getInstance; null until the first call.
	 */
	private static KlausurView instance= null;
	/**
	 * Set by attachRepository after its first run, so later calls keep the first repository and
	 * tree panel.
	 */
	private boolean initialized= false;
	/**
	 * Built eagerly, unlike the vignette, free-text and choice dialogs, which getChangeListeners
	 * creates before building the buttons that use them.
	 */
	private final NewQuestionDialog<ExamPart> examPartView= new NewQuestionDialog<>(new ExamPartEditor(false, true, false, true));
	/**
	 * Null until getChangeListeners runs; createTypedButton registers its submit listener on these
	 * dialogs, so it must see them already created.
	 */
	NewQuestionDialog<Vignette> vignetteView;
	NewQuestionDialog<FreeTextQuestion> freeTextView;
	NewQuestionDialog<MultipleChoiceQuestion> mcChoiceView;
	/**
	 * Static, so the static preview setters, the cancel listener in createTypedButton and the
	 * formula preview button all work on this one dialog.
	 */
	private static final MathMlDialog previewDialog=new MathMlDialog();
	/**
	 * Cache of the toolbar; null means getChangeListeners has not built it yet.
	 */
	FormField[]	toolbarButtons;
	private PrintExamsDialog regularPreview=new PrintExamsDialog(PreviewMode.REGULAR);
	private PrintExamsDialog sampleSolutionPreview=new PrintExamsDialog(PreviewMode.SAMPLE_SOLUTION);

	private PermutationDialog variantsHandler=new PermutationDialog();
	private ScoringSchemeDialog pdfExporter=new ScoringSchemeDialog();

	/**
	 * Both are created by getChangeListeners; the button listeners and getDataSources read them,
	 * so they are null before that call.
	 */
	DuplicateElementsAction duplicateHandler;
	MoveToTrashJob clearHandler;
	/**
	 * Registered with ExamStructurePerspective in the constructor and handed out by
	 * getMultiEditor.
	 */
	MultiModeEditor model;

	/**
	 * Created by IliasImportAction on the first ILIAS import click and run by IliasImportTask;
	 * later clicks reuse it.
	 */
	QtiImportModule importTask=null;
	/**
	 * Created in the constructor; KlausFileImportAction sets its folder and verify flag before
	 * opening it.
	 */
	ImportExamAction importWizard;
	/**
	 * Created by KlausFileImportAction on first use and kept, so later imports reuse the same
	 * chooser.
	 */
	ScanInputFileSetting fileChooser;

	/**
	 * Synchronized so concurrent first calls cannot create two views, each registering its own
	 * editor with ExamStructurePerspective.
	 */
	public static synchronized KlausurView getInstance() {
		if (instance == null) {
			instance= new KlausurView();
		}
		return instance;
	}

	protected KlausurView() {

		// The multi editor is no block editor: the controller takes it through getMultiEditor().
		model=new MultiModeEditor();
		ExamStructurePerspective.addListener(model);
		importWizard=new ImportExamAction();
		// When the wizard finishes, a scoring-rules import for the same folder is queued; only
		// after that import finishes is the catalog reloaded with the default filter.
		importWizard.setFinishedListener(()-> {
			ScoringRulesImport finishImport=new ScoringRulesImport(importWizard.getFolder());
			finishImport.setFinishedListener(()-> owner.runLoader(Collections.singletonList(SingleCatalogDesigner.createDefaultFilter()), false));
			ActionRunner.enqueueAction(finishImport);
		});
	}

	public KlausurView attachRepository(final ExamStructurePerspective repo) {

		// A second call returns at once, so the repository passed then is not used.
		if (initialized) {
			return this;
		}
		// initialize runs before the tree panel is made from the same repository, and initialized
		// is set only after both.
		initialize(repo, false);
		treePanel= new IndicatorTreePanel(this, repo, true);
		initialized= true;
		return this;

	}


	public static IconButton2 createFormulaPreviewButton () {
		final IconButton2 button=new IconButton2("tb_formula_preview", Messages.getString("mathmldialog.button.preview"));  //$NON-NLS-1$ //$NON-NLS-2$
		// The enabler returns null only for a check of exactly one item with an active online
		// exam; a null, empty or larger check gets the reason message.
		button.setEnabler((ReportApplicabilityChecker) checked-> {
			if(checked!=null&&checked.size()==1&&checked.iterator().next().isOnlineExamActive())
				return null;
			return Messages.getString("mathmldialog.button.reason"); //$NON-NLS-1$
		});

		button.addActionListener(e-> {
			if(previewDialog.isVisible())
				previewDialog.setVisible(true);
			// The dialog is placed beside the button before it is shown.
			SwingHelpers.keepDialogBeside(button.getComponent(), previewDialog);
			previewDialog.setVisible(true);
		});

		return button;
	}

	/**
	 * The block of the selected element, or null, see {@link #getSelectedValue()}.
	 */
	public QuestionBlock<?> getSelectedBlock() {
		return getSelectedValue();
	}

	public static void setPreviewLines(final List<String> preview) {
		previewDialog.updateAnswers(preview);
	}

	public static void setPreviewHeader(final String text) {
		previewDialog.updateQuestion(text);
	}

	public static void setPreviewFooter(final String text) {
		previewDialog.updateSampleSolution(text);
	}
	
	/**
	 * Blanks the question and sample solution through the apply methods; the answer lines are left
	 * as they are.
	 */
	private static void clearPreview() {
		previewDialog.applySampleSolution("");
		previewDialog.applyQuestion("");
	}

	public void exportSolution(@Nullable final ScoringScheme scheme,final boolean verificationAllowed) {

		// When copyValue(true) returns true the export stops, like the other edit actions in this
		// view.
		if (copyValue(true)) {
			return;
		}
		model.refresh();
		// A null scheme is accepted; the scoring rules button passes null with verification off.
		// The dialog is only registered as pending with SurveyContext before a save task is
		// queued, and it is not shown here.
		pdfExporter.selectScheme(scheme,verificationAllowed);
		SurveyContext.setPendingDialog(pdfExporter);
		ActionRunner.enqueueAction(owner.createSaveTask(true));

	}


	/**
	 * Returns null when the answers are valid, otherwise the dialog's error details;
	 * getPreviewTextsChecked does the same for the question.
	 */
	public static String[] getPreviewTexts() {
		if(previewDialog.isAnswerValid())
			return null;
		return previewDialog.getErrorDetails();
	}

	public static String[] getPreviewTextsChecked() {
		if(previewDialog.isQuestionValid())
			return null;
		return previewDialog.getErrorDetails();
	}

	@Override
	public String getCardName() {
		return "KlausurView"; //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return Messages.getString("klausurview.ti"); //$NON-NLS-1$
	}

	@Override
	public boolean hasTitle() {
		return false;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	/**
	 * Item type 0 is what every indexOfElementIn and insertElement call in setCurrentItem receives
	 * through getItemType().
	 */
	@Override
	public int getItemType() {
		return 0;
	}

	private List<ValueAccessor<Collection<? extends Item<?>>>> handlers;

	@Override
	public List<ValueAccessor<Collection<? extends Item<?>>>> getDataSources() {

		// Built once with the handlers current at that moment; if getChangeListeners has not run
		// yet, both entries stay null in the cached list.
		if(handlers == null) {
			handlers= new ArrayList<>();
			handlers.add(clearHandler);
			handlers.add(duplicateHandler);
		}
		return handlers;
	}

	@Override
	public AnswerListPanel getMultiEditor() {
		return model;
	}

	@Override
	public FormField[] getChangeListeners() {
		// Everything below runs once; later calls return the cached array.
		if (toolbarButtons == null) {

			final FreeTextEditor freeTextEditor=new FreeTextEditor(false,true,true);
			freeTextView= new NewQuestionDialog<>(freeTextEditor);
			// The free-text and choice editors are registered with ExamStructurePerspective; the
			// vignette editor is not.
			ExamStructurePerspective.addListener(freeTextEditor);
			final ChoiceQuestionEditor choiceEditor=new ChoiceQuestionEditor(false,true,true);
			mcChoiceView= new NewQuestionDialog<>(choiceEditor);
			ExamStructurePerspective.addListener(choiceEditor);
			vignetteView = new NewQuestionDialog<>(new VignetteEditor(false, true, false, true));
			clearPreview();
			

			// Created before the buttons, because the duplicate and clear button listeners and
			// enablers call them.
			clearHandler=new MoveToTrashJob(this, true); 
			duplicateHandler=new DuplicateElementsAction(this);

			// 15 is only the starting capacity; the real count depends on the features checked
			// below.
			final Vector<FormField> buttons= new Vector<>(15);

			buttons.add(createNewMcButton(new QuestionPlacementRule(this, new ElementTypeRule(this,QuestionType2.MCHOICE))));
			buttons.add(createNewFreetextButton(new QuestionPlacementRule(this, new ElementTypeRule(this, QuestionType2.FREETEXT))));
			buttons.add(FormField.SMALL_GAP);
			buttons.add(createExamPartButton(new ElementTypeRule(this, QuestionType2.EXAMPART)));
			buttons.add(createVignetteButton(new ElementTypeRule(this, QuestionType2.VIGNETTE)));
			buttons.add(FormField.SMALL_GAP);
			// With the online portal feature allowed, the page break, print preview and variants
			// buttons are left out.
			if(!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
				buttons.add(createPageBreakButton());
				buttons.add(FormField.SMALL_GAP);
			}
			buttons.add(createDuplicateButton());
			buttons.add(createClearButton());
			buttons.add(FormField.LARGE_GAP);
			buttons.add(createImportButton());
			if(Initializer.isFeatureAllowed(Feature.KLAUS_ILIAS_IMPORT)) {
				buttons.add(createIliasImportButton());
			}
			buttons.add(FormField.LARGE_GAP);
			if(!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
				buttons.add(createPreviewButton());
			buttons.add(createSampleSolutionButton());
			buttons.add(FormField.LARGE_GAP);
			buttons.add(createScoringRulesButton());
			buttons.add(createCheckScoreButton());
			if(PermutationDialog.isPermutationSupported()&&!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
				buttons.add(FormField.LARGE_GAP);
				buttons.add(createVariantsButton());
			}
			buttons.add(FormField.LARGE_GAP);
			buttons.add(createFormulaPreviewButton());
			buttons.add(CharacterMapDialog.createWindow());
			
			toolbarButtons= new FormField[buttons.size()];
			toolbarButtons= buttons.toArray(toolbarButtons);

		}
		return toolbarButtons;
	}


	@Override
	public ChoicePanel createWindow() {
		// The cast relies on attachRepository having set treePanel to an IndicatorTreePanel; the
		// added listener calls enable on each expand and collapse.
		final ChoicePanel view = super.createWindow();
		((IndicatorTreePanel) treePanel).addExpansionListener(new KlausurTreeListener(this));
		return view;
	}

	FormField createNewMcButton(final ReportApplicabilityChecker checker) {
		return createTypedButton(QuestionType2.MCHOICE,
				Messages.getString("klausurview.tt.newmcbutt"), //$NON-NLS-1$
				mcChoiceView,checker);
	}

	FormField createNewFreetextButton(final ReportApplicabilityChecker checker) {
		
		return createTypedButton(QuestionType2.FREETEXT,
				Messages.getString("klausurview.tt.newfreetext"), //$NON-NLS-1$
				freeTextView,checker);
	}
	
	/**
	 * The exam part and vignette buttons wrap the given checker in an extra rule,
	 * PointsRequiredRule or VignettePlacementRule, before it becomes the enabler.
	 */
	private FormField createExamPartButton(final ReportApplicabilityChecker checker) {
		return createTypedButton(QuestionType2.EXAMPART,
				Messages.getString("klausurview.tt.newexampart"), //$NON-NLS-1$
				examPartView, new PointsRequiredRule(checker));
	}
	
	FormField createVignetteButton(final ReportApplicabilityChecker checker) {
		return createTypedButton(QuestionType2.VIGNETTE,
				Messages.getString("klausurview.tt.newvignette"), //$NON-NLS-1$
				vignetteView, new VignettePlacementRule(this, checker));
	}

	
	private FormField createPageBreakButton() {
		// The page break goes after the last selected item: the loop keeps the final element, and
		// with no selection nothing is inserted.
		final ActionListener pagebreakHandler= e-> {
			if (copyValue(true)) {
				return;
			}
			Item<?> last=null;
			for (final Item<?> selection : getSelectedItems()) {
				last= selection;
			}
			if (last == null) {
				return;
			}
			// Scoped to the questionnaire in the default language; setCurrentItem places it with
			// the last selected item as reference.
			final PageBreakItem pageBreak= new PageBreakItem(PageBreakScope.QUESTIONNAIRE,Language.getDefaultLanguage());
			setCurrentItem(pageBreak, last);
		};

		final IconButton2 button= new IconButton2("tb_manual_page_break", Messages.getString("klausurview.tt.insertpagebreak")); //$NON-NLS-1$ //$NON-NLS-2$
		button.addActionListener(pagebreakHandler);

		button.setEnabler(new SelectionApplicableRule(this));
		return button;
	}

	private FormField createDuplicateButton() {
		final IconButton2 button= new IconButton2("tb_duplicate", Messages.getString("klausurview.tt.duplicateelements")); //$NON-NLS-1$ //$NON-NLS-2$
		button.addActionListener(e-> {
			if (copyValue(true)) {
				return;
			}
			final List<? extends Item<?>> selections= getSelectedItems();
			duplicateHandler.duplicateElements(selections);
		});

		// The duplicate handler both decides the enabled state and performs the copy of the
		// selection.
		button.setEnabler((final Collection<? extends Item<?>> selections) ->duplicateHandler.checkDuplicable(selections));
		return button;
	}

	private FormField createImportButton() {
		final IconButton2 button= new IconButton2("tb_import_questions_from_klaus_data", Messages.getString("klausurview.tt.importfromklausfile")); //$NON-NLS-1$ //$NON-NLS-2$
		button.addActionListener(new KlausFileImportAction(this));
		
		// Disabled with a message when no catalog is found or the catalog reports a validation
		// error; a NonUniformTypeException is logged and shown as a generic error.
		button.setEnabler((final Collection<? extends Item<?>> value) -> {
			Survey editedCatalog;
			try {
				editedCatalog = getCommonType();
			if (editedCatalog == null) {
				return Messages.getString("klausurview.er.no.catalog.selected");  //$NON-NLS-1$
			}
			return editedCatalog.getValidationError();
			} catch (final NonUniformTypeException e) {
				logger.log(Level.SEVERE,"",e); //$NON-NLS-1$
				return Messages.getString("generic.unknown.error"); //$NON-NLS-1$
			}

		});
		return button;
	}
	
	private FormField createIliasImportButton() {
		final IconButton2 button= new IconButton2("tb_import_from_ilias", Messages.getString("klausurview.tt.importiliastest")); //$NON-NLS-1$ //$NON-NLS-2$
		final IliasImportTask iliasTask=new IliasImportTask(this);
		button.addActionListener(new IliasImportAction(this, iliasTask,false));
		button.setEnabler((final Collection<? extends Item<?>> value) -> {
			final Survey editedCatalog;
			try {
				editedCatalog= getCommonType();
			} catch (final NonUniformTypeException e) {
				logger.log(Level.SEVERE,"",e); //$NON-NLS-1$
				return Messages.getString("generic.unknown.error"); //$NON-NLS-1$
			}
			if (editedCatalog == null) {
				return Messages.getString("klausurview.er.no.catalog.selected");  //$NON-NLS-1$
			}
			return editedCatalog.getValidationError();
		});
		return button;
	}

	FormField createClearButton() {
		
		final ActionListener actionListener=e-> {
			if (copyValue(true)) {
				return;
			}
			List<? extends Item<?>> selections=getSelectedItems();
			// The selection goes to the trash job, whose formatValue also serves as the enabler.
			clearHandler.setValue(selections);
		};
		
		final ReportApplicabilityChecker enabler=(final Collection<? extends Item<?>> value)->clearHandler.formatValue(value);
		final IconButton2 button= new IconButton2("tb_clear", Messages.getString("klausurview.tt.deleteelements")); //$NON-NLS-1$ //$NON-NLS-2$
		button.addActionListener(actionListener);
		button.setEnabler(enabler);
		return button;
	}


	FormField createPreviewButton() {
		// On submit the regular preview panel is rendered with no save path; the
		// DialogOpenListener opens the dialog.
		final SubmitListener3 previewAction=()-> new PdfPreviewAction(regularPreview.getExamPanel(),null,PdfPreviewAction.previewMessages).preview(null);
		final DialogOpenListener actionListener=new DialogOpenListener(this,regularPreview,true);
		final IconButton2 button= new IconButton2("tb_preview_questionnaire", Messages.getString("klausurview.previewandsolution.co.preview")); //$NON-NLS-1$ //$NON-NLS-2$
		regularPreview.setSubmitListener(previewAction);
		button.addActionListener(actionListener);
		return button;
	}

	private FormField createSampleSolutionButton() {
		final SubmitListener3 actionTask=()-> {
			// A new PDF save field is made on each submit, with its default file name and the
			// application's file prefix supplier.
			final ReportFileField path = new ReportFileField(FileDialogMode.SAVE_FILE, "pdf", RecoParams.klausSaveKlausurSamplesolution,(Messages.getString("klausurview.de.samplesol.filename")),KlausApplication.getFilePrefixSupplier()); //$NON-NLS-1$ //$NON-NLS-2$
			new PdfPreviewAction(sampleSolutionPreview.getExamPanel(), path, PdfPreviewAction.solutionSampleMessages).preview(null);
		};

		final DialogOpenListener actionListener=new DialogOpenListener(this, sampleSolutionPreview,true);

		final IconButton2 button= new IconButton2("tb_sample_solution", Messages.getString("klausurview.previewandsolution.co.samplesolution")); //$NON-NLS-1$ //$NON-NLS-2$
		sampleSolutionPreview.setSubmitListener(actionTask);
		button.addActionListener(actionListener);
		return button;
	}


	private FormField createScoringRulesButton() {
		final ActionListener actionListener=e->exportSolution(null,false);
		final IconButton2 button = new IconButton2("tb_scoring_rules", Messages.getString("klausoptionsdialog.tt.scorings")); //$NON-NLS-1$ //$NON-NLS-2$
		button.addActionListener(actionListener);
		return button;
	}

	private FormField createCheckScoreButton() {
		final ActionListener actionListener=e->{
			Survey catalog;
			try {
				catalog = this.getCommonType();
				// With no catalog nothing happens; a NonUniformTypeException is only logged, so
				// the user sees no message.
				if(catalog==null)
					return;
				ActionRunner.execute(new CoherencePointsDialog(catalog));
			} catch (final NonUniformTypeException e1) {
				logger.log(Level.SEVERE,"",e1); //$NON-NLS-1$
			}

		};
		final IconButton2 button = new IconButton2("tb_check_score_with_scoring_rules", Messages.getString("klausoptionsdialog.tt.check.scorings")); //$NON-NLS-1$ //$NON-NLS-2$
		button.addActionListener(actionListener);
		return button;
	}

	private FormField createVariantsButton() {
		// After the variants dialog submits, the catalog is reloaded with the default filter, as
		// after an import.
		variantsHandler.setSubmitListener((SubmitListener3)()->this.owner.runLoader(Collections.singletonList(SingleCatalogDesigner.createDefaultFilter()), false));
		final DialogOpenListener actionListener=new DialogOpenListener(this,variantsHandler,false);
		final IconButton2 button = new IconButton2("tb_variants", Messages.getString("klausoptionsdialog.tt.permutations")); //$NON-NLS-1$ //$NON-NLS-2$
		button.addActionListener(actionListener);
		button.setEnabler((Collection<? extends Item<?>> value)->{
			final FragenkatalogQuestionCatalog catalog = KlausApplication.getExamModel();
			// Disabled when the exam already has permutations and
			// KlausMain.hasEmptyPermutationPatterns returns false for it.
			if(catalog.hasPermutations()&&!KlausMain.hasEmptyPermutationPatterns(catalog))
				return Messages.getString("klausurview.er.permutations.not.created.by.klaus"); //$NON-NLS-1$
			return null;
		});
		return button;
	}

	@Override
	public void setEditable(final Item<?> element, final boolean rigorous) {


		// An element that is not removable is left untouched, and so are its children.
		if (!element.isRemovable()) {
			return;
		}
		final Survey oldCatalog=element.getCatalog();
		// Read before anything is removed, so the refresh decision at the end uses the element's
		// state from before removal.
		final boolean containerRemoved=element.isContainer();

		if (element.isBlock()) {
			// the child count is read again after each pass
			int skipped=0;
			// The loop runs while more than one child remains and not all have been skipped.
			// Example: three children that the recursion removes give passes at counts 3 and 2,
			// and the loop ends with one child left at count 1.
			for (int b=element.getChildCount(); b>1&&skipped<b; b=element.getChildCount()) {
				// Takes the first child not yet skipped. If that child is not removed, the count
				// does not drop and the next child is taken instead.
				final Item<?> selection=element.getElement(skipped);
				// Only deletable children are recursed into; any other child leaves the count
				// unchanged and so raises skipped.
				if (selection.canDelete()) {
					setEditable(selection, rigorous);
				}
				if (element.getChildCount()==b) {
					skipped++;
				}
			}
		}

		// The element is removed outright when it cannot be deleted or rigorous is set; otherwise
		// it is not removed here and only gets setDepth(1).
		if (!element.canDelete()||rigorous) {
			element.remove();
		} else {
			element.setDepth(1);
		}
		// The tree is refreshed, keeping the selection, only when a container that belonged to a
		// catalog was handled.
		if(containerRemoved&&oldCatalog!=null)
			refresh(false);
	}

	@Override
	public void reset() {
		// Reloads the tree with the selection reset, then refreshes the whole application.
		refresh(true);
		Application.refreshAll();
	}

	public void refresh(final boolean resetSelection) {
		// The editor is released first, then the tree is reloaded from owner.getCatalogs() and
		// scrolled to the top.
		releaseEditor();
		treePanel.reloadElements(owner.getCatalogs(), resetSelection);
		scrollToTop();
	}

	<T extends Item<T>> FormField createTypedButton(final QuestionType2 matchingEditorType,
			final String tooltip, final NewQuestionDialog<T> editForm,final ReportApplicabilityChecker checkEnabler ) {


		final IconButton2 button= new IconButton2(Application.getConfig().getIconFor(matchingEditorType), tooltip);

		button.addActionListener(e-> {
			if (copyValue(true)) {
				return;
			}
			// Without a selection, or when the selected block has a validation error, the dialog
			// is not opened; in the error case the error is shown instead.
			if (!hasSelection()) {
				return;
			}
			final String validationError=getSelectedValue().getValidationError(); // validate
			if(validationError!=null) {
				GuiFactory.showErrorDialog(validationError);
				return;
			}
			
			editForm.onShow();

			editForm.setQuestion(getSelectedValue());
			// On cancel the preview header and footer are cleared; if the preview is visible they
			// are refilled from the current editor's item, with the note as footer for a free-text
			// input and the values as lines for a root question.
			editForm.setCancelListener((CancelListener2)()->{
				KlausurView.setPreviewHeader("");
				KlausurView.setPreviewFooter("");
				if(!KlausurView.previewDialog.isVisible())return;
				if(getCurrentEditor().getItemValue().isInputQuestion()) {
					KlausurView.setPreviewHeader(getCurrentEditor().getItemValue().asFreeText().getQuestionText());
					KlausurView.setPreviewFooter(getCurrentEditor().getItemValue().asFreeText().getNote());
				}
				else if(getCurrentEditor().getItemValue().isRoot()) {
					KlausurView.setPreviewHeader(getCurrentEditor().getItemValue().self().getQuestionText());
					KlausurView.setPreviewLines(getCurrentEditor().getItemValue().self().getValues());
				}
			});
			editForm.setVisible(true);

		});
		button.setEnabler(checkEnabler);
		// Set once per button creation; a submit passes the dialog to removeItem, which inserts
		// the created element.
		editForm.setSubmitListener((SubmitListener3)()->removeItem(editForm));

		return button;
	}

	/**
	 * Chooses an editor by exact class; any other type falls back to AbstractBlockEditor.createEditor.
	 * Choice and free-text editors are registered with ExamStructurePerspective for the points interval.
	 */
	@Override
	<S extends Item<S>, T extends Class<S>> AbstractBlockEditor<?> createEditor(T targetType, final boolean isMulti) {
		AbstractBlockEditor<?> editForm;
		if(targetType.equals(MultipleChoiceQuestion.class)) {
			final ChoiceQuestionEditor choiceEditor=new ChoiceQuestionEditor(isMulti,false,false);
			editForm=choiceEditor;
			ExamStructurePerspective.addListener(choiceEditor);
		}
		else {
			if(targetType.equals(FreeTextQuestion.class)) {
				final FreeTextEditor freeTextEditor=new FreeTextEditor(isMulti, false,false);
				editForm=freeTextEditor;
				ExamStructurePerspective.addListener(freeTextEditor);
			}
			else {
				if(targetType.equals(Survey.class))
					editForm=new KlausChoiceEditor(isMulti, false, false);
				else {
					if(targetType.equals(ExplanationElement.class))
						editForm=new ExamAlignmentEditor(isMulti,false, false, false);
					else {
						if (targetType.equals(QuestionBlock2.class))
							editForm= new QuestionBlockEditor2(isMulti,false, false, false);
						else if (targetType.equals(Vignette.class))
							editForm= new VignetteEditor(isMulti, false, false, false);
						else if (targetType.equals(ExamPart.class))
								editForm= new ExamPartEditor(isMulti, false, false, false);
						else
							editForm=AbstractBlockEditor.createEditor(targetType, isMulti, false);
					}
					
				}
			}
		}

		editForm.setVisibleFlag(true);
		return editForm;
	}

	@Override
	protected <T extends Item<?>> void removeItem(final NewQuestionDialog<T> editForm) {
		final Item<?> value= editForm.getCreatedQuestion();
		// A dialog that created nothing leaves the tree unchanged.
		if (value == null) {
			return;
		}
		// The last selected item becomes the reference; with nothing selected it stays null and
		// setCurrentItem falls back to the selected value.
		Item<?> last=null;
		for (final Item<?> selection : getSelectedItems()) {
			last= selection;
		}
		setCurrentItem(value,last);
		// The new element is stored at once: the next view's check (checkExamErrors) runs before
		// leaving the designer stores it.
		ActionRunner.enqueueAction(owner.createSaveTask(false));
	}

	/**
	 * Inserts the new element relative to the given element or, if none is given, to the current selection.
	 */
	@Override
	public void setCurrentItem(final Item<?> dependent,Item<?> parent) {

		// Elements that are neither placeholders nor detached take this branch; the others are
		// placed by the shorter branch at the end.
		if(!dependent.isPlaceholder()&&!dependent.isDetached()) {
			QuestionBlock holder;
			// Without an explicit reference, the last selected item becomes it.
			if(parent==null) {
				final List<? extends Item<?>> selectedItems = getSelectedItems();
				if (!selectedItems.isEmpty()) {
					parent=selectedItems.get(selectedItems.size() - 1);
					holder= parent.asQuestionBlock();									
					// asQuestionBlock returning the item itself marks a selected block. A new
					// container next to a collapsed block goes into that block's parent; for an
					// expanded block the reference is dropped, so insertion happens inside it.
					if(holder==parent&&dependent.isContainer()) {
						
						if(!getTreeView().getTree().isExpanded(getTreeView().getTree().getSelectionPath())) {
							if(holder.getParent()!=null)
								holder=holder.getParent();
						}
						else parent=null;
							
					}
					else {
						final QuestionBlock parentBlock = parent.getParent();

						// A selected element inside a vignette is replaced by that vignette as the
						// reference.
						if(parentBlock!=null&&parentBlock.isVignette())
							parent= parentBlock;
					}
				} else {
					parent=getSelectedValue();
					holder=parent.asQuestionBlock();
					
				}
			}else holder= parent.getParent();

			if(holder==null) return;
			// A block container headed into a vignette that has a parent goes one level up, with
			// the vignette as reference.
			if(holder.isVignette()&&holder.getParent()!=null&&dependent.isBlockContainer()) {
				parent=holder;
				holder=holder.getParent();
				
			}


			if(holder.isContainer()&&dependent.isPlaceholder()) {
				if(holder.indexOfElementIn(parent, getItemType())==holder.getChildCount()-1) {
					final int position=holder.getParent().indexOfElementIn(holder, getItemType())+1;
					holder.getParent().insertElement(dependent, position, getItemType());
					getTreeView().selectElement(dependent,holder.getParent(),true);
					return;
				}//operate outside the question block ...

			}

			// The default position is just after the reference, e.g. a reference at index 2 gives
			// 3, or 0 when there is no reference.
			int position=0;
			if(parent!=null) {
				position=holder.indexOfElementIn(parent,getItemType())+1;
				// When the reference's block node is itself selected in the tree, the element goes
				// to the start of that block instead.
				if(parent.isBlockContainer()) {
					QuestionBlock block;
					if(dependent.isBlockContainer()&&!parent.isContainer())
						block=parent.getParent();
					else block=parent.asBlockContainer();

					final DefaultMutableTreeNode node=getTreeView().findNode(block,holder);
					if(node!=null) {
						final TreeNode[] path=node.getPath();
						if(path!=null&&path.length>0) {
							final TreePath path2=new TreePath(path);
							if(getTreeView().getTree().isPathSelected(path2)) {
								holder=block;
								position=0;
							}
						}}
				}
			}
			final boolean containerSelection=dependent.isContainer();
			// The container goes after the scope in the scope's parent, where the scope is the
			// holder or, for a vignette, its parent. Example: vignette V in block C under R gives
			// scope C, target R and position index of C in R plus 1.
			if(containerSelection&&!holder.isPlainBlock()) {// We select the surrounding block.
				// A non-plain holder that is neither vignette nor container takes no container.
				if(!holder.isVignette()&&!holder.isContainer())
					return;
				
				QuestionBlock scope= holder;
					if (holder.isVignette()) {
						scope = holder.getParent();
						if (scope == null) return;
					}
					final QuestionBlock target=scope.getParent();
					if(target==null)
						return;
					position=target.getElements().indexOf(scope)+1;
					scope.getParent().insertElement(dependent,position,getItemType());	
				reset();
				getTreeView().selectElement(dependent,scope.getParent(),true);
				return;
				
			}
			// Any other container is appended at the end of the holder.
			if(containerSelection)
				position=holder.getChildCount();
			else {
				// The element takes the holder of the first child that is a container, if there is
				// one.
				if(holder.isPlainBlock()){ // search for a child container
					for(int i=0; i<holder.getChildCount(); i++) {
						final Item<?> comp=holder.getElement(i);
						if(comp.isContainer()) {
							holder=comp.getHolder();
							break;
					}}}
				
				// Still plain after that search, so the appended exam part takes the element at
				// position 0.
				if(holder.isPlainBlock()) {
					// wrap the element in a new exam part
					final ExamPart containerBlock= new ExamPart("");
					holder.addLast(containerBlock);
					holder=containerBlock;
					position=0;
				}	
			}

			holder.insertElement(dependent, position, getItemType());
			// A container insert triggers a full reset when the catalog then has exactly three
			// children.
			if(containerSelection&&holder.getCatalog().getChildCount()==3)
				reset();

			getTreeView().selectElement(dependent, holder, true);
		} else {

			final List<? extends Item<?>> selectedItems = getSelectedItems();
			QuestionBlock holder;
			if (!selectedItems.isEmpty()) {
				parent=selectedItems.get(selectedItems.size() - 1);
				holder= parent.asQuestionBlock();						
				// For a selected block whose tree path cannot be found or that is expanded, the
				// reference is dropped, so the element goes to position 0.
				if(holder==parent) {
					final TreeNode[] path=getTreeView().getNodePath(holder,holder.getParent());
					if(path==null||getTreeView().getTree().isExpanded(new TreePath(path)))
						parent=null;
				}
				holder= resolveNode(selectedItems.get(selectedItems.size() - 1), this);
				// A copy made for the block of the selected element (DuplicateElementsAction) goes
				// right after it in that block, also when the element is an expanded block.
				if(parent!=null&&dependent.getParent()!=null&&dependent.getParent()==parent.getParent())
					holder=dependent.getParent();
			} else {
				parent=getSelectedValue();
				holder=parent.asQuestionBlock();
			}
			if(holder==null)
				return;
			int position=0;
			if(parent!=null)
				position=getInsertIndex(holder,parent,this);
			holder.insertElement(dependent, position, getItemType());
			getTreeView().selectElement(dependent, holder, true);
		}
	}

	@Override
	protected QuestionType2[] getEditorTypes() {
		return QuestionType2.ALL_TYPES;
	}

	/**
	 * A catalog is simple if it has at most two elements and a leading container, if any, is valid.
	 */
	public static boolean isSimpleCatalog(Survey value) {
		
		// Example: three children give false, two children with an invalid leading container give
		// false, and zero or one child gives true.
		if(value.getChildCount()>2)
			return false;
		if(value.getChildCount()==2) {
			Item<?> first=value.getElement(0);
			if(first.isContainer()&&!first.getHolder().isValid())
				return false;			
		}
		return true;
	}

}
