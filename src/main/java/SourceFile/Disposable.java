package SourceFile;

/**
 * Marks a view that registers itself with the catalogs it shows (see
 * {@link AbstractCatalogView#refresh()}) and so lives as long as its owner keeps it.
 */
public interface Disposable {
}
