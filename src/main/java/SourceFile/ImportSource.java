package SourceFile;

/**
 * Die möglichen Quellen für einen Rohdatenimport.
 */
public enum ImportSource {
    /**
     * Source without its own description.
     */
    DOGFOOD,
    /**
     * Import aus einer CampusNet-Datei
     */
    CAMPUS_NET,
    /**
     * Import aus einer KLOPS-Datei
     */
    KLOPS
}
