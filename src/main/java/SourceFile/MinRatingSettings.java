/*
 * Groups sixteen integer parameters for single course evaluation exports, one absolute and one
 * percentage parameter per report kind and output channel. Each parameter gets a key, a German
 * label, three numbers and an optional condition. getParams hands them out from one static array,
 * and the group's description and title are fixed German text.
 */
package SourceFile;

public class MinRatingSettings extends ParamGroup2 {

    /**
     * Absolute parameters pass 1, 1, 500 and percentage parameters pass 0, 0, 100 as their
     * numbers; every parameter passes an empty string before its last argument.
     */
    public static final IntParameter minAbsDozPdf = new IntParameter("minVDozPdf", "Lehrendendetails (lokale Auswertung): absolut", 1, 1, 500, "", null);
    public static final IntParameter minPctDozPdf = new IntParameter("minVPDozPdf", "Lehrendendetails (lokale Auswertung): prozentual", 0, 0, 100, "", null);
    public static final IntParameter minAbsDozMail = new IntParameter("minVDozMail", "Lehrendendetails (E-Mail-Auswertung): absolut", 1, 1, 500, "", null);
    public static final IntParameter minPctDozMail = new IntParameter("minVPDozMail", "Lehrendendetails (E-Mail-Auswertung): prozentual", 0, 0, 100, "", null);
    /**
     * The tutorial group variants take a condition from OperatorCondition for
     * Feature.UEBUNGSGRUPPEN instead of null.
     */
    public static final IntParameter minAbsTutPdf = new IntParameter("minVTutPdf", "Übungsgruppendetails (lokale Auswertung): absolut", 1, 1, 500, "", OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN));
    public static final IntParameter minPctTutPdf = new IntParameter("minVPTutPdf", "Übungsgruppendetails (lokale Auswertung): prozentual", 0, 0, 100, "", OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN));
    public static final IntParameter minAbsTutMail = new IntParameter("minVTutMail", "Übungsgruppendetails (E-Mail-Auswertung): absolut", 1, 1, 500, "", OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN));
    public static final IntParameter minPctTutMail = new IntParameter("minVPTutMail", "Übungsgruppendetails (E-Mail-Auswertung): prozentual", 0, 0, 100, "", OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN));
    public static final IntParameter minAbsProfilePdf = new IntParameter("minVAPdf", "Lehrendenprofil (lokale Auswertung): absolut", 1, 1, 500, "", null);
    public static final IntParameter minPctProfilePdf = new IntParameter("minVPAPdf", "Lehrendenprofil (lokale Auswertung): prozentual", 0, 0, 100, "", null);
    public static final IntParameter minAbsProfileMail = new IntParameter("minVAMail", "Lehrendenprofil (E-Mail-Auswertung): absolut", 1, 1, 500, "", null);
    public static final IntParameter minPctProfileMail = new IntParameter("minVPAMail", "Lehrendenprofil (E-Mail-Auswertung): prozentual", 0, 0, 100, "", null);
    public static final IntParameter minAbsSumPdf = new IntParameter("minVSumPdf", "Veranstaltungsdetails (lokale Auswertung): absolut", 1, 1, 500, "", null);
    public static final IntParameter minPctSumPdf = new IntParameter("minVPSumPdf", "Veranstaltungsdetails (lokale Auswertung): prozentual", 0, 0, 100, "", null);
    /**
     * The file-report pair uses UnconditionalInhibitor and UnrestrictedInhibitor, and both of
     * these match every evaluation.
     */
    public static final IntParameter minAbsFilePdf = new IntParameter("minVPERPdf", "Lehrendenakte: absolut", 1, 1, 500, "", new UnconditionalInhibitor());
    public static final IntParameter minPctFilePdf = new IntParameter("minVPPERPdf", "Lehrendenakte: prozentual", 0, 0, 100, "", new UnrestrictedInhibitor());

    /**
     * The array must follow the parameter declarations, because static fields initialise in source
     * order and an earlier array would hold nulls. A new parameter has to be added here to be
     * returned by getParams.
     */
    private static Setting2[] settings = {minAbsDozPdf, minPctDozPdf, minAbsDozMail, minPctDozMail, minAbsTutPdf, minPctTutPdf, minAbsTutMail, minPctTutMail,
            minAbsProfilePdf, minPctProfilePdf, minAbsProfileMail, minPctProfileMail, minAbsSumPdf, minPctSumPdf, minAbsFilePdf, minPctFilePdf};
    /**
     * The constructor is private, so only this class creates instances; INSTANCE is the one
     * created here.
     */
    private static final MinRatingSettings INSTANCE = new MinRatingSettings();

    private MinRatingSettings() {
        // do nothing
    }



    /**
     * Returns the shared static array itself, so a caller that changes it affects every later
     * call.
     */
    @Override
    public Setting2[] getParams() {
        return settings;
    }

    @Override
    public String getDescription() {
        return "Mindestbewertungszahl für Einzelveranstaltungsauswertungen";
    }

    @Override
    public String shortTitle() {
        return "Mindestbewertung Einzel-VA-Auswertungen";
    }
}
