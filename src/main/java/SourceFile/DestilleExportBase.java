package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hilfsklasse für die Exporte im Daten-Destille-Format.
 */
public abstract class DestilleExportBase implements ExportSpec<Course> {

    /**
     * Besondere Auswahlkonstanten, die über ihre Identität erkannt werden.
     */
    public final static List<Course> NONE_SELECTION = Collections.unmodifiableList(new ArrayList<>());
    /**
     * Both constants are empty lists and are told apart only by reference; any equals comparison
     * would treat them as equal.
     */
    public final static List<Course> ALL_SELECTION = Collections.unmodifiableList(new ArrayList<>());

    /**
     * Prüft, ob genau eine Veranstaltung ausgewählt ist; die beiden besonderen Konstanten werden gesondert behandelt.
     */
    public static boolean isSingleSelection(List<Course> selectedCourses) {
        if (selectedCourses == NONE_SELECTION) {
            return false;
        } else if (selectedCourses == ALL_SELECTION) {
            // ALL_SELECTION counts as a single selection.
            return true;
        } else {
            return selectedCourses.size() == 1;
        }
    }

    /**
     * Kontrolliert, ob der Export-Modus das Verfahren erlaubt.
     *
     * @return <code>null</code>, wenn der Export nach Befragten ausführbar ist, sonst wird eine Meldung geliefert
     * warum nicht.
     */
    protected final String participantMergeError(Evaluation evaluation, boolean mergeAllowed) {
        // Merging needs a combined export, a participant mode not limited to one course per
        // participant, and settings that allow merging. The message tells the first two cases
        // apart.
        boolean exportable = mergeAllowed;
        boolean oneCoursePerParticipant = evaluation.getProjectMode().isUniqueOnePerParticipant();
        exportable &= !oneCoursePerParticipant;
        exportable = exportable && evaluation.getSettings().allowsMerge();
        if (!exportable) {
            if (oneCoursePerParticipant) {
                return "Zusammenf\u00FChrung nach Befragten ist im gew\u00E4hlten Projektmodus \"" + evaluation.getProjectMode().getLabel() + "\" nicht m\u00f6glich, da jeder Befragte genau einer " +
                        Course.getTermName(evaluation) + " zugeordnet ist.";
            } else {
                return "Zusammenf\u00FChrung nach Befragten ist nur m\u00f6glich mit den Befragtenarten \"" +
                        ParticipantType.KNOWN_INVISIBLE_MAPPING.getHierarchyLabel() + "\"," +
                        "\"" + ParticipantType.KNOWN_W_MAPPING.getHierarchyLabel() + "\" und \"" +
                        ParticipantType.PSEUDONYMOUS.getHierarchyLabel() + "\".";
            }
        }
        return null;
    }

    protected final String personCodeMergeError(List<Course> selectedCourses, boolean mergeAllowed) {
        boolean exportable = mergeAllowed;
        exportable = exportable && allHavePersonCode(selectedCourses);
        if (!exportable) {
            return "Zusammenf\u00FChrung nach Personenkode ist nur m\u00f6glich, wenn die Kataloge aller " +
                    Course.getTermNamePlural() + " eine Personenkodefrage beinhalten.";
        }
        return null;
    }

    /**
     * Prüft, ob die Kataloge aller Veranstaltungen eine Personenkodefrage enthalten.
     *
     * @param selectedCourses lehrveranstaltungen
     * @return <code>true</code>, wenn keine Veranstaltung ohne Personenkodefrage ist
     */
    public static boolean allHavePersonCode(List<Course> selectedCourses) {
        for (Course course : selectedCourses) {
            // A course with no groups that have points counts as lacking a person code question.
            // An empty selection passes.
            if (course.getGroupsWithPoints().isEmpty()) {
                return false;
            }
        }
        return true;
    }

}
