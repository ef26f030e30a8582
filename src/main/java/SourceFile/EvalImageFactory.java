/*
 * Creates the instances that EvalImage's cache hands out: each gets only its key and NOT_LOADED,
 * so its rows are read on first access; nothing is preloaded.
 */
package SourceFile;

class EvalImageFactory implements KeyedStore {
    public EvalImage create(EvalImageKey key) {
        EvalImage evalImage = new EvalImage();
        evalImage.key = key;
        evalImage.state = LoadState.NOT_LOADED;
        return evalImage;
    }

    @Override
    public void load(KeyedEntityStore store) {

    }

    @Override
    public KeyedEntity get(Object key) {
        return create((EvalImageKey) key);
    }
}
