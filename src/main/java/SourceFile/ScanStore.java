/*
 * Tracks the page scans of one course and the TIFF and REC files behind them. loadData reads the
 * saved scan rows into savedScans with only a stored-files flag, not the file contents. addScan
 * queues a new page in pendingScans and marks the store modified; saveData then inserts each
 * pending row with both files streamed as blobs and moves the entries to savedScans. File contents
 * and rendered images live in static caches shared by all stores and keyed by ScanPageKey.
 * resetScanFiles nulls the blobs and evicts those caches. The getters call load() first; hasPage
 * instead queries the database directly.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diese Klasse verwaltet die für die OMR-Erkennung notwendigen Dateien (.tif und .rec).
 * Diese Dateien werden lazy geladen, d.h. erst wenn sie gebraucht werden.
 *
 */
public class ScanStore extends LoadableEntity<Course, Object> {

    public static final Logger LOGGER = Logger.getLogger(ScanStore.class.getName());

    /**
     * Rows already in the database, keyed by raw id and page number.
     */
    private HashMap<ScanPageKey, ScanEntry> savedScans = new HashMap<>();

    /**
     * Pages added through addScan but not yet inserted; a second addScan for the same page
     * replaces the first.
     */
    private HashMap<ScanPageKey, ScanEntry> pendingScans = new HashMap<>();

    /**
     * Static caches shared by every ScanStore and by ScanEntry.
     */
    static FileContentCache<ScanPageKey> recFileLoader = new RecFileLoader();

    static FileContentCache<ScanPageKey> tiffFileLoader = new TiffFileLoader();

    /**
     * Zu jeder Seite ({@link ScanPageKey}) die Kennungen der bereits gerenderten Bilder.
     */
    static Map<ScanPageKey, Set<Integer>> renderedPages = new HashMap<>();

    /**
     * Rendered page images; entries are removed through evictCached using renderedPages.
     */
    private static FileCache<PageImageKey, Timestamp> imageCache = new PageImageRenderer();

    public ScanStore(Course e) {
        super(e);
    }

    @Override
    protected boolean loadData(Object arg0) {
        if (entity.getIdChecked() == null)
            return false;
        // The fifth column is a dialect-specific not-null test on s.tifffile, read as the
        // filesStored flag, so the blob itself is not fetched here.
        try (AbstractQuery psGetScans = loaderCache.prepare("SELECT s.pageno, s.filename, s.filedate, r.id, "
                + Initializer.getSqlDialect().isNotNullExpression("s.tifffile")
                + " FROM scans s, rawdatavl r WHERE r.veranstaltungid=? AND r.id=s.rawid")) {
            psGetScans.setIntParam(1, entity.getId());
            ResultSetWrapper rs = psGetScans.executeQuery();
            // Both maps are cleared only after the query has run, so pending pages are dropped
            // when loading happens after addScan.
            savedScans.clear();
            pendingScans.clear();
            while (rs.next()) {
                int pageNo = rs.getInt(1);
                String fileName = rs.getString(2);
                Timestamp ts = rs.getTimestamp(3);
                Date fileDate = new Date(ts.getTime());
                int rawId = rs.getInt(4);
                // No files are passed, so nothing enters the caches here; files are fetched later
                // on demand.
                ScanEntry se = new ScanEntry(this, rawId, pageNo, fileName, fileDate, null, null, rs.getBoolean(5));
                savedScans.put(new ScanPageKey(rawId, pageNo), se);
            }
        }
        return true;
    }

