/*
 * A SAX handler that collects Stud.IP person entries. At the start of each person element it
 * clears the person fields and takes the key attribute as the name. It fills them from the titel,
 * email, nachname, vorname and id child elements, and at the closing person tag it stores a
 * PersonData and the id under that name. Callers read getUsers and getHashes after the parse.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.HashMap;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class PersonXmlHandler extends DefaultHandler {
    private String text;
    /**
     * Set to 1 at the first person element and never reset, so text is ignored only before the
     * first person.
     */
    private int personDepth;

    private String title, email, lastName, firstName, studIpName, hash;


    private HashMap<String, PersonData> usersByName = new HashMap<>();
    private HashMap<String, String> hashesByName = new HashMap<>();


    final StudIpImportTask importer;

    PersonXmlHandler(StudIpImportTask importer) {
        this.importer = importer;
    }

    @Override
    public void characters(char[] characters, int start, int length) {
        if (personDepth != 0) {
            String datenteil = new String(characters, start, length);
            // Text may arrive in several chunks, so it is appended; startElement clears it on
            // every opening tag.
            text += datenteil;

        }
    }

    @Override
    public void startElement(String namespaceURI,
                             String localName,
                             String qualifiedName,
                             Attributes atts) {

        text = "";

        if ("person".equals(qualifiedName)) {
            personDepth = 1;
            title = "";
            email = "";
            lastName = "";
            firstName = "";
            hash = "";
            studIpName = atts.getValue("key");
        }

    }

    @Override

    public void endElement(String namespaceURI, String localName, String qualifiedName) {
        if (personDepth == 1 && "person".equals(qualifiedName)) {
            // A person without an id value is logged and left out of both maps.
            if (!hash.isEmpty()) {
                PersonData personData = new PersonData(email, lastName, firstName, Secretariat.none, "", Boolean.TRUE,
                        Boolean.FALSE, importer.course, title, "", Language.getDefaultLanguage(), null);
                // A repeated key overwrites the earlier person in both maps.
                usersByName.put(studIpName, personData);
                hashesByName.put(studIpName, hash);
                StudIpImportTask.LOG.log(Level.FINE, "for studIpName " + studIpName + " adding " + title + "; " + firstName + "; " + lastName
                        + "; " + email + "; hash " + hash);
            } else {
                StudIpImportTask.LOG.log(Level.SEVERE, "no hash found for tudIpName " + studIpName + " adding " + title + "; " + firstName
                        + "; " + lastName + "; " + email);

            }

        } else if ("titel".equals(qualifiedName)) {
            title = text;
        } else if ("email".equals(qualifiedName)) {
            // An invalid address is stored as an empty string, never as null.
            if (Stuff.isValidEmail(text)) {
                email = text;
            } else {
                email = "";
            }
        } else if ("nachname".equals(qualifiedName)) {
            lastName = text;
        } else if ("vorname".equals(qualifiedName)) {
            firstName = text;
        } else if ("id".equals(qualifiedName)) {
            hash = text;
        }
    }

    public HashMap<String, PersonData> getUsers() {
        return usersByName;
    }

    public HashMap<String, String> getHashes() {
        return hashesByName;
    }

}
