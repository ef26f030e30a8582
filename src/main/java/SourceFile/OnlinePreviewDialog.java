/*
 * Online preview dialog. It creates a preview course owned by a preview person and builds a
 * shortlink from an access token keyed on the course id. When the dialog closes, PreviewDialog
 * queues the DeleteEvaluationsTask returned here.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

class OnlinePreviewDialog extends PreviewDialog
{
	OnlinePreviewDialog(String title)
	{
		super(title);
	}

	@Override
	public DeletePreviewCodeJob createTask()
	{
		return new DeleteEvaluationsTask();
	}

	@Override
	protected Course createPreviewPaper()
	{
		Person currentUser = Person.createPreview(Application.getProject());
		Course course = Course.create(Application.getDatabase(),
					"",
					"Vorschaubogen",
					currentUser,
					Category.getDefault(Application.getDatabase()),
					CourseType.NONE, 1, true,
					null,
					null);
		// Parallel mode is set only when that feature is allowed; otherwise the course keeps the
		// mode from Course.create.
		if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN))
		{
			ParallelModes.setParallelMode(course, ParallelMode.ITERATE_DOZ);
		}
		course.addLecturer(currentUser);
		return course;
	}

	@Override
	String buildLink(Course paper)
	{
		AuthDomain authdomain = AuthDomain.findForCourse(paper);
		// The key is the course id with a fixed prefix, so course id 42 gives vorschau42.
		// CopyUrlButton later finds the token again through this previewKey.
		previewKey = "vorschau" + paper.getIdChecked();
		AccessToken token = AccessToken.create(previewKey, authdomain, TokenType2.STANDARD);
		return ShortlinkService.createShortlink(token, paper.getEvaluation().getId(), ShortlinkTarget.ZENSUS_SHORTLINK);
	}

}
