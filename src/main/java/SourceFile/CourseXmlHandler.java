/*
 * Builds course import records from a Stud.IP XML export as a SAX handler: startElement decides
 * which context or field the coming text belongs to, characters collects that text, and endElement
 * stores the trimmed text into the pending course or study-program fields. Two ParseState fields
 * hold the position: state for the enclosing context (institute, faculty, course, study program)
 * and readField for the leaf value being read. A course starts at a seminar element only while an
 * institute name is known. When it closes, it becomes an ImportRecord2, is passed through the
 * configured extensions and is added to the import task's records.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import static SourceFile.ParseState.*;

/**
 * A XML Handler which imports Stud.IP course data from an XML file.
 */
class CourseXmlHandler extends DefaultHandler {

    /**
     * Enclosing context; it starts at NO_CREATE, so characters ignores text until an institute,
     * faculty, course or study program is opened.
     */
    private ParseState state = NO_CREATE;

    /**
     * Leaf value of a course or study program that the current text is for; it is reset to
     * READ_NOTHING after each stored value, so text between course fields is not buffered.
     */
    private ParseState readField = READ_NOTHING;

    /**
     * Taken from the semester_id attribute of the studip element; null until that element has been
     * seen.
     */
    private String semesterId;

    /**
     * Reset to empty at every start tag, so at an end tag it holds only the text received since
     * the last start tag.
     */
    private String textBuffer;

    // Daten für einen Datensatz (Veranstaltung):
    private String courseNumber;

    private String courseType;

    /**
     * Set from a gruppe element's key attribute and not reset per course, so it keeps the most
     * recent value; used as the course type when the status text is empty.
     */
    private String groupKey;

    private String courseTitle;

    /**
     * Freshly allocated for each seminar with ten slots; free field n goes to index n-1, and slots
     * without a matching element stay null.
     */
    private String[] freeValues;

    /**
     * Cleared at each seminar start; records receive a copy, so clearing leaves earlier records
     * unchanged.
     */
    private List<String> lecturerKeys = new ArrayList<String>();

    private String studyProgramKey;

    private String studyProgramName;

    private String studyProgramShortName;

    /**
     * Also cleared per seminar; ImportRecord2 copies it in its constructor, which keeps earlier
     * records intact.
     */
    private List<StudyProgram> studyPrograms = new ArrayList<StudyProgram>();

    private String categoryName;

    private String facultyName;

    private String seminarKey;

    /**
     * Zero unless a teilnehmer_anzahl_aktuell element parses as an int.
     */
    private int participantCount;

    /**
     * Receives each finished record in its records list.
     */
    final StudIpImportTask importTask;

    /**
     * Element names that mark free fields 1 to 10 directly.
     */
    private final String freeTagKey1;
    private final String freeTagKey2;
    private final String freeTagKey3;
    private final String freeTagKey4;
    private final String freeTagKey5;
    private final String freeTagKey6;
    private final String freeTagKey7;
    private final String freeTagKey8;
    private final String freeTagKey9;
    private final String freeTagKey10;
    /**
     * Key attribute values of datenfeld elements that mark free fields 1 to 10.
     */
    private final String freeValueKey1;
    private final String freeValueKey2;
    private final String freeValueKey3;
    private final String freeValueKey4;
    private final String freeValueKey5;
    private final String freeValueKey6;
    private final String freeValueKey7;
    private final String freeValueKey8;
    private final String freeValueKey9;
    private final String freeValueKey10;

