/*
 * Takes a snapshot of a course's online start date, finish date and run status. The constructor
 * then clears both dates, sets the status to RUN and saves the course. restore writes the snapshot
 * back and saves again. Equality and hash depend only on the course, so a hash set keeps at most
 * one backup per course.
 */
package SourceFile;

import java.util.Date;
import java.util.Objects;

class CourseDateBackup
{
	private Course course;
	private Date startDate;
	private Date finishDate;
	private EvaluationStatus runStatus;
	CourseDateBackup(Course course)
	{
		this.course=course;
		this.startDate=course.getOnlineStartDate();
		this.finishDate=course.getOnlineFinishDate();
		this.runStatus=course.getOnlineRunStatus();
		// Building the object already changes and saves the course. The snapshot on the lines
		// above must be taken before these setters run.
		course.setOnlineStartDate((java.util.Date)null);
		course.setOnlineFinishDate((java.util.Date)null);
		course.setOnlineRunStatus(EvaluationStatus.RUN);
		course.save();
	}
	void restore()
	{
		course.setOnlineStartDate(this.startDate);
		course.setOnlineFinishDate(this.finishDate);
		course.setOnlineRunStatus(this.runStatus);
		course.save();
	}
	@Override
	public boolean equals(Object o)
	{
		if(this==o)
			return true;
		if(o==null||getClass()!=o.getClass())
			return false;
		CourseDateBackup that=(CourseDateBackup)o;
		return Objects.equals(course,that.course);
	}
	@Override
	public int hashCode()
	{
		return Objects.hash(this.course);
	}
}
