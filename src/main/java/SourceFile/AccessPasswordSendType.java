/*
 * Base job type for mailing access data to known participants, configured through
 * ParticipantTaskSettings. createMails resolves the stored selection and the participant list,
 * then makes one MailRecipient2 for each participant that has an id and an email address.
 * describeLog renders a stored MailResult as text, and isAllowed ties a job to its configured
 * wave. Subclasses give the editor its selection through getParticipantFilter.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public abstract class AccessPasswordSendType extends ResultMergingJobType
{
	@NotNull
	@Override
	public List<MailJob> createMails(@NotNull final ServerJob job) {
		final Evaluation evaluation = job.getEvaluation();

		final ParticipantTaskSettings settings = ParticipantTaskSettings.deserialize(job.getConfig());

		// The stored filterType must match one of the selections offered for this evaluation;
		// otherwise orElseThrow fails the whole job.
		final ParticipantSelection filter = StreamEx.of(ParticipantSelection.getSelectionsFor(evaluation)).filterBy(ParticipantSelection::getDbId, settings.filterType).findFirst().orElseThrow();

		List<Participant> participants = settings.getParticipants();

		// Explicitly stored participants are used first. If there are none and no wave is set, ALL
		// takes every participant. NOT_ANSWERED, allowed only for survey types that require
		// assignment, merges each course's matches in a HashSet so nobody appears twice. Any other
		// filter throws. If a wave is set, the filter is applied to that wave alone.
		if (participants == null || participants.isEmpty()) {
			final Integer waveNumber = settings.waveNumber;
			if (waveNumber == null) {
				if (filter == ParticipantSelection.ALL) {
					participants = Participant.getAll(evaluation);
				}
				else if (filter == ParticipantSelection.NOT_ANSWERED) {
					if (!evaluation.getSurveyType().requiresAssignment()){
						throw new IllegalStateException("NOT_ANSWERED in surveymode " + evaluation.getSurveyType() + " with no survey is not possible");
					}
					final HashSet<Participant> allParticipants = new HashSet<>();

					evaluation.getSurveys().forEach(course -> allParticipants.addAll(Participant.getByFilter(course, filter)));

					participants = new ArrayList<>(allParticipants);
				}
				else {
					throw new IllegalStateException("unsupported ParticipantFilter " + filter.getDbId() + " when no survey is set");
				}
			}
			else {
				final Course wave = Course.loadFromDB2(waveNumber);

				participants = Participant.getByFilter(wave, filter);
			}
		}

		final List<MailJob> targets = new ArrayList<>();

		for (final Participant p : participants) {
			// Participants without an id or with a blank address are skipped without a message.
			// extraRecipients becomes the cc list of each mail.
			if (p.getParticipantId() != null && Stuff.hasText(p.getEmailAddress()))
			{
				targets.add(new MailRecipient2(evaluation, p, settings.extraRecipients, settings.title, settings.folderName, job.getMailSetting(), job.describe()));
			}
		}
		return targets;
	}

	public boolean supportsPreview()
	{
		return true;
	}

	@Override
	public JobEditorPanel createEditorPanel()
	{
		return new ParticipantMailStep(getParticipantFilter());
	}

	abstract ParticipantSelection getParticipantFilter();

	@Override
	public ServerJobState getInitialState()
	{
		return ServerJobState.ACTIVE;
	}

	@Override
	public Evaluation resolveEvaluation(final Evaluation context)
	{
		return context;
	}

	@Override
	public String describeLog(ServerJobLog serverJobLog)
	{
		final MailResult result = new Json().fromJson(MailResult.class, serverJobLog.getResult());

		StringBuilder builder = new StringBuilder();

		serverJobLog.appendEventInfo(builder);

        result.appendFailures(builder);

        result.appendSuccesses(builder);

		return builder.toString();
	}

	@Override
	public boolean isAllowed(final String config, final Course wave)
	{
		// Example: a job configured for wave 12 is allowed only for the course that equals the one
		// loaded for id 12.
		return wave.equals(Course.loadFromDB2(ParticipantTaskSettings.deserialize(config).waveNumber));
	}
}
