/*
 * Runs the recognition step for scanned pages and reports the outcome. createContent builds a
 * single-column panel with a recognize button, a cleanup start button and, when the parked-paper
 * feature is allowed, a park button. Clicking recognize counts pages already in recognition
 * stages. If there are any, it opens RerecognizeDialog, whose MoveFilesTask calls collectFiles and
 * then startRecognition. Otherwise startRecognition runs at once. startRecognition enqueues a
 * RecognizeTask configured from extraPanel. When that task finishes, a sort of the analysed and
 * parked files is queued and a summary dialog is shown. updateButtonStates recounts the scan
 * directories and sets which buttons are enabled. It runs after tasks finish, fail or are
 * cancelled, and on every refresh.
 */
package SourceFile;

import static SourceFile.ProcessingStage.*;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoDataFetcher;
import de.talvano.zensus.paper.RecoState;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Führt die automatische Vorverarbeitung für die Erkennungskorrektur durch.
 *
 *
 */
public class RecognitionView extends HelpTextItem
{
    /**
     * Logger der Klasse
     */
    private static final Logger LOGGER = Logger.getLogger(VerifyView.class.getName());

    /**
     * Schaltfläche zum Starten der Vorverarbeitung
     */
    private IconButton recognizeButton;

    /**
     * Schaltfläche zum Parken den erkannten Seiten
     */
    private IconButton parkButton;

    /**
     * Runs startAction when clicked. Its enabled state and tooltip follow
     * startAction.checkPreconditions, as set in updateButtonStates.
     */
    private IconButton startButton;
    private PaperCleanupDialog startAction;

    /**
     * Models und Filter, zum Markieren der unerkannten Dateien.
     */
    protected PageFilter model = new PageIdFilter();

    /**
     * Null unless createExtraPanel returns a panel. When present, its title acts as a blocking
     * message for the recognize button, and it supplies the deciders and flags for each
     * RecognizeTask.
     */
    private RecoTypePanel extraPanel;

    /**
     * Opened by the recognize listener only when pages already lie in recognition stages. It holds
     * this view as its parent so it can call collectFiles and startRecognition.
     */
    private ActionDialog rerecognizeDialog;

    /**
     * Standardkonstruktor
     *
     * @param owner  ViewRegistry, zu der diese View gehört.
     */
    protected RecognitionView(ViewRegistry owner)
    {
        super(owner);
    }

    /**
     * Liefert den Namen der Startschaltfläche.
     *
     * @return den Namen der Startschaltfläche
     */
    @Override
    protected String isShowErrorDialog()
    {
        return Messages.getString("reco.bt.start.recognition");
    }

