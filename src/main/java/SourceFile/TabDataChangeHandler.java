package SourceFile;

import java.util.ArrayList;

/**
 * Speichert nach Datenänderungen eines Tabs die gewählte Veranstaltung und überträgt bei mehreren Wellen mit einem
 * Fragebogen deren Kataloge auf die übrigen Veranstaltungen.
 */
class TabDataChangeHandler implements TabDataListener {
    final CatalogueAssignmentTab tabSaver;
    final SurveyView tabSource;

    TabDataChangeHandler(SurveyView source, CatalogueAssignmentTab dest) {
        tabSource = source;
        tabSaver = dest;
    }

    @Override
    public void tabDataChanged() {
        // Without a selected course there is nothing to save or propagate, so the change is
        // ignored.
        Course course = (Course) tabSource.getSelected();
        if (course == null) return;
        tabSaver.commit(course);
        Evaluation e = course.getEvaluation();
        // Only when several waves share one questionnaire are this course's additional catalogues
        // copied to every other course of the same evaluation, each saved individually.
        if (e.getProjectMode() == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE) {
            // Kataloge auf andere Wellen synchronisieren
            ArrayList list = course.getAdditionalGroups();
            for (Course other : e.getCourses()) {
                // The source course was already saved above and is skipped here.
                if (other.equals(course)) continue;
                other.addGroups(list);
                other.save();
            }
        }
    }

}
