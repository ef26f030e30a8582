/*
 * Builds the reset dialog for a list of courses held in value. doAction scans the courses to
 * choose labels and warning text for cover, questionnaire or both. getAction prepares the shared
 * ResetExamsAction job and passes it through the base dialog's reset options. Subclasses can hook
 * in a finished listener and a language provider through createFinishedListener and
 * buildWarningMessage.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ResetAction2 extends ResetOptionsDialog {
    private ResetExamsAction job = new ResetExamsAction();
    private String warningText;

    public ResetAction2(ResetMode mode) {
        super(mode);

        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialized; it must not depend on them.
        ActionFinishedListener listener = createFinishedListener();
        if (listener != null) {
            job.setFinishedListener(listener);
        }
    }

    /**
     * Returning a provider makes getAction attach it to the job; null leaves the job unchanged.
     */
    @Nullable
    protected LanguageProvider buildWarningMessage() {
        return null;
    }

    @Override
    public void doAction() {

        boolean hascover = false;
        boolean hasquest = false;
        // Courses without results are skipped; each remaining course counts as cover if it has a
        // main survey, otherwise as questionnaire.
        for (Course course : (List<Course>) (List) value) {
            if (!course.hasResults()) {
                continue;
            }
            if (course.getMainSurvey() != null) {
                hascover = true;
            } else {
                hasquest = true;
            }
            // Once both kinds are found, no further course can change the outcome.
            if (hascover && hasquest) {
                break;
            }
        }
        // Example: one course with a main survey and one without, both with results, gives the
        // combined cover-and-questionnaire texts.
        if (hascover && hasquest) {
            onlyXmlButton.setText(Messages.getString("resetva.bt.onlyxml.coverandquest"));
            resetAllButton.setText(Messages.getString("resetva.bt.resandxml.coverandquest"));
            warningText = Messages.getString("resetva.warn.reset.coverandquest");
        } else if (hascover) {
            onlyXmlButton.setText(Messages.getString("resetva.bt.onlyxml.cover"));
            resetAllButton.setText(Messages.getString("resetva.bt.resandxml.cover"));
            warningText = Messages.getString("resetva.warn.reset.cover");
        } else if (hasquest) {
            onlyXmlButton.setText(Messages.getString("resetva.bt.onlyxml.quest"));
            resetAllButton.setText(Messages.getString("resetva.bt.resandxml.quest"));
            warningText = Messages.getString("resetva.warn.reset.quest");
        } else {
            warningText = "";
        }
        // The buttons are shown only when at least one course has results.
        onlyXmlButton.setVisible(hascover || hasquest);
        resetAllButton.setVisible(hascover || hasquest);
        super.doAction();
    }

    @Override
    protected String getPaperWarning() {
        return warningText;
    }

    /**
     * Hook for subclasses; null means the job gets no finished listener.
     */
    protected ActionFinishedListener createFinishedListener() {
        return null;
    }

    @Override
    public String getName() {
        return "Zurücksetzen";
    }

    @Override
    public String getDetails() {
        // Both result-deletion modes share one description; a mode with no case falls back to the
        // name.
        switch (mode) {
            case CHOICE:
                return "Gedruckte Fragebögen oder Bewertungen zurücksetzen";
            case INVALIDATE_PAPERQ:
                return "Fragebögen zurücksetzen";
            case DELETE_PAPER_RESULTS:
            case DELETE_RESULTS:
                return "Bewertungen löschen";
            case INVALIDATE_PAPERQ_AND_DELETE_RESULTS:
                return "Gedruckte Fragebögen und Bewertungen zurücksetzen";
        }
        return getName();
    }

    @Override
    public String getSubtitle() {
        return "tb_reset_event";
    }

    @Override
    public ActionTask getAction() {
        job.validateExams((List) value);
        // The job resets the chosen courses.
        job.apply(value);
        if (buildWarningMessage() != null) {
            job.setPermutation(buildWarningMessage());
        }

        if (!applyResetOptions(job)) {
            return null;
        }
        return job;
    }

    public String validateSelection(List<Course> selection) {
        // Rejects a null or empty selection; anything else passes.
        if (selection == null || selection.isEmpty()) {
            return Messages.getString("veranstaltung.nothing.selected");
        }

        return null;
    }

    @Override
    public String check(Object selection) {
        // The selection is cast unchecked; its elements are treated as courses only when they are
        // used.
        return validateSelection((List<Course>) selection);
    }

}
