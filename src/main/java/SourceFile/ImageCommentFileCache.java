package SourceFile;

/**
 * Loads the blob of an image comment into a temporary file; the table has no timestamp column,
 * and entries expire after 1 hour.
 */
class ImageCommentFileCache extends FileContentCache {

    public AbstractQuery loadStatement(Integer id) {
        // Reads the blob value and its mime type for a single comment id.
        AbstractQuery stmt = ImageComment.db.prepareStatement("SELECT value,mimetype FROM imagecomment WHERE id=?");
        stmt.setIntParam(1, id);
        return stmt;
    }

    @Override
    protected boolean usesTimestamps() {
        return false;
    }

    @Override
    public int getMaxAgeHours() {
        //nur 1h cachen
        return 1;
    }

    public AbstractQuery createStatement(Object key) {
        return loadStatement((Integer) key);
    }
}
