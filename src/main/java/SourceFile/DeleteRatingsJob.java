/*
 * Deletes the rating data of every participant–course pair given to setTargets. It then clears the
 * cache of each course's evaluation.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

/**
 * business action to purge rating records.
 * 
 *
 */
public class DeleteRatingsJob extends ActionTask
{
    private static final Logger log=Logger.getLogger(DeleteRatingsJob.class.getName());

    private List<Course> courses;
    private List<Participant> participants;

	/**
	 * set the courses and participants whose ratings are supposed to be deleted.
	 * 
	 *
	 */
	public void setTargets(List<Course> courses, List<Participant> participants)
	{
		this.courses=courses;
        this.participants =participants;
	}
	
    @Override
    public void execute()
    {
        double from=0;
        // Each participant gets an equal slice of 0–100. With 4 participants stp is 25, so the
        // third participant's courses report within 50–75. An empty list makes stp infinite, but
        // then the loop never runs.
        double stp=100.0/ participants.size();

        for(Participant participant: participants)
        {
            int p=0;
            int maxp=courses.size();
            for (Course course:courses)
            {
                fireProgress(p++, maxp, from, from+stp, "Pseudonym: " + participant.getPseudonym(), "Lösche Bewertungen für " + Course.getTermName() + " " + course.getName15());

                VoteRepository.deleteParticipantData(participant, course);
            }
            from+=stp;
        }
        // Caches are cleared only after all deletions; an evaluation shared by several courses is
        // cleared once per course.
        for (Course course:courses)
        {
            Evaluation evaluation= course. getEvaluation();
            evaluation.clearCache();
        }
    }

	@Override
	public String getName()
	{
		return "Bewertungen löschen";
	}
	
	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}

	

}
