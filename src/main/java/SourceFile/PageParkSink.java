/*
 * Takes a participant label and key, a course and a language to park, and supplies a label.
 */
package SourceFile;

import de.talvano.common.Language;

public interface PageParkSink {

    void parkPage(String participantLabel, String participantKey, Course course, Language language) throws DataException;

    String getLabel();

}
