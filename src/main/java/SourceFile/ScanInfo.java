/*
 * Lazily loaded scan details for an image comment. The file name and file date are read from the
 * scans row matching its raw data id and page number, and each getter calls load() before
 * returning the field. Nothing is written back.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.logging.Logger;

public class ScanInfo extends LoadableEntity<ImageComment, Object> {
    private static final Logger LOGGER = Logger.getLogger(ScanInfo.class.getName());

    private String fileName;
    private Long fileDate;

    protected ScanInfo(ImageComment entity) {
        super(entity);
    }

    @Override
    protected boolean loadData(Object param) {
        try (AbstractQuery loadNumberStmt = loaderCache.prepareStatement("SELECT filename, filedate FROM scans WHERE rawid=? AND pageno=?")) {
            loadNumberStmt.setIntParam(1, entity.getRawDataId());
            loadNumberStmt.setIntParam(2, entity.getPageNo());
            ResultSetWrapper rs = loadNumberStmt.executeQuery();
            // On a query error both fields are cleared and false is returned; a missing row also
            // clears them but counts as loaded.
            if (loadNumberStmt.hasError()) {
                fileName = null;
                fileDate = null;
                return false;
            } else {
                if (rs.next()) {
                    fileName = rs.getString(1);
                    Timestamp ts = rs.getTimestamp(2);
                    if (ts != null) {
                        // Stored as epoch milliseconds; a null timestamp stays null.
                        fileDate = ts.getTime();
                    } else {
                        fileDate = null;
                    }
                } else {
                    fileName = null;
                    fileDate = null;
                }
            }
        }
        return true;
    }

    @Override
    protected boolean saveData() {
        return true;
    }

    public String getFileName() {
        load();
        return fileName;
    }

    public Long getFileDate() {
        load();
        return fileDate;
    }
}
