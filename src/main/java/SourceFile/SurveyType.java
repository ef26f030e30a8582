package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Interessante Konstellationen:
 *
 * + eine Welle, ein Fragebogen
 * + mehrere Wellen, ein Fragebogen je Welle
 * + mehrere Wellen, neuer Fragebogen
 * + Kategorien, eindeutig / 1 (Fragebögen nicht wiederholt erfassbar müssen genau einer Kategorie 1:1 gewiesen werden)
 * + Kategorien, wiederholt erfassbar / 1 (Fragebögen müssen nur existieren, nicht jeder 1 Kategorie zugewiesen werden)
 * + Kategorien, eindeutig / n (mehrere Kategorienbögen je alumni, z.B. 2 Bögen stud. Lehre für 5 pers)
 *
 */
public enum SurveyType {

    /**
     * Keys are the values passed to fromKey, so changing one breaks lookup of values already
     * stored under the old key.
     */
    ONE_WAVE_ONE_QUESTIONNAIRE("onewaveonequest", "Eine Welle, ein Fragebogen",
            "Die einfachste Variante: eine einmalige Befragung duchführen."),
    MULTIPLE_WAVES_ONE_QUESTIONNAIRE("multiwavesonequest", "Mehrere Wellen, ein Fragebogen",
            "Dieselben Leute mehrfach befragen, jeweils mit den gleichen Fragen."),
    MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES("multiwavesdiffquests", "Mehrere Wellen, unterschiedliche Fragebögen",
            "Dieselben Leute mehrfach befragen, mit jeweils unterschiedlichen Fragen."),

    /**
     * The four category types pass true as the categorized flag; all other constants use the
     * three-argument constructor and are not categorized.
     */
    CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT("categories", "Kategorien, eindeutig / einer",
            "Befragte bzw. Gruppen werden jeweils genau einer Kategorie, also einem Bogen, zugeordnet.", true),
    CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT("flexiblecategories", "Kategorien, wiederholbar / einer",
            "Befragte bzw. Gruppen werden in Teilmengen aufgeteilt, die jeweils einen Satz an Kategorien, also Bögen, zugeordnet haben.", true),
    CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT("categoriesmulti", "Kategorien, eindeutig / Liste",
            "Befragten bzw. Gruppen wird jeweils eine eigene Liste von Kategorien, also Bögen, zugeordnet.", true),
    CATEGORIES_NONUNIQUE_KEYS_LIST_PER_PARTICIPANT("flexiblecategoriesmulti", "Kategorien, wiederholbar / Liste",
            "Kategorien, also Bögen, werden in Teilmengen aufgeteilt. Befragten bzw. Gruppen wird jeweils eine eigene Liste dieser Teilmengen zugeordnet.", true),

    /**
     * Stands for all category types in selection lists; it is categorized but not checked by any
     * of the unique, list or non-unique predicates.
     */
    GUI_CATEGORIES_DUMMY("dummy", "Mehrere Kategorien", "Mehrere Kategorien", true),

    BOARD_ELECTION("election", "Gremienwahl", "Einmalige Befragung mit bekannten Befragten, ohne Antwortzuordnung.");

    @NonNls
    private final String key;
    private final String label;
    private final String description;
    private final boolean categorized;

    /**
     * Types built with this constructor are not categorized.
     */
    SurveyType(@NonNls String key, String label, String description) {

        this(key, label, description, false);
    }

