/*
 * A PageParkSink that passes each parked file and its subdirectory to
 * PdfDocumentUtils.combineTwoPagesPerSheet; the course and language are not used.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.logging.Logger;

public class TwoPageMergeAction implements PageParkSink {

    private static final Logger LOGGER = Logger.getLogger(TwoPageMergeAction.class.getName());

    @Override
    public void parkPage(String file, String subdirectory, Course course, Language language) {
        PdfDocumentUtils.combineTwoPagesPerSheet(file, subdirectory);
    }

    @Override
    public String getLabel() {
        return "Zwei Seiten auf eine kopieren";
    }

}
