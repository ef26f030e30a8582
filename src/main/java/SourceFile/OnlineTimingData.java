/*
 * Persisted settings of the mail job that fires relative to the start or end of the online
 * evaluation: excluded courses by id, optional start and end offsets, and string parameters. It is
 * read and written through fromJson and toJson, and hasOffset tells whether a per-course trigger
 * is configured.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

/**
 * Configuration data for active email dispatches that occur based on the start/end time
 * of the online evaluation.
 */
public class OnlineTimingData extends JobConfig {
    @Nullable
    ArrayList<Integer> courseIds;
    /**
     * Each offset holds the editor's trigger value when the matching start or end option was
     * chosen, and null otherwise.
     */
    @Nullable Long startOffset;
    Long endOffset;
    @Nullable Map<String, String> params;

    /**
     * Unlike DetailResultsData.getCourses, this collects into an immutable list, so callers cannot
     * add or remove courses.
     */
    public List<Course> getCourses() {
        if (this.courseIds == null || this.courseIds.isEmpty()) {
            return List.of();
        }
        return StreamEx.of(this.courseIds).map(Course::loadFromDB2).toImmutableList();
    }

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

    public @Nullable Map<String, String> getParams() {
        return params;
    }

    /**
     * Creates the map on first use; incoming entries overwrite existing keys.
     */
    public void putParams(Map<String, String> params) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        this.params.putAll(params);
    }

    public void setStartOffset(@Nullable Long startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(@Nullable Long endOffset) {
        this.endOffset = endOffset;
    }

    /**
     * True when either offset is set, that is, when a start- or end-relative trigger is
     * configured.
     */
    public boolean hasOffset() {
        return startOffset != null || endOffset != null;
    }

    public static OnlineTimingData fromJson(final String json) {
        return JobConfigJson.fromJson2(OnlineTimingData.class, json);
    }

    public static String toJson(final JobConfig jobConfig) {
        return JobConfigJson.toJson2(jobConfig, OnlineTimingData.class);
    }

}
