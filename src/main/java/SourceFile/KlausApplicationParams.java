/*
 * Declares the exam application's settings as static fields: the K-Prim labels, the points
 * wording, the option-count text, the answer sheet layout, print spacing, ink spread, duplex and a
 * pending participant import. A singleton ParamGroup2 exposes them. Labels and defaults are looked
 * up in Messages when the class is initialised. getParams returns the full list.
 * getExportableParams drops the excluded entries, and ParamCollector.getAllParams adds its result
 * to the export list.
 */
package SourceFile;

import java.util.List;

import one.util.streamex.StreamEx;

public class KlausApplicationParams extends ParamGroup2 {
    public static final YesNoSetting2 useGenericQuestParam = new YesNoSetting2("klausUseGenericQuest", "", false);
    /**
     * The default is the code of ExamLayout.INTEGRATED.
     */
    public static final IntSetting lookParam = new IntSetting("klausLook", "", ExamLayout.INTEGRATED.getCode());
    public static final YesNoSetting2 trueOptionCountParam = new YesNoSetting2("printTrueOptionCount", Messages.getString("printexam.cb.question.printoptioncount"), false);
    /**
     * The default text fills the "klaus.de.count.info" message with the "true" value. The lambda
     * is evaluated only when called. It ignores its evaluation argument and reads the current exam
     * model instead. With neutral answers allowed, it formats three values (true, false, neutral);
     * otherwise it formats only true and false.
     */
    public static final TextSetting2 trueOptionCountTextParam = new TextSetting2("printTrueOptionCountText", Messages.getString("printexam.cb.question.optioncountinfotext"), Messages.getString("klaus.de.count.info", Messages.getDdValue("true")),
            evaluation -> {
                if (KlausApplication.getExamModel().isNeutralAnswersAllowed()) {
                    return Messages.getString("klo.optioncountinfotext.withneutral",
                            Messages.getDdValueFormatted("true", true), Messages.getDdValueFormatted("false", true), Messages.getDdValueFormatted("neutral", true));
                } else {
                    return Messages.getString("klo.optioncountinfotext.without.neutral", Messages.getDdValueFormatted("true", true), Messages.getDdValueFormatted("false", true));
                }
            });
    public static final TextSetting2 pointsSingularTextParam = new TextSetting2("pointsCountSingularText", Messages.getString("printexam.ti.pointsstring.singular"), Messages.getString("printexam.de.pointsstring.singular"));
    public static final TextSetting2 pointsPluralTextParam = new TextSetting2("pointsCountPluralText", Messages.getString("printexam.ti.pointsstring.plural"), Messages.getString("printexam.de.pointsstring.plural"));
    public static final TextSetting2 kPrimYesTextParam = new TextSetting2("kPrimYesText", Messages.getString("printexam.ti.kprim.yestext"), Messages.getString("kprim.yes"));
    public static final TextSetting2 kPrimNoTextParam = new TextSetting2("kPrimNoText", Messages.getString("printexam.ti.kprim.notext"), Messages.getString("kprim.no"));
    /**
     * The labels that mark the two statements of a K-Prim answer, "+" (yes) and "-" (no).
     */
    public static final TextSetting2 PLUS_LABEL = kPrimYesTextParam;
    /**
     * Both labels are the same objects as kPrimYesTextParam and kPrimNoTextParam, not separate
     * settings, so each appears in allParams only once.
     */
    public static final TextSetting2 MINUS_LABEL = kPrimNoTextParam;
    public static final IntSetting questSpaceParam = new IntSetting("questSheetSpace", Messages.getString("klo.spacebetweenquestiontexts.la"), 0, 0, 20, Messages.getString("klo.spacebetweenquestiontexts.he"));
    public static final IntSetting inkSpreadParam = new IntSetting("userKloInkspread", Messages.getString("printexam.sl.ink.spreading.value"), 50, Messages.getString("printexam.he.ink.spreading.value"));
    public static final YesNoSetting2 duplexParam = new YesNoSetting2("adjustForDuplex", Messages.getString("klo.duplex.la"), false);
    /**
     * The A3 label reuses the duplex message with " (A3)" appended.
     */
    public static final YesNoSetting2 a3DuplexParam = new YesNoSetting2("adjustForA3Duplex", Messages.getString("klo.duplex.la") + " (A3)", false);
    /**
     * The file name of a participant list that is imported on the next start of the exam, see
     * KlausApplication.start(); empty when none is pending. Never exported.
     */
    public static final TextSetting2 pendingImportParam = new TextSetting2("klausPendingImport", "", "");
    /**
     * The default is the enum constant's name, TWO_COL, stored as text, so reading it back means
     * matching ColumnCount names.
     */
    public static final TextSetting2 answerSheetColsParam = new TextSetting2("answerSheetCols", Messages.getString("printexam.answersheet.cols"), ColumnCount.TWO_COL.name());
    public static final YesNoSetting2 repeatHeaderParam = new YesNoSetting2("repeatHeader", Messages.getString("printexam.repeat.header.qs"), false, Messages.getString("printexam.he.repeat.header.qs"));
    public static final YesNoSetting2 answerSheetSubheadParam = new YesNoSetting2("answerSheetSubh", Messages.getString("printexam.subhead.answersheet"), false);
    public static final YesNoSetting2 answerSheetInstrParam = new YesNoSetting2("answerSheetInstr", Messages.getString("printexam.instrution.on.answersheet"), false);
    public static final YesNoSetting2 answerSheetIntroParam = new YesNoSetting2("answerSheetExampartIntroAndClosingText", Messages.getString("printexam.exampart.intro.and.closing.text"), false);
    public static final YesNoSetting2 vignetteTogetherParam = new YesNoSetting2("vignetteIntroTogether", Messages.getString("printexam.keep.vignette.and.first.question.together"), false, Messages.getString("printexam.he.keep.vignette.and.first.question.together"));
    /**
     * The order differs from the field order; for example, answerSheetInstrParam and
     * pendingImportParam come last. This order is kept in getParams and in the exportable list.
     */
    private static final Setting2[] allParams = new Setting2[]{
            useGenericQuestParam,
            lookParam,
            trueOptionCountParam,
            trueOptionCountTextParam,
            questSpaceParam, inkSpreadParam, duplexParam, a3DuplexParam,
            answerSheetColsParam, repeatHeaderParam, answerSheetSubheadParam,
            answerSheetIntroParam, vignetteTogetherParam, pointsSingularTextParam,
            pointsPluralTextParam, kPrimYesTextParam, kPrimNoTextParam,
            answerSheetInstrParam, pendingImportParam
    };
    /**
     * These parameters are never exported: generic quest, look, both duplex settings and the pending
     * import. Anything added here also disappears from ParamCollector's export.
     */
    private static final Setting2[] excludedParams = new Setting2[]{
            useGenericQuestParam,
            lookParam,
            duplexParam, a3DuplexParam, pendingImportParam
    };
    /**
     * The instance comes after both arrays, so they are already set when the constructor runs.
     */
    private static final KlausApplicationParams instance = new KlausApplicationParams();

    public static KlausApplicationParams getInstance() {
        return instance;
    }

    @Override
    public Setting2[] getParams() {
        return allParams;
    }

    /**
     * Returns the parameters in allParams order with the excluded ones removed. For example, 19
     * parameters minus 5 excluded gives 14.
     */
    public List<Setting2> getExportableParams() {
        // StreamEx.without drops every element equal to one of the excluded settings and keeps the
        // order of the rest.
        return StreamEx.of(allParams)
                .without(excludedParams)
                .toList();
    }

    @Override
    public String getDescription() {
        // Returns the class name as a literal, and shortTitle reuses it.
        return "KlausApplicationParams";
    }

    @Override
    public String shortTitle() {
        return this.getDescription();
    }

}
