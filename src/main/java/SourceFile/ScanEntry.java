/*
 * Describes one page scan by raw id, page number, file name and date, and reaches its TIFF and REC
 * files through ScanStore's static caches. Files passed to the constructor are put into those
 * caches at once. Otherwise the getters fetch them through the caches when requested, but only
 * while filesStored is set.
 */
package SourceFile;

import java.io.File;
import java.util.Date;

public class ScanEntry {

    int rawId;

    int pageNo;

    private String fileName;

    private Date fileDate;
    
    /**
     * Cleared by ScanStore.resetScanFiles; while false, both file getters return null without
     * touching the caches.
     */
    boolean filesStored;

    final ScanStore owner;

    ScanEntry(ScanStore owner, int rawId, int pageNo, String fileName, Date fileDate, File tiffFile, File recFile, boolean filesStored) {
        this.owner = owner;
        this.rawId = rawId;
        this.pageNo = pageNo;
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.filesStored = filesStored;
        // Only a complete pair is cached; a single file on its own is not stored.
        if (tiffFile != null && recFile != null) {
            ScanStore.tiffFileLoader.putFile(new ScanPageKey(rawId, pageNo), tiffFile, "image/tiff");
            ScanStore.recFileLoader.putFile(new ScanPageKey(rawId, pageNo), recFile, "application/octet-stream");
        }
    }


    public int getPageNo() {
        return pageNo;
    }

    public String getFileName() {
        return fileName;
    }

    public Date getFileDate() {
        return fileDate;
    }

    public boolean hasFiles() {
        return filesStored;
    }

    public File getRecFile() {
        if (!filesStored)
            return null;
        return ScanStore.recFileLoader.getFile(new ScanPageKey(rawId, pageNo), null);
    }

    public File getTiffFile() {
        if (!filesStored)
            return null;
        return ScanStore.tiffFileLoader.getFile(new ScanPageKey(rawId, pageNo), null);
    }

}
