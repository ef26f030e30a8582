/*
 * Holds the persisted settings of a one-off teacher-details mail job: the courses to handle, the
 * recipient groups already mailed per course (valuations), the groups queued in the current run
 * (pendingValuations), and two flags that default to false. The job reads and writes it through
 * fromJson and toJson. While mails are built, setValuations queues groups. After sending,
 * markSentTeachers copies the queued groups of confirmed recipients into valuations. On the next
 * run, getValuationsFor reads them back so that groups already mailed can be told apart from new
 * ones.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration data for detail results dispatch jobs for specific courses.
 *
 * @see SpecificDetailResultsJob
 */
public class DetailResultsData extends JobConfig {
    /**
     * Course ids in selection order; null and empty both mean no courses.
     */
    @Nullable
    ArrayList<Integer> courseIds;
    /**
     * Per course, the recipient groups already recorded as sent; addValuation keeps at most one
     * entry per eventId.
     */
    @Nullable
    ArrayList<EventGroup> valuations;
    /**
     * Groups queued for the current run, one entry per eventId, filled by setValuations and read
     * by markSentTeachers.
     */
    @Nullable
    LinkedList<EventGroup> pendingValuations;
    @Nullable
    Boolean sendAttachments;
    @Nullable
    Boolean skipEmpty;

    public static DetailResultsData fromJson(final String json) {
        return JobConfigJson.fromJson2(DetailResultsData.class, json);
    }

    static String toJson(JobConfig jobConfig) {
        return JobConfigJson.toJson2(jobConfig, DetailResultsData.class);
    }

    /**
     * Loads each stored id through Course.loadFromDB2, one lookup per id; returns an immutable
     * empty list when nothing is stored.
     */
    public List<Course> getCourses() {
        if (Objects.isNull(this.courseIds) || this.courseIds.isEmpty()) {
            return List.of();
        }
        return StreamEx.of(this.courseIds).map(Course::loadFromDB2).toList();
    }

    /**
     * Replaces the stored ids with those of sel and reuses the existing list; a null sel throws
     * NullPointerException in the loop.
     */
    public void setCourses(final List<Course> sel) {
        if (this.courseIds == null) {
            this.courseIds = new ArrayList<>();
        } else {
            this.courseIds.clear();
        }
        for (final Course course : sel) {
            this.courseIds.add(course.getIdChecked());
        }
    }

    /**
     * Returns the sent groups whose eventId equals the course id; collecting into a set merges
     * equal entries, and a null list gives an empty immutable set.
     */
    @NotNull
    Set<EventGroup> getValuationsFor(final Course course) {
        if (Objects.isNull(this.valuations)) {
            return Set.of();
        }
        return StreamEx.of(this.valuations).filterBy(group -> group.eventId, course.getIdChecked()).toSet();
    }

    /**
     * Copies each pending group of the course whose groupId is among the ids of the given persons
     * into valuations, and does nothing when nothing is pending. For example, with pending groups
     * 7 and 9 and persons 7 and 8, only group 7 is recorded as sent.
     */
    public void markSentTeachers(final Course course, final List<Person> list) {
        if (this.pendingValuations == null) {
            return;
        }
        final List<Integer> personIds = StreamEx.of(list).map(Person::getId).toList();
        for (final EventGroup apendingValuations : this.pendingValuations) {
            if (!apendingValuations.eventId.equals(course.getId())) {
                continue;
            }
            for (final RecipientIdGroup group : apendingValuations.items) {
                if (!personIds.contains(group.groupId)) {
                    continue;
                }
                this.addValuation(course, group);
            }
        }
    }

    /**
     * Finds or creates the course's valuation entry and replaces any item with the same groupId by
     * group. It then removes every entry for the course and appends this one, so the list holds
     * exactly one entry per course, with the touched one last.
     */
    private void addValuation(final Course course, final RecipientIdGroup group) {
        if (Objects.isNull(this.valuations)) {
            this.valuations = new ArrayList<>();
        }
        final EventGroup valuation = StreamEx.of(this.valuations)
            .filterBy(m -> m.eventId, course.getIdChecked())
            .findAny()
            .orElseGet(() -> {
                final EventGroup table = new EventGroup();
                table.eventId = course.getIdChecked();
                return table;
            });
        if (Objects.isNull(valuation.items)) {
            valuation.items = new ArrayList<>();
        }
        valuation.items.removeIf(g -> Objects.equals(g.groupId, group.groupId));
        valuation.items.add(group);
        this.valuations.removeIf(m -> Objects.equals(m.eventId, course.getIdChecked()));
        this.valuations.add(valuation);
    }

    /**
     * Merges groups into the course's pending entry, where a group replaces an earlier one with
     * the same groupId; like addValuation, it reinserts the entry at the end so each course
     * appears once.
     */
    public void setValuations(final Course course, final List<RecipientIdGroup> groups) {
        if (Objects.isNull(this.pendingValuations)) {
            this.pendingValuations = new LinkedList<>();
        }
        final EventGroup valuation = StreamEx.of(this.pendingValuations)
            .filterBy(m -> m.eventId, course.getIdChecked())
            .findAny()
            .orElseGet(() -> {
                final EventGroup table = new EventGroup();
                table.eventId = course.getIdChecked();
                return table;
            });
        // A new entry starts with a copy of groups; the loop below then removes and re-adds each
        // group, leaving the same contents.
        if (Objects.isNull(valuation.items)) {
            valuation.items = new ArrayList<>(groups);
        }
        groups.forEach(group -> {
            valuation.items.removeIf(g -> Objects.equals(g.groupId, group.groupId));
            valuation.items.add(group);
        });
        this.pendingValuations.removeIf(m -> Objects.equals(m.eventId, course.getIdChecked()));
        this.pendingValuations.add(valuation);
    }

    /**
     * A missing flag reads as false.
     */
    public boolean isSendAttachments() {
        if (Objects.isNull(this.sendAttachments)) {
            return false;
        }
        return this.sendAttachments;
    }

    public boolean isSkipEmpty() {
        if (Objects.isNull(this.skipEmpty)) {
            return false;
        }
        return this.skipEmpty;
    }

}
