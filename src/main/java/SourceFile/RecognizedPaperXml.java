/*
 * Base for readers of recognized-paper XML, which keeps the version, page, flag, corner points and
 * bounds that subclasses fill in. createFromXml picks the reader from the root element's VERSION
 * attribute, where a missing attribute counts as 1. Versions 1 to 4 map to four subclasses, and
 * any other number is rejected. Callers then pass context through initialize and call read or
 * readWithFlag. detectType separately tells calibration documents from normal ones, and
 * fromPositionNode turns POSITION nodes into rectangles that can be widened by a margin.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;

import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class RecognizedPaperXml {


    private static final Logger logger = Logger.getLogger(RecognizedPaperXml.class.getName());

    protected int version;
    protected AbstractRecognizedPage page;
    protected boolean flag;
    protected DoublePoint topLeft;
    protected DoublePoint topRight;
    protected DoublePoint bottomLeft;
    protected DoublePoint bottomRight;
    protected DoubleRectangle frame;
    protected DoubleRectangle bounds;


    /**
     * Only stores the given values and reads nothing.
     */
    public void initialize(int version, AbstractRecognizedPage page, boolean flag) {
        this.version = version;
        this.page = page;
        this.flag = flag;
    }

    /**
     * Version 1 is also what readVersion reports when VERSION is absent. Any number outside 1 to 4
     * throws IllegalStateException.
     */
    public static RecognizedPaperXml createForVersion(int version) {
        switch (version) {
            case 1: return new SheetXmlReader();
            case 2: return new PaperXmlParser();
            case 3: return new QuestionnaireXmlParser();
            case 4: return new PaperXmlParser2();
        }
        throw new IllegalStateException("Unknown paper xml version: "+version);
    }

    public abstract void read(InputSource xmlSource) throws DataException;

    public abstract void readWithFlag(InputSource inputSource, boolean scanningSheets) throws DataException;

    /**
     * Parses the whole document into a DOM. Returns TYPE_CALIBRATION if a CALIBRATION element
     * appears anywhere below the root, otherwise TYPE_NORMAL. Any Throwable, errors included, is
     * logged and wrapped in DataException.
     */
    public QuestionnaireMode detectType(InputSource xmlSource) throws DataException {
        QuestionnaireMode retType;
        try {
            DocumentBuilder docBuilder = XmlBuilders.createBuilder(false);
            Document fXmlDocument = docBuilder.parse(xmlSource);
            Element doc = fXmlDocument.getDocumentElement();
            doc.normalize();
            if (doc.getElementsByTagName("CALIBRATION").getLength() > 0)
                retType = QuestionnaireMode.TYPE_CALIBRATION;
            else
                retType = QuestionnaireMode.TYPE_NORMAL;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Beim DOM-Parsen eines XML-Dokuments", e);
            throw new DataException(e);
        }
        return retType;
    }

    public DoublePoint getTopLeft() {
        return topLeft;
    }

    public DoublePoint getTopRight() {
        return topRight;
    }

    public DoublePoint getBottomLeft() {
        return bottomLeft;
    }

    public DoublePoint getBottomRight() {
        return bottomRight;
    }

    public DoubleRectangle getBounds() {
        return bounds;
    }

    /**
     * Parses the string into a DOM only to read the root's VERSION attribute. A non-numeric value
     * makes Integer.parseInt throw NumberFormatException, which is not among the caught types and
     * escapes unwrapped.
     */
    public static int readVersion(String xml) throws DataException {
        try {
            DocumentBuilder factory = XmlBuilders.createBuilder(false);
            StringReader sr = new StringReader(xml);
            InputSource is = new InputSource(sr);
            Document doc= factory.parse(is);
            Element element = doc.getDocumentElement();
            if (element.hasAttribute("VERSION")) {
                return Integer.parseInt(element.getAttribute("VERSION"));
            } else {
                return 1;
            }
        }catch (ParserConfigurationException | IOException | SAXException e) {
            logger.log(Level.SEVERE, "", e);
            throw new DataException("Konnte XML-Version nicht ermitteln", e);
        }

    }

    /**
     * Only chooses the reader class, so the caller still has to read the XML with the returned
     * object.
     */
    public static RecognizedPaperXml createFromXml(String xml) throws DataException {
        int version = readVersion(xml);
        return createForVersion(version);
    }

    /**
     * With addBorder, the box grows by 80% of its width and 35% of its height, split evenly on
     * both sides so its centre stays fixed. For example, x=10, y=20, w=100, h=40 gives addX=80 and
     * addY=14, so the rectangle becomes (-30, 13, 180, 54).
     */
    public static DoubleRectangle createBounds(double x, double y, double width, double height, boolean addBorder) {
        double addX = 0, addY = 0;
        if (addBorder) {
            addX = 0.8*width; // also left + right
            addY = 0.3500000000000001*height; // also top + bottom
        }
        return new DoubleRectangle(x - addX/2, y- addY/2, width+addX, height+addY);
    }

    /**
     * Reads the X, Y, W and H attributes as doubles and passes them to createBounds, with the flag
     * choosing whether the margin is added. A node with any other name throws
     * IllegalArgumentException. A missing attribute makes getNamedItem return null, so the call
     * fails with NullPointerException, and a non-numeric value fails with NumberFormatException.
     */
    protected static DoubleRectangle fromPositionNode(Node elemPos, boolean useQuestorProMarker) {
        if (!elemPos.getNodeName().equals("POSITION")) {
            throw new IllegalArgumentException("given node is not a position node");
        }
        NamedNodeMap attributes = elemPos.getAttributes();
        return createBounds(
                Double.parseDouble(attributes.getNamedItem("X").getTextContent()),
                Double.parseDouble(attributes.getNamedItem("Y").getTextContent()),
                Double.parseDouble(attributes.getNamedItem("W").getTextContent()),
                Double.parseDouble(attributes.getNamedItem("H").getTextContent()), useQuestorProMarker);
    }
}
