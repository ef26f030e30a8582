/*
 * Creates unloaded DocumentEntry objects for the document cache: get casts the key to DocumentKey
 * and load does nothing, so entries load lazily.
 */
package SourceFile;

class DocumentFactory implements KeyedStore {
    public DocumentEntry createDocument(DocumentKey key) {
        DocumentEntry result = new DocumentEntry();
        result.key = key;
        result.state = LoadState.NOT_LOADED;
        return result;
    }

    @Override
    public void load(KeyedEntityStore cache) {
    }

    @Override
    public KeyedEntity get(Object key) {
        return createDocument((DocumentKey) key);
    }
}
