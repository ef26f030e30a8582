/*
 * Correction screen built on RecoPanel. It adds a text filter over the page list, an optional sort
 * by problems, buttons to mark one or all pages corrected, and a barcode options tab for
 * recognition pages in calibration mode. addQuestionActions chooses the user actions offered for
 * each question from its type and its correction reasons. The exam's formatted barcode 128 is the
 * reference for every barcode check. Helper classes in the package read and write this panel's
 * fields directly, so its state is shared with those listeners and tasks.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoUserAction;
import de.talvano.zensus.paper.decider.DecideForOneQuestionnaire;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;
import de.talvano.zensus.paper.decider.RecoStateDecider;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * A panel for correcting recognition results.
 */
public class RecoCorrectionPanel extends RecoPanel
{
	/**
	 * Also used by IgnoreBarcodeWarningAllTask to log failed writes.
	 */
	static final Logger logger = Logger.getLogger(RecoCorrectionPanel.class.getName());
	/**
	 * Built in the constructor around the superclass's recoFetcher. IgnoreBarcodeWarningAllTask
	 * and RecoFilterSelectionUpdater load pages through it.
	 */
	FallbackRecoDataFetcher recFetcher; 
	/**
	 * Created lazily by getMarkCorrectedAction, so the Shift+Enter binding and the calibration
	 * button share one instance.
	 */
	private AbstractAction markCorrectedAction;
	private PageCallback questionResolver = new QuestionTypeResolver();
	private BarcodeTabHolder barcodeTab;
	private ClearableTextField filterField;
	/**
	 * False while createExtraPanel builds the filter field. Until then the filter callbacks and
	 * the Enter listeners do nothing.
	 */
	boolean ready = true;
	
	/**
	 * Returned by getFileComparator. The sort checkbox switches it between plain file order and
	 * RecoPageComparator.
	 */
	private  Comparator<File> sortComparator = Stuff.FILE_COMPARATOR;
	private AbstractAction getMarkCorrectedAction()
	{
		if(markCorrectedAction == null) {
			markCorrectedAction = new MarkPageCorrectedAction(this);
		}
		return markCorrectedAction;
	}

	/**
	 * Returns a new MarkAllPagesCorrectedAction on each call. createExtraButtons uses it for the
	 * all-pages button.
	 */
	private  ActionListener updateKeyboardHints()
	{
		return new MarkAllPagesCorrectedAction(this);
	}

	@Override
	protected FilteredList<File> createFileList()
	{
		// The list searches through recoFetcher. RecoFilterSelectionUpdater re-selects a page
		// whenever filterField's filter is applied or reset.
		return
			new RecoFilterSelectionUpdater(
				this,
				new FileSearchModel(recoFetcher),
				filterField);
	}

	@Override
	protected MigPanel createExtraPanel()
	{
		ready = false;
		MigPanel p = new MigPanel(new LC().fill().insets("0","0","0","0"));

		// The selection listener is detached around filterByText, so the list changes it makes do
		// not reach listSelectionListener. It is added back afterwards.
		ValueChangeListener onEnter = ()->
		{

			if (ready)
			{
				pageList.removeListSelectionListener(listSelectionListener);
				pageList.filterByText();
				pageList.addListSelectionListener(listSelectionListener);
			}
		};

		// The filter is reset only when the field is null-text or empty. A clear event that leaves
		// text behind does nothing.
		ValueChangeListener onClear = ()->
		{
			if (ready && (filterField.getText() == null || filterField.getText().isEmpty()))
			{
				pageList.removeListSelectionListener(listSelectionListener);
				pageList.resetFilter();
				pageList.addListSelectionListener(listSelectionListener);
			}
		};

		// The same two callbacks are also given to the Enter key listeners, so typing Enter runs
		// them too.
		filterField = new ClearableTextField(0, -1, onEnter, onClear, true, 500, FilteredList.getFilterListTitle());
		filterField.addKeyListener(new FilterEnterKeyListener(this, onEnter));
		filterField.addKeyListener(new FilterClearEnterKeyListener(this, onClear));
		filterField.setToolTipText(Messages.getString("reco.tt.list.filter"));
		p.add(filterField, new CC().growX().pushX());

		// The sort checkbox is added only when SwingHelpers.getSuppressDialogs() is true.
		if(SwingHelpers.getSuppressDialogs())
		{
			RecoPageComparator cmp = new RecoPageComparator(recoFetcher, Stuff.FILE_COMPARATOR);
			JCheckBox chkBox = GuiFactory.createCheckBox(Messages.getString("reco.bt.sort.by.problems.desc"), false);
			// Each toggle swaps the comparator, re-sorts the files and reruns the loader, so the
			// list shows the new order.
			chkBox.addActionListener(e ->
			{
				if(chkBox.isSelected())
				{
					sortComparator = cmp;
				}
				else
				{
					sortComparator = Stuff.FILE_COMPARATOR;
				}

				sortFiles();
				runLoader();
			});

			p.add(chkBox, new CC().newline());
		}

		// Only from here on do the filter callbacks act.
		ready = true;
		return p;
	}