    @Override
    protected boolean saveData() {
        if (entity.getIdChecked() == null)
            return false;
        FileInputStream finTiff = null, finRec = null;
        try (AbstractQuery psInsertScans = loaderCache.prepare(
                "INSERT INTO scans (rawid, pageno, filename, filedate, tifffile, recfile) VALUES (?,?,?,?,?,?)")) {
            for (Map.Entry<ScanPageKey, ScanEntry> me : pendingScans.entrySet()) {
                ScanEntry se = me.getValue();
                // These getters read from the static caches and return null when filesStored is
                // false, which leads to NULL blobs.
                File tiffFile = se.getTiffFile();
                File recFile = se.getRecFile();
                if (tiffFile == null || recFile == null) {
                    psInsertScans.setNull(5, Types.BINARY);
                    psInsertScans.setNull(6, Types.BINARY);
                } else {
                    try {
                        finTiff = new FileInputStream(tiffFile);
                        finRec = new FileInputStream(recFile);
                        psInsertScans.setBinaryStream(5, finTiff, (int) tiffFile.length());
                        psInsertScans.setBinaryStream(6, finRec, (int) recFile.length());
                    } catch (FileNotFoundException e) {
                        LOGGER.log(Level.SEVERE, "file not found", e);
                        psInsertScans.setNull(5, Types.BINARY);
                        psInsertScans.setNull(6, Types.BINARY);
                    }
                }
                psInsertScans.setIntParam(1, me.getKey().getRawId());
                psInsertScans.setIntParam(2, me.getKey().getPageNo());
                psInsertScans.setString(3, se.getFileName());
                psInsertScans.setTimestamp(4, new Timestamp(se.getFileDate().getTime()));
                psInsertScans.executeUpdate();

                // Closes the streams after each row and resets them to null, so the finally block
                // does not close them again.
                try {
                    if (finTiff != null) {
                        finTiff.close();
                        finTiff = null;
                    }
                    if (finRec != null) {
                        finRec.close();
                        finRec = null;
                    }
                } catch (IOException e) {
                    LOGGER.log(Level.FINE, "closing streams", e);
                }
            }
            // Reached only after every row was inserted; the pending entries then become saved
            // entries.
            savedScans.putAll(pendingScans);
            pendingScans.clear();

        } finally {
            // Closes streams left open when an insert throws partway through the loop.
            try {
                if (finTiff != null)
                    finTiff.close();
                if (finRec != null)
                    finRec.close();
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "closing streams", e);
            }
        }
        return true;
    }

    /**
     * Setzt pro Seite die TIFF- und REC-Dateien auf -2 zurück. Bereits geladene Dateien
     * werden aus dem Cache gelöscht.
     */
    public void resetScanFiles() {
        // Sets both blob columns to NULL for every scan of the course's raw records. It then
        // clears filesStored on all in-memory entries and evicts their cached files and images, so
        // stale content is not served.
        try (AbstractQuery psUpdateTiffBlobs = loaderCache.prepare(
                "UPDATE scans SET tifffile=?, recfile=? WHERE rawid IN (SELECT r.id FROM scans s, rawdatavl r WHERE r.veranstaltungid=? AND r.id=s.rawid)")) {
            psUpdateTiffBlobs.setNull(1, Types.BINARY);
            psUpdateTiffBlobs.setNull(2, Types.BINARY);
            psUpdateTiffBlobs.setIntParam(3, entity.getId());
            psUpdateTiffBlobs.executeUpdate();
            for (ScanEntry se : savedScans.values()) {
                se.filesStored = false;
                evictCached(new ScanPageKey(se.rawId, se.pageNo));
            }
            for (ScanEntry se : pendingScans.values()) {
                se.filesStored = false;
                evictCached(new ScanPageKey(se.rawId, se.pageNo));
            }
        }
    }

    /**
     * Alle zu dieser Seite zwischengespeicherten Dateien und Bilder verwerfen.
     *
     */
    private void evictCached(ScanPageKey pageKey) {
        // Removes the REC file, the TIFF file and each rendered image recorded for the page; the
        // set in renderedPages itself is kept.
        recFileLoader.remove(pageKey);
        tiffFileLoader.remove(pageKey);
        Set<Integer> cachedPages = renderedPages.get(pageKey);
        if (cachedPages != null) {
            for (int i : cachedPages) {
                imageCache.remove(new PageImageKey(this, pageKey.rawId, pageKey.pageNo, i));
            }
        }
    }

    public void addScan(int rawId, int pageno, String fileName, Date fileDate, File tiffFile, File recFile) {
        // Loading first means a later loadData, which clears pendingScans, cannot discard this
        // entry. filesStored is true only when both files are given.
        load();
        ScanPageKey pageKey = new ScanPageKey(rawId, pageno);
        pendingScans.put(pageKey, new ScanEntry(this, rawId, pageno, fileName, fileDate, tiffFile, recFile,
                (tiffFile != null && recFile != null)));
        markModified();
    }

    /**
     * Returns a new map with pending entries overriding saved ones for the same key; the entries
     * themselves are shared with the store.
     */
    public HashMap<ScanPageKey, ScanEntry> getAllScans() {
        load();
        HashMap<ScanPageKey, ScanEntry> retValue = new HashMap<>(savedScans);
        retValue.putAll(pendingScans);
        return retValue;
    }

    public ScanEntry getScan(int rawId, int pageno) {
        load();
        // Reads only savedScans, so a page added through addScan is not returned until saveData
        // has run.
        return savedScans.get(new ScanPageKey(rawId, pageno));
    }

    public int getScanCount() {
        load();
        // Counts saved and pending entries together.
        return savedScans.size() + pendingScans.size();
    }

    public int countWithFiles() {
        load();
        int files = 0;
        for (ScanEntry se : savedScans.values()) {
            if (se.hasFiles())
                files++;
        }
        for (ScanEntry se : pendingScans.values()) {
            if (se.hasFiles())
                files++;
        }
        return files;
    }

    @Override
    protected void deleteRows(Connection con) {
        //NOOP
    }

    public boolean hasPage(int rawId, int pageno) {
        try (AbstractQuery query = loaderCache.prepare("SELECT pageno FROM scans WHERE rawid=? AND pageno=?")) {
            query.setIntParam(1, rawId);
            query.setIntParam(2, pageno);
            ResultSetWrapper rs = query.executeQuery();
            return rs.next();
        }
    }

    private static final Comparator<ScanEntry> BY_PAGE_NO = Comparator.comparingInt(
            ScanEntry::getPageNo);

    /**
     * Filters the merged scans by raw id and sorts them by page number; pages 3, 1, 2 come back as
     * 1, 2, 3.
     */
    public List<ScanEntry> getScansForRaw(final int rawId) {
        java.util.List<ScanEntry> result = new ArrayList<>();
        for (Map.Entry<ScanPageKey, ScanEntry> me : getAllScans().entrySet()) {
            if (me.getKey().getRawId() == rawId) {
                result.add(me.getValue());
            }
        }
        result.sort(BY_PAGE_NO);
        return result;
    }
}
