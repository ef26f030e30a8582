/*
 * Builds the recipient list and the per-participant mail texts for access-data emails, and records
 * each mail that was sent. A caller first runs partitionByEmail, which splits participants into
 * those with a valid address and those without. getItems, getRecipients and formatAll then read
 * the first list, so they return null or fail if called before that. fillTemplate and
 * fillRecipientTemplate fill placeholders from the optional course, the project and the
 * participant's groups. sendMail marks the participant only when a sender flag is set.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class AccessDataEmailBase extends ParticipantFormatter<Participant> {
	private static final Logger logger = Logger.getLogger(AccessDataEmailBase.class.getName());

	/**
	 * Optional course; when it is set, its survey fields are filled into the texts.
	 */
	private Course va;
	private Evaluation project;
	private ProcessFlag sender;

	private List<Participant> withEmail;
	private List<Participant> withoutEmail;

	/**
	 * With a null course, the current database project is used and the email requirement is not
	 * checked; otherwise the course's project must take emails or construction fails.
	 */
	AccessDataEmailBase(Course va, ProcessFlag sender) {
		if (va != null) {
			this.project = va.getEvaluation();
			final ParticipantType participantType = project.getParticipantType();
			if (!participantType.requiresEmail()) {
				throw new IllegalStateException("Participant type \"" + participantType.getHierarchyLabel()
						+ "\" does not support sending access data e-mails");
			}
			this.va = va;
		} else {
			this.project = Application.getDatabase();
		}
		this.sender = sender;
	}

	/**
	 * Leaves the sender null, so sendMail on an instance made here records nothing.
	 */
	public AccessDataEmailBase(Evaluation project) {
		final ParticipantType participantType = project.getParticipantType();
		if (!participantType.requiresEmail()) {
			throw new IllegalStateException("Participant type \"" + participantType.getHierarchyLabel()
					+ "\" does not support sending access data e-mails");
		}
		this.project = project;
	}

	public void partitionByEmail(List<Participant> participants, ProgressReporter2 list) {
		final int size = participants.size();
		this.withEmail = new ArrayList<>(size);
		this.withoutEmail = new ArrayList<>(size);
		int idx = 0;
		for (Participant participant : participants) {
			// Progress is reported every tenth participant, which is also when cancelling is
			// checked; for example, idx 20 of 250 gives 8%. An empty list skips the loop, so a
			// size of zero is never divided by.
			if (list != null && idx % 10 == 0) {
				list.checkCanceled();
				final int p = (int) (idx * 100.0 / (double) size);
				list.fireProgress(p, Messages.getString("questorpro.accessview.email.check2"),
						Messages.getString("questorpro.accessview.email.check2") + ": " + p + "%");
			}
			if (Stuff.isValidEmail(participant.getEmailAddress())) {
				withEmail.add(participant);
			} else {
				withoutEmail.add(participant);
			}
			++idx;
		}

	}

	Evaluation getProject() {
		return project;
	}

	ProcessFlag getSender() {
		return sender;
	}
	
	@Override
	public List<Participant> getItems() {
		return withEmail;
	}

	public List<Participant> getWithoutEmail() {
		return withoutEmail;
	}

	/**
	 * The addresses of the participants that have a valid one, see {@link #formatAll()}.
	 */
	public List<String> getRecipients() {
		return formatAll();
	}

	@Override
	public String formatEmail(Participant p) {
		return Messages.toLowerCaseLocale(p.getEmailAddress());
	}

	@Override
	public String fillTemplate(Participant data, String body) {
		// Steps run in a fixed order: course survey fields, then project fields, then the
		// pseudonym link, then group fields.
		if (va != null) {
			body = SettingSupport.fillSurveyFields(va, data, body);
		}
		final String withPseudonymUrl = replacePseudonymUrl(data,SettingSupport.fillProject(body, project));
		return SettingSupport.fillGroups(data, project, withPseudonymUrl);
	}

	// participants without pseudonym get the general login address
	@Nullable
	String replacePseudonymUrl(Participant data,String body) {
		if (data.getPseudonym() == null)
			return Stuff.replacePlaceholder(body,"pseudonymurl", PasswordUtils.getLoginUrl(project, null));
		else
			return Stuff.replacePlaceholder(body,"pseudonymurl", PortalOptionsPage.translate(data.getPseudonym(), project.getPortalUrl()));
	}

	@Override
	public String fillRecipientTemplate(Participant data, String body) {
		// Unlike fillTemplate, no pseudonym link is filled here, and groups are filled before
		// project fields.
		if (va != null) {
			body = SettingSupport.fillSurveyFields(va, data, body);
		}
		String filledGroups = SettingSupport.fillGroups(data, project, body);
		filledGroups = SettingSupport.fillProject(filledGroups, project);
		return filledGroups;
	}

	@Override
	public void sendMail(Participant p) {
		// A null sender, as after the public constructor, leaves the participant unmarked.
		if (sender == null) {
			return;
		}
		p.markEmailSent();
	}

	@Override
	public void skipMail(Participant p) {
	}
}
