/*
 * Job settings that keep course selections as numeric ids and turn them back into courses on
 * demand through Course.loadFromDB2. A flat id list holds the courses chosen in the editor. A
 * per-recipient map records which course ids each recipient was already given. Both start as null
 * and are created by their first write, and the whole object travels as JSON through fromJson and
 * toJson.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.Nullable;

public class EventAttachmentConfig extends JobConfig {
	@Nullable
	ArrayList<Integer> eventIds;
	@Nullable
	HashMap<String, Integer[]> recipientEvents;
	@Nullable
	Long offsetMinutes;
	boolean excludeFinished;
	boolean excludeCancelled;

	/**
	 * Falls back to a fixed default pattern only when no filename pattern was stored.
	 */
	@Override
	public String getAttachmentFilename() {
		return Objects.requireNonNullElse(filenamePattern, "$$veranstaltung$$.pdf");
	}

	/**
	 * Loads one course per stored id in list order and returns an immutable list; a null or empty
	 * id list gives an empty list.
	 */
	public List<Course> getEvents() {
		if (eventIds == null || eventIds.isEmpty()) {
			return List.of();
		}
		return StreamEx.of(eventIds)
				.map(Course::loadFromDB2)
				.toImmutableList();
	}

	/**
	 * Replaces the stored ids with the given courses' ids, keeping their order and any duplicates.
	 */
	public void setEvents(List<Course> value) {
		if (eventIds == null) {
			eventIds = new ArrayList<>();
		} else {
			eventIds.clear();
		}
		for (Course course : value) {
			eventIds.add(course.getIdChecked());
		}
	}

	public boolean hasEvent(Person recipient, Course event) {
		if (recipientEvents == null || recipientEvents.isEmpty()) {
			return false;
		}
		String key = String.valueOf(recipient.getId());
		Integer[] ids = recipientEvents.get(key);
		return ids != null && ids.length > 0 && ArrayUtils.contains(ids, event.getIdChecked());
	}

	public boolean isExcludeCancelled() {
		if (Objects.isNull(excludeCancelled)) {
			return false;
		}
		return excludeCancelled;
	}

	/**
	 * Merges the new course ids into the recipient's entry, which is keyed by the recipient id as
	 * a string, the same key hasEvent reads; first occurrences are kept, so stored 3,5 plus
	 * courses 5,7 gives 3,5,7.
	 */
	public void addEvents(Person recipient, Collection<Course> relevantCourses) {
		if (recipientEvents == null) {
			recipientEvents = new HashMap<>();
		}
		String key = String.valueOf(recipient.getId());
		Integer[] existing = recipientEvents.get(key);
		if (existing == null) {
			existing = new Integer[0];
		}
		recipientEvents.put(key, StreamEx.of(existing)
				.append(StreamEx.of(relevantCourses).map(Course::getIdChecked))
				.distinct()
				.toArray(Integer[]::new));
	}


	public void setOffsetMinutes(@Nullable Long value) {
		this.offsetMinutes = value;
	}

	static EventAttachmentConfig fromJson(String json) {
		return JobConfigJson.fromJson2(EventAttachmentConfig.class, json);
	}

	static String toJson(EventAttachmentConfig config) {
		return JobConfigJson.toJson2(config, EventAttachmentConfig.class);
	}
}
