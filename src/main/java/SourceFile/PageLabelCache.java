/*
 * Builds and caches display labels for recognized pages, keyed by PDF file, in two maps. The short
 * label holds the student, page id and course, and the long one adds the matching image file text.
 * exportPage fills both maps at once when page data is found in the database; otherwise it fills
 * only the short map, with the image label. processFile drops one file's entries and cleanUp drops
 * all of them.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PageLabelCache implements ExportHandler {

    private Map<File, String> shortLabels;
    private Map<File, String> longLabels;

    public PageLabelCache() {
        shortLabels = new HashMap<File, String>();
        longLabels = new HashMap<File, String>();
    }

    @Override
    public String exportPage(AbstractRecognizedPage rp, File pdfFile, boolean withImage) {
        Map<File, String> labels;
        if (withImage) {
            labels = longLabels;
        } else {
            labels = shortLabels;
        }
        // A cached label is returned without touching the database. A file that has only a short
        // label, from the fallback branch, is looked up again whenever a long one is requested.
        String label = labels.get(pdfFile);
        if (label != null) {
            return label;
        }
        AnswerDao qs = null;
        // The label is built only when a page is given and the record loaded for its id has an id
        // itself.
        if (rp != null && (qs = AnswerDao.loadFromDB2(rp.getId())).getId() != null) {
            String student;
            Participant p = rp.getQuestorParticipant();
            // The participant's display name is preferred; without a participant id, the name is
            // derived from the PDF file.
            if (p != null && p.getParticipantId() != null) {
                student = p.getDisplayName(p.getProject());
            } else {
                student = ScanInputFileSetting.nameFromFile(pdfFile);
            }
            qs = AnswerDao.loadFromDB2(rp.getId());
            // For example, id 12 and page 2 in course A give "Name (12.2, A)", and the long label
            // appends the image text after a space.
            label = student + " (" + rp.getId() + "." + rp.getPage();
            if (qs.getCourse() != null) {
                label += ", " + qs.getCourse().getLabel();
            }
            label += ")";
            shortLabels.put(pdfFile, label);

            label += " " + imageFileLabel(pdfFile);
            longLabels.put(pdfFile, label);

            if (withImage) {
                return label;
            } else {
                return shortLabels.get(pdfFile);
            }
        } else {
            // Without page data the label is just the image-file text and goes only into the short
            // map, even when withImage is true.
            label = imageFileLabel(pdfFile);
            shortLabels.put(pdfFile, label);
            return label;
        }
    }

    private static String imageFileLabel(File pdfFile) {
        // The found image's name is passed to one message key; a different key is used when no
        // image is found.
        File img = Application.getInstance().findImageFile(pdfFile);
        if (img != null) {
            return Messages.getString("pagename.image.file", img.getName());
        } else {
            return Messages.getString("pagename.image.file.notfound");
        }
    }

    @Override
    public void cleanUp() {
        shortLabels.clear();
        longLabels.clear();
    }

    @Override
    public void processFile(File pdfFile) {
        shortLabels.remove(pdfFile);
        longLabels.remove(pdfFile);
    }

}
