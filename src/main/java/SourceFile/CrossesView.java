/*
 * Holds the state behind a paged grid of answer thumbnails that all share one object type and one
 * recognized checkbox state, and coordinates collecting, caching, paging and saving the page files
 * behind them. updateItems builds or reuses the cell list for a type and state through
 * collectItems, which reads page data through loadPageData, and then updateDisplay lays out the
 * grid and either queues the image loading task or refreshes the tooltip. The grid adds every page
 * it paints to dirtyFiles, and saveDirtyFiles writes those files back, with verify tracking each
 * file's processing stage. beginLoad resets every cache and the per-type selection map for a new
 * folder.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.Nullable;

public class CrossesView {
    public static final Logger logger = Logger.getLogger(CrossesView.class.getName());

    static {
        logger.log(Level.FINE, "Debugging enabled");
    }

    public static int instanceCount;

    /**
     * Together with state this selects the cells shown; if either is null, updateItems collects
     * nothing and only repaints the grid.
     */
    OType type;
    RecoState state;
    CrossesGrid grid;
    int thumbnailSize = 20;
    /**
     * Cells for the current type and state, sorted; the grid reads them from offset onward, and
     * SaveResultsTask sets this to null.
     */
    List<CrossCell> items;
    /**
     * Keyed first by state and then by type, so that a pair seen before reuses its list without
     * rereading any file.
     */
    Map<RecoState, Map<OType, List<CrossCell>>> itemCache = new EnumMap<>(RecoState.class);
    /**
     * Index of the first item on the current page; paging moves it in steps of
     * grid.getCellsPerPage().
     */
    int offset = 0;
    JComponent toolTipTarget;
    JLabel label;

    File folder;
    File[] files;
    List<File> pageFiles = new ArrayList<>();
    // keep them in memory during execution
    final Map<File, RecoPageData> pageDataCache = new HashMap<>();

    /**
     * Soft references let the garbage collector reclaim images under memory pressure; a cleared
     * reference counts as a cache miss.
     */
    final LinkedHashMap<File, SoftReference<Image>> imageCache = new LinkedHashMap<>();
    /**
     * Guarded by synchronizing on the set itself, because the grid adds to it while painting and
     * the save tasks drain it.
     */
    final SortedSet<File> dirtyFiles = new TreeSet<>();
    /**
     * Last known processing stage of each page file; verify compares against it to detect changes.
     */
    final Map<File, ProcessingStage> verificationStates = new HashMap<>();
    /**
     * One flag per state for each type; beginLoad starts them all at FALSE.
     */
    final Map<OType, Map<RecoState, Boolean>> selectedStates = new HashMap<>();

    private final CrossTypeScanTask loadAction = new CrossTypeScanTask(this);
    private final SaveResultsTask saveAction = new SaveResultsTask(this);
    @Nullable final ViewRegistry listener;

    /**
     * Queued by updateDisplay when a visible cell lacks its thumbnail; the isQueued check keeps at
     * most one copy in the queue.
     */
    private ActionTask paintAction = new ImageLoadTask(this);
    private SaveResultsTask2 refreshAction;
    Runnable toolTipUpdater = new TooltipUpdater(this);

    /**
     * When true, loadImage binarizes every image before caching it.
     */
    boolean processImages = true;

    public CrossesView(JComponent toolTipTarget, JLabel label, @Nullable ViewRegistry listener) {
        grid = new CrossesGrid(this);
        this.label = label;
        this.toolTipTarget = toolTipTarget;
        this.listener = listener;
    }

    public void setThumbnailSize(int thumbnailSize) {
        // An unchanged size skips the relayout and the thumbnail check.
        if (this.thumbnailSize != thumbnailSize) {
            this.thumbnailSize = thumbnailSize;
            updateDisplay();
        }
    }

    public void updateItems(OType type, RecoState state, ProgressReporter2 reporter) {
        // Only a change of type or state rebuilds anything; the same pair keeps the current items
        // and offset.
        if (this.type != type || this.state != state) {
            if (this.items != null) {
                for (CrossCell e : items) e.clearThumbnail();
            }
            freeMemory();
            this.type = type;
            this.state = state;
            if (this.type == null || this.state == null) {
                grid.validate();
                grid.repaint();
                return;
            }
            // For example, going from (MARKED, A) to (EMPTY, A) and back to (MARKED, A) takes the
            // second list from itemCache.get(MARKED).get(A).
            if (this.itemCache.containsKey(this.state)) {
                Map<OType, List<CrossCell>> map = this.itemCache.get(this.state);
                if (map.containsKey(this.type)) {
                    this.items = map.get(this.type);
                } else {
                    this.items = collectItems(reporter);
                    map.put(this.type, this.items);
                }
            } else {
                this.items = collectItems(reporter);
                Map<OType, List<CrossCell>> map = new HashMap<>();
                map.put(this.type, this.items);
                this.itemCache.put(this.state, map);
            }
            this.grid.updateLayout();
            // A new list always starts on its first page.
            this.offset = 0;
            updateDisplay();
        }
    }

    /**
     * Gathers strong references to all images still held by the cache, logs their count, requests
     * a garbage collection and then drops the list.
     */
    void freeMemory() {
        logger.log(Level.FINE, "Freeing memory");
        List<Image> list = new ArrayList<>(this.imageCache.size());
        for(SoftReference<Image> r : this.imageCache.values()) {
            Image image = r.get();
            if(image != null) list.add(image);
        }
        logger.log(Level.FINE, list.size() + " images are cached");
        System.gc();
        list.clear();
    }

    /**
     * Walks every page file, skipping those without an image or readable page data, and adds one
     * cell per answer whose recognized checkbox state equals state, in questions whose answer
     * types include type; answers marked as not for this view are left out.
     */
    private List<CrossCell> collectItems(ProgressReporter2 reporter) {
        List<CrossCell> r = new ArrayList<>();

        int i = 0;
        int m = pageFiles.size();
        RemainingTimeEstimator estimator = new RemainingTimeEstimator(m);
        for(File file : pageFiles) {
            // i++ passes the old value, so the first file reports progress 0 while the estimator
            // already gets 1.
            reporter.fireProgress(i++, m, "Extrahiere Markierungen", file.getName() + estimator.estimateRemaining(i));
            File imgFile = Application.getScanDirectories().findImageFor(file);
            if(imgFile == null) continue;
            AbstractRecognizedPage rec = loadPageData(file);
            if(rec == null) continue;
            if(!rec.coversImage(imgFile)) {
                ImageFileChangedDialog.showChangedWarning(imgFile);
                // A rec file that does not cover its image aborts the whole scan with an empty
                // list after the warning about the changed image.
                return new LinkedList<>();
            }
            for(String id : rec.getQuestionIds(true)) {
                RecoQuestionData q = rec.getQuestion(id);
                if(collectOTypes(q).contains(this.type)) {
                    for(Integer answerId : q.getAnswerIdsByRecognizedCheckboxState(this.state)) {
                        if(q.getAnswer(answerId).shouldNotShowInCrossesView()) continue;
                        r.add(new CrossCell(this, rec.getRecoPageData(), q.getAnswer(answerId), file, imgFile));
                    }
                }
            }
        }
        Collections.sort(r);
        return r;
    }

    /**
     * Synchronized on the view; returns cached page data if present, otherwise reads the file and
     * caches only real page data. Read and class errors are logged and give null, while a version
     * error is rethrown as an IllegalStateException with a localized message.
     */
    synchronized RecoPageData loadPageData(File pageFile) {
        RecoPageData data = pageDataCache.get(pageFile);
        if(data != null) return data;
        try {
            @Nullable AbstractRecognizedPage rec = RecFile.readRecoPage(pageFile);
            // Such files are not cached, so the next call reads them again.
            if(rec == null || !rec.isRecoPageData()) return null;
            RecoPageData pd = rec.getRecoPageData();
            pageDataCache.put(pageFile, pd);
            return pd;
        } catch(InvalidClassException ex) {
            logger.log(Level.SEVERE, "Incompatible rec file: " + pageFile, ex);
        } catch(ClassNotFoundException | IOException ex) {
            logger.log(Level.SEVERE, "Exception", ex);
        } catch(AbstractRecognizedPage.VersionException ex) {
            throw new IllegalStateException(Messages.getString("reco.er.rec.recodata.too.new", new Object[0]), ex);
        }

        return null;
    }

    /**
     * For numeric and wildcard questions only missing-value answer ids count; an answer without a
     * type adds nothing and is marked visited at once.
     */
    static Set<OType> collectOTypes(RecoQuestionData q) {
        final boolean onlyNumbers = q.isNumRecoQuestion() || q.isWildcardQuestion();
        Set<OType> r = new HashSet<>();
        for(Integer answerId : q.getAnswerIds()) {
            if(onlyNumbers && !MissingValueCodes.isMissingValue(answerId)) continue;
            RecoAnswerData a = q.getAnswer(answerId);
            OType aType = a.getOType();
            if(aType != null) r.add(aType);
            else a.setVisitedInCrossesView(true);
        }
        return r;
    }

    public JComponent getComponent() {
        return grid;
    }

    public ActionTask getSaveAction() {
        return saveAction;
    }

    /**
     * Write the given recfile with its cached page data and move it to the correct scanDirectories directory
     * @param pageFile the rec file to save
     * @param scanDirs the scan directories
     * @throws IOException if the rec file cannot be written
     */
    void saveFile(File pageFile, ScanDirectories scanDirs) throws IOException {
        // Going through loadPageData writes the cached, possibly edited data; null means nothing
        // is written or moved.
        RecoPageData pageData = loadPageData(pageFile);
        if(pageData == null) return;
        RecFile.writeRecoPage(pageFile, pageData);
        // The stage found by verify picks the target directory for the move.
        ProcessingStage newState = verify(scanDirs, pageFile, pageData);
        Stuff.moveFiles(List.of(pageFile),scanDirs.getDir(newState));
    }

    /**
     * Advances only if at least one item lies past the current page: with 250 items, 100 cells per
     * page and offset 200, 250 > 300 is false and the offset stays.
     */
    public boolean nextPage() {
        int cellsPerPage = grid.getCellsPerPage();
        if(items.size() > offset + cellsPerPage) {
            offset += cellsPerPage;
            updateDisplay();
            return true;
        }
        return false;
    }

    public void lastPage() {
        int cellsPerPage = grid.getCellsPerPage();
        // Rounds the item count down to whole pages: 250 items with 100 cells per page give offset
        // 200. It sets the offset without calling updateDisplay.
        offset = (items.size() / cellsPerPage) * cellsPerPage;
    }

    public boolean previousPage() {
        if(offset > 0) {
            // Clamped at zero: offset 50 with 100 cells per page goes to 0.
            offset = Math.max(0, offset - grid.getCellsPerPage());
            updateDisplay();
            return true;
        }
        return false;
    }

    public boolean hasPrevious() {
        return offset > 0;
    }

    void updateDisplay() {
        grid.updateLayout();
        boolean repaint = false;
        // Only the visible range is checked, and m is capped by the list size so a short last page
        // stays in bounds.
        for(int i = offset, m = Math.min(items.size(), offset + grid.getCellsPerPage()); i < m; i++) {
            if(!items.get(i).hasThumbnail()) {
                repaint = true;
                break;
            }
        }
        if(repaint) {
            // Otherwise the tooltip updater runs, which also repaints the grid.
            if(!ActionRunner.isQueued(paintAction)) ActionRunner.enqueueAction(paintAction);
        }
        else toolTipUpdater.run();
    }

    public ActionTask beginLoad(File folder, OType[] allOTypes, RecoState[] states) {
        // first thing to do: clean up
        this.folder = folder;
        state = null;
        type = null;
        // With pageFiles null, hasMoreFiles is false and SaveResultsTask returns without doing
        // anything.
        pageFiles = null;
        itemCache.clear();
        synchronized(pageDataCache) {
            pageDataCache.clear();
        }
        synchronized(dirtyFiles) {
            dirtyFiles.clear();
        }
        // Each load gets a fresh refresh action.
        refreshAction = new SaveResultsTask2(this);
        verificationStates.clear();
        selectedStates.clear();

        // store the new state
        for(OType type : allOTypes) {
            Map<RecoState, Boolean> stateMap = new EnumMap<>(RecoState.class);
            for(RecoState state : states) stateMap.put(state, Boolean.FALSE);
            selectedStates.put(type, stateMap);
        }

        // The load task gets the state list before it is returned.
        loadAction.states = states;
        return loadAction;
    }

    /**
     * Cache first, then disk; the result is null if the image cannot be read.
     */
    Image getImage(File imgFile) {
        Image image = getCachedImage(imgFile);
        if(image != null) return image;
        logger.log(Level.FINE, "cache miss " + imgFile.getName());
        return loadImage(imgFile);
    }

    Image getCachedImage(File imgFile) {
        SoftReference<Image> ref = imageCache.get(imgFile);
        if(ref == null) return null;
        return ref.get();
    }

    /**
     * A failed read is logged and not cached, so the next request tries the file again.
     */
    private Image loadImage(File imgFile) {
        BufferedImage image;
        try {
            image = RecFile.readPageImage(imgFile);
        } catch(IOException e) {
            logger.log(Level.SEVERE,"Could not read the image from " + imgFile.getAbsolutePath(), e);
            return null;
        }
        if(processImages) image = PixelBinarizer.binarize(image);
        imageCache.put(imgFile, new SoftReference<>(image));
        return image;
    }

    public ParameterizedAction<Object> createSkipTask() {
        return new SkipCheckTask(this);
    }

    public Map<OType, Map<RecoState, Boolean>> getSelectedStates() {
        return selectedStates;
    }

    public double getProgress() {
        // Fraction of items up to the end of the current page: offset 100, 100 cells and 250 items
        // give 200 / 250 = 0.8. Without items the result is 0 for a non-negative sum.
        return items != null ? (double) Math.min(this.offset + grid.getCellsPerPage(), items.size()) / items.size() : Math.min(this.offset + grid.getCellsPerPage(),0);
    }

    public ActionTask getRefreshAction() {
        return refreshAction;
    }

    public boolean hasMoreFiles() {
        // True when the folder lists more files than were taken as page files.
        return files != null && pageFiles != null && files.length > pageFiles.size();
    }

    /**
     * Files not yet seen count as CROSSES_VERIFICATION; on a stage change the scan directory
     * counts move and the new stage is recorded. The new stage is returned either way.
     */
    ProcessingStage verify(ScanDirectories scanDirs, File file, RecoPageData pageData) {
        ProcessingStage oldState = Objects.requireNonNullElse(verificationStates.get(file), ProcessingStage.CROSSES_VERIFICATION);
        ProcessingStage newState = ScanDirectories.stateOf(pageData);
        if(newState != oldState) {
            scanDirs.moveCount(oldState, newState);
            verificationStates.put(file, newState);
        }
        return newState;
    }

    /**
     * Write all modified rec files and move them accordingly
     * @param reporter a progress reporter (e.g. a task)
     */
    void saveDirtyFiles(ProgressReporter2 reporter) {
        SortedSet<File> files;

        // Copies and clears the set under its lock, so the grid can add pages while the copy is
        // being written.
        synchronized(this.dirtyFiles) {
            files = new TreeSet<>(this.dirtyFiles);
            this.dirtyFiles.clear();
        }

        int pageCount = 0;
        int n = files.size();

        ScanDirectories scanDirs = Application.getScanDirectories();

        RemainingTimeEstimator e = new RemainingTimeEstimator(files.size());
        for(File f : files) {
            reporter.fireProgress(pageCount++, n, f.getName(), f.getName() + e.estimateRemaining(pageCount));

            try {
                saveFile(f, scanDirs);
            } catch(IOException ex) {
                logger.log(Level.SEVERE, "while writing rec", ex);
                synchronized(this.dirtyFiles) {
                    // A failed file goes back into dirtyFiles and is tried again on the next save.
                    this.dirtyFiles.add(f);
                }
            }
        }
    }

}
