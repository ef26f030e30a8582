/*
 * Wizard that sends an email to a chosen group of participants. nextStep routes from the recipient
 * page either to course selection, to a custom participant picker, or straight to the edit page,
 * and from the edit page to the summary. The attachment last used is remembered in Config under a
 * key per recipient mode: it is restored after the recipient page and stored when the edit page is
 * left. getAction builds a mail task from the mailer held in the model, and when that task ends,
 * either normally or with an error, a report of sent and failed recipients is shown.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Der Assistent, um eMails an mehrere empfänger zu versenden.
 */
public class EmailWizard extends ImportStepBase implements MailSettingHolder {

	private AccessEmailQuestionStep recipientsPage = new AccessEmailQuestionStep();
	private AccessViewChooseStep surveyChoicePage = new AccessViewChooseStep();
	private ChooseParticipantsStep2 customPage = new ChooseParticipantsStep2();
	/**
	 * Created in the constructor because it needs this wizard as its settings holder.
	 */
	private AccessEmailEditStep confirmPage;
	private EmailSummaryStep summaryPage = new EmailSummaryStep();

	public EmailWizard() {
		super(Messages.getString("questorpro.accessview.email.title"));
		confirmPage = new AccessEmailEditStep(this);
	}

	protected AccessEmailData newEmailData() {
		return new AccessEmailData();
	}

	@Override
	protected WizardStep<AccessEmailData> nextStep() {
		if (currentStep == null)
			return firstStep();

		// Steps are matched by class. Leaving the edit page saves the attachment for the current
		// recipient mode before the summary is shown.
		if (currentStep.getClass().equals(confirmPage.getClass())) {
			storeLastAttachment();
			return summaryPage;
		}

		// The recipient mode was set on the first page and decides the rest of the route.
		boolean isCustom = ((AccessEmailData) model).answerState == ParticipantSelection.CUSTOM;

		if (currentStep.getClass().equals(recipientsPage.getClass())) {
			restoreLastAttachment();

			// True for any mode other than ALL and CUSTOM.
			boolean skipAllParticipants = ((AccessEmailData) model).answerState != ParticipantSelection.ALL
					&& !isCustom;
			boolean selectCourse = skipAllParticipants && !isBulkMode();
			List<Course> allCourses = Application.getDatabase().getCourses();

			// With a single course there is nothing to choose, so the course page is skipped and
			// the course is set here.
			boolean onlyOne = allCourses.size() == 1;

			// Example: a mode other than ALL and CUSTOM, no assignment and three courses leads to
			// course selection. With one course the model gets either a list or va, depending on
			// the multi-course option. In bulk mode the model gets every course.
			if (selectCourse && !onlyOne) {
				return surveyChoicePage;
			} else if (skipAllParticipants && onlyOne) {
				if (isMultiSelect())
					((AccessEmailData) model).vaList = new ArrayList<Course>(allCourses);
				else
					((AccessEmailData) model).va = allCourses.get(0);
			} else if (isBulkMode()) {
				((AccessEmailData) model).vaList = new ArrayList<Course>(allCourses);
			}

			if (isCustom)
				return customPage;
			else
				return confirmPage;

		} else if (currentStep.getClass().equals(surveyChoicePage.getClass())) {
			AccessEmailData emailData = (AccessEmailData) model;
			// A chosen course that is not in the RUN state needs confirmation; if the user
			// declines, currentStep is returned and the wizard stays on this page.
			if (emailData.va != null && !emailData.va.getState().equals(EvaluationState.RUN)) {
				String dateInfo = "";
				if (emailData.va.getOnlineStartDate() != null) {
					dateInfo = Messages.getString("qp.mailwiz.choosesurveystep.surveyoffline.dateinfo",
							emailData.va.getOnlineStartDate(), emailData.va.getOnlineFinishDate());
				}

				// ask whether to continue although the chosen survey is not running
				if (!GuiFactory.confirm(
						Messages.getString("qp.mailwiz.choosesurveystep.surveyoffline.title", Course.getTermName()),
						Messages.getString("qp.mailwiz.choosesurveystep.surveyoffline.text", Course.getTermName(),
								dateInfo)))
					return currentStep;
			}

			if (isCustom)
				return customPage;
			else
				return confirmPage;
		} else if (currentStep.getClass().equals(customPage.getClass())) {
			return confirmPage;
		}

		// Any other step, including the summary, has no successor.
		return null;
	}

