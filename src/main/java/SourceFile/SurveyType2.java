/*
 * Lists the kinds of data sets, each with a database id, an optional code and an optional
 * alternate code. The database id serves as identifier, display name and toString result, and
 * fromDbId maps it back to a constant. The static arrays group the constants into the sets of
 * supported types.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enumeration of various types of data sets.
 */
public enum SurveyType2 implements Identifiable {

    /**
     * Codes repeat, with KLAUS and KLOPS both "k" and FRED and FRIDA both "f", so only the
     * database id tells a type apart; null means the type has no such code.
     */
    KLAUS("klaus", "k", null) ,
    KLOPS("klops", "k", "k") ,
    UNIZENSUS("unizensus", null, "uz") ,
    QUESTOR_PRO("questorpro", "qp", "qp") ,
    FRED("fred", "f", null) ,
    FRIDA("frida", "f", "f"),

    /**
     * Groups of products, listed as required products of features; each counts only as itself and
     * has no code.
     */
    EVALUATION_PRODUCTS("evaluationproducts", null, null),
    SURVEY_PRODUCTS("surveyproducts", null, null),
    ALL_PRODUCTS("allproducts", null, null);

    @NonNls
    @NotNull
    private final String dbId;
    @NonNls
    private final String code;
    @NonNls
    private final String alternateCode;

    /** Only QuestorPro. */
    public final static SurveyType2[] questorProOnly = new SurveyType2[] { QUESTOR_PRO };

    /** Only UniZensus. */
    public final static SurveyType2[] unizensusOnly = new SurveyType2[] { UNIZENSUS };

    /** UniZensus and QuestorPro. */
    public final static SurveyType2[] unizensusAndQuestorPro  = new SurveyType2[] { UNIZENSUS, QUESTOR_PRO };

    /**
     * Leaves out FRED, FRIDA and the three product groups.
     */
    public final static SurveyType2[] allSupported = new SurveyType2[] { UNIZENSUS, QUESTOR_PRO, KLAUS, KLOPS };

    SurveyType2(@NotNull @NonNls String dbId, @NonNls String code, @NonNls String alternateCode) {
        this.dbId = dbId;
        this.code = code;
        this.alternateCode = alternateCode;
    }

    public String getCode() {
        return code;
    }

    public String getAlternateCode() {
        return alternateCode;
    }

    @Nullable
    public static SurveyType2 fromDbId(String id) {
        // Linear, case-sensitive scan over the constants; an unknown or null id returns null
        // because equals never matches it.
        for (SurveyType2 type : values()) {
            if (type.dbId.equals(id)) {
                return type;
            }
        }
        return null;
    }

    @Override
    @NotNull
    public String getDbId() {
        return dbId;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return dbId;
    }

    @Override
    public String toString() {
        return dbId;
    }
}
