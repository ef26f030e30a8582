/*
 * Writes the questions from a QtiImportData into the current exam catalog. It picks the first
 * top-level block that is an exam part and is not read-only, then adds the questions there in
 * order. A question with an image is wrapped in its own "vignette" block, which holds two empty
 * texts and the image ahead of the question. After all items are saved, it saves the parent block
 * and the catalog, reloads the catalog and resets the exam data.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class QuestionImportTask extends ActionTask {
    private static final Logger log = Logger.getLogger(QuestionImportTask.class.getName());
    private QtiImportData data;

    @Override
	public void execute() throws DataException {
        final FragenkatalogQuestionCatalog ctlg = KlausApplication.getExamModel();

	    ctlg.setDocument(data.document);
	    ctlg.setSetting(CatalogSetting.USE_EXTID_IN_RAWDATA, "true");

	    QuestionBlock3 parentBlock = null;
        // Takes the first match among the root's children; later exam parts never receive imported
        // questions.
        for (QuestionBlockChild child : ctlg.getRoot().getChildren()) {
	        final QuestionBlock3 possibleParent = child.getBlock();
	        if (possibleParent != null && possibleParent.isExamPart() && !possibleParent.isReadOnly()) {
		        parentBlock = possibleParent;
		        break;
		    }
        }
        if (parentBlock == null) {
	        throw new DataException("Konnte Fragen nicht einfügen. Kein Prüfungsteil gefunden.");
        }

        // Next position inside the parent block, shared by vignette blocks and plain questions: an
        // item with an image takes 0 for its vignette, and a following plain item takes 1.
        int idx = 0;
        for (ImportedQuestion item : data.items) {
            int nextParam = 0;
            QuestionBlock3 realParent = null;
            if (item.file != null) {
                final QuestionBlock3 vignetteParent = QuestionBlock3.create(new QuestionBlockDescriptor(null, parentBlock, 0, false, false, RepeatScope.VERANSTALTUNG));
                realParent = vignetteParent;
	            vignetteParent.setPosition(idx++);
                vignetteParent.setAttribute(QuestionBlockAttribute.KLAUS_TYPE, "vignette");

                nextParam++;
                // Positions inside a vignette start at 1: two empty texts at 1 and 2, the image at
                // 3, and the question at 4.
                Frage.createText("", vignetteParent, nextParam, false);
                nextParam++;
                Frage.createText("", vignetteParent, nextParam, false);

                final Map<Language, File> fileMap = new HashMap<>(1);
                fileMap.put(Language.CANONICAL_LANGUAGE, item.file);

                int width, height;
                try {
                    final BufferedImage bufferedImage = ImageIO.read(item.file);
                    // ImageIO.read returns null when no reader handles the file format, so that
                    // case is reported like a read error.
                    if (bufferedImage == null) {
                        throw new DataException("Bild konnte nicht gelesen werden: " + item.file.getName());
                    }
                    width = pixelsToMm(bufferedImage.getWidth());
                    height = pixelsToMm(bufferedImage.getHeight());

                    // Limits in millimetres; a larger image is scaled by the factor from
                    // SwingHelpers.getFitScale, with both sides truncated to whole millimetres.
                    final Dimension maximum = new Dimension(170, 220);
                    if (width > maximum.width || height > maximum.height) {
                        final double f = SwingHelpers.getFitScale(new Dimension(width, height), maximum);

                        width = (int) (f * width);
                        height = (int) (f * height);
                    }
                } catch (IOException e) {
                    throw new DataException(e);
                }

                nextParam++;
                Frage.createImageWithFiles("", vignetteParent, nextParam, fileMap, (long) width, (long) height, false).save();
            }

            final Frage rawQuestion;
            final int position;
            if (realParent != null)
                position = ++nextParam;
            else
                position = idx++;

            // From here on, realParent is the vignette block if one was made, otherwise the exam
            // part block.
            realParent = realParent!=null ? realParent : parentBlock;

            // A question with no answers, or an empty answer list, is imported as a free-text
            // question.
            if (item.answers != null && !item.answers.isEmpty()) {
                final List<Integer> answerFlags = new ArrayList<>();
                // Marks each answer 1 if its text appears in correctAnswers, else 0, so answer
                // texts that are exactly equal get the same flag.
                for (String answer : item.answers) {
                    if (item.correctAnswers != null && item.correctAnswers.contains(answer))
                        answerFlags.add(1);
                    else
                        answerFlags.add(0);
                }

                rawQuestion = Frage.createMultipleChoice(item.title, item.points, realParent, position, false, false, item.multipleChoice, item.answers, answerFlags, null, null);
                rawQuestion.setExternalId(item.ident);
                rawQuestion.save();
            } else {
                rawQuestion = Frage.createFreetext(item.title, item.points, realParent, position, false, false, false, 7L);
                rawQuestion.setExternalId(item.ident);
                rawQuestion.save();

            }

            // Only a vignette block needs its own save here; the exam part block is saved once
            // after the loop.
            if (realParent != parentBlock) {
	            realParent.save();
            }
        }
	    parentBlock.save();
	    ctlg.save();
        new CatalogLoader().execute();
        KlausApplication.resetExamData();
	}

    @Override
    public String getName() {
        return "Fragen anlegen";
    }

    @Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	public void setData(QtiImportData data) {
	    this.data = data;
    }

    /**
     * Treats the image as 72 pixels per inch and truncates: 720 px gives 10 in, 25.4 cm, 254 mm.
     */
    private int pixelsToMm(int pixel) {
        final float inches = pixel / 72f;
        final float cm = ((inches*2.54f));
        return (int)(10*cm);
    }
}