	private boolean isMultiSelect() {
		return Application.getDatabase().getOptions().isMultiCourse();
	}

	// In the assigned types (categories, board election) each participant's courses follow from
	// the assignment, so all courses are taken at once.
	private boolean isBulkMode() {
		return Application.getDatabase().getOptions().requiresAssignment();

	}

	/**
	 * A remembered path whose file no longer exists clears the attachment instead of reusing it.
	 */
	private void restoreLastAttachment() {
		String lastName = Config.get(lastAttachmentKey());

		if (Stuff.isEmpty(lastName)) {
			confirmPage.emailEditor.setAttachment((File) null);
			return;
		}

		File f = new File(lastName);
		if (f.exists()) {
			confirmPage.emailEditor.setAttachment(f);
		} else {
			confirmPage.emailEditor.setAttachment((File) null);
		}
	}

	/**
	 * The key is cleared when there is no attachment or its file is gone, so the next restore
	 * starts empty.
	 */
	private void storeLastAttachment() {
		AccessEmailData emailData = (AccessEmailData) model;
		if (emailData.formatStyle == null || emailData.formatStyle.getFile() == null
				|| !emailData.formatStyle.getFile().exists()) {
			Config.set(lastAttachmentKey(), null);
		} else {
			Config.set(lastAttachmentKey(), emailData.formatStyle.getFile().getAbsolutePath());
		}
	}

	private String lastAttachmentKey() {
		// For example, the mode ALL gives the key "mailtopa.lastattachment.ALL".
		return "mailtopa.lastattachment." + ((AccessEmailData) model).answerState.name();
	}

	@Override
	public void dispose() {
		// The edit page's pending edits are applied before the wizard is disposed.
		confirmPage.applyEdits();
		super.dispose();
	}

	@Override
	protected WizardStep<AccessEmailData> firstStep() {
		return recipientsPage;
	}

	@Override
	protected boolean hasNextStep() {
		return !isLastStep();
	}

	@Override
	protected boolean isLastStep() {
		// Only the summary page ends the wizard; hasNextStep is its negation.
		return currentStep == summaryPage;
	}

	@Override
	public MailSetting getMailSetting() {
		return Application.getUser().getMailSettings();
	}

	@Override
	public ActionTask getAction() {
		MailSetting mailSettings = getMailSetting();
		AccessEmailData emailData = (AccessEmailData) model;

		// The task sends through the same mailer that the summary step previewed.
		final MailAction mainTask = new MailSendTask2<>(emailData.mailer);

		mainTask.reset();
		mainTask.setFrom(mailSettings.getConfig("uz.betreuer.senderaddress"));
		mainTask.setFromName(mailSettings.getConfig("uz.betreuer.sendername"));
		mainTask.addCcs(emailData.sender);

		mainTask.setSubject(emailData.subject);
		mainTask.setBody(emailData.body);

		mainTask.addAttachment(emailData.formatStyle);
		// The report is opened both when sending finishes and when it fails, so partial results
		// are shown in either case.
		mainTask.setFinishedListener(new ActionFinishedListener() {

			@Override
			public void actionFinished() {
				ActionRunner.execute(createSendAction(mainTask));
			}
		});

		mainTask.setErrorListener(new ErrorListener() {

			@Override
			public void actionError(String message, Throwable e) {
				ActionRunner.execute(createSendAction(mainTask));
			}

		});

		return mainTask;
	}

	@NotNull
	ProtocolReportPanel createSendAction(MailAction mainTask) {
		AccessEmailData emailData = (AccessEmailData) model;
		return new EmailSendAction(this, mainTask.getName(), mainTask.getSentRecipients(),
				mainTask.getFailedRecipients(), emailData.subject, emailData.body, emailData.formatStyle);
	}

	@Override
	public String getName() {
		return Messages.getString("questorpro.accessview.send");
	}

	@Override
	public String getImageIconName() {
		return "tb_login_per_mail_to_participant";
	}

	public ParticipantSelection getRecipientMode() {
		return recipientsPage.getAnswerState();
	}

	/**
	 * Also true in bulk mode, where va is not set because the courses come from the assignment.
	 */
	public boolean isRecipientsMissing() {
		return model == null || ((AccessEmailData) model).va == null || isBulkMode();
	}

	public void log(String body) {
		((AccessEmailData) model).body = body;
	}

	public void setBody(String subject) {
		((AccessEmailData) model).subject = subject;
	}

	@Override
	protected WizardModel createModel() {
		return newEmailData();

	}

}
