package SourceFile;

/**
 * Options to migrate properties.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
enum ConvertOption {
    /**
     * do not delete the converted properties.
     */
    NO_DELETE,

    /**
     * do not delete the converted properties of the global fach.
     */
    NO_DELETE_FROM_GLOBAL_FACH,

    /**
     * convert only from global fach.
     */
    CONVERT_ONLY_FROM_GLOBAL_FACH
}
