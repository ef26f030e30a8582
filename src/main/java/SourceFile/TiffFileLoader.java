/*
 * Serves a page's TIFF blob from the scans table to the file cache, keyed by ScanPageKey. The
 * query returns the blob as value together with a fixed image/tiff MIME type.
 */
package SourceFile;

class TiffFileLoader extends FileContentCache {

    /**
     * Parameters are the raw id, then the page number.
     */
    public AbstractQuery queryTiff(ScanPageKey pageKey) {
        final AbstractQuery psTiffFile = LoadableEntity.loaderCache
                .prepare("SELECT tifffile AS value,'image/tiff' AS mimetype FROM scans WHERE rawid=? AND pageno=?");
        psTiffFile.setIntParam(1, pageKey.getRawId());
        psTiffFile.setIntParam(2, pageKey.getPageNo());
        return psTiffFile;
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
        return queryTiff((ScanPageKey) id);
    }

}