    SurveyType(@NonNls String key, String label, String description, boolean categorized) {
        this.key = key;
        this.label = label;
        this.description = description;
        this.categorized = categorized;
    }
    /**
     * Returns the types selectable in dialogs.
     *
     * @return currently supported {@link SurveyType}s.
     */
    public static List<SurveyType> selectableTypes() {
        // Only these four constants are offered; the concrete category types and BOARD_ELECTION
        // are not selectable here.
        return List.of(ONE_WAVE_ONE_QUESTIONNAIRE, MULTIPLE_WAVES_ONE_QUESTIONNAIRE, MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES,
                GUI_CATEGORIES_DUMMY);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Returns null for an unknown or null key, so callers must handle a missing type.
     */
    public static SurveyType fromKey(String key) {
        for (SurveyType surveyType : values()) {
            if (surveyType.key.equals(key)) {
                return surveyType;
            }
        }
        return null;
    }

    /**
     * Returns whether this type of survey, have questionnaires or categories assigned to them.
     */
    public boolean requiresAssignment() {
        // BOARD_ELECTION needs an assignment although it is not categorized.
        return categorized || this == BOARD_ELECTION;
    }

    public boolean isCategorized() {
        return categorized;
    }

    public boolean isCategoryMode() {
        return categorized;
    }

    public boolean isCategoriesMode() {
        return categorized;
    }

    public boolean isCategory() {
        return categorized;
    }

    public boolean usesCategories() {
        return categorized;
    }

    /**
     * Whether a change of a participant's category key is checked against the surveys of the
     * removed categories (see Participant.checkFreeValueChange), which only category types do.
     */
    public boolean isKeyChangeChecked() {
        return categorized;
    }

    /**
     * Whether a questionnaire's category (free value) stays fixed once the questionnaire runs or
     * has responses; as with {@link #isKeyChangeChecked()}, only category types link by it.
     */
    public boolean locksFreeValueWithVotes() {
        return categorized;
    }

    /**
     * Whether the survey runs in category mode (the category mail templates, the participant
     * limit column of the wave tables), see {@link #isCategorized()}.
     */
    public boolean isEnabled() {
        return categorized;
    }

    /**
     * Whether participants take part only in the surveys assigned to them, see
     * {@link #requiresAssignment()}.
     */
    public boolean isGroupsOnly() {
        return requiresAssignment();
    }

    /**
     * Whether each participant has its own selection of surveys, see {@link #requiresAssignment()}.
     */
    public boolean isPerParticipant() {
        return requiresAssignment();
    }

    /**
     * Whether a participant's links are filled from the survey assigned to the participant, see
     * {@link #requiresAssignment()}.
     */
    public boolean isSurveyBased() {
        return requiresAssignment();
    }

    /**
     * Whether the participants are grouped into categories, see {@link #isCategorized()}.
     */
    public boolean isWithGroups() {
        return categorized;
    }

    /**
     * Whether a project of this type holds several courses (waves or categories), so that
     * participants are chosen through their courses.
     */
    public boolean isMultiCourse() {
        return this != ONE_WAVE_ONE_QUESTIONNAIRE;
    }

    /**
     * Whether the project has the column that links categories and respondents, see
     * {@link #needsKeyColumn()}.
     */
    public boolean usesLinkColumn() {
        return needsKeyColumn();
    }

    /**
     * @return true for the category types and the board election, see {@link #requiresAssignment()}
     */
    public boolean isCategoriesOrBoardElection() {
        return requiresAssignment();
    }

    /**
     * Whether the participant list has the column of the assigned categories (keys).
     */
    public boolean needsKeyColumn() {
        return requiresAssignment();
    }

    /**
     * Whether a participant may have several keys, see {@link #isListPerParticipant()}.
     */
    public boolean allowsMultipleKeys() {
        return isListPerParticipant();
    }

    /**
     * Whether each key (free value) may be given once only, see {@link #isUniqueKeyed()}.
     */
    public boolean requiresUniqueFreeValues() {
        return isUniqueKeyed();
    }

    public boolean isUniquePseudonyms() {
        return isUniqueKeyed();
    }

    public boolean isUniqueOnePerParticipant() {
        return this == BOARD_ELECTION || this == CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT;
    }

    public boolean isUniqueKeyed() {
        return this == BOARD_ELECTION || this == CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT || this == CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT;
    }

    /**
     * Is type, where a single participant receives a collection of questionnaires.
     *
     * @return true if a participant is assigned a list of questionnaires instead of a single one.
     */
    public boolean isListPerParticipant() {
        return this == CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT || this == CATEGORIES_NONUNIQUE_KEYS_LIST_PER_PARTICIPANT;
    }

    /**
     * These types shareing the structure of multiple questionnaires with the same questions, but independent in its answers
     *
     * @return true for the non-unique category types and CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT
     */
    public boolean isNonUniqueKeyed() {
        // CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT counts as both unique and non-unique keyed.
        return this == CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT || this == CATEGORIES_NONUNIQUE_KEYS_LIST_PER_PARTICIPANT
                || this == CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT;    }

    /**
     * True only for CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT, the one type in both
     * isNonUniqueKeyed and isUniqueKeyed.
     */
    public boolean isUniqueListKeyed() {
        return isNonUniqueKeyed() && isUniqueKeyed();
    }

    public static int getAnswerIndex(Evaluation evaluation) {
        return evaluation.getFreeAttributeIndex(evaluation.getAnswerField());
    }

    /**
     * The answer text sits in the free attribute whose index the survey's evaluation gives for its
     * answer field.
     */
    public static String getAnswerText(Course course) {
        Evaluation evaluation = course.getEvaluation();
        return course.getFreeAttribute(evaluation.getFreeAttributeIndex(evaluation.getAnswerField()));
    }

    public static void setAnswerText(Course course, String newAnswer) {
        Evaluation evaluation = course.getEvaluation();
        course.setFreeAttribute(evaluation.getFreeAttributeIndex(evaluation.getAnswerField()), newAnswer);
    }

}
