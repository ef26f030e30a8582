/*
 * Rewrites an XML string by letting a caller's SAX handler write the document again through a StAX
 * writer, after giving that handler the document's doctype. The handler's doctype field decides
 * whether the second search runs, and its writer must be set before parsing starts. Errors from
 * reading, parsing or writing become AppException2 carrying the original message.
 */
package SourceFile;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.DTD;
import javax.xml.stream.events.XMLEvent;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XmlRewriter {
    
    private static final XMLInputFactory inputFactory = XMLInputFactory.newDefaultFactory();
    private static final XMLOutputFactory outputFactory = XMLOutputFactory.newDefaultFactory();

    static {
        // the readers only look for the doctype, external entities are not needed
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }
    
    /**
     * Reads xml up to three times; only the last pass produces output, which is returned as the
     * writer's collected text.
     */
    public static String transformXml(String xml, XmlWriterHandler handler) {

        XMLEventReader reader=null;

        
        // 1. read xml and try to find doctype statement
        try (StringReader r = new StringReader(xml)) {
            // First pass: an event reader stops at the first DTD event and hands its full
            // declaration to the handler.
            reader = inputFactory.createXMLEventReader(r);
            while (reader.hasNext()) {
                XMLEvent event = reader.nextEvent();
                if (event instanceof DTD && event.getEventType() == XMLEvent.DTD) {
                    handler.setDoctype(((DTD)event).getDocumentTypeDeclaration());
                    break;
                }
            }
        } catch (XMLStreamException e) {
            throw new AppException2(e.getLocalizedMessage());
        }
        finally {
            // Closed here rather than by the try, which owns only the string reader; close errors
            // are dropped.
            if (reader != null) {
                try {
                    reader.close();
                } catch (XMLStreamException e1) {
                    // ignore
                }
            }            
        }
        
        
        XMLStreamReader sreader=null;
           
        //getDocType
        if (handler.doctype == null) {
            // Second pass, run only if the first found nothing: a stream reader takes the DTD text
            // directly.
            try (StringReader r = new StringReader(xml)) {
                sreader = inputFactory.createXMLStreamReader(r);
                while (sreader.hasNext()) {
                    int eventType = sreader.next();
                    if( eventType == XMLEvent.DTD ) {
                        
                        String type =  sreader.getText();
                        
                        // Text that does not start with a doctype head is rebuilt from the last
                        // "<!DOCTYPE name [" in the source. For example, if the text is only the
                        // internal subset of "<!DOCTYPE note [ ... ]>", it becomes "<!DOCTYPE note
                        // [" plus that subset plus "]>" and a CRLF. Without a match the text is
                        // kept as read.
                        if (!type.matches("(?s:^\\s*<!DOCTYPE.*)")) {
                            // the text may lack the declaration head; rebuild it from the source
                            Matcher m = Pattern.compile("(?s:^.*(<!DOCTYPE [^]\\s]+\\s+\\[).*$)").matcher(xml);
                            
                            if (m.find()) {
                                type = m.group(1)+type+"]>\r\n";
                            }
                        }
                        
                        handler.setDoctype(type);
                        break;
                    }
                    
                }
                // Closed here and again in finally; the second close matters only when an
                // exception skipped this one.
                sreader.close();
            } 
            catch (XMLStreamException e) {
                throw new AppException2(e.getLocalizedMessage());
            }   
            finally {
                if (sreader != null) {
                    try {
                        sreader.close();
                    } catch (XMLStreamException e1) {
                        // ignore
                    }
                }
            }
            
            
        }

        //rewrite
        XMLStreamWriter writer = null;
        
        // The buffer starts with the input's length as its capacity.
        try (StringWriter result = new StringWriter(xml.length())) {

            writer = outputFactory.createXMLStreamWriter(result);
            // The handler must hold the writer before parse starts sending events.
            handler.setWriter(writer);
            
            SAXParser parser = XmlParserFactory.createParser(true);
            
            try (StringReader r = new StringReader(xml)) {
                parser.parse(new InputSource(r), handler);
            }

            // Read before the writer is closed in finally.
            return result.toString();
        } 
        catch (IOException | ParserConfigurationException | SAXException | XMLStreamException e) {
            throw new AppException2(e.getLocalizedMessage());
        } 
        finally {
           if (writer != null) {
               try {
                   writer.close();
               } catch (XMLStreamException e) {
                   // ignore
               }
           }
        }
    }
}
