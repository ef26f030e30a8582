/*
 * Purges input records for the courses and participants given to setTargets, which must be called
 * before execute. execute deletes the parked entries for those pairs, resets each participant's
 * mappings, then invalidates each course's caches and clears its evaluation's cache. Last, it
 * reloads the views and refreshes the whole application.
 */
package SourceFile;

import java.util.List;

/**
 * business action to purge participations.
 *
 *
 */
public class ClearInputRecordsJob extends ActionTask
{

    private List<Course> courses;
    private List<Participant> participants;

    /**
     * set the courses whose participants are supposed to be deleted.
     *
     */
    public void setTargets(List<Course> courses, List<Participant> ps)
    {
        this.courses=courses;
        participants=ps;
    }

    @Override
    public void execute()
    {
        ParkedParticipants.deleteParkedFor(participants, courses);
        for (Participant participant:participants)
        {
            participant.resetMappings();
        }

        for (Course course:courses)
        {
            course.invalidateCaches();

            Evaluation evaluation=course.getEvaluation();
            evaluation.clearCache();
        }

        // Views reload only after every course and evaluation cache has been cleared, so they read
        // the purged state.
        ViewCallbacks viewCallbacks=Application.getViewCallbacks();
        viewCallbacks.reload();
        Application.refreshAll();
    }

    @Override
    public String getName()
    {
        return "Eingangserfassung löschen";
    }

    @Override
    public String getImageIconName()
    {
        return "tb_clear_input";
    }

    @Override
    public DuplexMode progressDialogLevel()
    {
        return DuplexMode.INDETERM;
    }
}
