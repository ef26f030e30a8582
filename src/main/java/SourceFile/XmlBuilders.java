/*
 * Creates Xerces DOM builders. createBuilder reuses one lazily created static factory that
 * resolves no external entities and loads no external DTD, and it sets validation on each call.
 * createStrictBuilder makes a new validating factory on each call; that factory reports through
 * the given error reporter and stops at the first fatal error. Exceptions from the strict path are
 * rethrown unchanged without being declared.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;

/**
 * Convenience class for creating XML builders / parsers.
 */
public class XmlBuilders {

	private static final Logger logger = Logger.getLogger(XmlBuilders.class.getName());

	private static DocumentBuilderFactory factory;

	public static DocumentBuilder createBuilder(final boolean validating) throws ParserConfigurationException {
		// The factory is shared, so setValidating changes it for every later call; each builder
		// takes the flag when it is created.
		if (factory == null) {
			factory = new DocumentBuilderFactoryImpl(); // Xerces parser
			// external general entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// external parameter entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// the external DTD is not loaded
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		factory.setValidating(validating);
		return factory.newDocumentBuilder();
	}

	public static DocumentBuilder createStrictBuilder(final XMLErrorReporter errorReporter) {
		try {
			final DocumentBuilderFactory factory = new DocumentBuilderFactoryImpl(); // Xerces parser
			factory.setValidating(true);
			// Installs the caller's reporter in place of the parser's own error reporter.
			factory.setAttribute("http://apache.org/xml/properties/internal/error-reporter", errorReporter);
			factory.setFeature("http://apache.org/xml/features/continue-after-fatal-error", false);
			// external general entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			return factory.newDocumentBuilder();
		}
		catch (final Throwable e) {
			// sneakyThrow always throws, so this throw never completes. The cast inside it is
			// unchecked after erasure, so any Throwable, such as a ParserConfigurationException,
			// propagates unchanged and undeclared.
			throw sneakyThrow(e);
		}
	}


   private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T {
       throw (T) t;
   }
}
