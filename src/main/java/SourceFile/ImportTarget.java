/*
 * Holds the import wizard's shared state: target area and semester, parsed records, matches to
 * existing courses, duplicates, user lookups and session data.
 */
package SourceFile;

import java.util.HashMap;
import java.util.List;

/**
 * Data model used in the import wizard.
 */
class ImportTarget implements WizardModel {
    Area2 course;
    String semesterId;

    HashMap<String, PersonData> usersByName;

    HashMap<String, String> hashesByName;

    List<ImportRecord2> records;
    List<ImportRecord2> matched;

    List<ImportRecord2> duplicates;

    HashMap<ImportRecord2, Course> matches;
    String sessionHash;
    String filePath;
}
