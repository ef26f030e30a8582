/*
 * Reads a Paper-XML document whose root must be EVALUATION, in one of two passes. read() fills the
 * inherited page with supplemental marks, the questions of a single questionnaire and, on
 * calibration pages, calibration boxes and the page permutation, then stores the page count it
 * gathered. readWithFlag() reads only the layout geometry: corner marks, the barcode area and,
 * unless correcting, the ID frame. Question parsing filters by the PAGE attribute against the
 * inherited version, with -1 accepting every page. Both entry points wrap every failure in a
 * DataException.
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

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parser for a Paper-XML document.
 * 
 * Such an XML file contains questions, questionnaires and information about marks, as well as other auxiliary
 * elements.
 */
public final class PaperXmlParser extends RecognizedPaperXml
{
	private static final Logger	logger49	= Logger.getLogger(PaperXmlParser.class.getName());

	/**
	 * Running page total: raised by checkPage for every PAGE seen, overwritten by the
	 * questionnaire's PAGE_COUNT attribute, raised to at least 1 by calibration, and handed to
	 * page.setTotalPages only at the end of read().
	 */
	int									pageCount	= 0;

	/**
	 * Any Throwable, including the DataException from the root check, is logged and rethrown
	 * wrapped in a new DataException, so callers see one exception type.
	 */
	@Override
	public void read(InputSource input) throws DataException
	{
		// read XML file

		try
		{
			final Element root = XmlBuilders.createBuilder(false).parse(input).getDocumentElement();
			root.normalize();
			if (!root.getTagName().equals("EVALUATION"))
			{
				throw new DataException("root element must be EVALUATION-element");
			}

			parseElements(root);
			page.setTotalPages(pageCount);

		}
		catch (Throwable e)
		{
			logger49.log(Level.SEVERE, "Beim DOM-Parsen eines XML-Dokuments", e);
			throw new DataException(e);
		}
	}

	/**
	 * getElementsByTagName searches all descendants, not just direct children. Supplemental marks
	 * come first, then the questionnaire, then calibration.
	 */
	protected void parseElements(Element questionnaireRoot) throws DataException
	{
		NodeList elements = questionnaireRoot.getElementsByTagName("SUPPMARKS");
		for (int i = 0; i < elements.getLength(); ++i)
		{
			parseSupplementalMarks(elements.item(i));
		}

		elements = questionnaireRoot.getElementsByTagName("QUESTIONNAIRE");
		for (int i = 0; i < elements.getLength(); ++i)
		{
			// A second QUESTIONNAIRE is rejected only after the first has been fully parsed into
			// the page.
			if (i > 0)
			{
				throw new DataException("More than one questionnaire");
			}
			parseQuestionnaire(elements.item(i));
		}

		// parseCalibration repeats this check and throws, so the guard here keeps non-calibration
		// pages from failing on stray CALIBRATION elements.
		if (page.isCalibrationPage())
		{
			elements = questionnaireRoot.getElementsByTagName("CALIBRATION");
			for (int i = 0; i < elements.getLength(); ++i)
			{
				parseCalibration(elements.item(i));
			}
		}
	}

	protected void parseSupplementalMarks(Node supplementalMarksNode)
	{
		if (!supplementalMarksNode.getNodeName().equals("SUPPMARKS"))
		{
			throw new IllegalArgumentException("given node is not a supp marks node");
		}

		// Each SUPPMARK needs all of X1, X2, Y and W; a missing one gives a null attribute and an
		// exception that read() wraps.
		NodeList children = ((Element) supplementalMarksNode).getElementsByTagName("SUPPMARK");
		for (int childIdx = 0; childIdx < children.getLength(); ++childIdx)
		{
			Node child = children.item(childIdx);
			NamedNodeMap attributes = child.getAttributes();
			double x1 = Double.parseDouble(attributes.getNamedItem("X1").getTextContent());
			double x2 = Double.parseDouble(attributes.getNamedItem("X2").getTextContent());
			double y = Double.parseDouble(attributes.getNamedItem("Y").getTextContent());
			double w = Double.parseDouble(attributes.getNamedItem("W").getTextContent());

			page.getSupplementalMarks().add(new SupplementalMark(x1, x2, y, w));
		}
	}

