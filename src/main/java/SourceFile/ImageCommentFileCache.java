package SourceFile;

/**
 * Caching is disabled; the max age is only reported.
 */
class ImageCommentFileCache extends FileCache {

    public AbstractQuery loadStatement(Integer id) {
        // Reads the blob value and its mime type for a single comment id.
        AbstractQuery stmt = ImageComment.db.prepareStatement("SELECT value,mimetype FROM imagecomment WHERE id=?");
        stmt.setIntParam(1, id);
        return stmt;
    }

    @Override
    protected boolean isCacheEnabled() {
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