    @Override
    protected JComponent createContent()
    {
        // The dialog is created once per content build. The recognize listener reads this field
        // when it is clicked.
        rerecognizeDialog = new RerecognizeDialog(this);

        recognizeButton = createRecognizeButton();
        recognizeButton.addActionListener(createRecognizeListener());

        startAction = new PaperCleanupDialog(false);
        // After cleanup, button states are recomputed from fresh directory counts and the other
        // views of the registry are refreshed.
        startAction.setOnFinished(() ->
        {
            updateButtonStates();
            owner.refreshViews();
        });

        startButton = ComponentFactory.createStyledButton(startAction.getName());
        startButton.setToolTipText(startAction.getDetails());
        startButton.addActionListener(e -> ActionRunner.execute(startAction));

        LC wrapAfter = new LC().wrapAfter(1);
        // wrapAfter(1) puts each added component in its own row of one column, which grows and
        // centres its content.
        ScrollablePanel panel = new ScrollablePanel(wrapAfter.insetsAll("0"), new AC().grow(100f).align("center"));
        ToolbarTheme config = Application.getConfig();
        panel.setBackground(config.getPanelColor());

        extraPanel = createExtraPanel();
        // The settings panel is added only when the factory method returns one. Otherwise the
        // panel starts with the title label.
        if (extraPanel != null)
        {
            RecoTypePanel recoSettingsView = extraPanel;
            CC width = new CC().width("640");
            panel.add(recoSettingsView, width);
        }
        JLabel multiLineLabel = ComponentFactory.createLabel(Messages.getString("reco.bt.start.recognition.process"), UiConstants.TITLE_BOLD_FONT);
        panel.add(multiLineLabel);

        CC cc1 = new CC();
        CC cc = cc1.gapY("rel", "30px");
        panel.add(recognizeButton, cc);

        // If the feature is not allowed, parkButton stays null. updateButtonStates checks for that
        // before touching it.
        if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER))
        {
            parkButton = ComponentFactory.createStyledButton(Messages.getString("reco.bt.park"));
            parkButton.addActionListener(createParkListener());

            JLabel multiLineLabel1 = ComponentFactory.createLabel(Messages.getString("reco.bt.start.parking.process"), UiConstants.TITLE_BOLD_FONT);
            // split(2) puts the title label and the help button that follows it into the same
            // cell.
            CC cc2 = new CC().split(2);
            panel.add(multiLineLabel1, cc2);
            String string = Messages.getString("reco.bt.start.parking.process");
            String s = "Wenn Sie erst einmal nur den Bogeneingang erfassen möchten, um zu erheben, wer bereits teilgenommen hat, dann klicken Sie hier.<br/>Sie können dann später wie gewohnt die Erkennung starten und den Erfassungsprozess durchführen.<br/><br/>" + HtmlTags.wrapBold("Hinweis:") + "<br/>Diese Aktion steht bei Projekten mit anonymen Befragten nicht zur Verfügung.";
            String text = HtmlTags.wrapHtml(s);
            panel.add(SwingHelpers.createDefaultHelpButton(string, text));

            panel.add(parkButton, new CC().gapY("rel", "30px"));
        }

        return panel;
    }

    /**
     * Erstellt die Schaltfläche für die Erkennung.
     * @return die Schaltfläche
     */
    public IconButton createRecognizeButton()
    {
        return ComponentFactory.createStyledButton(Messages.getString("reco.bt.recognize"));
    }

    /**
     * Erstellt ein zusätzliches Konfigurationspanel. Standardmäßig wird keines angezeigt.
     * @return das Panel, das angezeigt werden soll, oder <code>null</code>, wenn keines angezeigt wird.
     */
    protected RecoTypePanel createExtraPanel()
    {
        // Returns null here, so no settings panel is shown and extraPanel stays null unless an
        // override returns a panel.
        return null;
    }

    /**
     * Erstellt den ActionListener für den Start der Bogenerkennung.
     *
     * @return ActionListener, der den Erkennungsprozess startet
     */
    private ActionListener createRecognizeListener()
    {
        return (ae) ->
        {
            ScanDirectories scannable = Application.getScanDirectories();
            int total = 0;
            // Sums pages in REC-type stages, excluding ANALYSED, PARKED, ID_INVALID, IGNORED and
            // CALIBRATION. With 3 such pages the total is 3 and the re-recognition dialog opens.
            // With 0, recognition starts directly.
            for (ProcessingStage stage : ProcessingStage.values())
            {
                if (stage != ANALYSED
                        && stage != PARKED
                        && stage != ID_INVALID
                        && stage != IGNORED
                        && stage != CALIBRATION
                        && stage.getType() == DirectoryKind.REC)
                {
                    total += scannable.getCount(stage);
                }
            }
            if (total > 0)
            {
                ActionRunner.execute(rerecognizeDialog);
            }
            else
            {
                startRecognition();
            }
        };
    }

    private ActionListener createParkListener()
    {
        return ae -> startParking();
    }

    /**
     * Unlike the recognize listener's count, this also takes ID_INVALID pages. Stages whose
     * directory is null are skipped. Each returned file has been marked for a new state decision
     * and written back before the list is returned.
     */
    List<File> collectFiles(RecoDataFetcher fetcher) throws DetailedException
    {
        List<File> files = new LinkedList<>();

        ScanDirectories directories = Application.getScanDirectories();

        for (ProcessingStage stage : ProcessingStage.values())
        {
            if (stage != ANALYSED
                    && stage != PARKED
                    && stage != IGNORED
                    && stage != CALIBRATION
                    && stage.getType() == DirectoryKind.REC)
            {
                File dir = directories.getDir(stage);
                if (dir != null)
                {
                    files.addAll(collectFilesIn(dir, fetcher));
                }
            }
        }
        return files;
    }

    private List<File> collectFilesIn(File dir, RecoDataFetcher fetcher) throws DetailedException
    {
        List<File> files = new LinkedList<>();
        // listFiles returns null when the directory cannot be read. That case adds no files.
        File[] myFiles = dir.listFiles(RecFile.recFileFilter);
        if (myFiles != null)
        {
            for (File file : myFiles)
            {
                AbstractRecognizedPage recData;
                try
                {
                    recData = fetcher.fetchRecData(file);
                }
                catch (AbstractRecognizedPage.VersionException e)
                {
                    // A page with a too-new data version stops the whole collection. Files handled
                    // earlier in this or other directories stay marked and rewritten on disk.
                    throw new DetailedException(Messages.getString("reco.er.rec.recodata.too.new"), e);
                }
                // A page with no recognition data is neither marked nor returned, so the sort task
                // never sees it.
                if (recData == null) continue;
                recData.setNeedsRecoStateDecision(true);
                try
                {
                    // The flag is saved to the file itself, so the sort and recognition that
                    // follow read the marked state from disk.
                    RecFile.writeRecoPage(file, recData);
                }
                catch (IOException e)
                {
                    throw new DetailedException(Messages.getString("reco.er.could.not.write.file"), e);
                }
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Erstellt den einen Vorverarbeitungsvorgang.
     *
     * @return Task, der den Erkennungsprozess durchführt
     */
    private RecognizeTask createRecognitionTask()
    {
        final RecognizeTask recognizeTask = new RecognizeTask();
        recognizeTask.setRecDirectory(Application.getScanDirectories());
        recognizeTask.setRecFilter(model);
        // When recognition ends, a sort over the ANALYSED files, and the PARKED files if the
        // feature is allowed, is queued behind it. The views are refreshed only after that sort
        // finishes.
        recognizeTask.addVolatileFinishedListener(() ->
        {
        	RecFileSortTask task =  new RecFileSortTask(new FallbackRecoDataFetcher(null));
        	task.setFiles(collectAnalysedFiles());
        	task.setFinishedListener(owner::refreshViews);
        	ActionRunner.enqueueAction(task);
        });

        // All four settings come from extraPanel, which must exist when recognition starts.
        recognizeTask.setRecoStateDecider(extraPanel.getStateDecider());
        recognizeTask.setNeedsCorrectionDecider(extraPanel.getCorrectionDecider());
        recognizeTask.setWildcardHandling(extraPanel.getShowAdaptive());
        recognizeTask.setMcHandlingAsError(extraPanel.getShowCalibration());
        return recognizeTask;
 }

    private static List<File> collectAnalysedFiles()
    {
    	ScanDirectories directories = Application.getScanDirectories();
    	List<File> files = new LinkedList<>();

    	// The ANALYSED directory is listed without a null check on getDir, unlike collectFiles.
    	File[] myFiles = directories.getDir(ProcessingStage.ANALYSED).listFiles(RecFile.recFileFilter);
    	if (myFiles != null)
    	{
			files.addAll(Arrays.asList(myFiles));
    	}

    	if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER))
    	{
        	// Parked pages are included only when the parked-paper feature is allowed, matching
        	// whether the park button exists.
        	myFiles = directories.getDir(ProcessingStage.PARKED).listFiles(RecFile.recFileFilter);
        	if (myFiles != null)
        	{
    			files.addAll(Arrays.asList(myFiles));
        	}
    	}

		return files;
	}

	private ParkRecognizedPagesTask createParkingTask()
    {
        // The parking task gets this view and refreshes all views of the registry when it
        // finishes.
        final ParkRecognizedPagesTask recognizeTask = new ParkRecognizedPagesTask(this);
        recognizeTask.setFinishedListener(owner::refreshViews);
        return recognizeTask;
    }

    /**
     * Startet die Bogeneingangserfassung (Parken der erkannten Seiten).
     */
    private void startParking()
    {
        final ParkRecognizedPagesTask task = createParkingTask();
        // On success, caches are reset and buttons updated before the task's summary dialog is
        // shown, so that dialog opens on current state.
        task.addVolatileFinishedListener(() ->
        {
           resetAfterParking();
            ParkSummaryDialog action = task.createDialog();
            ActionRunner.execute(action);
        });
        final ErrorListener errorListener = (message, details) ->
        {
            resetAfterParking();

            // A DetailedException gets no generic dialog here. Any other error shows a fixed abort
            // message. On every outcome, caches are reset first.
            if (!(details instanceof DetailedException))
            {
                String text = "Der Bogeneingangserfassungsvorgang wurde aufgrund eines Fehlers abgebrochen.";
                ComponentFactory.showErrorDialog(text);
            }
        };
        task.setCanceledListener(reason -> resetAfterParking());
        task.setErrorListener(errorListener);

        // The task is queued with dry-run mode switched on.
        task.setDryRun(true);
        ActionRunner.enqueueAction(task);
    }

    private void resetAfterParking()
    {
        Evaluation evaluation = Application.getDatabase();
        // Database caches and each course's caches are cleared before updateButtonStates recounts
        // the scan directories.
        evaluation.clearCaches();

        for (Course course : evaluation.getCourses())
        {
            course.invalidateCaches();
        }
        updateButtonStates();
    }

	/**
     * Startet den Erkennungsprozess und zeigt danach eine Zusammenfassung an.
     */
    void startRecognition()
    {


        final RecognizeTask task = createRecognitionTask();
        task.setFinishedListener(() ->
        {
            updateButtonStates();
            owner.refreshViews();
            StringBuilder summary = new StringBuilder();
            String h2Title = HtmlTags.wrapH2(Messages.getString("recorecoview.summary.title"));
            summary.append(h2Title);

            Map<ProcessingStage, Integer> stateCounts = task.getStateCounts();
            // Processed pages are the ANALYSED count plus the PARKED count, for example 40 + 10 =
            // 50. Both keys must be present in the map, because the values are unboxed.
            int totalRecognized = stateCounts.get(ProcessingStage.ANALYSED) + stateCounts.get(ProcessingStage.PARKED);
            String klausrecorecoviewItPr = Messages.getString("klausrecorecoview.it.processed.pages", totalRecognized);
            summary.append(klausrecorecoviewItPr);

            // Each review category adds a line, preceded by a line break, only when its count is
            // above zero. A run with only finished pages shows just the processed line.
            Integer digitsCount = stateCounts.get(ProcessingStage.CROSSES_VERIFICATION);
            if (digitsCount > 0)
            {
                summary.append("<br/>");
                String klausrecorecoviewItCr = Messages.getString("klausrecorecoview.it.for.marks.review", digitsCount);
                summary.append(klausrecorecoviewItCr);
            }


            digitsCount = stateCounts.get(ProcessingStage.DIGIT_VERIFICATION);
            if (digitsCount > 0)
            {
                summary.append("<br/>");
                String klausrecorecoviewItDi = Messages.getString("klausrecorecoview.it.for.digits.review", digitsCount);
                summary.append(klausrecorecoviewItDi);
            }

            Integer charsCount = stateCounts.get(ProcessingStage.CHAR_VERIFICATION);
            if (charsCount > 0)
            {
                summary.append("<br/>");
                String klausrecorecoviewItCh = Messages.getString("klausrecorecoview.it.for.chars.review", charsCount);
                summary.append(klausrecorecoviewItCh);
            }

            Integer correctionCount = stateCounts.get(ProcessingStage.NEED_CORRECTION);
            if (correctionCount > 0)
            {
                summary.append("<br/>");
                String klausrecorecoviewItNe = Messages.getString("klausrecorecoview.it.need.correction", correctionCount);
                summary.append(klausrecorecoviewItNe);
            }

            Integer doneCount = stateCounts.get(ProcessingStage.READY_FOR_UPLOAD);
            if (doneCount > 0)
            {
                summary.append("<br/>");
                String klausrecorecoviewItDo = Messages.getString("klausrecorecoview.it.done.recognition", doneCount);
                summary.append(klausrecorecoviewItDo);
            }

            if (SwingHelpers.isDuplicateMode())
            {
                summary.append("<br/>");
                // The average is the last execution time divided by the processed pages, for
                // example 60000 / 50 = 1200, and is passed to Stuff.formatDuration.
                String klausrecorecoviewItDu = Messages.getString("klausrecorecoview.it.duration", task.getLastExecutionTime(), de.talvano.common.Stuff.formatDuration((double) task.getLastExecutionTime() / totalRecognized));
                summary.append(klausrecorecoviewItDu);


                // The statistics table has one header column for each RecoState except DONT_CARE,
                // plus a sum column, and is built only when the task returns counts.
                Map<OType, Map<RecoState, Integer>> undecideCounts = task.getUndecidedCounts();
                if (undecideCounts != null)
                {
                    summary.append(HtmlTags.wrapH4(Messages.getString("klausrecorecoview.it.statistic")));

                    summary.append("<table>");
                    summary.append("<tr>");
                    summary.append(HtmlTags.wrapTableHeader(HtmlTags.wrapItalic(Messages.getString("klausrecorecoview.it.marking.type"))));
                    for (RecoState state : RecoState.values())
                    {
                        if (state != RecoState.DONT_CARE)
                        {
                            summary.append(HtmlTags.wrapTableHeader(state.getDisplayName()));
                        }
                    }

                    summary.append(HtmlTags.wrapTableHeader(HtmlTags.wrapItalic(Messages.getString("klausrecorecoview.it.sum"))));

                    summary.append("</tr>");

                    Map<RecoState, Integer> dontCareCount = new HashMap<>();
                    int dontCareSum = 0;

                    for (Map.Entry<OType, Map<RecoState, Integer>> entry : undecideCounts.entrySet())
                    {
                        OType type = entry.getKey();
                        // Number and character recognition types get no row. A type without a
                        // DONT_CARE entry is skipped too, because that entry is the row total.
                        if (type == OType.NUMBER_RECO || type == OType.CHAR_RECO)
                        {
                            continue;
                        }

                        Map<RecoState, Integer> map = entry.getValue();

                        Integer rowSum = map.get(RecoState.DONT_CARE);
                        if (rowSum == null)
                        {
                            continue;
                        }
                        summary.append("<tr>");
                        summary.append(HtmlTags.wrapTableCell(type.getLocalizedName()));

                        for (RecoState state : RecoState.values())
                        {
                            if (state != RecoState.DONT_CARE)
                            {
                                summary.append("<td>");

                                // Each cell shows the count and its share of the row total. For
                                // example, 12 of 48 gives 25 percent. The count is also added to
                                // that state's column total.
                                Integer powerCount = map.get(state);
                                if (powerCount != null)
                                {
                                    summary.append(powerCount);
                                    summary.append(" (");
                                    summary.append(Stuff.formatDecimal(100d * powerCount / rowSum));
                                    summary.append("%)");


                                    Integer sum = dontCareCount.get(state);
                                    if (sum == null)
                                    {
                                        sum = 0;
                                    }

                                    dontCareCount.put(state, sum + powerCount);
                                }
                                else
                                {
                                    summary.append("-");
                                }
                                summary.append("</td>");

                            }
                        }

                        summary.append(HtmlTags.wrapTableCell(String.valueOf(rowSum)));
                        // dontCareSum adds up the row totals and is the denominator for the final
                        // row.
                        dontCareSum += rowSum;

                        summary.append("</tr>");
                    }

                    summary.append("<tr>");
                    summary.append(HtmlTags.wrapTableCell(HtmlTags.wrapItalic(Messages.getString("klausrecorecoview.it.all"))));

                    // The final row shows each state's column total as a share of all row totals.
                    // A state missing from every row shows a dash.
                    for (RecoState state : RecoState.values())
                    {
                        if (state != RecoState.DONT_CARE)
                        {
                            summary.append("<td>");
                            Integer sum = dontCareCount.get(state);
                            if (sum != null)
                            {
                                summary.append(sum);
                                summary.append(" (");
                                summary.append(Stuff.formatDecimal(100d * sum / dontCareSum));
                                summary.append("%)");
                            }
                            else
                            {
                                summary.append("-");
                            }
                            summary.append("</td>");

                            dontCareCount.get(state);
                        }
                    }

                    summary.append(HtmlTags.wrapTableCell(String.valueOf(dontCareSum)));

                    summary.append("</tr>");
                }
            }

            String title = Messages.getString("klausrecorecoview.it.overview");
            ComponentFactory.showTitledDialog(title, HtmlTags.wrapHtml(summary.toString()));

        });
        // Any error re-enables the buttons. Only errors other than DetailedException are logged at
        // SEVERE and shown with the generic abort message.
        final ErrorListener errorListener = (message, details) ->
        {
            updateButtonStates();

            if (!(details instanceof DetailedException))
            {
                LOGGER.log(Level.SEVERE, message, details);
                ComponentFactory.showErrorDialog(Messages.getString("klausrecorecoview.it.abort.info"));
            }
        };
        // Cancelling only recomputes the button states. No summary is shown.
        task.setCanceledListener(reason -> updateButtonStates());
        task.setErrorListener(errorListener);
        ActionRunner.enqueueAction(task);
    }

    /**
     * Setzt den Enabled-Status der Schaltflächen.
     */
    public void updateButtonStates()
    {
        ScanDirectories directories = Application.getScanDirectories();
        // Counts are refreshed from disk first, so the checks below do not use stale numbers after
        // a task has moved files.
        directories.recountAll();

        // Pages still to handle are all rec pages minus UPLOADED, CALIBRATION and IGNORED. For
        // example, 20 − 5 − 2 − 0 = 13 enables the button, while 0 disables it with a tooltip.
        int total = directories.countRecPages();
        total -= directories.getCount(UPLOADED);
        total -= directories.getCount(CALIBRATION);
        total -= directories.getCount(IGNORED);
        boolean empty = total == 0;

        if (empty)
        {
            String text = Messages.getString("reco.er.no.unscanned.files.found");
            recognizeButton.setEnabled(false);
            recognizeButton.setToolTipText(text);
        }
        else
        {
            // With pages waiting, a non-null title from extraPanel disables recognition and
            // becomes the tooltip. Without a panel the button is enabled.
            String preconditionMessage = extraPanel != null ? extraPanel.getTitle() : null;
            recognizeButton.setEnabled(preconditionMessage == null);
            recognizeButton.setToolTipText(preconditionMessage);
        }

        if(parkButton != null)
        {
            // Anonymous projects always disable parking. Otherwise parking needs at least one
            // ANALYSED page.
            if(Application.getDatabase().getSettings().isAnonymousSubtype())
            {
                parkButton.setEnabled(false);
                parkButton.setToolTipText("Diese Aktion steht bei Projekten mit anonymen Befragten nicht zur Verfügung");
            }
            else {
                if(directories.getCount(ANALYSED) == 0)
                {
                    String text = Messages.getString("reco.er.no.unparked.files.found");
                    parkButton.setEnabled(false);
                    parkButton.setToolTipText(text);
                }
                else
                {
                    parkButton.setEnabled(true);
                    parkButton.setToolTipText(null);
                }
            }

        }

        // startAction is set only in createContent, so its button is left alone before content
        // exists.
        if (startAction != null)
        {
            String s = startAction.checkPreconditions();
            startButton.setEnabled(s == null);
            startButton.setToolTipText(s);
        }
    }

    @Override
    public String getFinishError()
    {
        return Messages.getString("reco.bt.recognize");
    }

    @Override
    public String getTitleKey()
    {
        // The title key is the same localized start-button name that isShowErrorDialog returns.
        return isShowErrorDialog();
    }

    @Override
    public String getIconName()
    {
        return "detect";
    }

    @Override
    public String getAction()
    {
        return Messages.getString("recorecoview.tt");
    }

    @Override
    public void refresh()
    {
        super.refresh();
        if (extraPanel != null)
        {
            // The settings panel's page is cleared before the button states are recomputed.
            extraPanel.setPage(null);
        }
        updateButtonStates();
    }

    @Override
    public void reload()
    {

    }

    @Override
    public String[] getLines()
    {
        String text = Messages.getString("klausrecorecoview.status", countProcessedPages());
        return new String[]{text};
    }

    private int countProcessedPages()
    {
        ScanDirectories directories = Application.getScanDirectories();
        // Processed pages are ANALYSED plus PARKED, the same sum the summary dialog reports.
        return directories.sumCounts(ANALYSED, PARKED);
    }

    @Override
    public boolean isEnabled()
    {
        ScanDirectories directories = Application.getScanDirectories();
        // The view is enabled only when the directories report analysed, no page is in ID_INVALID
        // or NEED_CLUSTER, and at least one page is in a stage from ANALYSED through UPLOADED.
        return directories.isAnalysed()
                && directories.sumCounts(ID_INVALID, NEED_CLUSTER) == 0
                && directories.sumCounts(ANALYSED, PARKED, DIGIT_VERIFICATION, CHAR_VERIFICATION, CROSSES_VERIFICATION, NEED_CORRECTION, READY_FOR_UPLOAD, UPLOADED) > 0;
    }
}