	protected void parseQuestionnaire(Node questionNode)
	{
		if (!questionNode.getNodeName().equals("QUESTIONNAIRE"))
		{
			throw new IllegalArgumentException("given node is not a questionnaire node");
		}

		// Unlike the other parsers this walks direct children only. Any node except the three
		// question kinds and #text, including an XML comment, throws.
		NodeList children = questionNode.getChildNodes();

		for (int i = 0; i < children.getLength(); ++i)
		{
			Node child = children.item(i);
			if (child.getNodeName().equals("MCQUESTION"))
			{
				parseMcQuestion(child);
			}
			else if (child.getNodeName().equals("NUMQ"))
			{
				parseNumQuestion(child);
			}
			else if (child.getNodeName().equals("FREEQUESTION"))
			{
				parseFreeQuestion(child);
			}
			else if (!child.getNodeName().equals("#text"))
			{
				throw new IllegalArgumentException("questionnaire node contains invalid child node");
			}
		}

		// determine page count
		NamedNodeMap attrs = questionNode.getAttributes();
		if ((attrs != null) && attrs.getLength() > 0)
		{
			Node pageCountNode = attrs.getNamedItem("PAGE_COUNT");
			if (pageCountNode != null)
			{
				pageCount = Integer.parseInt(pageCountNode.getTextContent());
			}
		}
	}

	/**
	 * A null block means the question goes straight onto the page.
	 */
	protected RecoQuestionData addQuestion(String id, QuestionType qt, RecoQuestionBlockData questionBlock)
	{
		if (questionBlock != null)
		{
			return questionBlock.addQuestion(id, qt);
		}
		else
		{
			return page.addQuestion(id, qt);
		}
	}

	protected void parseMcQuestion(Node questionNode)
	{
		parseMcQuestionIn(questionNode, (RecoQuestionBlockData) null);
	}

	/**
	 * Maps raw answer IDs to stored ones. -2 always becomes -99. For multi-selection,
	 * single-selection and K_PRIM questions IDs shift up by one, e.g. 0 becomes 1, and -3 becomes
	 * one past getNumNormalAnswers() as read at this moment, e.g. 5 when it returns 4. Other types
	 * keep the raw ID.
	 */
	protected int adjustAnswerId(RecoQuestionData question, int answerId)
	{
		if (answerId == -2)
		{
			return -99;
		}
		else
		{
			if (question.isMultiSelectionMcQuestion() || question.isSingleSelectionQuestion() || question.getType() == QuestionType.K_PRIM)
			{
				// mc question with explicit answers. adjust ids so that they start at 1
				if (answerId == -3)
				{
					// special id -3 -> one above the last normal answer
					return question.getNumNormalAnswers() + 1;
				}
				else
				{
					return answerId + 1;
				}
			}
			else
			{
				return answerId;
			}
		}
	}

	protected void parseMcQuestionIn(Node questionNode, RecoQuestionBlockData questionBlock)
	{
		if (!questionNode.getNodeName().equals("MCQUESTION"))
		{
			throw new IllegalArgumentException("given node is not a mc question node");
		}

		NamedNodeMap attributes = questionNode.getAttributes();

		// Questions on another page are skipped entirely, though checkPage still counts their
		// page.
		if (!checkPage(attributes))
		{
			return;
		}

		// read question attributes and do preparations
		String id = attributes.getNamedItem("ID").getTextContent();

		// valueOf throws if TYPE is not a QuestionType constant name.
		QuestionType qt = QuestionType.valueOf(attributes.getNamedItem("TYPE").getNodeValue());
		RecoQuestionData question = addQuestion(id, qt, questionBlock);

		// get answers
		NodeList elements = ((Element) questionNode).getElementsByTagName("ANSWER");
		for (int i = 0; i < elements.getLength(); ++i)
		{
			parseAnswer(question, elements.item(i));
		}
	}

	protected void parseNumQuestion(Node questionNode)
	{
		parseNumQuestionIn(questionNode, null);
	}

	protected void parseNumQuestionIn(Node questionNode, RecoQuestionBlockData questionBlock)
	{
		if (!questionNode.getNodeName().equals("NUMQ"))
		{
			throw new IllegalArgumentException("given node is not a number question node");
		}

		NamedNodeMap attributes = questionNode.getAttributes();

		if (!checkPage(attributes))
		{
			return;
		}

		// determine type of number question
		String id = attributes.getNamedItem("ID").getTextContent();

		RecoQuestionData question;
		Node typeNode = attributes.getNamedItem("TYPE");
		// A MATRIX layout becomes a MATRIKEL question in matrikel mode and a NUM_MATRIX_QUESTION
		// otherwise; every other layout key becomes NUM_RECO_QUESTION.
		if (typeNode.getTextContent().equals(NumberQuestionLayout.MATRIX.getKey()))
		{
			if (Initializer.isMatrikelMode())
			{
				question = addQuestion(id, QuestionType.MATRIKEL, questionBlock);
			}
			else
			{
				question = addQuestion(id, QuestionType.NUM_MATRIX_QUESTION, questionBlock);
			}
		}
		else
		{
			// normal num question
			question = addQuestion(id, QuestionType.NUM_RECO_QUESTION, questionBlock);
		}

		Node formatNode = attributes.getNamedItem("FORMAT");
		if (formatNode != null)
		{
			question.setNumberQuestionFormat(formatNode.getTextContent());
		}

		// read bounds
		Integer min = null, max = null;
		// A malformed MIN or MAX is only logged. If MIN fails, MAX is never read; either way one
		// bound stays null and no bounds are set.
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
			logger49.log(Level.SEVERE, "While parsing min/max", e);
		}
		// Bounds apply only when both parse, e.g. MIN=1 with MAX missing sets nothing.
		if ((min != null) && (max != null))
		{
			question.setNumQBounds(min, max);
		}

