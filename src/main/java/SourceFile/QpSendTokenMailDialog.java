/*
 * Dialog for sending token mails about an evaluation using the anonymous invitation template.
 * check only accepts projects with participant type ANONYMOUS_NOGROUPS. createEmailTask records
 * the chosen template as last used and builds the mail task from the project and its single
 * course, if there is one. Subclasses reuse this flow by overriding checkAnonymous, createForm and
 * getContactSource.
 */
package SourceFile;

import java.util.List;

public class QpSendTokenMailDialog extends TokenEmailDialog<Evaluation> implements SurveyMailCallback {

	public QpSendTokenMailDialog() {
		this(TITLE);
	}

	public QpSendTokenMailDialog(String title) {
		super(title);
	}

	@Override
	public String getName() {
		return TITLE;
	}

	@Override
	public String getDialogId() {
		return "QPSendTokenMailDialog";
	}

	@Override
	protected BaseMailEditor createForm() {
		return new TokenMailEditor(getContactSource(), this);
	}

	@Override
	CodeplanScope getDialogType() {
		return CodeplanScope.EVAL;
	}

	@Override
	public AuthDomain getValuationSource() {
		return AuthDomain.findForEvaluation(value);
	}

	@Override
	Evaluation getStudy() {
		return Application.getDatabase();
	}

	@Override
	public String check(Evaluation o) {
		return checkAnonymous(o);
	}

	public String checkAnonymous(Evaluation project) {
		// Returns a localized error that names the required participant type, or null when the
		// project qualifies.
		if (project.getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS) {
			return Messages.getString("qp.tokenemaildialog.er.notanonymous",
					ParticipantType.ANONYMOUS_NOGROUPS.getHierarchyLabel());
		}
		return null;
	}

	@Override
	protected String getExtraText() {
		return PasswordUtils.prefixFor(value.getPrefixId());
	}

	/**
	 * The mail is about the project's only survey, or about the whole project when it has several.
	 */
	@Override
	public Course getSource() {
		return getSingleCourse();
	}

	public Course getSingleCourse() {
		if (value == null) {
			return null;
		}
		List<Course> courses = value.getCourses();
		// A project with exactly one course yields that course; a project with zero or several
		// courses yields null.
		return courses.size() == 1 ? courses.get(0) : null;
	}

	@Override
	public MailAction createEmailTask() {
		// The template is remembered as last used for the database before the task is built.
		ProjectSettings.mailTemplate.setLastUsed(Application.getDatabase(), form.getSourceId());
		return new QpTokenText(getSingleCourse(), value);
	}

	@Override
	public MailSettingConfig getContactSource() {
		return MailTemplate.anonymousInvitation;
	}
}
