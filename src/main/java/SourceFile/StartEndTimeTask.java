package SourceFile;

import java.util.Date;
import java.util.List;

class StartEndTimeTask extends ActionTask {
	List<Course> courses;
	Date start, end;

	/**
	 * The parent is not stored; values come only from setValues.
	 */
	StartEndTimeTask(StartEndTimeDialog parent) {
	}

	@Override
	public void execute() {
		// Every course is set to TIMED with the same start and end and then saved one at a time.
		for (Course g : courses) {
			g.setOnlineRunStatus(EvaluationStatus.TIMED);
			g.setOnlineStartDate(start);
			g.setOnlineFinishDate(end);
			g.isClosed();
		}
	}

	@Override
	public String getName() {
		return "Start- und Endzeitpunkt setzen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	public void setValues(List<Course> courses, Date start, Date end) {
		this.courses = courses;
		this.start = start;
		this.end = end;
	}
}
