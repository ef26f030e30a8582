/*
 * Turns an EVALUATION XML document into the inherited page model, keeping only the questions whose
 * PAGE attribute equals the inherited version field. read walks the tree in a fixed order:
 * supplemental marks, the single QUESTIONNAIRE, then calibration data. The questionnaire is walked
 * recursively through nested question blocks, and every question is added either to its enclosing
 * block or to the page. While it walks, isCurrentPage keeps the highest page number seen in
 * pageCount, and read stores that value as the page's total. readWithFlag is a separate pass that
 * fills the corner marks, the BC128 bounds and the ID frame, and every failure in either pass is
 * logged and rethrown as DataException.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.BarcodeType;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.RecoCalibrationData;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import one.util.streamex.StreamEx;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Keeps one piece of state, pageCount, which is built up across a whole read call and then passed
 * to the page. Every other result goes into inherited fields such as page, topLeft, bounds and
 * frame.
 */
public final class PaperXmlParser2 extends RecognizedPaperXml
{
    private static final Logger logger = Logger.getLogger(PaperXmlParser2.class.getName());

    /**
     * Highest page number seen so far; a PAGE_COUNT attribute on the questionnaire overwrites it,
     * and a calibration page raises it to at least 1.
     */
    private int pageCount;

    /**
     * Dispatches each direct child of a questionnaire or question block to its parser by element
     * name. Whitespace text nodes are skipped, and any other node name aborts the parse;
     * questionBlock is null at questionnaire level.
     */
    private void parseQuestionChildren(Node node, RecoQuestionBlockData questionBlock)
    {
        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); ++i)
        {
            Node item = children.item(i);

            if (item.getNodeName().equals("MCQUESTION"))
            {
                parseMcQuestion(item, questionBlock);
            }
            else if (item.getNodeName().equals("NUMQ"))
            {
                // Only in exam mode are NUMQ elements of the RECO layout rewritten into a wildcard
                // question; in every other case they fall through to parseNumberQuestion.
                if (Initializer.isExamMode())
                {
                    NamedNodeMap attributes = item.getAttributes();

                    // maxLength is the character length of the MAX text, not its numeric value.
                    // For example, MAX="12345" gives 5.
                    int maxLength = attributes.getNamedItem("MAX").getNodeValue().length();
                    int min = Integer.parseInt(attributes.getNamedItem("MIN").getNodeValue());
                    String type = attributes.getNamedItem("TYPE").getNodeValue();

                    // reco number questions are handled as wildcard questions here
                    if (type.equals(NumberQuestionLayout.RECO.getKey()))
                    {
                        // The synthetic WILDCARDQUESTION element is created in the NUMQ's own
                        // document so that ANSWER nodes from that document can be appended to it
                        // without importing them.
                        Node wildcard = new ElementImpl(
                            (CoreDocumentImpl) item.getOwnerDocument(),
                            "WILDCARDQUESTION");

                        ((Element) wildcard).setAttribute(
                            "ID",
                            attributes.getNamedItem("ID").getNodeValue());

                        ((Element) wildcard).setAttribute(
                            "PAGE",
                            attributes.getNamedItem("PAGE").getNodeValue());

                        ((Element) wildcard).setAttribute(
                            "FORMAT",
                            "\u00a7".repeat(maxLength - min) + "#".repeat(min));

                        NodeList answers = ((Element) item).getElementsByTagName("ANSWER");

                        // The list from getElementsByTagName is live, so each appendChild moves
                        // the current first ANSWER out of the NUMQ and the next one becomes
                        // item(0). Repeating this maxLength times moves one answer per character
                        // position.
                        for (int j = 0; j < maxLength; ++j)
                        {
                            wildcard.appendChild(answers.item(0));
                        }

                        parseWildcardQuestion(wildcard, questionBlock);

                        // Skips parseNumberQuestion for this child, because the RECO number
                        // question has already been recorded as a wildcard question.
                        continue;
                    }
                }

                parseNumberQuestion(item, questionBlock);
            }
            else if (item.getNodeName().equals("WILDCARDQUESTION"))
            {
                parseWildcardQuestion(item, questionBlock);
            }
            else if (item.getNodeName().equals("FREEQUESTION"))
            {
                parseFreeQuestion(item, questionBlock);
            }
            else if (item.getNodeName().equals("QUESTION_BLOCK"))
            {
                parseQuestionBlock(item, questionBlock);
            }
            else if (item.getNodeName().equals("RANKINGQUESTION"))
            {
                parseRankingQuestion(item, questionBlock);
            }
            else if (!item.getNodeName().equals("#text"))
            {
                throw new IllegalArgumentException("questionnaire node contains invalid child node");
            }
        }
    }

    /**
     * Parses the children first and reads PAGE_COUNT afterwards. An explicit PAGE_COUNT therefore
     * replaces the maximum that isCurrentPage built up from the questions' PAGE attributes.
     */
    private void parseQuestionnaire(Node node)
    {
        if (!node.getNodeName().equals("QUESTIONNAIRE"))
        {
            throw new IllegalArgumentException("given node is not a questionnaire node");
        }

        parseQuestionChildren(node, null);

        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null && attributes.getLength() > 0)
        {
            Node pageCount = attributes.getNamedItem("PAGE_COUNT");

            if (pageCount != null)
            {
                // Plain assignment rather than Math.max: the attribute wins even when it is
                // smaller than a PAGE value that was seen.
                this.pageCount = Integer.parseInt(pageCount.getTextContent());
            }
        }
    }

    /**
     * Ranking questions take the optional MIN and MAX ranking answer counts from attributes and
     * collect every ANSWER descendant, but only when the question lies on the current page.
     */
    private void parseRankingQuestion(Node node, RecoQuestionBlockData questionBlock)
    {
        if (!node.getNodeName().equals("RANKINGQUESTION"))
        {
            throw new IllegalArgumentException("given node is not a ranking question node");
        }

        NamedNodeMap attributes = node.getAttributes();

        if (isCurrentPage(attributes))
        {
            String id = attributes.getNamedItem("ID").getTextContent();
            RecoQuestionData question = resolveQuestion(id, QuestionType.RANKING_QUESTION, questionBlock);

            Node maxRankingAnswerCount = attributes.getNamedItem("MAXRANKINGANSWERCOUNT");
            if (maxRankingAnswerCount != null)
            {
                question.setMaxRankingAnswerCount(Integer.parseInt(maxRankingAnswerCount.getTextContent()));
            }

            Node minRankingAnswerCount = attributes.getNamedItem("MINRANKINGANSWERCOUNT");
            if (minRankingAnswerCount != null)
            {
                question.setMinRankingAnswerCount(Integer.parseInt(minRankingAnswerCount.getTextContent()));
            }

            NodeList answers = ((Element) node).getElementsByTagName("ANSWER");

            for (int i = 0; i < answers.getLength(); ++i)
            {
                parseAnswer(question, answers.item(i));
            }
        }
    }

    /**
     * Nests the new block in the enclosing block, or attaches it to the page when the caller is at
     * questionnaire level.
     */
    private RecoQuestionBlockData resolveQuestionBlock(String id, RecoQuestionBlockData questionBlock)
    {
        if (questionBlock != null)
        {
            return questionBlock.addQuestionBlock(id);
        }
        else
        {
            return page.addQuestionBlock(id);
        }
    }

    /**
     * The parameter is replaced by the newly created block so that the recursive child parse adds
     * questions into it rather than into the parent.
     */
    private void parseQuestionBlock(Node node, RecoQuestionBlockData questionBlock)
    {
        if (!node.getNodeName().equals("QUESTION_BLOCK"))
        {
            throw new IllegalAccessError("given node is not a question block node");
        }

        // create new question block
        String id = node.getAttributes().getNamedItem("ID").getTextContent();

        questionBlock = resolveQuestionBlock(id, questionBlock);

        // parse questions
        parseQuestionChildren(node, questionBlock);
	
        // remove question block if it's empty
        if (questionBlock.getQuestionIds(true).isEmpty())
	{
            questionBlock.removeFromParent();
        }
    }

    /**
     * Chooses the question type from the TYPE attribute, then reads FORMAT, MIN/MAX, CATEGORIZED_Q
     * and all ANSWER descendants for a NUMQ on the current page.
     */
    private void parseNumberQuestion(Node node, RecoQuestionBlockData questionBlock)
    {
        if (!node.getNodeName().equals("NUMQ"))
        {
            throw new IllegalArgumentException("given node is not a number question node");
        }

        NamedNodeMap attributes = node.getAttributes();

        if (isCurrentPage(attributes))
        {
            String id = attributes.getNamedItem("ID").getTextContent();

            RecoQuestionData question;

            String type = attributes.getNamedItem("TYPE").getTextContent();

            // The MATRIX layout becomes MATRIKEL in exam mode and NUM_MATRIX_QUESTION otherwise.
            // The "unary" layout is logged and then handled like any other layout as
            // NUM_RECO_QUESTION.
            if (type.equals(NumberQuestionLayout.MATRIX.getKey()))
            {
                if (Initializer.isExamMode())
                {
                    question = resolveQuestion(id, QuestionType.MATRIKEL, questionBlock);
                }
                else
                {
                    question = resolveQuestion(id, QuestionType.NUM_MATRIX_QUESTION, questionBlock);
                }
            }
            else if (type.equals("unary"))
            {
                logger.log(Level.INFO, OqfImportMessage.UNARY_NUMBER_IGNORED.format());
                question = resolveQuestion(id, QuestionType.NUM_RECO_QUESTION, questionBlock);
            }
            else
            {
                question = resolveQuestion(id, QuestionType.NUM_RECO_QUESTION, questionBlock);
            }

            Node format = attributes.getNamedItem("FORMAT");

            boolean isDateQuestion = false;
            if (format != null)
            {
                question.setNumberQuestionFormat(format.getTextContent());
                // Whether FORMAT is a date format decides how MIN and MAX are read: as date
                // strings, or as integers.
                isDateQuestion = DateUtils2.isValidDateFormat(format.getTextContent());
            }

            if (isDateQuestion)
            {
                Node min = attributes.getNamedItem("MIN");
                if (min != null)
                {
                    question.setMinDate(min.getTextContent());
                }

                Node max = attributes.getNamedItem("MAX");
                if (max != null)
                {
                    question.setMaxDate(max.getTextContent());
                }
            }

            else
            {
                Integer min = null;
                Integer max = null;

                // Both parses share one try block, so a bad MIN also stops MAX from being read.
                // The error is only logged, and the question keeps no bounds.
                try
                {
                    Node minNode = attributes.getNamedItem("MIN");
                    if (minNode != null)
                    {
                        min = Integer.parseInt(minNode.getTextContent());
                    }

                    Node maxNode = attributes.getNamedItem("MAX");
                    if (maxNode != null)
                    {
                        max = Integer.parseInt(maxNode.getTextContent());
                    }
                }
                catch (NumberFormatException e)
                {
                    logger.log(Level.SEVERE, "While parsing min/max", e);
                }

                // Bounds are set only as a pair. With just one of MIN or MAX present, or one of
                // them unparseable, no bounds are set at all.
                if ((min != null) && (max != null))
                {
                    question.setNumQBounds(min, max);
                }
            }

            Node categorizedQuestion = attributes.getNamedItem("CATEGORIZED_Q");
            if (categorizedQuestion != null)
            {
                question.setCategorizedQuestionAnswer(categorizedQuestion.getNodeValue());
            }

            NodeList answers = ((Element) node).getElementsByTagName("ANSWER");

            for (int i = 0; i < answers.getLength(); ++i)
            {
                parseAnswer(question, answers.item(i));
            }
        }
    }

    /**
     * FORMAT is required here, since getNamedItem would yield null when it is absent. SEMANTIC
     * only sets the IBAN flag when its value is exactly "IBAN_DE".
     */
    private void parseWildcardQuestion(Node node, RecoQuestionBlockData questionBlock)
    {
        if (!node.getNodeName().equals("WILDCARDQUESTION"))
        {
            throw new IllegalArgumentException("given node is not a wildcard question node");
        }

        NamedNodeMap attributes = node.getAttributes();

        if (isCurrentPage(attributes))
        {
            String id = attributes.getNamedItem("ID").getTextContent();
            RecoQuestionData question = resolveQuestion(id, QuestionType.WILDCARD_QUESTION, questionBlock);

            question.setNumberQuestionFormat(attributes.getNamedItem("FORMAT").getTextContent());

            Node semantic = attributes.getNamedItem("SEMANTIC");

            if (semantic != null)
            {
                question.setIbanDe("IBAN_DE".equals(semantic.getTextContent()));
            }

            NodeList answers = ((Element) node).getElementsByTagName("ANSWER");

            for (int i = 0; i < answers.getLength(); ++i)
            {
                parseAnswer(question, answers.item(i));
            }
        }
    }

    /**
     * Decides whether a question belongs to the page being built. As a side effect it records the
     * largest PAGE value, including values from other pages, so that read can set the total page
     * count.
     */
    private boolean isCurrentPage(NamedNodeMap attributes)
    {
        if (attributes.getNamedItem("PAGE") == null)
        {
            // Elements without a PAGE attribute are treated as belonging to no page and are
            // skipped by every question parser.
            return false;
        }

        int pageNumber = Integer.parseInt(attributes.getNamedItem("PAGE").getTextContent());

        this.pageCount = Math.max(pageNumber, this.pageCount);

        // For example, with version 2, questions marked PAGE="1" or PAGE="3" are skipped, yet
        // pageCount still rises to 3.
        return pageNumber == version;
    }

    @Override
    public void read(InputSource source) throws DataException
    {
        try
        {
            DocumentBuilder builder = XmlBuilders.createBuilder(false);

            Document document = builder.parse(source);

            Element root = document.getDocumentElement();

            // Merges adjacent text nodes before the walk, so a run of text between elements
            // reaches the parsers as a single node.
            root.normalize();

            if (!root.getTagName().equals("EVALUATION"))
            {
                throw new IllegalStateException("root element must be EVALUATION-element");
            }

            // pageCount must be final before setTotalPages, so the evaluation walk has to run
            // first.
            parseEvaluation(root);

            page.setTotalPages(this.pageCount);
        }
        catch (Throwable throwable)
        {
            logger.log(Level.SEVERE, "Beim DOM-Parsen eines XML-Dokuments", throwable);
            throw new DataException(throwable);
        }
    }

    /**
     * getElementsByTagName searches all descendants, not only direct children, so SUPPMARKS,
     * QUESTIONNAIRE and CALIBRATION are found at any depth.
     */
    private void parseEvaluation(Element node)
    {
        NodeList supplementalMarks = node.getElementsByTagName("SUPPMARKS");

        for (int i = 0; i < supplementalMarks.getLength(); ++i)
        {
            parseSupplementalMarks(supplementalMarks.item(i));
        }

        NodeList questionnaires = node.getElementsByTagName("QUESTIONNAIRE");

        for (int i = 0; i < questionnaires.getLength(); ++i)
        {
            // The check runs on the second iteration, so the first questionnaire has already been
            // parsed into the page before the exception is thrown.
            if (i > 0)
            {
                throw new IllegalStateException("More than one questionnaire");
            }
            parseQuestionnaire(questionnaires.item(i));
        }

        // Calibration elements are ignored entirely unless the page is a calibration page.
        // parseCalibration repeats this check for direct callers.
        if (this.page.isCalibrationPage())
        {
            NodeList calibrations = node.getElementsByTagName("CALIBRATION");

            for (int i = 0; i < calibrations.getLength(); ++i)
            {
                parseCalibration(calibrations.item(i));
            }
        }
    }

    /**
     * Each SUPPMARK needs all four numeric attributes X1, X2, Y and W; a missing one fails the
     * whole read.
     */
    private void parseSupplementalMarks(Node node)
    {
        if (!node.getNodeName().equals("SUPPMARKS"))
        {
            throw new IllegalArgumentException("given node is not a supp marks node");
        }

        NodeList suppMarks = ((Element) node).getElementsByTagName("SUPPMARK");

        for (int i = 0; i < suppMarks.getLength(); ++i)
        {
            Node item = suppMarks.item(i);

            NamedNodeMap attributes = item.getAttributes();

            double x1 = Double.parseDouble(attributes.getNamedItem("X1").getTextContent());
            double x2 = Double.parseDouble(attributes.getNamedItem("X2").getTextContent());
            double y = Double.parseDouble(attributes.getNamedItem("Y").getTextContent());
            double w = Double.parseDouble(attributes.getNamedItem("W").getTextContent());

            this.page.getSupplementalMarks().add(new SupplementalMark(x1, x2, y, w));
        }
    }

    /**
     * Counterpart to resolveQuestionBlock: the question is registered in the enclosing block, or
     * directly on the page when questionBlock is null.
     */
    private RecoQuestionData resolveQuestion(String id, QuestionType type, RecoQuestionBlockData questionBlock)
    {
        if (questionBlock != null)
        {
            return questionBlock.addQuestion(id, type);
        }
        else
        {
            return page.addQuestion(id, type);
        }
    }

    private void parseMcQuestion(Node node, RecoQuestionBlockData questionBlock)
    {
        if (!node.getNodeName().equals("MCQUESTION"))
        {
            throw new IllegalArgumentException("given node is not a mc question node");
        }

        NamedNodeMap attributes = node.getAttributes();

        if (isCurrentPage(attributes))
        {
            String id = attributes.getNamedItem("ID").getTextContent();

            // The TYPE attribute must match a QuestionType constant name exactly, or valueOf
            // throws and the read fails.
            RecoQuestionData question = resolveQuestion(
                id,
                QuestionType.valueOf(attributes.getNamedItem("TYPE").getNodeValue()),
                questionBlock);

            Node multiSelectMode = attributes.getNamedItem("MC_MULTISELECTMODE");
            if (multiSelectMode != null)
            {
                question.setMcMultiSelectMode(multiSelectMode.getNodeValue());
            }

            Node maxAnswers = attributes.getNamedItem("MC_MAXANSWERS");
            if (maxAnswers != null)
            {
                question.setMcMaxAnswers(Integer.parseInt(maxAnswers.getNodeValue()));
            }

            NodeList answers = ((Element) node).getElementsByTagName("ANSWER");

            for (int i = 0; i < answers.getLength(); ++i)
            {
                parseAnswer(question, answers.item(i));
            }
        }
    }

    /**
     * Without BARCODETYPE the element is a free-text question with optional GEO, NUMPOINTS, MAX,
     * FORMAT and points settings. With BARCODETYPE it becomes a barcode question and those other
     * attributes are ignored.
     */
    private void parseFreeQuestion(Node node, RecoQuestionBlockData questionBlock)
    {
        if (!node.getNodeName().equals("FREEQUESTION"))
        {
            throw new IllegalArgumentException("given node is not a freetext question node");
        }

        NamedNodeMap attributes = node.getAttributes();

        if (isCurrentPage(attributes))
        {
            String id = attributes.getNamedItem("ID").getTextContent();

            RecoQuestionData question;

            Node barcodeType = attributes.getNamedItem("BARCODETYPE");

            if (barcodeType == null)
            {
                question = resolveQuestion(id, QuestionType.FREETEXT_QUESTION, questionBlock);

                Node geoQuestion = attributes.getNamedItem("GEO");
                if (geoQuestion != null)
                {
                    // Only the exact value "t" enables the flag; any other value leaves it at its
                    // default.
                    if ("t".equals(geoQuestion.getTextContent()))
                    {
                        question.setGeoQuestion(true);
                    }
                }

	        Node hasNumericPoints = attributes.getNamedItem("NUMPOINTS");
	        if (hasNumericPoints != null)
	        {
	            if ("t".equals(hasNumericPoints.getTextContent()))
	            {
	                question.setNumericPoints(true);
	            }
	        }
                
                Node max = attributes.getNamedItem("MAX");
                if (max != null)
                {
                    Integer x = Stuff.parseIntOrNull(max.getTextContent());

                    if (x != null)
                    {
                        // MAX is stored as a bound pair with a lower bound of 0. For example,
                        // MAX="20" gives bounds 0 to 20, while an unparseable MAX sets nothing.
                        question.setNumQBounds(0, x);
                    }
                }

                Node format = attributes.getNamedItem("FORMAT");
                if (format != null)
                {
                    question.setNumberQuestionFormat(format.getTextContent());
                }

	        Node pointsInterval = attributes.getNamedItem("POINTS_INTERVAL");
	        if (pointsInterval != null)
	        {
                    question.setPointsInterval(Stuff.parseIntOrNull(pointsInterval.getTextContent()));
	        }

	        Node pointsRestriction = attributes.getNamedItem("POINTS_RESTRICTION");
	        if (pointsRestriction != null)
	        {
                    // Splits the value on semicolons and drops every entry for which
                    // parseIntOrNull yields null, keeping the rest in their original order.
                    List<Integer> points = StreamEx.split(pointsRestriction.getTextContent(), ';')
                             .map(Stuff::parseIntOrNull)
                             .filter(Objects::nonNull)
                             .toList();
                    question.setPointsRestriction(points);
                 }

            }
            else
            {
                question = resolveQuestion(id, QuestionType.BARCODE_QUESTION, questionBlock);
                question.setBarcodeType(BarcodeType.findByName(barcodeType.getTextContent()));
            }

            NodeList answers = ((Element) node).getElementsByTagName("ANSWER");

            for (int i = 0; i < answers.getLength(); ++i)
            {
                parseAnswer(question, answers.item(i));
            }
        }
    }

    /**
     * The answer ID is parsed once and shared by every CHECKBOX and TEXTFIELD child. Unlike
     * parseQuestionChildren, unknown child elements are silently ignored here.
     */
    private void parseAnswer(RecoQuestionData question, Node node)
    {
        if (!node.getNodeName().equals("ANSWER"))
        {
            throw new IllegalArgumentException("given node is not an answer node");
        }

        int id = Integer.parseInt(node.getAttributes().getNamedItem("ID").getTextContent());

        NodeList answerChildren = node.getChildNodes();

        for (int i = 0; i < answerChildren.getLength(); ++i)
        {
            Node child = answerChildren.item(i);

            if (child.getNodeName().equals("CHECKBOX"))
            {
                parseCheckbox(question, id, child);
            }
            else if (child.getNodeName().equals("TEXTFIELD"))
            {
                parseTextField(question, id, child);
            }
        }
    }

    private void parseCheckbox(RecoQuestionData question, int id, Node node)
    {
        if (!node.getNodeName().equals("CHECKBOX"))
        {
            throw new IllegalArgumentException("given node is not a checkbox node");
        }

        NamedNodeMap attributes = node.getAttributes();

        NodeList position = ((Element) node).getElementsByTagName("POSITION");

        // Requests the additional-pixel margin for missing-value answers and for every answer of
        // questions that are neither number-recognition nor wildcard questions.
        boolean checkboxAnswerHasAdditionalPixels = MissingValueCodes.isMissingValue(id)
            || (!question.isNumRecoQuestion() && !question.isWildcardQuestion());

        // The inherited flag overrides the result above: when it is set, no checkbox gets the
        // margin.
        checkboxAnswerHasAdditionalPixels = !this.flag && checkboxAnswerHasAdditionalPixels;

        // Uses the first POSITION descendant as the checkbox rectangle; the OTYPE attribute is
        // required.
        question
            .addCheckboxAnswer(id, fromPositionNode(position.item(0), checkboxAnswerHasAdditionalPixels))
            .setOType(OType.fromString(attributes.getNamedItem("OTYPE").getTextContent()));
    }

    /**
     * Text fields never request the additional-pixel margin in fromPositionNode; ADDITIONAL_PIXELS
     * is passed on separately, after conversion with Stuff.toInteger.
     */
    private void parseTextField(RecoQuestionData question, int id, Node node)
    {
        if (!node.getNodeName().equals("TEXTFIELD"))
        {
            throw new IllegalArgumentException("given node is not a text field node");
        }

        NodeList position = ((Element) node).getElementsByTagName("POSITION");

        Element e = (Element) node;
        Integer additionalPixels = null;
        Object camdata = e.getAttribute("ADDITIONAL_PIXELS");
        if (camdata != null)
        {
            additionalPixels = Stuff.toInteger(camdata);
        }

        question.addTextFieldAnswer(
            id,
            fromPositionNode(position.item(0), false),
            additionalPixels);
    }

    private void parseCalibration(Node node)
    {
        if (!node.getNodeName().equals("CALIBRATION"))
        {
            throw new IllegalArgumentException("given node is not a calibration node");
        }

        if (!this.page.isCalibrationPage())
        {
            throw new IllegalArgumentException("found calibration node in non-calibration paper xml");
        }

        // A calibration page counts as at least one page even when no question carried a PAGE
        // attribute.
        this.pageCount = Math.max(1, this.pageCount);

        RecoCalibrationData calibration = this.page.getCalibrationPage();

        // Resets the permutation before reading the page map. When no PAGEENTRY matches the
        // current version, the empty permutation and page number -1 remain.
        calibration.setPermutation("");
        calibration.setPermutationPageNumber(-1);

        NodeList pageMaps = ((Element) node).getElementsByTagName("PAGEMAP");

        // The page map is read only when exactly one PAGEMAP exists; none, or several, leave the
        // reset values in place.
        if (pageMaps.getLength() == 1)
        {
            NodeList pageEntries = ((Element) pageMaps.item(0)).getElementsByTagName("PAGEENTRY");

            for (int i = 0; i < pageEntries.getLength(); ++i)
            {
                parsePageEntry(pageEntries.item(i));
            }
        }

        NodeList boxes = ((Element) node).getElementsByTagName("BOX");

        for (int i = 0; i < boxes.getLength(); ++i)
        {
            parseCalibrationBox(boxes.item(i));
        }
    }

    /**
     * Only the entry whose CALIBRATION_PAGENUM equals the current version is applied. If several
     * entries match, the last one wins.
     */
    private void parsePageEntry(Node node)
    {
        if (!node.getNodeName().equals("PAGEENTRY"))
        {
            throw new IllegalAccessError("given node is not a page-map entry node");
        }

        NamedNodeMap attributes = node.getAttributes();

        Integer calibrationPageNumber = Integer.parseInt(attributes.getNamedItem("CALIBRATION_PAGENUM").getTextContent());

        if (calibrationPageNumber.equals(this.version))
        {
            RecoCalibrationData calibration = this.page.getCalibrationPage();

            calibration.setPermutation(attributes.getNamedItem("PERMUTATION").getTextContent());
            calibration.setPermutationPageNumber(
                Integer.parseInt(attributes.getNamedItem("PERMUTATION_PAGENUM").getTextContent()));
        }
    }

    /**
     * Calibration boxes always request the additional-pixel margin for their position. The
     * optional CROSS element adds the recorded cross properties.
     */
    private void parseCalibrationBox(Node node)
    {
        if (!node.getNodeName().equals("BOX"))
        {
            throw new IllegalAccessError("given node is not a box node");
        }

        RecoCalibrationData calibration = this.page.getCalibrationPage();

        NamedNodeMap attributes = node.getAttributes();

        RecoCalibrationData.Box box = new RecoCalibrationData.Box();

        NodeList position = ((Element) node).getElementsByTagName("POSITION");

        box.setPosition(fromPositionNode(position.item(0), true));
        box.setOType(OType.fromString(attributes.getNamedItem("TYPE").getTextContent()));

        NodeList crosses = ((Element) node).getElementsByTagName("CROSS");

        if (crosses.getLength() > 0)
        {
            parseCross(crosses.item(0), box);
        }

        calibration.addCalibrationBox(box);
    }

    private void parseCross(Node node, RecoCalibrationData.Box box)
    {
        NamedNodeMap attributes = node.getAttributes();

        box.setAlpha(Double.parseDouble(attributes.getNamedItem("ALPHA").getTextContent()));
        box.setLineWidth(Double.parseDouble(attributes.getNamedItem("LINEWIDTH").getTextContent()));
        // CROSSSTATE must name a RecoState constant exactly, or valueOf throws.
        box.setCrossState(RecoState.valueOf(attributes.getNamedItem("CROSSSTATE").getTextContent()));
    }

    /**
     * A separate entry point from read: it fills only the corner marks, the BC128 bounds and,
     * unless flag is set, the ID frame. No questionnaire or calibration data is parsed here.
     */
    @Override
    public void readWithFlag(InputSource source, boolean flag) throws DataException
    {
        try
        {
            DocumentBuilder builder = XmlBuilders.createBuilder(false);

            Document document = builder.parse(source);

            Element root = document.getDocumentElement();

            root.normalize();

            if (!root.getTagName().equals("EVALUATION"))
            {
                throw new IllegalStateException("root element must be EVALUATION-element");
            }

            NodeList marks = root.getElementsByTagName("MARKS");

            for (int i = 0; i < marks.getLength(); ++i)
            {
                parseMarks(marks.item(i));
            }

            NodeList bc128 = root.getElementsByTagName("BC128");
            if (bc128.getLength() != 0)
            {
                parseBc128(bc128.item(0));
            }

            if (!flag)
            {
                // When flag is false, an ID element must exist, because item(0) of an empty list
                // is passed straight to parseIdField.
                NodeList id = root.getElementsByTagName("ID");

                parseIdField(id.item(0));
            }
        }
        catch (Throwable throwable)
        {
            logger.log(Level.SEVERE, "Beim DOM-Parsen eines XML-Dokuments", throwable);
            throw new DataException(throwable);
        }
    }

        private void parseMarks(Node node) {
        if (!node.getNodeName().equals("MARKS")) {
        throw new IllegalArgumentException("given node is not a marks node");
        }

        NodeList mark = ((Element) node).getElementsByTagName("MARK");

        for (int i = 0; i < mark.getLength(); ++i) {
        parseMark(mark.item(i));
        }
       }

    /**
     * Turns a mark into a point at the top-left corner of its POSITION rectangle and stores it in
     * one of four inherited corner fields chosen by POS.
     */
    private void parseMark(Node node) {
        if (!node.getNodeName().equals("MARK")) {
            throw new IllegalArgumentException("given node is not a mark node");
        }

        NamedNodeMap attributes = node.getAttributes();
        String pos = attributes.getNamedItem("POS").getTextContent();

        NodeList positionNodeList = ((Element) node).getElementsByTagName("POSITION");

        DoubleRectangle positionRect = fromPositionNode(positionNodeList.item(0), false);

        DoublePoint point = new DoublePoint(positionRect.x, positionRect.y);

        // es wird nur der erste Wert je Position genutzt

        if (pos.equals("BottomLeft")) {
            if (topLeft == null)
                topLeft = point;
        } else if (pos.equals("BottomRight")) {
            if (topRight == null)
                topRight = point;
        } else if (pos.equals("TopLeft")) {
            if (bottomLeft == null)
                bottomLeft = point;
        } else if (pos.equals("TopRight")) {
            if (bottomRight == null)
                bottomRight = point;
        } else {
            // Any POS value other than the four corner names aborts the read.
            throw new IllegalStateException("unknown mark position");
        }
    }

    /**
     * Only the first BC128 element is read, and its first POSITION becomes the inherited bounds.
     */
    private void parseBc128(Node node)
    {
        if (!node.getNodeName().equals("BC128"))
        {
            throw new IllegalArgumentException("given node is not a bc128 node");
        }

        NodeList position = ((Element) node).getElementsByTagName("POSITION");

        this.bounds = fromPositionNode(position.item(0), false);
    }

    /**
     * The first POSITION inside the ID element becomes the inherited frame, without the
     * additional-pixel margin.
     */
    private void parseIdField(Node node)
    {
        if (!node.getNodeName().equals("ID"))
        {
            throw new IllegalArgumentException("given node is not an id node");
        }

        NodeList position = ((Element) node).getElementsByTagName("POSITION");

        this.frame = fromPositionNode(position.item(0), false);
    }
}