		// read answers
		NodeList elements = ((Element) questionNode).getElementsByTagName("ANSWER");
		for (int i = 0; i < elements.getLength(); ++i)
		{
			parseAnswer(question, elements.item(i));
		}
	}

	protected void parseFreeQuestion(Node questionNode)
	{
		parseFreeQuestionIn(questionNode, null);
	}

	protected void parseFreeQuestionIn(Node questionNode, RecoQuestionBlockData questionBlock)
	{
		if (!questionNode.getNodeName().equals("FREEQUESTION"))
		{
			throw new IllegalArgumentException("given node is not a freetext question node");
		}

		NamedNodeMap attributes = questionNode.getAttributes();

		if (!checkPage(attributes))
		{
			return;
		}

		// determine type of free question
		String id = attributes.getNamedItem("ID").getTextContent();

		RecoQuestionData question;
		// The mere presence of BARCODETYPE makes this a barcode question; its value only selects
		// the barcode type.
		Node bc128Node = attributes.getNamedItem("BARCODETYPE");
		if (bc128Node == null)
		{
			// normal free question
			question = addQuestion(id, QuestionType.FREETEXT_QUESTION, questionBlock);
		}
		else
		{
			// barcode question
			question = addQuestion(id, QuestionType.BARCODE_QUESTION, questionBlock);

			// set barcode type
			question.setBarcodeType(BarcodeType.findByName(bc128Node.getTextContent()));
		}

		// read answers
		NodeList elements = ((Element) questionNode).getElementsByTagName("ANSWER");
		for (int i = 0; i < elements.getLength(); ++i)
		{
			parseAnswer(question, elements.item(i));
		}
	}

	/**
	 * Returns whether a question belongs to the page being read. Example: PAGE="3" with pageCount
	 * 2 and version 2 raises pageCount to 3 but returns false. A missing PAGE returns false
	 * without touching pageCount.
	 */
	protected boolean checkPage(NamedNodeMap attributes)
	{

		if (attributes.getNamedItem("PAGE") == null)
		{
			return false;
		}
		int attrPage = Integer.parseInt(attributes.getNamedItem("PAGE").getTextContent());
		pageCount = Math.max(attrPage, pageCount);
		return ((version == -1) || (attrPage == version));
	}

	protected void parseAnswer(RecoQuestionData question, Node answerNode)
	{
		if (!answerNode.getNodeName().equals("ANSWER"))
		{
			throw new IllegalArgumentException("given node is not an answer node");
		}

		NamedNodeMap attributes = answerNode.getAttributes();
		// The raw ID is passed on; only checkboxes run it through adjustAnswerId.
		int answerId = Integer.parseInt(attributes.getNamedItem("ID").getTextContent());

		// Children other than CHECKBOX and TEXTFIELD, such as whitespace text, are ignored.
		NodeList children = answerNode.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i)
		{
			Node childNode = children.item(i);
			if (childNode.getNodeName().equals("CHECKBOX"))
			{
				parseCheckbox(question, answerId, childNode);
			}
			else if (childNode.getNodeName().equals("TEXTFIELD"))
			{
				parseTextField(question, answerId, childNode);
			}
		}

	}

	protected void parseCheckbox(RecoQuestionData question, int answerId, Node checkBoxNode)
	{
		if (!checkBoxNode.getNodeName().equals("CHECKBOX"))
		{
			throw new IllegalArgumentException("given node is not a checkbox node");
		}

		// Adjusted before reduceWidth is computed, so the -99 test sees the mapped value of a raw
		// -2.
		answerId = adjustAnswerId(question, answerId);
		NamedNodeMap attributes = checkBoxNode.getAttributes();
		NodeList positionNode = ((Element) checkBoxNode).getElementsByTagName("POSITION");

		// Width reduction applies to the -99 answer and to any question that is not a numeric
		// recognition question.
		boolean reduceWidth = (answerId == -99) || !question.isNumRecoQuestion();
		// The flag given to initialize turns width reduction off, as in QuestionnaireXmlParser.
		question.addCheckboxAnswer(answerId, fromPositionNode(positionNode.item(0), reduceWidth && !flag)).setOType(
				OType.fromString(attributes.getNamedItem("OTYPE").getTextContent()));
	}

	protected void parseTextField(RecoQuestionData question, int answerId, Node textFieldNode)
	{
		if (!textFieldNode.getNodeName().equals("TEXTFIELD"))
		{
			throw new IllegalArgumentException("given node is not a text field node");
		}
		NodeList positionNode = ((Element) textFieldNode).getElementsByTagName("POSITION");
		// Text fields never reduce width, and their answer ID is stored as given in the XML.
		question.addTextFieldAnswer(answerId, fromPositionNode(positionNode.item(0), false), null);

		// no special attributes here
	}

	protected void parseCalibration(Node calibrationNode)
	{
		if (!calibrationNode.getNodeName().equals("CALIBRATION"))
		{
			throw new IllegalArgumentException("given node is not a calibration node");
		}

		if (!page.isCalibrationPage())
		{
			throw new IllegalArgumentException("found calibration node in non-calibration paper xml");
		}
		// A calibration page counts as at least one page even without PAGE attributes.
		pageCount = Math.max(1, pageCount);
		// The permutation is reset before the page map is read, so it stays empty with page number
		// -1 unless an entry matches version.
		page.getCalibrationPage().setPermutation("");
		page.getCalibrationPage().setPermutationPageNumber(-1);
		NodeList pageMapNodes = ((Element) calibrationNode).getElementsByTagName("PAGEMAP");
		// Entries are read only when there is exactly one PAGEMAP; zero or several leave the reset
		// values.
		if (pageMapNodes.getLength() == 1)
		{
			NodeList pageEntries = ((Element) pageMapNodes.item(0)).getElementsByTagName("PAGEENTRY");

			for (int i = 0; i < pageEntries.getLength(); ++i)
			{
				parsePageEntry(pageEntries.item(i));
			}
		}

		NodeList boxNodes = ((Element) calibrationNode).getElementsByTagName("BOX");
		for (int i = 0; i < boxNodes.getLength(); ++i)
		{
			parseCalibrationBox(boxNodes.item(i));
		}
	}

	protected void parsePageEntry(Node pageEntryNode)
	{
		if (!pageEntryNode.getNodeName().equals("PAGEENTRY"))
		{
			throw new IllegalAccessError("given node is not a page-map entry node");
		}

		NamedNodeMap attributes = pageEntryNode.getAttributes();
		// Only the entry whose CALIBRATION_PAGENUM equals version sets the permutation; if several
		// match, the last one wins.
		Integer calPageNum = Integer.valueOf(Integer.parseInt(attributes.getNamedItem("CALIBRATION_PAGENUM").getTextContent()));
		if (calPageNum.equals(version))
		{
			RecoCalibrationData cal = page.getCalibrationPage();
			cal.setPermutation(attributes.getNamedItem("PERMUTATION").getTextContent());
			cal.setPermutationPageNumber(Integer.parseInt(attributes.getNamedItem("PERMUTATION_PAGENUM").getTextContent()));
		}
	}

	protected void parseCalibrationBox(Node boxNode)
	{
		if (!boxNode.getNodeName().equals("BOX"))
		{
			throw new IllegalAccessError("given node is not a box node");
		}

		RecoCalibrationData cal = page.getCalibrationPage();

		// read attributes
		NamedNodeMap attributes = boxNode.getAttributes();
		Box box = new Box();
		NodeList list = ((Element) boxNode).getElementsByTagName("POSITION");
		// Calibration boxes always use width reduction, unlike checkboxes, which depend on the
		// answer and the flag.
		box.setPosition(fromPositionNode(list.item(0), true));
		box.setOType(OType.fromString(attributes.getNamedItem("TYPE").getTextContent()));

		NodeList crossNodes = ((Element) boxNode).getElementsByTagName("CROSS");
		// Only the first CROSS is read; a box without one keeps the Box defaults for alpha, line
		// width and cross state.
		if (crossNodes.getLength() > 0)
		{
			parseCross(crossNodes.item(0), box);
		}
		cal.addCalibrationBox(box);
	}

	protected void parseCross(Node crossNode, RecoCalibrationData.Box box)
	{
		NamedNodeMap attributes = crossNode.getAttributes();
		box.setAlpha(Double.parseDouble(attributes.getNamedItem("ALPHA").getTextContent()));
		box.setLineWidth(Double.parseDouble(attributes.getNamedItem("LINEWIDTH").getTextContent()));
		// CROSSSTATE must be the exact name of a RecoState constant, or valueOf throws.
		box.setCrossState(RecoState.valueOf(attributes.getNamedItem("CROSSSTATE").getTextContent()));
	}

	/**
	 * Fills only the geometry fields, not page. Every failure is logged and wrapped like in
	 * read().
	 */
	@Override
	public void readWithFlag(InputSource input, boolean isCorrection) throws DataException
	{
		// read XML file

		try
		{
			final Element root = XmlBuilders.createBuilder(false).parse(input).getDocumentElement();
			root.normalize();
			if (!root.getTagName().equals("EVALUATION"))
			{
				throw new DataException("root element must be EVALUATION-element");
			}

			NodeList elements = root.getElementsByTagName("MARKS");
			for (int i = 0; i < elements.getLength(); ++i)
			{
				parseMarks(elements.item(i));
			}

			// Only the first BC128 sets the barcode bounds; without one the bounds stay as they
			// were.
			elements = root.getElementsByTagName("BC128");
			if (elements.getLength() != 0)
			{
				parseBc128(elements.item(0));
			}

			// During correction the ID frame is skipped. Otherwise a document without an ID
			// element gives a null node, and the resulting exception is wrapped in a
			// DataException.
			if (!isCorrection)
			{
				elements = root.getElementsByTagName("ID");
				parseIdMark(elements.item(0));
			}

		}
		catch (Throwable e)
		{
			logger49.log(Level.SEVERE, "Beim DOM-Parsen eines XML-Dokuments", e);
			throw new DataException(e);
		}
	}

	protected void parseMarks(Node marksNode) throws DataException
	{
		if (!marksNode.getNodeName().equals("MARKS"))
		{
			throw new IllegalArgumentException("given node is not a marks node");
		}

		// read "mark" element children and call parse function

		NodeList children = ((Element) marksNode).getElementsByTagName("MARK");
		for (int i = 0; i < children.getLength(); ++i)
		{
			parseMark(children.item(i));
		}
	}

	protected void parseMark(Node markNode) throws DataException
	{
		if (!markNode.getNodeName().equals("MARK"))
		{
			throw new IllegalArgumentException("given node is not a mark node");
		}

		// read attributes and child

		String pos = markNode.getAttributes().getNamedItem("POS").getTextContent();

		// Only the first POSITION child gives the mark rectangle.
		NodeList childs = ((Element) markNode).getElementsByTagName("POSITION");

		DoubleRectangle rect = fromPositionNode(childs.item(0), false);

		// add mark to descriptor

		float markSize = UnitConverter.toPoints(7.0F);
		// Each name fills the field for the vertically opposite corner, e.g. BottomLeft sets
		// topLeft, inset from rect.x and rect.y. A field that is already set keeps its value, so
		// the first mark for each corner wins.
		if (pos.equals("BottomLeft"))
		{
			if (topLeft == null)
			{
				topLeft = new DoublePoint(rect.x + markSize, rect.y + markSize);
			}
		}
		else if (pos.equals("BottomRight"))
		{
			if (topRight == null)
			{
				topRight = new DoublePoint(rect.x + rect.w - markSize, rect.y + markSize);
			}
		}
		else if (pos.equals("TopLeft"))
		{
			if (bottomLeft == null)
			{
				bottomLeft = new DoublePoint(rect.x + markSize, rect.y + rect.h - markSize);
			}
		}
		else if (pos.equals("TopRight"))
		{
			if (bottomRight == null)
			{
				bottomRight = new DoublePoint(rect.x + rect.w - markSize, rect.y + rect.h - markSize);
			}
		}
		else
		{
			// Position names must match exactly, including case.
			throw new DataException("unknown mark position");
		}
	}

	protected void parseBc128(Node barcodeNode)
	{
		if (!barcodeNode.getNodeName().equals("BC128"))
		{
			throw new IllegalArgumentException("given node is not a bc128 node");
		}

		// read child-node

		NodeList children = ((Element) barcodeNode).getElementsByTagName("POSITION");

		// set bounds

		bounds = fromPositionNode(children.item(0), false);
	}

	protected void parseIdMark(Node idNode)
	{
		if (!idNode.getNodeName().equals("ID"))
		{
			throw new IllegalArgumentException("given node is not an id node");
		}

		// read child-node

		NodeList children = ((Element) idNode).getElementsByTagName("POSITION");

		// set bounds

		frame = fromPositionNode(children.item(0), false);
	}
}
