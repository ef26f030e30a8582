/*
 * Enumerates the named settings a question block can carry, each tied to a short storage key, an
 * optional meta key, a German description and a required flag. fromKey maps a stored key back to
 * its constant by scanning all values, and getTypeName supplies one fixed type name shared by all
 * of them.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum QuestionBlockAttribute {
    PAPER_PAGEBREAK_POSITIONS("paperbreaks", "METAKEY_PAPER_BREAKS", "Positionen der manuellen Seitenumbrüche im Papierfragebogen", true),
    DETAIL_RESULTS_PAGEBREAK_POSITIONS("detrespbs", "METAKEY_DETAIL_RESULT_BREAKS", "Positionen der manuellen Seitenumbrüche in Detailauswertungen", false),
    PROFILE_RESULTS_PAGEBREAK_POSITIONS("profrespbs", "METAKEY_PROFILE_RESULT_BREAKS", "Positionen der manuellen Seitenumbrüche in Profilauswertungen", false),
    WEB_COLUMN_DIVIDER_POSITION("webColPos", "METAKEY_WEB_COL_DIV_POSITION", "Position des Spaltentrenners im Onlinefragebogen", false),
    PAPER_DISTANCES("distances", "METAKEY_PAPER_DISTANCES", "Positionen und Werte der manuellen Abstände im Papierfragebogen", false),
    COLUMN_DIVIDER_POSITION("coldivpos", "METAKEY_COL_DIV_POSITION", "Position des Spaltentrenners im Papierfragebogen", false),
    ITERATE_BY_QUESTION("itByQuest", "METAKEY_ITERATE_BY_QUESTION", "Fragenweise iterieren", false),
    EXTERNAL_ID("externalId", "METAKEY_EXTERNAL_ID", "externe ID", false),
    COLUMNS_IN_ANSWER_SHEET("columnsInAnswerSheet", "METAKEY_COLUMNS_IN_ANSWER_SHEET", "Spalten auf dem Antwortbogen", false),
    KLAUS_TYPE("klausType", "METAKEY_KLAUS_TYPE", "Typ des Frageblocks (Prüfungsteil oder Vignette)", false),
    KLAUS_EXAMPART_MIN_PASS_POINTS("kEPMinP", "METAKEY_KLAUS_EXAMPART_MIN_PASS_POINTS", "Minimal nötige Punktzahl zum Bestehen eines Prüfungsteils (inkl. Name der Notenstufe)", false),
    /**
     * The three scoring rules have no meta key, so getMetaKey returns null for these constants.
     */
    SINGLE_SCORING("singlScor", null, "Bepunktungsregel für Einfachauswahlfragen", false),
    MULTI_SCORING("multScror", null, "Bepunktungsregel für Mehrfachauswahlfragen", false),
    KPRIM_SCORING("kprimScor", null, "Bepunktungsregel für K-Prim-Fragen", false),
    META_QUESTIONS("metaQuest", "METAKEY_META_QUESTIONS", "Ist Frageblock für Metafragen", false),
    KLAUS_EXAMPART_MIN_POINTS("minPoints", "METAKEY_KLAUS_EXAMPART_MIN_POINTS", "Punktzahl, die in diesem Frageblock mindestesn erreicht wird", false),
    VALIDATION_RULE("validationRule", "METAKEY_VALIDATION_RULE", "Gültigkeitsregel eines Frageblocks", true),
    MARKING_SIZE("marking.size", "METAKEY_MARKING_SIZE", "Ankreuzfeldgröße", false),
    ONLINE_BREAK("onlineBreak", "METAKEY_ONLINE_BREAK", "An diesem Block bei Block-bei-Block-Darstellung neue Seite beginnen", false),
    ONLINE_PERCENT("onlinePercent", "METAKEY_ONLINE_PERCENT", "Prozentanzeige im Fortschrittsbalken für diesen Block bei feinstufiger Block-für-Block-Darstellung", false),
    ONLINE_QUESTION_SPACE("online.quest.space", "METAKEY_ONLINE_QUESTION_SPACE", "Abstand zum vorherigen Element im Portal", false),
    ONLINE_SCALED_BLOCK_SPACE("scaledblock.space", "METAKEY_ONLINE_SCALED_BLOCK_SPACE", "Abstand über Batterie-Block", false),
    KEEP_TOGETHER("keep.together", "KEEP_TOGETHER", "Soll dieser Block im Papierfragebogen möglichst auf einer Seite zusammengehalten werden", false),
    BATTERY_LAYOUT("battery.layout", "METAKEY_BATTERY_LAYOUT", "Batteriefragen-Layout (nicht gesetzt <==> keine Batteriefrage)", false),
    BLOCK_COLUMNS_PAPER("block.columns.paper", "METAKEY_BLOCK_COLUMNS_PAPER", "Fragen im Block sollen zweispaltig gesetzt werden", false),
    QUESTION_INTRO_NUMBER_PAPER("paper.intro.number", "METAKEY_QUESTION_INTRO_NUMBER_PAPER", "Fragennummer auf Papierfragebögen bei MC-Batterien vor dem Einleitungstext", false),
    QUESTION_INTRO_NOTE_PAPER("paper.intro.note", "METAKEY_QUESTION_INTRO_NOTE_PAPER", "Hinweis auf Papierfragebögen bei MC-Batterien nach dem Einleitungstext", true),
    AFTER_DOZENTBLOCK_TEXT("dozentblock.end.text", "METAKEY_TEXT_AFTER_DOZENTBLOCK", "Text nach den iterierenden Blöcken", true),
    /**
     * Six constants are marked required: the paper page breaks, the validation rule, the paper
     * intro note, the text after the iterating blocks, and both note entries here.
     */
    QB_NOTE_LABEL("online.note.label", "QB_NOTE_LABEL", "Link zum Hinweistext", true),
    QB_NOTE("online.note", "QB_NOTE", "Hinweistext", true),
    QB_SHOW_NOTE("online.show.note", "QB_SHOW_NOTE", "ob Hinweis angezeigt werden soll", false),
    MEDIATYPE("mediatype", "MEDIATYPE", "ob Block auf Papier- und/oder Onlinebögen angezeigt/erfasst werden soll", false),
    FILTER_FORMULA("filter.formula", "FILTER_FORMULA", "Filterformel eines Frageblocks", false);

    /**
     * fromKey matches on this key exactly and case-sensitively; if two constants shared a key, the
     * one declared first would always win.
     */
    private final String key;
    private final String metaKey;
    private final String description;
    private final boolean required;

    QuestionBlockAttribute(@NonNls String key, @NonNls String metaKey, String description, boolean required) {
        this.key = key;
        this.metaKey = metaKey;
        this.description = description;
        this.required = required;
    }

    public String getKey() {
        return key;
    }

    public String getMetaKey() {
        return metaKey;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Linear scan in declaration order. It returns null for an unknown key and also for a null
     * key, because String.equals never matches null.
     */
    public static QuestionBlockAttribute fromKey(@NonNls String key) {
        for (QuestionBlockAttribute a : values()) {
            if (a.getKey().equals(key)) return a;
        }
        return null;
    }

    /**
     * Same string for every constant; it does not depend on any attribute.
     */
    @NonNls
    public static String getTypeName() {
        return "questionblockatt";
    }
}
