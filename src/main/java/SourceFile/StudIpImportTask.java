/*
 * Parses a downloaded Stud.IP export file and sorts its course records; configure must set the
 * file path and course before execute. The file is parsed twice with the same parser: first by
 * PersonXmlHandler for persons and their id hashes, then by CourseXmlHandler for the semester id.
 * The records are then split: those that match an existing course move to matched, with the
 * pairing kept in matches; repeated ids among the rest move to duplicates, and the others stay in
 * records. The getters return the live collections, which are read after execute.
 */
package SourceFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

/**
 * Importiert alle Daten aus einer STUD.IP-Datei. Datei und Ziel müssen vorher per configure() festgelegt werden.
 */
public class StudIpImportTask extends ActionTask {
    static final Logger LOG = Logger.getLogger(StudIpImportTask.class.getName());

    private String filePath;

    Area2 course;
    List<ImportRecord2> records = new ArrayList<>();
    private List<ImportRecord2> duplicates = new ArrayList<>();
    private List<ImportRecord2> matched = new ArrayList<>();
    /**
     * Unlike the three lists, this map is not cleared by execute, so entries from earlier runs on
     * the same instance remain.
     */
    private HashMap<ImportRecord2, Course> matches = new HashMap<>();
    private HashMap<String, PersonData> usersByName;
    private String sessionHash;
    private HashMap<String, String> hashesByName;


    public void configure(String filePath, Area2 course) {
        this.filePath = filePath;
        this.course = course;
    }

    public List<ImportRecord2> getRecords() {
        return records;
    }


    public List<ImportRecord2> getDuplicates() {
        return duplicates;
    }

    public List<ImportRecord2> getMatched() {
        return matched;
    }

    public HashMap<String, PersonData> getUsers() {
        return usersByName;
    }


    /**
     * @see ActionTask#execute()
     */
    @Override
    public void execute() throws ImportException {
        // Clearing the lists makes them reflect only the file of this call.
        records.clear();
        duplicates.clear();
        matched.clear();
        final PersonXmlHandler personXmlHandler = new PersonXmlHandler(this);
        final CourseXmlHandler semesterXmlHandler = new CourseXmlHandler(this);
        fireProgress(25, "Lade Daten", "Lade Daten");

        try {
            SAXParser parser = XmlParserFactory.createParser(false);
            File f = new File(filePath);
            parser.parse(f, personXmlHandler);
            usersByName = personXmlHandler.getUsers();
            hashesByName = personXmlHandler.getHashes();

            // A file without persons is rejected before the course pass.
            if (usersByName.isEmpty()) {
                if (records.isEmpty()) {
                    throw new ImportException("Keine Veranstaltungen und keine Personendaten in der empfangenen Datenstruktur enthalten.");
                } else {
                    throw new ImportException("Keine Personendaten in der empfangenen Datenstruktur enthalten.");
                }
            }
            parser.parse(f, semesterXmlHandler);
            sessionHash = semesterXmlHandler.getSemesterId();
        } catch (ParserConfigurationException pce) {
            LOG.log(Level.SEVERE, "pce", pce);
            throw new ImportException("Fehler beim Initialisieren des Parsers.", pce);
        } catch (SAXException sex) {
            LOG.log(Level.SEVERE, "SaxEx", sex);
            throw new ImportException("Fehler beim Einlesen der Datei.", sex);
        } catch (IOException ioex) {
            LOG.log(Level.SEVERE, "ioex", ioex);
            throw new ImportException("Fehler beim Öffnen einer Datei.", ioex);
        }
        // Habe ich Veranstaltungsdoubletten?
        fireProgress(50, "Verarbeite Daten", "Verarbeite Daten");
        // Tracks ids seen among unmatched records. With ids A, B, A and no existing courses, the
        // first A and B stay in records and the second A moves to duplicates.
        Set<String> already = new HashSet<>();
        for (Iterator<ImportRecord2> it = records.iterator(); it.hasNext(); ) {
            fireProgress(75, "Verarbeite Daten", "Verarbeite Daten");
            ImportRecord2 cntr = it.next();
            String studIpId = cntr.getStudIpId();
            try {
                // Looks up an existing course by the semester id from the second pass and the
                // record's Stud.IP id; null means there is none.
                Course otherVa = HashUtils.findUniqueVa(sessionHash, studIpId);
                if (otherVa == null) {
                    if (already.contains(studIpId)) {
                        it.remove();
                        duplicates.add(cntr);
                    }
                    already.add(studIpId);
                } else {
                    it.remove();
                    matched.add(cntr);
                    matches.put(cntr, otherVa);
                }
            } catch (DuplicateKeyException e) {
                LOG.log(Level.SEVERE, "", e);
                it.remove();
                matched.add(cntr);
            }
        }

        fireProgress(100, "Fertig", "Fertig");
        LOG.log(Level.FINE, "Stud.IP-Einlesen fertig.");

    }

    /**
     * @see ActionTask#getName()
     */
    @Override
    public String getName() {
        return "Stud.IP-Daten übertragen";
    }

    /**
     * @see ActionTask#progressDialogLevel()
     */
    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    public String getSessionHash() {
        return sessionHash;
    }

    public HashMap<ImportRecord2, Course> getMatches() {
        return matches;
    }

    public HashMap<String, String> getHashes() {
        return hashesByName;
    }
}
