/*
 * Read-only view of a recognized page's data: whether it is complete, the user actions recorded on
 * it, and its sheet id.
 */
package SourceFile;

import de.talvano.zensus.paper.RecoUserAction;

import java.util.List;

public interface RecoPageData2  {
    boolean isComplete();
    List<RecoUserAction> getUserActions();
    Integer getSheetId();
}
