/*
 * Runs page recognition over a set of scanned images and tallies where each page ends up. execute
 * fills in a default page store and image list if none were set, then pushes the filter, listener
 * and barcode validator into one shared DataMatrixPageRecognizer. It feeds that recognizer each
 * image that has no state file yet, adding a questionnaire read from templateDir when there is
 * one. Per-stage counts and collected errors are cleared at the start of each run and can be read
 * afterwards. A severe recognition failure stops the whole run; other failures are reported and
 * the run goes on.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecognitionTask extends ActionTask {

    /**
     * One recognizer is reused for every image; its image and questionnaire are set per file, and
     * it is also returned as the secondary action.
     */
    private DataMatrixPageRecognizer recognizer = new DataMatrixPageRecognizer();
    private File templateDir;
    private PageCallback layout;
    private PageFilter recFilter;
    private StringMatcher formSettings;
    private RecoData pageStore;
    private List<File> imageFiles;
    /**
     * Page counts per processing stage for the last run. IMAGE holds the total number of images,
     * and each other stage the pages recognized into it.
     */
    private Map<ProcessingStage, Integer> counts = new HashMap<>();
    private Integer[] forcedIds;
    private List<String> errors = new ArrayList<>();

    @Override
    public ActionTask getSecondaryAction() {
        return recognizer;
    }

    @Override
    public void execute() throws DetailedException {
        // A missing store is taken from the application on the first run and then kept.
        if (pageStore == null) {
            pageStore = Application.getRecoData();
        }
        configure();
        counts.clear();
        errors.clear();
        // The directory listing is taken only when no list was given, and once taken it is kept
        // for later runs.
        if (imageFiles == null) {
            imageFiles = Arrays.asList(pageStore.getDir(ProcessingStage.IMAGE).listFiles(ProcessingStage.IMAGE.getFileFilter()));
        }
        Collections.sort(imageFiles, Stuff.FILE_ORDER);

        for (ProcessingStage value : ProcessingStage.values()) {
            counts.put(value, 0);
        }
        counts.put(ProcessingStage.IMAGE, imageFiles.size());

        List<File> todoList = new LinkedList<>();
        for (File file : imageFiles) {
            // Images that already have any state file are left out of recognition, though they
            // still count toward IMAGE.
            if (!RecFile.hasAnyStateFile(file)) {
                todoList.add(file);
            }
        }
        if (Initializer.getDbmsConfig().usesPageCounts()) {
            recognizer.setPageCounts(AnswerDao.getPageCounts());
        }
        recognizer.setForcedId(forcedIds);
        int n = todoList.size();
        int i = 0;
        RemainingTimeEstimator timeEstimator = new RemainingTimeEstimator(n);
        for (File file : todoList) {
            checkCanceled(Messages.getString("reco.user.canceled"));
            fireProgress(i, n, Messages.getString("reco.ti.recomany"), Messages.getString("reco.pr.recomany.one.analyse", file.getName()) + timeEstimator.estimateRemaining(i));
            i++;
            System.currentTimeMillis();
            recognizer.setImageFile(file);

            // A questionnaire is set only when templateDir is given and XML exists for this file;
            // otherwise the recognizer keeps the questionnaire it already had.
            if (templateDir != null) {
                String xml = AnswerDao.readXmlFor(file, templateDir);
                if (xml != null) {
                    recognizer.setQuestionnaire(AnswerDao.fromXml(xml));
                }
            }
            try {
                recognizer.execute();
            } catch (DataException e) {
                MessageBus.error(file.getName() + ": " + e.getMessage());
                if (recognizer.getStatus() == ResultStatus.SEVERE_FAILURE) {
                    String message = null;
                    if (e.getCause() != null) {
                        message = e.getCause().getMessage();
                    }
                    throw new DetailedException(Messages.getString("reco.er.aborted.short"), message == null ? e.getMessage() : message);
                } else if (recognizer.getStatus() == ResultStatus.ID_NOT_THIS_PROJECT) {
                    errors.add(e.getMessage());
                }
            }

            // The page is read even after a non-fatal failure. A non-null page moves one count
            // from IMAGE to its new stage, both in the store and in counts.
            AbstractRecognizedPage page = recognizer.getRecognizedPage();
            if (page != null) {
                ProcessingStage newStatus = RecoData.stateOf(page);
                pageStore.moveCount(ProcessingStage.IMAGE, newStatus);
                counts.put(newStatus, counts.get(newStatus) + 1);
            }
        }
        System.gc();
    }

    @Override
    public String getName() {
        return Messages.getString("analyzemanyquestionnaires");
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DOUBLE;
    }

    /**
     * Called at the start of every execute, so the latest filter, listener and validator reach the
     * recognizer.
     */
    protected void configure() {
        recognizer.setRecFilter(recFilter);
        recognizer.setListener(layout);
        recognizer.setBarcodeValidator(formSettings);
    }

    public void setPageStore(RecoData pageStore) {
        this.pageStore = pageStore;
    }

    public void setFormSettings(StringMatcher formSettings) {
        this.formSettings = formSettings;
    }

    public void setLayout(PageCallback layout) {
        this.layout = layout;
    }

    public void setRecFilter(PageFilter recFilter) {
        this.recFilter = recFilter;
    }

    public void setForcedIds(Integer[] forcedIds) {
        this.forcedIds = forcedIds;
    }

    /**
     * Returns the live map, which the next execute clears and refills.
     */
    public Map<ProcessingStage, Integer> getCounts() {
        return counts;
    }

    public void setImageFiles(List<File> files) {
        this.imageFiles = files;
    }

    /**
     * Returns the live list, which is cleared at the start of each run.
     */
    public List<String> getErrors() {
        return errors;
    }
}