	@Override
	protected List<JComponent> getKeyComponents()
	{
		List<JComponent> l = super.getKeyComponents();
		l.add(filterField);
		return l;
	}

	@Override
	public void setCheckbox(String questionKey, @Nullable Integer questionIndex, boolean markCorrected) {
		super.setCheckbox(questionKey, questionIndex, markCorrected);
		// After the base update, a permutation question passes the whole current page to
		// questionResolver. The question for questionKey must exist on the current page.
		if(this.currentPage.getQuestion(questionKey).getType() == QuestionType.PERMUTATION_QUESTION) {
			this.questionResolver.accept(this.currentPage);
		}
	}
	@Override
	protected void registerKeyBindings()
	{
		super.registerKeyBindings();
		// Shift+Enter marks the current page as corrected
		bindAction(Integer.valueOf(10), 64, getMarkCorrectedAction());
	}

	public RecoCorrectionPanel(ViewRegistry registry, DataMatrixPageRecognizer dataMatrixPageRecognizer,
							   DecideForOneQuestionnaire decideForOneQuestionnaire, ExportHandler exportHandler,
							   RecoQuestionLabelProvider rqlp, JComponent cover, boolean isCalibration,
							   String reviewTitle, ProcessingStage stateError, List<ProcessingStage> ignoredStages) {
		super(registry, null, exportHandler, rqlp, cover, isCalibration, reviewTitle, stateError, ignoredStages,
				dataMatrixPageRecognizer, decideForOneQuestionnaire);
		// The shared BarcodeValidator is set on the recognizer before recFetcher is built.
		dataMatrixPageRecognizer.setBarcodeValidator(BarcodeValidator.getInstance());
		recFetcher = new FallbackRecoDataFetcher(this.recoFetcher);
	}

