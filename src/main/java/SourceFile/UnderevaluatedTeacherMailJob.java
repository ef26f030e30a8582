/*
 * Job factory that mails lecturers of courses below the configured minimum ratings. createMails
 * filters the evaluation's courses and drops those outside the timing window. For each remaining
 * course it builds one EventMailItem for lecturers who have a valid address, miss the thresholds
 * and, on offset runs, were not mailed already. Already-mailed addresses come from the params that
 * EventMailItem.saveSettings writes back.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.common.Stuff;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class UnderevaluatedTeacherMailJob implements JobFactory {

	@Override
	public String getKey() {
		return "underevaluated_lecturers";
	}

	@Override
	public boolean supportsSchedule() {
		return true;
	}

	@Override
	public String getName() {
		return "E-Mail an alle unterevaluierten Lehrenden";
	}

	@Override
	public String getToolbarId() {
		return "tb_mail_to_teacher";
	}

	@Override
	public String getDescription() {
		return "Versendet E-Mails an alle unterevaluierten Lehrenden";
	}

	@NotNull
	@Override
	public List<MailJob> createMails(@NotNull ServerJob job) {
		OnlineTimingData parameters = OnlineTimingData.fromJson(job.getConfig());
		Evaluation evaluation = job.getEvaluation();
		MailSetting schedule = job.getMailSetting();
		int minAbs = MinRatingSettings.minAbsDozMail.getValue(evaluation);
		int minPct = MinRatingSettings.minPctDozMail.getValue(evaluation);
		BaseEvalData provider = BaseEvalData.create(evaluation);
		List<MailJob> result = new ArrayList<>();
		// Keeps courses that are not excluded in the config and have at least one group; with an
		// offset, only timed courses are kept.
		List<Course> mailEvents = new ArrayList<>(StreamEx.of(evaluation.getCourses())
			.filter(items -> !parameters.getCourses().contains(items) && (!parameters.hasOffset() || items.isTimed()) && !items.getAllGroups().isEmpty())
			.toList());
		// A start offset takes precedence; the end offset is used only when no start offset is
		// set.
		if (null != parameters.startOffset)
			mailEvents.removeIf(isWithinStartWindow(parameters.startOffset));
		else if (null != parameters.endOffset)
			mailEvents.removeIf(isWithinEndWindow(parameters.endOffset));
		for (Course event : mailEvents) {
			List<Person> recipients = event.getAllLecturers();
			recipients.removeIf(teacher -> !Stuff.isValidEmail(teacher.getEmail()));
			// Lecturers who already meet the absolute and percentage minimums are dropped.
			recipients.removeIf(teacher -> event.meetsThreshold(minAbs, minPct, teacher, true, provider));
			if (parameters.hasOffset()) {
				Map<String, String> added = parameters.getParams();
				// Matching is by substring, so any address contained in the stored text counts as
				// already mailed.
				if (added != null && added.containsKey("" + event.getIdChecked())) {
					String sent = added.get("" + event.getIdChecked());
					recipients.removeIf(teacher -> sent.contains(teacher.getEmail()));
				}
			}
			if (recipients.isEmpty()) continue;
			// The stored title serves as the subject and folderName as the body.
			result.add(new EventMailItem(event, recipients, parameters.title, parameters.folderName, schedule, job.describe()));
		}

		return result;
	}

	// Matches courses whose online evaluation is over or started less than the offset ago
	@NotNull
	private static Predicate<Course> isWithinStartWindow(@NotNull Long startOffset) {
		// Example: a start at 10:00 with offset 120 gives a deadline of 12:00, so at 11:00 the
		// course is removed, and at 13:00 it is kept unless already finished; courses without a
		// start date are kept.
		return course -> {
			if (course.getOnlineStartDate() == null) {
				return false;
			}
			Instant eventStart = course.getOnlineStartDate().toInstant();
			if (course.getOnlineFinishDate() != null && Instant.now().isAfter(course.getOnlineFinishDate().toInstant())) {
				return true;
			}
			Instant deadline = eventStart
				.plus(Duration.ofMinutes(startOffset));

			return Instant.now().isBefore(deadline);
		};

	}

	// Matches courses whose online evaluation is over or ends more than the offset from now
	@NotNull
	private static Predicate<Course> isWithinEndWindow(@NotNull Long endOffset) {
		// Example: a finish at 18:00 with offset 60 gives a deadline of 17:00, so the course is
		// removed at 16:00 and at 18:30 and kept at 17:30; courses without a finish date are kept.
		return course -> {
			if (course.getOnlineFinishDate() == null) {
				return false;
			}
			Instant eventEnd = course.getOnlineFinishDate().toInstant();
			if (Instant.now().isAfter(eventEnd)) {
				return true;
			}
			Instant deadline = eventEnd
				.minus(Duration.ofMinutes(endOffset));
			return Instant.now().isBefore(deadline);
		};
	}

	@Override
	public JobEditorPanel createEditorPanel() {
		return new OnlineTimingStep();
	}

	@Override
	public ServerJobState getInitialState() {
		return ServerJobState.NOT_ACTIVE;
	}

	@Override
	public Evaluation resolveEvaluation(Evaluation project) {
		return project;
	}

	@Override
	public String describeLog(ServerJobLog log) {
		MailResult jobResult = new Json().fromJson(MailResult.class, log.getResult());
		StringBuilder sb = new StringBuilder();
		log.appendEventInfo(sb);
		jobResult.appendFailures(sb);
		jobResult.appendSuccesses(sb);
		return sb.toString();
	}


}