    public CourseXmlHandler(StudIpImportTask task) {
        super();
        importTask = task;

        // The names are fetched once here, so each parse uses the names configured when the
        // handler was created.
        CustomExtensions customNames = Initializer.getExtensions();
        freeTagKey1 = customNames.getFreeTagName(1);
        freeTagKey2 = customNames.getFreeTagName(2);
        freeTagKey3 = customNames.getFreeTagName(3);
        freeTagKey4 = customNames.getFreeTagName(4);
        freeTagKey5 = customNames.getFreeTagName(5);
        freeTagKey6 = customNames.getFreeTagName(6);
        freeTagKey7 = customNames.getFreeTagName(7);
        freeTagKey8 = customNames.getFreeTagName(8);
        freeTagKey9 = customNames.getFreeTagName(9);
        freeTagKey10 = customNames.getFreeTagName(10);
        freeValueKey1 = customNames.getFreeFieldKey(1);
        freeValueKey2 = customNames.getFreeFieldKey(2);
        freeValueKey3 = customNames.getFreeFieldKey(3);
        freeValueKey4 = customNames.getFreeFieldKey(4);
        freeValueKey5 = customNames.getFreeFieldKey(5);
        freeValueKey6 = customNames.getFreeFieldKey(6);
        freeValueKey7 = customNames.getFreeFieldKey(7);
        freeValueKey8 = customNames.getFreeFieldKey(8);
        freeValueKey9 = customNames.getFreeFieldKey(9);
        freeValueKey10 = customNames.getFreeFieldKey(10);
    }

