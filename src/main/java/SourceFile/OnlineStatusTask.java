/*
 * Applies an offline or online run status to the list of courses held in the inherited value. When
 * sendPush is false, every course loses its online start and finish dates and is set OFFLINE. When
 * it is true, each course is first checked by checkOnlineStatus. Only courses that pass are
 * cleared and set RUN, while the failures are gathered and shown together in one HTML error
 * dialog. setSendPush must be called before execute.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Klasse, um Onlinestatus mehrerer Erhebungen zu setzen.
 */
public class OnlineStatusTask extends ParameterizedAction {
	private static final Logger LOGGER = Logger.getLogger(OnlineStatusTask.class.getName());
	private boolean sendPush;

	@Override
	public void execute() {
		if (!sendPush) {
			for (Course course : (List<Course>) (List) value) {
				course.setOnlineStartDate((Date) null);
				course.setOnlineFinishDate((Date) null);
				course.setOnlineRunStatus(EvaluationStatus.OFFLINE);
				course.isClosed();
			}
		} else {
			// The capacity equals the course count, which is the most messages possible, since
			// each course adds at most one.
			List<String> errors = new ArrayList<>(((List) value).size());
			for (Course course : (List<Course>) (List) value) {
				String msg = checkOnlineStatus(course);
				if (msg == null) {
					course.setOnlineStartDate((Date) null);
					course.setOnlineFinishDate((Date) null);
					course.setOnlineRunStatus(EvaluationStatus.RUN);
					course.isClosed();
				} else {
					errors.add(msg);
				}
			}
			// Failing courses are reported as one HTML bullet list. The courses that passed have
			// already been switched, so the result can be partial.
			if (!errors.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				builder.append("<ul>");
				for (String error : errors) {
					builder.append(HtmlTags.wrapListItem(error));
				}
				builder.append("</ul>");
				GuiFactory.showErrorDialog(HtmlTags.wrapHtml(builder.toString()));
			}
		}
	}

	@Override
	public String getName() {
		return "Online/Offline setzen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	public String buildError(List<Course> courses) {
		return null;
	}

	/**
	 * Returns the first failing rule's message, or null. The checks go from global to
	 * course-specific: a pending restore or current backup blocks every course; then a course with
	 * no groups fails; then, when the I18N feature is on, a course with no group languages; then
	 * the course's own error message; and last the wave-difference check.
	 */
	private static String checkOnlineStatus(Course course) {
		if (BackupSettings.needsRestore() || BackupSettings.hasCurrentBackup()) {
			return Messages.getString("setonlineaction.er.tapestry.backup.found");
		}
		if (course.getAllGroups().isEmpty()) {
			return Messages.getString("setonlineaction.er.emptyCats", Course.getTermName(), course.getName15());
		}
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) && course.getLanguagesInGroups().isEmpty()) {
			return Messages.getString("setonlineaction.er.languagemismatch", Course.getTermName(), course.getName15());
		}
		String msg = course.getErrorMessage(true);
		if (msg != null) {
			return msg;
		}
		msg = Course.checkWaveDifference(course, Messages.getString("setonlineaction.er.hasPCodeButMustNot", Course.getTermName(), course.getName15(),
						Course.getTermNamePlural()),
				Messages.getString("setonlineaction.er.doesNotHavePCodeButMustHave", Course.getTermName(), course.getName15(),
						Course.getTermNamePlural()));
		if (msg != null) {
			return msg;
		}
		return null;
	}

	@Override
	public String getDescription() {
		return "Online/Offline setzen";
	}

	public void setSendPush(boolean sendPush) {
		this.sendPush = sendPush;
	}

	@Override
	public String check(Object params) {
		return buildError((List) params);
	}
}
