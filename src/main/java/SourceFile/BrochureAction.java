/*
 * Builds a brochure from a subject name and intro text when a page is parked; the course and
 * language passed to parkPage are not used.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.logging.Logger;

public class BrochureAction implements PageParkSink {

    private static final Logger log = Logger.getLogger(BrochureAction.class.getName());

    @Override
    public void parkPage(String subjectName, String intro, Course course, Language language) {
        PdfDocumentUtils.createBrochure(subjectName, intro);
    }

    @Override
    public String getLabel() {
        return "Broschüre erzeugen";
    }
}
