/*
 * Clears cached paper settings by calling close() on each entry in PaperSettings2.cache.
 */
package SourceFile;

import java.util.HashSet;
import java.util.Set;

/**
 * Closes all cached paper settings.
 */
class TypeRegistryRefresher implements Clearable {

    /**
     * Performs clearing.
     */
    @Override
    public void clear() {
        Set<Evaluation> evals = new HashSet<Evaluation>();
        for (PaperSettings2 pt : PaperSettings2.cache.values()) {
            evals.add(pt.course);
            pt.close();
        }
    }
}
