/*
 * Reads a questionnaire layout XML document whose root is EVALUATION and fills the inherited page
 * model with questions, question blocks, supplemental marks and calibration boxes. read runs
 * parseEvaluation, which walks SUPPMARKS, then the single QUESTIONNAIRE, then CALIBRATION. The
 * questionnaire descent goes through block and question parsers down to answers, checkboxes and
 * text fields. checkPageAttribute keeps only elements whose PAGE equals the inherited version
 * field, and it raises pageCount to the highest page seen, which read then stores as the total
 * page count. readWithFlag is a separate path that reads only corner marks, the BC128 position and
 * optionally the ID position into inherited fields.
 */
package SourceFile;

import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.BarcodeType;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.RecoCalibrationData;
import de.talvano.zensus.paper.RecoCalibrationData.Box;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class QuestionnaireXmlParser extends RecognizedPaperXml {
    /**
     * Logger for this class
     */
    private static final Logger LOGGER = Logger
            .getLogger(QuestionnaireXmlParser.class.getName());

    /**
     * Anzahl verwendeter Seiten
     */
    private int pageCount;

    /**
     * Dispatches each direct child by element name; block may be null for top-level questions, in
     * which case addQuestion and addQuestionBlock attach to the page itself.
     */
    private void parseQuestionnaireChildren(Node questionnaireNode,
            RecoQuestionBlockData block) {
        NodeList list = questionnaireNode.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            Node item = list.item(i);

            if (item.getNodeName().equals("MCQUESTION")) {
                parseMcQuestion(item, block);
            } else if (item.getNodeName().equals("NUMQ")) {
                parseNumberQuestion(item, block);
            } else if (item.getNodeName().equals("FREEQUESTION")) {
                parseFreeQuestion(item, block);
            } else if (item.getNodeName().equals("QUESTION_BLOCK")) {
                parseQuestionBlock(item, block);
            } else if (item.getNodeName().equals("RANKINGQUESTION")) {
                parseRankingQuestion(item, block);
            } else if (!item.getNodeName().equals("#text")) {
                throw new IllegalArgumentException(
                        "questionnaire node contains invalid child node");
            }
        }
    }

    private void parseQuestionnaire(Node node) {
        if (!node.getNodeName().equals("QUESTIONNAIRE")) {
            throw new IllegalArgumentException(
                    "given node is not a questionnaire node");
        }

        parseQuestionnaireChildren(node, null);

        // PAGE_COUNT is applied after the children, so an explicit value replaces the maximum that
        // checkPageAttribute gathered from the questions.
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null && attributes.getLength() > 0) {
            Node n = attributes.getNamedItem("PAGE_COUNT");
            if (n != null) {
                pageCount = Integer.parseInt(n.getTextContent());
            }
        }
    }

    private void parseRankingQuestion(Node node, RecoQuestionBlockData block) {
        if (!node.getNodeName().equals("RANKINGQUESTION")) {
            throw new IllegalArgumentException(
                    "given node is not a ranking question node");
        }

        NamedNodeMap attributes = node.getAttributes();
        if (!checkPageAttribute(attributes)) {
            // Diese Frage ist auf einer anderen Seite
            return;
        }

        // Frage mit Ranking-Antwortmöglichkeiten auf der aktuellen Seite
        RecoQuestionData question = addQuestion(attributes.getNamedItem("ID")
                .getTextContent(), QuestionType.RANKING_QUESTION, block);
        // The attribute is optional; a non-numeric value throws NumberFormatException and aborts
        // the whole read.
        Node source = attributes.getNamedItem("MAXRANKINGANSWERCOUNT");
        if (source != null) {
            question.setMaxRankingAnswerCount(Integer.parseInt(source
                    .getTextContent()));
        }

        // Antworten einlesen
        NodeList answers = ((Element) node).getElementsByTagName("ANSWER");
        for (int i = 0; i < answers.getLength(); i++) {
            parseAnswer(question, answers.item(i));
        }
    }

    private RecoQuestionBlockData addQuestionBlock(String id,
            RecoQuestionBlockData parent) {
        if (parent != null) {
            return parent.addQuestionBlock(id);
        } else {
            return page.addQuestionBlock(id);
        }
    }

    private void parseQuestionBlock(Node node, RecoQuestionBlockData parent) {
        if (!node.getNodeName().equals("QUESTION_BLOCK")) {
            throw new IllegalArgumentException(
                    "given node is not a question block node");
        }

        NamedNodeMap attributes = node.getAttributes();
        String id = attributes.getNamedItem("ID").getTextContent();
        // The block is created before its children are parsed so nested questions and sub-blocks
        // can attach to it.
        RecoQuestionBlockData block = addQuestionBlock(id, parent);
        parseQuestionnaireChildren(node, block);
        // When the page check skipped every question inside, the block is left empty and is
        // detached again, so blocks from other pages don't appear on this one.
        if (block.getQuestionIds(true).isEmpty()) {
            // Fragenblock wird gleich wieder geloescht
            block.removeFromParent();
        }
    }

    private void parseNumberQuestion(Node node, RecoQuestionBlockData block) {
        if (!node.getNodeName().equals("NUMQ")) {
            throw new IllegalArgumentException(
                    "given node is not a number question node");
        }

        NamedNodeMap attributes = node.getAttributes();
        if (!checkPageAttribute(attributes)) {
            // Diese Frage ist auf einer anderen Seite
            return;
        }
        RecoQuestionData question = null;
        String id = attributes.getNamedItem("ID").getTextContent();
        String type = attributes.getNamedItem("TYPE").getTextContent();

        // A matrix layout becomes MATRIKEL when Initializer.isMatrikelMode() is set, otherwise
        // NUM_MATRIX_QUESTION; every other TYPE ends up as NUM_RECO_QUESTION.
        if (type.equals(NumberQuestionLayout.MATRIX.getKey())) {
            if (Initializer.isMatrikelMode()) {
                question = addQuestion(id, QuestionType.MATRIKEL, block);
            } else {
                question = addQuestion(id, QuestionType.NUM_MATRIX_QUESTION,
                        block);
            }

        } else if (type.equals("unary")) {
            // Unary layouts are only logged and then handled the same way as the final branch.
            LOGGER.log(Level.INFO, OqfImportMessage.UNARY_NUMBER_IGNORED
                    .format());
            question = addQuestion(id, QuestionType.NUM_RECO_QUESTION, block);
        } else {
            question = addQuestion(id, QuestionType.NUM_RECO_QUESTION, block);
        }

        Node source = attributes.getNamedItem("FORMAT");

        if (source != null) {
            question.setNumberQuestionFormat(source.getTextContent());
        }

        Integer min = null;
        Integer max = null;
        // If MIN fails to parse, MAX is never read; if MAX fails, min stays set but max is null,
        // and in both cases no bounds are applied.
        try {
            source = attributes.getNamedItem("MIN");
            if (source != null) {
                min = Integer.parseInt(source.getTextContent());
            }
            source = attributes.getNamedItem("MAX");
            if (source != null) {
                max = Integer.parseInt(source.getTextContent());
            }
        } catch (NumberFormatException ex) {
            LOGGER.log(Level.SEVERE, "While parsing min/max", ex);
        }

        // Bounds are set only when both limits parsed; for example MIN="1" with no MAX leaves the
        // question without bounds.
        if (min != null && max != null) {
            question.setNumQBounds(min, max);
        }

        // Antworten einlesen
        NodeList answers = ((Element) node).getElementsByTagName("ANSWER");
        for (int i = 0; i < answers.getLength(); i++) {
            parseAnswer(question, answers.item(i));
        }
    }

    /**
     * prüft, ob der aktuelle Node auf der aktuellen Fragebogenseite liegt
     */
    private boolean checkPageAttribute(NamedNodeMap attributes) {
        // Elements without a PAGE attribute count as not on the current page and are skipped by
        // the callers.
        if (attributes.getNamedItem("PAGE") == null) {
            return false;
        }
        int page = Integer.parseInt(attributes.getNamedItem("PAGE")
                .getTextContent());

        // The maximum is updated before the comparison, so questions on other pages still count
        // toward the total; for example PAGE="3" with version 2 raises pageCount to at least 3 and
        // returns false.
        pageCount = Math.max(page, pageCount);
        return page == version;
    }

    @Override
    public void read(InputSource src) throws DataException {
        // Any failure, including the IllegalArgumentException and IllegalStateException thrown by
        // the parse methods and number parsing errors, is logged and rethrown wrapped in a
        // DataException.
        try {
            DocumentBuilder dombuilder = XmlBuilders.createBuilder(false);

            Document doc = dombuilder.parse(src);
            Element root = doc.getDocumentElement();

            // Normalising merges adjacent text nodes, so each run of whitespace between elements
            // arrives as one #text child, which the child dispatch skips.
            root.normalize();

            if (!root.getTagName().equals("EVALUATION")) {
                throw new IllegalStateException(
                        "root element must be EVALUATION-element");
            }

            parseEvaluation(root);
            // Runs only after parseEvaluation has finished, so the stored total reflects every
            // PAGE value, PAGE_COUNT and the calibration minimum.
            page.setTotalPages(pageCount);
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Beim DOM-Parsen eines XML-Dokuments", t);
            throw new DataException(t);
        }
    }

    private void parseEvaluation(Element element) {
        // zuerst die Markenlisten lesen
        NodeList nodes = element.getElementsByTagName("SUPPMARKS");
        for (int i = 0; i < nodes.getLength(); i++) {
            parseSupplMarks(nodes.item(i));
        }

        nodes = element.getElementsByTagName("QUESTIONNAIRE");
        for (int i = 0; i < nodes.getLength(); i++) {
            // The first questionnaire is fully parsed before a second one triggers the exception,
            // but read then discards the result by throwing DataException.
            if (i > 0) {
                throw new IllegalStateException("More than one questionnaire");
            }
            parseQuestionnaire(nodes.item(i));
        }

        // Calibration elements are read only for calibration pages; parseCalibration repeats this
        // check and would throw otherwise.
        if (page.isCalibrationPage()) {
            nodes = element.getElementsByTagName("CALIBRATION");
            for (int i = 0; i < nodes.getLength(); i++) {
                parseCalibration(nodes.item(i));
            }
        }
    }

    private void parseSupplMarks(Node node) {
        if (!node.getNodeName().equals("SUPPMARKS")) {
            throw new IllegalArgumentException(
                    "given node is not a supp marks node");
        }

        NodeList marks = ((Element) node).getElementsByTagName("SUPPMARK");
        for (int i = 0; i < marks.getLength(); i++) {
            // X1, X2, Y and W are all required; a missing attribute causes a NullPointerException
            // that read wraps.
            NamedNodeMap attribs = marks.item(i).getAttributes();
            double x1 = Double.parseDouble(attribs.getNamedItem("X1")
                    .getTextContent());
            double x2 = Double.parseDouble(attribs.getNamedItem("X2")
                    .getTextContent());
            double y = Double.parseDouble(attribs.getNamedItem("Y")
                    .getTextContent());
            double w = Double.parseDouble(attribs.getNamedItem("W")
                    .getTextContent());
            page.getSupplementalMarks().add(
                    new SupplementalMark(x1, x2, y, w));
        }
    }

    private RecoQuestionData addQuestion(String id, QuestionType type,
            RecoQuestionBlockData block) {
        // A null block means a top-level question, which is attached directly to the page.
        if (block != null) {
            return block.addQuestion(id, type);
        } else {
            return page.addQuestion(id, type);
        }
    }

    private void parseMcQuestion(Node node, RecoQuestionBlockData block) {
        if (!node.getNodeName().equals("MCQUESTION")) {
            throw new IllegalArgumentException(
                    "given node is not a mc question node");
        }
        NamedNodeMap attributes = node.getAttributes();
        if (!checkPageAttribute(attributes)) {
            // Diese Frage ist auf einer anderen Seite
            return;
        }

        // TYPE must spell a QuestionType constant name exactly, otherwise valueOf throws
        // IllegalArgumentException.
        RecoQuestionData question = addQuestion(attributes.getNamedItem("ID")
                .getTextContent(), QuestionType.valueOf(attributes.getNamedItem(
                "TYPE").getNodeValue()), block);

        // Antworten einlesen
        NodeList answers = ((Element) node).getElementsByTagName("ANSWER");
        for (int i = 0; i < answers.getLength(); i++) {
            parseAnswer(question, answers.item(i));
        }
    }

    private void parseFreeQuestion(Node node, RecoQuestionBlockData block) {
        if (!node.getNodeName().equals("FREEQUESTION")) {
            throw new IllegalArgumentException(
                    "given node is not a freetext question node");
        }

        NamedNodeMap attributes = node.getAttributes();
        if (!checkPageAttribute(attributes)) {
            // Diese Frage ist auf einer anderen Seite
            return;
        }

        String id = attributes.getNamedItem("ID").getTextContent();
        Node source = attributes.getNamedItem("BARCODETYPE");
        RecoQuestionData question;
        // The presence of BARCODETYPE alone decides the question type; its value is resolved
        // through BarcodeType.findByName.
        if (source == null) {
            question = addQuestion(id, QuestionType.FREETEXT_QUESTION, block);
        } else {
            question = addQuestion(id, QuestionType.BARCODE_QUESTION, block);
            BarcodeType barcodeType = BarcodeType.findByName(source
                    .getTextContent());
            question.setBarcodeType(barcodeType);
        }
        // Antworten einlesen
        NodeList answers = ((Element) node).getElementsByTagName("ANSWER");
        for (int i = 0; i < answers.getLength(); i++) {
            parseAnswer(question, answers.item(i));
        }
    }

    private void parseAnswer(RecoQuestionData question, Node node) {
        if (!node.getNodeName().equals("ANSWER")) {
            throw new IllegalArgumentException(
                    "given node is not an answer node");
        }
        NamedNodeMap attributes = node.getAttributes();
        // The answer ID is parsed once and passed to every checkbox and text field under this
        // answer.
        int antId = Integer.parseInt(attributes.getNamedItem("ID")
                .getTextContent());

        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node item = list.item(i);

            // Unlike the questionnaire children, other child node names here are silently ignored.
            if (item.getNodeName().equals("CHECKBOX")) {
                parseCheckbox(question, antId, item);
            } else if (item.getNodeName().equals("TEXTFIELD")) {
                parseTextField(question, antId, item);
            }
        }
    }

    private void parseCheckbox(RecoQuestionData question, int antId, Node node) {
        if (!node.getNodeName().equals("CHECKBOX")) {
            throw new IllegalArgumentException(
                    "given node is not a checkbox node");
        }
        NamedNodeMap attribs = node.getAttributes();
        NodeList rect = ((Element) node).getElementsByTagName("POSITION");
        // Checkboxes of a number-recognition question count as number boxes unless the answer ID
        // is -99.
        boolean isNumberQuestion = (antId != -99 && question
                .isNumRecoQuestion());

        // The boolean passed to fromPositionNode is true only for non-number checkboxes while the
        // inherited flag is false; OTYPE is required and sets the type on the added answer.
        question.addCheckboxAnswer(antId,
                fromPositionNode(rect.item(0), !isNumberQuestion && !flag))
                .setOType(OType.fromString(attribs.getNamedItem("OTYPE")
                        .getTextContent()));
    }

    private void parseTextField(RecoQuestionData question, int antId, Node node) {
        if (!node.getNodeName().equals("TEXTFIELD")) {
            throw new IllegalArgumentException(
                    "given node is not a text field node");
        }

        NodeList rect = ((Element) node).getElementsByTagName("POSITION");
        // Only the first POSITION element is used; a text field without one passes null to
        // fromPositionNode.
        question.addTextFieldAnswer(antId, fromPositionNode(rect.item(0),
                false), null);
    }

    private void parseCalibration(Node node) {
        if (!node.getNodeName().equals("CALIBRATION")) {
            throw new IllegalArgumentException(
                    "given node is not a calibration node");
        }

        if (!page.isCalibrationPage()) {
            throw new IllegalArgumentException(
                    "found calibration node in non-calibration paper xml");
        }

        // Anzahl Seiten für Kalibrierungsbogen mindestens 1
        pageCount = Math.max(1, pageCount);

        // Default-Werte für Permutation
        page.getCalibrationPage().setPermutation("");
        page.getCalibrationPage().setPermutationPageNumber(-1);

        // zuerst Permutationen auslesen
        NodeList pagemap = ((Element) node).getElementsByTagName("PAGEMAP");
        // The permutation map is read only when exactly one PAGEMAP exists; none or several leave
        // the defaults.
        if (pagemap.getLength() == 1) {
            NodeList map = ((Element) pagemap.item(0))
                    .getElementsByTagName("PAGEENTRY");
            for (int i = 0; i < map.getLength(); i++) {
                parsePageEntry(map.item(i));
            }
        }

        NodeList boxes = ((Element) node).getElementsByTagName("BOX");
        for (int i = 0; i < boxes.getLength(); i++) {
            parseBox(boxes.item(i));
        }
    }

    private void parsePageEntry(Node item) {
        if (!item.getNodeName().equals("PAGEENTRY")) {
            throw new IllegalAccessError(
                    "given node is not a page-map entry node");
        }

        NamedNodeMap attribs = item.getAttributes();
        Integer pagenum = Integer.parseInt(attribs
                .getNamedItem("CALIBRATION_PAGENUM").getTextContent());
        // Only the entry whose CALIBRATION_PAGENUM equals version is applied; a later matching
        // entry overwrites an earlier one.
        if (pagenum.equals(version)) {
            RecoCalibrationData cal = page.getCalibrationPage();
            cal.setPermutation(attribs.getNamedItem("PERMUTATION")
                    .getTextContent());
            cal.setPermutationPageNumber(Integer.parseInt(attribs.getNamedItem(
                    "PERMUTATION_PAGENUM").getTextContent()));
        }
    }

    private void parseBox(Node node) {
        if (!node.getNodeName().equals("BOX")) {
            throw new IllegalAccessError("given node is not a box node");
        }

        RecoCalibrationData cal = page.getCalibrationPage();

        NamedNodeMap attribs = node.getAttributes();
        Box box = new Box();
        // Position
        NodeList positions = ((Element) node).getElementsByTagName("POSITION");
        // Calibration box positions are always converted with the flag argument set to true.
        box.setPosition(fromPositionNode(positions.item(0), true));
        // Type
        box.setOType(OType.fromString(attribs.getNamedItem("TYPE")
                .getTextContent()));

        // Cross
        NodeList cross = ((Element) node).getElementsByTagName("CROSS");
        // CROSS is optional; when several exist only the first sets alpha, line width and cross
        // state on the box.
        if (cross.getLength() > 0) {
            parseCross(cross.item(0), box);
        }

        cal.addCalibrationBox(box);
    }

    private void parseCross(Node node, Box box) {
        NamedNodeMap attribs = node.getAttributes();
        box.setAlpha(Double.parseDouble(attribs.getNamedItem("ALPHA")
                .getTextContent()));
        box.setLineWidth(Double.parseDouble(attribs.getNamedItem("LINEWIDTH")
                .getTextContent()));
        // CROSSSTATE must match a RecoState constant name exactly, otherwise valueOf throws.
        box.setCrossState(RecoState.valueOf(attribs.getNamedItem("CROSSSTATE")
                .getTextContent()));
    }

    @Override
    public void readWithFlag(InputSource src, boolean skipId)
            throws DataException {
        // Reads only marks and positions into inherited fields; questions and calibration data are
        // left untouched by this path.
        try {
            DocumentBuilder dombuilder = XmlBuilders.createBuilder(false);

            Document doc = dombuilder.parse(src);
            Element root = doc.getDocumentElement();

            root.normalize();

            if (!root.getTagName().equals("EVALUATION")) {
                throw new IllegalStateException(
                        "root element must be EVALUATION-element");
            }

            // Markenlisten lesen
            NodeList nodes = root.getElementsByTagName("MARKS");
            for (int i = 0; i < nodes.getLength(); i++) {
                parseMarks(nodes.item(i));
            }

            // Barcode-position lesen
            nodes = root.getElementsByTagName("BC128");
            // BC128 is optional and only the first occurrence is used.
            if (nodes.getLength() != 0) {
                parseBc128(nodes.item(0));
            }

            // The ID element is required unless skipId is set; without it item(0) is null and the
            // resulting exception is wrapped in a DataException.
            if (!skipId) {
                // ID-position lesen
                nodes = root.getElementsByTagName("ID");
                parseId(nodes.item(0));
            }
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Beim DOM-Parsen eines XML-Dokuments", t);
            throw new DataException(t);
        }
    }

    private void parseMarks(Node marks) {
        if (!marks.getNodeName().equals("MARKS")) {
            throw new IllegalArgumentException("given node is not a marks node");
        }
        NodeList mark = ((Element) marks).getElementsByTagName("MARK");
        for (int i = 0; i < mark.getLength(); i++) {
            parseMark(mark.item(i));
        }
    }

    private void parseMark(Node mark) {
        if (!mark.getNodeName().equals("MARK")) {
            throw new IllegalArgumentException("given node is not a mark node");
        }

        NamedNodeMap attribs = mark.getAttributes();
        Node pos = attribs.getNamedItem("POS");
        String position = pos.getTextContent();

        NodeList rect = ((Element) mark).getElementsByTagName("POSITION");
        // diff is the inset, converted to points, by which each corner point is moved from the
        // mark's outer bounds toward its inside.
        float diff = UnitConverter.toPoints(7.0f);
        DoubleRectangle bounds = fromPositionNode(rect.item(0), false);
        // Each corner field is filled only while still null, so the first mark for a position wins
        // and later duplicates are ignored; any POS value other than the four names aborts
        // parsing.
        if (position.equals("BottomLeft")) {
            if (topLeft == null) {
                topLeft = new DoublePoint(bounds.x + diff, bounds.y + diff);
            }
        } else if (position.equals("BottomRight")) {
            if (topRight == null) {
                // The right edge is bounds.x plus bounds.w, so the point is taken diff to the left
                // of it and diff along y from bounds.y.
                topRight = new DoublePoint(bounds.x + bounds.w - diff, bounds.y
                        + diff);
            }
        } else if (position.equals("TopLeft")) {
            if (bottomLeft == null) {
                bottomLeft = new DoublePoint(bounds.x + diff, bounds.y
                        + bounds.h - diff);
            }
        } else if (position.equals("TopRight")) {
            if (bottomRight == null) {
                bottomRight = new DoublePoint(bounds.x + bounds.w - diff,
                        bounds.y + bounds.h - diff);
            }
        } else {
            throw new IllegalStateException("unknown mark position");
        }
    }

    private void parseBc128(Node node) {
        if (!node.getNodeName().equals("BC128")) {
            throw new IllegalArgumentException(
                    "given node is not a bc128 node");
        }
        NodeList positions = ((Element) node).getElementsByTagName("POSITION");
        // Stores the first POSITION of the BC128 element in the inherited bounds field.
        this.bounds = fromPositionNode(positions.item(0), false);
    }

    private void parseId(Node node) {
        if (!node.getNodeName().equals("ID")) {
            throw new IllegalArgumentException("given node is not an id node");
        }
        NodeList positions = ((Element) node).getElementsByTagName("POSITION");
        // Stores the first POSITION of the ID element in the inherited frame field.
        frame = fromPositionNode(positions.item(0), false);
    }
}
