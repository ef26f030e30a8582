/*
 * Selection list offering every ReportOption value, with nothing preselected, in COMPARATOR mode.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Arrays;

class DocumentSelectionList extends AssignmentPanel2<ReportOption> {
    DocumentSelectionList() {
        super(Arrays.asList(ReportOption.values()), new ArrayList<>(0), true, AssignmentMode.COMPARATOR);
    }
}
