/*
 * Lets the user pick questionnaires (courses) to devalue for a list of participants held in value.
 * The candidates offered come from findEligible, which keeps only courses usable by every
 * participant. check uses the same filter to refuse the action up front. getAction hands the
 * chosen courses and the participants to a DevalueWorker.
 */
package SourceFile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public class DevalueQuestionnaireAction extends SelectItemsDialog {

    public DevalueQuestionnaireAction() {
        super("Fragebogen entwerten");
    }

    @Override
    public ActionTask getAction() {
        DevalueWorker devalueWorker = new DevalueWorker();
        devalueWorker.setTargets(itemPanel.getSelectedItems(), (List) value);
        return devalueWorker;
    }

    @Override
    public String getName() {
        return "Fragebogen entwerten";
    }

    @Override
    public String getSubtitle() {
        return "tb_devalue_questionnaire";
    }

    @Override
    public String getActionText() {
        return "Fragebogen entwerten";
    }

    @Override
    public JComponent createContent() {
        return super.buildPanel("Fragebogen", "entwerten");
    }

    public String check(List<Participant> participants) {
        if (findEligible(participants).isEmpty()) {
            // With two or more participants the text says the courses must be common to all of
            // them, since findEligible intersects across participants.
            return "Zurücksetzen erfordert " + (participants.size() < 2 ? "" : "gemeinsame ") + Course.getTermNamePlural() + ", die Befragtenvariablen enthalten, gedruckt und ohne Bewertungen sind.";
        }
        return null;
    }


    @Override
    protected Set<Course> collectMatchingItems() {
        return findEligible((List) value);
    }

    private Set<Course> findEligible(List<Participant> participants) {
        Evaluation db = Application.getDatabase();
        // Starts from all courses in the database that have at least one online group, then
        // narrows per participant.
        Set<Course> values = new HashSet<>(db.getCourses());
        values.removeIf(c -> !c.hasAnyOnlineGroup()); // erzeugte Papierbögen
        for (Participant participant : participants) {
            // Once nothing is left, no later participant can add a course back, so the loop
            // returns early.
            if (values.isEmpty()) {
                return values;
            }
            // Drops a course if this participant cannot see it, has no start date for it, or
            // already has evaluations in it. Example: A is visible to both participants and B only
            // to the first, so only A survives.
            values.removeIf(course -> !course.isVisibleFor(participant) ||
                    course.getStartDateFor(participant) == null ||     // kein Papierbögen
                    participant.getStatus(course).hasEvaluations());          // Bewertungen
        }
        return values;
    }
}
