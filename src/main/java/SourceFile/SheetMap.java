/*
 * Question group map built with a single entry: the empty-string key mapped to the non-default
 * participants.
 */
package SourceFile;

import java.util.HashMap;
import java.util.List;

class SheetMap extends HashMap<String, List<Course>> {
    final ResultPrintTab resultPrintTab;

    SheetMap(ResultPrintTab resultPrintTab, int examParts) {
        super(examParts);
        this.resultPrintTab = resultPrintTab;
        put("", KlausApplication.getNonDefaultParticipants());
    }
}
