package SourceFile;

import java.util.HashMap;
import java.util.List;

/**
 * Data model used in the import wizard.
 */
class ImportTarget implements WizardModel {
    Area2 area;
    String semesterId;

    HashMap<String, PersonData> persons;

    HashMap<String, String> names;

    List<ImportRecord2> records;
    List<ImportRecord2> matched;

    List<ImportRecord2> duplicates;

    HashMap<ImportRecord2, Course> courses;
    String sessionHash;
}
