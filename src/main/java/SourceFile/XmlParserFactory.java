package SourceFile;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * fabrication of SAX parser
 */
public class XmlParserFactory {

    private static final Logger LOG = Logger.getLogger(XmlParserFactory.class.getName());

    /**
     * Created once and reused; access goes through the synchronized method.
     */
    private static SAXParserFactory factory = null;

    /**
     * get SAX parser
     *
     * @param validating
     *            activate or deactivate <strong>validation</strong>
     */
    public static SAXParser createParser(boolean validating) throws ParserConfigurationException {
        return createParser(validating, 8192);
    }

    /**
     * get SAX parser
     *
     * @param validating
     *            activate or deactivate <strong>validation</strong>
     * @param bufferSize
     *            Size of the internal reader buffer used for parsing
     */
    public static synchronized SAXParser createParser(boolean validating, int bufferSize)
            throws ParserConfigurationException {

        try {

            if (factory == null) {
                factory = new SAXParserFactoryImpl();
                // external general entities are not resolved
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // external parameter entities are not resolved
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // the external DTD is not loaded
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            // Validation is set on each call, and the lock keeps concurrent callers from mixing
            // settings.
            factory.setValidating(validating);

            // An instance of this factory can be used to create multiple,
            // independent SAXParser instances.
            SAXParser newSAXParser = factory.newSAXParser();
            XMLReader xmlReader = newSAXParser.getXMLReader();

            String propertyName = "http://apache.org/xml/properties/input-buffer-size";
            try {
                // Property specific to Xerces; when it is not supported, parsing continues with
                // the default buffer.
                xmlReader.setProperty(propertyName, bufferSize);
            } catch (SAXException e) {
                // only happens when SAX parser implementation does not support this property
                LOG.log(Level.SEVERE, "could not set SAX parser property \"input-buffer-size\"");
            }

            return newSAXParser;

        } catch (Throwable e) {
            // Checked parser errors are rethrown unchanged without being wrapped.
            throw rethrow(e);
        }

    }

    // throws the given throwable unchecked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception escape without being declared; the
        // return type only lets callers write "throw".
        throw (T) thrown;
    }

}