    /**
     * Branches are tried in order and only the first match applies. The state-dependent checks for
     * category name, study program fields and faculty come first, and the free tag names are
     * checked before datenfeld, titel, status and the later fixed names, so a configured tag name
     * that loosely matches one of those takes precedence.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        textBuffer = "";

        // Inside an institut, the first name element is the institute name, which becomes the
        // category of its courses.
        if (state == CREATE_CATEGORY && "name".equals(qName)) {
            state = READ_CATEGORY_NAME;
        }

        else if (state == CREATE_STUDIENGANG && "studiengangname".equals(qName)) {
            readField = READ_STUDIENGANG_NAME;
        }

        else if (state == CREATE_STUDIENGANG && "studiengangkuerzel".equals(qName)) {
            readField = READ_STUDIENGANG_KURZNAME;
        }

        else if (state == NO_CREATE && "fakultaet".equals(qName)) {
            // Only while no context is open; the next end tag stores the buffered text as the
            // faculty name.
            state = READ_FACULTY_NAME;
        }

        else if ("seminar".equals(qName) && categoryName != null) {
            // A seminar opens a course only when a category name is known, that is, after an
            // institute's name and before that institute closes. All per-course fields are reset
            // here, so values from the previous course do not carry over.
            state = CREATE_VERANST;
            readField = READ_NOTHING;

            courseNumber = "";
            courseTitle = "";
            courseType = "";
            freeValues = new String[10];
            participantCount = 0;

            lecturerKeys.clear();
            studyPrograms.clear();
            // The key attribute becomes the record's Stud.IP id, which ImportRecord2 uses for
            // equality.
            seminarKey = attributes.getValue("key");
        }

        else if ("veranstaltungsnummer".equals(qName)) {
            readField = READ_NUMMER;
        }

        else if ("teilnehmer_anzahl_aktuell".equals(qName)) {
            readField = READ_PARTICIPANTS;
        }

        else if (Messages.equalsLoosely(freeTagKey1, qName))
            readField = READ_VL_FREE1;

        else if (Messages.equalsLoosely(freeTagKey2, qName))
            readField = READ_VL_FREE2;

        else if (Messages.equalsLoosely(freeTagKey3, qName))
            readField = READ_VL_FREE3;

        else if (Messages.equalsLoosely(freeTagKey4, qName))
            readField = READ_VL_FREE4;

        else if (Messages.equalsLoosely(freeTagKey5, qName))
            readField = READ_VL_FREE5;

        else if (Messages.equalsLoosely(freeTagKey6, qName))
            readField = READ_VL_FREE6;

        else if (Messages.equalsLoosely(freeTagKey7, qName))
            readField = READ_VL_FREE7;

        else if (Messages.equalsLoosely(freeTagKey8, qName))
            readField = READ_VL_FREE8;

        else if (Messages.equalsLoosely(freeTagKey9, qName))
            readField = READ_VL_FREE9;

        else if (Messages.equalsLoosely(freeTagKey10, qName))
            readField = READ_VL_FREE10;

        else if ("datenfeld".equals(qName)) {
            // A datenfeld element selects a free field by its key attribute instead of its name; a
            // key matching none of the ten leaves readField unchanged.
            String value = attributes.getValue("key");

            if (Messages.equalsLoosely(value, freeValueKey1))
                readField = READ_VL_FREE1;

            else if (Messages.equalsLoosely(value, freeValueKey2)) {
                readField = READ_VL_FREE2;
            }

            else if (Messages.equalsLoosely(value, freeValueKey3)) {
                readField = READ_VL_FREE3;
            }

            else if (Messages.equalsLoosely(value, freeValueKey4)) {
                readField = READ_VL_FREE4;
            }

            else if (Messages.equalsLoosely(value, freeValueKey5)) {
                readField = READ_VL_FREE5;
            }

            else if (Messages.equalsLoosely(value, freeValueKey6)) {
                readField = READ_VL_FREE6;
            }

            else if (Messages.equalsLoosely(value, freeValueKey7)) {
                readField = READ_VL_FREE7;
            }

            else if (Messages.equalsLoosely(value, freeValueKey8)) {
                readField = READ_VL_FREE8;
            }

            else if (Messages.equalsLoosely(value, freeValueKey9)) {
                readField = READ_VL_FREE9;
            }

            else if (Messages.equalsLoosely(value, freeValueKey10))
                readField = READ_VL_FREE10;
        }

        else if ("titel".equals(qName)) {
            readField = READ_TITEL;
        }

        else if ("status".equals(qName)) {
            readField = READ_VA_TYP;
        }

        else if ("institut".equals(qName)) {
            // Opening an institute switches to CREATE_CATEGORY, so the next name element is read
            // as its category.
            state = CREATE_CATEGORY;
        }

        else if ("dozent".equals(qName)) {
            String value = attributes.getValue("key");
            StudIpImportTask.LOG.log(Level.FINE, "dozkey = " + value);
            // Every dozent element adds its key, so a course collects all its lecturers in
            // document order; a missing key attribute adds null.
            lecturerKeys.add(value);
        }

        else if ("gruppe".equals(qName)) {
            groupKey = attributes.getValue("key");
        }

        else if ("studip".equals(qName)) {
            semesterId = attributes.getValue("semester_id");
        }

        else if ("studiengang".equals(qName)) {
            // Starts a study program within the current course; name and short name start empty,
            // so a program without them gets empty strings rather than the previous program's
            // values.
            studyProgramKey = attributes.getValue("key");
            studyProgramShortName = "";
            studyProgramName = "";

            state = CREATE_STUDIENGANG;
        }

        else if ("studiengangkuerzel".equals(qName)) {
            // Outside a study program these names still select the field, but endElement stores
            // them only while state is CREATE_STUDIENGANG.
            readField = READ_STUDIENGANG_KURZNAME;
        }

        else if ("studiengangname".equals(qName)) {
            readField = READ_STUDIENGANG_NAME;
        }
    }

    /**
     * Completes whatever startElement opened, using the buffered text. The institut check comes
     * first, so every institut end tag clears the category and faculty whatever the current state.
     */
    @Override
    public void endElement(String uri, String localName, String qName) {

        if ("institut".equals(qName)) {
            state = NO_CREATE;
            categoryName = null;
            facultyName = null;
        }

        else if (state == READ_CATEGORY_NAME) {
            // Any end tag in this state ends the name read; with state back at NO_CREATE and a
            // category set, seminars in this institute can now start records.
            categoryName = textBuffer.trim();
            state = NO_CREATE;
        }

        else if (state == READ_FACULTY_NAME) {
            // The faculty name is given to every following course until an institut end tag clears
            // it.
            facultyName = textBuffer.trim();
            state = NO_CREATE;
        }

        // Datensatz vollständig gelesen:
        else if (state == CREATE_VERANST && "seminar".equals(qName)) {
            state = NO_CREATE;
            String type;
            // Falls back to the gruppe key when Stuff.isEmpty reports the status text empty; for
            // example, a blank status and a gruppe key "X" give type "X".
            if (Stuff.isEmpty(courseType, true))
                type = groupKey;
            else
                type = courseType;

            // The lecturer list is copied because it is cleared at the next seminar; the free
            // value array is passed as is, since startElement allocates a new one per seminar.
            ImportRecord2 record = new ImportRecord2(
                    courseNumber,
                    courseTitle,
                    new ArrayList<>(lecturerKeys),
                    categoryName,
                    type,
                    seminarKey,
                    facultyName,
                    participantCount,
                    studyPrograms,
                    freeValues);

            // The record stored is whatever customizeRecord returns for it.
            importTask.records.add(Initializer.getExtensions().customizeRecord(record));

        }

        else if (state == CREATE_STUDIENGANG && "studiengang".equals(qName)) {
            studyPrograms.add(new StudyProgram(studyProgramKey,
                    studyProgramName, studyProgramShortName));
            // Returns to the course context, so the following course fields are read again.
            state = CREATE_VERANST;
        }

        // Teile einer Veranstaltung werden ausgewertet:
        else if (state == CREATE_VERANST) {
            // Only the field selected at the matching start tag is stored, and then readField is
            // cleared; end tags of unrelated elements find READ_NOTHING and change nothing.
            switch (readField) {
                case READ_NUMMER:
                    courseNumber = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_TITEL:
                    courseTitle = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_PARTICIPANTS:
                    try {
                        // An empty or non-numeric count, such as "" or "12a", throws
                        // NumberFormatException, which is logged, and the count stays 0.
                        participantCount = Integer.parseInt(textBuffer.trim());
                    } catch (NumberFormatException ex) {
                        StudIpImportTask.LOG.log(Level.SEVERE, "Invalid int while parsing participants.", ex);
                        participantCount = 0;
                    }
                    readField = READ_NOTHING;
                    break;

                case READ_VA_TYP:
                    courseType = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_VL_FREE1:
                    // Free field n is stored at index n-1, which matches the one-based lookup of
                    // ImportRecord2.getFreeValue.
                    freeValues[0] = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_VL_FREE2:
                    freeValues[1] = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_VL_FREE3:
                    freeValues[2] = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_VL_FREE4:
                    freeValues[3] = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_VL_FREE5:
                    freeValues[4] = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_VL_FREE6:
                    freeValues[5] = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_VL_FREE7:
                    freeValues[6] = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_VL_FREE8:
                    freeValues[7] = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_VL_FREE9:
                    freeValues[8] = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_VL_FREE10:
                    freeValues[9] = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;
            }
        } else if (state == CREATE_STUDIENGANG) {
            // Study program texts are kept separately and become a StudyProgram only when its end
            // tag arrives.
            switch (readField) {
                case READ_STUDIENGANG_KURZNAME:
                    studyProgramShortName = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;

                case READ_STUDIENGANG_NAME:
                    studyProgramName = textBuffer.trim();
                    readField = READ_NOTHING;
                    break;
            }
        }
    }

    /**
     * Buffers text only where a value may be pending: never in NO_CREATE, in CREATE_VERANST only
     * while readField names a field, and always in the category, faculty and study program states.
     * Text is appended because a parser may deliver one element's content in several calls.
     */
    @Override
    public void characters(char[] chars, int start, int length) {
        // Zeichen empfangen, je nach Status wird gepuffert oder nicht
        if ((state == NO_CREATE || state == CREATE_VERANST)
                && !(state == CREATE_VERANST && readField != READ_NOTHING))
            return;
        String text = new String(chars, start, length);
        textBuffer += text;
    }

    /**
     * Null if the document had no studip element or that element lacked semester_id.
     */
    public String getSemesterId() {
        return semesterId;
    }
}
