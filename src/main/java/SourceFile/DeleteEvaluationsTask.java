/*
 * Cleans up the current evaluation context, but only when it has courses. It deletes votes that
 * carry no token, clears pending usage on each course's preview token, and flushes each course,
 * its lecturer and every catalog of the evaluation. Progress is reported at 10, 20, per course up
 * to below 80, then 80 and 99.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;

/**
 * Löscht die Bewertungen für einen Bewertungskontext und die angelegten Previews.
 */
public class DeleteEvaluationsTask extends DeletePreviewCodeJob {

    @Override
    public void execute() {
        Evaluation evaluation = Application.getDatabase();
        List<Course> courses = Course.findByEvaluation(evaluation);
        if (!courses.isEmpty()) {
            fireProgress(10, "", "Lösche Bewertungen");
            // Only raw ids without a token are collected, and each is deleted in its own call.
            Collection<Integer> rawIds = VoteRepository.findRawIdsWithoutTokenFor(courses);
            for (Integer id : rawIds) {
                VoteRepository.deleteVote(id);
            }
            fireProgress(20, "", "Lösche begonnene Bewertungen");
            int index = 20;
            // This spreads 60 progress points over courses+1 steps, so the per-course steps stay
            // below 80. For example, 3 courses give 15 each and end at 65. Because this is integer
            // division, more than 59 courses give 0 and progress stays at 20.
            int fraction = 60 / (courses.size() + 1);
            for (Course course : courses) {
                String tokenText = "vorschau" + course.getIdChecked();
                // The existence check keeps findByText from being called for courses that have no
                // preview token.
                if (AccessToken.existsText(tokenText)) {
                    AccessToken token = AccessToken.findByText(tokenText);
                    token.clearPendingUsage((Course) null, evaluation);
                    token.flushUsage();
                }
                index += fraction;
                fireProgress(index, "", "Lösche Onlinebogenvorschau");
                Person teacher = course.getLecturer();
                course.flush();
                teacher.flush();
            }
            fireProgress(80, "", "Lösche Vorschaufragebögen");

            for (FragenkatalogQuestionCatalog catalog : FragenkatalogQuestionCatalog.findByEvaluation(evaluation)) {
                catalog.flush();
            }
            fireProgress(99, "", "Fertig");
        }
    }
}
