/*
 * Base view for importing scanned pages into recognition. It extends the scan directory view with
 * a panel of preprocessing options, an import button and a reimport-all button. Subclasses choose
 * through getOptions which RecoImportOption values appear. Starting an import always creates a
 * fresh RecognitionTask. When preprocessing steps are selected, a PreprocessTask is returned
 * instead, and it enqueues that recognition task once it finishes. onDirChanged recomputes both
 * button states from the current page counts and from the cleanup dialog's preconditions.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class RecoImportView extends ScanDirView {

    /**
     * This filter is handed to every new RecognitionTask as its rec filter.
     */
    protected PageFilter progressModel = new PageIdFilter();

    /**
     * createImporter replaces this on every import start; the finish and error listeners are bound
     * to the instance current at that time.
     */
    protected RecognitionTask importer;

    private IconButton importButton;

    private IconButton reimportAllButton;
    
    private ListenedCheckBox twoToOneBox;

    private ListenedCheckBox multiTiffBox;
    
    private JLabel  forcedIdLabel;

    /**
     * Element 0 is the questionnaire id and element 1 an optional second part shown after a dot;
     * null means no id is forced.
     */
    private Integer[] forcedIds;

    private PaperCleanupDialog reimportAllAction;

    // constructors ////////////////////////////////////////////////////////////
    RecoImportView(final ViewRegistry owner)
    {
        super(owner);
    }

    // abstract methods ////////////////////////////////////////////////////
    protected abstract Set<RecoImportOption> getOptions();

    // overridden methods //////////////////////////////////////////////////
    @Override
    protected String isShowErrorDialog()
    {
        return Messages.getString("recoimportview.import");
    }

    @Override
    protected JComponent createContent()
    {
        JComponent p = super.createContent();
        ActionListener al = dirChooser.getActionListener();
        // Wraps the chooser's existing listener so a directory change still runs its original
        // handling and then refreshes the registry.
        dirChooser.setActionListener(e -> 
        {
            al.actionPerformed(e);
            owner.refresh3();
        });
        ScrollablePanel opPanel = new ScrollablePanel(new LC().wrapAfter(1).insetsAll("0"), new AC().grow(100).align("center"));
        addSections(opPanel);
        p.add(opPanel, new CC().spanX().growX().pushX());
        return p;
    }
    
    /**
     * The call order sets the top-to-bottom order of the sections in the single-column panel.
     */
    private void addSections(ScrollablePanel opPanel)
    {
        addPreprocessOptions(opPanel);
        addStartImport(opPanel);
        addImportButton(opPanel);
        addDeleteReimport(opPanel);
        addReimportAll(opPanel);
    }
    
    void addPreprocessOptions(ScrollablePanel opPanel)
    {
        Set<RecoImportOption> options = getOptions();
        // With no options, the preprocessing heading and all its controls are left out, and
        // createImportTask skips preprocessing.
        if (!options.isEmpty())
        {
            opPanel.add(GuiFactory.createLabel(Messages.getString("recoimportview.preprocess.options"), UiConstants.TITLE_BOLD_FONT), new CC().gapTop("30px"));
            if (options.contains(RecoImportOption.MULTIPAGE_TIFF))
            {
                multiTiffBox = new ListenedCheckBox(Messages.getString("recoimportview.preprocess.multi.tiff"), null, false);
                multiTiffBox.setSelected(false);
                opPanel.add(multiTiffBox, new CC().split(2));
                opPanel.add(GuiFactory.createHelpButton(Messages.getString("recoimportview.preprocess.multi.tiff"), Messages.getString("recoimportview.preprocess.multi.tiff.help")));
            }
            if (options.contains(RecoImportOption.TWO_ON_ONE))
            {
                twoToOneBox = new ListenedCheckBox(Messages.getString("recoimportview.preprocess.twotoone"), null, false);
                twoToOneBox.setSelected(false);
                // The box is created even when the feature is not allowed, but it is then not
                // added. createImportTask still reads it, and it stays unselected.
                if (Initializer.isFeatureAllowed(Feature.PAPERQUEST_TWO_ON_ONE))
                {
                    opPanel.add(twoToOneBox, new CC().split(2));
                    opPanel.add(GuiFactory.createHelpButton(Messages.getString("recoimportview.preprocess.twotoone"), Messages.getString("recoimportview.preprocess.twotoone.help")));
                }
            }

            if (options.contains(RecoImportOption.FORCE_QUESTIONNAIRE_ID))
            {
                ScrollablePanel pan1 = new ScrollablePanel(new LC().wrapAfter(2));
                forcedIdLabel = GuiFactory.createTextLabel("");
                // forcedIdLabel exists only when this option is offered. setForcedQuestionnaireId
                // throws in every other case, so the label is never touched without it.
                ForceSheetIdDialog forcer = new ForceSheetIdDialog(this);
                pan1.add(GuiFactory.createButton(forcer.getName(),e -> ActionRunner.execute(forcer)));
                pan1.add(GuiFactory.createHelpButton(forcer.getName(),forcer.getHelpText()));
                pan1.add(forcedIdLabel, new CC().span(2));
                opPanel.add(pan1);
            }

        }
    }
    
    void addStartImport(ScrollablePanel opPanel)
    {      
        opPanel.add(GuiFactory.createLabel(Messages.getString("recoimportview.start.import"), UiConstants.TITLE_BOLD_FONT), new CC().gapTop("30px"));
    }
    
    void addImportButton(ScrollablePanel pan1)
    {
        importButton = GuiFactory.createButton(Messages.getString("recoimportview.import"), getIcon());
        importButton.setFont(UiConstants.TEXT_BOLD_FONT);
        // Each click builds a new task chain from the current checkbox states and input directory.
        importButton.addActionListener(e -> ActionRunner.enqueueAction(createImportTask()));
        pan1.add(importButton);       
    }
    
    void addDeleteReimport(ScrollablePanel pan1)
    {
        final CC ccTop30 = new CC().gapTop("30px");
        pan1.add(GuiFactory.createLabel(Messages.getString("recoimportview.delete.and.reimport"), UiConstants.TITLE_BOLD_FONT),
                new CC().split(2).gapTop("30px"));
        // Both placeholders are always passed to the help text; each stays empty unless its
        // Initializer check applies.
        String digitsHelp = "";
        String parkedHelp = "";
        if (Initializer.isQuestorPro())
        {
            digitsHelp = Messages.getString("recoimportview.delete.and.reimport.help.digits");
        }

        if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER))
        {
            parkedHelp = Messages.getString("recoimportview.delete.and.reimport.help.parked");
        }
        
        pan1.add(GuiFactory.createHelpButton(Messages.getString("recoimportview.delete.and.reimport"), Messages.getString("recoimportview.delete.and.reimport.help",
                parkedHelp,digitsHelp)), ccTop30);
    }
    
    void addReimportAll(ScrollablePanel pan1)
    {
        reimportAllAction = new PaperCleanupDialog(false);
        // Once the cleanup dialog finishes, a new import chain is enqueued, so an import follows
        // the cleanup automatically.
        reimportAllAction.addFinishedListener((ActionFinishedListener)() -> ActionRunner.enqueueAction(createImportTask()));
        reimportAllButton = GuiFactory.createButton(Messages.getString("recoimportview.reimport.all"),getReimportIcon());
        reimportAllButton.setToolTipText(reimportAllAction.getTooltip());
        reimportAllButton.setFont(UiConstants.TEXT_BOLD_FONT);
        reimportAllButton.addActionListener(e -> ActionRunner.execute(reimportAllAction));
        pan1.add(reimportAllButton, new CC().gapY("rel", "30px"));
    }

    @Override
    public String getFinishError()
    {
        // The finish error, title and action all reuse the same import label.
        return isShowErrorDialog();
    }

    @Override
    public String getTitleKey()
    {
        return isShowErrorDialog();
    }

    @Override
    public String getAction()
    {
        return isShowErrorDialog();
    }

    @Override
    public String[] getLines()
    {
        ScanDirectories scanDirs = Application.getScanDirectories();
        return new String[] { Messages.getString("recoimportview.status", countUnprocessed(scanDirs)) };
    }

    /**
     * Counts the pages waiting for import. It takes the IMAGE count, adds the INPUT count when
     * INPUT is a different directory, subtracts every REC-type stage count, and floors the result
     * at zero. For example, IMAGE 10, a separate INPUT 4 and REC stages totalling 16 give -2,
     * which is returned as 0.
     */
    private static int countUnprocessed(ScanDirectories scanDirs)
    {
        int c = scanDirs.getCount(ProcessingStage.IMAGE);
        // Adding INPUT only when it differs from IMAGE keeps one folder from being counted twice;
        // a null IMAGE directory skips INPUT.
        if (scanDirs.getDir(ProcessingStage.IMAGE) != null && !scanDirs.getDir(ProcessingStage.IMAGE).equals(scanDirs.getDir(ProcessingStage.INPUT))) {
            c += scanDirs.getCount(ProcessingStage.INPUT);
        }
        for (ProcessingStage stage : ProcessingStage.values()) {
            if (stage.getType() == DirectoryKind.REC) {
                c -= scanDirs.getCount(stage);
            }
        }
        return Math.max(c, 0);
    }
    
    @Override
    protected void onDirChanged()
    {
        ScanDirectories scanDirs = Application.getScanDirectories();
        // Counts are refreshed first so both button states match the directories as they are now.
        scanDirs.recountAll();
        boolean disable = countUnprocessed(scanDirs) == 0;
        importButton.setEnabled(!disable);
        importButton.setToolTipText(disable ? Messages.getString("reco.er.no.unscanned.files.found") : null);
        // A non-null precondition message disables reimport-all and doubles as its tooltip; null
        // enables it and clears the tooltip.
        String reimportProbs = reimportAllAction.checkPreconditions();
        reimportAllButton.setEnabled(reimportProbs == null);
        reimportAllButton.setToolTipText(reimportProbs);
    }

    protected void createImporter()
    {
        importer = new RecognitionTask();
        importer.setPageStore(Application.getScanDirectories());
        importer.setRecFilter(progressModel);
    }

    @Override
    public void refresh()
    {
        super.refresh();
        onDirChanged();
    }
	
    protected ActionTask createImportTask()
    {
        createImporter();
        importer.setFinishedListener(new RecoImportFinishListener(this, owner, importer));
        // A generic abort message is shown unless the exception is a DetailedException. In both
        // cases the buttons and the registry are refreshed.
        importer.setErrorListener((message, e) ->
        {
            if (!(e instanceof DetailedException))
            {
                GuiFactory.showErrorDialog(Messages.getString("recoimportview.er.import.aborted"));
            }
            onDirChanged();
            owner.refresh3();
        });
        if (!getOptions().isEmpty())
        {

            List actions = new LinkedList<>();
            // The null checks cover subclasses whose options leave out the matching checkbox.
            boolean twoToOneEnabled = twoToOneBox != null && twoToOneBox.isEnabled() && twoToOneBox.isSelected();
            File inputDir = Application.getScanDirectories().getDir(ProcessingStage.INPUT);
            // PDFs proceed only when the image filter's file count equals the PDF count. For
            // example, 3 PDFs and 3 matching files pass, while 3 PDFs plus 2 other matching files
            // show an error and return null.
            int pdfCount = Stuff.countFiles(inputDir, f -> RecFile.pdfFileFilter.accept(f.getParentFile(), f.getName()));
            if (pdfCount > 0) {
                if (Stuff.countFiles(inputDir, f -> RecFile.imageFileFilter.accept(f.getParentFile(), f.getName())) != pdfCount) {
                    GuiFactory.showErrorDialog("Wenn Sie PDF Dateien einlesen wollen, dann dürfen auch nur PDF Dateien im Scanverzeichnis sein.");
                    return null;
                }
                // Steps are added in this order: PDF conversion, multi-page TIFF splitting, then
                // middle splitting. The list is passed to the preprocess task in that order.
                actions.add(new PdfToTiffConverter(twoToOneEnabled));
            }
            if (multiTiffBox != null && multiTiffBox.isEnabled() && multiTiffBox.isSelected()) {
                actions.add(new MultiPageTiffSplitter());
            }
            if (twoToOneEnabled) {
                actions.add(new MiddleSplitter(isPdfScan()));
            }
            if (!actions.isEmpty())
            {
                PreprocessTask preprocessTask = new PreprocessTask();
                // With no image files in the input directory, preprocessing is skipped and the
                // plain recognition task is returned.
                if (Stuff.countFiles(inputDir, f -> RecFile.imageFileFilter.accept(f.getParentFile(), f.getName())) == 0) {
                    return importer;
                }
                preprocessTask.setScanDir(inputDir);
                // The final directory is the preprocessed subfolder. The moved directory is a
                // per-run folder under archived, named from a prefix plus a timestamp.
                preprocessTask.setFinalDir(new File(inputDir, "preprocessed"));
                File archiveDir = new File(inputDir, "archived");
                // The archive folder is created on demand; if that fails, an error dialog is shown
                // and null is returned.
                if (!archiveDir.exists() && !archiveDir.mkdirs()) {
                    GuiFactory.showErrorDialog("Konnte Archivverzeichnis nicht erstellen. Abgebrochen.");
                    return null;
                }
                String prefix = Stuff.createPrefix(archiveDir, 3, 1);
                preprocessTask.setPrefix(prefix);
                preprocessTask.setMovedDir(new File(archiveDir, prefix + "_" + Stuff.formatTimestamp(new Date())));
                preprocessTask.setSteps(actions);
                // The importer is captured in a local variable so the listener enqueues this run's
                // task even if a later import replaces the field.
                final RecognitionTask currentImporter = importer;
                preprocessTask.setFinishedListener(() -> ActionRunner.enqueueAction(currentImporter));
                return preprocessTask;
            }
            
        }
        return importer;
    }

    protected boolean isPdfScan() {
        return false;
    }

    /**
     * Throws unless the view offers FORCE_QUESTIONNAIRE_ID. Null hides the label. Otherwise the
     * label shows the id, then a dot and the second element when it is present, then the course's
     * short name loaded from the database; for example, {12, 3} shows 12.3 followed by the name in
     * parentheses. The array must have at least two elements, because index 1 is always read.
     */
    public void setForcedQuestionnaireId(final Integer[] forcedId)
    {
        if (!getOptions().contains(RecoImportOption.FORCE_QUESTIONNAIRE_ID))
        {
            throw new IllegalStateException("this product does not support forcing questionnaire IDs");
        }
        forcedIds = forcedId;
        if (forcedIds == null)
        {
            forcedIdLabel.setVisible(false);
        }
        else
        {
            forcedIdLabel.setVisible(true);
            StringBuilder sb = new StringBuilder();
            sb.append("Erzwungene ID:");
            sb.append(forcedId[0]);
            if (forcedIds[1] != null)
            {
                sb.append(".");
                sb.append(forcedId[1]);
            }
            sb.append(" (");
            sb.append(AnswerDao.loadFromDB2(forcedId[0]).getCourse().getName15());
            sb.append(")");
            String text = sb.toString();
            forcedIdLabel.setText(text);
        }
    }
    
    /**
     * Uses the same guard as the setter; null means no id is forced.
     */
    public Integer[] getForcedQuestionnaireId()
    {
        if (!getOptions().contains(RecoImportOption.FORCE_QUESTIONNAIRE_ID))
        {
            throw new IllegalStateException("this product does not support forcing questionnaire IDs");
        }
        return forcedIds;
    }

    @Override
    public void onShow() {
        // The scan directories are initialised before onDirChanged reads their counts.
        Application.getScanDirectories().init();
        onDirChanged();
    }

    public ImageIcon getIcon() {
        return Application.getConfig().getImportIcon();
    }

    public ImageIcon getReimportIcon() {
        return Application.getConfig().getImportIcon();
    }
}
