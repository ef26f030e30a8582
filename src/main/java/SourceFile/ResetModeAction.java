/*
 * Reset action whose name, subtitle and selection checks depend on the reset mode. It clears
 * caches after the job finishes through a ResetFinishedListener.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

public class ResetModeAction extends ResetAction2 {
    private static final Logger logger = Logger.getLogger(ResetModeAction.class.getName());

    public ResetModeAction(ResetMode mode) {
        super(mode);
    }

    @Override
    protected ActionFinishedListener createFinishedListener() {
        // Supplied to the base constructor, so the caches are cleared after each reset job.
        return new ResetFinishedListener(this);
    }

    @Override
    public String getName() {
        // Modes without a branch, such as CHOICE, get the generic reset name built from the course
        // term.
        if (mode == ResetMode.INVALIDATE_PAPERQ) {
            return "Papierfragebögen entwerten";
        }
        if (mode == ResetMode.DELETE_RESULTS) {
            return "Bewertungen löschen";
        }
        if (mode == ResetMode.DELETE_PAPER_RESULTS) {
            return "Bewertungen aus Papierfragebögen löschen";
        }
        return Course.getTermNamePlural() + " zurücksetzen";
    }

    @Override
    public String getSubtitle() {
        if (mode == ResetMode.INVALIDATE_PAPERQ) {
            return "tb_devalue_questionnaire";
        }
        if (mode == ResetMode.DELETE_RESULTS) {
            return "tb_clear_valuations";
        }
        if (mode == ResetMode.DELETE_PAPER_RESULTS) {
            return "tb_clear_valuations_in_paper_questionnaires";
        }
        return "tb_reset_to_default";
    }

    @Override
    public String validateSelection(List<Course> selection) {
        // Devaluing paper questionnaires passes as soon as one selected course has results.
        if (mode == ResetMode.INVALIDATE_PAPERQ) {
            for (Course item : selection) {
                if (item.hasResults()) {
                    return null;
                }
            }
            // The error wording depends on the count: several courses get the plural message, one
            // gets the short one.
            if (selection.size() > 1) {
                return "Für keine der gewählten " + Course.getTermNamePlural() + " wurden Papierfragebögen erzeugt.";
            } else {
                return "Es wurden keine Papierfragebögen erzeugt.";
            }
        }
        if (mode == ResetMode.DELETE_PAPER_RESULTS) {
            // Paper results can be deleted separately only when answer mappings are stored.
            if (Application.getDatabase().getMappingType() == ParticipantType.KNOWN_NO_MAPPING) {
                return "Da keine Antwortzuordnung gespeichert wird, können nur alle Bewertungen gemeinsam gelöscht werden.";
            }

        }
        // Both delete modes need at least one course with responses. Example: three selected
        // courses with none give the plural message.
        if (mode == ResetMode.DELETE_RESULTS || mode == ResetMode.DELETE_PAPER_RESULTS) {
            for (Course item : selection) {
                if (item.hasAnyResponses()) {
                    return null; // kein Fehler
                }
            }
            if (selection.size() > 1) {
                return "Für keine der gewählten " + Course.getTermNamePlural() + " liegen Bewertungen vor.";
            } else {
                return Messages.getString("resultsdialog.er.noresults");
            }
        }
        // Other modes accept any selection.
        return null;
    }

    @Override
    public String check(Object selection) {
        return validateSelection((List<Course>) selection);
    }

}
