/*
 * Serves a page's REC blob from the scans table to the file cache, keyed by ScanPageKey. The query
 * returns the blob as value together with a fixed octet-stream MIME type.
 */
package SourceFile;

class RecFileLoader extends FileContentCache {

    /**
     * Parameters are the raw id, then the page number.
     */
    public AbstractQuery queryRecFile(ScanPageKey pageKey) {
        final AbstractQuery psRecfile = LoadableEntity.loaderCache
                .prepare("SELECT recfile AS value,'application/octet-stream' AS mimetype FROM scans WHERE rawid=? AND pageno=?");
        psRecfile.setIntParam(1, pageKey.getRawId());
        psRecfile.setIntParam(2, pageKey.getPageNo());
        return psRecfile;
    }

    @Override
    protected boolean usesTimestamps() {
        return false;
    }

    @Override
    public int getMaxAgeHours() {
        return 1;
    }

    @Override
    public AbstractQuery createStatement(Object id) {
        return queryRecFile((ScanPageKey) id);
    }

}
