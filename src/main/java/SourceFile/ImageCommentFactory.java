/*
 * Record inserter for image comments whose get creates a new ImageComment for an Integer id
 * instead of querying. Select, load and therefore insert statements throw
 * UnsupportedOperationException.
 */
package SourceFile;

class ImageCommentFactory extends RecordInserter {
    AbstractQuery loadStatement(TextAnswer entity) {
        throw new UnsupportedOperationException();
    }

    @Override
    AbstractQuery createSelectStatement(Area2 area) {
        throw new UnsupportedOperationException();
    }

    @Override
    String getTableName() {
        return "imagecommentseq";
    }

    public ImageComment newComment(Integer id) {
        ImageComment image = new ImageComment();
        image.answer.id = id;
        image.close();
        return image;
    }

    @Override
    AbstractQuery createInsertStatement(Object o) {
        return loadStatement((TextAnswer) o);
    }

    @Override
    public KeyedEntity get(Object key) {
        // A key that is not an Integer fails with ClassCastException.
        return newComment((Integer) key);
    }
}
