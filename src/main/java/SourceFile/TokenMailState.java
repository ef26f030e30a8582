/*
 * Persisted JSON state of a token mail job: selected course IDs, last send time and run, copy and
 * log flags, and two lists of per-course recipient groups. addPending records groups that may
 * receive tokens. markUsed promotes the groups whose persons were actually mailed into
 * tokenAssignments through addAssignment, and getAssignments reads them back per course. Null
 * fields mean unset and are read as empty lists or false.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TokenMailState extends JobConfig {

	@Nullable
	ArrayList<Integer> recipientIds;

	@Nullable
	Long lastSendTime;

	@Nullable
	Long lastRunId;

	@Nullable
	ArrayList<EventGroup> tokenAssignments;

	@Nullable
	LinkedList<EventGroup> pendingAssignments;

	@Nullable
	Boolean sendCopy;

	@Nullable
	Boolean logEnabled;

	public static TokenMailState fromJson(String config) {
		return JobConfigJson.fromJson2(TokenMailState.class, config);
	}

	/**
	 * Serializes any JobConfig with TokenMailState as the target class.
	 */
	static String toJson(JobConfig jobConfig) {
		return JobConfigJson.toJson2(jobConfig, TokenMailState.class);
	}

	public List<Course> getRecipients() {
		// With no IDs this gives an empty immutable list; otherwise each ID is loaded from the
		// database in order.
		if (Objects.isNull(recipientIds) || recipientIds.isEmpty()) {
			return List.of();
		}

		return StreamEx.of(recipientIds)
			.map(Course::loadFromDB2)
			.toList();
	}

	public void setRecipients(List<Course> recipients) {
		// The existing list is cleared and reused rather than replaced.
		if (recipientIds == null) {
			recipientIds = new ArrayList<>();
		} else {
			recipientIds.clear();
		}

		for (Course evaluation : recipients) {
			recipientIds.add(evaluation.getIdChecked());
		}
	}

	@Nullable
	public Date getSentDate() {
		// The time is stored as epoch milliseconds.
		return Objects.isNull(lastSendTime) ? null : new Date(lastSendTime);
	}

	public void setSentDate(@Nullable Date sentDate) {
		if (sentDate == null) {
			lastSendTime = null;
		} else {
			lastSendTime = sentDate.getTime();
		}
	}

	public boolean isSendCopy() {
		return Objects.isNull(sendCopy) ? false : sendCopy;
	}

	public boolean isLogEnabled() {
		return Objects.isNull(logEnabled) ? false : logEnabled;
	}

	public void setLastRunId(@Nullable Long lastRunId) {
		this.lastRunId = lastRunId;
	}

	@NotNull
	Set<EventGroup> getAssignments(Course course) {
		if (Objects.isNull(tokenAssignments)) {
			return Set.of();
		} else {
			return StreamEx.of(tokenAssignments)
				.filterBy(group -> group.eventId, course.getIdChecked())
				.toSet();
		}
	}

	/**
	 * Marks the given recipients as used by {@link #addAssignment}.
	 */
	public void markUsed(Course sourceCourse, List<Person> persons) {
		// Only pending groups of this course whose groupId is one of the persons' IDs are
		// promoted, and the pending entries stay as they are. Example: with pending items for
		// groupIds 10 and 11 and persons [10], only 10 is promoted.
		if (pendingAssignments == null) {
			return;
		}

		List<Integer> recipientIds = StreamEx.of(persons)
			.map(Person::getId)
			.toList();

		for (EventGroup group : pendingAssignments) {
			if (group.eventId.equals(sourceCourse.getId())) {
				for (RecipientIdGroup item : group.items) {
					if (recipientIds.contains(item.groupId)) {
						this.addAssignment(sourceCourse, item);
					}
				}
			}
		}
	}

	/**
	 * Adds the recipient group to the {@link #tokenAssignments} of this state.
	 */
	private void addAssignment(Course sourceCourse, RecipientIdGroup recipient) {
		if (Objects.isNull(this.tokenAssignments)) {
			this.tokenAssignments = new ArrayList<>();
		}

		// A group found here is edited in place, while a new one is not in the list yet. Removing
		// and re-adding the course's group below handles both cases and keeps one group per
		// course, placed at the end of the list.
		EventGroup group = StreamEx.of(this.tokenAssignments)
			.filterBy(eventGroup -> eventGroup.eventId, sourceCourse.getIdChecked())
			.findAny()
			.orElseGet(() -> {
				EventGroup insertedGroup = new EventGroup();
				insertedGroup.eventId = sourceCourse.getIdChecked();
				return insertedGroup;
			});

		group.items = group.items == null ? new ArrayList<>() : group.items;

		// remove previously used token if re-applying state
		group.items.removeIf((i) -> Objects.equals(i.groupId, recipient.groupId));
		group.items.add(recipient);

		// replace the previous group of this course
		this.tokenAssignments.removeIf((i) -> Objects.equals(i.eventId, sourceCourse.getIdChecked()));
		this.tokenAssignments.add(group);
	}

	public void addPending(Course sourceCourse, List<RecipientIdGroup> recipients) {
		if (Objects.isNull(this.pendingAssignments)) {
			this.pendingAssignments = new LinkedList<>();
		}

		EventGroup group = StreamEx.of(this.pendingAssignments)
			.filterBy(eventGroup -> eventGroup.eventId, sourceCourse.getIdChecked())
			.findAny()
			.orElseGet(() -> {
				EventGroup insertedGroup = new EventGroup();
				insertedGroup.eventId = sourceCourse.getIdChecked();
				return insertedGroup;
			});

		// A new group starts with a copy of the recipients. The loop then replaces items by
		// groupId, so existing [A(1), B(2)] merged with [B'(2), C(3)] becomes [A, B', C].
		if (Objects.isNull(group.items)) {
			group.items = new ArrayList<>(recipients);
		}

		recipients.forEach((r) -> {
			// remove previously added recipient
			group.items.removeIf((i) -> Objects.equals(i.groupId, r.groupId));
			group.items.add(r);
		});

		// remove previously added group
		this.pendingAssignments.removeIf((p) -> Objects.equals(p.eventId, sourceCourse.getIdChecked()));
		this.pendingAssignments.add(group);
	}
}
