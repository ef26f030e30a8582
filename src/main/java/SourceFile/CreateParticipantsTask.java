/*
 * Background task that brings the number of courses to a target count. It either detaches the
 * surplus courses from the end of the list or creates new courses with fresh random
 * eight-character codes. Kept courses without results lose their permutation attribute first, and
 * all views are refreshed at the end.
 */
package SourceFile;

import de.talvano.zensus.gui.KlausMain;

import java.util.ArrayList;
import java.util.List;

class CreateParticipantsTask extends ActionTask
{
	private int count;

	CreateParticipantsTask(int count)
	{
		this.count = count;
	}

	@Override
	public void execute()
	{
		List<Course> courses = Application.getDatabase().getCourses();
		int courseSize = courses.size();
		// Codes of existing courses fill indices 0 to courseSize-1, so new courses take their
		// codes from index courseSize on. When count is at or below courseSize, no random code is
		// drawn.
		ArrayList<String> codes = new ArrayList<String>(count);
		for (Course course : courses)
		{
			codes.add(course.getLecturer().getCode());
		}
		// fill up with unique random codes for the participants to be created
		while (codes.size() < count)
		{
			String randx = RandomUtil.randomString(8);
			if (!codes.contains(randx))
			{
				codes.add(randx);
			}
		}
		for (int i = 0; i < courseSize && i < count; i++)
		{
			Course course = courses.get(i);
			if (!course.hasResults())
			{
				course.deleteExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
				course.saveChanges();
			}
		}
		if (count < courseSize)
		{
			KlausApplication.detachParticipants(courses.subList(count, courseSize),
							false);
		}
		else
		{
			for (int i = courseSize; i < count; i++)
			{
				KlausMain.createCourse("", "", "", codes.get(i), //$NON-NLS-1$ //$NON-NLS-2$
								new String[0]);
			}
		}
		Application.refreshAll();
	}

	@Override
	public String getName()
	{
		return Messages.getString("klausanonparticipants.creating.participants");
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.DELAYED;
	}
}