	@Override
	protected void addQuestionActions(RecoQuestionData recoData, Set<NeedsCorrectionReason> reasons)
	{
		// needsCorrection starts true only when there is at least one reason and the question does
		// not ignore reasons.
		boolean needsCorrection = !reasons.isEmpty() && ! recoData.ignoresNeedsCorrectionReasons();

		// stays set only if every reason is ignorable
		if(needsCorrection)
		{
			// Example: one ignorable and one non-ignorable reason leave needsCorrection false, so
			// a choice question gets MINUS_DESELECT instead of KLAUS_ACCEPT.
			boolean ignorable = true;
			for(NeedsCorrectionReason r : reasons)
			{
				if(!r.isIgnorable())
				{
					ignorable = false;
					break;
				}
			}

			needsCorrection = ignorable;
		}

		QuestionType qtype = recoData.getType();

		switch(qtype)
		{
			// Single choice, multiple choice and K_PRIM share the accept-or-deselect action.
			// Single choice then adds SC_CHOOSE_ANSWER, and the other two add MC_TOGGLE_ANSWER.
			case SINGLE_SEL_QUESTION :
			case MULTI_SEL_QUESTION :
			case K_PRIM :
				if(needsCorrection)
				{
					userActions.add(RecoUserAction.KLAUS_ACCEPT);
				}
				else
				{
					userActions.add(RecoUserAction.MINUS_DESELECT);
				}

				if(qtype == QuestionType.SINGLE_SEL_QUESTION)
				{
					userActions.add(RecoUserAction.SC_CHOOSE_ANSWER);
				}
				else
				{
					userActions.add(RecoUserAction.MC_TOGGLE_ANSWER);
				}

				break;
			// MATRIKEL gets KLAUS_ACCEPT only when needsCorrection holds, and no action otherwise.
			case MATRIKEL :
				if(needsCorrection)
				{
					userActions.add(RecoUserAction.KLAUS_ACCEPT);
				}
				break;
			case FREETEXT_QUESTION :

				// Number-recognised free texts get the digit actions below. Any other free text
				// gets only KLAUS_PUNKTE.
				if(recoData.isNumRecoQuestion())
				{
					// Unlike needsCorrection, this flag counts every reason, ignorable ones
					// included.
					boolean needsCorr = !reasons.isEmpty();
					boolean hasInvalidMarkedDigOrChar = recoData.hasInvalidMarkedDigitsOrChars();
					boolean hasOverride = recoData.getOverrideValue() != null;
					String numberFormat = recoData.getNumberQuestionFormat();
					boolean hasAllCoordinates = false;
					boolean enoughMarkedDigits = shouldPadDigits(needsCorr, hasInvalidMarkedDigOrChar, numberFormat);

					if(enoughMarkedDigits)
					{
						// Despite its name, numberFormat2 holds the recognised value. An empty
						// value keeps hasAllCoordinates true. A value that does not match
						// numberFormat keeps it true only when padDigitPartsWithZeros returns a
						// result.
						String numberFormat2 = recoData.getNumStringValue();

						hasAllCoordinates = true;

						if(!numberFormat2.isEmpty())
						{
							RecoPageData rpd2 = this.currentPage.getRecoPageData();

							if(Strings.matchesPattern(numberFormat2, numberFormat))
							{
								hasAllCoordinates = true;
							}
							else
							{
								if(rpd2.padDigitPartsWithZeros(recoData, numberFormat, numberFormat2, false) == null)
								{
									hasAllCoordinates = false;
								}
							}
						}
					}

					// An override value limits the offer to NUM_OVERRIDE_EDIT.
					if(hasOverride)
					{
						userActions.add(RecoUserAction.NUM_OVERRIDE_EDIT);
					}
					else
					{
						// A non-null getSheetId result, or any invalid marked digit, switches to
						// per-digit editing. NUM_DIGIT_DESELECT is added only when no digit is
						// invalid.
						Integer needsAttention = getSheetId();
						if(needsAttention == null && !hasInvalidMarkedDigOrChar)
						{
							if(hasAllCoordinates)
							{
								// NUM_NUMBER_ACCEPT needs a complete value. NUM_DIGIT_CHOOSE is
								// offered in this branch either way.
								userActions.add(RecoUserAction.NUM_NUMBER_ACCEPT);
							}

							userActions.add(RecoUserAction.NUM_DIGIT_CHOOSE);
						}
						else
						{
							userActions.add(RecoUserAction.NUM_DIGIT_SET);
							userActions.add(RecoUserAction.NUM_DIGIT_INVALID);
							userActions.add(RecoUserAction.NUM_DIGIT_EMPTY);

							if(!hasInvalidMarkedDigOrChar)
							{
								userActions.add(RecoUserAction.NUM_DIGIT_DESELECT);
							}
						}
					}
				}
				else
				{
					userActions.add(RecoUserAction.KLAUS_PUNKTE);
				}
				break;

			// These two types get the base class's actions, and any other type gets none.
			case NUM_RECO_QUESTION :
			case WILDCARD_QUESTION :
				super.addQuestionActions(recoData, reasons);
				break;
			default :
		}
	}

	@Override
	protected RecoStateDecider createStateDecider()
	{
		return RecoParams.createDecider();
	}

	@Override
	protected NeedsCorrectionDecider createCorrectionDecider()
	{
		return RecoParams.createStandardNC();
	}

	@Override
	protected Comparator<File> getFileComparator()
	{
		return sortComparator;
	}

	@Override
	void onClose()
	{
		// Runs only in two-sheet print outside online mode. A dialog is built then, but it is
		// loaded and run only when a current page with an id other than -1 exists. In that case
		// the answer record for that id is loaded and its course is passed to the dialog.
		if(KlausApplication.isTwoSheetPrint() && ! KlausApplication.isOnlineMode())
		{
			ChangeParticipantNameDialog dlg = new ChangeParticipantNameDialog();
			if(currentPage != null && currentPage.getId() != -1)
			{
				AnswerDao q1 = AnswerDao.loadFromDB2(currentPage.getId());
				Course student = q1.getCourse();
				dlg.loadParticipant(student);
				ActionRunner.execute(dlg);
			}
		}
	}

