/*
 * Holds its two values unchanged after construction. getVersion and getPartKey hand back the same
 * stored index and differ only in the caller's naming.
 */
package SourceFile;

import java.io.Serializable;

/**
 * A question catalog as a course uses it: the catalog and the index of its part that the course
 * links, -1 when no part is chosen (the whole catalog is used then).
 */
public class CatalogVersion implements Serializable {

    private final FragenkatalogQuestionCatalog catalog;
    private final int version;

    CatalogVersion(FragenkatalogQuestionCatalog catalog, int version) {
        this.catalog = catalog;
        this.version = version;
    }

    public FragenkatalogQuestionCatalog getCatalog() {
        return catalog;
    }

    /**
     * @return the stored index of the linked part, -1 for none
     */
    public int getVersion() {
        return version;
    }

    /**
     * @return the index of the linked part, as {@link QuestionnaireUtils#getPartAt} takes it
     */
    public int getPartKey() {
        // This is the very value of getVersion, including -1 when no part is chosen, so callers
        // must handle -1 before using it as an index.
        return version;
    }
}
