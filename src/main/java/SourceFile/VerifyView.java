/*
 * Shared base for paged verification of recognised digit or character images. refresh checks the
 * subclass prerequisites and, if they pass, queues the lazily built calculator; when it finishes
 * or is cancelled, all views refresh and the load task is queued. The user pages through a grid of
 * MarkLabel cells with next and back or Page Up and Page Down. When currentEnd is 0x7FFF, next
 * queues the save task, then RecFileSortTask sorts the processed files and showSummary reports
 * counts. The state field blocks saving while prerequisites are missing or the summary is shown.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.paper.RecoDataFetcher;
import de.talvano.zensus.paper.decider.CalculateDigitOrCharImages;
import de.talvano.zensus.paper.decider.DigitOrCharDecider;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

abstract public class VerifyView extends HelpTextItem {

	static final Logger LOG = Logger.getLogger(VerifyView.class.getName());

	private static int COLUMNS;
	static final int CELL_COUNT;

	static {
		int rows;
		// Grid size: 19 by 10, 190 cells, when dialogs are suppressed, otherwise 21 by 12, 252
		// cells. It is fixed at class load, so every view shares one size.
		if (SwingHelpers.getSuppressDialogs()) {
			COLUMNS = 19;
			rows = 10;
		} else {
			COLUMNS = 21;
			rows = 12;
		}
		CELL_COUNT = COLUMNS * rows;
	}

	/**
	 * Images per answer class; getPageCountFor treats a class with no entry as having no files.
	 */
	final Map<AnswerCodeInfo, List<File>> filesByClass = new HashMap<>();
	/**
	 * Mark per image file; showSummary counts its CORRECT and WRONG entries and takes its size as
	 * the number of detected items.
	 */
	final Map<File, VerifyDigitMarkValue> markValues = new HashMap<>();
	/**
	 * Answer classes to page through; when empty after loading, an information dialog is shown
	 * instead of the start button.
	 */
	final List<AnswerCodeInfo> classes = new ArrayList<>();
	private CalculateDigitOrCharImages calculator;
	/**
	 * Range goBack hands to the pager; showSummary stores the previous state in rangeEnd and
	 * lastIndex in rangeStart.
	 */
	int rangeStart;
	int rangeEnd;
	/**
	 * Range goNext hands to the pager, unless currentEnd is 0x7FFF, which makes it queue the save
	 * task instead. Both are reset to 0 when loading finishes with classes.
	 */
	int currentStart;
	int currentEnd;
	
	public VerifyView(ViewRegistry owner) {
		super(owner);
	}

	/**
	 * Created on first use. Finish and cancel both refresh all views and queue verifyTask, which
	 * is read only when they fire, so createContent must have run by then. An error only logs and
	 * shows a dialog, so nothing is loaded after a failure.
	 */
	private CalculateDigitOrCharImages getCalculator() {
		if (calculator == null) {
			calculator = createCalculator();
			calculator.setFinishedListener(() -> {
				Application.refreshAll();
				ActionRunner.enqueueAction(verifyTask);
			});
			calculator.setCanceledListener(e -> {
				Application.refreshAll();
				ActionRunner.enqueueAction(verifyTask);
			});
			calculator.setErrorListener((msg, e) -> {
				LOG.log(Level.SEVERE, msg, e);
				GuiFactory.showErrorDialog("Der Erkennungsvorgang wurde aufgrund eines Fehlers abgebrochen.");
			});
		}
		return calculator;
	}

	@NotNull
	protected abstract CalculateDigitOrCharImages createCalculator();

	protected abstract int getVerifyCount();

	protected abstract String getHelpText();

	protected abstract String checkPrerequisites();

	protected abstract List<AnswerCodeInfo> getClasses();

	protected abstract AnswerCodeInfo getNotSureClass();

	protected abstract AnswerCodeInfo getEmptyClass();

	protected abstract AnswerCodeInfo getWrongClass();

	protected abstract String getItemName();

	protected abstract String getLoadingText();

	protected abstract String getNothingToVerifyText();

	protected abstract String getSendButtonText();

	@NonNls
    protected abstract String getImageDirName();

	/**
	 * Disabled until analysis is done and while any page has an invalid ID or needs clustering.
	 * After that it is enabled if any page is in one of the listed stages. Example: 0 invalid, 0
	 * clustering, 2 uploaded gives true.
	 */
	@Override
	public boolean isEnabled() {
		final ScanDirectories dirs = Application.getScanDirectories();
		if (!dirs.isAnalysed()
			|| dirs.sumCounts(ProcessingStage.ID_INVALID, ProcessingStage.NEED_CLUSTER) != 0) {
			return false;
		}
		return dirs.sumCounts(
			ProcessingStage.DIGIT_VERIFICATION,
			ProcessingStage.CHAR_VERIFICATION,
			ProcessingStage.CROSSES_VERIFICATION,
			ProcessingStage.NEED_CORRECTION,
			ProcessingStage.READY_FOR_UPLOAD,
			ProcessingStage.UPLOADED
		) > 0;
	}

    private static final RecoDataFetcher DATA_FETCHER;
    static final Comparator<File> FILE_ORDER;

    static {
		// One fetcher shared by every view's sort task; FILE_ORDER compares files by their
		// digit-or-char base name using the messages' collation, not by full path.
		DATA_FETCHER = new RecFileFetcher();
		FILE_ORDER = (f1, f2) -> {
            String name1 = DigitOrCharDecider.getDigitOrCharFileBasename(f1);
            String name2 = DigitOrCharDecider.getDigitOrCharFileBasename(f2);
            return Messages.compareCollated(name1, name2);
        };
	}
	private ShowPageTask pager;
	private LoadDataTask verifyTask;
	private RecFileSortTask loadTask;
	private SaveDataTask saveTask;
	private SendFilesDialog imageExporter;

	JPanel gridPanel;
	IconButton backButton;
	IconButton nextButton;
    int lastIndex;
	JLabel summaryLabel;
	ListenedCheckBox trainingCheck;
	ScanInputFileSetting trainingChooser;
	JLabel resultLabel;
	IconButton sendButton;
	JButton helpButton2;
	// -1: prerequisites missing, 0x7FFF: summary is shown
	int state;

	PageStripComponent infoPanel;
	MarkLabel[] cells;

	@Override
	protected JComponent createContent() {
		// Tasks are created once here and chained: the calculator queues verifyTask, paging runs
		// through pager, saveTask queues loadTask with the processed files, and loadTask ends in
		// showSummary, so createContent must run before refresh.
		infoPanel = new PageStripComponent(this);
		verifyTask = new LoadDataTask(this);
		verifyTask.setFinishedListener(() -> {
            // With no classes only a dialog appears. Otherwise the help text and a start button
            // are shown, and the current range is reset so the first next step hands the pager 0
            // and 0.
            if (classes.isEmpty()) {
                GuiFactory.showTitledDialog("Information",
                    getNothingToVerifyText());
            } else {
                resultLabel.setText(getHelpText());
                resultLabel.setVisible(true);
                sendButton.setVisible(false);
                nextButton.setText(Messages.getString("recodigitsview.start"));
                nextButton.setEnabled(true);
                nextButton.setVisible(true);
                currentStart = 0;
                currentEnd = 0;
            }
        });
		loadTask = new RecFileSortTask(DATA_FETCHER);
		
		loadTask.setFinishedListener(() -> {
            showSummary();
            owner.refresh3();
        });
		saveTask = new SaveDataTask(this);
		saveTask.setFinishedListener(() -> {
            loadTask.setFiles(saveTask.getProcessedFiles());
            ActionRunner.enqueueAction(loadTask);
        });
		imageExporter = new SendFilesDialog(false, false);
		
		sendButton = GuiFactory.createButton(getSendButtonText());
		sendButton.addActionListener((e) -> {
			File rootDir;
			try {
				// The image root is the parent of the empty class's directory, and the files under
				// it that pass largePngFilter are exported; if resolving the directory fails, the
				// click only logs.
				rootDir = ScanDirectories.getClassifyDirFor(getEmptyClass()).getParentFile();
			} catch (IOException e1) {
				LOG.log(Level.SEVERE, "", e1);
				return;
			}
			List<File> files = Stuff.listFiles(rootDir, file -> RecFile.largePngFilter.accept(file.getParentFile(), file.getName()));
			imageExporter.setData("images", rootDir, files, getImageDirName(), null);
			ActionRunner.execute(imageExporter);
		});
		pager = new ShowPageTask(this);
		summaryLabel = GuiFactory.createLabel2("");
		helpButton2 = GuiFactory.createButton(Messages.getString("generic.help"), getHelpText());
		helpButton2.setVisible(false);
		resultLabel = GuiFactory.createLabel();
		sendButton.setVisible(false);
		resultLabel.setVisible(false);

		gridPanel = new MigPanel(new LC().wrapAfter(COLUMNS));
		gridPanel.setPreferredSize(new Dimension(10000, 10000));
		cells = new MarkLabel[CELL_COUNT];
		for (int i = 0; i < CELL_COUNT; i++) {
			cells[i] = new MarkLabel(this);
			gridPanel.add(cells[i]);
		}
		backButton = GuiFactory.createButton(Messages.getString("recodigitsview.back"));
		backButton.addActionListener(e -> goBack());
		nextButton = GuiFactory.createButton(Messages.getString("recodigitsview.next"));
		nextButton.addActionListener(e -> goNext());
		// hideMode(3) makes hidden components take no space, so hiding the grid, buttons or labels
		// collapses the layout.
		MigPanel result = new MigPanel(new LC().wrapAfter(1).hideMode(3));
		result.add(summaryLabel, new CC().split(2));
		result.add(helpButton2, new CC().tag("right"));
		result.add(resultLabel);
		result.add(sendButton);
		result.add(backButton, new CC().split(4));
		result.add(nextButton);
		result.add(new JLabel(), new CC().growX());
		result.add(infoPanel, new CC().gapAfter("unrel").alignX("center").growX().pushX());
		result.add(gridPanel, new CC().growX().growY());

		// The training controls exist only when dialogs are suppressed; refresh checks the same
		// condition before touching them, since they stay null otherwise.
		if (SwingHelpers.getSuppressDialogs()) {
			trainingChooser = new ScanInputFileSetting(FileDialogMode.SAVE_FILE, "svm", "prop.file.digitreco.training", "training.svm");
			trainingCheck = GuiFactory.createOptionBox("Trainingsdaten sichern");
			trainingCheck.addActionListener((e) -> trainingChooser.chooseWithSwingChooser().setEnabled(trainingCheck.isSelected()));
			result.add(trainingCheck, new CC().split(3).alignX("center"));
			result.add(trainingChooser.chooseWithSwingChooser());
			result.add(trainingChooser.getLabel());
		}
		bindKey(KeyEvent.VK_PAGE_UP, backButton,
			result, gridPanel);
		bindKey(KeyEvent.VK_PAGE_DOWN, nextButton, result, gridPanel);

		return result;
	}

	/**
	 * Registers one ButtonClickAction under "ccEvt" plus the key code, for example "ccEvt33" for
	 * Page Up. It goes into the content pane and each given component, and maps the unmodified key
	 * in all three input-map conditions. The key therefore works whether the component, a child or
	 * only its window has focus.
	 */
	protected void bindKey(int key, JButton button, JComponent contentPane, JComponent... eventConsumers) {
		String keyChangeMap = "ccEvt" + key;
		ButtonClickAction buttonAction = new ButtonClickAction(this, button);
		KeyStroke keyStrokeCC = KeyStroke.getKeyStroke(key, 0);
		contentPane.getActionMap().put(keyChangeMap, buttonAction);
		for (JComponent component : eventConsumers) {
			component.getActionMap().put(keyChangeMap, buttonAction);
			component.getInputMap(JComponent.WHEN_FOCUSED).put(keyStrokeCC, keyChangeMap);
			component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStrokeCC, keyChangeMap);
			component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeCC, keyChangeMap);
		}
		contentPane.getInputMap(JComponent.WHEN_FOCUSED).put(keyStrokeCC, keyChangeMap);
		contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStrokeCC, keyChangeMap);
		contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeCC, keyChangeMap);
	}

	private void goBack() {
		pager.setPosition(rangeStart, rangeEnd);
		ActionRunner.enqueueAction(pager);
	}

	private void goNext() {
		// markCorrect runs on every cell before the page is left, whether the next step pages or
		// saves.
		for (MarkLabel cell : cells) {
			cell.markCorrect();
		}

		if (currentEnd == 0x7FFF) {
			ActionRunner.enqueueAction(saveTask);
		} else {
			pager.setPosition(currentStart, currentEnd);
			ActionRunner.enqueueAction(pager);
		}
	}


	@Override
	public void reload() {
	}

	@Override
	public ActionTask createAction() {
		// No save action while prerequisites are missing (-1) or the summary is shown (0x7FFF); in
		// any other state, including 0 before loading finishes, the save task is returned.
		if (state == 0x7FFF || state == -1) {
			return null;
		}
		return saveTask;
	}

	@Override
	public void onSelectionChanged() {
		// During verification a selection change queues the save task; with missing prerequisites
		// or the summary shown nothing is queued.
		if (state == 0x7FFF || state == -1) {
			return;
		}
		ActionRunner.enqueueAction(saveTask);
	}

	private void showSummary() {
		// detected starts as the number of marked files, and the PNGs in the not-sure class
		// directory are added. Example: 40 correct, 10 wrong and 5 not-sure give detected 55 and a
		// rate of 40/55, about 73%.
		int detected = markValues.size();
		int correct = 0;
		int wrong = 0;
		for (Map.Entry<File, VerifyDigitMarkValue> fileInfo : markValues.entrySet()) {
			VerifyDigitMarkValue val = fileInfo.getValue();
			switch (val) {
			case WRONG:
				++wrong;
				break;
			case CORRECT:
				++correct;
				break;
			default:
				break;
			}
		}
		int notRecognized = 0;
		try {
			File notSureDir = ScanDirectories.getClassifyDirFor(getNotSureClass());
			File[] notSureFiles = notSureDir.listFiles(RecFile.pngFilter);
			if (notSureFiles != null) {
				notRecognized = notSureFiles.length;
			}
			detected += notRecognized;
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "", e);
		}
		
		StringBuilder text = new StringBuilder();
		text.append("<html>");
		text.append("<table>");
		
		text.append("<tr>");
		text.append("<td>");
		text.append("Gescannte ").append(getItemName()).append(":");
		text.append("</td>");
		text.append("<td>");
		text.append(detected);
		text.append("</td>");
		text.append("</tr>");
		
		text.append("<tr>");
		text.append("<td>");
		text.append("Korrekt erkannte ").append(getItemName()).append(":");
		text.append("</td>");
		text.append("<td>");
		text.append(correct);
		text.append("</td>");
		text.append("</tr>");
		
		text.append("<tr>");
		text.append("<td>");
		text.append("Falsch erkannte ").append(getItemName()).append(":");
		text.append("</td>");
		text.append("<td>");
		text.append(wrong);
		text.append("</td>");
		text.append("</tr>");
		
		text.append("<tr>");
		text.append("<td>");
		text.append("Nicht erkannte ").append(getItemName()).append(":");
		text.append("</td>");
		text.append("<td>");
		text.append(notRecognized);
		text.append("</td>");
		text.append("</tr>");
		
		// With detected equal to 0 this is 0/0, which gives NaN for a double rather than an
		// exception. formatPercent takes the fraction and writes the percent sign.
		double correctRate = (double) correct / detected;
		text.append("<tr>");
		text.append("<td>");
		text.append("Erkennungsrate: ");
		text.append("</td>");
		text.append("<td>");
		text.append(Stuff.formatPercent(correctRate));
		text.append("</td>");
		text.append("</tr>");
		
		text.append("</table>");
		
		// detected minus notRecognized equals markValues.size(), so the send offer needs at least
		// 50 marked items; example: 55 detected with 5 not-sure passes exactly.
		if (detected - notRecognized >= 50) {
			text.append("<p>");
			text.append("<p>");
			text.append("Sie haben die Möglichkeit, die von Ihnen eingescannten ").append(getItemName()).append(" an Musterfirma zu senden, wo diese dazu verwendet werden können, die Erkennungsrate")
				.append(" für handschriftliche ").append(getItemName()).append(" weiter zu erhöhen.");
			sendButton.setVisible(true);
		}
		
		text.append("</html>");
		
		summaryLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapH3("Zusammenfassung")));
		resultLabel.setText(text.toString());
		resultLabel.setVisible(true);
		gridPanel.setVisible(false);
		// rangeEnd must take the old state before state becomes 0x7FFF, which then blocks
		// createAction and onSelectionChanged.
		rangeEnd = state;
		state = 0x7FFF;
		rangeStart = lastIndex;
		infoPanel.setVisible(false);
		nextButton.setVisible(false);
		backButton.setVisible(false);
	}

	/**
	 * Resets the view to its idle layout. Then it either shows the prerequisite error with state
	 * -1, or sets state 0 and queues the calculator, which leads to loading.
	 */
	@Override
	public void refresh() {
		super.refresh();
		summaryLabel.setText(null);
		helpButton2.setVisible(false);
		nextButton.setVisible(false);
		backButton.setVisible(false);
		infoPanel.setVisible(false);
		if (SwingHelpers.getSuppressDialogs()) {
			trainingChooser.chooseWithSwingChooser().setEnabled(trainingCheck.isSelected());
			trainingChooser.resetPath();
		}
		gridPanel.setVisible(false);
		sendButton.setVisible(false);

		String errMsg = checkPrerequisites();
		if (errMsg != null) {
			state = -1;
			resultLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapH2(errMsg)));
			resultLabel.setVisible(true);
			return;
		}

		state = 0;
		resultLabel.setText(null);
		resultLabel.setVisible(false);
		ActionRunner.enqueueAction(getCalculator());
	}

	int getPageCountFor(int clsIdx) {
		// clsIdx must be a valid index into classes; zero files give (0 - 1) / CELL_COUNT, which
		// is 0 in Java integer division.
		AnswerCodeInfo c = classes.get(clsIdx);
		List<File> files = filesByClass.get(c);
		int totalFiles = files == null ? 0 : files.size();
		// The index of the class's last page; for example 300 files over 252 cells give 1, and 252
		// files give 0.
		return (totalFiles - 1) / CELL_COUNT;
	}
}
