/*
 * Read-only store that, for each requested reference, creates a fresh DataAccess entry marked
 * NOT_LOADED instead of loading anything.
 */
package SourceFile;

class ResultParamFactory implements KeyedStore {

    public DataAccess createEntry(final ResultParamRef key) {

        final DataAccess ret = new DataAccess();
        ret.key = key;
        ret.state = LoadState.NOT_LOADED;

        return ret;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public void load(KeyedEntityStore p) {
    }

    @Override
    public KeyedEntity get(Object key) {
        return createEntry((ResultParamRef) key);
    }
}
