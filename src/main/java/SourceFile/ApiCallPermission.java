package SourceFile;

/**
 * Defines the API call permission modes for an API account.
 */
enum ApiCallPermission {

    /** No API calls are allowed. */
    NONE("Kein Zugriff"),

    /** All API calls are allowed. */
    ALL("Alle Aufrufe erlaubt"),

    /** Only specific API calls are allowed. */
    SPECIFIC("Nur bestimmte Aufrufe");

    private final String label;

    ApiCallPermission(String label) {

        this.label = label;
    }

    /**
     * The label is what the permission combo box displays.
     */
    @Override
    public String toString() {

        return this.label;
    }

}
