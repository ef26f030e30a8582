/*
 * Defines the recipient groups a user can choose. Each has a database id, a description template,
 * and the participant types, survey types and required columns for which it may be offered.
 * getDescription fills the template with the current courses and participant wording, and toString
 * wraps that text in HTML. getVisibleSelections filters against the current database evaluation
 * and caches the result until clearCache is called, while getSelectionsFor filters against a given
 * evaluation without caching.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public enum ParticipantSelection {
    /**
     * The templates use $$name$$ placeholders that getDescription fills in. The two e-mail
     * selections also require the EMAIL_ADDRESS column, and NOT_ANSWERED and ANSWERED are not
     * offered for the two CATEGORIES_NONUNIQUE survey types.
     */
    ALL(1, "Alle $$pa$$",
            Arrays.asList( ParticipantType.ANONYMOUS_NOGROUPS, ParticipantType.ANONYMOUS_GROUPS, ParticipantType.PSEUDONYMOUS, ParticipantType.KNOWN_W_MAPPING, ParticipantType.KNOWN_NO_MAPPING, ParticipantType.KNOWN_INVISIBLE_MAPPING),
            Arrays.asList( SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES, SurveyType.CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT, SurveyType.CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT, SurveyType.CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT, SurveyType.CATEGORIES_NONUNIQUE_KEYS_LIST_PER_PARTICIPANT, SurveyType.BOARD_ELECTION),
            Collections.emptyList()),
    NOT_ANSWERED(2, "Alle $$pa$$, die den Fragebogen $$oneOrMoreVa$$ <b>noch nicht beantwortet</b> haben.",
            Arrays.asList( ParticipantType.ANONYMOUS_NOGROUPS, ParticipantType.ANONYMOUS_GROUPS, ParticipantType.PSEUDONYMOUS, ParticipantType.KNOWN_W_MAPPING, ParticipantType.KNOWN_NO_MAPPING, ParticipantType.KNOWN_INVISIBLE_MAPPING),
            Arrays.asList( SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES, SurveyType.CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT, SurveyType.CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT, SurveyType.BOARD_ELECTION),
            Collections.emptyList()),
    ANSWERED(3, "Alle $$pa$$, die den Fragebogen $$oneOrMoreVa$$ <b>bereits beantwortet</b> haben.",
            Arrays.asList( ParticipantType.ANONYMOUS_NOGROUPS, ParticipantType.ANONYMOUS_GROUPS, ParticipantType.PSEUDONYMOUS, ParticipantType.KNOWN_W_MAPPING, ParticipantType.KNOWN_NO_MAPPING, ParticipantType.KNOWN_INVISIBLE_MAPPING),
            Arrays.asList( SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES, SurveyType.CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT, SurveyType.CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT, SurveyType.BOARD_ELECTION),
            Collections.emptyList()),
    E_MAIL_SENT(4, "Alle $$pa$$, die ihre Zugangsdaten bereits per E-Mail zugesandt bekommen haben.",
            Arrays.asList( ParticipantType.KNOWN_W_MAPPING, ParticipantType.KNOWN_NO_MAPPING, ParticipantType.KNOWN_INVISIBLE_MAPPING),
            Arrays.asList( SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES, SurveyType.CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT, SurveyType.CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT, SurveyType.CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT, SurveyType.CATEGORIES_NONUNIQUE_KEYS_LIST_PER_PARTICIPANT, SurveyType.BOARD_ELECTION),
            Arrays.asList( ParticipantField.EMAIL_ADDRESS)),
    E_MAIL_NOT_SENT(5, "Alle $$pa$$, die noch keine Zugangsdaten per E-Mail zugesandt bekommen haben.",
            Arrays.asList( ParticipantType.KNOWN_W_MAPPING, ParticipantType.KNOWN_NO_MAPPING, ParticipantType.KNOWN_INVISIBLE_MAPPING),
            Arrays.asList( SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES, SurveyType.CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT, SurveyType.CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT, SurveyType.CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT, SurveyType.CATEGORIES_NONUNIQUE_KEYS_LIST_PER_PARTICIPANT, SurveyType.BOARD_ELECTION),
            Arrays.asList( ParticipantField.EMAIL_ADDRESS)),
    CUSTOM(6, "Die $$pa$$, die im nächsten Schritt ausgewählt werden.",
            Arrays.asList( ParticipantType.KNOWN_W_MAPPING, ParticipantType.KNOWN_NO_MAPPING, ParticipantType.KNOWN_INVISIBLE_MAPPING),
            Arrays.asList( SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE, SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES, SurveyType.CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT, SurveyType.CATEGORIES_UNIQUE_KEYS_LIST_PER_PARTICIPANT, SurveyType.CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT, SurveyType.CATEGORIES_NONUNIQUE_KEYS_LIST_PER_PARTICIPANT, SurveyType.BOARD_ELECTION),
            Collections.emptyList());

    /**
     * A cache used by getVisibleSelections. Its first call fills it, and later calls return
     * that result until clearCache is called.
     */
    private static List<ParticipantSelection> cache;
    private int dbId;
    private String descriptionTemplate;
    /**
     * Participant types under which this selection may be offered. They are checked with contains,
     * so their order does not matter.
     */
    private List<ParticipantType> participantModes;
    private List<SurveyType> questionnaireTypes;
    /**
     * Columns that must all be enabled or available before the selection is listed; an empty list
     * sets no such condition.
     */
    private List<ParticipantField> requiredFields;

    ParticipantSelection(int dbId, String description, List<ParticipantType> participantModes, List<SurveyType> questionnaireTypes, List<ParticipantField> requiredFields){
        this.dbId=dbId;
        this.descriptionTemplate =description;
        this.participantModes=participantModes;
        this.questionnaireTypes=questionnaireTypes;
        this.requiredFields=requiredFields;
    }

    public int getDbId() {
        return dbId;
    }

    /**
     * Returns an empty string when the database has no courses. The oneOrMoreVa text itself
     * contains $$va$$, so it has to be inserted before the va placeholder is replaced. With one
     * course the text names it in quotes; with several it stays generic.
     */
    public String getDescription() {
        String description=descriptionTemplate;
        List<Course> courseList =Application.getDatabase().getCourses();
        if(courseList==null || courseList.isEmpty()) return "";
        String oneOrMoreVa;
        if(courseList.size()>1)
        {
            oneOrMoreVa="einer $$va$$";
        }else{
            oneOrMoreVa="der $$va$$ \""+courseList.get(0).getName15()+"\"";
        }
        description=Stuff.replacePlaceholder(description, "oneOrMoreVa", oneOrMoreVa);
        description=Stuff.replacePlaceholder(description,"pa",Participant.getPluralLabelAccusative());
        description=Stuff.replacePlaceholder(description,"va", Course.getTermName());
        return description;
    }

    @Override
    public String toString()
    {
        // Returns the filled-in description wrapped by HtmlTags.wrapHtml, so anything that
        // displays the enum through toString shows that text.
        return HtmlTags.wrapHtml(getDescription());
    }

    private boolean isModeAllowed(ParticipantType participantType){
        return participantModes.contains(participantType);
    }
    private boolean isQuestionnaireTypeAllowed(SurveyType surveyType){
        return questionnaireTypes.contains(surveyType);
    }

    /**
     * Synchronized on the class so that the lazy fill, clearCache and getSelectionsFor do not
     * interleave. A selection is kept only if the database's participant type and survey type are
     * both allowed and every required column reports isEnabled. For example, E_MAIL_SENT is left
     * out when EMAIL_ADDRESS is disabled. The cached list is unmodifiable and ignores later
     * changes until clearCache runs.
     */
    public static synchronized Collection<ParticipantSelection> getVisibleSelections()
    {
        if (cache == null) {
            List<ParticipantSelection> list = new ArrayList<>();
            for (ParticipantSelection selection : values()) {
                if (!selection.isModeAllowed(Application.getDatabase().getParticipantType())) continue;
                if (!selection.isQuestionnaireTypeAllowed(Application.getDatabase().getSurveyType())) continue;
                boolean ok = true;
                for (ParticipantField field : selection.requiredFields) {
                    if (!field.isEnabled()) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    list.add(selection);
                }
            }
            cache = Collections.unmodifiableList(list);
        }
        return cache;
    }

    /**
     * Computes the selections for the given evaluation on every call; the shared cache is not
     * used.
     */
    public static synchronized Collection<ParticipantSelection> getSelectionsFor(Evaluation evaluation)
    {
        {
            // Applies the same filter as getVisibleSelections, but participant type, survey type
            // and column availability come from the given evaluation. Columns are checked with
            // isAvailableFor instead of isEnabled.
            List<ParticipantSelection> list = new ArrayList<>();
            for (ParticipantSelection selection : values()) {
                if (!selection.isModeAllowed(evaluation.getParticipantType())) continue;
                if (!selection.isQuestionnaireTypeAllowed(evaluation.getSurveyType())) continue;
                boolean ok = true;
                for (ParticipantField field : selection.requiredFields) {
                    if (!field.isAvailableFor(evaluation)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    list.add(selection);
                }
            }
            return Collections.unmodifiableList(list);
        }
    }

    public static synchronized void clearCache()
    {
        // Makes the next getVisibleSelections call recompute from the current database. This is
        // needed after the participant type, survey type or enabled columns change, because the
        // cache does not notice such changes.
        cache = null;
    }

}
