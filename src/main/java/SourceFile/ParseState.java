/*
 * Parser positions for the course XML handler: context states such as NO_CREATE and
 * CREATE_VERANST, plus field markers naming which value the text fills.
 */
package SourceFile;

/**
 * Decides about important operations inside the parser.
 */
enum ParseState {
    NO_CREATE,
    CREATE_VERANST, CREATE_CATEGORY, READ_CATEGORY_NAME,
    READ_FACULTY_NAME, CREATE_STUDIENGANG, READ_NOTHING,
    READ_NUMMER, READ_TITEL, READ_PARTICIPANTS, READ_VA_TYP,
    READ_STUDIENGANG_KURZNAME, READ_STUDIENGANG_NAME, READ_VL_FREE1,
    READ_VL_FREE2, READ_VL_FREE3, READ_VL_FREE4, READ_VL_FREE5, READ_VL_FREE6,
    READ_VL_FREE7, READ_VL_FREE8, READ_VL_FREE9, READ_VL_FREE10,
}
