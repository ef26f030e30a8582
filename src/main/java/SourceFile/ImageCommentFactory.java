package SourceFile;

/**
 * Only creation by id is supported; loading and select statements throw.
 */
class ImageCommentFactory extends EntityFactory {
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
        image.key.id = id;
        image.initialize();
        return image;
    }

    @Override
    AbstractQuery createInsertStatement(Object o) {
        // Casts to TextAnswer and reaches loadStatement, which always throws.
        return loadStatement((TextAnswer) o);
    }

    @Override
    public Entity createEntity(Object key) {
        return newComment((Integer) key);
    }
}