	@Override
	protected List<JButton> createExtraButtons()
	{
		List<JButton> buttons = new ArrayList<>();
		// Both buttons exist only in calibration mode, so otherwise the list is empty.
		if(isCalibrationMode)
		{
			JButton btn2 = new JButton(Messages.getString("reco.bt.set.page.does.not.need.more.correction"));
			btn2.addActionListener(getMarkCorrectedAction());
			btn2.setToolTipText(Messages.getString("reco.tt.set.page.does.not.need.more.correction"));
			buttons.add(btn2);

			btn2 = new JButton(Messages.getString("reco.bt.set.pages.do.not.need.more.correction"));
			// updateKeyboardHints supplies the MarkAllPagesCorrectedAction for this button.
			btn2.addActionListener(updateKeyboardHints());
			btn2.setToolTipText(Messages.getString("reco.tt.set.pages.do.not.need.more.correction"));
			buttons.add(btn2);
		}

		return buttons;
	}

	@Override
	protected RecognizedPageView createPageView()
	{
		return new BarcodeTabPanel(this);
	}
	@Override
	protected Component createRecoPanel()
	{
		// The holder is created before the base panel is built, so setFileIndex can add it as a
		// tab or remove it.
		barcodeTab = new BarcodeTabHolder(this);
		return super.createRecoPanel();
	}

	@Override
	protected void setFileIndex(int currentIndex)
	{
		super.setFileIndex(currentIndex);
		// In calibration mode a recognition page gets the options tab, the questions tab is
		// selected, and the holder's dialog receives the page. A calibration page loses the
		// options tab if it is present.
		if(this.currentPage != null && isCalibrationMode) {
			if (this.currentPage.isRecoPageData()) {
				this.tabs.addTabWithState(Messages.getString("generic.ti.options"), barcodeTab, ZoomState.ZOOMED_OUT);
				this.tabs.selectReviewTab(ReviewTab.FRAGEN);
				this.barcodeTab.content.page = this.currentPage;
			} else if (this.currentPage.isCalibrationPage()) {
				int tabIndex = this.tabs.indexOfComponent(barcodeTab);
				// -1 means the tab is not shown, so nothing is removed.
				if (tabIndex != -1) {
					this.tabs.removeTabAt(tabIndex);
				}
			}
		}
	}
	String getBarcode128Value()
	{
		// The exam barcode is formatted and checked first. On a problem an error dialog is shown
		// and null is returned. Null is also returned when the user declines, and otherwise the
		// formatted value comes back. Every caller treats null as abort.
		String expected = KlausApplication.getExamModel().getBarcode128();
		String given = CoverPageBase.formatBarcode128(expected);

		String problem = BarcodeUtil.getBarcode128Error(given);
		if(problem != null)
		{
			GuiFactory.showErrorDialog(Messages.getString("reco.bc128.tab.invalid.bc128", problem));
			return null;
		}

		boolean ok = confirmBarcodeChange();

		if(!ok)
		{
			return null;
		}

		return given;
	}

	/**
	 * Asks whether the page's barcode may be replaced by the exam's barcode.
	 */
	private boolean confirmBarcodeChange()
	{
		return SwingHelpers.showConfirmDialog(
			Messages.getString("reco.bc128.bt.ignorewarning"),
			Messages.getString("reco.bc128.he.ignorewarning"));
	}

	/**
	 * Returns whether the folder of every processing stage exists or could be created.
	 */
	boolean canCreateDirs()
	{
		ScanDirectories dirs = Application.getScanDirectories();
		// A stage with no directory is skipped, and an existing directory passes. Otherwise mkdirs
		// is tried, and the first failure returns false without trying the stages after it.
		for(ProcessingStage stage : ProcessingStage.values())
		{
			File dir = dirs.getDir(stage);
			if(dir != null && !dir.isDirectory() && !dir.mkdirs())
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isPageRecognizable(AbstractRecognizedPage recoData)
	{
		// Checks against the same formatted exam barcode that getBarcode128Value uses.
		return recoData.hasInvalidBarcode128(CoverPageBase.formatBarcode128(KlausApplication.getExamModel().getBarcode128()));
	}

	@Override
	protected boolean hasBarcode()
	{
		return true;
	}

	@Override
	protected boolean isRecognitionEnabled()
	{
		// Recognition is enabled only when the exam model has a non-empty barcode 128.
		return !Stuff.isNullOrEmpty(KlausApplication.getExamModel().getBarcode128());
	}

	@Override
	protected boolean isStartingWithZeroEnabled()
	{
		return true;
	}
}
